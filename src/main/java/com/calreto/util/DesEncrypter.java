package com.calreto.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES text cipher for preference values. The key is made from a digest of the passphrase, and
 * the cipher text is kept as Base64 so SharedPreferences can hold it.
 */
public class DesEncrypter {
	private final Cipher ecipher;
	private final Cipher dcipher;

	public DesEncrypter(String passphrase) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes("UTF-8"));
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(digest));
		ecipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		ecipher.init(Cipher.ENCRYPT_MODE, key);
		dcipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		dcipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String str) throws Exception {
		return Base64.encodeToString(ecipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String str) throws Exception {
		return new String(dcipher.doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
	}
}
