/*
 * Static helpers for file work on Android: zipping a file or a directory's direct children into
 * one archive, and extracting an archive while refusing entries that resolve outside the target
 * folder. They also read and write whole files and do small string conversions: hex, newline
 * stripping, random and UUID-based strings, and formatted timestamps. Shared text such as the log
 * tag, messages, date patterns, the expected storage state and the random-string alphabet comes
 * from fields filled once in the static initializer through decode, so every method using them
 * depends on class initialization. Most I/O failures are logged or printed and reported through an
 * empty-string or null return rather than thrown.
 */
package app.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil2 {

	/**
	 * Expands a directory into its direct children without recursing and passes them to zipFiles.
	 * The result is the target path on success or an empty string on failure.
	 */
	private static String zipPath(String sourcePath, String targetPath) {
		File sourceFile = new File(sourcePath);

		if(sourceFile.isDirectory()) {
			File[] sourceFiles = sourceFile.listFiles();

			String filePaths[] = new String[sourceFiles.length];

			for(int i = 0;i < sourceFiles.length;i++) {
				filePaths[i] = sourceFiles[i].getAbsolutePath();
			}

			return zipFiles(filePaths, targetPath);
		}
		else {
			return zipFiles(new String[] { sourcePath }, targetPath);
		}
	}

	/**
	 * Returns the absolute external storage path only when the lowercased state equals the
	 * expected state held in lookup. Otherwise it returns the empty string, which callers must
	 * treat as storage being unavailable.
	 */
	public static String getExternalStoragePath() {
		String path = "";

		if (Environment.getExternalStorageState().toLowerCase().equals(lookup[2])) {
			File extFile = Environment.getExternalStorageDirectory();

			path = extFile.getAbsolutePath();

			if(!path.endsWith("")) {
				path += "";
			}

			Log.i(lookup[1], lookup[0] + path);
		}

		return path;
	}

	/**
	 * mkdir creates only the last path segment, so the parent must already exist, unlike the
	 * mkdirs calls in unzipFile. Its boolean result is ignored.
	 */
	public static void createDirectory(String path) {
		File dirFile = new File(path);

		if(!dirFile.exists()) {
			dirFile.mkdir();
		}
	}

	/**
	 * The generator is seeded with the current millisecond time, so two calls in the same
	 * millisecond with the same length return the same string. Each character is picked from
	 * alphabet, and a length of 0 gives an empty string.
	 */
	public static String randomString(int length) {
		Random random = new Random(System.currentTimeMillis());

		StringBuffer randStringBuffer = new StringBuffer();

		for(int i = 0;i < length;i++) {
			int number = random.nextInt(alphabet.length());
			char ch = alphabet.charAt(number);
			randStringBuffer.append(ch);
		}

		return randStringBuffer.toString();
	}

	/**
	 * Replaces any existing file with the content encoded in the platform default charset. On
	 * IOException the stack trace is printed and the caller gets no signal.
	 */
	public static void writeTextFile(String content, String filePath) {
		try {
			FileOutputStream stream = new FileOutputStream(filePath);

			stream.write(content.getBytes());
			stream.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines are joined with their terminators removed, so a file holding "a\nb\n" reads back as
	 * "ab". Decoding uses the platform default charset, and closing the DataInputStream also
	 * closes the wrapped file stream.
	 */
	public static String readTextFile(String filePath) throws IOException {
		FileInputStream fileInputStream = new FileInputStream(filePath);

		DataInputStream in = new DataInputStream(fileInputStream);

		BufferedReader br = new BufferedReader(new InputStreamReader(in));

		String strLine = "";
		String content = "";

		while ((strLine = br.readLine()) != null) {
			content = content + strLine;
		}

		in.close();

		return content;
	}

	/**
	 * The buffer is sized from available(). readFully then fills exactly that many bytes or throws
	 * EOFException.
	 */
	public static byte[] readFileBytes(String filePath) throws IOException {
		FileInputStream inputStream = new FileInputStream(filePath);

		int bytesLength = inputStream.available();

		byte[] fileBytes = new byte[bytesLength];

		try {
			new DataInputStream(inputStream).readFully(fileBytes);
		}
		finally {
			inputStream.close();
		}

		return fileBytes;
	}

	/**
	 * Any existing target archive is deleted first. Source paths that do not exist are skipped.
	 * Each remaining path becomes one entry named by getFileName and is copied in 1024-byte
	 * chunks. The target path is returned only after the archive is closed, and an IOException is
	 * logged and yields an empty string.
	 */
	private static String zipFiles(String filePaths[], String targetZipFilePath) {
		String zipFilePath = "";

		int bytesRead = 0;
		int bytesLengh = 1024;
		byte[] bytes = new byte[bytesLengh];

		File zipFile = new File(targetZipFilePath);

		if(zipFile.exists()) {
			zipFile.delete();
		}

		try {
			ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(targetZipFilePath));

			for(int i = 0;i < filePaths.length;i++) {
				File sourceFile = new File(filePaths[i]);

				if(sourceFile.exists()) {
					FileInputStream inputStream = new FileInputStream(filePaths[i]);

					outputStream.putNextEntry(new ZipEntry(getFileName(filePaths[i])));

					while((bytesRead = inputStream.read(bytes)) > 0) {
						outputStream.write(bytes, 0, bytesRead);
					}

					outputStream.closeEntry();

					inputStream.close();
				}
			}

			outputStream.close();

			zipFilePath = targetZipFilePath;
		} 
		catch (IOException e) {
			Log.i(lookup[1], e.toString());
		}

		return zipFilePath;
	}

	/**
	 * Returns the names of extracted regular files in entry order. It returns null if the archive
	 * is missing or any IOException occurs, which includes an entry escaping the target folder;
	 * that aborts the rest of the extraction, and files already written stay on disk. Directory
	 * entries are created but not listed.
	 */
	public static Vector unzipFile(String zipFilePath, String extractZipFilePath) {
		Log.i(lookup[1], zipFilePath);
		Log.i(lookup[1], extractZipFilePath);

		boolean result = true;

		Vector fileNames = new Vector();

		File zipFile = new File(zipFilePath);

		try {
			if(zipFile.exists()) {
				BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(zipFilePath));

				ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream);

				File directory = new File(extractZipFilePath);

				if(!directory.exists()) {
					directory.mkdirs();
				}

				ZipEntry zipEntry = null;

				while((zipEntry = zipInputStream.getNextEntry()) != null) {
					String zipEntryFileName = zipEntry.getName();

					byte[] bytes = new byte[512];

					int byteSize = 0;

					File file = new File(extractZipFilePath, zipEntryFileName);

					// The check runs before anything is written for the entry. With target
					// /data/out, the entry "../x" resolves canonically to /data/x, which does not
					// start with "/data/out/", so it is rejected.
					if(!isInsideDirectory(new File(extractZipFilePath, ""), file)) {
						throw new IOException("Zip entry outside of target directory: " + zipEntryFileName);
					}

					if(zipEntry.isDirectory()) {
						file.mkdirs();
						continue;
					}

					// Parents are created because an entry for a nested file can appear before, or
					// without, an entry for its directory.
					file.getParentFile().mkdirs();

					FileOutputStream fileOutputStream = new FileOutputStream(file);

					// read returns -1 at the end of the current entry, not of the whole archive,
					// so this loop copies exactly one entry.
					while((byteSize = zipInputStream.read(bytes)) != -1) {
						fileOutputStream.write(bytes, 0, byteSize);
					}

					fileOutputStream.close();

					fileNames.add(zipEntryFileName);
				}

				zipInputStream.close();
			}
			else {
				result = false;
			}
		} 
		catch (IOException e) {
			Log.i(lookup[1], e.toString());

			result = false;
		}

		if(result) {
			return fileNames;
		}

		return null;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before the comparison. The trailing
	 * separator stops a sibling such as /data/outside from matching the base /data/out by prefix.
	 */
	private static boolean isInsideDirectory(File baseDirectory, File file) throws IOException {
		String basePath = baseDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();

		if(!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}

		return filePath.startsWith(basePath);
	}

	/**
	 * Formats the current time in the default locale and time zone with the date pattern from
	 * lookup. A new formatter is created on each call.
	 */
	public static String getDateStamp() {
		SimpleDateFormat formatter = new SimpleDateFormat(lookup[4]);

		String timeStampString = formatter.format(new Date());

		return timeStampString;
	}

	public static String getTimeStamp() {
		SimpleDateFormat formatter = new SimpleDateFormat(lookup[5]);

		String timeStampString = formatter.format(new Date());

		return timeStampString;
	}

	/**
	 * Each pair of bytes is read as two hex characters. For example, "0AFF" gives {10, -1},
	 * because 255 cast to byte is -1. An odd length throws IllegalArgumentException, and a non-hex
	 * pair throws NumberFormatException.
	 */
	public static byte[] hexToBytes(byte[] hexBytes) {
		if((hexBytes.length % 2) != 0) {
			throw new IllegalArgumentException(lookup[3]);
		}

		byte[] bytes = new byte[hexBytes.length / 2];

		for(int i = 0;i < hexBytes.length;i += 2) {
			String hex = new String(hexBytes, i, 2);

			int num = Integer.parseInt(hex, 16);

			byte convertedByte = (byte) num;

			bytes[i / 2] = convertedByte;
		}

		return bytes;
	}

	/**
	 * Masking with 0xFF makes negative bytes convert as 0 to 255, so -1 becomes "ff", which the
	 * final uppercasing turns into "FF".
	 */
	public static String bytesToHex(byte[] bytes) {
		String hex = "";

		for(int i = 0;i < bytes.length;i++) {
			String digitString = Integer.toHexString(0xFF & bytes[i]);

			if(digitString.length() ==  1) {
				hex = hex + "" + digitString;
			}
			else {
				hex = hex + digitString;
			}
		}

		hex = hex.toUpperCase();

		return hex;
	}

	/**
	 * Only "\n" is removed, so "a\r\nb" becomes "a\rb". For "a\nb", stopIndex is 1 and "a" is
	 * kept; startIndex then becomes 2, no further newline is found, and the tail "b" is appended
	 * after the loop.
	 */
	public static String removeNewlines(String stringWithNewlines) {
		String strippedString = "";

		int startIndex = 0;
		int stopIndex = stringWithNewlines.indexOf("\n", 0);

		while(stopIndex != -1) {
			String thisString = stringWithNewlines.substring(startIndex, stopIndex);

			strippedString = strippedString + thisString;

			startIndex = stopIndex + 1;
			stopIndex = stringWithNewlines.indexOf("\n", stopIndex + 1);
		}

		strippedString = strippedString + stringWithNewlines.substring(startIndex, stringWithNewlines.length());

		return strippedString;
	}

	public static String getFileName(String filePath) {
		int position = filePath.lastIndexOf("");

		return filePath.substring(position + 1);
	}

	/**
	 * UUID strings of 36 characters each, hyphens included, are joined until the result is long
	 * enough and then cut to length. For example, a length of 40 takes one full UUID plus the
	 * first 4 characters of a second. A negative length makes substring throw.
	 */
	public static String generateUuidString(int length) {
		String uuidString = UUID.randomUUID().toString();

		Log.i(lookup[1], lookup[6] + uuidString.length());

		while(uuidString.length() < length) {
			uuidString = uuidString + UUID.randomUUID().toString();
		}

		uuidString = uuidString.substring(0, length);

		return uuidString;
	}

	public static String emptyString(String filePath) {
		return "";
	}

	// XOR-decodes an encoded string; strings of at most one character get one pass before the length check
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		boolean checked = length > 1;
		while (!checked || index < length) {
			int key;
			// The key cycles with period five over character positions, so the same character is
			// transformed differently depending on its index.
			switch (index % 5) {
				case 0: {
					key = 100;
					break;
				}
				case 1: {
					key = 10;
					break;
				}
				case 2: {
					key = 117;
					break;
				}
				case 3: {
					key = 34;
					break;
				}
				default: {
					key = 31;
					break;
				}
			}
			chars[index] = (char)(chars[index] ^ key);
			++index;
			checked = true;
		}
		// Interning makes equal decoded texts share one instance.
		return new String(chars).intern();
	}

	public static final String firstString;
	public static final String secondString;
	public static final String thirdString;
	public static final String fourthString;
	public static final String fifthString;
	public static final String sixthString;
	public static final String seventhString;
	public static final String eighthString;
	private static final String alphabet;
	public static final String tenthString;
	public static final String eleventhString;
	public static final String twelfthString;
	private static final String[] lookup;
	public static final String[] constants;

	static {
		// These fields are assigned once during class initialization, and methods that read
		// alphabet or lookup rely on it having completed.
		firstString = decode("");
		secondString = decode("");
		thirdString = decode("");
		fourthString = decode("");
		fifthString = decode("");
		sixthString = decode("");
		seventhString = decode("");
		eighthString = decode("");
		alphabet = decode("");
		tenthString = decode("");
		eleventhString = decode("");
		twelfthString = decode("");

		// As the methods use it, lookup holds: 0, the storage path log prefix; 1, the log tag; 2,
		// the expected storage state; 3, the odd-length hex message; 4, the date pattern; 5, the
		// time pattern; 6, the UUID length log prefix.
		String[] strings = new String[7];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		strings[6] = decode("");
		lookup = strings;

		strings = new String[6];
		strings[0] = decode("");
		strings[1] = decode("");
		strings[2] = decode("");
		strings[3] = decode("");
		strings[4] = decode("");
		strings[5] = decode("");
		constants = strings;
	}

}
