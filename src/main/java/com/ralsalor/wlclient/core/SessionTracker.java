/*
 * Tracks app usage sessions in static state behind a singleton made by initialize. onAppForeground
 * opens a session if none is open and logs a lifecycle event with its start time and a new random
 * id; onAppBackground posts a session end to the main looper 500 ms later, cancelled if the app
 * returns first. An end, by user or crash, logs the duration, reason and id, may first log device
 * info, and clears the start time. getInstance throws until initialize has run.
 */
package com.ralsalor.wlclient.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsalor.common.Analytics;
import com.ralsalor.common.ClientSettings;

import strings.StringTable;

public class SessionTracker {

	public static enum EndReason {
		USER, CRASH
	}

	private static SessionTracker instance;
	/**
	 * All state is static and shared; inBackground is read later by the delayed end task.
	 */
	private static boolean inBackground;
	private static Context appContext;
	private static Handler mainHandler;
	private static Runnable pendingTask;
	/**
	 * Non-null exactly while a session is open; both start and end check it to avoid duplicate
	 * events.
	 */
	private static Long sessionStart;
	private static String sessionId;

	private static ClientSettings LOG = ClientSettings.getInstance(SessionTracker.class.getName());

	public static synchronized SessionTracker getInstance() {
		if (instance == null) {
			throw new IllegalStateException(StringTable.get(6744));
		}
		return instance;
	}

	/**
	 * A second call keeps the first instance and its context.
	 */
	public static void initialize(Context context) {
		if (instance == null) {
			instance = new SessionTracker(context);
		}
	}

	private SessionTracker(Context context) {
		inBackground = true;
		// Bound to the main looper, so the delayed end runs on the UI thread whichever thread
		// calls onAppBackground.
		mainHandler = new Handler(Looper.getMainLooper());
		sessionStart = null;
		appContext = context;
	}

	public void onAppForeground() {
		inBackground = false;
		// Cancelling the pending end means a background-then-foreground switch within 500 ms keeps
		// the open session and its id, since startSession then does nothing.
		if (pendingTask != null) {
			mainHandler.removeCallbacks(pendingTask);
		}
		startSession();
	}

	public void onAppBackground() {
		inBackground = true;
		if (pendingTask != null) {
			mainHandler.removeCallbacks(pendingTask);
		}
		// Report session ends in 500 milliseconds unless the app re-appears in the foreground
		mainHandler.postDelayed((pendingTask = new Runnable() {
			@Override
			public void run() {
				// Rechecked at run time in case foreground returned without the callback being
				// removed.
				if (inBackground) {
					endSession();
					sessionStart = null;
				}
			}
		}), 500);
	}

	public void startSession() {
		// Does nothing while a session is open, so repeated foreground calls neither reset the
		// start time nor change the id.
		if (sessionStart == null) {
			sessionStart = new Date().getTime();
			sessionId = UUID.randomUUID().toString();
			JSONObject metrics = new JSONObject();
			try {
				metrics.put(StringTable.get(6765), Analytics.MessageType.LIFECYCLE.toString());
				metrics.put(StringTable.get(6766), sessionStart);
				metrics.put(StringTable.get(6767), sessionId);
			} catch (JSONException e) {
				LOG.debug(StringTable.get(6768) + e.getMessage());
			}
			Analytics.log(StringTable.get(6769), metrics);
		}
	}

	public void endSession() {
		sendSessionEnd(false, null);
	}

	public void reportCrash(Throwable t) {
		sendSessionEnd(true, t);
	}

	private void sendSessionEnd(boolean isCrash, Throwable ex) {
		// Send device information if it hasn't been sent already
		sendDeviceInfoIfNeeded();
		// Send session end event if session has started and hasn't ended already
		if (sessionStart == null) {
			String message = isCrash ? StringTable.get(6745) : StringTable.get(6746);
			LOG.debug(StringTable.get(6747) + message + StringTable.get(6748));
		} else {
			long sessionEnd = new Date().getTime();
			EndReason reason = isCrash ? EndReason.CRASH : EndReason.USER;
			JSONObject metrics = new JSONObject();
			try {
				metrics.put(StringTable.get(6749), Analytics.MessageType.LIFECYCLE.toString());
				// Duration in milliseconds: a start at 1000 and an end at 61000 give 60000.
				metrics.put(StringTable.get(6750), sessionEnd - sessionStart);
				metrics.put(StringTable.get(6751), reason.toString());
				metrics.put(StringTable.get(6752), sessionId);
			} catch (JSONException e) {
				LOG.debug(StringTable.get(6753) + e.getMessage());
			}
			// The throwable is null for a user end and the crash cause for reportCrash.
			Analytics.log(StringTable.get(6754), metrics, ex);
			sessionStart = null;
		}
	}

	// Logs the device info if the stored preference value is empty
	private void sendDeviceInfoIfNeeded() {
		final SharedPreferences prefs = appContext.getSharedPreferences(Analytics.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// This method only reads the preference and never writes it, so the check runs again on
		// each session end.
		String deviceInfoSent = prefs.getString(Analytics.DEVICE_INFO_KEY, StringTable.get(6755));
		if (deviceInfoSent.isEmpty()) {
			JSONObject metrics = new JSONObject();
			try {
				metrics.put(StringTable.get(6756), StringTable.get(6757));
				metrics.put(StringTable.get(6758), getDeviceId());
				metrics.put(StringTable.get(6759), getSessionId());
			} catch (JSONException e) {
				ClientSettings.getInstance(StringTable.get(6761)).debug(StringTable.get(6762) + e.getMessage());
				// On a JSON failure nothing is logged for the device.
				return;
			}
			Analytics.log(StringTable.get(6760), metrics);
		}
	}

	private String getDeviceId() {
		// Settings.Secure.getString yields null for a missing key, and string concatenation then
		// gives the text "null" plus the suffix.
		return Settings.Secure.getString(appContext.getContentResolver(), StringTable.get(6763)) + StringTable.get(6764);
	}

	/**
	 * Null before the first session starts; the id is not cleared when a session ends, so the last
	 * id stays readable until the next start.
	 */
	public static String getSessionId() {
		if (sessionId != null) {
			return sessionId;
		}
		return null;
	}

}
