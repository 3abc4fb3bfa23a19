package com.ralsalor.androidgap;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** The app's start: the Cordova page from res/xml/config.xml, with the plugins that it registers. */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
