package com.talratia.otrf.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.talratia.otrf.codec.LazyStrings;
import com.talratia.otrf.util.ByteUtil;
import yxoteagt.B;

public final class PackageInfoHelper extends DeviceBase {

    private static String cachedSdkVersions;
    private static String cachedLabel;

    static {
        B.a(PackageInfoHelper.class, 157);
    }

    PackageInfoHelper() {}

    /**
     * Case-insensitive glob match: '*' matches any run of characters, including none, and '?'
     * matches exactly one. Null or empty text or pattern never matches, even against "*". Example:
     * "com.Foo.app" matches "com.*.app" and "c?m.*".
     */
    private static boolean matchesWildcard(String text, String pattern) {
        if (text == null || text.length() == 0 || pattern == null || pattern.length() == 0) {
            return false;
        }

        String lowerText = text.toLowerCase();
        String lowerPattern = pattern.toLowerCase();

        int textIdx = 0;
        int patIdx = 0;
        int starTextIdx = 0;
        int starPatIdx = 0;

        // The literal prefix before the first '*' must match position by position.
        while (textIdx < lowerText.length() && patIdx < lowerPattern.length()
                && lowerPattern.charAt(patIdx) != '*') {
            if (lowerText.charAt(textIdx) != lowerPattern.charAt(patIdx)
                    && lowerPattern.charAt(patIdx) != '?') {
                return false;
            }
            textIdx++;
            patIdx++;
        }

        starTextIdx = textIdx;
        starPatIdx = patIdx;

        // Pattern used up without a '*': the rest of the text cannot match
        if (patIdx == lowerPattern.length() && textIdx < lowerText.length()) {
            return false;
        }

        // Every pass here begins at a '*', so starTextIdx and starPatIdx always hold a real
        // backtrack point before a mismatch can use them.
        while (textIdx < lowerText.length()) {
            if (patIdx < lowerPattern.length() && lowerPattern.charAt(patIdx) == '*') {
                patIdx++;
                // A trailing '*' absorbs the rest of the text.
                if (patIdx == lowerPattern.length()) {
                    return true;
                }
                starTextIdx = textIdx + 1;
                starPatIdx = patIdx;
            } else if (patIdx < lowerPattern.length()
                    && (lowerPattern.charAt(patIdx) == '?'
                     || lowerText.charAt(textIdx) == lowerPattern.charAt(patIdx))) {
                textIdx++;
                patIdx++;
            } else {
                // After a mismatch that follows a '*', retry with the star swallowing one more
                // text character.
                textIdx = starTextIdx++;
                patIdx = starPatIdx;
            }
        }

        // Leftover stars can match the empty remainder.
        while (patIdx < lowerPattern.length() && lowerPattern.charAt(patIdx) == '*') {
            patIdx++;
        }

        return textIdx == lowerText.length() && patIdx >= lowerPattern.length();
    }

    /**
     * With matchAny, the package must request at least one listed permission; otherwise it must
     * request all of them. A package that requests none never matches.
     */
    private static boolean hasPermissions(
            PackageInfo info, String[] permissions, boolean matchAny) {
        if (info.requestedPermissions == null) {
            return false;
        }
        if (matchAny) {
            return !Collections.disjoint(
                    Arrays.asList(info.requestedPermissions),
                    Arrays.asList(permissions));
        }
        return Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(permissions));
    }

    /**
     * Returns the names of packages that match both the glob and the permission filter. An
     * unrecognised matchMode gives an empty array rather than an error.
     */
    private static String[] getInstalledPackagesWith(
            Context context, String namePattern,
            String permissionFilter, String matchMode) {

        PackageManager pm = context.getPackageManager();
        // MATCH_UNINSTALLED_PACKAGES also lists packages that were removed but whose data was
        // kept.
        List<PackageInfo> allPackages = pm.getInstalledPackages(
                PackageManager.GET_PERMISSIONS
              | PackageManager.MATCH_UNINSTALLED_PACKAGES);

        ArrayList<String> results = new ArrayList<String>(allPackages.size());
        boolean matchAny;

        if (matchMode.equals(B.a(1952))) {
            matchAny = false;
        } else if (matchMode.equals(B.a(1953))) {
            matchAny = true;
        } else {
            return results.toArray(new String[results.size()]);
        }

        String[] permissions = permissionFilter == null ? new String[0] : permissionFilter.split(B.a(1954));
        // A null or empty filter accepts every package whose name matches.
        boolean skipPermissionCheck = permissionFilter == null
                || permissionFilter.length() == 0;

        for (PackageInfo pkg : allPackages) {
            boolean nameMatch = matchesWildcard(pkg.packageName, namePattern);
            boolean permMatch = skipPermissionCheck
                    || hasPermissions(pkg, permissions, matchAny);

            if (nameMatch && permMatch) {
                results.add(pkg.packageName);
            }
        }

        return results.toArray(new String[results.size()]);
    }

    /**
     * Returns one fallback when the lookup fails and another when the platform reports no
     * installer.
     */
    @SuppressWarnings("deprecation")
    private static String getInstallerPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String result = B.a(1950);

        // getInstallSourceInfo exists from API 30. Older releases use the deprecated call, which
        // throws IllegalArgumentException for unknown packages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                result = pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                Logger.log(LazyStrings.installerNotFoundLabel.get() + e.getMessage());
            } catch (Exception e) {
                Logger.log(LazyStrings.installerErrorLabel.get() + e.getMessage());
            }
        } else {
            try {
                result = pm.getInstallerPackageName(packageName);
            } catch (IllegalArgumentException e) {
                Logger.log(LazyStrings.installerNotFoundLabel.get() + e.getMessage());
            } catch (Exception e) {
                Logger.log(LazyStrings.installerErrorLabel.get() + e.getMessage());
            }
        }

        return result != null ? result : B.a(1951);
    }

    private static String getOwnPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Reads one entry of the package's APK as text, and only the first entry with exactly that
     * name. Any I/O failure yields the fallback string.
     */
    private static String readZipEntryText(
            Context context, String packageName,
            String entryName, String charset) {

        InputStream inputStream = null;
        ZipFile zipFile = null;
        String result = B.a(1965);

        try {
            String apkPath = PackageHelper.getSourceDir(context, packageName);
            zipFile = new ZipFile(apkPath);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            boolean found = false;

            while (!found && entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().equals(entryName)) {
                    inputStream = zipFile.getInputStream(entry);
                    result = ByteUtil.readString(inputStream, charset);
                    found = true;
                }
            }
        } catch (IOException e) {
            // swallowed
        }

        // Closing runs on both the success path and the failure path.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (zipFile != null) {
                zipFile.close();
            }
        } catch (IOException e) {
        }

        return result;
    }

    private static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String label = B.a(1964);

        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            label = pm.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // label keeps its fallback value
        }

        return label;
    }

    /**
     * requestedPermissions is null when the manifest requests none, while a failed lookup gives an
     * empty array.
     */
    private static String[] getRequestedPermissions(Context context) {
        String[] result;
        try {
            String ownPkg = context.getPackageName();
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(ownPkg, PackageManager.GET_PERMISSIONS);
            result = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(B.a(1966));
            result = new String[0];
        }
        return result;
    }

    /**
     * Bit 1 means the named service is declared and bit 2 the named receiver, so the result ranges
     * from 0 to 3. A failed lookup returns 0.
     */
    private static int checkServiceFlags(Context context) {
        int flags = 0;

        try {
            String ownPkg = context.getPackageName();

            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(ownPkg,
                            PackageManager.GET_RECEIVERS
                          | PackageManager.GET_SERVICES);

            boolean serviceFound = false;

            // services and receivers are null when the manifest declares none
            for (ServiceInfo service : info.services != null ? info.services : new ServiceInfo[0]) {
                if (service.name.equals(B.a(1959))) {
                    serviceFound = true;
                    break;
                }
            }

            if (serviceFound) {
                Logger.log(B.a(1960));
                flags |= 1;
            } else {
                flags = 0;
            }

            // Receivers are checked whether or not the service was found
            for (ActivityInfo receiver : info.receivers != null ? info.receivers : new ActivityInfo[0]) {
                if (receiver.name.equals(B.a(1961))) {
                    Logger.log(B.a(1962));
                    flags |= 2;
                    break;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(B.a(1963));
        }

        return flags;
    }

    private static String getSdkVersions(Context context) {
        String result;

        try {
            String ownPkg = context.getPackageName();
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(ownPkg, PackageManager.GET_META_DATA);

            StringBuilder sb = new StringBuilder();

            // ApplicationInfo.minSdkVersion exists from API 24, so older devices report only the
            // target. Example: min 21 and target 33 give the first label, "21 ", the second label,
            // then "33".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sb.append(B.a(1955));
                sb.append(info.applicationInfo.minSdkVersion);
                sb.append(' ');
            }

            sb.append(B.a(1956));
            sb.append(info.applicationInfo.targetSdkVersion);

            result = sb.toString();

        } catch (Exception e) {
            Logger.log(B.a(1957));
            result = B.a(1958);
        }

        return result;
    }
}
