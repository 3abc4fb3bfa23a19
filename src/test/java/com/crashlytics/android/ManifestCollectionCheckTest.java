/*
 * Checks that ManifestCollectionCheck reports enabled while the meta-data flag is absent. It then
 * checks that setting the flag to false keeps CrashlyticsInitProvider from replacing the
 * Crashlytics instance.
 */
package com.crashlytics.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

/** The manifest's meta-data flag decides whether the init provider starts the kits. */
@RunWith(RobolectricTestRunner.class)
public class ManifestCollectionCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyAFalseFlagKeepsTheKitsFromStarting() {
        // No flag has been written yet, so this checks the default case.
        assertTrue(new ManifestCollectionCheck().isEnabled(app));

        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Written into Robolectric's package info, which the app then reads as its manifest
        // meta-data.
        packageInfo.applicationInfo.metaData.putBoolean(StringTable.get(753), false);
        // Taken before the provider runs, so assertSame can detect any new instance it creates.
        Crashlytics before = Crashlytics.getInstance();
        Robolectric.setupContentProvider(CrashlyticsInitProvider.class);

        // No framework start: the kit lookup gives what it gave before.
        assertSame(before, Crashlytics.getInstance());
    }
}
