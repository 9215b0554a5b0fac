package com.d2.core.client.service;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class TransProfilePopulator {
    /** Adds one profile per public static final byte or int field of c: its value and name. */
    public static void populate(Class c, TransProfileContainer container) {
        // getFields sees only public fields, inherited ones included, in no fixed order; on equal
        // values the profile read last wins.
        for (Field f : c.getFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && Modifier.isFinal(m) && (f.getType() == byte.class || f.getType() == int.class)) {
                try {
                    // Byte values keep their sign: (byte)0x80 becomes -128.
                    container.put(new TransProfile(((Number) f.get(null)).intValue(), f.getName()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
