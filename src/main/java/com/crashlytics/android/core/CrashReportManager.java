/*
 * Records each app session and its crashes as files in the file store's files directory, then
 * turns them into report files for upload. writeSessionFiles starts a session under a new id by
 * writing begin, app, OS and device records, each as a proto file and a JSON file. Fatal and
 * non-fatal events are written as further files named by that id. Finalizing merges each finished
 * session's files into one report in the fatal or non-fatal directory, deletes the source files
 * and trims old reports, and ReportUploader then sends them. Most file work runs on taskQueue, and
 * isHandlingException, read from the installed UncaughtHandler, blocks logging, non-fatals and
 * finalizing while a crash is being handled.
 */
package com.crashlytics.android.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.CommonUtils;
import strings.StringTable;

/**
 * This class manages the creation of session reports.
 */
class CrashReportManager {
    /**
     * Supplies the context, version string, live user values, custom attributes and the crash
     * marker used throughout.
     */
    private final CrashlyticsCore crashlyticsCore;
    /**
     * Serial queue for the file work; handleUncaughtException, finalizeSessionIfNeeded and
     * packageNativeCrashes use submitAndWait and read its result, while the other entry points
     * submit work without reading a result.
     */
    private final TaskExecutor taskQueue;
    private final io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory;
    private final io.fabric.sdk.android.services.common.IdManager idManager;
    /**
     * Read by shouldPromptBeforeSending through isAlwaysSend, and handed to PromptSendCheck, whose
     * dialog choice goes back into it through setAlwaysSend.
     */
    private final SendPreference dataCollectionArbiter;
    private final io.fabric.sdk.android.services.persistence.FileStore fileStore;
    private final AppData appData;
    /**
     * Read once from the ApiKeyProvider in the constructor; the app record writes it as is in the
     * proto file and swaps an empty value for a fixed placeholder in the JSON file.
     */
    private final String manifestApiKey;
    private final BreadcrumbBridge breadcrumbBridge;
    private final com.crashlytics.android.answers.AnalyticsBridge analyticsEvents;
    private final LogDirectoryProvider logDirectoryProvider;
    /**
     * Log for the current session; writeSessionFiles points it at each new id, and
     * retainRecentSessions deletes the logs of sessions it does not keep.
     */
    private final LogFileManager logFileManager;
    private final ReportUploader.ReportFilesProvider reportFilesProvider;
    private final ReportUploader.CrashState crashStateCallback;
    /**
     * Registered through registerChargingMonitor, unregistered first thing in
     * handleUncaughtException, and read by writeEventData for the battery velocity.
     */
    private final ChargingMonitor chargingMonitor;
    private final StackTraceTrimmer stackTraceTrimmer;
    /**
     * Null until installUncaughtHandler runs, which isHandlingException reads as not handling a
     * crash.
     */
    private UncaughtHandler uncaughtHandler;
    /**
     * Counter for non-fatal event file names; it starts at zero in each process and
     * getAndIncrement gives each event its own value even when called from several threads.
     */
    private final AtomicInteger fileCounter = new AtomicInteger(0);
    /**
     * Accepts directories whose names are 35 characters long, the same length getSessionId cuts
     * from a file name, so it finds per-session directories such as those packageNativeCrash
     * creates.
     */
    static final FileFilter SESSION_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory() && pathname.getName().length() == 35;
        }
    };
    /**
     * Accepts finished report names: exactly 39 characters, four more than a session id, ending in
     * a fixed suffix; getAllReportFiles and trimOldFiles list with it, and IncompleteFilesFilter
     * uses its negation.
     */
    static final FilenameFilter SESSION_FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.length() == 39 && filename.endsWith(StringTable.get(4230));
        }
    };
    /**
     * Session files that mark a session: names containing a fixed fragment (checked by
     * SessionNameFilter) that also end in a fixed suffix; getSessionFiles lists these to find
     * which sessions exist.
     */
    static final FilenameFilter CLS_FILE_FILTER = new SessionNameFilter(StringTable.get(1508)) {
        @Override
        public boolean accept(File dir, String filename) {
            return super.accept(dir, filename) && filename.endsWith(StringTable.get(21));
        }
    };
    /**
     * Sorts by name in descending order, so getSortedSessionFiles puts the greatest name first;
     * for names "b…" and "a…", "b…" comes first and becomes the latest session.
     */
    static final Comparator<File> REVERSE_NAME_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File left, File right) {
            return right.getName().compareTo(left.getName());
        }
    };
    /**
     * Ascending name order, passed to FileTrimmer wherever files are trimmed.
     */
    static final Comparator<File> NAME_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File left, File right) {
            return left.getName().compareTo(right.getName());
        }
    };
    /**
     * Group 1 of this pattern is taken as the session id in deleteUnmatchedFiles; names that fail
     * to match are deleted there outright.
     */
    private static final Pattern SESSION_FILE_PATTERN = Pattern.compile(StringTable.get(1509));
    /**
     * One fixed header pair attached to every FileReport built in sendReportFiles;
     * Collections.singletonMap makes it immutable, so one shared instance serves every report.
     */
    private static final Map<String, String> SINGLE_HEADER_MAP = Collections.singletonMap(StringTable.get(1510), StringTable.get(1511));
    /**
     * The four session parts writeSupplementalFiles copies into each report, in this order.
     */
    private static final String[] SESSION_PART_SUFFIXES = {StringTable.get(1512), StringTable.get(1513), StringTable.get(1514), StringTable.get(1515)};

    /**
     * Stores the collaborators and builds the helpers that depend on the core's context; the log
     * directory provider must exist before LogFileManager, which receives it.
     */
    CrashReportManager(CrashlyticsCore core, TaskExecutor taskQueue, io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory, io.fabric.sdk.android.services.common.IdManager idManager, SendPreference dataCollectionArbiter, io.fabric.sdk.android.services.persistence.FileStore fileStore, AppData appData, ApiKeyProvider apiKeyProvider, BreadcrumbBridge breadcrumbBridge, com.crashlytics.android.answers.AnalyticsBridge analyticsEvents) {
        this.crashlyticsCore = core;
        this.taskQueue = taskQueue;
        this.requestFactory = requestFactory;
        this.idManager = idManager;
        this.dataCollectionArbiter = dataCollectionArbiter;
        this.fileStore = fileStore;
        this.appData = appData;
        this.manifestApiKey = apiKeyProvider.getApiKey();
        this.breadcrumbBridge = breadcrumbBridge;
        this.analyticsEvents = analyticsEvents;
        Context context = core.getContext();
        this.logDirectoryProvider = new LogDirectoryProvider(fileStore);
        this.logFileManager = new LogFileManager(context, this.logDirectoryProvider);
        this.reportFilesProvider = new ReportFilesProviderImpl();
        this.crashStateCallback = new CrashStateCallback();
        this.chargingMonitor = new ChargingMonitor(context);
        // One trimmer shared by writeEventData for the thrown exception and, for fatal events, for
        // every thread's stack.
        this.stackTraceTrimmer = new DepthLimitTrimmer(1024, new RecursionTrimmer(10));
    }

    /**
     * A new session is queued first, so its files are written on taskQueue while the handler is
     * being installed; reportingTakenOver is given to UncaughtHandler, which passes it back to
     * handleUncaughtException through onCrash.
     */
    void installUncaughtHandler(Thread.UncaughtExceptionHandler originalHandler, boolean reportingTakenOver) {
        writeSessionFilesAsync();
        // The listener only forwards to handleUncaughtException, so all crash handling happens in
        // this class.
        UncaughtHandler.CrashListener handler = new UncaughtHandler.CrashListener() {
            @Override
            public void onCrash(UncaughtHandler.SettingsSource settingsData, Thread thread, Throwable thr, boolean reportingTakenOver) {
                CrashReportManager.this.handleUncaughtException(settingsData, thread, thr, reportingTakenOver);
            }
        };
        // The field is set before the handler becomes the default, so isHandlingException can see
        // it as soon as a crash can reach it.
        this.uncaughtHandler = new UncaughtHandler(handler, new SettingsProvider(), reportingTakenOver, originalHandler);
        // Replaces the process-wide default handler. The original handler is passed into
        // UncaughtHandler.
        Thread.setDefaultUncaughtExceptionHandler(this.uncaughtHandler);
    }

    /**
     * Synchronized so crashes on two threads are handled one after another; submitAndWait makes
     * the crashing thread wait until the report work on taskQueue has run.
     */
    synchronized void handleUncaughtException(final UncaughtHandler.SettingsSource settingsData, final Thread thread, final Throwable ex, final boolean reportingTakenOver) {
        Fabric.getLogger().debug(StringTable.get(1662), StringTable.get(1663) + ex + StringTable.get(1664) + thread.getName());
        // Stops charging updates before the report is written; writeEventData still reads the
        // monitor's last state.
        this.chargingMonitor.unregister();
        // The crash time is taken before queueing, so a busy queue does not shift the event time.
        final Date now = new Date();
        this.taskQueue.submitAndWait(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                // The crash marker is created first, before any report file is touched.
                CrashReportManager.this.crashlyticsCore.createCrashMarker();
                // The fatal event goes into the latest session, which is still open at this point.
                CrashReportManager.this.writeFatal(now, thread, ex);
                // Settings are fetched inside the task through SettingsProvider; either settings
                // group may be null, which the next lines allow for.
                io.fabric.sdk.android.services.settings.SettingsData appSettings = settingsData.getSettings();
                io.fabric.sdk.android.services.settings.ReportSettings reportSettings = appSettings != null ? appSettings.reports : null;
                io.fabric.sdk.android.services.settings.FeatureSettings featureSettings = appSettings != null ? appSettings.features : null;
                boolean analyticsEnabled = featureSettings == null || featureSettings.crashAnalyticsEnabled;
                // Crash analytics are logged when no feature settings exist, when they allow it,
                // or when another owner has taken over reporting.
                if (analyticsEnabled || reportingTakenOver) {
                    CrashReportManager.this.logCrashAnalytics(now.getTime());
                }
                // Unlike finalizeSessionIfNeeded this includes the newest session, so the crashing
                // session becomes a report right away.
                CrashReportManager.this.finalizeSession(reportSettings);
                // A fresh session is started after the old one has been finalized, so anything
                // recorded later lands in a new id.
                CrashReportManager.this.writeSessionFiles();
                // Old reports are trimmed only when report settings exist, using their
                // maxReportFiles as the shared budget.
                if (reportSettings != null) {
                    CrashReportManager.this.trimOldFiles(reportSettings.maxReportFiles);
                }
                // Reports are sent right away only when no prompt is needed; otherwise they stay
                // on disk and nothing is uploaded here.
                if (!CrashReportManager.this.shouldPromptBeforeSending(appSettings)) {
                    CrashReportManager.this.sendReportFiles(appSettings);
                    return null;
                }
                return null;
            }
        });
    }

    /**
     * Uploads every pending report through ReportUploader.uploadAll with the given sampling rate;
     * without settings it only logs a warning, since the upload URLs come from appSettings.app.
     */
    void sendSettingsReports(float samplingRate, io.fabric.sdk.android.services.settings.SettingsData appSettings) {
        if (appSettings == null) {
            Fabric.getLogger().warn(StringTable.get(1660), StringTable.get(1661));
            return;
        }
        ReportSender reportSender = createReportSender(appSettings.app.reportsUrl, appSettings.app.nativeReportsUrl);
        // PromptSendCheck asks the user first when the settings call for a prompt. Otherwise
        // ReportUploader.AlwaysAllow is used.
        ReportUploader.SendCheck sendCheck = shouldPromptBeforeSending(appSettings) ? new PromptSendCheck(this.crashlyticsCore, this.dataCollectionArbiter, appSettings.prompt) : new ReportUploader.AlwaysAllow();
        // The uploader gets appData.apiKey, not the manifest key, together with this class's file
        // listing and crash-state callbacks.
        ReportUploader uploader = new ReportUploader(this.appData.apiKey, reportSender, this.reportFilesProvider, this.crashStateCallback);
        uploader.uploadAll(samplingRate, sendCheck);
    }

    /**
     * The message is queued; whether it is written is decided when the task runs, so messages
     * queued just before a crash are dropped once handling has begun.
     */
    void recordLog(final long timestamp, final String msg) {
        this.taskQueue.submitCallable(new Callable<Void>() {
            @Override
            public Void call() {
                if (!CrashReportManager.this.isHandlingException()) {
                    CrashReportManager.this.logFileManager.writeToLog(timestamp, msg);
                    return null;
                }
                return null;
            }
        });
    }

    /**
     * The time is taken at the call, while the handling check happens when the task runs.
     */
    void recordNonFatal(final Thread thread, final Throwable ex) {
        final Date now = new Date();
        this.taskQueue.submitRunnable(new Runnable() {
            @Override
            public void run() {
                if (!CrashReportManager.this.isHandlingException()) {
                    CrashReportManager.this.writeNonFatal(now, thread, ex);
                }
            }
        });
    }

    /**
     * The user data is stored for whichever session is latest when the task runs, not when this
     * method was called.
     */
    void writeUserData(final String userId, final String userEmail, final String userName) {
        this.taskQueue.submitCallable(new Callable<Void>() {
            @Override
            public Void call() {
                String lastSessionId = CrashReportManager.this.latestSessionId();
                MetaDataStore data = new MetaDataStore(CrashReportManager.this.getFilesDirectory());
                data.writeUserData(lastSessionId, new UserData(userId, userEmail, userName));
                return null;
            }
        });
    }

    /**
     * Like writeUserData, the keys go to the latest session at the time the task runs.
     */
    void writeCustomKeys(final Map<String, String> keyData) {
        this.taskQueue.submitCallable(new Callable<Void>() {
            @Override
            public Void call() {
                String lastSessionId = CrashReportManager.this.latestSessionId();
                MetaDataStore metaDataStore = new MetaDataStore(CrashReportManager.this.getFilesDirectory());
                metaDataStore.writeKeyData(lastSessionId, keyData);
                return null;
            }
        });
    }

    /**
     * Queues writeSessionFiles without waiting; an IOException from it stays inside the queued
     * task.
     */
    void writeSessionFilesAsync() {
        this.taskQueue.submitCallable(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                CrashReportManager.this.writeSessionFiles();
                return null;
            }
        });
    }

    /**
     * Index 0 of the descending sort is the greatest name; returns null when no session files
     * exist.
     */
    private String latestSessionId() {
        File[] sessionFiles = getSortedSessionFiles();
        if (sessionFiles.length > 0) {
            return getSessionId(sessionFiles[0]);
        }
        return null;
    }

    /**
     * Returns the second-greatest session, or null with fewer than two; packageNativeCrashes
     * attaches native crash data to this session rather than to the newest one.
     */
    private String previousSessionId() {
        File[] sessionFiles = getSortedSessionFiles();
        if (sessionFiles.length > 1) {
            return getSessionId(sessionFiles[1]);
        }
        return null;
    }

    // The first 35 characters of a session file name are the session id.
    static String getSessionId(File sessionFile) {
        // Throws StringIndexOutOfBoundsException for names shorter than 35 characters, so callers
        // must pass names that begin with a full session id.
        return sessionFile.getName().substring(0, 35);
    }

    /**
     * Waits for the queued task and returns false without touching files while a crash is being
     * handled; otherwise it finalizes every session but the newest and returns true.
     */
    boolean finalizeSessionIfNeeded(final io.fabric.sdk.android.services.settings.ReportSettings reportSettings) {
        return this.taskQueue.submitAndWait(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                if (CrashReportManager.this.isHandlingException()) {
                    Fabric.getLogger().debug(StringTable.get(128), StringTable.get(129));
                    return false;
                }
                Fabric.getLogger().debug(StringTable.get(130), StringTable.get(131));
                CrashReportManager.this.finalizeSessionFiles(reportSettings, true);
                Fabric.getLogger().debug(StringTable.get(132), StringTable.get(133));
                return true;
            }
        }).booleanValue();
    }

    /**
     * Each of the four writers creates both a proto and a JSON file under the new id; an
     * IOException stops the remaining writers, and the log then stays with the previous session.
     */
    private void writeSessionFiles() throws IOException {
        Date now = new Date();
        // The generated id is expected to be 35 characters, the length getSessionId and the
        // session filters rely on.
        String sessionId = new SessionIdGenerator(this.idManager).toString();
        Fabric.getLogger().debug(StringTable.get(1657), StringTable.get(1658) + sessionId);
        writeSessionStart(sessionId, now);
        writeSessionApp(sessionId);
        writeSessionOs(sessionId);
        writeSessionDevice(sessionId);
        // The log is switched last, once the session's records exist.
        this.logFileManager.setCurrentSession(sessionId);
    }

    /**
     * Finalizes all sessions including the newest; handleUncaughtException calls it from inside
     * its queued task.
     */
    void finalizeSession(io.fabric.sdk.android.services.settings.ReportSettings reportSettings) throws IOException {
        finalizeSessionFiles(reportSettings, false);
    }

    /**
     * Keeps the records of the nine newest sessions when the open session is excluded, or eight
     * otherwise, then merges every session from offset onward into a report; with offset 1 the
     * newest session is skipped and stays open.
     */
    private void finalizeSessionFiles(io.fabric.sdk.android.services.settings.ReportSettings reportSettings, boolean excludeCurrent) throws IOException {
        int maxLoadedSessionCount = excludeCurrent ? 9 : 8;
        retainRecentSessions(maxLoadedSessionCount);
        File[] sessionFiles = getSortedSessionFiles();
        int offset = excludeCurrent ? 1 : 0;
        // With no session past the offset, for example only the open session when excludeCurrent
        // is true, nothing is finalized.
        if (sessionFiles.length <= offset) {
            Fabric.getLogger().debug(StringTable.get(1564), StringTable.get(1565));
        } else {
            // Only the newest finalized session gets a user record, written before the reports are
            // built so writeSupplementalFiles can include it.
            String mostRecentSessionId = getSessionId(sessionFiles[offset]);
            writeSessionUser(mostRecentSessionId);
            // Without report settings the session files are left in place for a later pass.
            if (reportSettings == null) {
                Fabric.getLogger().debug(StringTable.get(1566), StringTable.get(1567));
            } else {
                // reportSettings.maxEventFilesPerSession caps how many event files of one session
                // are loaded into its report.
                processSessionFiles(sessionFiles, offset, reportSettings.maxEventFilesPerSession);
            }
        }
    }

    /**
     * Sessions are handled newest first, in the descending order of the sorted array, starting at
     * startIndex.
     */
    private void processSessionFiles(File[] sessionFiles, int startIndex, int maxLoadedFiles) {
        Fabric.getLogger().debug(StringTable.get(1617), StringTable.get(1618));
        for (int index = startIndex; index < sessionFiles.length; index++) {
            File sessionFile = sessionFiles[index];
            String sessionId = getSessionId(sessionFile);
            Fabric.getLogger().debug(StringTable.get(1619), StringTable.get(1620) + sessionId);
            processSession(sessionFile, sessionId, maxLoadedFiles);
        }
    }

    /**
     * Accepts null, and logs rather than throws a discard failure, so the failure path in
     * writeSessionReport finishes.
     */
    private void discardQuietly(AtomicFileOutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.discard();
        } catch (IOException e) {
            Fabric.getLogger().error(StringTable.get(1546), StringTable.get(1547), e);
        }
    }

    /**
     * Each entry is removed with deleteRecursively, so directories in the set go with their
     * contents.
     */
    private void deleteFiles(Set<File> files) {
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    /**
     * Children are deleted before the directory itself, because File.delete fails on a directory
     * that still has entries.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Results of delete are ignored; a file that cannot be deleted stays on disk.
     */
    private void deleteSessionFiles(String sessionId) {
        for (File file : sessionFilesFor(sessionId)) {
            file.delete();
        }
    }

    /**
     * SessionPrefixFilter matches the id anywhere in a name, so this covers every file of the
     * session except the names it excludes.
     */
    private File[] sessionFilesFor(String sessionId) {
        return listFilesFiltered(new SessionPrefixFilter(sessionId));
    }

    /**
     * Collects finished reports from the fatal directory, then the non-fatal directory, then the
     * files directory itself; a missing directory adds nothing.
     */
    File[] getAllReportFiles() {
        List<File> result = new LinkedList<>();
        Collections.addAll(result, listFilesIn(getFatalReportsDir(), SESSION_FILE_FILTER));
        Collections.addAll(result, listFilesIn(getNonFatalReportsDir(), SESSION_FILE_FILTER));
        Collections.addAll(result, listFilesIn(getFilesDirectory(), SESSION_FILE_FILTER));
        return result.toArray(new File[result.size()]);
    }

    File[] getSessionDirectories() {
        return listFilesInDir(SESSION_DIR_FILTER);
    }

    File[] getSessionFiles() {
        return listFilesFiltered(CLS_FILE_FILTER);
    }

    /**
     * A fresh listing is taken on each call, so the result reflects files created or deleted since
     * the last one.
     */
    private File[] getSortedSessionFiles() {
        File[] sessionFiles = getSessionFiles();
        Arrays.sort(sessionFiles, REVERSE_NAME_COMPARATOR);
        return sessionFiles;
    }

    private File[] listFilesInDir(FileFilter filter) {
        return nonNullFiles(getFilesDirectory().listFiles(filter));
    }

    private File[] listFilesFiltered(FilenameFilter filter) {
        return listFilesIn(getFilesDirectory(), filter);
    }

    private File[] listFilesIn(File directory, FilenameFilter filter) {
        return nonNullFiles(directory.listFiles(filter));
    }

    private File[] listAllFiles(File directory) {
        return nonNullFiles(directory.listFiles());
    }

    /**
     * File.listFiles returns null when the directory is missing or cannot be read; an empty array
     * lets callers loop without a null check.
     */
    private File[] nonNullFiles(File[] files) {
        return files == null ? new File[0] : files;
    }

    /**
     * Hands FileTrimmer the session's files that match the fixed fragment, with maxCount as the
     * limit and name order.
     */
    private void trimSessionFiles(String sessionId, int maxCount) {
        FileTrimmer.trim(getFilesDirectory(), new SessionNameFilter(sessionId + StringTable.get(1589)), maxCount, NAME_COMPARATOR);
    }

    /**
     * The report budget is shared: each directory's value returned by FileTrimmer.trim is
     * subtracted before the next. With count 10, a fatal result of 7 leaves 3 for non-fatal, and a
     * non-fatal result of 2 leaves 1 for the files directory.
     */
    void trimOldFiles(int count) {
        int fatalKept = FileTrimmer.trim(getFatalReportsDir(), count, NAME_COMPARATOR);
        int nonFatalMax = count - fatalKept;
        int nonFatalKept = FileTrimmer.trim(getNonFatalReportsDir(), nonFatalMax, NAME_COMPARATOR);
        int looseMax = nonFatalMax - nonFatalKept;
        FileTrimmer.trim(getFilesDirectory(), SESSION_FILE_FILTER, looseMax, NAME_COMPARATOR);
    }

    /**
     * Keeps the ids of the sessionCount newest sessions; Math.min stops at the number present, and
     * with no session files the set stays empty, so every log and every listed file is deleted.
     */
    private void retainRecentSessions(int sessionCount) {
        Set<String> retainSessions = new HashSet<>();
        File[] sessionFiles = getSortedSessionFiles();
        int retainCount = Math.min(sessionCount, sessionFiles.length);
        for (int index = 0; index < retainCount; index++) {
            File sessionFile = sessionFiles[index];
            retainSessions.add(getSessionId(sessionFile));
        }
        this.logFileManager.deleteLogsExcept(retainSessions);
        // Only pattern-matching files that are not finished reports are examined here, so finished
        // reports are never removed by this step.
        File[] allFiles = listFilesFiltered(new IncompleteFilesFilter());
        deleteUnmatchedFiles(allFiles, retainSessions);
    }

    /**
     * Deletes files whose names do not match the session pattern, and matching files whose id is
     * not in the retained set.
     */
    private void deleteUnmatchedFiles(File[] files, Set<String> retainSessions) {
        for (File file : files) {
            String filename = file.getName();
            Matcher matcher = SESSION_FILE_PATTERN.matcher(filename);
            if (!matcher.matches()) {
                Fabric.getLogger().debug(StringTable.get(1621), StringTable.get(1622) + filename);
                file.delete();
            } else {
                String sessionId = matcher.group(1);
                if (!retainSessions.contains(sessionId)) {
                    Fabric.getLogger().debug(StringTable.get(1623), StringTable.get(1624) + filename);
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns the input when it is within the limit; otherwise trims the session's files on disk
     * and lists them again, so the result reflects what trimming kept.
     */
    private File[] limitSessionFiles(String sessionId, File[] files, int limit) {
        File[] limited;
        if (files.length <= limit) {
            limited = files;
        } else {
            Fabric.getLogger().debug(StringTable.get(1625), String.format(Locale.US, StringTable.get(1626), Integer.valueOf(limit)));
            trimSessionFiles(sessionId, limit);
            limited = listFilesFiltered(new SessionNameFilter(sessionId + StringTable.get(1627)));
        }
        return limited;
    }

    /**
     * Queued: finds temporary and pending-marked files in the files directory and moves every file
     * of their sessions into the pending directory.
     */
    void finalizeOpenSessions() {
        this.taskQueue.submitRunnable(new Runnable() {
            @Override
            public void run() {
                File[] sessionCandidates = CrashReportManager.this.listFilesFiltered(new PendingFilesFilter());
                CrashReportManager.this.moveSessionFiles(sessionCandidates);
            }
        });
    }

    /**
     * Every file in the files directory whose first 35 characters match one of the collected ids
     * is moved, not only the files passed in; an empty input returns at once and skips
     * keepLatestSessions.
     */
    void moveSessionFiles(File[] files) {
        final Set<String> sessionIds = new HashSet<>();
        for (File file : files) {
            Fabric.getLogger().debug(StringTable.get(1667), StringTable.get(1668) + file);
            sessionIds.add(getSessionId(file));
        }
        if (sessionIds.isEmpty()) {
            return;
        }
        File pendingDir = getPendingReportsDir();
        if (!pendingDir.exists()) {
            // A single mkdir suffices because the pending directory sits directly under the files
            // directory.
            pendingDir.mkdir();
        }
        File[] sessionFiles = listFilesFiltered(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Names shorter than an id are skipped so substring does not throw.
                if (filename.length() < 35) {
                    return false;
                }
                String sessionId = filename.substring(0, 35);
                return sessionIds.contains(sessionId);
            }
        });
        for (File sessionFile : sessionFiles) {
            Fabric.getLogger().debug(StringTable.get(1669), StringTable.get(1670) + sessionFile);
            // renameTo returns false on failure, and such a file is deleted instead of being left
            // behind.
            if (!sessionFile.renameTo(new File(pendingDir, sessionFile.getName()))) {
                Fabric.getLogger().debug(StringTable.get(1671), StringTable.get(1672) + sessionFile);
                sessionFile.delete();
            }
        }
        // Caps what has built up in the pending directory after each move.
        keepLatestSessions();
    }

    /**
     * Keeps the files of the four greatest session ids among the pending files and deletes all
     * others in the pending directory. With pending files from sessions E, E, D, C, B and A, the
     * loop keeps E, D, C and B, and A's files are deleted.
     */
    private void keepLatestSessions() {
        File pendingDir = getPendingReportsDir();
        if (!pendingDir.exists()) {
            return;
        }
        File[] sessionFiles = listFilesIn(pendingDir, new PendingFilesFilter());
        // Collections.reverseOrder uses File's natural order, a path comparison; all entries share
        // one directory, so this is descending name order.
        Arrays.sort(sessionFiles, Collections.reverseOrder());
        Set<String> retainSessions = new HashSet<>();
        // The loop stops as soon as four distinct ids are held, or at the end of the array.
        for (int index = 0; index < sessionFiles.length && retainSessions.size() < 4; index++) {
            File sessionFile = sessionFiles[index];
            retainSessions.add(getSessionId(sessionFile));
        }
        // Every file in the pending directory is checked, so names that do not match the session
        // pattern are deleted too.
        File[] allFiles = listAllFiles(pendingDir);
        deleteUnmatchedFiles(allFiles, retainSessions);
    }

    /**
     * Without minidump bytes nothing is packaged; otherwise the crash files and the stored session
     * data are gzipped into a directory named after the session.
     */
    private void packageNativeCrash(Context context, File crashDirectory, String sessionId) throws IOException {
        byte[] minidump = CrashFileReader.readMinidump(crashDirectory);
        byte[] metadata = CrashFileReader.readMetadata(crashDirectory);
        byte[] binaryImages = CrashFileReader.readBinaryImages(crashDirectory, context);
        // The minidump is checked only after all three reads have been made.
        if (minidump == null || minidump.length == 0) {
            Fabric.getLogger().warn(StringTable.get(1544), StringTable.get(1545) + crashDirectory);
            return;
        }
        logAnswersStartEvent(sessionId, StringTable.get(1527));
        // Each stored part is read back by its suffix; a missing part gives whatever
        // CrashFileReader.readFile returns and is later skipped by writeGzipIfNotEmpty when null
        // or empty.
        byte[] deviceInfo = readBytes(sessionId, StringTable.get(1528));
        byte[] osInfo = readBytes(sessionId, StringTable.get(1529));
        byte[] appInfo = readBytes(sessionId, StringTable.get(1530));
        byte[] logs = readBytes(sessionId, StringTable.get(1531));
        byte[] userMeta = CrashFileReader.readFile(new MetaDataStore(getFilesDirectory()).getUserDataFile(sessionId));
        // A LogFileManager bound to this session, not the current one; its bytes are read and then
        // its log is cleared.
        LogFileManager sessionLog = new LogFileManager(this.crashlyticsCore.getContext(), this.logDirectoryProvider, sessionId);
        byte[] logUtf8Bytes = sessionLog.getLogBytes();
        sessionLog.clearLog();
        byte[] keyMeta = CrashFileReader.readFile(new MetaDataStore(getFilesDirectory()).getKeysFile(sessionId));
        // The directory name is the 35-character session id, so SESSION_DIR_FILTER matches it and
        // getNativeCrashDirectories reports it.
        File decompressedDir = new File(this.fileStore.getFilesDir(), sessionId);
        // mkdir returns false when the directory already exists or cannot be made, and packaging
        // stops before any file is written.
        if (!decompressedDir.mkdir()) {
            Fabric.getLogger().debug(StringTable.get(1532), StringTable.get(1533));
            return;
        }
        // Each part becomes its own gzip file; empty or null parts produce no file.
        writeGzipIfNotEmpty(minidump, new File(decompressedDir, StringTable.get(1534)));
        writeGzipIfNotEmpty(metadata, new File(decompressedDir, StringTable.get(1535)));
        writeGzipIfNotEmpty(binaryImages, new File(decompressedDir, StringTable.get(1536)));
        writeGzipIfNotEmpty(deviceInfo, new File(decompressedDir, StringTable.get(1537)));
        writeGzipIfNotEmpty(osInfo, new File(decompressedDir, StringTable.get(1538)));
        writeGzipIfNotEmpty(appInfo, new File(decompressedDir, StringTable.get(1539)));
        writeGzipIfNotEmpty(logs, new File(decompressedDir, StringTable.get(1540)));
        writeGzipIfNotEmpty(userMeta, new File(decompressedDir, StringTable.get(1541)));
        writeGzipIfNotEmpty(logUtf8Bytes, new File(decompressedDir, StringTable.get(1542)));
        writeGzipIfNotEmpty(keyMeta, new File(decompressedDir, StringTable.get(1543)));
    }

    /**
     * Waits for the queued task; only the first crash directory in the TreeSet's order is
     * packaged, and every entry in the set is deleted afterward, packaged or not.
     */
    boolean packageNativeCrashes(final NativeCrashFiles nativeCrashFiles) {
        // No native crash files count as success with nothing to package.
        if (nativeCrashFiles == null) {
            return true;
        }
        return this.taskQueue.submitAndWait(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                TreeSet<File> crashFiles = nativeCrashFiles.crashFiles;
                String sessionId = CrashReportManager.this.previousSessionId();
                // Packaging needs an earlier session and at least one crash directory; without
                // them the crash files are only deleted.
                if (sessionId != null && !crashFiles.isEmpty()) {
                    File crashDirectory = crashFiles.first();
                    if (crashDirectory != null) {
                        Context context = CrashReportManager.this.crashlyticsCore.getContext();
                        CrashReportManager.this.packageNativeCrash(context, crashDirectory, sessionId);
                    }
                }
                CrashReportManager.this.deleteFiles(crashFiles);
                return true;
            }
        }).booleanValue();
    }

    /**
     * Null and zero-length input writes nothing, so no empty gzip file is created.
     */
    private void writeGzipIfNotEmpty(byte[] bytes, File file) throws IOException {
        if (bytes != null && bytes.length > 0) {
            writeGzip(bytes, file);
        }
    }

    /**
     * finish writes the gzip trailer; the stream is closed in finally, and any exception still
     * reaches the caller.
     */
    private void writeGzip(byte[] bytes, File file) throws IOException {
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(new FileOutputStream(file));
            gos.write(bytes);
            gos.finish();
        } finally {
            CommonUtils.closeQuietly(gos);
        }
    }

    /**
     * One fatal file per session, named from the id and a fixed suffix; exceptions while writing
     * are logged, not thrown, so handleUncaughtException continues with finalizing.
     */
    private void writeFatal(Date time, Thread thread, Throwable ex) {
        AtomicFileOutputStream fos = null;
        ProtoWriter writer = null;
        try {
            try {
                String sessionId = latestSessionId();
                if (sessionId == null) {
                    Fabric.getLogger().error(StringTable.get(1605), StringTable.get(1606), null);
                    CommonUtils.flushOrLog(null, StringTable.get(1607));
                    CommonUtils.closeOrLog(null, StringTable.get(1608));
                    return;
                }
                // The start event names the exception class and is sent before the event file is
                // written.
                logAnswersStartEvent(sessionId, ex.getClass().getName());
                fos = new AtomicFileOutputStream(getFilesDirectory(), sessionId + StringTable.get(1609));
                writer = ProtoWriter.newInstance(fos);
                // Fatal events include every thread's stack.
                writeEventData(writer, time, thread, ex, StringTable.get(1610), true);
            } catch (Exception e) {
                Fabric.getLogger().error(StringTable.get(1611), StringTable.get(1612), e);
            }
        } catch (Throwable t) {
            CommonUtils.flushOrLog(writer, StringTable.get(1615));
            CommonUtils.closeOrLog(fos, StringTable.get(1616));
            throw t;
        }
        // On the normal path the writer is flushed before the stream is closed, so buffered bytes
        // reach the file.
        CommonUtils.flushOrLog(writer, StringTable.get(1613));
        CommonUtils.closeOrLog(fos, StringTable.get(1614));
    }

    /**
     * Returns without writing when no session exists; otherwise writes one event file per call,
     * named from the id, a fixed fragment and the counter, then caps the session's files.
     */
    private void writeNonFatal(Date time, Thread thread, Throwable ex) {
        AtomicFileOutputStream fos = null;
        ProtoWriter writer = null;
        String sessionId = latestSessionId();
        if (sessionId == null) {
            Fabric.getLogger().error(StringTable.get(1629), StringTable.get(1630), null);
            return;
        }
        // Unlike writeFatal, the analytics event is sent before the try, so it goes out even if
        // the file write fails.
        logAnswersCustomEvent(sessionId, ex.getClass().getName());
        try {
            try {
                Fabric.getLogger().debug(StringTable.get(1631), StringTable.get(1632) + ex + StringTable.get(1633) + thread.getName());
                // The counter value, formatted by toFixedWidthHex, keeps event file names distinct
                // within this process.
                String currentTimeString = CommonUtils.toFixedWidthHex(this.fileCounter.getAndIncrement());
                String eventFileName = sessionId + StringTable.get(1634) + currentTimeString;
                fos = new AtomicFileOutputStream(getFilesDirectory(), eventFileName);
                writer = ProtoWriter.newInstance(fos);
                // Non-fatal events carry only the throwing thread's stack.
                writeEventData(writer, time, thread, ex, StringTable.get(1635), false);
            } catch (Exception e) {
                Fabric.getLogger().error(StringTable.get(1636), StringTable.get(1637), e);
            }
        } catch (Throwable t) {
            CommonUtils.flushOrLog(writer, StringTable.get(1642));
            CommonUtils.closeOrLog(fos, StringTable.get(1643));
            throw t;
        }
        CommonUtils.flushOrLog(writer, StringTable.get(1638));
        CommonUtils.closeOrLog(fos, StringTable.get(1639));
        try {
            // Keeps the session at no more than 64 matching event files; a trimming failure is
            // logged and does not undo the write.
            trimSessionFiles(sessionId, 64);
        } catch (Exception e) {
            Fabric.getLogger().error(StringTable.get(1640), StringTable.get(1641), e);
        }
    }

    /**
     * Opens an AtomicFileOutputStream named sessionId plus suffix and hands a ProtoWriter to the
     * callback; the writer is flushed before the stream is closed, both on success and before
     * rethrowing a failure.
     */
    private void writeWithWriter(String sessionId, String suffix, StreamWriter writer) throws IOException {
        AtomicFileOutputStream fos = null;
        ProtoWriter protoWriter = null;
        try {
            fos = new AtomicFileOutputStream(getFilesDirectory(), sessionId + suffix);
            protoWriter = ProtoWriter.newInstance(fos);
            writer.write(protoWriter);
        } catch (Throwable t) {
            CommonUtils.flushOrLog(protoWriter, StringTable.get(1594) + suffix + StringTable.get(1595));
            CommonUtils.closeOrLog(fos, StringTable.get(1596) + suffix + StringTable.get(1597));
            throw t;
        }
        CommonUtils.flushOrLog(protoWriter, StringTable.get(1590) + suffix + StringTable.get(1591));
        CommonUtils.closeOrLog(fos, StringTable.get(1592) + suffix + StringTable.get(1593));
    }

    /**
     * Writes through a plain FileOutputStream with no ProtoWriter, so the callback's bytes land in
     * the file as they are; the stream is closed on success and before rethrowing.
     */
    private void writeWithStream(String sessionId, String suffix, WriterCallback writer) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(getFilesDirectory(), sessionId + suffix));
            writer.write(fos);
        } catch (Throwable t) {
            CommonUtils.closeOrLog(fos, StringTable.get(1600) + suffix + StringTable.get(1601));
            throw t;
        }
        CommonUtils.closeOrLog(fos, StringTable.get(1598) + suffix + StringTable.get(1599));
    }

    /**
     * Reads the session part named sessionId plus suffix from the files directory.
     */
    private byte[] readBytes(String sessionId, String suffix) {
        return CrashFileReader.readFile(new File(getFilesDirectory(), sessionId + suffix));
    }

    /**
     * Both files get the same id, generator and start time; the time is in whole seconds, so 5,999
     * ms becomes 5.
     */
    private void writeSessionStart(final String sessionId, Date startedAt) throws IOException {
        final String generator = String.format(Locale.US, StringTable.get(1602), this.crashlyticsCore.getVersion());
        final long startedAtSeconds = startedAt.getTime() / 1000;
        writeWithWriter(sessionId, StringTable.get(1603), new StreamWriter() {
            @Override
            public void write(ProtoWriter writer) throws IOException {
                SessionRecordWriter.writeBegin(writer, sessionId, generator, startedAtSeconds);
            }
        });
        // The JSON copy carries the same three values as the proto record.
        writeWithStream(sessionId, StringTable.get(1604), new WriterCallback() {
            @Override
            public void write(FileOutputStream fos) throws IOException {
                String json = new JSONObject(new HashMap<String, Object>() {
                    {
                        put(StringTable.get(7417), sessionId);
                        put(StringTable.get(7418), generator);
                        put(StringTable.get(7419), Long.valueOf(startedAtSeconds));
                    }
                }).toString();
                fos.write(json.getBytes());
            }
        });
    }

    private void writeSessionApp(final String sessionId) throws IOException {
        final String appIdentifier = this.idManager.getAppIdentifier();
        final String versionCode = this.appData.versionCode;
        final String versionName = this.appData.versionName;
        final String installId = this.idManager.getAppInstallId();
        // The install source is derived from the installer package name and stored as its numeric
        // id.
        final int platform = io.fabric.sdk.android.services.common.InstallSource.fromInstallerPackage(this.appData.installerPackageName).getId();
        writeWithWriter(sessionId, StringTable.get(1646), new StreamWriter() {
            @Override
            public void write(ProtoWriter writer) throws IOException {
                SessionRecordWriter.writeApp(writer, appIdentifier, CrashReportManager.this.appData.apiKey, versionCode, versionName, installId, platform, CrashReportManager.this.manifestApiKey);
            }
        });
        writeWithStream(sessionId, StringTable.get(1647), new WriterCallback() {
            @Override
            public void write(FileOutputStream fos) throws IOException {
                String json = new JSONObject(new HashMap<String, Object>() {
                    {
                        put(StringTable.get(1776), appIdentifier);
                        put(StringTable.get(1777), CrashReportManager.this.appData.apiKey);
                        put(StringTable.get(1778), versionCode);
                        put(StringTable.get(1779), versionName);
                        put(StringTable.get(1780), installId);
                        put(StringTable.get(1781), Integer.valueOf(platform));
                        // The JSON copy replaces an empty or null manifest key with a fixed
                        // placeholder, while the proto record gets the raw value.
                        put(StringTable.get(1782), TextUtils.isEmpty(CrashReportManager.this.manifestApiKey) ? StringTable.get(1783) : CrashReportManager.this.manifestApiKey);
                    }
                }).toString();
                fos.write(json.getBytes());
            }
        });
    }

    private void writeSessionOs(final String sessionId) throws IOException {
        final String release = Build.VERSION.RELEASE;
        final String codeName = Build.VERSION.CODENAME;
        // Values are read once before both writes, so the proto and JSON files agree.
        final boolean isRooted = CommonUtils.isRooted(this.crashlyticsCore.getContext());
        writeWithWriter(sessionId, StringTable.get(1650), new StreamWriter() {
            @Override
            public void write(ProtoWriter writer) throws IOException {
                SessionRecordWriter.writeOs(writer, release, codeName, isRooted);
            }
        });
        writeWithStream(sessionId, StringTable.get(1651), new WriterCallback() {
            @Override
            public void write(FileOutputStream fos) throws IOException {
                String json = new JSONObject(new HashMap<String, Object>() {
                    {
                        put(StringTable.get(9049), release);
                        put(StringTable.get(9050), codeName);
                        put(StringTable.get(9051), Boolean.valueOf(isRooted));
                    }
                }).toString();
                fos.write(json.getBytes());
            }
        });
    }

    private void writeSessionDevice(final String sessionId) throws IOException {
        Context context = this.crashlyticsCore.getContext();
        // StatFs on the data directory gives the block count and size used for the disk space
        // below.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        final int arch = CommonUtils.getCpuArchitecture();
        final int availableProcessors = Runtime.getRuntime().availableProcessors();
        final long totalRam = CommonUtils.getTotalRam();
        // The cast to long comes before the multiplication, so large disks do not overflow int:
        // 2,000,000 blocks of 4,096 bytes give 8,192,000,000.
        final long diskSpace = (long) statFs.getBlockCount() * statFs.getBlockSize();
        final boolean isEmulator = CommonUtils.isEmulator(context);
        // The device identifier map is written as is into both the proto record and the JSON copy.
        final Map ids = this.idManager.getDeviceIdentifiers();
        final int state = CommonUtils.getDeviceState(context);
        writeWithWriter(sessionId, StringTable.get(1654), new StreamWriter() {
            @Override
            public void write(ProtoWriter protoWriter) throws IOException {
                SessionRecordWriter.writeDevice(protoWriter, arch, Build.MODEL, availableProcessors, totalRam, diskSpace, isEmulator, ids, state, Build.MANUFACTURER, Build.PRODUCT);
            }
        });
        writeWithStream(sessionId, StringTable.get(1655), new WriterCallback() {
            @Override
            public void write(FileOutputStream fos) throws IOException {
                String json = new JSONObject(new HashMap<String, Object>() {
                    {
                        put(StringTable.get(6626), Integer.valueOf(arch));
                        put(StringTable.get(6627), Build.MODEL);
                        put(StringTable.get(6628), Integer.valueOf(availableProcessors));
                        put(StringTable.get(6629), Long.valueOf(totalRam));
                        put(StringTable.get(6630), Long.valueOf(diskSpace));
                        put(StringTable.get(6631), Boolean.valueOf(isEmulator));
                        put(StringTable.get(6632), ids);
                        put(StringTable.get(6633), Integer.valueOf(state));
                        put(StringTable.get(6634), Build.MANUFACTURER);
                        put(StringTable.get(6635), Build.PRODUCT);
                    }
                }).toString();
                fos.write(json.getBytes());
            }
        });
    }

    /**
     * Unlike the other session parts, only a proto record is written, with no JSON copy.
     */
    private void writeSessionUser(String sessionId) throws IOException {
        final UserData userData = getSessionUserInfo(sessionId);
        writeWithWriter(sessionId, StringTable.get(1656), new StreamWriter() {
            @Override
            public void write(ProtoWriter writer) throws IOException {
                SessionRecordWriter.writeUser(writer, userData.id, userData.email, userData.name);
            }
        });
    }

    /**
     * Reads device state at the time of writing, trims the throwable's stack, and for fatal events
     * collects every live thread's stack before writing one event record.
     */
    private void writeEventData(ProtoWriter writer, Date time, Thread thread, Throwable ex, String eventType, boolean includeAllThreads) throws IOException {
        TrimmedThrowable trimmedThrowable = new TrimmedThrowable(ex, this.stackTraceTrimmer);
        Context context = this.crashlyticsCore.getContext();
        // Event time in whole seconds, as in the session begin record.
        long timestamp = time.getTime() / 1000;
        Float batteryLevel = CommonUtils.getBatteryLevel(context);
        int batteryVelocity = CommonUtils.getBatteryVelocity(context, this.chargingMonitor.isCharging());
        boolean proximityEnabled = CommonUtils.hasProximitySensor(context);
        int orientation = context.getResources().getConfiguration().orientation;
        // Used RAM is total RAM minus free RAM.
        long usedRamBytes = CommonUtils.getTotalRam() - CommonUtils.getFreeRam(context);
        long diskUsedBytes = CommonUtils.getUsedDiskSpace(Environment.getDataDirectory().getPath());
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = CommonUtils.getRunningProcess(context.getPackageName(), context);
        List threads = new LinkedList<>();
        StackTraceElement[] stacktrace = trimmedThrowable.stackTrace;
        String buildId = this.appData.buildId;
        String appIdentifier = this.idManager.getAppIdentifier();
        Thread[] otherThreads;
        // Thread.getAllStackTraces covers all live threads; otherThreads[i] and threads.get(i)
        // come from the same entry, so the two stay aligned.
        if (includeAllThreads) {
            Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
            int threadIndex = 0;
            otherThreads = new Thread[allStackTraces.size()];
            for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                otherThreads[threadIndex] = entry.getKey();
                threads.add(this.stackTraceTrimmer.trim(entry.getValue()));
                threadIndex++;
            }
        } else {
            otherThreads = new Thread[0];
        }
        Map attributes;
        // When the boolean read by getMetaDataBoolean is off (it defaults to true), an empty map is
        // written. Otherwise maps with at most one entry pass through as they are, including null.
        // Larger maps are copied into a TreeMap so the keys are written in sorted order.
        if (!CommonUtils.getMetaDataBoolean(context, StringTable.get(1559), true)) {
            attributes = new TreeMap<>();
        } else {
            Map customAttributes = this.crashlyticsCore.getCustomAttributes();
            if (customAttributes == null || customAttributes.size() <= 1) {
                attributes = customAttributes;
            } else {
                attributes = new TreeMap<>(customAttributes);
            }
        }
        SessionRecordWriter.writeEvent(writer, timestamp, eventType, trimmedThrowable, thread, stacktrace, otherThreads, threads, attributes, this.logFileManager, runningAppProcessInfo, orientation, appIdentifier, buildId, batteryLevel, batteryVelocity, proximityEnabled, usedRamBytes, diskUsedBytes);
    }

    /**
     * Looks for the session's fatal files and event files; if either exists a report is written,
     * with at most maxLoadedFiles event files and only the first fatal file. The session's files
     * are deleted in both cases.
     */
    private void processSession(File currentSessionFile, String sessionId, int maxLoadedFiles) {
        Fabric.getLogger().debug(StringTable.get(1568), StringTable.get(1569) + sessionId);
        File[] minidumpFiles = listFilesFiltered(new SessionNameFilter(sessionId + StringTable.get(1570)));
        boolean isFatal = minidumpFiles != null && minidumpFiles.length > 0;
        Fabric.getLogger().debug(StringTable.get(1571), String.format(Locale.US, StringTable.get(1572), sessionId, Boolean.valueOf(isFatal)));
        File[] logFiles = listFilesFiltered(new SessionNameFilter(sessionId + StringTable.get(1573)));
        boolean isNonFatal = logFiles != null && logFiles.length > 0;
        Fabric.getLogger().debug(StringTable.get(1574), String.format(Locale.US, StringTable.get(1575), sessionId, Boolean.valueOf(isNonFatal)));
        if (!isFatal && !isNonFatal) {
            Fabric.getLogger().debug(StringTable.get(1576), StringTable.get(1577) + sessionId);
        } else {
            File[] otherFiles = limitSessionFiles(sessionId, logFiles, maxLoadedFiles);
            // Only the first fatal file is used; it goes to the end of the report.
            File minidump = isFatal ? minidumpFiles[0] : null;
            writeSessionReport(currentSessionFile, sessionId, otherFiles, minidump);
        }
        Fabric.getLogger().debug(StringTable.get(1578), StringTable.get(1579) + sessionId);
        // Deletion follows even when writeSessionReport failed, because that method logs its
        // errors instead of throwing.
        deleteSessionFiles(sessionId);
    }

    /**
     * Writes the report under the session id in the fatal or non-fatal directory: the session
     * file, the current time in seconds, the fatal flag and two fixed fields, then the
     * supplemental parts, the event files, and for fatal reports the fatal file last.
     */
    private void writeSessionReport(File sessionFile, String sessionId, File[] files, File minidump) {
        boolean isFatal = minidump != null;
        File outputDir = isFatal ? getFatalReportsDir() : getNonFatalReportsDir();
        if (!outputDir.exists()) {
            // mkdirs also creates any missing parent directories.
            outputDir.mkdirs();
        }
        AtomicFileOutputStream fos = null;
        ProtoWriter writer = null;
        // Set only after every step succeeded, and it decides between closing the stream and
        // discarding it.
        boolean written = false;
        try {
            try {
                fos = new AtomicFileOutputStream(outputDir, sessionId);
                writer = ProtoWriter.newInstance(fos);
                Fabric.getLogger().debug(StringTable.get(1580), StringTable.get(1581) + sessionId);
                writeFileContents(writer, sessionFile);
                // Fields 4, 5, 11 and 12 are written straight after the copied session file,
                // before the supplemental parts.
                writer.writeInt64Field(4, new Date().getTime() / 1000);
                writer.writeBoolField(5, isFatal);
                writer.writeUInt32Field(11, 1);
                writer.writeEnumField(12, 3);
                writeSupplementalFiles(writer, sessionId);
                writeFilesToReport(writer, files, sessionId);
                if (isFatal) {
                    writeFileContents(writer, minidump);
                }
                written = true;
            } catch (Exception e) {
                Fabric.getLogger().error(StringTable.get(1584), StringTable.get(1585) + sessionId, e);
            }
        } catch (Throwable t) {
            CommonUtils.flushOrLog(writer, StringTable.get(1587));
            CommonUtils.closeOrLog(fos, StringTable.get(1588));
            throw t;
        }
        if (written) {
            CommonUtils.flushOrLog(writer, StringTable.get(1582));
            CommonUtils.closeOrLog(fos, StringTable.get(1583));
        } else {
            // A failed report is discarded instead of being kept half-written.
            CommonUtils.flushOrLog(writer, StringTable.get(1586));
            discardQuietly(fos);
        }
    }

    /**
     * A file that fails to copy is logged and skipped, and the rest are still appended.
     */
    private static void writeFilesToReport(ProtoWriter writer, File[] files, String sessionId) {
        // The array is sorted in place by FILE_MODIFIED_COMPARATOR, and files are appended in that
        // order.
        Arrays.sort(files, CommonUtils.FILE_MODIFIED_COMPARATOR);
        for (File file : files) {
            try {
                Fabric.getLogger().debug(StringTable.get(1560), String.format(Locale.US, StringTable.get(1561), sessionId, file.getName()));
                writeFileContents(writer, file);
            } catch (Exception e) {
                Fabric.getLogger().error(StringTable.get(1562), StringTable.get(1563), e);
            }
        }
    }

    /**
     * Takes the first matching file for each suffix in SESSION_PART_SUFFIXES order; a missing part
     * is logged as an error and the report goes on without it.
     */
    private void writeSupplementalFiles(ProtoWriter writer, String sessionId) throws IOException {
        for (String suffix : SESSION_PART_SUFFIXES) {
            File[] partFiles = listFilesFiltered(new SessionNameFilter(sessionId + suffix + StringTable.get(1552)));
            if (partFiles.length == 0) {
                Fabric.getLogger().error(StringTable.get(1553), StringTable.get(1554) + suffix + StringTable.get(1555) + sessionId, null);
            } else {
                Fabric.getLogger().debug(StringTable.get(1556), StringTable.get(1557) + suffix + StringTable.get(1558) + sessionId);
                writeFileContents(writer, partFiles[0]);
            }
        }
    }

    /**
     * A missing file is logged and skipped, not thrown; otherwise the whole file is copied as raw
     * bytes, sized by its length.
     */
    private static void writeFileContents(ProtoWriter writer, File file) throws IOException {
        if (!file.exists()) {
            Fabric.getLogger().error(StringTable.get(1548), StringTable.get(1549) + file.getName(), null);
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            copyStreamToReport(fis, writer, (int) file.length());
        } catch (Throwable t) {
            CommonUtils.closeOrLog(fis, StringTable.get(1551));
            throw t;
        }
        CommonUtils.closeOrLog(fis, StringTable.get(1550));
    }

    /**
     * Fills a buffer of exactly length bytes, looping because read may return fewer bytes than
     * asked. If the stream ends early, the rest stays zero and the full buffer is still written:
     * length 10 with 6 bytes read writes 6 bytes and 4 zeros.
     */
    private static void copyStreamToReport(InputStream in, ProtoWriter writer, int length) throws IOException {
        byte[] buffer = new byte[length];
        int offset = 0;
        while (offset < buffer.length) {
            int numRead = in.read(buffer, offset, buffer.length - offset);
            if (numRead < 0) {
                break;
            }
            offset += numRead;
        }
        writer.writeRawBytes(buffer);
    }

    /**
     * While a crash is being handled the live user values come from the core; otherwise the stored
     * user data for the session is read from the metadata store.
     */
    private UserData getSessionUserInfo(String sessionId) {
        return isHandlingException() ? new UserData(this.crashlyticsCore.getUserIdValue(), this.crashlyticsCore.getUserEmailValue(), this.crashlyticsCore.getUserNameValue()) : new MetaDataStore(getFilesDirectory()).readUserData(sessionId);
    }

    /**
     * The field is copied to a local, so the null check and the call use the same handler.
     */
    boolean isHandlingException() {
        UncaughtHandler handler = this.uncaughtHandler;
        return handler != null && handler.isHandlingCrash();
    }

    File getFilesDirectory() {
        return this.fileStore.getFilesDir();
    }

    /**
     * Only a path under the files directory; writeSessionReport creates it when needed.
     */
    File getFatalReportsDir() {
        return new File(getFilesDirectory(), StringTable.get(1673));
    }

    File getNonFatalReportsDir() {
        return new File(getFilesDirectory(), StringTable.get(1674));
    }

    /**
     * Only a path; moveSessionFiles creates it, and keepLatestSessions returns early when it is
     * missing.
     */
    File getPendingReportsDir() {
        return new File(getFilesDirectory(), StringTable.get(1675));
    }

    /**
     * Registers the breadcrumb bridge only when crash analytics are enabled; the result of
     * register only controls the debug log.
     */
    void handleSettingsEvent(io.fabric.sdk.android.services.settings.SettingsData settings) {
        if (settings.features.crashAnalyticsEnabled && this.breadcrumbBridge.register()) {
            Fabric.getLogger().debug(StringTable.get(1665), StringTable.get(1666));
        }
    }

    /**
     * Pairs with the unregister call in handleUncaughtException.
     */
    void registerChargingMonitor() {
        this.chargingMonitor.register();
    }

    private boolean shouldPromptBeforeSending(io.fabric.sdk.android.services.settings.SettingsData appSettings) {
        if (appSettings == null) {
            return false;
        }
        // A prompt comes first only when the settings flag is on and the arbiter's isAlwaysSend()
        // is false. Missing settings mean no prompt.
        return appSettings.features.promptEnabled && !this.dataCollectionArbiter.isAlwaysSend();
    }

    /**
     * A host override read from manifest metadata is shared by both senders, one for reportsUrl
     * and one for nativeReportsUrl, combined into one CompositeReportSender.
     */
    private ReportSender createReportSender(String reportsUrl, String nativeReportsUrl) {
        String protocolAndHostOverride = CommonUtils.getMetaDataString(this.crashlyticsCore.getContext(), StringTable.get(1628));
        HttpReportSender reportSender = new HttpReportSender(this.crashlyticsCore, protocolAndHostOverride, reportsUrl, this.requestFactory);
        HttpReportSender nativeReportSender = new HttpReportSender(this.crashlyticsCore, protocolAndHostOverride, nativeReportsUrl, this.requestFactory);
        return new CompositeReportSender(reportSender, nativeReportSender);
    }

    /**
     * Each report file becomes its own SessionSender task on taskQueue with the shared uploader
     * and the fixed header map; without settings it only logs a warning.
     */
    private void sendReportFiles(io.fabric.sdk.android.services.settings.SettingsData appSettings) {
        if (appSettings == null) {
            Fabric.getLogger().warn(StringTable.get(1644), StringTable.get(1645));
            return;
        }
        Context context = this.crashlyticsCore.getContext();
        ReportSender reportSender = createReportSender(appSettings.app.reportsUrl, appSettings.app.nativeReportsUrl);
        ReportUploader uploader = new ReportUploader(this.appData.apiKey, reportSender, this.reportFilesProvider, this.crashStateCallback);
        for (File reportFile : getAllReportFiles()) {
            this.taskQueue.submitRunnable(new SessionSender(context, new FileReport(reportFile, SINGLE_HEADER_MAP), uploader));
        }
    }

    /**
     * Sends a logged-exception event to the Answers kit when it is present; otherwise it only logs
     * at debug level.
     */
    private static void logAnswersCustomEvent(String sessionId, String exceptionName) {
        com.crashlytics.android.answers.Answers answers = Fabric.getKit(com.crashlytics.android.answers.Answers.class);
        if (answers == null) {
            Fabric.getLogger().debug(StringTable.get(1648), StringTable.get(1649));
        } else {
            answers.submitCustomerData(new io.fabric.sdk.android.services.common.CrashEvent.LoggedException(sessionId, exceptionName));
        }
    }

    /**
     * Sends a crash event to the Answers kit when present; used for fatal events and packaged
     * native crashes.
     */
    private static void logAnswersStartEvent(String sessionId, String exceptionName) {
        com.crashlytics.android.answers.Answers answers = Fabric.getKit(com.crashlytics.android.answers.Answers.class);
        if (answers == null) {
            Fabric.getLogger().debug(StringTable.get(1652), StringTable.get(1653));
        } else {
            answers.submitCrash(new io.fabric.sdk.android.services.common.CrashEvent.Crash(sessionId, exceptionName));
        }
    }

    /**
     * True when a class with the given name can be loaded, false on ClassNotFoundException.
     */
    private boolean isInstrumentationTest() {
        try {
            Class.forName(StringTable.get(1659));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Skipped under an instrumentation test or when no analytics bridge was given; otherwise logs
     * one event whose bundle holds two fixed values of 1 and the crash time in milliseconds.
     */
    private void logCrashAnalytics(long time) {
        if (isInstrumentationTest()) {
            Fabric.getLogger().debug(StringTable.get(1516), StringTable.get(1517));
        } else if (this.analyticsEvents != null) {
            Fabric.getLogger().debug(StringTable.get(1518), StringTable.get(1519));
            Bundle params = new Bundle();
            params.putInt(StringTable.get(1520), 1);
            params.putInt(StringTable.get(1521), 1);
            params.putLong(StringTable.get(1522), time);
            this.analyticsEvents.logEvent(StringTable.get(1523), StringTable.get(1524), params);
        } else {
            Fabric.getLogger().debug(StringTable.get(1525), StringTable.get(1526));
        }
    }

    /**
     * Puts logs in a fixed subdirectory of the file store's files directory and creates it on any
     * call where it is missing.
     */
    private static final class LogDirectoryProvider implements LogFileManager.DirectoryProvider {
        private final io.fabric.sdk.android.services.persistence.FileStore directoryProvider;

        public LogDirectoryProvider(io.fabric.sdk.android.services.persistence.FileStore directoryProvider) {
            this.directoryProvider = directoryProvider;
        }

        @Override
        public File getLogDirectory() {
            File filesDir = new File(this.directoryProvider.getFilesDir(), StringTable.get(7709));
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            return filesDir;
        }
    }

    /**
     * Asks the user before sending through a dialog on the current activity; with no activity, or
     * one that is finishing, sending is allowed without asking.
     */
    private static final class PromptSendCheck implements ReportUploader.SendCheck {
        private final io.fabric.sdk.android.Kit kit;
        private final SendPreference optInManager;
        private final io.fabric.sdk.android.services.settings.PromptSettings promptSettings;

        public PromptSendCheck(io.fabric.sdk.android.Kit kit, SendPreference optInManager, io.fabric.sdk.android.services.settings.PromptSettings promptSettings) {
            this.kit = kit;
            this.optInManager = optInManager;
            this.promptSettings = promptSettings;
        }

        @Override
        public boolean canSend() {
            Activity currentActivity = this.kit.getFabric().getCurrentActivity();
            if (currentActivity != null && !currentActivity.isFinishing()) {
                CrashPromptDialog.ChoiceListener choiceListener = new CrashPromptDialog.ChoiceListener() {
                    @Override
                    public void onChoice(boolean choice) {
                        // The choice goes to setAlwaysSend, on the same SendPreference whose
                        // isAlwaysSend shouldPromptBeforeSending reads.
                        PromptSendCheck.this.optInManager.setAlwaysSend(choice);
                    }
                };
                // The dialog is shown on the UI thread. This thread then calls waitForChoice() and
                // returns the choice from getChoice().
                final CrashPromptDialog dialog = CrashPromptDialog.create(currentActivity, this.promptSettings, choiceListener);
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                Fabric.getLogger().debug(StringTable.get(7690), StringTable.get(7691));
                dialog.waitForChoice();
                return dialog.getChoice();
            }
            return true;
        }
    }

    /**
     * Fetches settings from the shared Settings instance on each call through awaitSettingsData;
     * handleUncaughtException calls it inside its queued task.
     */
    private static final class SettingsProvider implements UncaughtHandler.SettingsSource {
        private SettingsProvider() {
        }

        @Override
        public io.fabric.sdk.android.services.settings.SettingsData getSettings() {
            return io.fabric.sdk.android.services.settings.Settings.getInstance().awaitSettingsData();
        }
    }

    /**
     * Callback for writeWithWriter; it writes records but does not flush or close, which
     * writeWithWriter does.
     */
    private interface StreamWriter {
        void write(ProtoWriter protoWriter) throws IOException;
    }

    /**
     * Callback for writeWithStream; it writes raw bytes and leaves closing the stream to
     * writeWithStream.
     */
    private interface WriterCallback {
        void write(FileOutputStream fileOutputStream) throws IOException;
    }

    /**
     * Names that match the session pattern but are not finished reports; retainRecentSessions
     * deletes these for sessions it does not keep.
     */
    private static class IncompleteFilesFilter implements FilenameFilter {
        private IncompleteFilesFilter() {
        }

        @Override
        public boolean accept(File dir, String filename) {
            return !CrashReportManager.SESSION_FILE_FILTER.accept(dir, filename) && CrashReportManager.SESSION_FILE_PATTERN.matcher(filename).matches();
        }
    }

    /**
     * AtomicFileOutputStream temporary files, plus names containing a fixed fragment;
     * finalizeOpenSessions and keepLatestSessions use it to find files to move or rank.
     */
    static class PendingFilesFilter implements FilenameFilter {
        PendingFilesFilter() {
        }

        @Override
        public boolean accept(File dir, String filename) {
            return AtomicFileOutputStream.TEMP_FILE_FILTER.accept(dir, filename) || filename.contains(StringTable.get(1949));
        }
    }

    /**
     * Matches the prefix anywhere in a name, not only at the start, and rejects one exact name
     * built from the prefix and any name ending in a fixed suffix.
     */
    static class SessionPrefixFilter implements FilenameFilter {
        private final String prefix;

        public SessionPrefixFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            if (filename.equals(this.prefix + StringTable.get(7490))) {
                return false;
            }
            return filename.contains(this.prefix) && !filename.endsWith(StringTable.get(7491));
        }
    }

    /**
     * Matches the id or fragment anywhere in a name and rejects names with a fixed suffix;
     * CLS_FILE_FILTER extends it with a further suffix check.
     */
    static class SessionNameFilter implements FilenameFilter {
        private final String sessionId;

        public SessionNameFilter(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.contains(this.sessionId) && !filename.endsWith(StringTable.get(1847));
        }
    }

    /**
     * Uploads one report on the taskQueue thread; if no connection can be tried the report file
     * stays for a later run.
     */
    private static final class SessionSender implements Runnable {
        private final Context context;
        private final Report report;
        private final ReportUploader uploader;

        public SessionSender(Context context, Report report, ReportUploader uploader) {
            this.context = context;
            this.report = report;
            this.uploader = uploader;
        }

        @Override
        public void run() {
            // Nothing is sent when CommonUtils.canTryConnection(context) is false.
            if (!CommonUtils.canTryConnection(this.context)) {
                return;
            }
            Fabric.getLogger().debug(StringTable.get(7547), StringTable.get(7548));
            this.uploader.upload(this.report);
        }
    }

    /**
     * Gives ReportUploader this class's file listings: finished reports, the entries of the
     * pending directory, and the per-session directories.
     */
    private final class ReportFilesProviderImpl implements ReportUploader.ReportFilesProvider {
        public ReportFilesProviderImpl() {
        }

        @Override
        public File[] getReportFiles() {
            return CrashReportManager.this.getAllReportFiles();
        }

        @Override
        public File[] getPendingFiles() {
            return CrashReportManager.this.getPendingReportsDir().listFiles();
        }

        @Override
        public File[] getNativeCrashDirectories() {
            return CrashReportManager.this.getSessionDirectories();
        }
    }

    /**
     * Lets ReportUploader ask whether a crash is being handled, through isHandlingException.
     */
    private final class CrashStateCallback implements ReportUploader.CrashState {
        private CrashStateCallback() {
        }

        @Override
        public boolean isHandlingCrash() {
            return CrashReportManager.this.isHandlingException();
        }
    }
}
