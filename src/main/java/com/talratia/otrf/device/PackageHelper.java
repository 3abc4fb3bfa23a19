/*
 * Answers questions about the running app or a named package through PackageManager,
 * ApplicationInfo and Environment, logging each failed lookup through Logger.log. Most methods
 * return a StringTable default, 0, null or an empty array instead of throwing. createDataDir
 * builds on getExternalStorageDir, which uses getTargetSdkVersion to choose between the shared and
 * the app-specific external directory. openXmlResource sends a resource path to PackageXmlLoader,
 * a raw resource or an asset, and getAttributeValues scans the XML at LazyStrings.defaultXmlPath.
 * No state is kept between calls.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.talratia.otrf.codec.LazyStrings;

import strings.StringTable;

public final class PackageHelper extends DeviceBase {
    PackageHelper() {}

    /**
     * If the ApplicationInfo lookup throws, the StringTable default set before the try is returned
     * and the error is logged; getNativeLibraryDir follows the same pattern.
     */
    private static String getDataDir(Context context) {
        String dataDir = StringTable.get(1323);
        PackageManager pm = context.getPackageManager();
        try{
            dataDir = pm.getApplicationInfo(context.getPackageName(), 0).dataDir;
        } catch(Exception e) {
            Logger.log(LazyStrings.appInfoErrorPrefix.get() + e.getMessage());
        }
        return dataDir;
    }

    private static String getNativeLibraryDir(Context context) {
        String nativeLibraryDir = StringTable.get(1322);
        PackageManager pm = context.getPackageManager();
        try{
            nativeLibraryDir = pm.getApplicationInfo(context.getPackageName(), 0).nativeLibraryDir;
        } catch(Exception e) {
            Logger.log(LazyStrings.appInfoErrorPrefix.get() + e.getMessage());
        }
        return nativeLibraryDir;
    }

    private static String getExternalStorageDir(Context context) {
        String externalStorageDir = StringTable.get(1321);
        // Legacy storage applies below Q, or on Q and later only when the app targets exactly Q
        // and isExternalStorageLegacy holds. For example, SDK 30 with target 29 and the legacy
        // flag set is legacy, while target 30 is not; a target of 0 from a failed lookup leaves
        // only devices below Q as legacy.
        boolean isLegacyExternalStorage = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                 (getTargetSdkVersion(context) == Build.VERSION_CODES.Q) && Environment.isExternalStorageLegacy());

        if (isLegacyExternalStorage) {
            try {
                externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            } catch (Exception e) {
                Logger.log(LazyStrings.externalStorageErrorPrefix.get() + e.getMessage());
            }
        }
        // On Q and later, a null or empty value left by the step above is replaced by the
        // app-specific external files directory. getExternalFilesDir can return null, and the
        // resulting exception is caught and logged, keeping the prior value.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (externalStorageDir == null || externalStorageDir.isEmpty())) {
            try {
                externalStorageDir = context.getExternalFilesDir(null).getAbsolutePath();
            } catch (Exception e) {
                Logger.log(LazyStrings.externalFilesErrorPrefix.get() + e.getMessage());
            }
        }
        return externalStorageDir;
    }

    /**
     * dirName must not be null, since isEmpty is called on it outside the try.
     */
    private static String createDataDir(Context context, String dirName) {
        String packageName = context.getPackageName();
        String dataDir = getExternalStorageDir(context) + StringTable.get(1324) + packageName;
        if(!dirName.isEmpty()) {
            dataDir += StringTable.get(1325) + dirName;
        }
        try{
            File folder = new File(dataDir);
            // mkdirs also returns false when the folder already exists, so this only logs and the
            // path is still returned; only an exception replaces it with a StringTable value.
            if(!folder.mkdirs()) {
                Logger.log(LazyStrings.mkdirsErrorPrefix.get());
            }
        } catch(Exception e) {
            Logger.log(LazyStrings.mkdirsErrorPrefix.get() + e.getMessage());
            dataDir = StringTable.get(1326);
        }
        return dataDir;
    }

    private static long getFirstInstallTime(Context context) {
        long firstInstallTime = -1;
        try{
            firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch(Exception e) {
            Logger.log(LazyStrings.packageInfoErrorPrefix.get() + e.getMessage());
        }
        // Converts milliseconds to whole seconds by integer division. On failure the -1 default
        // becomes 0, since -1 / 1000 truncates toward zero.
        return firstInstallTime / 1000;
    }

    private static boolean isDebuggable(Context context) {
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Returns null when arguments are null, the package has no resources, a raw resource is not
     * found or the path matches no known prefix. I/O and parser errors from the raw and asset
     * branches are thrown to the caller.
     */
    public static XmlPullParser openXmlResource(Context context, String packageName, String resourceName) throws IOException, XmlPullParserException {
        final String ASSETS_PREFIX = LazyStrings.assetsPrefix.get();
        final String RAW_PREFIX = LazyStrings.rawPrefix.get();
        final String XML_PREFIX = LazyStrings.xmlPrefix.get();

        if (packageName == null || resourceName == null) {
            Logger.log(LazyStrings.nullArgumentsMessage.get());
            return null;
        }

        // drop the leading prefix character if it is present
        String resourcePath = resourceName;
        if (resourceName.startsWith(StringTable.get(1319))) {
            resourcePath = resourceName.substring(1);
        }

        // detect whether to use XML Loader or native loader
        boolean shouldLoadXml = false;
        if (resourcePath.equals(LazyStrings.defaultXmlPath.get())) {
            shouldLoadXml = true;
        } else if (resourcePath.startsWith(XML_PREFIX)) {
            // A path with the XML prefix goes to the XML loader unless a StringTable value starts
            // at index 3 of it; such paths fall through to the raw and asset checks below.
            if(!resourcePath.startsWith(StringTable.get(1320), 3)) {
                shouldLoadXml = true;
            }
        }

        // get package manager and resources
        final PackageManager pm = context.getPackageManager();
        Resources appResources = null;
        try {
            appResources = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(LazyStrings.resourcesNotFoundPrefix.get() + packageName);
            return null;
        }

        XmlPullParser parser = null;
        if (shouldLoadXml) {
            // loadXml returns null for invalid arguments or when no source opens, and that null is
            // passed on unchanged.
            parser = PackageXmlLoader.loadXml(pm, appResources, packageName, resourcePath);
        } else if (resourcePath.startsWith(RAW_PREFIX)) {
            int index = resourcePath.lastIndexOf('.');
            // Four leading characters and everything from the last '.' on are dropped, so
            // 'xxxxfoo.xml' gives 'foo'. A path with no '.' makes lastIndexOf return -1, and
            // substring then throws StringIndexOutOfBoundsException.
            resourcePath = resourcePath.substring(4, index);
            // With no default type, getIdentifier finds the resource only if the name carries its
            // type itself; 0 means no match.
            final int resourceId = appResources.getIdentifier(resourcePath, null, packageName);
            if (resourceId != 0) {
                // The stream is not closed here because the returned parser reads from it, and a
                // null encoding lets the parser detect the encoding itself.
                InputStream stream = appResources.openRawResource(resourceId);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                parser = factory.newPullParser();
                parser.setInput(stream, null);
            } else {
                Logger.log(LazyStrings.rawNotFoundPrefix.get() + resourceName);
            }
        } else if (resourcePath.startsWith(ASSETS_PREFIX)) {
            // get the resource input stream
            resourcePath = resourcePath.substring(7);
            // Seven leading characters are dropped before the asset is opened, and a missing asset
            // throws IOException to the caller.
            InputStream stream = appResources.getAssets().open(resourcePath);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(stream, null);
        } else {
            Logger.log(LazyStrings.unsupportedPathPrefix.get() + resourceName);
        }

        return parser;
    }

    /**
     * Collects non-empty values of the target attribute from group-tag elements that follow an
     * element carrying attrName as an attribute value. An empty array, never null, is returned on
     * every failure.
     */
    private static String[] getAttributeValues(Context context, String packageName, String attrName) {
        ArrayList<String> values = new ArrayList<String>();
        PackageManager pm = context.getPackageManager();
        Resources appResources = null;
        try {
            appResources = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(LazyStrings.resourcesNotFoundPrefix.get() + packageName);
            return values.toArray(new String[values.size()]);
        }
        XmlResourceParser parser = null;
        try {
            parser = appResources.getAssets().openXmlResourceParser(LazyStrings.defaultXmlPath.get());
        } catch (IOException e) {
            Logger.log(LazyStrings.openXmlErrorPrefix.get() + e.getMessage());
            return values.toArray(new String[values.size()]);
        }

        boolean matchFound = false;
        boolean valueFound = false;
        // Tag and attribute names are lower-cased before comparison, so groupTag and
        // targetAttribute match only if they are lower case themselves.
        String groupTag = LazyStrings.targetTagName.get();
        String matchedTag = null;
        String targetAttribute = LazyStrings.targetAttributeName.get();
        try {
            int eventType = parser.getEventType();
            // For example, with attrName 'foo', group tag 'g' and target 't', <a k='FOO'><g
            // t='1'/><g t='2'/></a> collects 1 and 2 and then stops at </a>.
            while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT){
                if(eventType == org.xmlpull.v1.XmlPullParser.START_TAG){
                    String tagName = parser.getName().toLowerCase();
                    if(tagName.compareTo(groupTag) != 0) {
                        // remember the tag whose attribute value matches the requested one
                        int attCount = parser.getAttributeCount();
                        for(int indx=0; indx < attCount; indx++) {
                            String value = parser.getAttributeValue(indx).toLowerCase();
                            if (value.compareTo(attrName.toLowerCase()) == 0) {
                                // matchedTag holds the latest matching tag name, and later matches
                                // overwrite it.
                                matchedTag = tagName;
                                matchFound = true;
                                break;
                            }
                        }
                    }else{
                        // matchFound is never reset, so after any match every later group element
                        // is read until the stop below.
                        if(matchFound == true){
                            int attCount = parser.getAttributeCount();
                            for(int indx=0; indx < attCount; indx++){
                                String target = parser.getAttributeName(indx);
                                if(target.toLowerCase().compareTo(targetAttribute) == 0){
                                    // valueFound is set even for an empty value, which then
                                    // enables the stop at the end tag while adding nothing.
                                    valueFound = true;
                                    target = parser.getAttributeValue(indx);
                                    if(target.length() > 0){
                                        values.add(target);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if(eventType == org.xmlpull.v1.XmlPullParser.END_TAG && valueFound == true){
                    // stop at the end of the remembered tag
                    String name = parser.getName();
                    // The name is compared lower-cased, matching how matchedTag was stored. Scanning
                    // stops only after at least one value was collected.
                    if(name != null && name.toLowerCase().compareTo(matchedTag) == 0)
                        break;
                }
                eventType = parser.next();
            }
        } catch (IOException e) {
            Logger.log(LazyStrings.parseIoErrorPrefix.get() + e.getMessage());
        } catch (XmlPullParserException e) {
            Logger.log(LazyStrings.parseErrorPrefix.get() + e.getMessage());
        }
        // Parse errors are caught above, so the parser is closed either way, and values gathered
        // before an error are still returned.
        parser.close();
        return values.toArray(new String[values.size()]);
    }

    /**
     * Looks up the APK path of any named package, not only this one; if the lookup throws, the
     * StringTable default is returned.
     */
    public static String getSourceDir(Context context, String packageName) {
        String sourceDir = StringTable.get(1318);
        PackageManager pm = context.getPackageManager();
        try{
            sourceDir = pm.getApplicationInfo(packageName, 0).sourceDir;
        } catch(Exception e) {
            Logger.log(LazyStrings.appInfoErrorPrefix.get() + e.getMessage());
        }
        return sourceDir;
    }

    private static String findNativeLibDir(Context context) {
        String libname = LazyStrings.libraryFileName.get();
        PackageManager pm = context.getPackageManager();
        String defaultPackage = LazyStrings.defaultPackageName.get();
        String libraryPackage = null;
        ApplicationInfo libraryAppInfo = null;

        Resources res = Resources.getSystem();
        // The library package name comes from a system string resource when the platform defines
        // one; otherwise LazyStrings.defaultPackageName is used.
        int resourceId = res.getIdentifier(LazyStrings.systemResourceName.get(), StringTable.get(1315), StringTable.get(1316));
        if (resourceId != 0) {
            libraryPackage = res.getString(resourceId);
        } else {
            libraryPackage = defaultPackage;
        }
        try {
            libraryAppInfo = pm.getApplicationInfo(libraryPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(LazyStrings.libraryPackageErrorPrefix.get() + e.getMessage());
        }

        if (libraryAppInfo != null){
            // A StringTable piece and the library file name are appended to the fetched
            // ApplicationInfo's nativeLibraryDir. The full path is returned only if that file
            // exists; otherwise, or when the package is missing, null is returned.
            libraryAppInfo.nativeLibraryDir += StringTable.get(1317) + libname;
            if (new File(libraryAppInfo.nativeLibraryDir).exists()){
                libname = libraryAppInfo.nativeLibraryDir;
            } else {
                libname = null;
            }
        } else {
            libname = null;
        }
        return libname;
    }

    /**
     * Returns 0 on NameNotFoundException. getExternalStorageDir and
     * PermissionChecker.hasPermission then treat it as a target below Q and below M.
     */
    static int getTargetSdkVersion(Context context){
        int targetSdkVer = 0;
        try {
            targetSdkVer = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(LazyStrings.packageInfoErrorPrefix.get() + e.getMessage());
            targetSdkVer = 0;
        }
        return targetSdkVer;
    }
}
