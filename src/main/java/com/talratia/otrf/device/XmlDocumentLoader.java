/*
 * Decodes a resource table from a file, a byte array or a stream with TableDecoder, and exposes
 * its groups and entries through small index-based accessors. Those accessors return null or 0 for
 * null or too-large input. valueToString turns an entry's value into text, while serializeToParser
 * re-serializes an XML-serializable value and returns a pull parser over the result. parseDocument
 * reads a single entry through ResourceReader. Most failures are logged through Logger.log and
 * reported as null.
 */
package com.talratia.otrf.device;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import com.talratia.otrf.codec.LazyStrings;
import com.talratia.otrf.decoder.TableDecoder;
import com.talratia.otrf.errors.ResourceException;
import com.talratia.otrf.resources.ResourceContext;
import com.talratia.otrf.resources.ResourceEntry;
import com.talratia.otrf.resources.ResourceGroup;
import com.talratia.otrf.serial.XmlSerializableValue;
import com.talratia.otrf.values.BoolValue;
import com.talratia.otrf.values.ColorValue;
import com.talratia.otrf.values.FileValue;
import com.talratia.otrf.values.FlagsValue;
import com.talratia.otrf.values.IntValue;
import com.talratia.otrf.values.RawValue;
import com.talratia.otrf.values.ReferenceValue;
import com.talratia.otrf.values.ResourceValue;
import com.talratia.otrf.values.StringValue;
import com.talratia.otrf.values.TextValue;

import strings.StringTable;

public final class XmlDocumentLoader extends DeviceBase {

    /**
     * Decodes the data read from the input stream and returns its groups.
     *
     * @param is The input stream to decode.
     * @return The decoded groups, or <code>null</code> if decoding failed.
     */
    private static List<ResourceGroup> readDocument(InputStream is) {
        // Any exception, not only ResourceException, ends in null with the error logged. The
        // stream is not closed here, so the caller keeps owning it.
        try {
            TableDecoder.DecodedTable decoded = TableDecoder.decode(is);
            decoded.getTable().addPackage(decoded.getPackage());
            return decoded.getPackage().listGroups();
        } catch(ResourceException e) {
            Logger.log(LazyStrings.decodeErrorPrefix.get() + e.toString());
        } catch (Exception e) {
            Logger.log(LazyStrings.decodeFailurePrefix.get() + e.toString());
        }
        return null;
    }


    /**
     * A missing file gives null without any log. readDocument catches every Exception, so the
     * close below always runs after decoding, and a close failure is ignored.
     */
    private static List<ResourceGroup> readFile(String filename) {
        FileInputStream fis = null;
        try {
            File file = new File(filename);
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
        }
        if (fis == null)
            return null;

        List<ResourceGroup> list = readDocument(fis);
        try {
            fis.close();
        } catch (IOException e) {
        }
        return list;
    }

    private static List<ResourceGroup> readBytes(byte[] bytes)  {
        List<ResourceGroup> list = null;
        // A null or zero-length array gives null without any attempt to decode.
        if(bytes != null && bytes.length != 0) {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            list = readDocument(bis);
        }
        return list;
    }

    /**
     * The list must not be null here, even though readFile, readBytes and readDocument can all
     * return null.
     */
    private static int countElements(List<ResourceGroup> list) {
        return list.size();
    }

    private static ResourceGroup getElement(List<ResourceGroup> list, int index) {
        // Only the upper bound is checked: with two groups, index 2 gives null, while a negative
        // index makes List.get throw.
        if (list.size() <= index)
            return null;
        return list.get(index);
    }

    private static Object[] toChildArray(ResourceGroup element) {
        if (element == null)
            return null;
        return element.entries().toArray();
    }

    private static int countNodes(Object[] nodes) {
        if (nodes == null)
            return 0;
        return nodes.length;
    }

    private static ResourceEntry nodeAt(Object[] nodes, int index) {
        // nodes must not be null here, unlike in countNodes, and the elements are cast back to
        // ResourceEntry.
        if (nodes.length <= index)
            return null;
        return (ResourceEntry) nodes[index];
    }

    private static String nameOf(ResourceEntry node) {
        if (node == null)
            return null;
        return node.getName();
    }

    private static String readNodeText(ResourceEntry node) {
        if (node == null)
            return null;
        // The result is the name of the owner of the entry's spec, not the entry's value.
        return node.getSpec().getOwner().getName();
    }

    /**
     * The entry's value must implement XmlSerializableValue, or the cast throws an uncaught
     * ClassCastException. Writing the document to a StringWriter and reading it back gives the
     * caller a pull parser over the value's XML.
     */
    private static XmlPullParser serializeToParser(ResourceEntry node) {
        XmlPullParser parser = null;
        try {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument(null, null);
            XmlSerializableValue serializable = (XmlSerializableValue)node.getValue();
            serializable.serialize(serializer, node);
            serializer.endDocument();
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            parser = xmlPullParserFactory.newPullParser();
            StringReader sreader = new StringReader(writer.toString());
            parser.setInput(sreader);
        } catch(ResourceException e) {
            Logger.log(LazyStrings.valueErrorPrefix.get() + e.toString());
        } catch (IOException e) {
            Logger.log(LazyStrings.serializeIoErrorPrefix.get() +e.toString());
        } catch (XmlPullParserException e) {
            Logger.log(LazyStrings.serializeParserErrorPrefix.get() +e.toString());
        }
        // If any step above failed, a parser over LazyStrings.fallbackXml is returned instead, so
        // the result is null only when even that parser cannot be created.
        if (parser == null) {
            try {
                parser = XmlPullParserFactory.newInstance().newPullParser();
                StringReader sreader = new StringReader(LazyStrings.fallbackXml.get());
                parser.setInput(sreader);
            } catch(XmlPullParserException e) {
                Logger.log(LazyStrings.fallbackParserErrorPrefix.get() + e.toString());
            }
        }
        return parser;
    }

    private static String valueToString(ResourceEntry node) {
        // This StringTable default stays when the value throws ResourceException, and node must
        // not be null.
        String text = StringTable.get(1303);
        ResourceValue value = node.getValue();
        try {
            if (value instanceof StringValue) {
                text = ((StringValue)value).getText();
            } else
            if (value instanceof RawValue) {
                text = ((RawValue)value).getRaw();
            } else
            if (value instanceof TextValue) {
                text = ((TextValue)value).getText();
            } else
            if (value instanceof FileValue) {
                text = ((FileValue)value).getText();
            } else
            if (value instanceof IntValue) {
                // Checks run in order and the first matching type wins. IntValue, FlagsValue and
                // ColorValue all become signed decimal text, so an int such as 0xFF000000 comes
                // out as -16777216.
                text = Integer.toString(((IntValue)value).getInt());
            } else
            if (value instanceof FlagsValue) {
                text = Integer.toString(((FlagsValue)value).getInt());
            } else
            if (value instanceof ColorValue) {
                text = Integer.toString(((ColorValue)value).getInt());
            } else
            if (value instanceof BoolValue) {
                text = ((BoolValue)value).getDisplayText();
            } else
            if (value instanceof ReferenceValue) {
                text = ((ReferenceValue)value).getDisplayText();
            } else
            if (value instanceof XmlSerializableValue) {
                text = LazyStrings.serializableValueText.get();
            } else {
                text = value.toString();
            }
        } catch(ResourceException e) {
            Logger.log(LazyStrings.valueErrorPrefix.get() + e.toString());
        }
        return text;
    }

    /**
     * Any exception is logged by its message alone and turned into null. encoding is passed to
     * ResourceReader unchanged, and the stream is left open.
     */
    private static ResourceEntry parseDocument(InputStream is, String encoding) {
        ResourceEntry entry;
        try {
            ResourceContext context = new ResourceContext();
            entry = ResourceReader.read(is, context, encoding);
        } catch (Exception e) {
            Logger.log(e.getMessage());
            entry = null;
        }
        return entry;
    }
}
