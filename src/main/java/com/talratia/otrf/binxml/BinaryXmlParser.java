/*
 * Reads the XML chunk header and its string pool lazily on the first next(), then walks the
 * following chunks one at a time with a DataReader. Start-element, end-element and CDATA chunks
 * become START_TAG, END_TAG and TEXT events, and everything else is passed over. The current
 * event's name, namespace, text and attribute words stay in fields that the getters read, so each
 * getter answers for the last event only. Namespace declarations live on a stack tied to element
 * depth, and prefix and namespace lookups scan it innermost first.
 */
package com.talratia.otrf.binxml;

import android.util.TypedValue;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.talratia.otrf.binary.ChunkUtil;
import com.talratia.otrf.binary.DataReader;
import com.talratia.otrf.decoder.TableDecoder;

/**
 * A pull parser over Android's compiled XML (an XML chunk holding a string pool, a resource map and the nodes).
 * Namespace chunks declare prefixes and give no event of their own; attribute values are their raw text, or
 * the typed value as text when the compiler kept no raw text.
 */
public final class BinaryXmlParser implements XmlPullParser {
    /**
     * Compared whole against a chunk's first word, so both its header size and its type must
     * match; the node constants below are compared against the low 16 bits only.
     */
    private static final int XML_CHUNK = 0x00080003;
    private static final int STRING_POOL = 0x001C0001;
    private static final int RESOURCE_MAP = 0x0180;
    private static final int START_NAMESPACE = 0x0100;
    private static final int END_NAMESPACE = 0x0101;
    private static final int START_ELEMENT = 0x0102;
    private static final int END_ELEMENT = 0x0103;
    private static final int CDATA = 0x0104;
    /**
     * The raw value index an attribute holds when it has no raw text.
     */
    private static final int NO_INDEX = -1;

    private DataReader reader;
    private String[] strings;
    /**
     * START_DOCUMENT until the first next(); once END_DOCUMENT is reached, next() returns it again
     * at once.
     */
    private int event = START_DOCUMENT;
    private int depth;
    /**
     * -1 until a node chunk has been read; each node chunk's header overwrites it.
     */
    private int lineNumber = -1;
    private String namespace;
    private String name;
    private String text;
    /** Five words an attribute: namespace, name, raw value, typed value's size and type, data. */
    private int[] attributes = new int[0];
    /** Declared prefix and URI string indexes, in pairs, with the count declared at each depth. */
    private final ArrayList<Integer> declarations = new ArrayList<Integer>();
    /**
     * declaredAt[d] is how many declarations the element at depth d pops when it ends; slot 0 is
     * unused, since a root element has depth 1.
     */
    private int[] declaredAt = new int[8];
    /**
     * Counts the namespace chunks read since the last start element; they are charged to the next
     * element.
     */
    private int pendingDeclarations;

    public BinaryXmlParser() {
    }

    /**
     * Clearing strings makes the next call to next() read the header and string pool from this
     * stream.
     */
    public final void open(InputStream in) {
        reader = new DataReader(in);
        strings = null;
        event = START_DOCUMENT;
        depth = 0;
        declarations.clear();
        pendingDeclarations = 0;
    }

    /**
     * The type check and the size read consume the pool's first two words, so the remaining size /
     * 4 - 2 words are read and put back behind them in a fresh little-endian buffer. TableDecoder
     * can then parse the pool from offset 0 with its internal offsets intact; a 1000-byte pool
     * reads 248 words here.
     */
    private void readHeader() throws IOException {
        ChunkUtil.readCheckType(reader, XML_CHUNK);
        reader.readInt(); // the document's size
        ChunkUtil.readCheckType(reader, STRING_POOL);
        int size = reader.readInt();
        int[] words = reader.readInts(size / 4 - 2);
        ByteBuffer pool = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putInt(STRING_POOL).putInt(size);
        pool.asIntBuffer().put(words);
        // Any fault the pool reader hits becomes an IOException, which next() turns into an
        // XmlPullParserException.
        try {
            strings = TableDecoder.readStrings(pool, 0);
        } catch (RuntimeException e) {
            throw new IOException("Malformed string pool: " + e, e);
        }
    }

    /** The pool's string at index; null for NO_INDEX or any index out of the pool, as the pool reader gave. */
    private String string(int index) {
        return index < 0 || index >= strings.length ? null : strings[index];
    }

    /**
     * Rounds down to whole words: 6 bytes skips one word, and zero or a negative count skips
     * nothing.
     */
    private void skipWords(int bytes) throws IOException {
        for (int i = 0; i < bytes / 4; i++) {
            reader.skipWord();
        }
    }

    @Override
    public int next() throws XmlPullParserException, IOException {
        if (reader == null) {
            throw new XmlPullParserException("No input", this, null);
        }
        if (event == END_DOCUMENT) {
            return event;
        }
        try {
            // The header is read here rather than in open(), so open() itself never reads the
            // stream.
            if (strings == null) {
                readHeader();
            }
            if (event == END_TAG) {
                // the depth of an end tag is that of its element; its declarations end with it
                for (int i = declaredAt[depth]; i > 0; i--) {
                    // Each declaration takes two entries, prefix then URI, so two are removed per
                    // count.
                    declarations.remove(declarations.size() - 1);
                    declarations.remove(declarations.size() - 1);
                }
                depth--;
            }
            while (true) {
                int chunk;
                try {
                    // An end of stream between chunks ends the document; one inside a chunk
                    // propagates as an IOException and becomes a parser error.
                    chunk = reader.readInt();
                } catch (EOFException e) {
                    return event = END_DOCUMENT;
                }
                // The chunk word's low half is the type; size is the whole chunk in bytes, header
                // included.
                int type = chunk & 0xFFFF;
                int size = reader.readInt();
                // Types outside the node range are skipped the same way; the 8 bytes of chunk word
                // and size are already read.
                if (type == RESOURCE_MAP || type < START_NAMESPACE || type > CDATA) {
                    // attribute names are read from the string pool, so the resource ids are passed over
                    skipWords(size - 8);
                    continue;
                }
                // Every node chunk begins with line number and comment words. Two words follow
                // whose meaning depends on the type: prefix and URI for a namespace, namespace and
                // name for an element, the text for CDATA. read counts the 24 bytes consumed so
                // far.
                lineNumber = reader.readInt();
                reader.readInt(); // comment
                int[] ext = reader.readInts(2);
                int read = 24;
                // A namespace start yields no event: it drops to the skip at the bottom and the
                // loop reads on. A namespace end is skipped the same way, since its declarations
                // are removed with the element's end tag.
                if (type == START_NAMESPACE) {
                    declarations.add(ext[0]);
                    declarations.add(ext[1]);
                    pendingDeclarations++;
                } else if (type == START_ELEMENT) {
                    int[] layout = reader.readInts(3);
                    // attributeStart is measured from the two extension words, and 20 of those
                    // bytes (namespace, name and these three words) are already read, so only the
                    // rest is skipped.
                    int attributeStart = layout[0] & 0xFFFF;
                    int attributeSize = layout[0] >>> 16;
                    int count = layout[1] & 0xFFFF;
                    read += 12;
                    skipWords(attributeStart - 20);
                    read += attributeStart - 20;
                    attributes = new int[count * 5];
                    // Each attribute keeps its first five words, and any extra bytes of
                    // attributeSize are skipped; two 20-byte attributes leave read at 36 + 40 =
                    // 76.
                    for (int i = 0; i < count; i++) {
                        int[] attribute = reader.readInts(5);
                        System.arraycopy(attribute, 0, attributes, i * 5, 5);
                        skipWords(attributeSize - 20);
                        read += attributeSize;
                    }
                    skipWords(size - read);
                    depth++;
                    // The array must be able to index depth; at length 8, reaching depth 8 grows
                    // it to 16.
                    if (depth >= declaredAt.length) {
                        declaredAt = Arrays.copyOf(declaredAt, depth * 2);
                    }
                    declaredAt[depth] = pendingDeclarations;
                    pendingDeclarations = 0;
                    namespace = string(ext[0]);
                    name = string(ext[1]);
                    text = null;
                    return event = START_TAG;
                } else if (type == END_ELEMENT) {
                    skipWords(size - read);
                    namespace = string(ext[0]);
                    name = string(ext[1]);
                    attributes = new int[0];
                    return event = END_TAG;
                } else if (type == CDATA) {
                    skipWords(size - read);
                    // Only the text's pool index is kept; the typed value after it is skipped.
                    text = string(ext[0]);
                    attributes = new int[0];
                    return event = TEXT;
                }
                // Reached for namespace starts and ends.
                skipWords(size - read);
            }
        } catch (IOException e) {
            throw new XmlPullParserException(e.getMessage(), this, e);
        }
    }

    @Override
    public int nextToken() throws XmlPullParserException, IOException {
        // No token kinds beyond those of next() are produced, so both walk the same events.
        return next();
    }

    @Override
    public int getEventType() {
        return event;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public int getColumnNumber() {
        // Chunks carry a line number only; -1 is the interface's value for unknown.
        return -1;
    }

    @Override
    public String getPositionDescription() {
        return "binary XML line " + lineNumber;
    }

    @Override
    public String getName() {
        return event == START_TAG || event == END_TAG ? name : null;
    }

    @Override
    public String getNamespace() {
        // An element without a namespace gets "" as the interface asks; other events get null.
        return event == START_TAG || event == END_TAG ? (namespace == null ? "" : namespace) : null;
    }

    @Override
    public String getPrefix() {
        return event == START_TAG || event == END_TAG ? prefixOf(namespace) : null;
    }

    @Override
    public String getText() {
        return event == TEXT ? text : null;
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        // The holder gets -1 and -1 and null is returned when the current event has no text;
        // otherwise the whole text is returned, starting at 0.
        String value = getText();
        if (value == null) {
            holderForStartAndLength[0] = -1;
            holderForStartAndLength[1] = -1;
            return null;
        }
        holderForStartAndLength[0] = 0;
        holderForStartAndLength[1] = value.length();
        return value.toCharArray();
    }

    @Override
    public boolean isWhitespace() throws XmlPullParserException {
        if (event != TEXT) {
            throw new XmlPullParserException("Not a text event", this, null);
        }
        // A CDATA chunk whose index falls outside the pool gives null text, which counts as
        // whitespace.
        return text == null || text.trim().isEmpty();
    }

    @Override
    public boolean isEmptyElementTag() throws XmlPullParserException {
        if (event != START_TAG) {
            throw new XmlPullParserException("Not a start tag", this, null);
        }
        // Every start tag is followed by its own END_TAG event, so none is reported as empty.
        return false;
    }

    @Override
    public int getAttributeCount() {
        // -1 outside a start tag, as the interface specifies.
        return event == START_TAG ? attributes.length / 5 : -1;
    }

    /**
     * word picks one of the five words of the attribute at index: index 2 with word 3 reads
     * attributes[13].
     */
    private int attribute(int index, int word) {
        if (event != START_TAG || index < 0 || index * 5 >= attributes.length) {
            throw new IndexOutOfBoundsException("No attribute " + index);
        }
        return attributes[index * 5 + word];
    }

    @Override
    public String getAttributeNamespace(int index) {
        // A pool index of NO_INDEX gives null from string(), reported as "" for no namespace.
        String uri = string(attribute(index, 0));
        return uri == null ? "" : uri;
    }

    @Override
    public String getAttributeName(int index) {
        return string(attribute(index, 1));
    }

    @Override
    public String getAttributePrefix(int index) {
        return prefixOf(string(attribute(index, 0)));
    }

    @Override
    public String getAttributeType(int index) {
        return "CDATA";
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return false;
    }

    @Override
    public String getAttributeValue(int index) {
        // Raw text wins. Without it, the type sits in the top byte of the fourth word and the data
        // in the fifth. A string type indexes the pool, and any other type is formatted by
        // TypedValue, so TYPE_INT_DEC with data 42 gives "42".
        int raw = attribute(index, 2);
        if (raw != NO_INDEX) {
            return string(raw);
        }
        int type = attribute(index, 3) >>> 24;
        int data = attribute(index, 4);
        return type == TypedValue.TYPE_STRING ? string(data) : TypedValue.coerceToString(type, data);
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        for (int i = 0; i < getAttributeCount(); i++) {
            // A null namespace matches an attribute in any namespace; the first match by position
            // wins.
            if (name.equals(getAttributeName(i)) && (namespace == null || namespace.equals(getAttributeNamespace(i)))) {
                return getAttributeValue(i);
            }
        }
        return null;
    }

    private String prefixOf(String uri) {
        // Scanning from the last pair means the innermost declaration of a URI wins; a null URI
        // has no prefix.
        for (int i = declarations.size() - 2; uri != null && i >= 0; i -= 2) {
            if (uri.equals(string(declarations.get(i + 1)))) {
                return string(declarations.get(i));
            }
        }
        return null;
    }

    @Override
    public int getNamespaceCount(int depth) throws XmlPullParserException {
        int count = 0;
        // Declarations are stored in element order, so the sum up to depth d is the number of
        // declarations in scope there, capped at the current depth. For example, one declaration
        // at depth 1 and two at depth 2 give 3 at depth 2, which are positions 0 to 2 for
        // getNamespacePrefix.
        for (int d = 1; d <= depth && d <= this.depth; d++) {
            count += declaredAt[d];
        }
        return count;
    }

    @Override
    public String getNamespacePrefix(int pos) throws XmlPullParserException {
        // pos counts declarations, not list entries; a pos past the last declaration throws
        // IndexOutOfBoundsException from the list.
        return string(declarations.get(pos * 2));
    }

    @Override
    public String getNamespaceUri(int pos) throws XmlPullParserException {
        return string(declarations.get(pos * 2 + 1));
    }

    @Override
    public String getNamespace(String prefix) {
        // Innermost first, as in prefixOf; a null prefix matches nothing, since null declared
        // prefixes are passed over and others compare by equals.
        for (int i = declarations.size() - 2; i >= 0; i -= 2) {
            String declared = string(declarations.get(i));
            if (declared != null && declared.equals(prefix)) {
                return string(declarations.get(i + 1));
            }
        }
        return null;
    }

    @Override
    public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {
        // Each null argument matches anything; the namespace is compared as getNamespace() reports
        // it, "" for none.
        if (type != event || (namespace != null && !namespace.equals(getNamespace()))
                || (name != null && !name.equals(getName()))) {
            throw new XmlPullParserException("Expected " + TYPES[type] + " " + name, this, null);
        }
    }

    @Override
    public String nextText() throws XmlPullParserException, IOException {
        if (event != START_TAG) {
            throw new XmlPullParserException("Not a start tag", this, null);
        }
        // An element with no text yields "", and on return the parser sits on the element's
        // END_TAG.
        int type = next();
        String result = "";
        if (type == TEXT) {
            result = text;
            type = next();
        }
        if (type != END_TAG) {
            throw new XmlPullParserException("Expected an end tag", this, null);
        }
        return result;
    }

    @Override
    public int nextTag() throws XmlPullParserException, IOException {
        int type = next();
        // Only one whitespace TEXT event is passed over before a tag is required.
        if (type == TEXT && isWhitespace()) {
            type = next();
        }
        if (type != START_TAG && type != END_TAG) {
            throw new XmlPullParserException("Expected a start or end tag", this, null);
        }
        return type;
    }

    @Override
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        // The encoding is not used: the stream is binary and its pool carries its own UTF-8 flag.
        open(inputStream);
    }

    @Override
    public void setInput(Reader in) throws XmlPullParserException {
        throw new XmlPullParserException("Compiled XML is read from a byte stream");
    }

    @Override
    public String getInputEncoding() {
        return null;
    }

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        // Namespace processing is always on, so enabling it is the only setting accepted.
        if (!FEATURE_PROCESS_NAMESPACES.equals(name) || !state) {
            throw new XmlPullParserException("Unsupported feature " + name);
        }
    }

    @Override
    public boolean getFeature(String name) {
        return FEATURE_PROCESS_NAMESPACES.equals(name);
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {
        throw new XmlPullParserException("Unsupported property " + name);
    }

    @Override
    public Object getProperty(String name) {
        return null;
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        throw new XmlPullParserException("Compiled XML has no entities");
    }
}
