/*
 * Encodes bytes as single-line Base64 and decodes with default flags, turning malformed input into
 * a MessageException with the decoder's message.
 */
package dk.ixmerex.android.util.codec.binary;

import android.util.Base64;

import dk.ixmerex.android.util.exceptions.MessageException;

/** Base64 text for binary data. */
public class BinaryCodec {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String base64Data) throws MessageException {
		try {
			return Base64.decode(base64Data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new MessageException("Invalid base64 data: " + e.getMessage());
		}
	}
}
