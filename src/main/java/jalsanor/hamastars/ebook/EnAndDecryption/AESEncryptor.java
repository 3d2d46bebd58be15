package jalsanor.hamastars.ebook.EnAndDecryption;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding decryption with the key derived from a text key the way CipherInit does
 * for cipher version 2: the key is MD5(key) in upper-case hex, the IV its hex digits 8 to 24.
 */
public class AESEncryptor {

	public static byte[] Decrpyt(byte[] data, String key) throws Exception {
		String hash = MD5.MD5String(key).toUpperCase();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(hash.substring(8, 24).getBytes("UTF-8")));
		return cipher.doFinal(data);
	}

	/** Decrypts Base64 text and returns the UTF-8 plain text. */
	public static String decrypt(String key, String base64) throws Exception {
		return new String(Decrpyt(Base64.decode(base64, Base64.DEFAULT), key), "UTF-8");
	}
}
