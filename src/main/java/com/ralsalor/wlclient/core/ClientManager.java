/*
 * Keeps one process-wide instance, built by init, which first tears down any earlier instance's
 * report timer and lifecycle callbacks and then sets up ConfigStore, ClientFactory and Analytics.
 * The instance holds a name-keyed table of challenge handlers (four defaults are registered at
 * construction), loads certificates from assets or a configured root directory into ClientFactory,
 * and on API 14+ counts resumed activities to tell foreground from background. A Timer runs
 * ReportTask at a fixed rate; each run sends a signed report only while an activity is resumed and
 * a token exists. Changing the server URL releases every handler and clears credentials.
 * getInstance throws until init has run.
 */
package com.ralsalor.wlclient.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ralsalor.common.Analytics;
import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.common.security.CryptoManager;
import com.ralsalor.common.security.TokenStorage;
import com.ralsalor.util.AppUtils;
import com.ralsalor.wlclient.ClientFactory;
import com.ralsalor.wlclient.HeaderProvider;
import com.ralsalor.wlclient.ReportSender;
import com.ralsalor.wlclient.ResponseListener;
import com.ralsalor.wlclient.auth.AuthManager;
import com.ralsalor.wlclient.auth.ServerTimeHandler;
import com.ralsalor.wlclient.auth.SessionInfo;
import com.ralsalor.wlclient.challenge.ChallengeHandler;
import com.ralsalor.wlclient.challenge.HttpChallengeHandler;
import com.ralsalor.wlclient.challenge.JsonChallengeHandler;
import com.ralsalor.wlclient.data.DataStore;
import com.ralsalor.wlclient.data.DataStores;
import com.ralsalor.wlclient.handlers.AuthenticityChallengeHandler;
import com.ralsalor.wlclient.handlers.CredentialChallengeHandler;
import com.ralsalor.wlclient.handlers.PromptChallengeHandler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import strings.StringTable;

/**
 * This is the main 'hub' class that acts as the container for the various challenge handlers and other global variables.
 */
public class ClientManager {
    /**
     * Public monitor for callers to share; nothing in this class synchronizes on it.
     */
    public static final Object LOCK = new Object();
    private static ClientSettings LOG = ClientSettings.getInstance(ClientManager.class.getSimpleName());
    /**
     * Set only by init and cleared by reset; getInstance throws while it is null.
     */
    private static ClientManager instance = null;

    private Context context;

    /**
     * Keyed by handler name, so adding a handler whose name is already present replaces the
     * earlier one.
     */
    private Hashtable<String, ChallengeHandler> handlers;
    /**
     * Stays null below API 14 because the constructor only creates and registers the tracker
     * there; isAppInBackground only dereferences it on those versions.
     */
    ActivityTracker activityCallbacks = null;
    private Timer timer;
    /**
     * Defaults to 420 s (7 minutes), but the constructor never schedules anything, so no report
     * runs until setReportInterval is called.
     */
    private int reportIntervalSeconds = 420;
    private JSONObject jsonConfig = null;

    public Context getContext() {
        return context;
    }

    protected Hashtable<String, ChallengeHandler> getHandlers() {
        return handlers;
    }

    /**
     * Re-initializing is allowed: reset stops the old timer and unregisters the old tracker before
     * the new instance registers its own, so two trackers never both count activities. The context
     * must yield an Application from getApplicationContext, or the casts here and in the
     * constructor throw ClassCastException.
     */
    public static ClientManager init(Context context) {
        if (instance != null) {
            LOG.debug(StringTable.get(6584));
            reset(); // release existing instance, so that it can be reinitialized
        }
        instance = new ClientManager(context);
        ConfigStore.init(context);
        ConfigStore.getInstance().setValue(StringTable.get(6585), StringTable.get(6586));
        ClientFactory.init(context);
        AppUtils.resetResourceBundle();
        Analytics.init((Application) context.getApplicationContext());
        return instance;
    }

    public static ClientManager getInstance() {
        if (instance == null) {
            throw new RuntimeException(StringTable.get(6589));
        }
        return instance;
    }

    /**
     * Stops the old instance's report timer and removes its lifecycle callbacks, then drops the
     * static reference.
     */
    protected static void reset() {
        // Passing 0 cancels the timer, and because scheduleReporting needs a positive interval no
        // new one is created. reset assumes instance is non-null, which init checks before calling
        // it.
        instance.setReportInterval(0);
        if (instance.activityCallbacks != null) {
            ((Application) instance.context.getApplicationContext()).unregisterActivityLifecycleCallbacks(instance.activityCallbacks);
        }
        instance = null;
    }

    /**
     * Loads a certificate from the application's assets, or from the configured directory.
     *
     * @param path the relative path to the certificate file
     *
     */
    public void loadCertificate(String path) {
        InputStream inputStream = null;

        try {
            // Clearing first means a failed open or parse leaves ClientFactory with no certificate
            // rather than the one from an earlier call.
            ClientFactory.getInstance().setCertificate(null);

            if (ConfigStore.getInstance().useFileSystem()) {
                String fullPath = ConfigStore.getInstance().getRootPath() + StringTable.get(6600) + path;
                inputStream = new FileInputStream(fullPath);
            } else {
                inputStream = context.getAssets().open(path);
            }

        } catch (Exception e) {
            // The cause is dropped; callers only get the formatted message with the path.
            throw new IllegalArgumentException(String.format(StringTable.get(6602), path));
        }

        try {
            Certificate certificate = parseCertificate(inputStream);
            ClientFactory.getInstance().setCertificate(certificate);
        } catch (Exception e) {
            // Also catches the IllegalArgumentException from parseCertificate and replaces its
            // message with this one.
            throw new IllegalArgumentException(String.format(StringTable.get(6601)));
        } finally {
            try {
                // Close failures are ignored so they cannot hide the result of the parse.
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Loads a certificate array from the application's assets, or from the configured directory.
     *
     * @param paths the relative paths to the certificate files
     */
    public void loadCertificates(final String[] paths) {

        // Only X509Certificate instances are kept; any other certificate type that parses is
        // silently left out.
        final List<Certificate> certificateList = new ArrayList<Certificate>();

        final List<Certificate> certFailures = new ArrayList<Certificate>();
        final List<String> fileFailures = new ArrayList<String>();

        // A null array does nothing at all, leaving ClientFactory's certificates as they were.
        if (paths != null) {

            final Certificate[] certificateArray = new Certificate[paths.length];

            // Load the certificates found in the 'paths' array
            InputStream inputStream = null;
            Certificate certificate = null;
            // Each path is opened and parsed on its own; failures are collected instead of thrown
            // so the remaining paths still load.
            for (String path : paths) {
                try {
                    if (ConfigStore.getInstance().useFileSystem()) {
                        String fullPath = ConfigStore.getInstance().getRootPath() + StringTable.get(6607) + path;
                        inputStream = new FileInputStream(fullPath);
                    } else {
                        inputStream = context.getAssets().open(path);
                    }
                } catch (Exception e) {
                    fileFailures.add(path);
                }
                try {
                    certificate = parseCertificate(inputStream);
                    if (certificate != null) {
                        if (certificate instanceof X509Certificate) {
                            certificateList.add(certificate);
                        }
                    }
                } catch (Exception e) {
                    certFailures.add(certificate);
                } finally {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // The setter and both failure checks share one catch, which picks the message by
            // whether anything loaded. Example: three paths, one missing file, two that parse: two
            // certificates are set, fileFailures has one entry, the throw is caught, the list is
            // non-empty, so the partial-failure message with the cause is thrown and the two
            // certificates stay installed. If none loaded, the certificate is reset to null before
            // throwing.
            try {
                //Initialize the Client Factory, even if it was not provided with certificates.
                ClientFactory.getInstance().setCertificates(certificateList.toArray(new Certificate[0]));

                if (certFailures.size() != 0) {
                    throw new IllegalArgumentException(StringTable.get(6609) + certFailures);
                }

                if (fileFailures.size() != 0) {
                    throw new IllegalArgumentException(StringTable.get(6608));
                }

            } catch (Exception e) {
                if (certificateList.isEmpty()) {
                    ClientFactory.getInstance().setCertificate(null);
                    throw new IllegalArgumentException(String.format(StringTable.get(6610)));
                } else {// one or more certificates loaded OK, but some failed
                    throw new IllegalArgumentException(String.format(StringTable.get(6611) + e.toString()));
                }
            }
        }
    }

    /**
     * Parses a certificate from the given stream.
     *
     * @param inputStream the input stream for certificate
     * @return a Certificate object
     */
    private Certificate parseCertificate(final InputStream inputStream) {
        // Only CertificateException is translated; other runtime failures from the factory
        // propagate unchanged to the caller.
        Certificate certificate = null;
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance(StringTable.get(6587));
            certificate = certificateFactory.generateCertificate(inputStream);

        } catch (CertificateException e) {
            // Clears ClientFactory's certificate on a parse failure, so a bad entry during
            // loadCertificates can wipe a previously set certificate until setCertificates runs
            // after the loop.
            ClientFactory.getInstance().setCertificate(null); // reset the certificate
            throw new IllegalArgumentException(String.format(StringTable.get(6588)));
        }


        if (certificate != null) {
            return certificate;
        }

        return null;
    }

    /**
     * Report results are only logged; a failed report is neither retried nor passed on to the app.
     */
    class LoggingListener implements ResponseListener {
        @Override
        public void onError(ErrorResponse err) {
            LOG.debug(StringTable.get(369) + err.toString());
        }

        @Override
        public void onSuccess(HttpResponse res) {
            LOG.debug(StringTable.get(370));
        }
    }

    /**
     * Runs on the Timer's own thread, not the main thread.
     */
    class ReportTask extends TimerTask {
        private Context context = null;

        ReportTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            AuthManager authManager = AuthManager.getInstance();
            String token = authManager.getToken();
            // Reports are skipped while no activity is resumed or no token is stored, so a
            // backgrounded or signed-out app sends nothing.
            if (isAppInBackground() || token == null) {
                return;
            }

            KeyValues options = new KeyValues();
            // If signing throws, the report is still sent, just without the signature parameter.
            try {
                SessionInfo session = new SessionInfo();
                String signature = CryptoManager.getInstance().sign(session.toJson(), token);
                options.addParameter(StringTable.get(451), signature);
            } catch (Exception e) {
                LOG.debug(StringTable.get(452));
            }
            options.addParameter(StringTable.get(453), StringTable.get(454));
            LoggingListener listener = new LoggingListener();
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return;
            }
            // Built from the current ConfigStore and the manager's context at run time, so a
            // server URL change affects the next report.
            ReportSender reportSender = new ReportSender(listener, options, ConfigStore.getInstance(),
                clientManager.getContext());
            reportSender.send(StringTable.get(455), true);
        }
    }

    /**
     * The running timer is always cancelled, so the first report after this call comes one full
     * new interval later; zero or a negative value stops reporting.
     */
    public void setReportInterval(int seconds) {
        reportIntervalSeconds = seconds;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        scheduleReporting();
    }

    private void scheduleReporting() {
        if (timer == null && reportIntervalSeconds > 0) {
            timer = new Timer();
            // Delay and period are in milliseconds: 420 s gives 420000 ms. The int product
            // overflows above 2147483 s and turns negative, which Timer rejects with
            // IllegalArgumentException. Fixed-rate scheduling runs late executions back to back to
            // keep the average rate.
            timer.scheduleAtFixedRate(new ReportTask(context), reportIntervalSeconds * 1000,
                reportIntervalSeconds * 1000);
        }
    }

    /**
     * Counts resumes minus pauses; zero means no activity is resumed. The count starts at zero
     * whatever is already on screen at registration, and it touches zero briefly between one
     * activity pausing and the next resuming.
     */
    class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Written by lifecycle callbacks on the main thread and read by ReportTask on the timer
         * thread; volatile makes the latest count visible there.
         */
        private volatile int resumedCount = 0;

        public boolean isInBackground() {
            return resumedCount == 0;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LOG.debug(StringTable.get(323) + activity.getClass().getName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LOG.debug(StringTable.get(324) + activity.getClass().getName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumedCount--;
            LOG.debug(StringTable.get(325) + activity.getClass().getName() + StringTable.get(
                326) + resumedCount);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedCount++;
            LOG.debug(StringTable.get(327) + activity.getClass().getName() + StringTable.get(
                328) + resumedCount);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LOG.debug(StringTable.get(329) + activity.getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LOG.debug(StringTable.get(330) + activity.getClass().getName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LOG.debug(StringTable.get(331) + activity.getClass().getName());
        }
    }

    /**
     * Reads the current instance, so init must have run. Below API 14 there is no tracker, so it
     * logs and answers true, which makes every ReportTask run skip.
     */
    public static boolean isAppInBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return instance.activityCallbacks.isInBackground();
        }
        LOG.error(StringTable.get(6590));
        return true;
    }

    /**
     * Added through addHandler, so a later handler with the same name overrides any of these
     * defaults.
     */
    private void registerDefaultHandlers() {
        addHandler(new PromptChallengeHandler(StringTable.get(6591)));
        addHandler(new AuthenticityChallengeHandler(StringTable.get(6592)));
        addHandler(new CredentialChallengeHandler(StringTable.get(6593)));
        addHandler(new ServerTimeHandler(StringTable.get(6594)));
    }

    /**
     * A null handler or a null name is logged and rejected with a RuntimeException, leaving the
     * table unchanged.
     */
    public void addHandler(ChallengeHandler handler) {
        if (handler == null) {
            LOG.error(StringTable.get(6598));
            throw new RuntimeException(StringTable.get(6599));
        }
        String name = handler.getName();
        if (name == null) {
            LOG.error(StringTable.get(6596));
            throw new RuntimeException(StringTable.get(6597));
        }
        handlers.put(name, handler);
    }

    public ChallengeHandler getHandler(String name) {
        // The explicit null check is needed because Hashtable.get throws NullPointerException on a
        // null key.
        return name == null ? null : handlers.get(name);
    }

    /**
     * Returns null both when no handler has that name and when the one registered is not a
     * JsonChallengeHandler.
     */
    public JsonChallengeHandler getJsonChallengeHandler(String name) {
        ChallengeHandler handler = getHandler(name);
        if (handler == null) {
            return null;
        }

        if (handler instanceof JsonChallengeHandler) {
            return (JsonChallengeHandler) handler;
        }
        return null;
    }

    public HttpChallengeHandler getHttpChallengeHandler(String name) {
        ChallengeHandler handler = getHandler(name);
        if (handler == null) {
            return null;
        }

        if (handler instanceof HttpChallengeHandler) {
            return (HttpChallengeHandler) handler;
        }
        return null;
    }

    /**
     * Hashtable iteration order is unspecified, so when several HTTP handlers accept the same
     * response, which one is returned is not defined.
     */
    public HttpChallengeHandler findHandlerFor(HttpResponse response) {
        for (Map.Entry<String, ChallengeHandler> handlerEntry : handlers.entrySet()) {
            ChallengeHandler handler = handlerEntry.getValue();
            if (handler instanceof HttpChallengeHandler) {
                HttpChallengeHandler httpChallengeHandler = (HttpChallengeHandler) handler;
                if (httpChallengeHandler.checkResponse(response)) {
                    return httpChallengeHandler;
                }
            }
        }
        return null;
    }

    public boolean hasHandlerFor(HttpResponse response) {
        return findHandlerFor(response) != null;
    }

    /**
     * One of two suffixes is appended depending on how the URL ends, the result is stored, and the
     * session is reset so the new server needs fresh authentication.
     */
    public void setServerUrl(URL url) {
        String newValue = url.toString();
        LOG.debug(StringTable.get(6603) + newValue);
        if (newValue.endsWith(StringTable.get(6604))) {
            newValue = newValue + StringTable.get(6605);
        } else {
            newValue += StringTable.get(6606);
        }
        ConfigStore.getInstance().setServerUrl(newValue);
        resetSession();
    }

    /**
     * Headers are reset first, then every handler is released, then stored credentials are
     * cleared.
     */
    private void resetSession() {
        LOG.debug(StringTable.get(6595));
        HeaderProvider.reset(getContext());
        for (ChallengeHandler handler : getHandlers().values()) {
            handler.release();
        }
        AuthManager.getInstance().clearCredentials();
    }

    public URL getServerUrl() {
        URL serverUrl = null;
        try {
            serverUrl = new URL(ConfigStore.getInstance().getServerUrl());
        } catch (MalformedURLException e) {
            // A stored value that does not parse as a URL surfaces as an unchecked
            // RuntimeException without the cause.
            throw new RuntimeException(StringTable.get(6612));
        }
        return serverUrl;
    }

    public String getStoredToken() {
        TokenStorage storage = TokenStorage.getInstance();
        return storage.getToken(context);
    }

    public void storeToken(String token) {
        TokenStorage storage = TokenStorage.getInstance();
        storage.saveToken(token, context);
    }

    public CookieStore getCookieStore() {
        // The HTTP client's cookie jar must be a java.net.CookieManager, or this cast throws
        // ClassCastException.
        CookieManager cookieManager = (CookieManager) ClientFactory.getInstance().getHttpClient().cookieJar();
        return cookieManager.getCookieStore();
    }

    public DataStore getDataStore() {
        return DataStores.getDefault();
    }

    /**
     * Private so that init is the only way to create an instance; the handler table is filled
     * before the tracker is registered.
     */
    private ClientManager(final Context context) {
        this.context = context; //the android context is held in clientManager.

        this.handlers = new Hashtable<String, ChallengeHandler>();
        this.registerDefaultHandlers();

        // on ICS or higher we use ActivityLifecycleCallbacks to monitor activity lifecycle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application app = (Application) context.getApplicationContext();
            activityCallbacks = new ActivityTracker();
            app.registerActivityLifecycleCallbacks(activityCallbacks);
        }
    }

}
