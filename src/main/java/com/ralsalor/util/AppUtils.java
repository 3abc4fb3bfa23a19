/*
 * Static helpers for an Android client: reflective lookup of resource ids and strings, file and
 * stream copying, recursive deletion and listing, CRC32 checksums over a directory tree, bounded
 * text reading, zip extraction, JSON extraction, hex conversion, native library loading and
 * locale-aware resource bundle selection. Several helpers build on each other.
 * computeDirectoryChecksum sorts the list from listFilesRecursively, which drops names that
 * matchesFileName finds in the configured exclusions, and feeds each file through updateChecksum.
 * loadNativeLibrary extracts a zipped asset with unzip, which writes each entry through
 * copyStream. Two pieces of static state are shared: loadedLibs, used only inside the synchronized
 * loadNativeLibrary, and the cached bundle, filled by getResourceBundle and cleared by
 * resetResourceBundle.
 */
package com.ralsalor.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.ralsalor.common.AppRuntimeException;
import com.ralsalor.common.ClientSettings;
import com.ralsalor.common.ConfigStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

/**
 * Utilities class that provides access to things like copying/deleting and querying files. 
 */
public class AppUtils
{
	/** Logger for this class */
	private static final ClientSettings log = ClientSettings.getInstance(AppUtils.class.getName());

	/**
	 * Library names passed to loadNativeLibrary whose load call has already returned, so a later
	 * call for the same name skips extraction and loading.
	 */
	private static HashSet<String> loadedLibs = new HashSet<String>();

	/**
	 * Find a resource (id) for a name/field pair.
	 * 
	 * @param className
	 *            - Name of a nested class to find
	 * @param fieldName
	 *            - field in the class to find
	 * @return the id of the field, or -1 if no class with that name exists.
	 */
	public static int getResourceId(Context context, String className, String fieldName)
	{
		// Loads the class named by the package name plus a string-table suffix, scans its nested
		// classes for a simple name equal to className, and reads the static int field fieldName
		// from that class. No matching nested class gives -1. A missing outer class or field, or
		// any other reflection failure, is rethrown wrapped, with both names in the message.
		try {
			Class<?>[] classes = Class.forName(context.getPackageName() + StringTable.get(6636)).getDeclaredClasses();
			for (int i = 0; i < classes.length; i++)
			{
				if (classes[i].getSimpleName().equals(className))
				{
					return classes[i].getField(fieldName).getInt(null);
				}
			}

			return -1;
		}
		catch (Exception e)
		{
			throw new AppRuntimeException(StringTable.get(6637) + className + StringTable.get(6638) + fieldName, e);
		}
	}

	/**
	 * Get a string from the resources directory by field name.
	 * 
	 * @param fieldName
	 *            Name of string in res/values
	 * @return the resource string
	 */
	public static String getResourceString(String fieldName, Context context)
	{
		return getFormattedResourceString(fieldName, null, context);
	}

	/**
	 * Reads the static field fieldName reflectively as the resource id and formats with formatArg
	 * when one is given. Unlike getResourceId, any failure is logged and a fallback string from
	 * the string table is returned, so callers get a string rather than an exception.
	 */
	public static String getFormattedResourceString(String fieldName, String formatArg, Context context)
	{
		try
		{
			Integer id;
			id = (Integer) Class.forName(context.getPackageName() + StringTable.get(6653)).getDeclaredField(fieldName).get(null);
			if (formatArg == null)
			{
				return context.getResources().getString(id);
			}
			else
			{
				return context.getResources().getString(id, formatArg);
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return StringTable.get(6654);
		}
	}

	public static long getAvailableDataBytes()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both factors are widened to long before multiplying so the product cannot overflow int.
		// For example, 4096-byte blocks times 1,000,000 available blocks is about 4.1e9, which is
		// past the int limit.
		return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
	}

	/**
	 * Copy a path from one location to another.
	 * 
	 * @param src
	 *            Source path
	 * @param dst
	 *            Destination path
	 */
	public static void copyPath(File src, File dst)
	{
		// Null arguments make this a no-op. Directories are made one level at a time with mkdir,
		// which works because the recursion creates each parent before its children; plain files
		// go to copyFile.
		if (src == null || dst == null) { return; }
		if (src.isDirectory())
		{
			if (!dst.exists())
			{
				dst.mkdir();
			}
			String list[] = src.list();
			for (int i = 0; i < src.listFiles().length; i++)
			{
				// Each name is resolved against both src and dst, so the destination mirrors the
				// source tree.
				File srcChild = new File(src, list[i]);
				File dstChild = new File(dst, list[i]);
				copyPath(srcChild, dstChild);
			}
		}
		else
		{
			copyFile(src, dst);
		}
	}

	/**
	 * Copy a source file to a destination file
	 * 
	 * @param src
	 *            Source file
	 * @param dst
	 *            Destination file
	 */
	@SneakyThrows
	public static void copyFile(File src, File dst)
	{
		// @SneakyThrows lets a checked IOException from opening or copying propagate without a
		// throws clause. The source is opened first, so a missing source fails before anything is
		// created at dst.
		FileInputStream in;
		in = new FileInputStream(src);

		if (!dst.exists())
		{
			if (src.isDirectory())
			{
				dst.mkdirs();
			}
			else
			{
				// Missing parent directories of dst are created here because FileOutputStream does
				// not create them.
				File par = new File(dst.getParent());
				if (!par.exists())
				{
					par.mkdirs();
				}
				dst.createNewFile();
			}
		}
		// Opening the stream truncates an existing dst, so the copy replaces its content rather
		// than appending to it.
		FileOutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		try
		{
			byte[] buf = new byte[8192];
			int len;
			// read may return fewer bytes than the buffer holds, so only len bytes are written; -1
			// marks the end of the stream.
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		finally
		{
			// Both streams are closed whether the copy finished or failed.
			in.close();
			out.close();
		}
	}

	/**
	 * Copies all bytes from the input stream to the output stream.
	 * 
	 * @param in
	 *            Source to read from.
	 * @param out
	 *            Where to write bytes to.
	 * @throws IOException
	 *             if reading or writing fails
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{

		// Transfer bytes from in to out
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1)
		{
			out.write(buf, 0, len);
		}

		// Neither stream is closed; the caller owns both. unzip relies on this because it passes
		// the same ZipInputStream for every entry.
		out.flush();
	}

	/**
	 * Depth-first: children are deleted before the directory itself, because File.delete fails on
	 * a non-empty directory. The result reflects only the final delete of f, so a child that could
	 * not be deleted shows up as false here.
	 */
	public static boolean deleteRecursively(File f)
	{
		if (f.isDirectory())
		{
			File[] files = f.listFiles();
			for (File child : files)
			{
				deleteRecursively(child);
			}
		}
		return f.delete();
	}

	/**
	 * Feeds every byte of in into checksum and closes in on both the success and the failure path.
	 * A read error is logged and rethrown as an unchecked exception; the outer catch closes the
	 * stream and rethrows whatever was thrown.
	 */
	public static void updateChecksum(InputStream in, final Checksum checksum)
	{
		byte[] buf = new byte[8192];
		int len;
		try
		{
			try
			{
				while ((len = in.read(buf)) != -1)
				{
					checksum.update(buf, 0, len);
				}
			}
			catch (IOException e)
			{
				final String message = StringTable.get(6692);
				log.error(message, e);
				throw new RuntimeException(message);
			}
		}
		catch (Throwable e)
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException closeError)
				{
					log.warn(StringTable.get(6693), closeError);
				}
			}
			throw e;
		}

		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				log.warn(StringTable.get(6691), e);
			}
		}
	}

	/**
	 * Compute a CRC32 checksum from all the files in the directory.
	 * 
	 * @return CRC32 checksum for all files in directory.
	 */
	public static long computeDirectoryChecksum(String path)
	{
		// CRC32 depends on the order in which bytes are fed, so sorting by File's natural path
		// order makes the same tree give the same value from run to run. Excluded names are
		// already dropped by listFilesRecursively.
		List<File> list = listFilesRecursively(new File(path));
		Collections.sort(list);

		Checksum checksum = new CRC32();

		for (File file : list)
		{
			try
			{
				// A file that cannot be opened is logged and skipped, so the checksum then covers
				// only the files that opened. Read failures inside updateChecksum are unchecked
				// and propagate out of this method.
				updateChecksum(new FileInputStream(file), checksum);
			}
			catch (IOException e)
			{
				log.error(StringTable.get(6639) + file.getName() + StringTable.get(6640) + e.getMessage(), e);
			}
		}

		return checksum.getValue();
	}

	/**
	 * Limit of 1024 * 1024 * 10 = 10,485,760 bytes. readLimitedString uses it both for the
	 * up-front available() check and for the running total of line bytes.
	 */
	private static int maxStreamBytes = 1024 * 1024 * 10;

	/**
	 * Reads the data from a stream as a string, up to a size limit. The stream is closed afterwards.
	 * 
	 * @param input
	 *            the stream to read
	 * @return the lines read, joined by a separator
	 */
	public static String readLimitedString(InputStream input)
	{
		try
		{
			// available() is only an estimate of the bytes readable without blocking, so this is
			// an early rejection; the running count below enforces the limit during the read. If
			// available() itself fails, reading still goes ahead.
			if (input.available() > maxStreamBytes)
			{
				log.fatal(StringTable.get(6641));
				throw new RuntimeException(StringTable.get(6642));
			}
		}
		catch (IOException e)
		{
			log.warn(StringTable.get(6643), e);
		}

		BufferedReader in = new BufferedReader(new InputStreamReader(input, Charset.forName(StringTable.get(6644))));
		StringBuilder str = new StringBuilder();
		String line;
		int totalBytesRead = 0;

		try
		{
			try
			{
				while ((line = in.readLine()) != null)
				{
					// The count uses each line's encoded length without its terminator, so line
					// breaks are not counted. For example, a line that brings the total to
					// 10,485,761 is not appended, and reading stops.
					totalBytesRead += line.getBytes(StringTable.get(6645)).length;
					if (totalBytesRead <= maxStreamBytes)
					{
						str.append(line + StringTable.get(6647));
					}
					else
					{
						log.fatal(StringTable.get(6646));
						break;
					}
				}

				// Drop the separator appended after the last line
				if (str.length() > 0)
				{
					str.deleteCharAt(str.length() - 1);
				}
			}
			catch (Throwable e)
			{
				// Any read failure is wrapped with the stream in the message. The outer catch then
				// closes input and rethrows, so the stream is closed on every path.
				throw new RuntimeException(StringTable.get(6650) + input + StringTable.get(6651), e);
			}
		}
		catch (Throwable e)
		{
			try
			{
				input.close();
			}
			catch (IOException closeError)
			{
				log.warn(StringTable.get(6652) + closeError.getMessage(), closeError);
			}
			throw e;
		}

		try
		{
			input.close();
		}
		catch (IOException e)
		{
			log.warn(StringTable.get(6648) + e.getMessage(), e);
		}

		// The limit is reported only after the stream is closed, so oversized input raises an
		// exception instead of returning the truncated text.
		if (totalBytesRead > maxStreamBytes)
		{
			throw new RuntimeException(StringTable.get(6649));
		}

		return str.toString();
	}

	/**
	 * Unzip a stream to a directory.
	 * 
	 * @param zip
	 *            the zip data to read
	 * @param dir
	 *            the target directory
	 * @throws IOException
	 *             if reading or writing fails
	 */
	public static void unzip(InputStream zip, File dir) throws IOException
	{
		// Entries are written in stream order. Neither zip nor its ZipInputStream wrapper is
		// closed here; the caller owns the input.
		ZipInputStream zin = new ZipInputStream(zip);
		ZipEntry entry = null;
		while ((entry = zin.getNextEntry()) != null)
		{
			String entryName = entry.getName();
			if (entryName.startsWith(StringTable.get(6688)) || entryName.startsWith(StringTable.get(6689)))
			{
				// When the name starts with either string-table prefix, its first character is
				// dropped so that the path is built relative to dir.
				entryName = entryName.substring(1);
			}
			String path = dir.getPath() + File.separator + entryName;
			File unzipFile = new File(path);
			// getCanonicalPath resolves ".." segments and symbolic links before the containment
			// test below.
			String canonicalPath = unzipFile.getCanonicalPath();
			// Refuse entries that would end up outside the target directory, a sibling whose name
			// begins with the directory's name included
			if (!canonicalPath.startsWith(dir.getCanonicalPath() + File.separator)) { throw new SecurityException(
					String.format(StringTable.get(6690), canonicalPath)); }
			if (entry.isDirectory())
			{
				if (!unzipFile.exists())
				{
					unzipFile.mkdirs();
				}
			}
			else
			{
				// Parents are also created for file entries, because an archive need not list a
				// directory entry before the files inside it.
				File unzipFileParent = unzipFile.getParentFile();
				if (!unzipFileParent.exists())
				{
					unzipFileParent.mkdirs();
				}
				FileOutputStream fout = new FileOutputStream(unzipFile);
				OutputStream bufferOut = new BufferedOutputStream(fout);
				try
				{
					// copyStream reads only to the end of the current entry and leaves zin open
					// for the next getNextEntry.
					copyStream(zin, bufferOut);
					bufferOut.flush();
				}
				finally
				{
					// Closing the buffered stream also closes fout beneath it.
					bufferOut.close();
				}
			}
		}
	}

	/**
	 * Returns regular files only; directories are descended into but never added. The order
	 * follows listFiles, which is unspecified, hence the sort in computeDirectoryChecksum.
	 */
	public static List<File> listFilesRecursively(File file)
	{
		List<File> list = new ArrayList<File>();

		return collectFiles(file, list);
	}

	/**
	 * Appends into the shared list and returns it. An exception stops the walk of that directory,
	 * is printed, and leaves what was collected so far. Exclusions are read from ConfigStore for
	 * each file.
	 */
	private static List<File> collectFiles(File file, List<File> list)
	{
		try
		{
			for (File f : file.listFiles())
			{
				if (f.isDirectory())
					collectFiles(f, list);
				else if (!matchesFileName(f.getAbsolutePath(), ConfigStore.getInstance().getChecksumExcludedFiles())) list.add(f);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * A null excludes array matches nothing.
	 */
	public static boolean matchesFileName(String fileName, String[] excludes)
	{
		if (excludes != null)
		{

			boolean flag = false;
			// Only the part after the last string-table separator is compared, by exact
			// case-sensitive equality. If the separator is absent, lastIndexOf gives -1 and the +1
			// keeps the whole name.
			fileName = fileName.substring(fileName.lastIndexOf(StringTable.get(6694)) + 1, fileName.length());

			for (String filePath : excludes)
			{
				if (filePath.equals(fileName)) { return true; }
			}

			return flag;
		}

		return false;
	}

	/**
	 * Empty input gives null rather than an exception. Otherwise the text is cut from the first
	 * index of the start marker to the last index of the end marker, with the +1 keeping that end
	 * character, so text around the object is ignored before JSONObject parses it.
	 */
	public static final JSONObject parseJsonObject(String str) throws JSONException
	{
		if (str.isEmpty())
		{
			log.debug(StringTable.get(6700));
			return null;
		}

		if (!AppUtils.containsJsonObject(str))
		{
			final String message = StringTable.get(6703) + str;
			log.debug(message);
			throw new JSONException(message);
		}

		str = str.substring(str.indexOf(StringTable.get(6701)), str.lastIndexOf(StringTable.get(6702)) + 1);

		return new JSONObject(str);
	}

	/**
	 * Only marker positions are checked, not the text between them. parseJsonObject relies on both
	 * indices being non-negative for its substring call.
	 */
	public static boolean containsJsonObject(String str)
	{
		int startJson = str.indexOf(StringTable.get(6704));
		int endJson = str.lastIndexOf(StringTable.get(6705));
		return (startJson != -1 && endJson != -1 && startJson <= endJson + 1);
	}

	public static final boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * Expects an even-length string. Each pair of characters becomes one byte, the high digit
	 * shifted left 4 plus the low digit. For example, "a3" gives 10 * 16 + 3 = 163, which is
	 * stored as (byte) -93.
	 */
	public static final byte[] hexToBytes(String hex)
	{
		int len = hex.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
		}
		return data;
	}

	public static final File getPrivateDir(Context context)
	{
		// Up to API 22 this returns the regular files directory; later versions return the
		// no-backup directory, whose contents are left out of automatic backup.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			return context.getFilesDir();
		}
		else
		{
			return context.getNoBackupFilesDir();
		}
	}

	/**
	 * Synchronized so that the check and the update of loadedLibs act as one step. It picks an
	 * architecture folder from a system-property prefix, deletes earlier extracted copies, unzips
	 * the asset into libDest's parent directory, then loads either a system library or the
	 * extracted file.
	 */
	public static final synchronized void loadNativeLibrary(Context context, String libName)
	{
		if (!loadedLibs.contains(libName))
		{
			// When the property is unset, the string-table default is parsed instead; parseBoolean
			// gives true only for "true", ignoring case.
			boolean loadFromSystem = Boolean.parseBoolean(System.getProperty(StringTable.get(6667), StringTable.get(6668)));

			String os_arch = System.getProperty(StringTable.get(6669));
			log.debug(StringTable.get(6670) + os_arch);

			String arch, fulllibName;
			if (os_arch != null && (os_arch.toLowerCase().startsWith(StringTable.get(6671)) || os_arch.toLowerCase().startsWith(StringTable.get(6672))))
			{
				arch = StringTable.get(6673);
				fulllibName = StringTable.get(6674);
			}
			else
			{
				arch = StringTable.get(6675);
				fulllibName = StringTable.get(6676);
			}
			String libPath = StringTable.get(6677) + File.separator + arch + File.separator + libName;

			File libDestPath = new File(getPrivateDir(context), libPath + StringTable.get(6678));
			// Earlier extractions are removed before unzipping so stale files are not loaded.
			deleteRecursively(new File(getPrivateDir(context), StringTable.get(6679) + File.separator + fulllibName));
			File libDest = new File(getPrivateDir(context), libName);
			libDest.delete();

			log.debug(StringTable.get(6680) + libPath);

			try (InputStream assetsFile = context.getAssets().open(libPath + StringTable.get(6681)))
			{
				unzip(assetsFile, libDest.getParentFile());
			}
			catch (IOException e)
			{
				// An extraction failure is only logged, and loading is still attempted below.
				e.printStackTrace();
				log.debug(StringTable.get(6682) + e.getMessage());
			}

			log.debug(StringTable.get(6683) + libDest.getAbsolutePath());
			log.debug(StringTable.get(6684) + loadFromSystem);

			if (loadFromSystem)
			{
				log.debug(StringTable.get(6685));
				// loadLibrary resolves a fixed name from the string table on the library search
				// path, so libName and the extracted file are not used on this branch.
				System.loadLibrary(StringTable.get(6686));
			}
			else
			{
				log.debug(StringTable.get(6687) + libDest.getAbsolutePath());
				System.load(libDest.getAbsolutePath());
			}

			// The name is recorded only after the load call returns. A load that throws leaves it
			// unrecorded, so a later call tries again.
			loadedLibs.add(libName);
		}
	}

	/**
	 * Cached result of getResourceBundle, shared by all callers until resetResourceBundle sets it
	 * back to null.
	 */
	private static ResourceBundle bundle;

	/**
	 * Tries these in order: the configured locale matching language plus country, then one
	 * matching language alone, then each configured locale in list order, then a fixed fallback
	 * language. If all fail, it loads the default bundle without existence checks. Exceptions
	 * during the search are swallowed and fall through to that last step.
	 */
	public static synchronized ResourceBundle getResourceBundle()
	{
		if (bundle != null)
		{
			return bundle;
		}

		String configuredLocales = ConfigStore.getInstance().getSupportedLocales();
		if (configuredLocales != null && configuredLocales.length() > 0)
		{
			try
			{
				Locale defaultLocale = Locale.getDefault();
				String language = defaultLocale.getLanguage();
				String country = defaultLocale.getCountry();
				if (language.isEmpty())
				{
					bundle = ResourceBundle.getBundle(StringTable.get(6695), Locale.getDefault());
					return bundle;
				}
				else
				{
					// With an empty country, only the language is compared against the list.
					String languageAndCountry = language + (country.isEmpty() ? StringTable.get(6696) : StringTable.get(6697) + country);
					String[] localesArray = configuredLocales.split(StringTable.get(6698));
					for (int i = 0; i < localesArray.length; i++)
					{
						localesArray[i] = localesArray[i].trim();
					}

					for (String locale : localesArray)
					{
						if (languageAndCountry.equals(locale))
						{
							bundle = loadBundle(language, country, true);
							if (bundle != null)
							{
								return bundle;
							}
						}
					}

					if (!country.isEmpty())
					{
						for (String locale : localesArray)
						{
							if (language.equals(locale))
							{
								bundle = loadBundle(language, null, true);
								if (bundle != null)
								{
									return bundle;
								}
							}
						}
					}

					for (String locale : localesArray)
					{
						String tempLanguage, tempCountry = null;
						// Entries longer than two characters are split into a two-letter language
						// and, after skipping one separator character, the rest as the country.
						// For example, a five-character entry gives characters 0 to 1 and 3 to 4.
						if (locale.length() > 2)
						{
							tempLanguage = locale.substring(0, 2);
							tempCountry = locale.substring(3);
						}
						else
						{
							tempLanguage = locale;
						}

						bundle = loadBundle(tempLanguage, tempCountry, true);
						if (bundle != null)
						{
							return bundle;
						}
					}

					bundle = loadBundle(StringTable.get(6699), null, true);
				}
			}
			catch (Exception e)
			{
			}
		}

		// Reached when no locales are configured, when the search threw, or when every attempt
		// gave null.
		if (bundle == null)
		{
			bundle = loadBundle(null, null, false);
		}

		return bundle;
	}

	/**
	 * With checkFileExists set, a properties resource is looked up on the class path first, and
	 * null is returned when it is absent. This lets getResourceBundle try its next candidate
	 * instead of getting ResourceBundle's own fallback. One language from the string table is
	 * loaded without that check.
	 */
	private static ResourceBundle loadBundle(String language, String country, boolean checkFileExists)
	{
		if (language == null)
		{
			return ResourceBundle.getBundle(StringTable.get(6656), Locale.getDefault());
		}
		else
		{
			if (country == null)
			{
				if (checkFileExists)
				{
					if (StringTable.get(6657).equals(language))
					{
						return ResourceBundle.getBundle(StringTable.get(6658), new Locale(StringTable.get(6659)));
					}
					else if (AppUtils.class.getResource(StringTable.get(6660) + language + StringTable.get(6661)) == null)
					{
						return null;
					}
				}
				return ResourceBundle.getBundle(StringTable.get(6662), new Locale(language));
			}
			else
			{
				if (checkFileExists && AppUtils.class.getResource(StringTable.get(6663) + language + StringTable.get(6664) + country + StringTable.get(6665)) == null)
				{
					return null;
				}
				else
				{
					return ResourceBundle.getBundle(StringTable.get(6666), new Locale(language, country));
				}
			}
		}
	}

	/**
	 * Like copyStream, but in is closed after a successful copy; out stays open and is only
	 * flushed.
	 */
	public static void copyStreamAndClose(InputStream in, OutputStream out) throws IOException
	{
		// Transfer bytes from in to out
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1)
		{
			out.write(buf, 0, len);
		}

		out.flush();
		in.close();
	}

	/**
	 * Reads input to its end into memory, with no size limit, and closes it through
	 * copyStreamAndClose.
	 */
	public static byte[] readBytes(InputStream input) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyStreamAndClose(input, baos);
		byte[] bytes = baos.toByteArray();
		baos.close();

		return bytes;
	}

	/**
	 * Clears the cache so that the next getResourceBundle call repeats the locale search, for
	 * example after the default locale or the configured list changes.
	 */
	public static void resetResourceBundle()
	{
		bundle = null;
	}

	public static int getSdkVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	public static final String bytesToHex(byte[] bytes)
	{
		// Sized at two characters per byte; each byte is written through Formatter with a pattern
		// from the string table.
		StringBuilder str = new StringBuilder(bytes.length * 2);
		Formatter formatter = new Formatter(str);
		for (byte b : bytes)
		{
			formatter.format(StringTable.get(6655), b);
		}
		formatter.close();
		return str.toString();
	}

	public static TreeMap<String, String> parseQueryParameters(String url)
	{
		TreeMap<String, String> mappedQueryArgs = new TreeMap<String, String>();
		// HttpUrl.parse returns null for an unparseable URL, which gives no parameters. For repeated
		// names, queryParameter gives only the first value. The TreeMap keeps keys sorted.
		HttpUrl httpUrl = HttpUrl.parse(url.toString());
		if (httpUrl == null)
		{
			return mappedQueryArgs;
		}
		for (String param : httpUrl.queryParameterNames())
		{
			mappedQueryArgs.put(param, httpUrl.queryParameter(param));
		}

		return mappedQueryArgs;
	}
}
