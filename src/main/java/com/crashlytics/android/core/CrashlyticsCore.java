/*
 * Fabric kit that records crashes, non-fatal throwables, log lines, user fields and custom keys
 * through a CrashReportManager. onPreExecute calls initialize, which builds the marker files, the
 * HTTP request factory and the manager, runs the startup hook and installs the uncaught handler.
 * doInBackground then calls runBackgroundChecks, which waits for settings and packages and sends
 * reports. Each public setter and logger checks disabled and then ensureInitialized before it
 * touches reportManager, which stays null after a failed or skipped setup. Two marker files carry
 * state from one start to the next: initMarker shows that background work did not finish, and
 * crashMarker triggers the startup hook once.
 */
package com.crashlytics.android.core;

import android.content.Context;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import yxoteagt.B;

/**
 * The DependsOn annotation names p.class as a dependency of this kit, and initialize later fetches
 * that kit with Fabric.getKit.
 */
@io.fabric.sdk.android.services.concurrency.DependsOn(value = p.class)
public class CrashlyticsCore extends io.fabric.sdk.android.Kit<Void> {
    /**
     * Caps the number of distinct custom keys. With 64 keys stored, an existing key can still be
     * overwritten, but a 65th distinct key is dropped.
     */
    private static final int MAX_ATTRIBUTES = 64;
    /**
     * Maximum length in chars of each trimmed user field, custom key and custom value. A 1500-char
     * value keeps its first 1024 chars.
     */
    private static final int MAX_ATTRIBUTE_SIZE = 1024;

    /**
     * A concurrent map, so setCustomKey can run on several threads. The whole map goes to
     * writeCustomKeys after each put.
     */
    private final ConcurrentHashMap<String, String> customAttributes;

    /**
     * Passed unchanged to sendSettingsReports. The no-argument constructor sets it to 1.0.
     */
    private final float samplingRate;
    private final StartupHook startupHook;
    private final PinningInfo pinningInfo;
    /**
     * initMarker is created and deleted through this executor, and crashMarker is checked through
     * it. It is also handed to CrashReportManager.
     */
    private TaskExecutor asyncExecutor;

    /**
     * Epoch milliseconds at construction. Log timestamps are stored as milliseconds since this
     * point.
     */
    private final long startTime;
    private CrashReportManager reportManager;
    private p nativeCrashKit;
    /**
     * logException, logWithLevel, the three user setters and setCustomKey check this first and
     * return at once, without logging, when it is true. initialize returns false for it.
     */
    private boolean disabled;

    private MarkerFile initMarker;
    private io.fabric.sdk.android.services.network.HttpRequestFactory requestFactory;
    /**
     * All three user fields are written together each time any one of them is set, so each setter
     * must pass the current values of the other two.
     */
    private String userId = null;
    private String userName = null;
    private String userEmail = null;
    private MarkerFile crashMarker;


    /**
     * Used when the constructor gets a null hook, so startupHook is never null.
     */
    private static final class NoOpStartupHook implements StartupHook {
        @Override
        public void run() {
        }
    }


    @Override
    protected Void doInBackground() {
        // awaitInitialization runs the same runBackgroundChecks, but on the Fabric executor.
        return runBackgroundChecks();
    }

    /**
     * Sampling rate 1.0, no startup hook, no pinning information, and enabled.
     */
    public CrashlyticsCore() {
        this(1.0f, null, null, false);
    }

    CrashlyticsCore(float samplingRate, StartupHook startupHook, PinningInfo pinningInfo, boolean disabled) {
        // A dedicated single-thread executor is built for the TaskExecutor.
        this(samplingRate, startupHook, pinningInfo, disabled, io.fabric.sdk.android.services.common.ExecutorUtils.buildSingleThreadExecutor(B.a(1344)));
    }

    CrashlyticsCore(float samplingRate, StartupHook startupHook, PinningInfo pinningInfo, boolean disabled, ExecutorService crashHandlerExecutor) {
        this.samplingRate = samplingRate;
        this.startupHook = startupHook == null ? new NoOpStartupHook() : startupHook;
        this.pinningInfo = pinningInfo;
        this.disabled = disabled;

        this.asyncExecutor = new TaskExecutor(crashHandlerExecutor);

        this.customAttributes = new ConcurrentHashMap<>();

        this.startTime = System.currentTimeMillis();
    }

    @Override
    protected boolean onPreExecute() {
        // initialize returns false in four cases: the kit is disabled, the API key is missing,
        // setup failed, or the background checks already ran inline through awaitInitialization.
        return initialize(super.getContext());
    }

    /**
     * Returns false when disabled or when no API key is found. It throws only when validateBuildId
     * rejects the setup. Any other setup failure is logged, reportManager is reset to null so
     * ensureInitialized rejects later calls, and false is returned.
     */
    boolean initialize(Context context) {
        if (disabled) {
            return false;
        }

        // Without an API key, reportManager keeps its initial null, so ensureInitialized rejects
        // every later public call.
        final String apiKey = new io.fabric.sdk.android.services.common.ApiKey().getValue(context);
        if (apiKey == null) {
            return false;
        }

        final String buildId = io.fabric.sdk.android.services.common.CommonUtils.getBuildId(context);

        // The default is true when the meta-data key is absent, so a missing build id fails setup
        // unless the app turns this off.
        final boolean requireBuildId = io.fabric.sdk.android.services.common.CommonUtils.getMetaDataBoolean(context, B.a(1412), true);
        if (!validateBuildId(buildId, requireBuildId)) {
            // The throw sits outside the try below, so it reaches the caller instead of being
            // logged and swallowed.
            throw new io.fabric.sdk.android.services.concurrency.UnmetDependencyException(B.a(1426));
        }

        try {
            io.fabric.sdk.android.Fabric.getLogger().info(B.a(1413), B.a(1414) + getVersion());

            // One KitFileStore backs both markers and the report manager, so all three share a
            // files directory.
            final io.fabric.sdk.android.services.persistence.KitFileStore filesDirectoryProvider = new io.fabric.sdk.android.services.persistence.KitFileStore(this);
            crashMarker = new MarkerFile(B.a(1415), filesDirectoryProvider);
            initMarker = new MarkerFile(B.a(1416), filesDirectoryProvider);

            final SendPreference optInPreferenceManager = SendPreference.create(new io.fabric.sdk.android.services.persistence.SharedPreferencesStore(getContext(), B.a(1417)), this);

            // The pinning information is wrapped only when it was given. A null one stays null.
            final PinningInfoAdapter pinningInfoProvider = this.pinningInfo != null ? new PinningInfoAdapter(this.pinningInfo) : null;

            requestFactory = new io.fabric.sdk.android.services.network.DefaultHttpRequestFactory(io.fabric.sdk.android.Fabric.getLogger());
            requestFactory.setPinningInfo(pinningInfoProvider);

            final io.fabric.sdk.android.services.common.IdManager idManager = getIdManager();

            final AppData appInfo = AppData.create(context, idManager, apiKey, buildId);

            final ManifestApiKeyProvider apiKeyProvider = new ManifestApiKeyProvider(context, appInfo.packageName);

            final BreadcrumbBridge answersBridge = ReflectiveBreadcrumbBridge.create(this);

            final com.crashlytics.android.answers.AnalyticsBridge analyticsBridge = com.crashlytics.android.answers.ReflectiveAnalyticsBridge.create(context);

            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1418), B.a(1419) + appInfo.installerPackageName);

            // This may be null. getNativeCrashFiles checks for that before use.
            nativeCrashKit = io.fabric.sdk.android.Fabric.getKit(p.class);
            reportManager = new CrashReportManager(this, asyncExecutor, requestFactory,
                    idManager, optInPreferenceManager, filesDirectoryProvider, appInfo,
                    apiKeyProvider, answersBridge, analyticsBridge);

            // Read before the startup hook and before any background work, so it reflects the
            // previous start. runBackgroundChecks creates this marker and deletes it only in its
            // finally block.
            boolean initializationMarkerPreviouslyExisted = hasInitMarker();

            // This runs before the uncaught handler is installed below.
            runStartupHook();

            final io.fabric.sdk.android.services.common.ReportingTakeover reportingTakeover = new io.fabric.sdk.android.services.common.ReportingTakeover();
            final boolean reportingTakenOver = reportingTakeover.isTakenOver(context);

            // The handler that is current at this moment is passed in, with reportingTakenOver
            // unchanged.
            reportManager.installUncaughtHandler(Thread.getDefaultUncaughtExceptionHandler(), reportingTakenOver);

            // A marker left from an unfinished earlier start makes the background work run right here.
            if (initializationMarkerPreviouslyExisted && io.fabric.sdk.android.services.common.CommonUtils.canTryConnection(context)) {
                io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1420), B.a(1421));
                awaitInitialization();
                // The background checks have already run inline. False is returned here, but
                // reportManager stays set, so the public calls still work.
                return false;
            }
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1424), B.a(1425), e);
            reportManager = null;
            return false;
        }

        io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1422), B.a(1423));
        return true;
    }

    /**
     * Steps in order: create the init marker, finalize open sessions, register the charging
     * monitor, get the settings, apply them, and, if collection is on, package crash files,
     * finalize the session and send reports. The marker is removed in finally, even when settings
     * are null or a step throws. createInitMarker and finalizeOpenSessions sit outside the try, so
     * an exception from them propagates and the marker stays in place.
     */
    protected Void runBackgroundChecks() {
        createInitMarker();

        reportManager.finalizeOpenSessions();

        try {
            reportManager.registerChargingMonitor();

            // The result may be null, which ends the checks with a warning. The finally block
            // still removes the marker.
            final io.fabric.sdk.android.services.settings.SettingsData appSettingsData = io.fabric.sdk.android.services.settings.Settings.getInstance().awaitSettingsData();

            if (appSettingsData == null) {
                io.fabric.sdk.android.Fabric.getLogger().warn(B.a(1429), B.a(1430));
                return null;
            }

            reportManager.handleSettingsEvent(appSettingsData);

            // When this flag is off, nothing runs past reportManager.handleSettingsEvent.
            if (appSettingsData.features.collectReports) {
                final NativeCrashFiles nativeCrashFiles = getNativeCrashFiles();
                if (nativeCrashFiles != null) {
                    // A false result is only logged. The session and send steps below still run.
                    if (!reportManager.packageNativeCrashes(nativeCrashFiles)) {
                        io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1433), B.a(1434));
                    }
                }

                if (!reportManager.finalizeSessionIfNeeded(appSettingsData.reports)) {
                    io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1435), B.a(1436));
                }

                // samplingRate comes from the constructor and is 1.0 by default.
                reportManager.sendSettingsReports(samplingRate, appSettingsData);
            } else {
                io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1431), B.a(1432));
            }
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1437), B.a(1438), e);
        } finally {
            removeInitMarker();
        }

        return null;
    }

    /**
     * ensureInitialized treats a null result here as not initialized.
     */
    public static CrashlyticsCore getInstance() {
        return io.fabric.sdk.android.Fabric.getKit(CrashlyticsCore.class);
    }

    /**
     * Ignored when disabled or not yet initialized. A null throwable is logged at Log.WARN instead
     * of being reported.
     */
    public void logException(Throwable throwable) {
        if (disabled) {
            return;
        }
        if (!ensureInitialized(B.a(1409))) {
            return;
        }

        if (throwable == null) {
            io.fabric.sdk.android.Fabric.getLogger().log(android.util.Log.WARN, B.a(1410), B.a(1411));
        } else {
            reportManager.recordNonFatal(Thread.currentThread(), throwable);
        }
    }

    /**
     * Logs at Log.DEBUG under the same module tag as log(int, String).
     */
    public void log(String str) {
        logWithLevel(android.util.Log.DEBUG, B.a(1401), str);
    }

    public void log(int level, String str) {
        logWithLevel(level, B.a(1401), str);
    }

    private void logWithLevel(int level, String module, String string) {
        if (disabled) {
            return;
        }
        if (!ensureInitialized(B.a(1345))) {
            return;
        }
        // A call made 2500 ms after construction stores timestamp 2500, which is relative to
        // startTime and not an epoch time.
        final long timestamp = System.currentTimeMillis() - startTime;
        reportManager.recordLog(timestamp, formatLog(level, module, string));
    }

    public void setUserId(String identifier) {
        if (disabled) {
            return;
        }
        if (!ensureInitialized(B.a(1428))) {
            return;
        }

        // trimValue keeps null as null, so setUserId(null) clears the stored id before all three
        // fields are written.
        this.userId = trimValue(identifier);

        reportManager.writeUserData(this.userId, this.userEmail, this.userName);
    }

    public void setUserEmail(String email) {
        if (disabled) {
            return;
        }
        if (!ensureInitialized(B.a(1439))) {
            return;
        }

        this.userEmail = trimValue(email);

        reportManager.writeUserData(this.userId, this.userEmail, this.userName);
    }

    public void setUserName(String name) {
        if (disabled) {
            return;
        }
        if (!ensureInitialized(B.a(1440))) {
            return;
        }

        this.userName = trimValue(name);

        reportManager.writeUserData(this.userId, this.userEmail, this.userName);
    }

    /**
     * A null key throws IllegalArgumentException in a debuggable app, and is only logged
     * otherwise. The key is trimmed and cut before the size check, so " a " and "a" map to one
     * entry.
     */
    public void setCustomKey(String key, String value) {
        if (disabled) {
            return;
        }
        if (!ensureInitialized(B.a(1402))) {
            return;
        }

        if (key == null) {
            Context context = getContext();
            if (context != null && io.fabric.sdk.android.services.common.CommonUtils.isAppDebuggable(context)) {
                throw new IllegalArgumentException(B.a(1403));
            }
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1404), B.a(1405), null);
            return;
        }

        key = trimValue(key);

        // The cap counts distinct keys. Replacing the value of a stored key is allowed even when
        // 64 keys are held.
        if (customAttributes.size() >= MAX_ATTRIBUTES && !customAttributes.containsKey(key)) {
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1406), B.a(1407));
            return;
        }

        // A null value is stored as a fixed replacement string, because ConcurrentHashMap rejects
        // null values.
        if (value == null) {
            value = B.a(1408);
        } else {
            value = trimValue(value);
        }

        customAttributes.put(key, value);

        // The full map goes to the manager on every call, not just the changed entry.
        reportManager.writeCustomKeys(customAttributes);
    }

    /**
     * true is stored as "true", with the same trimming and limits as setCustomKey.
     */
    public void setCustomBoolean(String key, boolean value) {
        setCustomKey(key, Boolean.toString(value));
    }

    /**
     * Double.toString turns 1.5 into "1.5" and 1e10 into "1.0E10".
     */
    public void setCustomDouble(String key, double value) {
        setCustomKey(key, Double.toString(value));
    }

    public void setCustomInt(String key, int value) {
        setCustomKey(key, Integer.toString(value));
    }

    @Override
    public String getVersion() {
        return B.a(1400);
    }

    @Override
    public String getIdentifier() {
        return B.a(1427);
    }

    /**
     * A read-only view backed by the live map, so later puts show through it.
     */
    Map<String, String> getCustomAttributes() {
        return Collections.unmodifiableMap(customAttributes);
    }

    /**
     * Null unless the id manager's canCollectUserIds() returns true.
     */
    String getUserIdValue() {
        if (getIdManager().canCollectUserIds()) {
            return this.userId;
        }

        return null;
    }

    /**
     * Uses the same canCollectUserIds gate as getUserIdValue.
     */
    String getUserEmailValue() {
        if (getIdManager().canCollectUserIds()) {
            return this.userEmail;
        }

        return null;
    }

    String getUserNameValue() {
        if (getIdManager().canCollectUserIds()) {
            return this.userName;
        }

        return null;
    }

    /**
     * Submits runBackgroundChecks to the Fabric executor at IMMEDIATE priority, with this kit's
     * dependencies added to the task, and blocks the caller for up to 4 seconds. An interrupt, a
     * failure or a timeout is only logged. The future is not cancelled, so the task may still be
     * running when this returns.
     */
    private void awaitInitialization() {
        io.fabric.sdk.android.services.concurrency.PriorityCallable<Void> task;
        task = new io.fabric.sdk.android.services.concurrency.PriorityCallable<Void>() {
            @Override
            public Void call() {
                return runBackgroundChecks();
            }

            @Override
            public io.fabric.sdk.android.services.concurrency.Priority getPriority() {
                return io.fabric.sdk.android.services.concurrency.Priority.IMMEDIATE;
            }
        };

        for (io.fabric.sdk.android.services.concurrency.Dependency dependency : getDependencies()) {
            task.addDependency(dependency);
        }

        Future<Void> future = getFabric().getExecutorService().submit(task);

        io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1390), B.a(1391));

        try {
            // If the checks take 6 s, this returns after 4 s with a logged timeout while the task
            // goes on.
            future.get(4, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1396), B.a(1397), e);
        } catch (ExecutionException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1394), B.a(1395), e);
        } catch (TimeoutException e) {
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1392), B.a(1393), e);
        }
    }

    /**
     * The file is created on asyncExecutor and stays until removeInitMarker deletes it.
     */
    void createInitMarker() {
        // Uses submitAndWait, while removeInitMarker uses submitCallable and ignores its future.
        // The boolean from createFile is not used.
        asyncExecutor.submitAndWait(new Callable<Void>() {
            @Override
            public Void call() {
                initMarker.createFile();
                io.fabric.sdk.android.Fabric.getLogger().debug(B.a(6833), B.a(6834));
                return null;
            }
        });
    }

    void removeInitMarker() {
        // Any exception from the delete is caught and counted as not removed. The result is only
        // logged, because the returned future is dropped.
        asyncExecutor.submitCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    final boolean removed = initMarker.deleteFile();
                    io.fabric.sdk.android.Fabric.getLogger().debug(B.a(6821), B.a(6822) + removed);
                    return removed;
                } catch (Exception e) {
                    io.fabric.sdk.android.Fabric.getLogger().error(B.a(6823), B.a(6824), e);
                    return false;
                }
            }
        });
    }

    /**
     * Checked on the calling thread, not through asyncExecutor.
     */
    boolean hasInitMarker() {
        return initMarker.exists();
    }

    /**
     * Null when no kit of type p was found during initialize, or before initialize has run.
     */
    NativeCrashFiles getNativeCrashFiles() {
        final p kit = this.nativeCrashKit;
        if (kit != null) {
            return kit.getCrashFiles();
        }
        return null;
    }

    /**
     * The hook runs only if the crash marker exists. MarkerCheckTask deletes it, so the
     * hook fires once per marker. A null result counts as not found. Hook exceptions are logged,
     * not thrown.
     */
    private void runStartupHook() {
        // The check runs on asyncExecutor, in order with the init-marker tasks submitted there.
        Boolean openedLastTimeOrException = asyncExecutor.submitAndWait(new MarkerCheckTask(crashMarker));
        if (!Boolean.TRUE.equals(openedLastTimeOrException)) {
            return;
        }

        try {
            startupHook.run();
        } catch (Exception e) {
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1398), B.a(1399), e);
        }
    }

    /**
     * This creates crashMarker, which runStartupHook checks on the next start.
     */
    void createCrashMarker() {
        crashMarker.createFile();
    }

    /**
     * Puts the name that CommonUtils gives the level in front, then the tag, each followed by a
     * fixed separator string, then the message.
     */
    private static String formatLog(int priority, String tag, String msg) {
        return io.fabric.sdk.android.services.common.CommonUtils.logLevelName(priority) + B.a(1346) + tag + B.a(1347) + msg;
    }

    /**
     * Checks the shared instance rather than this one. A kit whose setup failed has reportManager
     * null and rejects calls.
     */
    private static boolean ensureInitialized(String messageOnFail) {
        final CrashlyticsCore instance = getInstance();
        if (instance == null || instance.reportManager == null) {
            io.fabric.sdk.android.Fabric.getLogger().error(B.a(1388), B.a(1389) + messageOnFail, null);
            return false;
        }
        return true;
    }

    /**
     * Trims first and then cuts to 1024 chars, so surrounding spaces do not count toward the
     * limit. "  abc  " becomes "abc", and null passes through as null.
     */
    private static String trimValue(String str) {
        if (str != null) {
            str = str.trim();
            if (str.length() > MAX_ATTRIBUTE_SIZE) {
                str = str.substring(0, MAX_ATTRIBUTE_SIZE);
            }
        }
        return str;
    }

    /**
     * Fails only when requireBuildId is true and buildId is null or empty. It then writes a block
     * of error lines, and initialize throws.
     */
    static boolean validateBuildId(String buildId, boolean requireBuildId) {
        if (!requireBuildId) {
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(1348), B.a(1349));
            return true;
        } else if (!io.fabric.sdk.android.services.common.CommonUtils.isNullOrEmpty(buildId)) {
            return true;
        } else {
            // These lines go straight to android.util.Log at error level, not through the Fabric
            // logger used elsewhere in this class.
            android.util.Log.e(B.a(1350), B.a(1351));
            android.util.Log.e(B.a(1352), B.a(1353));
            android.util.Log.e(B.a(1354), B.a(1355));
            android.util.Log.e(B.a(1356), B.a(1357));
            android.util.Log.e(B.a(1358), B.a(1359));
            android.util.Log.e(B.a(1360), B.a(1361));
            android.util.Log.e(B.a(1362), B.a(1363));
            android.util.Log.e(B.a(1364), B.a(1365));
            android.util.Log.e(B.a(1366), B.a(1367));
            android.util.Log.e(B.a(1368), B.a(1369));
            android.util.Log.e(B.a(1370), B.a(1371));
            android.util.Log.e(B.a(1372), B.a(1373));
            android.util.Log.e(B.a(1374), B.a(1375));
            android.util.Log.e(B.a(1376), B.a(1377));
            android.util.Log.e(B.a(1378), B.a(1379));
            android.util.Log.e(B.a(1380), B.a(1381));
            android.util.Log.e(B.a(1382), B.a(1383));
            android.util.Log.e(B.a(1384), B.a(1385));
            android.util.Log.e(B.a(1386), B.a(1387));
        }

        return false;
    }

    /**
     * Returns whether the marker existed and deletes it when it did, so a second call on the same
     * marker returns false. It returns true once deleteFile has been called, whatever deleteFile
     * returns.
     */
    private static final class MarkerCheckTask implements Callable<Boolean> {
        private final MarkerFile marker;

        public MarkerCheckTask(MarkerFile markerFile) {
            this.marker = markerFile;
        }

        @Override
        public Boolean call() {
            if (!marker.exists()) {
                return false;
            }
            io.fabric.sdk.android.Fabric.getLogger().debug(B.a(3380), B.a(3381));
            marker.deleteFile();
            return true;
        }
    }

}
