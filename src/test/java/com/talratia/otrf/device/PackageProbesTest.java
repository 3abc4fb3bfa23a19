package com.talratia.otrf.device;

import static com.talratia.otrf.Probes.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.talratia.otrf.Probes;
import com.talratia.otrf.TestData;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yxoteagt.B;

/** The package, permission, preference and file probes, called by name as the native agent calls them. */
@RunWith(RobolectricTestRunner.class)
public class PackageProbesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @Before
    public void start() {
        Probes.startAgent(app);
    }

    @After
    public void stop() {
        Probes.stopAgent();
    }

    @Test
    public void packageHelper() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).firstInstallTime = 1_500_000L;
        assertEquals(1500L, (long) call(PackageHelper.class, "getFirstInstallTime", app));
        assertEquals(TestData.APP_PACKAGE.getAbsolutePath(), PackageHelper.getSourceDir(app, pkg));
        assertEquals(app.getApplicationInfo().dataDir, call(PackageHelper.class, "getDataDir", app));
        assertEquals(34, PackageHelper.getTargetSdkVersion(app));
        assertEquals(false, call(PackageHelper.class, "isDebuggable", app));
        assertEquals(strings.StringTable.get(1318), PackageHelper.getSourceDir(app, "com.example.absent"));
    }

    @Test
    public void packageInfoHelper() throws Exception {
        Class<?> helper = PackageInfoHelper.class;
        assertArrayEquals(new String[] {pkg}, call(helper, "getInstalledPackagesWith", app, "COM.ralsalor.*", "android.permission.CAMERA", B.a(1953)));
        assertArrayEquals(new String[0], call(helper, "getInstalledPackagesWith", app, "com.ralsalor.*",
                "android.permission.CAMERA" + B.a(1954) + "android.permission.NFC", B.a(1952)));
        assertArrayEquals(new String[0], call(helper, "getInstalledPackagesWith", app, "c?m.ralsalor", "", B.a(1953)));
        assertArrayEquals(new String[] {pkg}, call(helper, "getInstalledPackagesWith", app, "com.ralsalor.*", null, B.a(1952)));
        assertArrayEquals(new String[] {"android.permission.INTERNET", "android.permission.CAMERA"}, call(helper, "getRequestedPermissions", app));
        assertEquals("App", call(helper, "getAppLabel", app, pkg));
        assertEquals(B.a(1955) + "26 " + B.a(1956) + "34", call(helper, "getSdkVersions", app));
        // an entry of the package's own APK file, read as text
        assertEquals(new String(TestData.entry(TestData.APP_PACKAGE, "assets/www/index.html"), "UTF-8"),
                call(helper, "readZipEntryText", app, pkg, "assets/www/index.html", "UTF-8"));
        assertEquals(B.a(1965), call(helper, "readZipEntryText", app, pkg, "absent", "UTF-8"));
    }

    @Test
    public void serviceFlagsAndPermissionsOfAManifestThatDeclaresNone() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        // the app's manifest declares services but no receivers; the names looked for are hidden (B.a 1959, 1961)
        assertEquals(0, (int) call(PackageInfoHelper.class, "checkServiceFlags", app));
        info.services = null;
        assertEquals(0, (int) call(PackageInfoHelper.class, "checkServiceFlags", app));
        info.requestedPermissions = null;
        assertEquals(false, RequestedPermissions.hasRequestedPermission(app, "android.permission.CAMERA"));
    }

    @Test
    public void permissionCheckerAndRequestedPermissions() throws Exception {
        assertEquals(true, RequestedPermissions.hasRequestedPermission(app, "android.permission.CAMERA"));
        assertEquals(false, RequestedPermissions.hasRequestedPermission(app, "android.permission.NFC"));
        // the runtime check goes through a method whose name is hidden (LazyStrings contextCheckMethodName);
        // a failed lookup counts as granted, so every permission passes there
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        assertEquals(true, PermissionChecker.hasPermission(app, "android.permission.CAMERA"));
    }

    @Test
    public void preferenceStore() throws Exception {
        Class<?> store = PreferenceStore.class;
        call(store, "putString", app, "name", "value", "probes");
        call(store, "putInt", app, "count", 7, "probes");
        assertEquals("value", call(store, "getString", app, "name", "probes"));
        assertEquals(7, (int) call(store, "getInt", app, "count", "probes"));
        assertEquals(B.a(508), call(store, "getString", app, "absent", "probes"));
        assertEquals(B.a(507), call(store, "getString", app, "count", "probes"));
        assertEquals(-1, (int) call(store, "getInt", app, "name", "probes"));
    }

    @Test
    public void fileBytesReader() throws Exception {
        byte[] bytes = Files.readAllBytes(Paths.get("pom.xml"));
        assertArrayEquals(bytes, call(FileBytesReader.class, "readFileBytes", "pom.xml"));
        assertArrayEquals(bytes, call(FileBytesReader.class, "readStreamBytes", new ByteArrayInputStream(bytes)));
        assertNull(call(FileBytesReader.class, "readFileBytes", "absent.bin"));
    }
}
