package com.talratia.otrf.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

import com.talratia.otrf.binxml.BinaryXmlParser;
import com.talratia.otrf.codec.LazyStrings;

import strings.StringTable;

/** Loads an XML document of a package, either from its APK file or from its resources.
 */

public final class PackageXmlLoader {

    /** Enables/disables loading of XML document from APK instead of app resources.
     */
    private static boolean zipEnabled;

    PackageXmlLoader() {}

    /** Logs a message.
     * @param message is a message to log.
     */
    private static void logMessage(String message) {
        Logger.log(LazyStrings.zipLogPrefix.get() + StringTable.get(2572) + message);
    }

    /** Enables or disables XML documents loading from APK file.
     *
     * @param enabled should be enabled or disabled.
     * @return always <code>true</code>.
     */
    private static boolean setZipEnabled(boolean enabled) {
        // Shared by all callers. loadXml clears it after one failed APK attempt, so using the APK
        // again needs another call here.
        zipEnabled = enabled;
        logMessage(LazyStrings.zipEnabledMessage.get() + zipEnabled);
        return true;
    }

    /** Opens the XML document at the given path directly from the APK file of the package,
     * whose path is taken from {@link PackageManager#getPackageInfo(String, int)}.
     * @param packageManager is a package manager to use.
     * @param packageName is a package name to load document of.
     * @param path is a full path of XML document within APK file.
     * @return an instance of {@link XmlPullParser} encapsulating the XML document found at APK,
     * or <code>null</code> if it could not be opened.
     */
    private static XmlPullParser openFromApk(PackageManager packageManager, String packageName, String path) {
        PackageInfo packageInfo;
        try {
            // Only applicationInfo.sourceDir is used from the result.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ex) {
            logMessage(LazyStrings.packageInfoErrorPrefix.get() + packageName);
            return null;
        }
        final String sourceDir = packageInfo.applicationInfo.sourceDir;

        // Only a source path with the expected suffix is opened as a zip. Any other path is logged
        // and gives null.
        if (sourceDir.endsWith(StringTable.get(2571))) {
            logMessage(LazyStrings.openingApkMessage.get() + sourceDir);

            // Open APK as a Zip file.
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(sourceDir);
            } catch (IOException e) {
                logMessage(LazyStrings.zipOpenErrorPrefix.get() + e.getMessage());
                return null;
            }

            // Open XML entry as a stream.
            ZipEntry xmlEntry = zipFile.getEntry(path);
            if (xmlEntry == null) {
                logMessage(LazyStrings.zipEntryErrorPrefix.get() + path);
                return null;
            }
            InputStream in;
            try {
                in = zipFile.getInputStream(xmlEntry);
            } catch (IOException e) {
                logMessage(LazyStrings.zipEntryErrorPrefix.get() + e.getMessage());
                return null;
            }

            final BinaryXmlParser parser = new BinaryXmlParser();
            parser.open(in);
            return parser;
        } else {
            logMessage(LazyStrings.invalidPathMessage.get() + sourceDir);
        }
        return null;
    }

    /** Opens XML document resource specified by input parameters.
     * @param resources is an Android resources loader to use.
     * @param path is a full path of XML document within APK file.
     * @return an instance of {@link XmlPullParser} encapsulating the XML document, or <code>null</code> on failure.
     */
    private static XmlPullParser openFromResources(Resources resources, String path) {
        XmlResourceParser parser = null;
        try {
            // A failure is logged and gives null.
            parser = resources.getAssets().openXmlResourceParser(path);
        } catch (IOException ex) {
            logMessage(LazyStrings.resourceXmlErrorPrefix.get() + ex.getMessage());
        }
        return parser;
    }

    /** Validates input parameters.
     * @param packageManager is a package manager to use.
     * @param resources is an Android resources loader to use.
     * @param packageName is a name of package to find.
     * @param path is a full path of XML document within APK file.
     * @return boolean value indicating whether input parameters validated, <code>true</code> if input parameters are valid.
     */
    private static Boolean validateArgs(PackageManager packageManager, Resources resources, String packageName, String path) {
        // Validate PackageManager.
        if (packageManager == null) {
            logMessage(LazyStrings.nullManagerMessage.get());
            return false;
        }

        // Validate Resources.
        if (resources == null) {
            logMessage(LazyStrings.nullResourcesMessage.get());
            return false;
        }

        // Validate package name.
        if (packageName.isEmpty()) {
            logMessage(LazyStrings.emptyPackageMessage.get());
            return false;
        }

        // Validate path.
        if (path.isEmpty()) {
            logMessage(LazyStrings.invalidPathMessage.get());
            return false;
        }

        return true;
    }

    /** Opens XML document resource specified by input parameters.
     * When loading from the APK file is enabled it is tried first; if that fails, it is
     * disabled for later calls and the app resources are used.
     *
     * @param packageManager is a package manager to use.
     * @param resources is an Android resources loader to use.
     * @param packageName is a name of package to find.
     * @param path is a full path of XML document within APK file.
     * @return an instance of {@link XmlPullParser} encapsulating the XML document, or <code>null</code> on failure.
     */
    public static XmlPullParser loadXml(PackageManager packageManager, Resources resources, String packageName, String path) {
        // Log requested package name and path.
        logMessage(String.format(LazyStrings.requestFormat.get(), packageName, path));

        // Validate input parameters.
        if (!validateArgs(packageManager, resources, packageName, path)) {
            // Rejects a null manager or null resources and an empty name or path. packageName and
            // path themselves must be non-null.
            return null;
        }

        // Log values that affect approach how to load the XML resource.
        logMessage(String.format(LazyStrings.stateFormat.get(),
                zipEnabled, Build.VERSION.SDK_INT, Build.MANUFACTURER.toLowerCase(), Build.MODEL.toLowerCase()));

        XmlPullParser parser;

        // Check using Zip.
        if (zipEnabled) {
            // The APK is tried first. A null result for any reason turns the APK route off for all
            // later calls.
            parser = openFromApk(packageManager, packageName, path);
            if (parser != null) {
                return parser;
            }

            // Do not attempt to use Zip anymore in future calls, use old method instead.
            zipEnabled = false;
            logMessage(LazyStrings.zipDisabledMessage.get() + zipEnabled);
        }

        // Used both when the APK route is off and after it fails.
        return openFromResources(resources, path);
    }

    static {
        // Runs once when the class loads, before any method here reads StringTable.
        StringTable.initClass(PackageXmlLoader.class, 74);
    }
}
