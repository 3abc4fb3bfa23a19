package com.talratia.otrf.device;

import static com.talratia.otrf.Probes.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;

import com.talratia.otrf.Probes;
import com.talratia.otrf.codec.LazyStrings;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class PackageXmlLoaderTest {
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

    private static void firstTag(XmlPullParser parser) throws Exception {
        while (parser.next() != XmlPullParser.START_TAG) {
        }
    }

    @Test
    public void loadsACompiledXmlFromTheResourcesAndFallsBackFromTheApk() throws Exception {
        PackageManager pm = app.getPackageManager();
        XmlPullParser parser = PackageXmlLoader.loadXml(pm, app.getResources(), app.getPackageName(), "res/xml/config.xml");
        firstTag(parser);
        assertEquals("widget", parser.getName());
        assertEquals("com.ralsalor.androidgap", parser.getAttributeValue(null, "id"));

        // the host turns the APK route on; the APK's path suffix is hidden (StringTable 2571), so the route
        // is refused, turned off, and the resources answer instead
        assertEquals(true, call(PackageXmlLoader.class, "setZipEnabled", true));
        parser = PackageXmlLoader.loadXml(pm, app.getResources(), app.getPackageName(), "AndroidManifest.xml");
        firstTag(parser);
        assertEquals("manifest", parser.getName());
        assertFalse(ReflectionHelpers.getStaticField(PackageXmlLoader.class, "zipEnabled"));
        assertTrue(log.toString(), log.get(log.size() - 1).contains(LazyStrings.zipDisabledMessage.get()));

        assertNull(PackageXmlLoader.loadXml(null, app.getResources(), app.getPackageName(), "AndroidManifest.xml"));
        assertNull(PackageXmlLoader.loadXml(pm, app.getResources(), app.getPackageName(), "res/xml/absent.xml"));
        assertTrue(log.get(log.size() - 1).contains(LazyStrings.resourceXmlErrorPrefix.get()));
    }

    @Test
    public void openXmlResourceStopsAtItsHiddenPathPrefixes() throws Exception {
        // every route is chosen by a hidden prefix (LazyStrings xmlPrefix, rawPrefix, assetsPrefix)
        assertNull(PackageHelper.openXmlResource(app, app.getPackageName(), "res/xml/config.xml"));
        assertTrue(log.toString(), log.get(log.size() - 1).endsWith(LazyStrings.unsupportedPathPrefix.get() + "res/xml/config.xml"));
        assertNull(PackageHelper.openXmlResource(app, "com.example.absent", "res/xml/config.xml"));
        assertTrue(log.get(log.size() - 1).endsWith(LazyStrings.resourcesNotFoundPrefix.get() + "com.example.absent"));
        assertNull(PackageHelper.openXmlResource(app, null, "res/xml/config.xml"));
    }
}
