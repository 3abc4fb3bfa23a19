package com.talratia.otrf.device;

/** Common base of the collectors whose static probes the native agent calls. */
public abstract class RequestState {
}
