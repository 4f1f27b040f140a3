/*
 * init has to run before checkEncryption, because it sets the static key and mode that the private
 * encrypt and decrypt read; without it the mode stays direct with a null key, cipher setup throws
 * and the check returns false. In direct mode the stored text is Base64 of a 16-byte IV followed
 * by the CBC ciphertext, and decrypt splits it at byte 16.
 */
package dk.ixmerex.android.util;

import dk.ixmerex.android.util.codec.binary.BinaryCodec;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The library's encryption: AES through the platform's JCE ("direct" mode) or, where AES is not available,
// the XorCipher fallback ("legacy" mode)
public class CryptoUtil {
	private static final String PASSPHRASE = "43f0d22q967lx1c74lnmxdv92213501134ec9";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static SecretKeySpec key;
	private static boolean legacyMode;

	// Derives the encryption key and picks the mode the platform supports
	public static synchronized void init() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(PASSPHRASE.getBytes("UTF-8"));
			// Uses the first 16 of the 32 SHA-256 bytes, giving an AES-128 key.
			key = new SecretKeySpec(digest, 0, 16, "AES");
			// A trial initialisation proves the platform provides this transformation; any failure
			// switches to legacy mode.
			Cipher.getInstance(TRANSFORMATION).init(Cipher.ENCRYPT_MODE, key);
			legacyMode = false;
		} catch (Exception e) {
			AppLog.error("CryptoUtil", "AES not available, using legacy encryption", e);
			legacyMode = true;
		}
	}

	// True when a test text survives an encryption round trip
	public static boolean checkEncryption() {
		String text = "CloudCaster encryption check";
		try {
			return text.equals(decrypt(encrypt(text)));
		} catch (Exception e) {
			AppLog.error("CryptoUtil", "Encryption check failed", e);
			return false;
		}
	}

	public static boolean isLegacyMode() {
		return legacyMode;
	}

	private static String encrypt(String text) throws Exception {
		if (legacyMode) {
			return XorCipher.encrypt(text, PASSPHRASE);
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// Initialised without parameters, the cipher makes a fresh random IV for each call.
		byte[] iv = cipher.getIV();
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		// Example: the 28-byte check text pads to 32 bytes, so data holds 48 bytes and encodes to
		// 64 Base64 characters.
		byte[] data = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, data, 0, iv.length);
		System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
		return BinaryCodec.encode(data);
	}

	private static String decrypt(String data) throws Exception {
		if (legacyMode) {
			return XorCipher.decrypt(data, PASSPHRASE);
		}
		byte[] bytes = BinaryCodec.decode(data);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(bytes, 0, 16));
		return new String(cipher.doFinal(bytes, 16, bytes.length - 16), "UTF-8");
	}
}
