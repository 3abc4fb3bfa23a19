/*
 * Holds one native address in nativePointer, plus a flag saying whether this object owns it, and
 * reads and writes the behavioural score, confidence score and additional info by passing that
 * address to t. The public constructor takes its address from t.d only while atasImpl reports
 * initialised. delete passes an owned address to t.d at most once and then zeroes it, and finalize
 * calls the same path when the object is collected.
 */
package com.talratia.tas;

/**
 * Java handle over a native behaviour-score record. Every accessor passes the stored pointer and
 * this object to t.
 */
public class TAS_BEHAVE_SCORE {
    private transient long nativePointer;
    protected transient boolean memoryOwned;

    /**
     * Wrapping an existing address marks it owned, so this wrapper's delete passes it to t.d.
     */
    private TAS_BEHAVE_SCORE(long nativePointer) {
        memoryOwned = true;
        this.nativePointer = nativePointer;
    }

    /**
     * A null record yields 0, so callers can pass an absent record as address 0.
     */
    protected static long getNativePointer(TAS_BEHAVE_SCORE behaveScore) {
        if (behaveScore == null) {
            return 0;
        }
        return behaveScore.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized so that two callers, or a caller and finalize, cannot both see memoryOwned true
     * and pass the same address twice. The pointer is zeroed even when it is not owned, so
     * accessors called afterwards pass 0.
     */
    public synchronized void delete() {
        if (this.nativePointer != 0) {
            if (this.memoryOwned) {
                this.memoryOwned = false;
                t.d(this.nativePointer);
            }
            this.nativePointer = 0;
        }
    }

    /**
     * When atasImpl is not initialised, the pointer stays 0 and memoryOwned stays false, so delete
     * does nothing. The literal 0 is an int, so t.d's int overload runs here rather than the long
     * one that delete uses.
     */
    public TAS_BEHAVE_SCORE() {
        if (atasImpl.isInitialized()) {
            memoryOwned = true;
            this.nativePointer = t.d(0);
        }
    }

    public void setBehavioralScore(int behaveScore) {
        t.f(this.nativePointer, this, behaveScore);
    }

    public int getBehavioralScore() {
        return t.f(this.nativePointer, this);
    }

    public void setConfidenceScore(int confidenceScore) {
        t.o(this.nativePointer, this, confidenceScore);
    }

    public int getConfidenceScore() {
        return t.o(this.nativePointer, this);
    }

    public void setAdditionalInfo(String additionalInfo) {
        t.o(this.nativePointer, this, additionalInfo);
    }

    public String getAdditionalInfo() {
        return t.w(this.nativePointer, this);
    }

    private TAS_BEHAVE_SCORE(int value) {
        this(t.d(value));
    }
}
