/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits, or an empty
 * string if hashing fails.
 */
package com.zenralia.sdk.pay.utils;

import java.security.MessageDigest;

/**
 * @ClassName MD5Util
 * @Description MD5签名（小写十六进制）
 */
public class MD5Util {

	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes positive, so -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
