package com.crashlytics.android.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a line of /proc/PID/maps: "start-end perms offset dev inode path".
 */
final class MemoryMapParser {
    private static final Pattern LINE = Pattern.compile("\\s*([0-9a-fA-F]+)-([0-9a-fA-F]+)\\s+(\\S+)\\s+\\S+\\s+\\S+\\s+\\S+\\s*(.*)");

    private MemoryMapParser() {
    }

    /** Null when the line isn't a memory map line. */
    static MemoryMapEntry parseMemoryMapLine(String line) {
        Matcher matcher = LINE.matcher(line);
        if (!matcher.matches()) {
            return null;
        }
        try {
            return new MemoryMapEntry(Long.parseUnsignedLong(matcher.group(1), 16), Long.parseUnsignedLong(matcher.group(2), 16),
                    matcher.group(3), matcher.group(4).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
