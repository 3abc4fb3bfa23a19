/*
 * Keeps one native address and an ownership flag, and reads and writes a recommendation, reason
 * id, reason text, risk score and resolution id through it. The address comes from t.o only while
 * atasImpl is initialised; otherwise it stays 0 and every accessor passes 0. delete, which
 * finalize also runs, passes an owned address to t.h once and then zeroes it.
 */
package com.talratia.tas;

/**
 * Java handle over a native risk-assessment record. Each getter and setter forwards the stored
 * pointer and this object to t.
 */
public class TAS_RA_RISK_ASSESSMENT {
    private transient long nativePointer;
    protected transient boolean memoryOwned;

    /**
     * Wrapping an address always marks it owned, so this wrapper's delete hands it to t.h.
     */
    private TAS_RA_RISK_ASSESSMENT(long nativePointer) {
        memoryOwned = true;
        this.nativePointer = nativePointer;
    }

    /**
     * A null record yields 0, so an absent assessment can be passed as address 0.
     */
    protected static long getNativePointer(TAS_RA_RISK_ASSESSMENT riskAssessment) {
        if (riskAssessment == null) {
            return 0;
        }
        return riskAssessment.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * memoryOwned is cleared before the t.h call, so a second call, whether from another thread or
     * from finalize after an explicit delete, passes nothing.
     */
    public synchronized void delete() {
        if (this.nativePointer != 0) {
            if (this.memoryOwned) {
                this.memoryOwned = false;
                t.h(this.nativePointer);
            }
            this.nativePointer = 0;
        }
    }

    public TAS_RA_RISK_ASSESSMENT() {
        if (atasImpl.isInitialized()) {
            memoryOwned = true;
            this.nativePointer = t.o(0);
        }
    }

    public void setRecommendation(String recommendation) {
        t.f(this.nativePointer, this, recommendation);
    }

    public String getRecommendation() {
        return t.h(this.nativePointer, this);
    }

    public void setReason_id(int reason_id) {
        t.f(this.nativePointer, this, reason_id);
    }

    public int getReason_id() {
        return t.c(this.nativePointer, this);
    }

    public void setReason(String reason) {
        t.o(this.nativePointer, this, reason);
    }

    public String getReason() {
        return t.o(this.nativePointer, this);
    }

    public void setRisk_score(int risk_score) {
        t.o(this.nativePointer, this, risk_score);
    }

    public int getRisk_score() {
        return t.f(this.nativePointer, this);
    }

    public void setResolution_id(String resolution_id) {
        t.w(this.nativePointer, this, resolution_id);
    }

    public String getResolution_id() {
        return t.w(this.nativePointer, this);
    }

    private TAS_RA_RISK_ASSESSMENT(int value) {
        this(t.o(value));
    }
}
