/*
 * Shared helpers. The API and WEB base URLs are each read once from a system property, with a
 * fixed default. stringToMD5 gives the lowercase hex MD5 of a string's UTF-8 bytes, and
 * Bitmap2Bytes encodes a Bitmap as PNG.
 */
package com.yf.qf;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class UtilQf {

	// the site's API and its pages; the system properties point them elsewhere, as the tests do
	public static final String API = System.getProperty("qf.api", "https://203.0.113.1");
	public static final String WEB = System.getProperty("qf.web", "https://203.0.113.10");

	public static String stringToMD5(String string) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking with 0xff maps a negative byte to 0–255, and %02x pads it to two digits, so
			// the result is always 32 hex characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value 100.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
