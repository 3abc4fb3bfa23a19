package io.fabric.sdk.android.services.common;

import java.util.Map;

/**
 * A kit that supplies device ids: getDeviceIdentifiers().
 */
public interface DeviceIdentifierProvider {
    Map<IdManager.DeviceIdentifierType, String> getDeviceIdentifiers();
}
