/*
 * Holds one native address and an ownership flag for a version record: major, minor, build, API
 * level and configuration version as ints, plus a configuration-update time kept as whole seconds.
 * The address comes from t.w only while atasImpl is initialised. delete, which finalize also runs,
 * passes an owned address to t.o once and then zeroes it, so later calls do nothing.
 */
package com.talratia.tas;

import java.util.Date;

/**
 * Java handle over a native version record. Each field goes through t using the stored
 * pointer.
 */
public class TAS_VERSION_INFO {
    private transient long nativePointer;
    protected transient boolean memoryOwned;

    private TAS_VERSION_INFO(long nativePointer) {
        memoryOwned = true;
        this.nativePointer = nativePointer;
    }

    protected static long getNativePointer(TAS_VERSION_INFO versionInfo) {
        if (versionInfo == null) {
            return 0;
        }
        return versionInfo.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized so that concurrent delete and finalize calls cannot both pass the address to
     * t.o.
     */
    public synchronized void delete() {
        if (this.nativePointer != 0) {
            if (this.memoryOwned) {
                this.memoryOwned = false;
                t.o(this.nativePointer);
            }
            this.nativePointer = 0;
        }
    }

    public TAS_VERSION_INFO() {
        if (atasImpl.isInitialized()) {
            memoryOwned = true;
            this.nativePointer = t.w(0);
        }
    }

    public void setMajor(int major) {
        t.c(this.nativePointer, this, major);
    }

    public int getMajor() {
        return t.c(this.nativePointer, this);
    }

    public void setMinor(int minor) {
        t.f(this.nativePointer, this, minor);
    }

    public int getMinor() {
        return t.f(this.nativePointer, this);
    }

    public void setBuild(int build) {
        t.h(this.nativePointer, this, build);
    }

    public int getBuild() {
        return t.h(this.nativePointer, this);
    }

    public void setApiLevel(int api_level) {
        t.o(this.nativePointer, this, api_level);
    }

    public int getApiLevel() {
        return t.o(this.nativePointer, this);
    }

    public void setConfVer(int conf_ver) {
        t.w(this.nativePointer, this, conf_ver);
    }

    public int getConfVer() {
        return t.w(this.nativePointer, this);
    }

    public void setConfLastUpdated(Date conf_last_updated) {
        // Truncates the time to whole seconds in an int: 90,500 ms becomes 90 and reads back as
        // 90,000 ms. A null Date throws NullPointerException.
        t.y(this.nativePointer, this, (int) (conf_last_updated.getTime() / 1000));
    }

    public Date getConfLastUpdated() {
        // The long cast before multiplying avoids int overflow for any stored second count above
        // 2,147,483, such as 3,000,000 s.
        return new Date(((long) t.y(this.nativePointer, this)) * 1000);
    }

    private TAS_VERSION_INFO(int value) {
        this(t.w(value));
    }
}
