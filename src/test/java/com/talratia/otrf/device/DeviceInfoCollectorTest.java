package com.talratia.otrf.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.talratia.otrf.Probes;
import com.talratia.otrf.codec.LazyStrings;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import strings.StringTable;

/** The collector's probe groups, each called by name as the native agent calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private List<String> log;

    @Before
    public void start() {
        log = Probes.startAgent(app);
    }

    @After
    public void stop() {
        Probes.stopAgent();
    }

    private static <T> T probe(String name, Object... args) throws Exception {
        return Probes.call(DeviceInfoCollector.class, name, args);
    }

    private void assertLogged(String line) {
        assertTrue(log.toString(), log.stream().anyMatch(l -> l.contains(line)));
    }

    @Test
    public void ids() throws Exception {
        String uuid = probe("getRandomUuid");
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, probe("getRandomUuid"));
        // from API 29 on, no serial and no telephony id
        assertNull(probe("getSerialNumber", app));
        assertNull(probe("getDeviceIdPair", app));
        // the DRM schemes are UUIDs held in the table (StringTable 621-624): the id chain stops there
        assertArrayEquals(new byte[0], probe("getDeviceIdBytes", app, true));
        assertLogged(LazyStrings.LOG_DEVICE_ID_FAILED.get());
        assertEquals(true, probe("safeIsValid", "0a1B"));
        assertEquals(false, probe("safeIsValid", "0a1"));
        assertEquals(false, probe("safeIsPresent", " "));
    }

    @Test
    public void osAndHardware() throws Exception {
        assertEquals(Build.VERSION.SDK_INT, (int) probe("getSdkInt"));
        assertEquals(Build.VERSION.RELEASE, probe("getOsRelease"));
        assertEquals(Build.SUPPORTED_ABIS[0], probe("getPrimaryAbi"));
        assertEquals(Integer.toString(Runtime.getRuntime().availableProcessors()), probe("getProcessorCount"));
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        assertEquals("Acme X1", probe("getDeviceModelName"));
        ShadowBuild.setModel("X1");
        assertEquals("Acme" + StringTable.get(649) + "X1", probe("getDeviceModelName"));

        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            assertEquals(330, (int) probe("getTimezoneOffsetMinutes"));
        } finally {
            TimeZone.setDefault(zone);
        }
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi), (double) probe("getScreenDiagonalInches", app), 1e-3);
    }

    @Test
    public void networkAndWifi() throws Exception {
        String[] details = probe("getNetworkInterfaceDetails", 0);
        List<String> lines = Arrays.asList(details);
        for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            assertTrue(lines.toString(), lines.contains(LazyStrings.IFACE_NAME_KEY.get() + StringTable.get(591) + iface.getName()));
            assertTrue(lines.contains(LazyStrings.IFACE_MTU_KEY.get() + StringTable.get(596) + iface.getMTU()));
        }
        // the short form: name, state and a terminator an interface
        assertEquals(3 * Collections.list(NetworkInterface.getNetworkInterfaces()).size(),
                ((String[]) probe("getNetworkInterfaceDetails", 1)).length);
        // the connectivity and Wi-Fi service names are hidden (StringTable 618, 542): their sentinels
        assertEquals(18, (int) probe("getActiveNetworkType", app));
        assertEquals(false, probe("isNetworkAvailable", app));
        assertEquals(999, (int) probe("getWifiRssi", app));
    }

    @Test
    public void battery() throws Exception {
        // the sticky battery intent is asked for by a hidden action (LazyStrings BATTERY_CHANGED_ACTION)
        assertEquals(-1, (int) probe("getBatteryLevel", app));
        assertEquals(StringTable.get(613), probe("getChargingState", app));
        assertEquals(-1, (int) probe("getBatteryHealth", app));
        assertEquals(0, (int) probe("getBatteryCurrent", app));
    }

    @Test
    public void screenAndLocks() throws Exception {
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, (int) probe("getScreenOrientation", app));
        RuntimeEnvironment.setQualifiers("port");
        assertEquals(Configuration.ORIENTATION_PORTRAIT, (int) probe("getScreenOrientation", app));
        // keyguard and power services are named by hidden strings (StringTable 636, 634)
        assertEquals(StringTable.get(637), probe("getKeyguardLockedStatus", app));
        assertLogged(LazyStrings.LOG_NO_KEYGUARD.get());
        assertEquals(StringTable.get(635), probe("getScreenInteractiveStatus", app));
        assertEquals(StringTable.get(650), probe("getScreenLockStatus", app));
    }

    @Test
    public void storageAndMemory() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 200);
        assertEquals(1000L * 4096, (long) probe("getTotalStorage"));
        assertEquals(200L * 4096, (long) probe("getAvailableStorage"));
        assertEquals(StringTable.get(575), probe("formatBytes", -1L));
        assertEquals(StringTable.get(577), probe("formatBytes", 1000L));
        // the activity manager's service name is hidden (StringTable 538): the probe has no manager
        try {
            probe("getUsedMemoryKb", app);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void packagesAndSignatures() throws Exception {
        assertEquals(1, (int) probe("getOwnVersionCode", app));
        assertEquals("1.0", probe("getOwnVersionName", app));
        assertLogged(LazyStrings.LOG_VERSION_NAME.get() + "1.0");
        assertNull(probe("getSigningSignatures", app, "com.example.absent"));
        assertLogged(LazyStrings.LOG_SIGNATURE_ERROR.get() + "com.example.absent");
        // the certificate type is hidden (LazyStrings CERTIFICATE_TYPE): no certificate is parsed
        assertNull(probe("parseCertificate", new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01})));
        assertLogged(LazyStrings.LOG_CERTIFICATE_ERROR.get());
    }
}
