/*
 * Exercises the TasApi2 wrappers against an agent that is started before each test and stopped
 * after it, so every call runs on a live agent. Holders such as the REF classes are filled by one
 * call, unwrapped with get_value and passed to later calls, and records are let go with delete or
 * releaseObject. Strings are read in two passes: first a null destination to learn the size, then
 * the real one. Error paths expect -3 for absent names, deleted records, too-small sizes and
 * repeated removals.
 */
package com.talratia.tas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talratia.taz.strings.StringTable;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TasApi2Test {

    @Before
    public void start() {
        // Reuses the client info from TasApiTest with flags 0 and a 5000 timeout; a nonzero result
        // here would fail every test before its body runs.
        assertEquals(0, TasApi.initialize(RuntimeEnvironment.getApplication(), TasApiTest.clientInfo(), 0, 5000));
    }

    @After
    public void stop() {
        // Stops the agent so the next test's initialize does not find one still running, which
        // TasApiTest shows returns -9.
        tasWired.TasStop();
    }

    @Test
    public void riskAssessmentFillsTheRecordWithTheActionAndScore0() {
        TAS_RA_ACTIVITY_DATA_REF ref = new TAS_RA_ACTIVITY_DATA_REF();
        assertEquals(0, TasApi2.getActivityData(ref));
        TAS_RA_ACTIVITY_DATA data = ref.get_value();
        assertEquals(0, TasApi2.setActivityValue(data, "amount", "120"));
        assertEquals(0, TasApi2.setActivityFlag(null, "new_payee", data, 1));
        TAS_RA_RISK_ASSESSMENT ra = new TAS_RA_RISK_ASSESSMENT();

        // The action "transfer" is expected to come back as the reason, with a risk score of 0 for
        // an amount of 120 and the new_payee flag set.
        assertEquals(0, TasApi2.assessRisk(null, "transfer", data, ra, 0));

        assertEquals("transfer", ra.getReason());
        assertEquals(0, ra.getRisk_score());
        assertEquals(0, TasApi2.resetActivityData(data));
        ra.delete();
        // Once ra.delete() has run, assessing into the same record is expected to fail with -3
        // instead of filling it.
        assertEquals(-3, TasApi2.assessRisk(null, "transfer", data, ra, 0));
    }

    @Test
    public void itemsVersionCountsStatusAndLastError() {
        // Clearing with a null object first makes the count of 2 and the item at index 0 depend
        // only on the two pairs set next.
        TasApi2.clearObject(null);
        assertEquals(0, TasApi2.setStringPair(null, "rooted", "0"));
        assertEquals(0, TasApi2.setStringPair(null, "emulator", "1"));
        TAS_DRA_ITEM_INFO item = new TAS_DRA_ITEM_INFO();

        assertEquals(0, TasApi2.getItemInfo(null, "emulator", item));
        assertEquals("emulator", item.getItemName());
        // The value string "1" comes back as the integer 1.
        assertEquals(1, item.getItemValue());
        // Index 0 gives "rooted", the first pair set, so items keep the order they were added in.
        assertEquals(0, TasApi2.getItemInfoByIndex(null, 0, item));
        assertEquals("rooted", item.getItemName());
        assertEquals(2, TasApi2.getCount());
        assertEquals(1, TasApi2.getStatus());
        // An unknown name returns -3, and getLastError then reports that same code.
        assertEquals(-3, TasApi2.getItemInfo(null, "absent", item));
        assertEquals(-3, TasApi2.getLastError());
        item.delete();

        assertEquals(0, TasApi2.setConfig("level=2"));
        TAS_VERSION_INFO version = new TAS_VERSION_INFO();
        assertEquals(0, TasApi2.getVersionInfo(version));
        assertEquals(1, version.getMajor());
        version.delete();
    }

    @Test
    public void buffersAreReadInTwoPassesAndConfigIsSetAndRemoved() {
        String config = "mode=strict\nlevel=2";
        assertEquals(0, TasApi2.setConfig(config));
        TAS_LONG_REF size = new TAS_LONG_REF();
        TAS_STRING_REF text = new TAS_STRING_REF();

        // First pass: with a null destination only size is filled, here 19 for "mode=strict" (11),
        // the newline (1) and "level=2" (7).
        assertEquals(0, TasApi2.readString(null, size));
        assertEquals(config.length(), size.get_value());
        assertEquals(0, TasApi2.readString(text, size));
        assertEquals(config, text.get_value());

        // size is zeroed before the null-terminated variant, whose first pass is still expected to
        // report 19, the length without a terminator.
        size.set_value(0);
        assertEquals(0, TasApi2.readNullTerminatedString(null, size));
        assertEquals(config.length(), size.get_value());
        assertEquals(0, TasApi2.readNullTerminatedString(text, size));
        assertEquals(config, text.get_value());

        // A size of 3 is smaller than the 19-character string, so the read fails with -3 and size
        // is left at 3 instead of being updated to the needed length.
        size.set_value(3);
        assertEquals(-3, TasApi2.readString(text, size));
        assertEquals(3, size.get_value());

        byte[] buffer = config.getBytes(StandardCharsets.UTF_8);
        TAS_INT_REF level = new TAS_INT_REF();
        // The key is parsed out of the raw UTF-8 bytes, giving 2 from the line "level=2".
        assertEquals(0, TasApi2.getIntFromBuffer(buffer, buffer.length, "level", level));
        assertEquals(2, level.get_value());

        assertEquals(0, TasApi2.removeConfig(config));
        // A second removal of the same config returns -3, so removal does not succeed twice.
        assertEquals(-3, TasApi2.removeConfig(config));
    }

    @Test
    public void objectReadsStopAtTheHiddenCharsetName() {
        TAS_OBJECT_REF ref = new TAS_OBJECT_REF();
        assertEquals(0, TasApi2.queryObjectRef(ref));
        TAS_OBJECT object = ref.get_value();
        assertEquals(0, TasApi2.setString(object, "payload"));
        assertEquals(0, TasApi2.setStringPair(object, "ids", "a,bc"));
        TAS_STRING_REF text = new TAS_STRING_REF();
        TAS_LONG_REF size = new TAS_LONG_REF();
        // The same two-pass read as above, now taking the string stored in one object.
        assertEquals(0, TasApi2.readObjectString(object, null, size));
        assertEquals(0, TasApi2.readObjectString(object, text, size));
        assertEquals("payload", text.get_value());

        // readNamedString and readIndexedString decode with a charset whose name is hidden
        // (strings.StringTable.get(1305) and get(1304)): the exchange succeeds, the string stays unset
        TAS_STRING_REF named = new TAS_STRING_REF();
        assertEquals(0, TasApi2.readIndexedString(object, "ids", 1, named));
        assertNull(named.get_value());
        // Releasing the object returns 0 even though the indexed read left named unset.
        assertEquals(0, TasApi2.releaseObject(object));
    }
}
