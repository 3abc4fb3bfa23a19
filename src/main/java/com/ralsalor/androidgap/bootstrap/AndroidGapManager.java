/*
 * Boots the hybrid runtime. getInstance builds one shared manager, and its constructor sets up the
 * settings, configuration, security and client singletons from the application context.
 * initializeAsync then installs or verifies the bundle on a background thread and passes an
 * InstallResult to the caller's callback on the main thread. The initialized flag becomes true
 * only when that step finishes without an exception, and getDeviceId refuses to run before then.
 */
package com.ralsalor.androidgap.bootstrap;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.ralsalor.androidgap.ActivityBinder;
import com.ralsalor.androidgap.BootstrapException;
import com.ralsalor.androidgap.BundleInstaller;
import com.ralsalor.androidgap.router.CallRouter;
import com.ralsalor.androidgap.router.PluginCall;
import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;
import com.ralsalor.common.security.SecurityInitializer;
import com.ralsalor.util.AppUtils;
import com.ralsalor.wlclient.ClientFactory;
import com.ralsalor.wlclient.core.ClientManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

import yxoteagt.B;

public class AndroidGapManager {

    private static AndroidGapManager instance;
    private static String primaryFileName;
    private static String secondaryFileName;
    private static String fileBaseDirectory;
    private boolean initialized = false;
    private ClientSettings logger = ClientSettings.getLogger(B.a(3302));

    private Context appContext;

    // Assigns the static field values
    static {
        B.a(AndroidGapManager.class, 135);
    }

    /**
     * Order is fixed: the settings and configuration stores come first, then security setup, then
     * the client factory and manager. A security setup failure is only logged, so construction
     * still completes.
     */
    private AndroidGapManager(Context context) {
        ClientSettings.init(context.getApplicationContext());
        ConfigStore.init(context.getApplicationContext());

        appContext = context;

        logger.verbose(B.a(3303));

        try {
            SecurityInitializer.init();
        } catch (Exception e) {
            logger.error(B.a(3304));
        }

        ClientFactory.init(context.getApplicationContext());
        ClientManager.init(context.getApplicationContext());
    }

    /**
     * Synchronized so that threads racing on the first call get the same instance. The context
     * passed on later calls is ignored.
     */
    public synchronized static AndroidGapManager getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidGapManager(context);
        }
        return instance;
    }

    public void setServerUrl(URL serverUrl) {
        ClientManager.getInstance().setServerUrl(serverUrl);
    }

    public URL getServerUrl() {
        return ClientManager.getInstance().getServerUrl();
    }

    /**
     * Lets callers reach the manager without creating it; it throws until getInstance has run
     * once.
     */
    public static AndroidGapManager requireInstance() {
        if (instance == null) {
            throw new IllegalStateException(B.a(3308));
        }
        return instance;
    }

    public void initializeAsync(Context context, InitCallback initCallback) {
        // Uses the shared thread pool rather than the serial default executor. It passes the
        // application context so the task keeps no reference to an Activity.
        new InitTask(initCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context.getApplicationContext());
    }

    /**
     * doInBackground runs the install step off the main thread, and onPostExecute delivers the
     * result on the main thread. A null callback is allowed and means no notification.
     */
    private class InitTask extends AsyncTask<Context, Void, InstallResult> {

        private InitCallback listener = null;

        InitTask(InitCallback listener) {
            this.listener = listener;
        }

        protected InstallResult runInitialization(Context... params) {
            return initializeInternal(params[0]);
        }

        protected void notifyListener(InstallResult result) {
            if (listener != null) {
                listener.onComplete(result);
            }
        }

        @Override
        protected InstallResult doInBackground(Context... ctx) {
            return runInitialization(ctx);
        }

        @Override
        protected void onPostExecute(InstallResult result) {
            notifyListener(result);
        }

    }

    /**
     * Anything the configuration store throws, errors included, is wrapped in
     * IllegalStateException with the cause kept.
     */
    public String getDeviceId() {
        if (initialized == false) {
            throw new IllegalStateException(B.a(3321));
        }

        String deviceId;
        try {
            deviceId = ConfigStore.getInstance().getDeviceId();
        } catch (Throwable t) {
            throw new IllegalStateException(B.a(3320), t);
        }

        return deviceId;
    }

    public void attachToActivity(Activity activity) {
        ActivityBinder.getInstance().attach(activity);
    }

    public void detachFromActivity() {
        ActivityBinder.getInstance().detach();
    }

    public void callNative(String action, JSONObject args) {
        // The call has no callback id, so the router matches it only to sticky subscriptions with
        // a null tag. If there are none, the call is queued until one registers.
        CallRouter.getInstance().deliverSticky(new PluginCall(action, args, null));
    }

    public Boolean isCordovaAvailable() {
        try {
            Class.forName(B.a(3322));
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * The engine class and its String-taking method are found by reflection. If the engine is not
     * of that class, the cast throws, and the error is logged and rethrown. The script itself runs
     * later on the UI thread, where a failure is only logged.
     */
    public void evaluateJavascript(String js, CordovaWebView webView, Activity activity) throws ClassNotFoundException, NoSuchMethodException {

        try {
            // Make sure that we don't crash the app if the WebView does not support Javascript evaluation
            Class<?> evalClass = Class.forName(B.a(3317)); //$NON-NLS-1$
            final Object engine = evalClass.cast(webView.getEngine());
            final Method method = evalClass.getMethod(B.a(3318), String.class);
            Runnable jsEval = new Runnable() {
                public void run() {
                    try {
                        method.invoke(engine, js);
                    } catch (Exception e) {
                        logger.error(B.a(1206) + e.getMessage()); //$NON-NLS-1$
                    }
                }
            };
            activity.runOnUiThread(jsEval);

        } catch (Exception e) {
            logger.error(B.a(3319) + e.getMessage()); //$NON-NLS-1$
            throw e;
        }
    }

    /**
     * Synchronized so that overlapping init tasks run one after another. The result stays "ready"
     * unless something is caught. A BootstrapException supplies its own status and extras; any
     * other throwable becomes a failure with no extras, and initialized stays false.
     */
    private synchronized InstallResult initializeInternal(Context context) {
        InstallResult result = new InstallResult(InstallResult.STATUS_READY, B.a(3309));

        try {
            BundleInstaller installer = new BundleInstaller(context);

            // On a fresh install, the current API level is recorded only while the stored long is
            // still zero.
            if (installer.needsInstall()) {
                installer.installBundled();
                if(0 == ConfigStore.getInstance().getLong(B.a(3310)))
                    ConfigStore.getInstance().put(B.a(3311), Build.VERSION.SDK_INT);
            } else {
                // Runs only on API level 21 and above, where the no-backup directory exists, and
                // only when the device level is above the value read from the store.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT > ConfigStore.getInstance().getLong(B.a(3312))) {
                    AppUtils.copyPath(context.getFilesDir(), context.getNoBackupFilesDir());
                    ConfigStore.getInstance().put(B.a(3313), Build.VERSION.SDK_INT);
                }

                moveLegacyFiles();
            }

            if (ConfigStore.getInstance().isAvailable()) {
                installer.verifyBundle();
            } else {
                logger.info(B.a(3314));
            }
            ConfigStore.getInstance().markInitialized();
            this.initialized = true;
        } catch (BootstrapException e) {
            logger.error(e.getMessage());

            result = buildResult(e.getStatus(), e.getExtras(), context);

        } catch (Throwable t) {
            logger.error(t.getMessage());
            result = buildResult(InstallResult.STATUS_FAILED, null, context);
        }

        return result;
    }

    /**
     * Acts only in file-system mode with no bundle directory present. In that case the directory
     * at the stored old path is renamed into place, and the rename result is not checked. The
     * final put runs in every case.
     */
    private void moveLegacyFiles() {
        ConfigStore cfg = ConfigStore.getInstance();
        if (cfg.useFileSystem()) {
            File bundleDir = new File(cfg.getBundlePath());
            if (!bundleDir.exists()) {
                String oldPath = cfg.getValue(B.a(3315));
                if (oldPath != null) {
                    new File(oldPath).renameTo(bundleDir);
                }
            }
        }

        cfg.put(B.a(3316), null);
    }

    private InstallResult buildResult(int status, Map<String, Object> extras, Context context) {
        String message;

        if (status != InstallResult.STATUS_LOW_STORAGE) {
            message = AppUtils.getResourceString(primaryFileName, context);

            // Falls back to the base directory joined with the resource name when the lookup
            // returns null or the fixed marker value.
            if ((message == null) || (message.equals(B.a(3305)))) {
                message = fileBaseDirectory + primaryFileName;
            }

        } else { // low storage status
            // Precondition: extras must be non-null and hold a Long under EXTRA_REQUIRED_BYTES, or
            // unboxing throws.
            long requiredBytes = (Long) extras.get(InstallResult.EXTRA_REQUIRED_BYTES);
            // A formatted message with one format argument
            DecimalFormat df = new DecimalFormat(B.a(3306));
            // The size is shown in mebibytes: 5242880 / 1048576.0 = 5.0, which the decimal pattern
            // formats as the single argument.
            message = AppUtils.getFormattedResourceString(secondaryFileName, df.format(requiredBytes / 1048576.0), context);

            if ((message == null) || (message.equals(B.a(3307)))) {
                message = fileBaseDirectory + secondaryFileName;
            }
        }
        return new InstallResult(status, message, extras);
    }
}
