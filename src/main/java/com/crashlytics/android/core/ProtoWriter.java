package com.crashlytics.android.core;

import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import strings.StringTable;

/**
 * Buffered protobuf wire-format writer. Nothing reaches out until the buffer fills or flush() is
 * called, so callers must flush before closing out.
 */
final class ProtoWriter implements Flushable {
    private final OutputStream out;

    private final byte[] buffer;
    private final int limit;
    private int position;

    private ProtoWriter(OutputStream out, byte[] buffer) {
        this.out = out;
        this.buffer = buffer;
        this.position = 0;
        this.limit = buffer.length;
    }

    public static ProtoWriter newInstance(OutputStream out) {
        return newInstanceWithBuffer(out, 4096);
    }

    public static ProtoWriter newInstanceWithBuffer(OutputStream out, int bufferSize) {
        return new ProtoWriter(out, new byte[bufferSize]);
    }

    /**
     * Write a single tag and value.
     */
    public void writeFloatField(int fieldNumber, float value) throws IOException {
        // Wire type 5 is fixed 32-bit. The float is written as 4 little-endian bytes.
        writeTag(fieldNumber, 5);
        writeFloatValue(value);
    }

    /**
     * Write a single tag and value.
     */
    public void writeInt64Field(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, 0);
        writeInt64Value(value);
    }

    /**
     * Write a single tag and value.
     */
    public void writeBoolField(int fieldNumber, boolean value) throws IOException {
        writeTag(fieldNumber, 0);
        writeBoolValue(value);
    }

    /**
     * Write a single tag and value.
     */
    public void writeBytesField(int fieldNumber, ImmutableByteArray value) throws IOException {
        // Wire type 2 is length-delimited: a varint length followed by the raw bytes.
        writeTag(fieldNumber, 2);
        writeBytesValue(value);
    }

    /**
     * Write a single tag and value.
     */
    public void writeUInt32Field(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, 0);
        writeUInt32Value(value);
    }

    /**
     * Write a single tag and value.
     */
    public void writeEnumField(int fieldNumber, int value) throws IOException {
        // Delegates to writeEnumValue, which encodes exactly like writeInt32Value.
        writeTag(fieldNumber, 0);
        writeEnumValue(value);
    }

    /**
     * Write a single tag and value.
     */
    public void writeSInt32Field(int fieldNumber, int value) throws IOException {
        // Zig-zag encoding keeps small negative numbers short. For example, -1 takes 1 byte
        // instead of 10.
        writeTag(fieldNumber, 0);
        writeSInt32Value(value);
    }

    /**
     * Write a {@code float} field value, without a tag.
     */
    public void writeFloatValue(float value) throws IOException {
        writeFixed32(Float.floatToRawIntBits(value));
    }

    /**
     * Write an {@code int64} field value, without a tag.
     */
    public void writeInt64Value(long value) throws IOException {
        writeVarint64(value);
    }

    /**
     * Write an {@code int32} field value, without a tag.
     */
    public void writeInt32Value(int value) throws IOException {
        // A negative int is widened to 64 bits and written as a 10-byte varint.
        // computeInt32SizeNoTag returns 10 for the same case, so the two must stay consistent.
        if (value >= 0) {
            writeVarint32(value);
        } else {
            // Must sign-extend.
            writeVarint64(value);
        }
    }

    public void writeBoolValue(boolean value) throws IOException {
        writeRawByteInt(value ? 1 : 0);
    }

    public void writeBytesValue(ImmutableByteArray value) throws IOException {
        writeVarint32(value.size());
        writeRawBytes(value);
    }

    public void writeUInt32Value(int value) throws IOException {
        writeVarint32(value);
    }

    public void writeEnumValue(int value) throws IOException {
        writeInt32Value(value);
    }

    public void writeSInt32Value(int value) throws IOException {
        writeVarint32(zigZag32(value));
    }

    public static int computeFloatSize(int fieldNumber, float value) {
        return computeTagSize(fieldNumber) + computeFloatSizeNoTag(value);
    }

    public static int computeInt64Size(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeInt64SizeNoTag(value);
    }

    public static int computeBoolSize(int fieldNumber, boolean value) {
        return computeTagSize(fieldNumber) + computeBoolSizeNoTag(value);
    }

    public static int computeBytesSize(int fieldNumber, ImmutableByteArray value) {
        return computeTagSize(fieldNumber) + computeBytesSizeNoTag(value);
    }

    public static int computeUInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeUInt32SizeNoTag(value);
    }

    public static int computeInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeEnumSizeNoTag(value);
    }

    public static int computeSInt32Size(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + computeSInt32SizeNoTag(value);
    }

    public static int computeFloatSizeNoTag(float value) {
        return 4;
    }

    public static int computeInt64SizeNoTag(long value) {
        return computeUInt64SizeNoTag(value);
    }

    public static int computeBoolSizeNoTag(boolean value) {
        return 1;
    }

    /**
     * Must mirror writeInt32Value, or precomputed message lengths will not match the bytes
     * written.
     */
    public static int computeInt32SizeNoTag(int value) {
        if (value >= 0) {
            return computeVarint32Size(value);
        } else {
            // Must sign-extend.
            return 10;
        }
    }

    /**
     * For example, 200 bytes take 2 length bytes plus 200, so the result is 202.
     */
    public static int computeBytesSizeNoTag(ImmutableByteArray value) {
        return computeVarint32Size(value.size()) + value.size();
    }

    public static int computeUInt32SizeNoTag(int value) {
        return computeVarint32Size(value);
    }

    public static int computeEnumSizeNoTag(int value) {
        return computeInt32SizeNoTag(value);
    }

    public static int computeSInt32SizeNoTag(int value) {
        return computeVarint32Size(zigZag32(value));
    }

    /** Sends the buffer to the backing output stream. */
    private void flushBuffer() throws IOException {
        // Only reached with pending data. flush() itself does nothing when out is null.
        if (out == null) {
            throw new NoOutputStreamException();
        }
        out.write(buffer, 0, position);
        position = 0;
    }

    /** Flushes the stream and forces any buffered bytes to be written. */
    @Override
    public void flush() throws IOException {
        if (out != null) {
            flushBuffer();
        }
    }

    /** Writes a byte. */
    public void writeRawByte(byte value) throws IOException {
        // Flushes lazily: the buffer is emptied only when a byte does not fit.
        if (position == limit) {
            flushBuffer();
        }
        buffer[position++] = value;
    }

    /** Writes a byte. */
    public void writeRawByteInt(int value) throws IOException {
        writeRawByte((byte) value);
    }

    public void writeRawBytes(ImmutableByteArray value) throws IOException {
        writeByteStringRange(value, 0, value.size());
    }

    public void writeRawBytes(byte[] value) throws IOException {
        writeByteArrayRange(value, 0, value.length);
    }

    public void writeByteArrayRange(byte[] value, int offset, int length) throws IOException {
        // Three cases: the data fits in the remaining space, fits after one flush, or is larger
        // than the whole buffer and goes straight to out. flushBuffer has already thrown if out is
        // null, so out.write is never reached with a null stream.
        if (limit - position >= length) {
            // We have room in the current buffer.
            System.arraycopy(value, offset, buffer, position, length);
            position += length;
        } else {
            // Write extends past current buffer.  Fill the rest of this buffer and
            // flush.
            final int bytesWritten = limit - position;
            System.arraycopy(value, offset, buffer, position, bytesWritten);
            offset += bytesWritten;
            length -= bytesWritten;
            position = limit;
            flushBuffer();

            // Now deal with the rest.
            // Since we have an output stream, this is our buffer
            // and buffer offset == 0
            if (length <= limit) {
                // Fits in new buffer.
                System.arraycopy(value, offset, buffer, 0, length);
                position = length;
            } else {
                // Write is very big.  Let's do it all at once.
                out.write(value, offset, length);
            }
        }
    }

    public void writeByteStringRange(ImmutableByteArray value, int offset, int length) throws IOException {
        if (limit - position >= length) {
            // We have room in the current buffer.
            value.copyTo(buffer, offset, position, length);
            position += length;
        } else {
            // Write extends past current buffer.  Fill the rest of this buffer and
            // flush.
            final int bytesWritten = limit - position;
            value.copyTo(buffer, offset, position, bytesWritten);
            offset += bytesWritten;
            length -= bytesWritten;
            position = limit;
            flushBuffer();

            // Now deal with the rest.
            // Since we have an output stream, this is our buffer
            // and buffer offset == 0
            if (length <= limit) {
                // Fits in new buffer.
                value.copyTo(buffer, offset, 0, length);
                position = length;
            } else {
                // Write is very big.  Let's do it all at once.
                InputStream input = value.newInputStream();
                // The big-write path streams through the buffer in chunks of at most limit bytes.
                // A short skip or a short read throws IllegalStateException.
                if (offset != input.skip(offset)) {
                    throw new IllegalStateException(StringTable.get(1343));
                }
                while (length > 0) {
                    int chunkSize = Math.min(length, limit);
                    int numberOfBytesCopied = input.read(buffer, 0, chunkSize);
                    if (numberOfBytesCopied != chunkSize) {
                        throw new IllegalStateException(StringTable.get(1342));
                    }
                    out.write(buffer, 0, numberOfBytesCopied);
                    length -= numberOfBytesCopied;
                }
            }
        }
    }

    public void writeTag(int fieldNumber, int wireType) throws IOException {
        writeVarint32(WireFormat.makeTag(fieldNumber, wireType));
    }

    /** Compute the number of bytes that would be needed to encode a tag. */
    public static int computeTagSize(int fieldNumber) {
        // Wire type 0 is used only for sizing. The type occupies the low 3 bits and never changes
        // the varint length.
        return computeVarint32Size(WireFormat.makeTag(fieldNumber, 0));
    }

    /** Writes a {@code uint32} field value, without a tag. */
    public void writeVarint32(int value) throws IOException {
        // Emits 7 bits at a time, low group first, with the high bit set on every byte except the
        // last. For example, 300 gives 0xAC 0x02. The unsigned shift means a negative int takes 5
        // bytes.
        while (true) {
            if ((value & ~0x7F) == 0) {
                writeRawByteInt(value);
                return;
            } else {
                writeRawByteInt((value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    /** Writes an {@code int64} field value, without a tag. */
    public void writeVarint64(long value) throws IOException {
        while (true) {
            if ((value & ~0x7FL) == 0) {
                writeRawByteInt((int)value);
                return;
            } else {
                writeRawByteInt(((int)value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    /**
     * Little-endian: the least significant byte is written first.
     */
    public void writeFixed32(int value) throws IOException {
        writeRawByteInt((value      ) & 0xFF);
        writeRawByteInt((value >>  8) & 0xFF);
        writeRawByteInt((value >> 16) & 0xFF);
        writeRawByteInt((value >> 24) & 0xFF);
    }

    /**
     * Encode a ZigZag-encoded 32-bit value. ZigZag encodes signed integers
     * into values that can be efficiently encoded with varint. (Otherwise,
     * negative values must be sign-extended to 64 bits to be varint encoded,
     * thus always taking 10 bytes on the wire.)
     *
     * @param n A signed 32-bit integer.
     * @return An unsigned 32-bit integer, stored in a signed int because
     *         Java has no explicit unsigned support.
     */
    public static int zigZag32(int n) {
        // Note:  the right-shift must be arithmetic
        return (n << 1) ^ (n >> 31);
    }

    /**
     * Compute the number of bytes that would be needed to encode a
     * {@code uint64} field value.
     */
    public static int computeUInt64SizeNoTag(long value) {
        // Counts 7-bit groups. For example, 127 takes 1 byte, 128 takes 2, and any negative long
        // takes 10.
        int n = 1;
        while (true) {
            if ((value & ~0x7FL) == 0) {
                return n;
            } else {
                ++n;
                value >>>= 7;
            }
        }
    }

    /**
     * Exception thrown when a buffered output stream has no specified
     * OutputStream.
     */
    static class NoOutputStreamException extends IOException {
        NoOutputStreamException() {
            super(StringTable.get(5912));
        }
    }

    /**
     * Compute the number of bytes that would be needed to encode a varint.
     */
    public static int computeVarint32Size(int value) {
        // 1 byte up to 127, 2 up to 16383, 3 up to 2097151, 4 up to 268435455, and 5 otherwise.
        // Negative values always take 5.
        if ((value & (0xffffffff <<  7)) == 0) return 1;
        if ((value & (0xffffffff << 14)) == 0) return 2;
        if ((value & (0xffffffff << 21)) == 0) return 3;
        if ((value & (0xffffffff << 28)) == 0) return 4;
        return 5;
    }
}
