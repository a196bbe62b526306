/*
 * Turns strings into lowercase hex digests with MessageDigest and builds a Base64 credential
 * string from a username and a hashed, Base64-encoded password.
 */
package com.talrarel.evs.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class DigestUtils {
	
	private static final String DIGEST_ALGORITHM = "";
	private static final String SEPARATOR = ":";
	
	/**
	 * Uses the platform default charset; returns null when MessageDigest can't supply the
	 * algorithm.
	 */
	public static String hashString(String m) {
		byte[] bytes = m.getBytes();
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance(DIGEST_ALGORITHM);
			md.update(bytes);
			result = toHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			// ignore
		}
		return result;
	}
	
	private static String toHexString(byte[] bytes) {
		String hexValue = "";
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff maps a signed byte to 0..255: -1 becomes "ff", and 10 becomes "a",
			// padded below to "0a".
			String byteValue = Integer.toHexString(bytes[i] & 0xff);
			if (byteValue.length() == 1)
				hexValue += "0";
			hexValue += byteValue;
		}
		return hexValue;
	}
	
	/**
	 * For "u" and "p": "u:p" is Base64-encoded and hashed, then "u:" plus that hex is
	 * Base64-encoded again.
	 */
	public static String encodeWithSalt(String username, String password) {
		String truePwd = username + SEPARATOR + password;
		String hashed = hashString(new String(Base64.encodeBase64(truePwd.getBytes())));
		// string with username + separator + hashed value
		String encoded = username + SEPARATOR + hashed;
		return new String(Base64.encodeBase64(encoded.getBytes()));
	}
}
