/*
 * Receives Firebase data messages and turns each into either a cancellation or a posted system
 * notification. onMessageReceived converts the data map to JSON. A message of the cancel subtype
 * goes straight to cancelNotifications; any other is wrapped in a PushNotification and sent as an
 * ordered broadcast whose final receiver is orderedReceiver. That receiver calls handleIntent,
 * which gives the notification a random id, stores its JSON in shared preferences under an
 * incrementing counter key, and calls buildAndNotify unless the type is excluded. buildAndNotify
 * sets channel, style, action buttons, LED, lock-screen text and category before posting, and
 * cancelNotifications later searches the stored JSON by message id.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.PushNotification;
import com.ibm.mobilefirstplatform.clientsdk.android.push.internal.PushUtils;
import com.ralsalor.common.ClientSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import yxoteagt.B;

public class MFPPushNewIntentService extends FirebaseMessagingService {

	static {
		B.a(MFPPushNewIntentService.class, 158);
	}
	
	/**
	 * Shared by all instances. Its ints become both notification ids and PendingIntent request
	 * codes, so any int value, negative ones included, can occur.
	 */
	private static Random random = new Random();	
	private static ClientSettings logger = ClientSettings.getLogger(B.a(1211));

	/**
	 * Read through isReady. While it is false, onMessageReceived queues each intent in
	 * pendingIntents, and orderedReceiver handles the broadcast whatever its result code.
	 */
	private static boolean ready = false;
	private LinkedList<Intent> pendingIntents = new LinkedList<Intent>();

	@Override
	public void onMessageReceived(RemoteMessage message) {
		String from = message.getFrom();
		Map<String, String> data = message.getData();

		// JSONObject(Map) copies each data entry as a member. This object is logged here and is
		// the source for the PushNotification put into the broadcast.
		JSONObject jsonObject = new JSONObject(data);
		logger.debug(B.a(1292) + jsonObject.toString());

		String subtype = data.get(B.a(1293));
		// The null check means messages without the subtype key fall through to the display path.
		if (subtype != null && subtype.equals(B.a(1294))) {
		    logger.info(B.a(1295));
		    // A cancel message produces no broadcast and no new notification; its message id is
		    // matched against the stored notifications.
		    cancelNotifications(data.get(B.a(1296)).toString());
		    return;
		}
        // handleIntent acts only when the action equals the app's intent prefix plus the suffix it
        // expects, so this action must match that one for anything to be displayed.
        Intent intent = new Intent(PushUtils.getIntentPrefix(getApplicationContext()) + B.a(1297));
		intent.putExtra(B.a(1298), new PushNotification(jsonObject));
		// The intent is queued only while not ready; the broadcast below is sent either way.
		if (!isReady()) {
		    logger.info(B.a(1299));
		    pendingIntents.add(intent);
		}
		// The broadcast is ordered, has no receiver permission, and starts with result code
		// RESULT_FIRST_USER. orderedReceiver is the final receiver, so it runs after every other
		// receiver, and any of those can change the code to suppress the default display.
		getApplicationContext().sendOrderedBroadcast(intent, null, orderedReceiver, null, Activity.RESULT_FIRST_USER, null, null);
	}

	/**
     * @return whether the service is ready to receive events
     */
    public static boolean isReady() {
	return ready;
    }
	
	public MFPPushNewIntentService() {
	}

    /**
     * Final receiver of each ordered broadcast. It handles the intent when the result code is
     * still RESULT_FIRST_USER, meaning no earlier receiver changed it, or when the service is not
     * ready. For example, a receiver that sets RESULT_OK suppresses display only while isReady()
     * returns true.
     */
    private BroadcastReceiver orderedReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (getResultCode() == Activity.RESULT_FIRST_USER || !MFPPushNewIntentService.isReady()) {
		logger.info(B.a(4676));
		handleIntent(context, intent);
	    }
	}
    };

    /**
     * Appends one notification's JSON to shared preferences. The counter is read (0 when absent),
     * incremented, and used as the key suffix before being saved. With no earlier entries, the
     * JSON goes under the prefix plus 1 and the counter becomes 1. Nothing here removes old
     * entries.
     */
    private void recordNotification(PushNotification notification) {
	    // Record the notification in the service's shared preferences.
	    SharedPreferences prefs = getSharedPreferences(B.a(1277), Context.MODE_PRIVATE);
	    String notificationStringJson = notification.toJson().toString();
	    int counter = prefs.getInt(B.a(1278), 0) + 1;

	    // Save and increment the counter.
	    PushUtils.storeString(prefs, B.a(1279) + counter, notificationStringJson);
	    PushUtils.storeInt(prefs, B.a(1280), counter);
	}

    /**
     * Ignores every action except the received-push action. It pulls the PushNotification from the
     * parcelable extra, records it, and displays it only for an accepted type.
     */
    private void handleIntent(final Context context, Intent intent)
    {
			String action = intent.getAction();
			
			String pushReceivedAction = PushUtils.getIntentPrefix(context) + B.a(1269);
			if (pushReceivedAction.equals(action)) {
				PushNotification notification = intent.getParcelableExtra(B.a(1270));
				
				// The random id is both the NotificationManager id and the request code of every
				// PendingIntent for this notification. Two messages that draw the same int replace
				// each other's notification.
				int notificationId = random.nextInt();
				notification.setNotificationId(notificationId);
				// Recording happens after setNotificationId, so the stored JSON is written from
				// the notification with its id already set.
				recordNotification(notification);

				// A null type, or one equal to the excluded value ignoring case, is recorded but
				// not displayed.
				if (notification.getType() != null && !notification.getType().equalsIgnoreCase(B.a(1271))) {
					Intent receiveActionIntent = new Intent(PushUtils.getIntentPrefix(context) + B.a(1272));
					receiveActionIntent.putExtra(B.a(1273),notification);
					receiveActionIntent.setClass(context, MFPPushNotificationHandler.class);
					// With SINGLE_TOP and CLEAR_TOP, an MFPPushNotificationHandler already on top
					// receives the intent through onNewIntent instead of a new instance being
					// created.
					receiveActionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					receiveActionIntent.putExtra(B.a(1274),notification.getExtraData());

					String appName = getAppName(context);
					int notificationIcon = getDefaultIcon();

					buildAndNotify(notificationId, context, appName, notificationIcon, notification, receiveActionIntent);
				} else {
					logger.debug(B.a(1275));
				}
			}
    }

	/**
	 * Resolves the title text. If getResourceId throws, id is still -1, so the package's
	 * application label is used, or the fallback string when the package info lookup fails. If the
	 * id was found but getString throws, the fallback string is used directly.
	 */
	private String getAppName(final Context context) {

		int id = -1;
		String appName = null;
		try {
			id = PushUtils.getResourceId(getApplicationContext(), B.a(1212), B.a(1213));
			appName = context.getString(id);
		}
		catch (Exception e) {
			if (id == -1) {
				ApplicationInfo ai = null;
				PackageManager pm = context.getPackageManager();
				try {
					ai = pm.getApplicationInfo(context.getPackageName(), 0);
				} catch (Exception ee){
					logger.warn(B.a(1214));
				}
				if (ai != null) {
					appName = (String) pm.getApplicationLabel(ai);
				}
				else {
					appName = B.a(1215);
				}
			}
			else {
				appName = B.a(1215);
			}
		}
		return appName;
	}
	
	/**
	 * Returns the id from getResourceId, or the platform star drawable when that lookup throws.
	 */
	private int getDefaultIcon() {
		int id = android.R.drawable.btn_star; // Default android star icon
		try {
			id = PushUtils.getResourceId(getApplicationContext(), B.a(1281), B.a(1282));
		}
		catch (Exception e) {
		}

		return id;
	}

		/**
		 * Builds and posts in two phases. First the builder gets a channel (API 26 and up), a
		 * sound and action buttons. Then either the style branch builds and posts a styled
		 * notification, or the default branch builds a big-text one. Both paths then run the
		 * shared tail, which applies lock-screen text, category, alert-once and LED settings and
		 * posts again under the same id. In the style branch, that second post replaces the first.
		 */
		private void buildAndNotify(final int notificationId,
				final Context context, final String appName,
				final int notificationIcon, PushNotification data,
				Intent receiveActionIntent) {
			// One timestamp, reused by both the main and the public version.
			final long when = System.currentTimeMillis();
			final Builder builder;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


				// create the notification channel
				NotificationManager notificationManager =
						(NotificationManager) context.getSystemService(B.a(1216));

				// The package name is the single channel id, so every notification shares one
				// channel whatever its priority.
				String channelId = context.getPackageName();


				int importance;
				// Maps compat priority to channel importance. For example, PRIORITY_HIGH gives
				// IMPORTANCE_HIGH, while any unlisted value, PRIORITY_DEFAULT included, gives
				// IMPORTANCE_DEFAULT.
				switch (data.getPriority()) {
					case NotificationCompat.PRIORITY_MIN:
						importance = NotificationManager.IMPORTANCE_MIN;
						break;
					case NotificationCompat.PRIORITY_LOW:
						importance = NotificationManager.IMPORTANCE_LOW;
						break;
					case NotificationCompat.PRIORITY_HIGH:
						importance = NotificationManager.IMPORTANCE_HIGH;
						break;
					case NotificationCompat.PRIORITY_MAX:
						importance = NotificationManager.IMPORTANCE_MAX;
						break;
					default:
						importance = NotificationManager.IMPORTANCE_DEFAULT;
				}

				NotificationChannel notificationChannel = new NotificationChannel(
						channelId,
						B.a(1217),
						importance
				);

				notificationChannel.enableLights(true);

				notificationManager.createNotificationChannel(notificationChannel);

				// On API 26 and up, the builder must name the channel id created above.
				builder = new Builder(this, context.getPackageName());

			} else {
				builder = new Builder(this);
			}



			// A null URI leaves the sound unset here; the style branches set the default
			// notification sound anyway.
			Uri notificationSoundUri = NotificationResources.getSoundUri(context,data.getSound());
			if (notificationSoundUri != null) {
				builder.setSound(notificationSoundUri);
			}
			
			// Above ICE_CREAM_SANDWICH_MR1 (15) means API 16 and above.
			if (data.getCategory() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				// Actions are added before any build call, so both the style and default branches
				// include them.
				addActionButtons(context, receiveActionIntent, notificationId, data.getCategory(), builder);
			}
			// Check the notification style
			Notification notification = null;
			if (data.getStyleSettings() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(B.a(1218));
				try {
					// A missing key anywhere in the style JSON throws JSONException, and the catch
					// below then skips posting entirely.
					JSONObject notStyleJSON = new JSONObject(data.getStyleSettings());
					
					String notType = notStyleJSON.getString(B.a(1219));
					if (notType != null && notType.equalsIgnoreCase(B.a(1220))) {
						Bitmap pic = null;
						NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle();
						picStyle.setBigContentTitle(appName);
						picStyle.setSummaryText(notStyleJSON.getString(B.a(1221)));
						try {
							// execute(...).get() blocks this thread until the download task
							// returns. A failed download leaves pic null, so the large icon stays
							// empty and no big picture is set.
							pic = new BitmapDownloadTask().execute(notStyleJSON.getString(B.a(1222))).get();
						}
						catch (Exception e) {
							logger.error(B.a(1223));
						}
						if (pic != null) {
							picStyle.bigPicture(pic);
						}
						builder
						.setSmallIcon(notificationIcon)
						.setTicker(data.getAlert())
						.setWhen(when)
						.setLargeIcon(pic)
						.setAutoCancel(true)
						.setContentTitle(appName)
		                		.setContentIntent(PendingIntent.getActivity(context, notificationId, receiveActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setContentText(data.getAlert())
						.setPriority(data.getPriority())
						.setStyle(picStyle);
					}
					else if (notType != null && notType.equalsIgnoreCase(B.a(1224))) {
						NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
						bigTextStyle.setBigContentTitle(appName);
						bigTextStyle.setSummaryText(notStyleJSON.getString(B.a(1225)));
						bigTextStyle.bigText(notStyleJSON.getString(B.a(1226)));
						builder
						.setSmallIcon(notificationIcon)
						.setTicker(data.getAlert())
						.setWhen(when)
						.setAutoCancel(true)
						.setContentTitle(appName)
						.setContentIntent(PendingIntent.getActivity(context, notificationId, receiveActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setContentText(data.getAlert())
						.setPriority(data.getPriority())
						.setStyle(bigTextStyle);
					}
					else if (notType != null && notType.equalsIgnoreCase(B.a(1227))){
						NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
						inBoxStyle.setBigContentTitle(appName);
						inBoxStyle.setSummaryText(notStyleJSON.getString(B.a(1228)));
						String lines = notStyleJSON.getString(B.a(1229));
						// The lines text passes through two pattern replacements and a split, and
						// each resulting piece becomes one inbox line.
						lines = lines.replaceAll(B.a(1230), B.a(1231));
						
						lines = lines.replaceAll(B.a(1232), B.a(1233));
						String [] lns = lines.split(B.a(1234));
						for (String ln : lns) {
							inBoxStyle.addLine(ln);
						}
						builder
						.setSmallIcon(notificationIcon)
						.setTicker(data.getAlert())
						.setWhen(when)
						.setAutoCancel(true)
						.setContentTitle(appName)
						.setContentIntent(PendingIntent.getActivity(context, notificationId, receiveActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setContentText(data.getAlert())
						.setPriority(data.getPriority())
						.setStyle(inBoxStyle);
					}
		
					// Building happens here only in the style branch. If notType matched none of
					// the three values, the builder carries only the sound and actions set before
					// this block.
					notification = builder.build();
					
					// Check if the LED should be lit
					if (data.getLedSettings() != null) {
						try {
							JSONObject ledJSON = new JSONObject(data.getLedSettings());
							String ledColor = ledJSON.getString(B.a(1235));
							if (ledColor != null && ledColor.equalsIgnoreCase(B.a(1236))) {
								// An unmatched color leaves ledARGB as built. The later
								// comparisons can skip the null check because JSONObject.getString
								// returns a string or throws, never null.
								notification.ledARGB = Color.BLACK; 
							} else if (ledColor.equalsIgnoreCase(B.a(1237))) {
								notification.ledARGB = Color.DKGRAY;
							} else if (ledColor.equalsIgnoreCase(B.a(1238))) {
								notification.ledARGB = Color.GRAY;
							} else if (ledColor.equalsIgnoreCase(B.a(1239))) {
								notification.ledARGB = Color.LTGRAY;
							} else if (ledColor.equalsIgnoreCase(B.a(1240))) {
								notification.ledARGB = Color.WHITE;
							} else if (ledColor.equalsIgnoreCase(B.a(1241))) {
								notification.ledARGB = Color.RED;
							} else if (ledColor.equalsIgnoreCase(B.a(1242))) {
								notification.ledARGB = Color.GREEN;
							} else if (ledColor.equalsIgnoreCase(B.a(1243))) {
								notification.ledARGB = Color.BLUE;
							} else if (ledColor.equalsIgnoreCase(B.a(1244))) {
								notification.ledARGB = Color.YELLOW;
							} else if (ledColor.equalsIgnoreCase(B.a(1245))) {
								notification.ledARGB = Color.CYAN;
							} else if (ledColor.equalsIgnoreCase(B.a(1246))) {
								notification.ledARGB = Color.MAGENTA;
							} else if (ledColor.equalsIgnoreCase(B.a(1247))) {
								notification.ledARGB = Color.TRANSPARENT;
							}
							int ledOnMS = ledJSON.getInt(B.a(1248));
							int ledOffMS = ledJSON.getInt(B.a(1249));
							// Lights are enabled only when both durations are nonzero. For
							// example, on 500 with off 0 keeps the color but sets no
							// FLAG_SHOW_LIGHTS.
							if (ledOnMS != 0 && ledOffMS != 0) {
								notification.ledOnMS = ledOnMS;
								notification.ledOffMS = ledOffMS;					
								notification.flags |= Notification.FLAG_SHOW_LIGHTS;
							}
						} catch (Exception e) {
							// A missing color or duration key lands here, after any color was
							// already applied.
							logger.error(B.a(1250));
						}
					} else {
						// Without LED settings, the device's default light behavior is requested.
						notification.defaults |= Notification.DEFAULT_LIGHTS;
					} 
					
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					
					
					// Posts the styled notification; the shared tail below posts again under this
					// id.
					notificationManager.notify(notificationId, notification);
				}
				catch (JSONException e ) {
					logger.error(B.a(1251));
					// No notification was built from the style settings, so none is posted.
					return;
				}
			}
			else {
				// Default path: the alert is both the content text and the expanded big text. Only
				// this path sets visibility.
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.setBigContentTitle(appName);
				bigTextStyle.bigText(data.getAlert());

				notification = builder
						.setContentIntent(PendingIntent.getActivity(context, notificationId, receiveActionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
						.setSmallIcon(notificationIcon)
						.setTicker(data.getAlert())
						.setWhen(when)
						.setAutoCancel(true)
						.setContentTitle(appName)
						.setContentText(data.getAlert())
						.setPriority(data.getPriority())
						.setVisibility(data.getVisibility())
						.setStyle(bigTextStyle)
				.build();

			}

			// Check if the user has specified the lock screen text
			if (data.getVisibility() == NotificationCompat.VISIBILITY_PRIVATE && data.getPublicText() != null) {
				// Shown on a secure lock screen in place of the private content. It is assigned
				// directly to the built notification, because setPublicVersion on the builder does
				// not reach a notification that is already built.
				Builder boringBuilder = new Builder(this);
				boringBuilder.setSmallIcon(notificationIcon)
						.setTicker(data.getAlert())
						.setWhen(when)
						.setContentTitle(appName)
						.setContentText(data.getPublicText());
				Notification publicNotification = boringBuilder.build();
				builder.setPublicVersion(publicNotification);
				notification.publicVersion = publicNotification;
			}
			
			
			
			if (data.getNotificationCategory() != null) {
				// The category is lowercased before it is set on the built notification.
				notification.category = data.getNotificationCategory().toLowerCase();
			}
			// FLAG_ONLY_ALERT_ONCE lets sound and vibration play only when the notification is not
			// already showing.
			if(!data.isAlertEnabled()) {
				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			}

			// Check if the LED should be lit
			if (data.getLedSettings() != null) {
				// Reapplies the LED mapping to whichever notification was built. In the style
				// path, the same object already had it applied once.
				try {
					JSONObject ledJSON = new JSONObject(data.getLedSettings());
					String ledColor = ledJSON.getString(B.a(1252));
					if (ledColor != null && ledColor.equalsIgnoreCase(B.a(1253))) {
						notification.ledARGB = Color.BLACK; 
					} else if (ledColor.equalsIgnoreCase(B.a(1254))) {
						notification.ledARGB = Color.DKGRAY;
					} else if (ledColor.equalsIgnoreCase(B.a(1255))) {
						notification.ledARGB = Color.GRAY;
					} else if (ledColor.equalsIgnoreCase(B.a(1256))) {
						notification.ledARGB = Color.LTGRAY;
					} else if (ledColor.equalsIgnoreCase(B.a(1257))) {
						notification.ledARGB = Color.WHITE;
					} else if (ledColor.equalsIgnoreCase(B.a(1258))) {
						notification.ledARGB = Color.RED;
					} else if (ledColor.equalsIgnoreCase(B.a(1259))) {
						notification.ledARGB = Color.GREEN;
					} else if (ledColor.equalsIgnoreCase(B.a(1260))) {
						notification.ledARGB = Color.BLUE;
					} else if (ledColor.equalsIgnoreCase(B.a(1261))) {
						notification.ledARGB = Color.YELLOW;
					} else if (ledColor.equalsIgnoreCase(B.a(1262))) {
						notification.ledARGB = Color.CYAN;
					} else if (ledColor.equalsIgnoreCase(B.a(1263))) {
						notification.ledARGB = Color.MAGENTA;
					} else if (ledColor.equalsIgnoreCase(B.a(1264))) {
						notification.ledARGB = Color.TRANSPARENT;
					}
					int ledOnMS = ledJSON.getInt(B.a(1265));
					int ledOffMS = ledJSON.getInt(B.a(1266));
					if (ledOnMS != 0 && ledOffMS != 0) {
						notification.ledOnMS = ledOnMS;
						notification.ledOffMS = ledOffMS;					
						notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					}
				} catch (Exception e) {
					logger.error(B.a(1267));
				}
			}
			else {
				notification.defaults |= Notification.DEFAULT_LIGHTS;
			}

			
			// Final post. For the same id, it replaces any earlier post from the style branch.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(B.a(1268));
			notificationManager.notify(notificationId, notification);
		}

    
    /**
     * Finds configured categories by exact, case-sensitive name. With no configuration or no
     * categories, nothing is added, and every category with a matching name contributes its
     * actions.
     */
    private void addActionButtons(Context context, Intent receiveActionIntent, final int notificationId, String categoryName, Builder builder) {
    	PushConfiguration config = MFPPush.getInstance().getConfiguration(context);

		if (config == null || config.getCategories() == null) return;

		for (PushCategory category : config.getCategories()) {
			if (category.getName().equals(categoryName)) {
				for (PushAction action : category.getActions()) {
                    // A copy of receiveActionIntent, so the content intent keeps its own action.
                    Intent intent = new Intent(receiveActionIntent);
                    intent.setAction(action.getId());
					// Each button shares the request code notificationId, but its distinct action
					// string makes Intent.filterEquals treat it as a separate PendingIntent.
					// FLAG_UPDATE_CURRENT therefore does not merge buttons with each other or with
					// the content intent.
					builder.addAction(NotificationResources.getIdentifier(context, B.a(1276), action.getIconName()), action.getTitle(),
							PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				}
			}
		}
    }
    
    /**
     * Downloads one image and reads only urls[0]. Any exception, such as a bad URL or an HTTP
     * failure, yields null, and decodeStream also returns null for data it cannot decode. An
     * opened connection is disconnected in finally.
     */
    class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
	            bitmap = BitmapFactory.decodeStream(input);   
	            input.close();
            } catch (Exception e) {
            	// no picture is shown when the download fails
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return bitmap;
        }
    }

    /*
     * Removes the stored notification with the given id and cancels it.
     */
    protected void cancelNotifications(String messageId) {
		Context context = getApplicationContext();
		SharedPreferences prefs = context.getSharedPreferences(B.a(1283), Context.MODE_PRIVATE);
	    // Entries are numbered 1 to counter. The counter is not lowered here, so slots removed
	    // earlier are visited again and skipped when getString returns null.
	    int counter = prefs.getInt(B.a(1284), 0);
	     
	    if (counter > 0) {
	    	for (int i = 1; i <= counter; i++) {
		    	String key = B.a(1285) + i;
		    	String notifString = null;
				try {
					notifString = prefs.getString(key, null);
					if (notifString != null) {
						JSONObject storedNotif = new JSONObject(notifString);

						// Only entries with a non-null value under the checked key are compared.
						// The comparison is exact, and every matching entry is removed and
						// cancelled, not only the first.
						if (!storedNotif.isNull(B.a(1286))) {
							String storedMessageId = storedNotif.getString(B.a(1287));
							if (storedMessageId != null && storedMessageId.equals(messageId)) {
								PushUtils.removeKey(prefs, key);
								// Cancel Notification from the NotificationManager
							    NotificationManager notificationManager = (NotificationManager) getSystemService(B.a(1289));
							    // getInt throws JSONException when the id is missing; by then the
							    // entry is already removed, and the loop moves on to the next key.
							    int notificationId = storedNotif.getInt(B.a(1290));
							    notificationManager.cancel(notificationId);
							}
						}
					}
				} catch (JSONException e) {
					// A malformed entry is logged and skipped, and the loop continues.
					logger.error(B.a(1291));
				}
	    	}
	    }
	}

}
