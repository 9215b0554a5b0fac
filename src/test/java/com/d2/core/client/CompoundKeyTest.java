/*
 * Pins down CompoundKey's dot-separated tokens: levels count from 1, getSubKey joins an inclusive
 * range of levels, and appendKey returns a new key.
 */
package com.d2.core.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CompoundKeyTest {

    @Test
    public void tokensAndSubKeys() {
        CompoundKey k = new CompoundKey("dbconn.host.pool");
        assertEquals(3, k.getNumOfTokens());
        assertEquals("dbconn", k.getKeyAtLevel(1));
        assertEquals("pool", k.getKeyAtLevel(3));
        // Levels 1 to 2 give dbconn.host; an end below the start, as in (1, 0), gives an empty
        // string.
        assertEquals("dbconn.host", k.getSubKey(1, 2));
        assertEquals("host.pool", k.getSubKey(2, 3));
        assertEquals("", k.getSubKey(1, 0));
        assertEquals(0, new CompoundKey("").getNumOfTokens());
        // Equality and hash follow the key text alone.
        assertEquals(new CompoundKey(k.getKeyValue()), k);
        assertEquals(k.hashCode(), new CompoundKey("dbconn.host.pool").hashCode());
    }

    @Test
    public void appendKeyLeavesBaseUnchanged() {
        CompoundKey base = new CompoundKey("dbconn");
        CompoundKey a = base.appendKey("p1");
        CompoundKey b = base.appendKey("p2").appendKey("blockage");
        // base still reads dbconn after both appends, so each append built a new key.
        assertEquals("dbconn", base.getKeyValue());
        assertEquals("dbconn.p1", a.toString());
        assertEquals("dbconn.p2.blockage", b.getKeyValue());
        assertEquals(3, b.getNumOfTokens());
    }

    @Test(expected = IllegalArgumentException.class)
    public void nullRejected() {
        new CompoundKey(null);
    }
}
