/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding under a fixed key and returns the
 * ciphertext as lowercase hex.
 */
package cn.pelmevia.cardmanager.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密(ECB, PKCS5 填充), 结果为十六进制字符串
 */
public class DESPlus {

	private static final String KEY = "ka360key";

	public static String encrypt(String str) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		byte[] bytes = cipher.doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two hex digits per byte; padding rounds the input up to a multiple of 8 bytes, so
			// "abc" yields 8 bytes and 16 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
