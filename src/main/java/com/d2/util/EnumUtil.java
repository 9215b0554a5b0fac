package com.d2.util;

public class EnumUtil {
    /** The constant of that name, or null for a null or unknown name. */
    public static <E extends Enum<E>> E getEnum(Class<E> cls, String name) {
        // valueOf would throw on a null name.
        if (name == null) {
            return null;
        }
        try {
            // Names are case-sensitive. An unknown name throws here and gives null.
            return Enum.valueOf(cls, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
