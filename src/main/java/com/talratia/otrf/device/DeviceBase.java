package com.talratia.otrf.device;

/** Common base of the device probes whose static methods the native agent calls. */
public abstract class DeviceBase {
}
