/*
 * Feeds ConfigApplier.applyConfig objects holding an array of header entries and checks what lands
 * in the client settings preferences. Collected name/value headers are stored together as one JSON
 * object, and an entry with the other key is written to its own preference. The fallback value is
 * kept when nothing is collected, and an empty array clears three stored keys.
 */
package com.ralsalor.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsalor.common.ClientSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class ConfigApplierTest {
    @Test
    public void appliesHeaderSettingsAndClearsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Opens the same preference file the applier writes, named by ClientSettings.PREFS_NAME.
        SharedPreferences prefs = context.getSharedPreferences(ClientSettings.PREFS_NAME, Context.MODE_PRIVATE);
        // a name/value header is collected; one that carries the other key goes straight to its preference
        JSONObject named = new JSONObject().put(StringTable.get(9075), "X-App").put(StringTable.get(9076), "1")
                .put(StringTable.get(9077), "X-App").put(StringTable.get(9078), "1");
        JSONObject direct = new JSONObject().put(StringTable.get(9072), "on").put(StringTable.get(9074), "v");
        ConfigApplier.applyConfig(new JSONObject().put(StringTable.get(9069), new JSONArray().put(named).put(direct)), context);
        // The collected pair is stored as JSON text with the single key "X-App" and value "1".
        assertEquals("{\"X-App\":\"1\"}", prefs.getString(StringTable.get(9079), null));
        assertEquals("v", prefs.getString(StringTable.get(9073), null));

        // with nothing collected, the fallback value is kept
        ConfigApplier.applyConfig(new JSONObject().put(StringTable.get(9069), new JSONArray().put(new JSONObject())), context);
        // An entry with none of the known keys collects nothing, so the stored value is the
        // fallback.
        assertEquals(StringTable.get(9081), prefs.getString(StringTable.get(9080), null));

        // no headers clear the stored settings
        prefs.edit().putString(StringTable.get(9062), "a").putString(StringTable.get(9063), "b").putString(StringTable.get(9064), "c").commit();
        ConfigApplier.applyConfig(new JSONObject().put(StringTable.get(9069), new JSONArray()), context);
        // All three keys must be gone; any one left fails the test.
        assertFalse(prefs.contains(StringTable.get(9062)) || prefs.contains(StringTable.get(9063)) || prefs.contains(StringTable.get(9064)));
    }
}
