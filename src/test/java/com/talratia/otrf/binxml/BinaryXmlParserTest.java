/*
 * Tests BinaryXmlParser as an XmlPullParser over compiled XML from the test package. It covers
 * events, depth, namespaces, prefixes, raw and typed attribute values, text, and a parser reopened
 * on a second document. It also covers a stream whose skip falls short, and inputs that are
 * truncated, are another resource type or carry a broken string pool. Malformed input is reported
 * from next() as XmlPullParserException, not from open.
 */
package com.talratia.otrf.binxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talratia.otrf.TestData;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class BinaryXmlParserTest {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void readsElementsAttributesNamespacesAndTextOverUtf8AndUtf16Pools() throws Exception {
        // One parser serves both documents below, so opening the manifest must reset the state
        // left by the first document.
        BinaryXmlParser parser = new BinaryXmlParser();
        // the test package's res/xml has a UTF-8 string pool (its minSdkVersion), its manifest a UTF-16 one
        parser.open(new ByteArrayInputStream(TestData.entry(TestData.TEST_PACKAGE, "res/xml/sample.xml")));

        // Before the first next() the parser sits at START_DOCUMENT.
        assertEquals(XmlPullParser.START_DOCUMENT, parser.getEventType());
        assertEquals(XmlPullParser.START_TAG, parser.next());
        assertEquals("root", parser.getName());
        assertEquals(1, parser.getDepth());
        // Depth 1 declares two namespaces: the android one used by the item attributes, and x.
        assertEquals(2, parser.getNamespaceCount(1));
        assertEquals("urn:probes:x", parser.getNamespace("x"));

        assertEquals(XmlPullParser.START_TAG, parser.nextTag());
        assertEquals("item", parser.getName());
        assertEquals(2, parser.getDepth());
        assertEquals(4, parser.getAttributeCount());
        assertEquals("first", parser.getAttributeValue(ANDROID, "name"));
        assertEquals("12", parser.getAttributeValue("urn:probes:x", "size"));
        // getAttributePrefix takes an index, which the helper below finds by name.
        assertEquals("x", parser.getAttributePrefix(indexOf(parser, "size")));
        // typed values without raw text: a boolean and a reference to the package's own string
        assertEquals("true", parser.getAttributeValue(ANDROID, "enabled"));
        // A reference is rendered as @ and the resource id in decimal: 0x7f030000 is 2130903040,
        // so the value is @2130903040.
        assertEquals("@" + 0x7f030000, parser.getAttributeValue(ANDROID, "label"));
        // nextText returns the element's text and leaves the parser on item's END_TAG.
        assertEquals("text here", parser.nextText());
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());

        assertEquals(XmlPullParser.START_TAG, parser.nextTag());
        assertEquals("other", parser.getName());
        assertEquals("urn:probes:x", parser.getNamespace());
        assertEquals("x", parser.getPrefix());
        // The first END_TAG closes other, which has no text, and the second closes root.
        assertEquals(XmlPullParser.END_TAG, parser.next());
        assertEquals(XmlPullParser.END_TAG, parser.next());
        assertEquals("root", parser.getName());
        assertEquals(1, parser.getDepth());
        assertEquals(XmlPullParser.END_DOCUMENT, parser.next());
        assertEquals(0, parser.getDepth());
        // Once the document ends, the x mapping is out of scope and no longer resolves.
        assertNull(parser.getNamespace("x"));

        parser.open(new ByteArrayInputStream(TestData.entry(TestData.TEST_PACKAGE, "AndroidManifest.xml")));
        assertEquals(XmlPullParser.START_TAG, parser.next());
        assertEquals("manifest", parser.getName());
        // package carries no namespace, so a null namespace matches it.
        assertEquals("com.example.probes", parser.getAttributeValue(null, "package"));
    }

    @Test
    public void readsAStreamThatSkipsLessThanAskedBeforeItsEnd() throws Exception {
        // a buffered stream skips no further than its buffer holds: with ten bytes a buffer, the
        // manifest's resource map (skipped word by word from byte 608) has a word split across two
        BinaryXmlParser parser = new BinaryXmlParser();
        // The 10-byte buffer makes the stream's skips fall short of what the parser asks for.
        parser.open(new BufferedInputStream(new ByteArrayInputStream(TestData.entry(TestData.TEST_PACKAGE, "AndroidManifest.xml")), 10));
        assertEquals(XmlPullParser.START_TAG, parser.next());
        // Reaching the first start tag requires the whole resource map to be passed despite the
        // short skips.
        assertEquals("manifest", parser.getName());
    }

    /**
     * Gives the position of the named attribute on the current tag, or -1 if no attribute has that
     * name.
     */
    private static int indexOf(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void truncatedOrForeignInputFails() throws Exception {
        byte[] xml = TestData.entry(TestData.TEST_PACKAGE, "res/xml/sample.xml");
        byte[] table = TestData.entry(TestData.TEST_PACKAGE, "resources.arsc");
        byte[] badPool = xml.clone();
        // the string pool (after the 8-byte XML header) says its strings start far past its end
        ByteBuffer.wrap(badPool).order(ByteOrder.LITTLE_ENDIAN).putInt(8 + 20, Integer.MAX_VALUE / 2);
        // The three inputs are the first 200 bytes only, the resource table in place of an XML
        // document, and the pool with the bad strings offset.
        for (byte[] bad : new byte[][] {Arrays.copyOf(xml, 200), table, badPool}) {
            BinaryXmlParser parser = new BinaryXmlParser();
            // open accepts each input; the failure is expected while reading events.
            parser.open(new ByteArrayInputStream(bad));
            try {
                // Reading through to END_DOCUMENT without an exception fails the test.
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                }
                fail("read a bad document to its end");
            } catch (XmlPullParserException expected) {
            }
        }
    }
}
