/*
 * Checks CodeEncryptor under each combination of encrypt.version and encrypt.charmap. Those env
 * props are read in a static initializer, so instance loads a fresh copy of the com.d2.crypto
 * classes in its own class loader, and all calls go through reflection. roundTrips checks code
 * lengths of 16 and 32 characters, the alphabet, and round trips for int and long. It also checks
 * that a wrong name, a wrong length or a foreign character decodes to zero rather than throwing.
 */
package com.d2.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.d2.util.Props;

import java.lang.reflect.Method;
import java.util.Properties;
import org.junit.Test;

public class CodeEncryptorTest {

    /** loads CodeEncryptor afresh with the given encrypt.* env props, so its static init reads them */
    private static Object instance(String version, String charMap) throws Exception {
        // The env props are shared JVM-wide, which is why the finally block removes both keys
        // again.
        Properties p = Props.instance().getEnvProps().getProps();
        p.setProperty("encrypt.version", version);
        p.setProperty("encrypt.charmap", charMap);
        ClassLoader cl = new ClassLoader(CodeEncryptorTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String n, boolean r) throws ClassNotFoundException {
                // Classes outside com.d2.crypto come from the parent, so Props and the env props
                // set above are the same objects the test uses.
                if (!n.startsWith("com.d2.crypto.")) {
                    return super.loadClass(n, r);
                }
                // findLoadedClass under the per-name lock keeps a second request for the same name
                // from defining the class twice.
                synchronized (getClassLoadingLock(n)) {
                    Class<?> c = findLoadedClass(n);
                    if (c == null) {
                        try {
                            // The bytes are defined by this loader, not the parent, so it owns the
                            // class and runs its static initializer again.
                            byte[] b = getParent().getResourceAsStream(n.replace('.', '/') + ".class").readAllBytes();
                            c = defineClass(n, b, 0, b.length);
                        } catch (java.io.IOException e) {
                            throw new ClassNotFoundException(n, e);
                        }
                    }
                    return c;
                }
            }
        };
        try {
            // forName with initialize true runs the static init while the props are set. The
            // result's class differs from the test's CodeEncryptor, so instance is called
            // reflectively.
            return Class.forName(CodeEncryptor.class.getName(), true, cl).getMethod("instance").invoke(null);
        } finally {
            p.remove("encrypt.version");
            p.remove("encrypt.charmap");
        }
    }

    private static Object call(Object enc, String m, Object arg, String name) throws Exception {
        // The parameter type is chosen from the argument: Integer picks encode(int, String), Long
        // picks encode(long, String), and a String picks the decode methods.
        Class<?> t = arg instanceof Integer ? int.class : arg instanceof Long ? long.class : String.class;
        Method meth = enc.getClass().getMethod(m, t, String.class);
        return meth.invoke(enc, arg, name);
    }

    private static void roundTrips(Object enc, String alphabet) throws Exception {
        String code = (String)call(enc, "encode", 123456789, "alice");
        assertEquals(16, code.length());
        assertTrue(code, code.chars().allMatch(ch -> alphabet.indexOf(ch) >= 0));
        assertEquals(123456789, call(enc, "decode", code, "alice"));
        assertEquals(-5, call(enc, "decode", call(enc, "encode", -5, "alice"), "alice"));
        // A different name decodes to 0 instead of throwing.
        assertEquals(0, call(enc, "decode", code, "bob"));
        assertEquals(0L, call(enc, "decodeLong", code, "alice"));   // wrong length
        // The code keeps its 16 characters but ends in x, which neither tested alphabet contains.
        assertEquals(0, call(enc, "decode", code.substring(1) + "x", "alice"));   // char outside the map

        String lcode = (String)call(enc, "encode", 1234567890123L, "alice");
        assertEquals(32, lcode.length());
        assertEquals(1234567890123L, call(enc, "decodeLong", lcode, "alice"));
        // A name differing in one letter gives 0L.
        assertEquals(0L, call(enc, "decodeLong", lcode, "alicf"));
        // A 32-character long code read as an int is the wrong length, so it gives 0.
        assertEquals(0, call(enc, "decode", lcode, "alice"));
    }

    @Test
    public void version1UsesDefaultMapEvenWithChina() throws Exception {
        roundTrips(instance("1", ""), "ghijklmnopqrstuv");
        // Under version 1 the china charmap changes nothing: the alphabet stays the default one.
        roundTrips(instance("1", "china"), "ghijklmnopqrstuv");
    }

    @Test
    public void version2WithBothMaps() throws Exception {
        Object v2 = instance("2", "");
        roundTrips(v2, "ghijklmnopqrstuv");
        // Version 2 with the china charmap switches to a different 16-character alphabet.
        Object china = instance("2", "china");
        roundTrips(china, "123456789ABFGJKL");
        // a version 1 code does not decode under version 2
        assertEquals(0, call(v2, "decode", call(instance("1", ""), "encode", 7, "alice"), "alice"));
        String name = "\u674e\u96f7";
        String code = (String)call(china, "encode", 42, name);
        assertEquals(42, call(china, "decode", code, name));
        // A non-ASCII name also binds the code: changing its second character makes decode give 0.
        assertEquals(0, call(china, "decode", code, "\u674e\u7535"));
    }
}
