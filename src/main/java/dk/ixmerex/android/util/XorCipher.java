/*
 * Masks strings by XOR with a repeating key, using the default charset for bytes and BinaryCodec
 * for the text form. Decrypt reverses encrypt when given the same key.
 */
package dk.ixmerex.android.util;

import dk.ixmerex.android.util.codec.binary.BinaryCodec;
import dk.ixmerex.android.util.exceptions.MessageException;

public class XorCipher {
	public static String encrypt(String rawData, String key) {
		byte[] bytes = xor(rawData.getBytes(), key.getBytes());
		return BinaryCodec.encode(bytes);
	}

	/**
	 * Returns an empty string when BinaryCodec.decode throws MessageException.
	 */
	public static String decrypt(String base64Data, String key) {
		String decrypted = "";

		try {
			byte[] bytes = xor(BinaryCodec.decode(base64Data), key.getBytes());
			decrypted = new String(bytes);
		} catch (MessageException e) {
		}
		return decrypted;
	}

	/**
	 * The key repeats over the data: with a 3-byte key, byte 4 uses key[1] because 4 % 3 is 1. The
	 * key must be non-empty, or the modulo divides by zero.
	 */
	private static byte[] xor(byte[] data, byte[] key) {
		byte[] xored = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			xored[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return xored;
	}
}
