package com.d2.util;

import java.util.Map;
import java.util.Set;

/**
 * Extends commons-lang StringUtils, so its static methods can also be called through this class.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

    /** Puts esc before each char of s that is in chars. */
    public static String escape(String s, Set<Character> chars, char esc) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (chars.contains(c)) {
                sb.append(esc);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Maps each char of s through subs, but copies a char that follows esc unchanged. */
    public static String replace(String s, Map<Character, Character> subs, char esc) {
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        for (char c : s.toCharArray()) {
            Character r = escaped ? null : subs.get(c);
            sb.append(r == null ? c : r.charValue());
            // Only an unescaped esc escapes the next char. With esc '\\', the a in "\\\\a" is
            // still mapped.
            escaped = !escaped && c == esc;
        }
        return sb.toString();
    }
}
