/*
 * Wraps android.util.Base64: encode writes a single line with no breaks, and decode reads the
 * default alphabet.
 */
package com.garvadex.home.lib;

/**
 * Base64编解码（标准字母表，编码结果不换行）
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
