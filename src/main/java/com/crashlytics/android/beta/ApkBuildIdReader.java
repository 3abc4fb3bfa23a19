/*
 * Supplies a build identifier to a string cache: load hands the context to readBuildId, which
 * opens the APK of a package named by a string-table entry as a zip stream and derives the
 * identifier from the first entry's name. Package lookup and I/O failures are logged rather than
 * thrown, so a string-table default becomes the result.
 */
package com.crashlytics.android.beta;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import strings.StringTable;

/**
 * Loader used by BetaKit's string cache. load only delegates to readBuildId.
 */
public class ApkBuildIdReader implements io.fabric.sdk.android.services.cache.ValueLoader {

  @Override
  public Object load(Context context) {
    return readBuildId(context);
  }

  /**
   * Reads the build identifier from the name of the first entry of the package's APK and logs how
   * long the read took.
   */
  public String readBuildId(Context context) {
    final long startTime = System.nanoTime();
    // Default result, kept whenever the lookup or read below fails.
    String buildId = StringTable.get(3363);
    ZipInputStream zipStream = null;
    // the message logged when closing fails depends on whether reading ended normally
    boolean completed = false;
    try {
      try {
        zipStream = openApkStream(context, StringTable.get(3364));
        buildId = readBuildIdFromEntry(zipStream);
      } catch (PackageManager.NameNotFoundException e) {
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(3371), StringTable.get(3372));
      } catch (FileNotFoundException e) {
        io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(3369), StringTable.get(3370), e);
      } catch (IOException e) {
        io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(3367), StringTable.get(3368), e);
      }
      // The inner catches take every checked exception, so completed stays false only when an
      // unchecked exception leaves the inner block.
      completed = true;
    } finally {
      if (zipStream != null) {
        try {
          zipStream.close();
        } catch (IOException e) {
          if (completed) {
            io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(3365), StringTable.get(3366), e);
          } else {
            io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(3376), StringTable.get(3377), e);
          }
        }
      }
    }
    // Elapsed nanoseconds divided by 1e6 give milliseconds as a double; 2,500,000 ns logs as 2.5.
    final double totalReadTime = (System.nanoTime() - startTime) / 1e6;
    io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(3373), StringTable.get(3374) + totalReadTime + StringTable.get(3375));
    return buildId;
  }

  ZipInputStream openApkStream(Context context, String packageName)
      throws PackageManager.NameNotFoundException, FileNotFoundException {
    final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
    // The ZipInputStream wraps the FileInputStream, so closing zipStream in readBuildId also
    // closes the file.
    return new ZipInputStream(new FileInputStream(appInfo.sourceDir));
  }

  String readBuildIdFromEntry(ZipInputStream zipStream) throws IOException {
    ZipEntry entry = zipStream.getNextEntry();
    if (entry != null) {
      String name = entry.getName();
      if (name.startsWith(StringTable.get(3378))) {
        // Only the first entry is examined; a matching name loses its first 59 characters and its
        // last one, so a 100-character name yields characters 59 to 98 (40 characters). A matching
        // name shorter than 60 characters makes substring throw, which escapes readBuildId's catch
        // clauses.
        return name.substring(59, name.length() - 1);
      }
    }
    // An empty archive or a first entry without the prefix gives this string-table value instead.
    return StringTable.get(3379);
  }
}
