package com.fensanix.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncrypt {

	/**
	 * One-way digest of the UTF-8 text as lowercase hex, with the named algorithm (MD5 when null),
	 * so it can travel as a path segment. Null if the algorithm is unknown.
	 */
	public static String Encrypt(String strSrc, String encName) {
		try {
			MessageDigest md = MessageDigest.getInstance(encName == null ? "MD5" : encName);
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest(strSrc.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
