package com.ralsalor.androidgap;

import android.os.Bundle;

import com.ralsalor.androidgap.bootstrap.AndroidGapManager;
import com.ralsalor.androidgap.bootstrap.InstallResult;
import com.ralsalor.common.ConfigStore;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: bootstraps the hybrid runtime, which installs the web bundle, and then loads the Cordova page
 * from the installed bundle, with the plugins that res/xml/config.xml registers; a failed bootstrap shows its message.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidGapManager manager = AndroidGapManager.getInstance(this);
        manager.attachToActivity(this);
        manager.initializeAsync(this, result -> {
            if (result.getStatus() == InstallResult.STATUS_READY) {
                loadUrl("file://" + ConfigStore.getInstance().getBundlePath() + launchUrl.substring(launchUrl.lastIndexOf('/')));
            } else {
                displayError("Application Error", result.getMessage(), "OK", true);
            }
        });
    }
}
