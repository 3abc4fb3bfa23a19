package com.talratia.otrf.device;

import static com.talratia.otrf.Probes.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talratia.otrf.Probes;
import com.talratia.otrf.TestData;
import com.talratia.otrf.codec.LazyStrings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class XmlDocumentLoaderTest {
    private static final Class<?> LOADER = XmlDocumentLoader.class;
    private List<String> log;

    @Before
    public void start() {
        log = Probes.startAgent(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        Probes.stopAgent();
    }

    /** Walks the table as the host does: group by index, its entries, each entry's name and value as text. */
    private static Map<String, String> values(Object groups) throws Exception {
        Map<String, String> values = new HashMap<>();
        int count = call(LOADER, "countElements", groups);
        for (int g = 0; g < count; g++) {
            Object[] entries = call(LOADER, "toChildArray", (Object) call(LOADER, "getElement", groups, g));
            int size = call(LOADER, "countNodes", (Object) entries);
            for (int e = 0; e < size; e++) {
                Object entry = call(LOADER, "nodeAt", entries, e);
                values.put((String) call(LOADER, "nameOf", entry), call(LOADER, "valueToString", entry));
            }
        }
        return values;
    }

    @Test
    public void readsAnAaptTableAsGroupsEntriesAndValues() throws Exception {
        File file = File.createTempFile("resources", ".arsc");
        Files.write(file.toPath(), TestData.entry(TestData.TEST_PACKAGE, "resources.arsc"));
        Object groups = call(LOADER, "readFile", file.getPath());

        Map<String, String> values = values(groups);
        assertEquals("Probes", values.get("label"));
        assertEquals("A <b>bold</b> word", values.get("styled"));
        assertEquals("@string/label", values.get("pointer"));
        assertEquals(Integer.toString(0xFF336699), values.get("accent"));
        assertEquals("42", values.get("count"));
        assertEquals("true", values.get("enabled"));
        assertEquals("4.0dip", values.get("gap"));
        assertEquals("res/xml/sample.xml", values.get("sample"));
        assertEquals(LazyStrings.serializableValueText.get(), values.get("days"));
        Object[] strings = call(LOADER, "toChildArray", (Object) call(LOADER, "getElement", groups, 1));
        assertEquals("com.example.probes", call(LOADER, "readNodeText", strings[0]));
        assertNull(call(LOADER, "getElement", groups, 100));
    }

    @Test
    public void serializesAComplexValueAndReadsUtf8Tables() throws Exception {
        Object groups = call(LOADER, "readBytes", (Object) TestData.entry(TestData.TEST_PACKAGE, "resources.arsc"));
        Object days = null;
        for (Object group : (List<?>) groups) {
            for (Object entry : (Object[]) call(LOADER, "toChildArray", group)) {
                if ("days".equals(call(LOADER, "nameOf", entry))) {
                    days = entry;
                }
            }
        }
        XmlPullParser parser = call(LOADER, "serializeToParser", days);
        List<String> items = new ArrayList<>();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.TEXT) {
                items.add(parser.getText());
            }
        }
        assertEquals(List.of("Mon", "Tue"), items);

        // the app's own table holds its strings in UTF-8
        Map<String, String> app = values(call(LOADER, "readBytes", (Object) TestData.entry(TestData.APP_PACKAGE, "resources.arsc")));
        assertEquals("App", app.get("app_name"));
    }

    @Test
    public void aBrokenTableOrReferenceIsLoggedAndGivesTheDefaults() throws Exception {
        byte[] table = TestData.entry(TestData.TEST_PACKAGE, "resources.arsc");
        assertNull(call(LOADER, "readBytes", (Object) new byte[] {2, 0, 12, 0, 1}));
        assertNull(call(LOADER, "readBytes", (Object) new byte[0]));
        assertNull(call(LOADER, "readFile", "/nonexistent/resources.arsc"));
        assertTrue(log.toString(), log.get(log.size() - 1).contains(LazyStrings.decodeErrorPrefix.get()));

        // the referenced string is only found once the package has been added to its table
        Object groups = call(LOADER, "readBytes", (Object) table);
        Object pointer = ((Object[]) call(LOADER, "toChildArray", (Object) call(LOADER, "getElement", groups, 1)))[2];
        assertEquals("@string/label", call(LOADER, "valueToString", pointer));
        Object unresolved = com.talratia.otrf.decoder.TableDecoder.decode(new ByteArrayInputStream(table)).getPackage()
                .listGroups().get(1).entries().get(2);
        assertEquals(strings.StringTable.get(1303), call(LOADER, "valueToString", unresolved));
        assertTrue(log.get(log.size() - 1).contains(LazyStrings.valueErrorPrefix.get()));

        Object entry = call(LOADER, "parseDocument", new ByteArrayInputStream(
                "<resources><string name=\"a\">b</string></resources>".getBytes(StandardCharsets.UTF_16)), "UTF-16");
        assertEquals("b", call(LOADER, "valueToString", entry));
    }
}
