/*
 * Derives the AES key and IV from Config.cipherKey and builds CBC ciphers from them, with
 * Config.cipherVersion choosing the derivation and padding. With version "2", the key is the
 * upper-cased MD5String of the key text and the IV is characters 8 to 24 of that string. With any
 * other version, the key text is padded or cut to 16, 24 or 32 characters by selfKey, and its
 * first 16 characters become the IV. A decrypting cipher is built fresh on each call, while the
 * encrypting cipher is cached until setCipherKey clears it.
 */
package jalsanor.hamastars.ebook.EnAndDecryption;

import android.annotation.SuppressLint;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * CipherInit - 密碼 (cipher)與key的初始化函式宣告與建立
 * 
 */
public class CipherInit {
	
	private static final String DEV = CipherInit.class.getSimpleName();
	
	// Storing the Cipher object
	public static Cipher enCipher;
	/**
	 * Both specs are rebuilt and overwritten on every getter call, so they hold whatever the last
	 * call derived.
	 */
	public static SecretKeySpec keySpec;
	public static IvParameterSpec ivSpec;
	
	public static SecretKeySpec getKeySpec() {
		if(Config.cipherVersion.equals("2")) {
			// The key bytes come from the platform default encoding of the upper-cased digest
			// text, not from the raw digest bytes.
			keySpec = new SecretKeySpec(MD5.MD5String(Config.cipherKey).toUpperCase().getBytes(), "AES");
		} else {
			keySpec = new SecretKeySpec(selfKey(Config.cipherKey).getBytes(), "AES");
		}
		return keySpec;
	}
	
	public static IvParameterSpec getIvSpec() {
		if(Config.cipherVersion.equals("2")) {
			// substring(8, 24) takes 16 characters, which gives 16 single-byte characters, the IV
			// length that AES/CBC needs.
			ivSpec = new IvParameterSpec(MD5.MD5String(Config.cipherKey).substring(8, 24).toUpperCase().getBytes());
		} else {
			ivSpec = new IvParameterSpec(selfKey(Config.cipherKey).substring(0, 16).getBytes());
		}
		return ivSpec;
	}
	
	public static Cipher getDeCipher() {
		Cipher deCipher = null;
		try {
			// Version "2" decrypts with PKCS7 padding; any other version uses NoPadding, so its
			// input length must be a multiple of 16 bytes.
			if(Config.cipherVersion.equals("2")) {
				deCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			} else {
				deCipher = Cipher.getInstance("AES/CBC/NoPadding");
			}
			// Any of the caught exceptions is only printed: the method returns null if getInstance
			// failed, or a cipher that was never initialised if init failed.
			deCipher.init(Cipher.DECRYPT_MODE, getKeySpec(), getIvSpec());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
		return deCipher;
	}
	
	@SuppressLint("TrulyRandom")
	public static Cipher getEnCipher() {
		// The cached cipher is reused across calls; setCipherKey sets it back to null so the next
		// call rebuilds it from the new key.
		if(enCipher == null) {
			try {
				if(Config.cipherVersion.equals("2")) {
					// Both branches encrypt with NoPadding, so callers must supply whole 16-byte
					// blocks.
					enCipher = Cipher.getInstance("AES/CBC/NoPadding");
				} else {
					enCipher = Cipher.getInstance("AES/CBC/NoPadding");
				}
				enCipher.init(Cipher.ENCRYPT_MODE, getKeySpec(), getIvSpec());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			}
		}
		return enCipher;
	}
	
	private static String selfKey(String cipherkey) {
		String Cipherkey = new String(cipherkey);
		int n = Cipherkey.length();
		// The target lengths 16, 24 and 32 characters match AES key sizes for single-byte
		// characters. For example, "abc" (n=3) gets i%10 for i=3..15 appended, which gives
		// "abc3456789012345". A key of exactly 16 characters falls into the next branch and grows
		// to 24 with "67890123" appended.
		if(n < 16) {//長度不足 16 時，以位置數字 (i % 10) 補滿到 16
			for (int i = n; i < 16; i++)
				Cipherkey += i % 10;
		} else if(n < 24) {//16<=n<24，補滿到 24
			for (int i = n; i < 24; i++)
				Cipherkey += i % 10;
		} else if(n < 32) {//24<=n<32，補滿到 32
			for (int i = n; i < 32; i++)
				Cipherkey += i % 10;
		} else// n>=32，取前 32 字元
			Cipherkey = cipherkey.substring(0, 32);
		return Cipherkey;
	}
	
	/**
	 * Only the encrypting cipher is reset here; the key and IV specs are rederived on their next
	 * getter call anyway.
	 */
	public static void setCipherKey(String Key) {
		Log.d(DEV, DEV + ".setCipherKey");
		Config.cipherKey = Key;
		enCipher = null;
	}
}
