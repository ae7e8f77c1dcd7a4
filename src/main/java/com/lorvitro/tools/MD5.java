/*
 * Hashes text to a lowercase hexadecimal MD5 digest.
 */
package com.lorvitro.tools;

import java.security.MessageDigest;

/**
 * [功能描述]:MD5加密，用于请求签名
 */
public class MD5 {

	/**
	 * 返回字符串UTF-8字节的MD5值（32位小写十六进制）
	 */
	public static String toMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte, so 16 bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
