package com.ralsalor.androidgap;

import android.os.Bundle;

import com.ralsalor.androidgap.bootstrap.AndroidGapManager;
import com.ralsalor.common.ConfigStore;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: bootstraps the hybrid runtime, which installs the web bundle, and then loads the Cordova page
 * from the installed bundle, with the plugins that res/xml/config.xml registers.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidGapManager manager = AndroidGapManager.getInstance(this);
        manager.attachToActivity(this);
        manager.initializeAsync(this, result ->
                loadUrl("file://" + ConfigStore.getInstance().getBundlePath() + launchUrl.substring(launchUrl.lastIndexOf('/'))));
    }
}
