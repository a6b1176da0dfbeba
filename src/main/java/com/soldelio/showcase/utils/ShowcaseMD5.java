package com.soldelio.showcase.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of passwords as the server stores them: 32 lower-case hex digits of the UTF-8 bytes.
 */
public class ShowcaseMD5 {

	public static String encryptMD5(String s) {
		try {
			// A null s throws a NullPointerException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff reads the byte as 0-255, so -1 prints "ff". %02x pads 10 to "0a", so 16
				// bytes give 32 digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides MD5.
			throw new IllegalStateException(e);
		}
	}
}
