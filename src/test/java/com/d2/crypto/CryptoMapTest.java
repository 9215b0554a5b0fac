/*
 * Registers CryptoMap keys with the Crypto.V1 and V2 classes, then encrypts and decrypts by key
 * name. Lookups ignore case. A value under an unknown key passes through unchanged, null encrypts
 * to "", and a class that is not a Crypto is rejected. A PasswdUtil round trip is also checked:
 * decrypting with a different key throws IllegalArgumentException.
 */
package com.d2.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptoMapTest {

    @Test
    public void keyedRoundTripsV1AndV2() {
        CryptoMap.addKey("MapTest.V1", new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, Crypto.V1.class);
        CryptoMap.addKey("MapTest.V2", new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, Crypto.V2.class);
        // The names are looked up in a different case than they were registered in, so key names
        // match regardless of case.
        for (String key : new String[] {"maptest.v1", "MAPTEST.V2"}) {
            String enc = CryptoMap.encrypt("4111 1111 1111 \u00e9", key);
            assertNotEquals("4111 1111 1111 \u00e9", enc);
            assertEquals("4111 1111 1111 \u00e9", CryptoMap.decrypt(enc, key));
        }
        // V1 and V2 text differ for a non-ASCII value under the same key
        CryptoMap.addKey("maptest.v2same", new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, Crypto.V2.class);
        // The same key bytes under V1 and V2 give different ciphertext for a non-ASCII value.
        assertNotEquals(CryptoMap.encrypt("\u00e9", "maptest.v1"), CryptoMap.encrypt("\u00e9", "maptest.v2same"));
    }

    @Test
    public void unknownKeyOrEmptyValue() {
        assertEquals("plain", CryptoMap.encrypt("plain", "maptest.nokey"));
        assertEquals("plain", CryptoMap.decrypt("plain", "maptest.nokey"));
        // A null value under a known key encrypts to the empty string.
        assertEquals("", CryptoMap.encrypt(null, "maptest.v1"));
        try {
            CryptoMap.addKey("maptest.bad", new byte[8], String.class);
            fail();
        } catch (IllegalArgumentException e) {
            // not a Crypto
        }
    }

    @Test
    public void passwdUtilRoundTrip() {
        String stored = PasswdUtil.encrypt("d2", "obf-key");
        assertNotEquals("d2", stored);
        assertEquals("d2", PasswdUtil.decrypt(stored, "obf-key"));
        // null decrypts to null rather than throwing.
        assertNull(PasswdUtil.decrypt(null, "obf-key"));
        try {
            PasswdUtil.decrypt(stored, "other-key");
            fail();
        } catch (IllegalArgumentException e) {
            // wrong OBFUSCATE value
        }
    }
}
