/*
 * Returns a random UUID for this installation, creating it and storing it in ConfigStore under
 * "deviceId" on the first request. The method is synchronized, so concurrent first calls in this
 * process store a single id.
 */
package com.ralsalor.common.security;

import com.ralsalor.common.ConfigStore;

import java.util.UUID;

/** A random identity of this installation, kept in ConfigStore. */
public class DeviceIdentity {
    private static final String KEY = "deviceId";
    private static final DeviceIdentity instance = new DeviceIdentity();

    public static DeviceIdentity getInstance() {
        return instance;
    }

    public synchronized String getDeviceId() {
        String id = ConfigStore.getInstance().getValue(KEY);
        if (id == null) {
            id = UUID.randomUUID().toString();
            ConfigStore.getInstance().setValue(KEY, id);
        }
        return id;
    }
}
