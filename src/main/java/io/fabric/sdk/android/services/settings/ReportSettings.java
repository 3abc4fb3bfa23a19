package io.fabric.sdk.android.services.settings;

/**
 * Report settings: the most event files of a session and the most report files; a, b, d, e and f
 * are read by no code here.
 */
public class ReportSettings {
    public final int a;
    public final int b;
    public final int maxEventFilesPerSession;
    public final int d;
    public final int e;
    public final boolean f;
    public final int maxReportFiles;

    public ReportSettings(int a, int b, int maxEventFilesPerSession, int d, int e, boolean f, int maxReportFiles) {
        this.a = a;
        this.b = b;
        this.maxEventFilesPerSession = maxEventFilesPerSession;
        this.d = d;
        this.e = e;
        this.f = f;
        this.maxReportFiles = maxReportFiles;
    }
}
