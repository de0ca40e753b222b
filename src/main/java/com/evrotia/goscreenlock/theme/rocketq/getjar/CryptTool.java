package com.evrotia.goscreenlock.theme.rocketq.getjar;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-byte key derived from the key string, as Base64 text: the format of the paid
 * file, the theme info file and the VIP keys. The same text and key always give the same result.
 */
public class CryptTool {
	private static final String CHARSET = "UTF-8";

	/**
	 * Null for a null text or key.
	 */
	public static String encrypt(String text, String key) {
		if (text == null || key == null) {
			return null;
		}
		try {
			byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(CHARSET));
			// NO_WRAP keeps the result on one line, with no line breaks.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * "" for a text that can't be decrypted with this key.
	 */
	public static String decrypt(String text, String key) {
		if (text == null || key == null) {
			return "";
		}
		try {
			// trim drops surrounding whitespace, such as a trailing newline read from a file. Bad
			// Base64, bad padding or a wrong key all end as "".
			byte[] data = Base64.decode(text.trim(), Base64.NO_WRAP);
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(data), CHARSET);
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		// MD5 always gives 16 bytes, so any key string, of any length, becomes an AES-128 key.
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(CHARSET));
		// ECB takes no IV, which is why the same text and key always give the same output.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}
}
