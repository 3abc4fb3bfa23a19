package com.ralsalor.androidgap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ralsalor.androidgap.bootstrap.AndroidGapManager;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launched app, driven as the page's cordova.js drives it: bridge set-up, exec and message retrieval. */
public class CordovaPage {
    public final ActivityController<MainActivity> controller = launch();
    public final MainActivity activity = controller.get();
    public final WebView webView = find(activity.getWindow().getDecorView());
    /** The page that the app loaded once its bootstrap came back. */
    public final String url = shadowOf(webView).getLastLoadedUrl();
    private final ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    private final int secret;
    private int callbacks;

    public CordovaPage() {
        JsPromptResult result = new JsPromptResult(r -> { });
        // bridge mode 0: messages wait until the page retrieves them
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** Runs a plugin action with callback id service + count; returns the messages that the exec call hands back. */
    public String exec(String service, String action, String argsJson) throws Exception {
        String messages = bridge.exec(secret, service, action, service + (++callbacks), argsJson);
        return messages == null ? "" : messages;
    }

    /** What the native side has queued for the page since the last call. */
    public String messages() throws Exception {
        String messages = bridge.retrieveJsMessages(secret, false);
        return messages == null ? "" : messages;
    }

    /** Launches the app as a fresh process would (no bootstrap left from an earlier test) and waits for its page. */
    private static ActivityController<MainActivity> launch() {
        try {
            ActivityController<MainActivity> controller = start();
            for (int i = 0; i < 2000 && find(controller.get().getWindow().getDecorView()) == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return controller;
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as a fresh process would: no bootstrap is left from an earlier start. */
    static ActivityController<MainActivity> start() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = AndroidGapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
