/*
 * Hashes with MessageDigest and writes each digest byte as two hex digits.
 */
package com.dalrivo.framework.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes as 32 lowercase hex digits, fit for ids and resource names.
 */
public final class HashUtil {
	private HashUtil() {}

	public static String hash(String text) {
		try {
			// A null text throws NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// A byte of -1 (0xFF) gives (b >> 4) & 0xF = 15 and b & 0xF = 15, so "ff"; the
				// mask undoes the sign extension of the shift.
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5.
			throw new IllegalStateException(e);
		}
	}
}
