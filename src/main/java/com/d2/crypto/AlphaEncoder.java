package com.d2.crypto;

import java.util.Hashtable;

/**
 * Encodes bytes as a readable string.
 *
 */
public class AlphaEncoder implements Encoder {

    /**
     * Position i holds the char for nibble value i.
     */
    protected char [] m_charMap;
    protected Hashtable m_byteMap;
    public static final char [] g_chinaCharMap = {'1','2','3','4','5','6','7','8','9','A','B','F','G','J','K','L'};
    public static final char [] g_defCharMap = {'g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v'};

    /** ctor */
    public AlphaEncoder() {
        this(g_defCharMap);
    }

    /**
     * this ctor allows specifying a different char map
     */
    public AlphaEncoder(char [] charMap) {
        m_byteMap = new Hashtable();

        m_charMap = charMap;

        // Exactly 16 chars are needed because each char stands for one 4-bit nibble.
        if (m_charMap.length != 16) {
            throw new IllegalArgumentException("AlphaEncoder.ctor: Passed in charMap array must have length==16!");
        }

        for (int i = 0; i < m_charMap.length; i++) {
            // If the map repeats a char, the later index wins, so that char decodes to the larger
            // nibble.
            m_byteMap.put(new Character(m_charMap[i]), new Byte((byte)i));
        }
    }

    /** returns base-16 string */
    public String makeLegible(byte illegible[]) {

        StringBuffer sb = new StringBuffer();
        for(int i=0; i<illegible.length;i++) {
            byte cur = illegible[i];
            // Masking with 0xf0 drops the sign extension of negative bytes, giving 0..15; 0x3C
            // with the default map becomes "js".
            byte firstNibble = (byte)((cur & 0xf0) >> 4);
            byte secondNibble = (byte)(cur & 0x0f);
            sb.append(nibbleToChar(firstNibble));
            sb.append(nibbleToChar(secondNibble));
        }
        return new String(sb);
    }

    /** returns back to actual byte array from string */
    public byte [] makeIllegible(String legible) {
        // Each byte took two chars, so an odd length cannot be decoded.
        if ((legible.length() & 0x1) != 0) {
            throw new IllegalArgumentException("odd length illegible string");
        }

        byte [] orig = new byte [legible.length() / 2];

        // convert each base-16 digit pair back to a byte
        for(int i=0; i<legible.length();i++) {
            // i advances twice per pass, so after the second char i is odd and i/2 is the pair
            // index (i=1 gives 0).
            char cur = legible.charAt(i++);
            byte firstNibble = charToNibble(cur);
            cur = legible.charAt(i);
            byte secondNibble = charToNibble(cur);
            orig[i/2] = (byte)((firstNibble << 4) | secondNibble);
        }

        return orig;
    }

    /** converts base-10 number to the corresponding letter of the alphabet
        according to the given character mapping */
    private char nibbleToChar(byte b) {
        // makeLegible always passes 0..15, so this only guards other callers.
        if (b < 0 || b > 15) {
            throw new IllegalArgumentException("bad nibble");
        }

        return m_charMap[b];
    }

    /** converts the given letter of the alphabet to the corresponding
        base-10 number according to the given character mapping */
    private byte charToNibble(char c) {
        // Lookup is case sensitive; any char outside the map is rejected.
        Byte b = (Byte)m_byteMap.get(new Character(c));
        if (b == null) {
            throw new IllegalArgumentException("bad char");
        }
        return b.byteValue();
    }
}
