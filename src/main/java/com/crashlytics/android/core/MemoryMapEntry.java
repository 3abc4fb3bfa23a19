package com.crashlytics.android.core;

/**
 * One line of a process memory map: address range, permissions and mapped path.
 */
class MemoryMapEntry {
    final long startAddress;
    final long endAddress;
    final String permissions;
    final String path;

    MemoryMapEntry(long startAddress, long endAddress, String permissions, String path) {
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.permissions = permissions;
        this.path = path;
    }
}
