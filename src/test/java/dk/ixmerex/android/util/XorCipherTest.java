/*
 * Checks XorCipher.decrypt against a known Base64 ciphertext, an encrypt and decrypt round trip
 * with the same key, and its result for text that is not valid Base64.
 */
package dk.ixmerex.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XorCipherTest {

    private static final String KEY = "43o5j43o590dg7d90gydioh43507359043yh5";

    @Test
    public void decryptsTheCastApplicationId() {
        assertEquals("85289F89", XorCipher.decrypt("DAZdDVNyC1Y=", KEY));
        assertEquals("85289F89", XorCipher.decrypt(XorCipher.encrypt("85289F89", KEY), KEY));
    }

    @Test
    public void invalidBase64DecryptsToEmptyText() {
        // "%%%" is not Base64; decrypt returns an empty string instead of throwing.
        assertEquals("", XorCipher.decrypt("%%%", KEY));
    }
}
