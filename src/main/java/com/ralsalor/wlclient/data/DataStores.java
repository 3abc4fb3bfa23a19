/*
 * Holds one shared DataStore, created at class load and returned by getDefault.
 */
package com.ralsalor.wlclient.data;

public final class DataStores {
    private static final DataStore DEFAULT = new DataStore();

    private DataStores() {
    }

    public static DataStore getDefault() {
        return DEFAULT;
    }
}
