package com.talratia.otrf.provider;

import static com.talratia.otrf.Probes.call;
import static com.talratia.otrf.Probes.callOn;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;

import com.talratia.otrf.Probes;
import com.talratia.otrf.codec.LazyStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class ProviderRegistryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        Probes.startAgent(app);
    }

    @After
    public void stop() {
        Probes.stopAgent();
    }

    private String resolve(String provider, String param, String template) throws Exception {
        Object registry = call(ProviderRegistry.class, "getInstance", app);
        return callOn(ProviderRegistry.class, registry, "resolve", provider, param, template);
    }

    @Test
    public void resolvesAFieldOfTheProvidersTarget() throws Exception {
        assertEquals(Build.MODEL, resolve(LazyStrings.BuildKey.get(), "MODEL", ""));
        // the reflection resolver renders its hidden prefix (StringTable 4660, 4661) before the field's value
        String prefix = StringTable.get(4660) + StringTable.get(4661);
        assertEquals(prefix + app.getPackageName(), resolve(LazyStrings.PackageInfoKey.get(), "packageName", app.getPackageName()));
        assertEquals(prefix + "1.0", resolve(LazyStrings.PackageInfoKey.get(), "versionName", app.getPackageName()));
        // a field the target lacks gives null, an unknown package the refused value, an unknown provider the default
        assertEquals(null, resolve(LazyStrings.PackageInfoKey.get(), "noSuchField", app.getPackageName()));
        assertEquals(StringTable.get(4241), resolve(LazyStrings.PackageInfoKey.get(), "packageName", "com.example.absent"));
        assertEquals(StringTable.get(4232), resolve("none", "packageName", app.getPackageName()));
    }
}
