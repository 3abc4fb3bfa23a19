/*
 * Target of the content and action intents built by MFPPushNewIntentService. Whether started fresh
 * or reused, it hands the intent to MFPPush, reports the opening, and finishes without showing any
 * UI.
 */
package com.ibm.mobilefirstplatform.clientsdk.android.push.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/*
 * Forwards the Intent it was started with to the Push instance and finishes.
 */
public class MFPPushNotificationHandler extends Activity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MFPPush.getInstance().processIntent(this.getIntent());
        MFPPush.onNotificationOpened(this);
        finish();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MFPPush.getInstance().processIntent(intent);
        MFPPush.onNotificationOpened(this);
        finish();
    }
}
