package com.talratia.otrf.binary;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * This utility class implements reading data from a read stream.
 */
public final class DataReader {
	public DataReader() {
	}

	public DataReader(InputStream in) {
		setStream(in);
	}
	
	/**
	 * Byte order starts as little-endian. setStream resets the order and the position.
	 */
	private boolean bigEndian;
	private int position;
	private void setStream(InputStream value) {
		stream = value;
		bigEndian = false;
		position = 0;
	}
	private InputStream stream;
	private InputStream getStream() {
		return stream;
	}
	private boolean isBigEndian() {
		return bigEndian;
	}
	private void setBigEndian(boolean value) {
		bigEndian = value;
	}
	private int readByte() throws IOException {
		return readValue(1);
	}
	private int readShort() throws IOException {
		return readValue(2);
	}
	public final int readInt() throws IOException {
		return readValue(4);
	}
	/**
	 * Takes 0 to 4 bytes, and 0 returns 0 without reading. Little-endian bytes 01 02 give 0x0201.
	 */
	private int readValue(int bytes) throws IOException {
		if (bytes < 0 || bytes > 4) {
			throw new IllegalArgumentException();
		}
		int value = 0;
		if (bigEndian) { 
			int shift = (bytes - 1) * 8;
			while (shift >= 0) {
				int b = stream.read();
				if (b == -1) {
					throw new EOFException();
				}
				position++;
				// In big-endian order the first byte lands in the highest position.
				value |= b << shift;
				shift -= 8;
			}
		} else {
			int shift = 0;
			int bits = bytes * 8;
			while (shift != bits) {
				int b = stream.read();
				if (b == -1) {
					throw new EOFException();
				}
				position++;
				value |= b << shift;
				shift += 8;
			}
		}
		return value;
	}
	
	public final int[] readInts(int count) throws IOException {
		if (count < 0) {
			throw new IOException("Invalid count: " + count);
		}
		// The array grows with the data actually read, so a large count is only
		// backed by memory once the stream really holds that many values.
		int[] array = new int[Math.min(count, 1024)];
		int offset = 0;
		while (count > 0) {
			if (offset == array.length) {
				// The array doubles but never grows past the total requested. A count of 5000
				// grows 1024, 2048, 4096, 5000.
				array = Arrays.copyOf(array, (int) Math.min((long) offset + count, (long) array.length * 2));
			}
			array[offset] = readInt();
			count -= 1;
			offset += 1;
		}
		return array;
	}
	private void readIntsInto(int[] buf, int offset, int count) throws IOException {
		int i = offset;
		while (count > 0) {
			buf[i] = readInt();
			count -= 1;
			i += 1;
		}
	}
	private byte[] readBytes(int count) throws IOException {
		byte[] buf = new byte[count];
		// A read may return fewer bytes than requested while data remains: readFully reads on, and
		// only the end of the stream ends in EOFException.
		new DataInputStream(stream).readFully(buf);
		position += count;
		return buf;
	}
	private void skipInt() throws IOException {
		// skip may move fewer bytes than asked while data remains, so the word is read instead.
		readValue(4);
	}
	
	public final void skipWord() throws IOException {
		// skip may move fewer bytes than asked while data remains, so the word is read instead:
		// only the end of the stream ends in EOFException.
		readValue(4);
	}
	
	private int available() throws IOException {
		return stream.available();
	}
	private int getPosition() {
		return position;
	}
	/**
	 * A failure while closing is ignored. The stream is detached, so a second close does nothing.
	 */
	public final void close() {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
		}
		setStream(null);
	}

}
