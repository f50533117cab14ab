/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 uppercase hex characters, passing
 * through md5Hex, md5Digest and digest, then toHexString. Null or empty input yields an empty
 * string.
 */
package com.calroza.tqgamesdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String md5String(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		// getBytes uses the platform default charset, so the same text can hash differently under
		// another charset.
		return md5Hex(str.getBytes());
	}

	public static String md5Hex(final byte[] data) {
		return toHexString(md5Digest(data));
	}

	public static byte[] md5Digest(final byte[] data) {
		return digest(data, "MD5");
	}

	private static byte[] digest(final byte[] data, final String algorithm) {
		byte[] result = null;
		if (data != null && data.length > 0) {
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance(algorithm);
				messageDigest.update(data);
				result = messageDigest.digest();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static String toHexString(final byte[] raw) {
		if (raw == null) {
			return "";
		}
		int rawLength = raw.length;
		if (rawLength <= 0) {
			return "";
		}

		StringBuilder hex = new StringBuilder(2 * rawLength);
		for (byte element : raw) {
			// Masking with 0xF0 before the shift stops a negative byte from sign-extending: 0xAF
			// gives 'A', then 'F'.
			hex.append(HEX_DIGITS[(element & 0xF0) >> 4]).append(
					HEX_DIGITS[element & 0x0F]);
		}

		return hex.toString();
	}
}
