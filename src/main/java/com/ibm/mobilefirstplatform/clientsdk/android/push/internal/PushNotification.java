/*
 * Wraps the message JSON, and the getters read its keys, falling back to null, 0 or true when a
 * key is missing. toJson adds the server's id and notificationId to a copy. writeToParcel sends
 * that copy as a string, and CREATOR parses it back and restores the id, so setNotificationId must
 * be called before parcelling.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.internal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import yxoteagt.B;

/**
 * A push message's data as the service shows it: built from the message's JSON, carried in intents
 * as a Parcelable and recorded as JSON with the server's id and the notification's own id.
 */
public class PushNotification implements Parcelable {
	private final JSONObject json;
	/**
	 * Stays 0 until setNotificationId is called.
	 */
	private int notificationId;

	public PushNotification(JSONObject json) {
		this.json = json;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	/** The message data, with the server's id under the keys that cancelNotifications reads. */
	public JSONObject toJson() {
		try {
			// A copy made by a string round trip, so the puts below leave the held json unchanged.
			// Both puts copy the same source value, and when that key is missing opt gives null,
			// and put with null leaves the key out.
			JSONObject copy = new JSONObject(json.toString());
			copy.put(B.a(1286), json.opt(B.a(1296)));
			copy.put(B.a(1287), json.opt(B.a(1296)));
			return copy.put(B.a(1290), notificationId);
		} catch (JSONException e) {
			// Wrapped unchecked, so toJson and writeToParcel declare no checked exception.
			throw new IllegalStateException(e);
		}
	}

	public String getType() {
		return json.optString("type", null);
	}

	public String getAlert() {
		return json.optString("alert", null);
	}

	public String getSound() {
		return json.optString("sound", null);
	}

	public String getCategory() {
		return json.optString("category", null);
	}

	public String getStyleSettings() {
		return json.optString("style", null);
	}

	public String getLedSettings() {
		return json.optString("led", null);
	}

	public String getPublicText() {
		return json.optString("publicText", null);
	}

	public String getNotificationCategory() {
		return json.optString("notificationCategory", null);
	}

	public String getExtraData() {
		return json.optString("payload", null);
	}

	public int getPriority() {
		// Gives 0 when the key is missing or not a number.
		return json.optInt("priority");
	}

	public int getVisibility() {
		return json.optInt("visibility");
	}

	public boolean isAlertEnabled() {
		return json.optBoolean("alertEnabled", true);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toJson().toString());
	}

	public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
		@Override
		public PushNotification createFromParcel(Parcel in) {
			try {
				JSONObject json = new JSONObject(in.readString());
				PushNotification notification = new PushNotification(json);
				// getInt throws when the id key is missing; the exception is wrapped below.
				notification.setNotificationId(json.getInt(B.a(1290)));
				return notification;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public PushNotification[] newArray(int size) {
			return new PushNotification[size];
		}
	};
}
