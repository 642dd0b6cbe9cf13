/*
 * Hashes bytes with MD5 and returns the 16-byte digest as 32 lower-case hex characters, or an
 * empty string when MD5 is unavailable.
 */
package com.cyteza.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as lower-case hex.
 */
public class HashUtils {

	public static String digest(byte[] data) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(data);
			for (int i = 0; i < hash.length; i++) {
				// The 0xff mask stops sign extension, so byte -1 prints "ff".
				sb.append(String.format("%02x", hash[i] & 0xff));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
