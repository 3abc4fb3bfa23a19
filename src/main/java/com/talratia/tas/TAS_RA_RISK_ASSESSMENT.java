package com.talratia.tas;

/**
 * Java handle over a native risk-assessment record. Each getter and setter forwards the stored
 * pointer and this object to TasNative.
 */
public class TAS_RA_RISK_ASSESSMENT {
    private transient long nativePointer;
    protected transient boolean memoryOwned;

    private TAS_RA_RISK_ASSESSMENT(long nativePointer) {
        memoryOwned = true;
        this.nativePointer = nativePointer;
    }

    /**
     * Returns 0 for a null argument, so native calls can take an absent assessment.
     */
    protected static long getNativePointer(TAS_RA_RISK_ASSESSMENT tas_RA_RISK_ASSESSMENT) {
        if (tas_RA_RISK_ASSESSMENT == null) {
            return 0;
        }
        return tas_RA_RISK_ASSESSMENT.nativePointer;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Frees the native record at most once. Ownership is cleared before the native delete, and the
     * pointer is always zeroed. Synchronized against a concurrent finalize.
     */
    public synchronized void delete() {
        if (this.nativePointer != 0) {
            if (this.memoryOwned) {
                this.memoryOwned = false;
                TasNative.deleteRiskAssessment(this.nativePointer);
            }
            this.nativePointer = 0;
        }
    }

    /**
     * Allocates native memory only once atasImpl is initialized. Otherwise the pointer stays 0.
     */
    public TAS_RA_RISK_ASSESSMENT() {
        if (atasImpl.isInitialized()) {
            memoryOwned = true;
            this.nativePointer = TasNative.createRiskAssessment(0);
        }
    }

    public void setRecommendation(String recommendation) {
        TasNative.setRecommendation(this.nativePointer, this, recommendation);
    }

    public String getRecommendation() {
        return TasNative.getRecommendation(this.nativePointer, this);
    }

    public void setReason_id(int reason_id) {
        TasNative.setReason_id(this.nativePointer, this, reason_id);
    }

    public int getReason_id() {
        return TasNative.getReason_id(this.nativePointer, this);
    }

    public void setReason(String reason) {
        TasNative.setReason(this.nativePointer, this, reason);
    }

    public String getReason() {
        return TasNative.getReason(this.nativePointer, this);
    }

    public void setRisk_score(int risk_score) {
        TasNative.setRisk_score(this.nativePointer, this, risk_score);
    }

    public int getRisk_score() {
        return TasNative.getRisk_score(this.nativePointer, this);
    }

    public void setResolution_id(String resolution_id) {
        TasNative.setResolution_id(this.nativePointer, this, resolution_id);
    }

    public String getResolution_id() {
        return TasNative.getResolution_id(this.nativePointer, this);
    }

    /**
     * Creates the native record with the given value and takes ownership of it through the long
     * constructor.
     */
    private TAS_RA_RISK_ASSESSMENT(int value) {
        this(TasNative.createRiskAssessment(value));
    }
}
