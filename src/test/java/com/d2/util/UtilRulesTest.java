/*
 * Checks IntegerRange's inclusive bounds, PropsFile's defaults for missing keys and its list
 * splitting, and how Props lays a given PropsFile over the shared database properties.
 */
package com.d2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class UtilRulesTest {

    @Test
    public void integerRangeHoldsBothEnds() {
        // Both ends belong to the range: 16 and 18 are in, 15 and 19 are out.
        IntegerRange r = new IntegerRange(16, 18);
        assertFalse(r.isWithInRange(15));
        assertTrue(r.isWithInRange(16));
        assertTrue(r.isWithInRange(18));
        assertFalse(r.isWithInRange(19));
    }

    @Test
    public void propsFileDefaults() {
        Properties p = new Properties();
        p.setProperty("n", "7");
        // The comma-separated value with uneven spaces must come back as three trimmed items.
        p.setProperty("l", "a, b,c");
        PropsFile f = new PropsFile(p);
        assertNull(f.get("x"));
        assertEquals("d", f.get("x", "d"));
        // Without a default, a missing int reads as 0.
        assertEquals(0, f.getInt("x"));
        assertEquals(7, f.getInt("n"));
        assertEquals(5, f.getInt("x", 5));
        assertEquals(9L, f.getLong("x", 9L));
        assertTrue(f.getBoolean("x", true));
        assertEquals(Arrays.asList("a", "b", "c"), f.getList("l"));
        assertTrue(f.getList("x").isEmpty());
        // A path that does not exist gives empty properties, not an exception.
        assertTrue(new PropsFile("/nonexistent/d2.props").getProps().isEmpty());
    }

    @Test
    public void propsReadsTheNamedFilesAndLaysOver() {
        Props props = Props.instance();
        assertEquals("read", props.getEnvProps().get("util.test.env"));
        // This writes into the shared instance's database properties, so the value stays there for
        // the rest of the JVM.
        props.getDbProps().getProps().setProperty("util.test.a", "db");
        Properties p = new Properties();
        p.setProperty("util.test.a", "over");
        // A value in the given PropsFile wins over the database value; with null or no argument,
        // the database value is returned.
        assertEquals("over", props.getDbProps(new PropsFile(p)).get("util.test.a"));
        assertEquals("db", props.getDbProps(null).get("util.test.a"));
        assertEquals("db", props.getDbProps().get("util.test.a"));
    }
}
