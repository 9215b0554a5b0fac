/*
 * Covers small crypto helpers. Every KeyPairAlg generates a key pair, and DH also works on the
 * SunJCE provider. The MD5 encoder gives known hex digests, hashes strings as UTF-8 and refuses
 * null. DESedeCryptoMgr derives a 24-byte DESede key from a long. AlphaEncoder and HexEncoder turn
 * bytes into text and back and reject malformed text.
 */
package com.d2.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import javax.crypto.Cipher;
import org.junit.Test;

public class KeysAndEncodersTest {

    @Test
    public void keyPairs() {
        for (KeyPairAlg alg : KeyPairAlg.values()) {
            KeyPairGenerator g = KeyPairGenerator.instance(alg);
            g.initialize(1024);
            KeyPair kp = g.getKeyPair();
            // The provider reports DH keys as DiffieHellman, which is renamed here to match the
            // enum's DH code.
            assertEquals(alg.getCode(), kp.getPublic().getAlgorithm().replace("DiffieHellman", "DH"));
        }
        KeyPairGenerator dh = KeyPairGenerator.instance(KeyPairAlg.DH, CryptoProvider.SUN_JCE);
        dh.initialize(512);
        assertEquals("SunJCE", CryptoProvider.SUN_JCE.getProvider().getName());
        dh.getKeyPair();
    }

    @Test
    public void md5Hex() {
        MD5Encoder md5 = MD5EncoderFactory.getInstance().factory();
        // The no-argument factory and the one for MD5AppId.DEF return the same encoder instance.
        assertSame(md5, MD5EncoderFactory.getInstance().factory(MD5AppId.DEF));
        // The standard MD5 digests of "abc" and, below, of empty input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.encode("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5.encode(new byte[0]));
        // A string is hashed through its UTF-8 bytes.
        assertEquals(md5.encode("h\u00e9".getBytes(StandardCharsets.UTF_8)), md5.encode("h\u00e9"));
        try {
            md5.encode((String)null);
            fail();
        } catch (IllegalArgumentException e) {
            // per MD5Encoder's contract
        }
    }

    @Test
    public void desedeKeyFromLong() throws Exception {
        DESedeCryptoMgr mgr = new DESedeCryptoMgr();
        mgr.init(0x0102030405060708L);
        byte[] k = mgr.mKey.getEncoded();
        assertEquals("DESede", mgr.mKey.getAlgorithm());
        assertEquals(24, k.length);
        // k[0] is the low byte 0x08 of the long.
        assertEquals(0x08, k[0]);
        // 0x0102030405060708 shifted right by 52 leaves 0x010, so the byte is 0x10.
        assertEquals(0x10, k[7]);   // shift by 52
        // 0x01020304 xor 0x08 is 0x0102030C, so the byte is 0x0C.
        assertEquals((byte)((0x0102030405060708L >> 32) ^ 0x08), k[8]);
        // A DESede cipher accepts the derived key.
        Cipher.getInstance("DESede").init(Cipher.ENCRYPT_MODE, mgr.mKey);
    }

    @Test
    public void legibleEncoders() {
        byte[] b = {0, 0x7f, (byte)0x80, (byte)0xff};
        // Each nibble maps to a letter counted from g: 0 to g, 7 to n, 8 to o, f to v. That makes
        // 00 7f 80 ff into gg nv og vv, and the china map does the same with 1, 8, 9, L.
        assertEquals("ggnvogvv", new AlphaEncoder().makeLegible(b));
        assertEquals("118L91LL", new AlphaEncoder(AlphaEncoder.g_chinaCharMap).makeLegible(b));
        assertEquals("007f80ff", new HexEncoder().makeLegible(b));
        assertArrayEquals(b, new AlphaEncoder().makeIllegible("ggnvogvv"));
        assertArrayEquals(b, new HexEncoder().makeIllegible("007f80ff"));
        // "ggn" has an odd length, and w is outside the map.
        for (String bad : new String[] {"ggn", "ggnw"}) {
            try {
                new AlphaEncoder().makeIllegible(bad);
                fail(bad);
            } catch (IllegalArgumentException e) {
                // odd length, char outside the map
            }
        }
    }
}
