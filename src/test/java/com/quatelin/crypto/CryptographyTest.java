/*
 * Plain JUnit test of Cryptography: text and bytes round-trip under the same key, a different key
 * fails, and getHash returns the MD5 digest as lowercase hex.
 */
package com.quatelin.crypto;

import static org.junit.Assert.*;

import org.junit.Test;

public class CryptographyTest {

    @Test
    public void roundTripsWithItsKeyAndRefusesAnother() throws Exception {
        Cryptography crypto = Cryptography.getInstance();
        String enc = crypto.encrypt("chargingGlow", "device id");
        assertNotEquals("chargingGlow", enc);
        assertEquals("chargingGlow", crypto.decrypt(enc, "device id"));

        byte[] data = { 1, -2, 3, 127, -128 };
        assertArrayEquals(data, crypto.decrypt(crypto.encrypt(data, "apk key"), "apk key"));

        try {
            crypto.decrypt(enc, "other id");
            fail("decrypted with a wrong key");
        }
        catch (Exception expected) {
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Cryptography.getHash(HashType.MD5, "abc"));
    }
}
