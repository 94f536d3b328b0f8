/*
 * Checks AES256Chiper.AES_Decode on a text that QrText encrypts under the app's key, which must
 * decode back to the plain code, and on a text that is not ciphertext, which must throw
 * IllegalBlockSizeException.
 */
package com.rendanix.dautomallbuycontract.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.IllegalBlockSizeException;

@RunWith(RobolectricTestRunner.class)
public class AES256ChiperTest {

    @Test
    public void decodesALoginQrText() throws Exception {
        assertEquals("UD1001", AES256Chiper.AES_Decode(QrText.of("UD1001")));
    }

    @Test(expected = IllegalBlockSizeException.class)
    public void aTextThatIsNoCodeThrowsWhatTheLoginScreenCatches() throws Exception {
        AES256Chiper.AES_Decode("NOTACODE");
    }
}
