/*
 * Drives tasWired's start and stop entry points together with its overlay and accessibility
 * checks. TasStart takes the client info, flags, an optional callback map, a configuration string
 * and a timeout; afterwards identity and session calls return 0 until TasStop, after which they
 * return -7. The overlay and accessibility checks report through callbacks in TasCallbacks, set
 * either directly or through the map given to TasStart under TAS_ACCESSIBILITY_CALLBACK_KEY.
 */
package com.talratia.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TasWiredTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        // Stops the agent after each test; the result is ignored because the first test has
        // already stopped it, and a second stop returns -7.
        tasWired.TasStop();
    }

    @Test
    public void startIdentifiesResetsReportsStatusAndStops() {
        assertEquals(0, tasWired.TasStart(app, TasApiTest.clientInfo(), 0, null, "agent-config", 5000));
        assertEquals(0, tasWired.TasSetUserId("user-7"));
        assertEquals(0, tasWired.TasSetPUID("puid-7"));
        assertEquals(0, tasWired.TasResetSession("session-7"));
        TAS_STATUS_INFO status = new TAS_STATUS_INFO();
        // The pinpoint response set before the call is expected to come back as 4, while the state
        // is filled in as 1.
        status.setLastPinpointResponse(4);
        assertEquals(0, tasWired.TasRaGetStatus(status));
        assertEquals(1, status.getState());
        assertEquals(4, status.getLastPinpointResponse());
        status.delete();

        assertEquals(0, tasWired.TasStop());
        // After TasStop the agent is no longer initialized, so both a later identity call and a
        // second stop return -7.
        assertFalse(atasImpl.isInitialized());
        assertEquals(-7, tasWired.TasSetUserId("user-8"));
        assertEquals(-7, tasWired.TasStop());
    }

    @Test
    public void overlayCheckReportsOtherPackagesThatMayDrawOver() {
        // An installed package that requests SYSTEM_ALERT_WINDOW with the permission granted,
        // which the check is expected to report with the permission as its type.
        PackageInfo overlay = new PackageInfo();
        overlay.packageName = "com.example.overlay";
        overlay.applicationInfo = new ApplicationInfo();
        overlay.applicationInfo.packageName = overlay.packageName;
        overlay.requestedPermissions = new String[] {Manifest.permission.SYSTEM_ALERT_WINDOW};
        overlay.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(overlay);
        List<String> found = new ArrayList<>();
        TasCallbacks.setOverlayCallback((type, pkg, label) -> found.add(type + " " + pkg));

        // The overlay callback is expected to run exactly once, for the single package installed
        // above.
        tasWired.CheckOverlay(app);

        assertEquals(Collections.singletonList(Manifest.permission.SYSTEM_ALERT_WINDOW + " com.example.overlay"), found);
    }

    @Test
    public void startedAgentSwitchesOnAccessibilityDetectionWhichReportsEnabledServices() {
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // One enabled accessibility service is enough for detection to fire the callback once.
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
        int[] detected = {0};
        TasCallbacks.setAccessibilityDetectedCallback(() -> detected[0]++);

        assertEquals(0, TasApi.initialize(app, TasApiTest.clientInfo(), 0, 5000));
        assertTrue(tasWired.InitAccessibilityDetection(app));
        assertEquals(1, detected[0]);
        TasApi.release(app);
    }

    @Test
    public void callbacksPassedToStartUnderTheirKeysAreRegistered() {
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(new AccessibilityServiceInfo()));
        int[] detected = {0};
        Map<Integer, Object> callbacks = new HashMap<>();
        callbacks.put(TasCallbacks.TAS_ACCESSIBILITY_CALLBACK_KEY, (TasCallbacks.AccessibilityDetectedCallbackInterface) () -> detected[0]++);

        // The detection callback is given only through the map passed to TasStart, so a count of 1
        // shows the key was read and the callback registered.
        assertEquals(0, tasWired.TasStart(app, TasApiTest.clientInfo(), 0, callbacks, "agent-config", 5000));
        assertTrue(tasWired.InitAccessibilityDetection(app));
        assertEquals(1, detected[0]);
        TasApi.release(app);
    }
}
