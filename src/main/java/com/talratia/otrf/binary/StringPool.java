package com.talratia.otrf.binary;

import java.io.IOException;

import strings.StringTable;

/**
 * Decodes the strings stored in a binary string pool chunk.
 */
public final class StringPool {
	/**
	 * Packs the string bytes into little-endian 32-bit words. Offsets into it are byte offsets,
	 * and each entry is a 16-bit length followed by that many 16-bit chars.
	 */
	private int[] stringData;
	private int[] stringOffsets;
	private int[] styleSpans;
	private int[] styleOffsets;

	static {
		StringTable.get(StringPool.class, 168);
	}

	// Returns a completely-decoded string at index.
	public final String getString(int index) {
		String s = null;
		// Only an index whose whole entry passes isInRange is decoded; any other index gives null.
		if (index >= 0 && stringOffsets != null && index < stringOffsets.length && isInRange(stringOffsets[index])) {
			int offset = stringOffsets[index];
			// Example: offset 8 reads the low half of word 2 as the length, and the chars follow
			// at bytes 10, 12 and so on.
			int length = unpack(stringData, offset);
			StringBuilder result = new StringBuilder(length);
			while (length != 0) {
				offset += 2;
				result.append((char) unpack(stringData, offset));
				length--;
			}
			s = result.toString();
		}
		return s;
	}

	// Reads a string pool chunk from the reader.
	public static StringPool parse(DataReader reader) throws IOException {
		ChunkUtil.readCheckType(reader, 1835009);

		int dataSize = reader.readInt();
		int numStrings = reader.readInt();
		int numStyles = reader.readInt();
		reader.readInt(); // skipped header field
		int stringsStart = reader.readInt();
		int stylesStart = reader.readInt();

		// The product is computed as a long so large counts cannot wrap. Two counts of 2^29 each
		// need 2^32 bytes, which fails against any int dataSize.
		if (dataSize < 0 || numStrings < 0 || numStyles < 0 || stringsStart < 0 || stylesStart < 0
				|| stylesStart > dataSize || ((long) numStrings + numStyles) * 4 > dataSize) {
			throw new IOException("Invalid string pool header");
		}

		StringPool pool = new StringPool();
		pool.stringOffsets = reader.readInts(numStrings);
		if (numStyles != 0) {
			pool.styleOffsets = reader.readInts(numStyles);
		}

		// String data runs up to the styles start, or to the end of the chunk when there are no
		// styles.
		int stringDataLength = (stylesStart == 0 ? dataSize : stylesStart) - stringsStart;
		if (stringDataLength < 0) {
			throw new IOException("Invalid string pool header");
		}
		// readInts consumes whole 4-byte words, so a length that is not a multiple of 4 is
		// rejected.
		if (stringDataLength % 4 != 0) {
			throw new IOException(new StringBuilder(StringTable.get(4919)).append(stringDataLength).append(StringTable.get(4920)).toString());
		}
		pool.stringData = reader.readInts(stringDataLength / 4);

		if (stylesStart != 0) {
			int stylesDataLength = dataSize - stylesStart;
			if (stylesDataLength % 4 != 0) {
				throw new IOException(new StringBuilder(StringTable.get(4917)).append(stylesDataLength).append(StringTable.get(4918)).toString());
			}
			pool.styleSpans = reader.readInts(stylesDataLength / 4);
		}
		return pool;
	}

	// Returns a styled string at index.
	private String getStyledString(int index) {
		String s = getString(index);
		if (s == null) {
			return s;
		}
		int[] spans = getStyleSpans(index);
		if (spans == null) {
			return s;
		}
		StringBuilder ssb = new StringBuilder(s.length() + 32);
		int offset = 0;
		while (true) {
			// Find the lowest non-negative span.
			int span = -1;
			// Each span is a triplet of name, first and last. A -1 first marks an opened span and
			// a -1 last marks a closed one.
			for (int i = 0; i != spans.length; i += 3) {
				if (spans[i + 1] == -1) {
					continue;
				}
				if (span == -1 || spans[span + 1] > spans[i + 1]) {
					span = i;
				}
			}
			// Determine how the current range ends.
			int next = span != -1 ? spans[span + 1] : s.length();
			// Close all spans that finish here. This includes the span we just found, some other spans might end here,
			// too.
			for (int i = 0; i != spans.length; i += 3) {
				if (spans[i + 2] == -1 || spans[i + 2] >= next) {
					continue;
				}

				// Copies the text up to and including the span's last character before closing it.
				if (offset <= spans[i + 2]) {
					ssb.append(s, offset, spans[i + 2] + 1);
					offset = spans[i + 2] + 1;
				}
				spans[i + 2] = -1;
				ssb.append('<').append('/').append(getString(spans[i])).append('>');
			}
			if (offset < next) {
				ssb.append(s, offset, next);
				offset = next;
			}
			if (span == -1) {
				break;
			}
			// Open the pending span.
			ssb.append('<').append(getString(spans[span])).append('>');
			// Marks the span as opened so it is not picked again. The loop ends once no unopened
			// span remains.
			spans[span + 1] = -1;
		}
		return ssb.toString();
	}

	// Returns a string buffer at index.
	private CharSequence getCharSequence(int index) {
		return getString(index);
	}

	// Returns true if the string stored at the given byte offset lies within the string data.
	private boolean isInRange(int offset) {
		if (stringData == null || offset < 0 || offset / 4 >= stringData.length) {
			return false;
		}
		// The whole entry must fit. Example: offset 4 with length 3 ends at byte 10, which must be
		// below the data size in bytes.
		return offset + 2L * unpack(stringData, offset) < (long) stringData.length * 4;
	}

	// Returns the 16-bit value stored at the given byte offset.
	private static final int unpack(int[] data, int offset) {
		int value = data[offset / 4];
		// offset % 4 / 2 picks the half of the word: bytes 0 and 1 give the low half, bytes 2 and
		// 3 the high half.
		return offset % 4 / 2 == 0 ? value & 0xFFFF : value >>> 16;
	}

	// Returns a list of styles (if any) at index. Each style is a triplet of name index, first and last character.
	private int[] getStyleSpans(int index) {
		if (styleOffsets == null || styleSpans == null || index < 0 || index >= styleOffsets.length) {
			return null;
		}
		// Style offsets are stored in bytes and are turned into a word index here.
		int offset = styleOffsets[index] / 4;
		if (offset < 0) {
			return null;
		}
		int count = 0;
		// A style list ends at a -1 entry or at the end of the data. Its length must be a nonzero
		// multiple of 3.
		for (int i = offset;; i++) {
			if (i < styleSpans.length && styleSpans[i] != -1) {
				count++;
			} else
				break;
		}

		if (count == 0 || count % 3 != 0) {
			return null;
		}

		int[] spans = new int[count];
		// getStyledString overwrites entries of the returned array, so returning a copy keeps
		// styleSpans unchanged.
		for (int i = 0, n = offset;; n++, i++) {
			if (n >= styleSpans.length || styleSpans[n] == -1) {
				break;
			}
			spans[i] = styleSpans[n];
		}
		return spans;
	}

	private StringPool() {
	}

	// Returns a count of actual strings (not styles) found in string pool.
	private int stringCount() {
		return (stringOffsets != null) ? stringOffsets.length : 0;
	}

	// Returns the first index of a string that is passed or -1 if fails to find it.
	public final int indexOf(String value) {
		if (value == null) {
			return -1;
		}
		for (int i = 0; i != stringOffsets.length; ++i) {
			int offset = stringOffsets[i];
			if (!isInRange(offset)) {
				continue;
			}
			int length = unpack(stringData, offset);
			if (length != value.length()) {
				continue; // short cut to avoid per string compare
			}

			int j = 0;
			while (j != length) {
				offset += 2;
				if (value.charAt(j) != (char) unpack(stringData, offset)) {
					break;
				}
				j++;
			}
			if (j == length) { // found a matching string
				return i;
			}
		}
		return -1;
	}

	private static final int zero = 0;	
}
