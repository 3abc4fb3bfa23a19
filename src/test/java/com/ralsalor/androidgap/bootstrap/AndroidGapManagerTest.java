/*
 * Runs AndroidGapManager against a live activity. The tests cover installing and verifying the
 * bundle, the server URL and device id getters, how callNative reaches executors registered with
 * CallRouter, and evaluateJavascript. Each test first builds a CordovaPage, so the manager
 * singleton, the activity and the installed bundle exist. The initialize helper turns the
 * asynchronous initializeAsync callback into a returned InstallResult by idling the main looper
 * until the callback arrives.
 */
package com.ralsalor.androidgap.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsalor.androidgap.CordovaPage;
import com.ralsalor.androidgap.router.CallRouter;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.common.security.DeviceIdentity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidGapManagerTest {
    @Test
    public void launchingTheAppInstallsTheBundleAndLoadsItsPage() throws Exception {
        CordovaPage page = new CordovaPage();
        File index = new File(ConfigStore.getInstance().getBundlePath(), "index.html");
        assertTrue(index.isFile());
        // The page URL is exactly the file URL of that installed index.html.
        assertEquals("file://" + index, page.url);

        AndroidGapManager manager = AndroidGapManager.requireInstance();
        // the next start finds the bundle installed and verifies it
        assertEquals(InstallResult.STATUS_READY, initialize(manager, page).getStatus());
        manager.setServerUrl(new URL("http://127.0.0.1:8080/wlclient/"));
        // Only the prefix is compared, so the getter may return more than the URL that was set.
        assertTrue(manager.getServerUrl().toString().startsWith("http://127.0.0.1:8080/wlclient/"));
        // The manager's device id must equal the one DeviceIdentity gives.
        assertEquals(DeviceIdentity.getInstance().getDeviceId(), manager.getDeviceId());

        // a bundle that lost its files fails the verification
        for (File file : index.getParentFile().listFiles()) {
            file.delete();
        }
        // The manager and activity are the same as before and only the bundle files differ, so the
        // FAILED status comes from the verification.
        assertEquals(InstallResult.STATUS_FAILED, initialize(manager, page).getStatus());
    }

    @Test
    public void aStickyCallWaitsForTheExecutorThatRegistersLater() throws Exception {
        CordovaPage page = new CordovaPage();
        List<String> other = new CopyOnWriteArrayList<>();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        CallRouter.getInstance().register((action, args) -> other.add(action), true, "other");
        // Sent before any executor with a null name is registered, so the router has to hold the
        // call until one appears.
        AndroidGapManager.requireInstance().callNative("refresh", new JSONObject().put("page", page.url));
        // The executor registered under "other" must not get a call meant for the default
        // executor.
        assertTrue(other.isEmpty());

        CallRouter.getInstance().register((action, args) -> received.add(action + args), true, null);
        assertEquals("refresh" + new JSONObject().put("page", page.url), received.poll(5, TimeUnit.SECONDS));
        AndroidGapManager.requireInstance().callNative("close", null);
        // A null args object joins as the text "null", giving "closenull".
        assertEquals("closenull", received.poll(5, TimeUnit.SECONDS));
        assertTrue(other.isEmpty());
    }

    @Test
    public void aPluginRunsOffTheCallersThreadWithTheRouterFree() throws Exception {
        new CordovaPage();
        CompletableFuture<String> done = new CompletableFuture<>();
        // The executor unregisters itself from another thread and waits for that to finish; if the
        // router were held during execute, the unregister could not complete and the result would
        // be "blocked" after 5 seconds instead of the action.
        CallRouter.getInstance().register(new PluginExecutor() {
            @Override
            public void execute(String action, JSONObject args) {
                // the plugin waits for another thread that unregisters it
                done.complete(CompletableFuture.runAsync(() -> CallRouter.getInstance().unregister(this, true))
                        .thenApply(unregistered -> action).completeOnTimeout("blocked", 5, TimeUnit.SECONDS).join());
            }
        }, true, null);
        AndroidGapManager.requireInstance().callNative("logout", null);
        // Waits 10 seconds, longer than the plugin's own 5-second timeout, so a blocked router
        // shows up as a wrong value rather than a test timeout.
        assertEquals("logout", done.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void evaluateJavascriptStopsAtTheHiddenEngineClassName() throws Exception {
        CordovaPage page = new CordovaPage();
        AndroidGapManager manager = AndroidGapManager.requireInstance();
        // Reads CordovaActivity's private appView field by reflection to get the activity's web
        // view to pass in.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        CordovaWebView webView = (CordovaWebView) appView.get(page.activity);
        // the engine class (B.a(3317)) and the Cordova class (B.a(3322)) are hidden names
        assertThrows(ClassNotFoundException.class,
                () -> manager.evaluateJavascript("document.title", webView, page.activity));
        // After that failed lookup the manager must report Cordova as unavailable.
        assertFalse(manager.isCordovaAvailable());
    }

    /**
     * Tries up to 2000 times at 10 ms, idling the main looper so callbacks posted to it run;
     * getNow returns null instead of blocking if no result came within about 20 seconds.
     */
    private static InstallResult initialize(AndroidGapManager manager, CordovaPage page) throws Exception {
        CompletableFuture<InstallResult> result = new CompletableFuture<>();
        manager.initializeAsync(page.activity, result::complete);
        for (int i = 0; i < 2000 && !result.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.getNow(null);
    }
}
