package com.d2.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NumberEncryptorTest {

    private static void refused(NumberEncryptor ne, String s, boolean asLong) {
        try {
            if (asLong) {
                ne.decodeLong(s);
            } else {
                ne.decode(s);
            }
            fail("accepted " + s);
        } catch (CryptException e) {
            // expected
        }
    }

    private static void roundTrips(Encoder enc) throws Exception {
        NumberEncryptor ne = new NumberEncryptor(enc);
        // 0, -1 and MIN_VALUE: sign and extremes must survive.
        for (int id : new int[] {0, 1, -1, 987654321, Integer.MIN_VALUE}) {
            assertEquals(id, ne.decode(ne.encode(id)));
        }
        for (long id : new long[] {0L, -2L, 1234567890123456789L, Long.MAX_VALUE}) {
            assertEquals(id, ne.decodeLong(ne.encode(id)));
        }
        String code = ne.encode(4711);
        // Flips one bit in the second encrypted byte; decode must notice and refuse.
        byte[] altered = enc.makeIllegible(code);
        altered[1] ^= 0x10;
        refused(ne, enc.makeLegible(altered), false);
        refused(ne, code, true);                  // int code read as long: wrong length
        refused(ne, ne.encode(4711L), false);     // long code read as int
        refused(ne, code + "zz", false);          // not in the encoder's alphabet
        // null is refused with CryptException, like any other bad code.
        refused(ne, null, false);
        refused(ne, null, true);
    }

    @Test
    public void hexEncoder() throws Exception {
        roundTrips(new HexEncoder());
    }

    @Test
    public void alphaEncoder() throws Exception {
        roundTrips(new AlphaEncoder());
    }

    @Test
    public void forgedSaltAndVersionRefused() throws Exception {
        NumberEncryptor ne = new NumberEncryptor(new HexEncoder());
        // the key set by env prop encrypt.number.secret (test env.props)
        SymEncryptDes des = new SymEncryptDes(20117);
        // version 1, salt 0 (the right one for 5 is 5+133456 % 32768), id 5
        String forged = new HexEncoder().makeLegible(des.encrypt(new byte[] {1, 0, 0, 0, 0, 0, 5}));
        // Plain layout: version byte, two-byte salt high byte first, four-byte id high byte first.
        refused(ne, forged, false);
        // right salt, wrong version
        short salt = (short)((5 + 133456) % 32768);
        // Salt for id 5: (5 + 133456) % 32768 = 2389, written high byte first.
        String badVersion = new HexEncoder().makeLegible(des.encrypt(new byte[] {2, (byte)(salt >> 8), (byte)salt, 0, 0, 0, 5}));
        refused(ne, badVersion, false);
        // the same bytes with version 1 are accepted, but not under the built-in key
        byte[] good = {1, (byte)(salt >> 8), (byte)salt, 0, 0, 0, 5};
        // Decoding under the env key accepts these bytes, so version, salt and id are the whole
        // check.
        assertEquals(5, ne.decode(new HexEncoder().makeLegible(des.encrypt(good))));
        // The same bytes under another key are refused.
        refused(ne, new HexEncoder().makeLegible(new SymEncryptDes(10043).encrypt(good)), false);
    }
}
