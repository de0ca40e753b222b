package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes whole files on external storage.
 */
public class FileUtil {
	public static boolean isSDCardAvaiable() {
		// Only mounted read-write counts; a read-only card is reported as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * The whole file, or null when it can't be read.
	 */
	public static byte[] getByteFromSDFile(String path) {
		File file = new File(path);
		// The buffer is sized from length(), which is 0 for a missing file. Opening it then fails
		// and null is returned.
		byte[] data = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// If the file shrinks after its length is taken, readFully throws EOFException, an
				// IOException, so null is returned.
				in.readFully(data);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}

	/**
	 * Writes the file, creating its missing folders; false when it can't be written.
	 */
	public static boolean saveByteToSDFile(byte[] data, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// The result of mkdirs isn't checked. A folder that couldn't be made shows up as an
			// IOException from the write, and false is returned.
			parent.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
