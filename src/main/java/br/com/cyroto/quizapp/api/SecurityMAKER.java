package br.com.cyroto.quizapp.api;

import java.security.MessageDigest;

/**
 * Password hashing: the server keeps and compares MD5 hex strings.
 */
public class SecurityMAKER {

	/**
	 * MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits.
	 */
	public String md5Encripter(String texto) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(texto.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Android.
			throw new RuntimeException(e);
		}
	}
}
