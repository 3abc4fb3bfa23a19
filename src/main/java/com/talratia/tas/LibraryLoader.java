/*
 * Loads a native library by name, first through the system search path and, if that raises
 * UnsatisfiedLinkError, by copying every library in a fixed list out of the app's own APK into a
 * private directory and loading the file from there. loadLibrary calls tryLoadFromPrivateDir,
 * which calls extractLibraries only when the wanted file is missing. Extraction uses findLibEntry
 * to pick the first ABI folder in the APK that holds each library, and getLibFile to name its
 * output. The static flags extracted and loaded are shared process-wide: extraction is attempted
 * at most once, and loaded records that some library was loaded from the private directory.
 */
package com.talratia.tas;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import decoder.StringDecoder;

public class LibraryLoader {

    /*
     * Try to load from the load path. Failing that, try our extraction mechanism.
     */
    public static void loadLibrary(Context context, String libName) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            // With a null context there is no private directory to look in, so the search-path
            // error is rethrown at once.
            if (context != null) {
                if (tryLoadFromPrivateDir(context, libName)) {
                    return;
                }
            }
            // The original search-path error is rethrown, not any failure from the fallback.
            throw e;
        }
    }

    private static final String TAG = com.talratia.taz.strings.StringTable.TAG.get();
    private static final String libDirName = com.talratia.taz.strings.StringTable.LIB_DIR_NAME.get();
    /**
     * Set true only after System.load succeeds on an extracted file and never reset here; atasImpl
     * reads it to decide whether to delete the extraction directory.
     */
    public static boolean loaded = false;

    /**
     * Set before extraction begins, so a second call never extracts again, even when the first
     * extraction failed.
     */
    private static boolean extracted = false;
    private static List<String>libraryNames = null;
    static {
        // Every name in this list is extracted on the first fallback, whichever library was
        // actually requested.
        String [] libs = {
            com.talratia.taz.strings.StringTable.LIB_MAIN.get(),
            com.talratia.taz.strings.StringTable.LIB_FIRST_PART.get() + StringDecoder.get(1489),
            com.talratia.taz.strings.StringTable.LIB_SECOND_PART.get() + StringDecoder.get(1490),
            com.talratia.taz.strings.StringTable.LIB_THIRD_PART.get() + StringDecoder.get(1491),
            com.talratia.taz.strings.StringTable.LIB_FOURTH_PART.get() + StringDecoder.get(1492),
            com.talratia.taz.strings.StringTable.LIB_RUNTIME.get() + StringDecoder.get(1493)};
        libraryNames = new ArrayList<String>();
        libraryNames.addAll(Arrays.asList(libs));
    }

    private static void addLibraryNames(String[] libs) {
        libraryNames.addAll(Arrays.asList(libs));
    }

    /**
     * A file left by an earlier run is loaded as is, without extracting again; false is returned
     * when extraction cannot run or System.load fails, and the caller then rethrows.
     */
    private static boolean tryLoadFromPrivateDir(Context context, String libName) {
        assert context != null;
        File libFile = getLibFile(context, libName);
        if (!libFile.exists()) {
            // On any call after the first, extractLibraries returns false, so a library still
            // missing after one extraction fails here.
            if(!extractLibraries(context))
                return false;
        }
        try {
            // System.load needs an absolute file path, unlike System.loadLibrary, which takes a
            // bare name.
            System.load(libFile.getAbsolutePath());
            loaded = true;
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    private static File getLibDir(Context context) {
        // getDir creates the directory if it is absent, so this also recreates it after
        // deleteRecursive has removed it.
        return context.getDir(libDirName, Context.MODE_PRIVATE);
    }

    private static File getLibFile(Context context, String libName) {
        // System.mapLibraryName adds "lib" prefix and ".so" suffix.
        String fileName = System.mapLibraryName(libName);
        // For example, a name "foo" maps to libfoo.so inside the private library directory.
        return new File(getLibDir(context), fileName);
    }

    private static ZipEntry findLibEntry(ZipFile zip, String libName) {
        // System.mapLibraryName adds "lib" prefix and ".so" suffix.
        String fileName = System.mapLibraryName(libName);

        // The device's ABIs in preference order, so the first matching APK entry is the
        // best-suited build.
        List<String> supportedABIs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedABIs = new ArrayList<String>(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            supportedABIs = new ArrayList<String>(Arrays.asList(Build.CPU_ABI, Build.CPU_ABI2));
        }
        // The two fallback ABIs are appended last, so they are tried only after all of the
        // device's own ABIs.
        supportedABIs.add(com.talratia.taz.strings.StringTable.FALLBACK_ABI.get());
        supportedABIs.add(com.talratia.taz.strings.StringTable.EXTRA_FALLBACK_ABI.get());

        ZipEntry entry = null;
        String baseName = com.talratia.taz.strings.StringTable.APK_LIB_PATH.get();
        for (String abi : supportedABIs) {
            // The entry path is the APK library prefix, then the ABI, a separator and the mapped
            // file name.
            String fullPath = baseName + abi + StringDecoder.get(1494) + fileName;
            entry = zip.getEntry(fullPath);
            if (entry != null) {
                return entry;
            }
        }
        // Null when no ABI folder holds the library; extraction skips such names and hasLibrary
        // reports false.
        return null;
    }

    private static boolean extractLibraries(Context context) {

        if (extracted)
            return false;
        extracted = true;

        File outputDir = getLibDir(context);
        // The whole directory is removed first so files from an earlier extraction cannot be mixed
        // with new ones; getLibFile recreates it through getDir.
        if (outputDir.exists()) {
            assert outputDir.isDirectory();
            deleteRecursive(outputDir);
        }
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            ZipFile zip = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);

            // Names with no entry in the APK are skipped, but one library that fails to copy
            // aborts the whole extraction.
            for (String libName : libraryNames) {
                ZipEntry entry = findLibEntry(zip, libName);
                if (entry == null) {
                    continue;
                }

                File outputFile = getLibFile(context, libName);

                try {
                    // createNewFile returns false when the file already exists, so the file is
                    // deleted and created once more; a second failure is raised as IOException.
                    if (!outputFile.createNewFile()) { // delete and recreate the file
                        outputFile.delete();
                        if (!outputFile.createNewFile())
                            throw new IOException();
                    }

                    InputStream is = null;
                    FileOutputStream os = null;
                    try {
                        is = zip.getInputStream(entry);
                        os = new FileOutputStream(outputFile);
                        byte[] buf = new byte[16384];
                        // Copies in 16 KiB chunks and stops when read returns 0 or less, that is,
                        // at end of stream.
                        for (int nread; (nread = is.read(buf)) > 0; )
                            os.write(buf, 0, nread);
                    } finally {
                        // The nested finally still closes the output stream when closing the input
                        // stream throws.
                        try {
                            if (is != null)
                                is.close();
                        } finally {
                            if (os != null)
                                os.close();
                        }
                    }
                    // set the read flag for others
                    outputFile.setReadable(true, false);
                    outputFile.setExecutable(true, false);
                    // setWritable(true) applies to the owner only, unlike the two calls above,
                    // which apply to all users.
                    outputFile.setWritable(true);
                } catch (IOException e) {
                    // The partial file is removed and the APK closed before rethrowing; the outer
                    // catch then deletes the whole directory and returns false.
                    if (outputFile.exists()) {
                        if (!outputFile.delete()) {
                            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_DELETE_EXTRACTED_FAILED.get() + outputFile.getAbsolutePath());
                        }
                    }
                    zip.close();
                    throw e;
                }
            }
            zip.close();
            // True even if some listed names had no entry in the APK.
            return true;

        } catch (IOException e) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_EXTRACT_FAILED.get() + e.getMessage());
            deleteRecursive(outputDir);
            return false;
        }
    }

    public static void cleanupAsync(final Context context) {
        File outputDir = getLibDir(context);
        if (outputDir.exists()) {
            assert outputDir.isDirectory();
            // Deletion runs on a new thread so the caller is not blocked by file removal.
            new Thread() {
                @Override
                public final void run() {
                    LibraryLoader.deleteRecursive(outputDir);
                }
            }.start();
        }
    }

    /**
     * Removes only the files directly inside dir, then dir itself; a failed delete is logged and
     * never thrown, and any other exception is caught and logged as well.
     */
    private static void deleteRecursive(File dir) {
        try {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!child.delete()) {
                        Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_CLEANUP_FAILED.get() + child.getAbsolutePath());
                    }
                }
            }
            if (!dir.delete()) {
                Log.w(TAG, com.talratia.taz.strings.StringTable.MSG_CLEANUP_FAILED.get() + dir.getAbsolutePath());
            }
        } catch (Exception ex) {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_CLEANUP_FAILED.get() + ex.getMessage());
        }
    }

    /**
     * Checks whether the APK contains a library with the given name.
     */
    public static boolean hasLibrary(String libName, Context context){
        // Stays false when the APK cannot be opened; the IOException is logged, not thrown.
        boolean retVal = false;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            ZipFile zip = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
            // Uses the same ABI search as extraction, so true means extraction would find this
            // name.
            ZipEntry entry = findLibEntry(zip, libName) ;
            if(entry != null)
                retVal = true;
            zip.close();
        }catch(IOException ex)
        {
            Log.e(TAG, com.talratia.taz.strings.StringTable.MSG_APK_OPEN_FAILED.get() + ex.getMessage());
        }
        return retVal;
    }
}
