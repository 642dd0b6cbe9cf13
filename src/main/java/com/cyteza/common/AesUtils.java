/*
 * Encrypts a string with AES/CBC/PKCS5Padding, keyed by the UTF-8 bytes of the password and using
 * the shared static iv, then returns the ciphertext as Base64 with whitespace removed.
 */
package com.cyteza.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

	/**
	 * Public and static, so any write to it changes the output of every later encrypt call; its 16
	 * bytes match the AES block size that CBC needs.
	 */
	public static byte[] iv = new byte[16];

	// 登录、注册密码加密的密钥（与服务端相同，16字节）
	public static final String PASS_KEY = "cyteza-pass-key!";

	public static String encrypt(String value, String password)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] valueBytes = value.getBytes("UTF-8");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// The password's UTF-8 length must be 16, 24 or 32 bytes, or init throws
		// InvalidKeyException.
		SecretKeySpec keySpec = new SecretKeySpec(password.getBytes("UTF-8"),
				"AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		byte[] encrypted = cipher.doFinal(valueBytes);
		String result = Base64.encodeToString(encrypted, Base64.DEFAULT);
		// Strip line breaks and whitespace inserted by the Base64 encoder
		Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
		result = pattern.matcher(result).replaceAll("");
		return result;
	}

}
