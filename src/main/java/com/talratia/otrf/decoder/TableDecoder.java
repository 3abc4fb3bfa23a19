/*
 * Reads the whole stream into a little-endian buffer and walks its top-level chunks by their
 * sizes, keeping the latest global string pool and decoding each package against it. A package is
 * read through its type-name and key pools and its type chunks. Each entry becomes a ResourceEntry
 * in a new group, with its typed value mapped to one of the value classes. Inside decode, any
 * runtime failure, such as an index past the buffer, is rethrown as ResourceException; readStrings
 * lends Pool to BinaryXmlParser.
 */
package com.talratia.otrf.decoder;

import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import com.talratia.otrf.errors.ResourceException;
import com.talratia.otrf.io.Streams;
import com.talratia.otrf.resources.ResourceContext;
import com.talratia.otrf.resources.ResourceEntry;
import com.talratia.otrf.resources.ResourceGroup;
import com.talratia.otrf.resources.ResourcePackage;
import com.talratia.otrf.values.BagValue;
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

/**
 * Decodes a compiled resource table (resources.arsc): the global string pool, then each package with its type
 * and key pools and its type chunks, one group a type and configuration. Values are resolved against a new
 * context, to which the caller adds the package.
 */
public final class TableDecoder {
    /**
     * Chunk types, compared against a chunk's first 16 bits.
     */
    private static final int STRING_POOL = 0x0001;
    private static final int TABLE = 0x0002;
    private static final int PACKAGE = 0x0200;
    private static final int TYPE = 0x0201;
    /**
     * Marks an absent entry in a type's offset table, and ends a style's span list.
     */
    private static final int NO_ENTRY = -1;
    /**
     * Entry flag for a bag of name/value items instead of a single value.
     */
    private static final int FLAG_COMPLEX = 0x0001;
    /**
     * Pool flag for UTF-8 strings; without it strings are UTF-16.
     */
    private static final int FLAG_UTF8 = 0x0100;

    private TableDecoder() {}

    /** The decoded table's context and its first package. */
    public static final class DecodedTable {
        private final ResourceContext table;
        private final ResourcePackage pkg;

        DecodedTable(ResourceContext table, ResourcePackage pkg) {
            this.table = table;
            this.pkg = pkg;
        }

        public final ResourceContext getTable() {
            return table;
        }

        public final ResourcePackage getPackage() {
            return pkg;
        }
    }

    /** A string pool: its strings, and each styled string with its spans as tags. */
    private static final class Pool {
        final String[] strings;
        final String[] styled;

        /**
         * Reads the header size at +2, the string and style counts at +8 and +12, the flags at
         * +16, and the string and style data starts at +20 and +24, both relative to the chunk.
         * The offset table right after the header holds count string offsets, then styleCount
         * style offsets.
         */
        Pool(ByteBuffer b, int at) {
            int header = b.getShort(at + 2) & 0xFFFF;
            int count = b.getInt(at + 8);
            int styleCount = b.getInt(at + 12);
            boolean utf8 = (b.getInt(at + 16) & FLAG_UTF8) != 0;
            int stringsStart = at + b.getInt(at + 20);
            int stylesStart = at + b.getInt(at + 24);
            strings = new String[count];
            for (int i = 0; i < count; i++) {
                int p = stringsStart + b.getInt(at + header + i * 4);
                if (utf8) {
                    p += (b.get(p) & 0x80) != 0 ? 2 : 1; // length in chars, not needed
                    // The byte length also takes one or two bytes, the high bit marking two: bytes
                    // 0x81 0x2C give (0x01 << 8) | 0x2C = 300, and p moves on so the data starts
                    // after both.
                    int length = b.get(p) & 0xFF;
                    if ((length & 0x80) != 0) {
                        length = ((length & 0x7F) << 8) | (b.get(p + 1) & 0xFF);
                        p++;
                    }
                    byte[] bytes = new byte[length];
                    // Moves the buffer's position, which the absolute reads elsewhere in this
                    // class ignore.
                    b.position(p + 1);
                    b.get(bytes);
                    strings[i] = new String(bytes, StandardCharsets.UTF_8);
                } else {
                    // UTF-16 lengths count chars in one or two 16-bit units: 0x8001 then 0x0000
                    // gives 1 << 16 = 65536 chars, read after both units.
                    int length = b.getShort(p) & 0xFFFF;
                    if ((length & 0x8000) != 0) {
                        length = ((length & 0x7FFF) << 16) | (b.getShort(p + 2) & 0xFFFF);
                        p += 2;
                    }
                    char[] chars = new char[length];
                    for (int c = 0; c < length; c++) {
                        chars[c] = b.getChar(p + 2 + c * 2);
                    }
                    strings[i] = new String(chars);
                }
            }
            styled = new String[count];
            // Style i belongs to string i; styles past count are ignored, and a span list that
            // starts with the end mark leaves styled[i] null.
            for (int i = 0; i < styleCount && i < count; i++) {
                int p = stylesStart + b.getInt(at + header + (count + i) * 4);
                if (b.getInt(p) != NO_ENTRY) {
                    styled[i] = markup(b, p, strings[i]);
                }
            }
        }

        /** Spans are (tag name, first char, last char) up to an end mark; "b;x=y" gives <b x="y">. */
        private String markup(ByteBuffer b, int p, String text) {
            // Tags open before the char at their first index and close after the char at their
            // last, in reverse span order so later-opened tags close first. A span named b from 0
            // to 1 over "Hi" gives <b>Hi</b>.
            StringBuilder out = new StringBuilder();
            int last = -1;
            for (int s = p; b.getInt(s) != NO_ENTRY; s += 12) {
                last = s;
            }
            // c runs up to text.length() so that spans starting just past the last char still
            // open; no char is appended there.
            for (int c = 0; c <= text.length(); c++) {
                for (int s = p; b.getInt(s) != NO_ENTRY; s += 12) {
                    if (b.getInt(s + 4) == c) {
                        String[] parts = strings[b.getInt(s)].split(";");
                        out.append('<').append(parts[0]);
                        for (int a = 1; a < parts.length; a++) {
                            String[] pair = parts[a].split("=", 2);
                            out.append(' ').append(pair[0]).append("=\"").append(pair.length > 1 ? pair[1] : "").append('"');
                        }
                        out.append('>');
                    }
                }
                if (c == text.length()) {
                    break;
                }
                out.append(text.charAt(c));
                for (int s = last; s >= p; s -= 12) {
                    if (b.getInt(s + 8) == c) {
                        out.append("</").append(strings[b.getInt(s)].split(";")[0]).append('>');
                    }
                }
            }
            return out.toString();
        }
    }

    /** The strings of the string pool chunk at {@code at}, UTF-8 or UTF-16. */
    public static String[] readStrings(ByteBuffer b, int at) {
        return new Pool(b, at).strings;
    }

    public static DecodedTable decode(InputStream in) throws ResourceException {
        try {
            ByteBuffer b = ByteBuffer.wrap(Streams.readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
            // The 12-byte table header must be present before its header size and total size are
            // read.
            if (b.limit() < 12 || b.getShort(0) != TABLE) {
                throw new ResourceException("Not a resource table");
            }
            ResourceContext table = new ResourceContext();
            ResourcePackage first = null;
            Pool values = null;
            // The declared size is capped at the bytes actually read, so the walk itself ends
            // within the data.
            int end = Math.min(b.getInt(4), b.limit());
            // Child chunks start after the table header; chunkSize's floor of 8 keeps the loop
            // advancing.
            for (int at = b.getShort(2) & 0xFFFF; at < end; at += chunkSize(b, at)) {
                int type = b.getShort(at) & 0xFFFF;
                if (type == STRING_POOL) {
                    // A pool replaces any earlier one, and only packages after it see it; a
                    // package before any pool gets null values.
                    values = new Pool(b, at);
                } else if (type == PACKAGE) {
                    ResourcePackage pkg = readPackage(b, at, table, values);
                    // Every package is decoded into the same context, but only the first is
                    // returned.
                    if (first == null) {
                        first = pkg;
                    }
                }
            }
            if (first == null) {
                throw new ResourceException("The table holds no package");
            }
            return new DecodedTable(table, first);
        } catch (IOException | RuntimeException e) {
            throw new ResourceException("Malformed resource table: " + e, e);
        }
    }

    private static int chunkSize(ByteBuffer b, int at) throws ResourceException {
        int size = b.getInt(at + 4);
        // A size below 8 would not cover the chunk's own type and size words, and zero would stall
        // the walk.
        if (size < 8) {
            throw new ResourceException("Bad chunk size " + size + " at " + at);
        }
        return size;
    }

    private static ResourcePackage readPackage(ByteBuffer b, int at, ResourceContext table, Pool values) throws ResourceException {
        StringBuilder name = new StringBuilder();
        // The name is up to 128 UTF-16 chars from +12, ending early at a zero char.
        for (int c = 0; c < 128 && b.getChar(at + 12 + c * 2) != 0; c++) {
            name.append(b.getChar(at + 12 + c * 2));
        }
        // Package id at +8; the type-name and key pool offsets at +268 and +276 are relative to
        // the package chunk.
        ResourcePackage pkg = new ResourcePackage(b.getInt(at + 8), name.toString());
        Pool types = new Pool(b, at + b.getInt(at + 268));
        Pool keys = new Pool(b, at + b.getInt(at + 276));
        int end = at + chunkSize(b, at);
        // Children start after the package header; any chunk that is not a type chunk, the two
        // pools included, is passed over.
        for (int t = at + (b.getShort(at + 2) & 0xFFFF); t < end; t += chunkSize(b, t)) {
            if ((b.getShort(t) & 0xFFFF) != TYPE) {
                continue;
            }
            // Type ids count from 1 while the type-name pool counts from 0, so id 1 names pool
            // string 0.
            int typeId = b.get(t + 8) & 0xFF;
            ResourceGroup group = new ResourceGroup(pkg, typeId, types.strings[typeId - 1]);
            // Entry count at +12 and entry data offset at +16; the offsets table follows the type
            // header, whose size is at +2.
            int count = b.getInt(t + 12);
            int entries = t + b.getInt(t + 16);
            int offsets = t + (b.getShort(t + 2) & 0xFFFF);
            for (int i = 0; i < count; i++) {
                int offset = b.getInt(offsets + i * 4);
                // A missing entry still uses up its index, so i stays the entry's id within the
                // group.
                if (offset == NO_ENTRY) {
                    continue;
                }
                int e = entries + offset;
                // size is the entry header's length, so the value or bag items start at e + size;
                // flags are at +2 and the key index at +4.
                int size = b.getShort(e) & 0xFFFF;
                String key = keys.strings[b.getInt(e + 4)];
                ResourceValue value;
                if ((b.getShort(e + 2) & FLAG_COMPLEX) != 0) {
                    // A bag's item count is at +12; each 12-byte item holds a name at +0, a type
                    // byte at +7 and data at +8.
                    int items = b.getInt(e + 12);
                    int[] itemNames = new int[items];
                    ResourceValue[] itemValues = new ResourceValue[items];
                    for (int m = 0; m < items; m++) {
                        int item = e + size + m * 12;
                        itemNames[m] = b.getInt(item);
                        itemValues[m] = value(table, values, b.get(item + 7) & 0xFF, b.getInt(item + 8));
                    }
                    value = new BagValue(table, itemNames, itemValues);
                } else {
                    // A simple entry's typed value follows the header: type byte at +3, data at
                    // +4.
                    value = value(table, values, b.get(e + size + 3) & 0xFF, b.getInt(e + size + 4));
                }
                // Created only for its constructor's effect; the reference is discarded.
                new ResourceEntry(group, i, key, value);
            }
        }
        return pkg;
    }

    private static ResourceValue value(ResourceContext table, Pool values, int type, int data) {
        switch (type) {
            case TypedValue.TYPE_STRING:
                // data is a global pool index; a styled string wins over its plain text, and plain
                // text under res/ becomes a file value.
                String text = values.strings[data];
                if (values.styled[data] != null) {
                    return new TextValue(values.styled[data]);
                }
                return text.startsWith("res/") ? new FileValue(text) : new StringValue(text);
            case TypedValue.TYPE_REFERENCE:
            // References and attribute references keep the context so their ids can be looked up
            // in it.
            case TypedValue.TYPE_ATTRIBUTE:
                return new ReferenceValue(table, type, data);
            case TypedValue.TYPE_INT_DEC:
                return new IntValue(type, data);
            case TypedValue.TYPE_INT_HEX:
                return new FlagsValue(type, data);
            case TypedValue.TYPE_INT_BOOLEAN:
                return new BoolValue(data);
            default:
                // Color types form a range of TypedValue codes; floats, dimensions, fractions and
                // any other types become RawValue.
                if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    return new ColorValue(type, data);
                }
                return new RawValue(type, data);
        }
    }
}
