package com.d2.db.core;

import com.d2.core.client.CompoundKey;

import java.io.Serializable;

/**
 * DbCompoundKey - this class helps in creating search strings
 * using compound keys.
 *
 */
public class DbCompoundKey implements Serializable
{
    /** wildcard that specifies multiple chars */
    private static final transient char WILDCARD_ALL = '%';
    /** wildcard that specifies single char */
    private static final transient char WILDCARD_ONE = '_';
    /** escape character */
    private static final transient char ESCAPE = '\\';
    /** string to insert for unknown */
    public static final String NULL_STRING = "unknown";
    /** compound key helper */
    private CompoundKey m_key = null;

    /**
     * Constructor.
     *
     * @param key this key.
     */
    public DbCompoundKey(final CompoundKey key)
    {
        if (key == null) {
            // Every search method dereferences m_key, so null is rejected here once.
            throw new  IllegalArgumentException("DbCompoundKey.ctor(): Key cannot be null.");
        }
        m_key = key;
    }

    /**
     * get the CompoundKey for this DbCompoundKey
     *
     * @return the CompoundKey used to create this DbCompoundKey
     */
    public CompoundKey getKey()
    {
        return m_key;
    }

    /**
     * Returns a string for the search query (lowercase)
     *
     * @param useWildcard true to use wildcards
     * @return string value in the form key.%
     */
    public String getSearchString(final boolean useWildcard)
    {
        return p_getSearchString(useWildcard, false);
    }

    /**
     * Returns a string for the search query (same case as input)
     *
     * @param useWildcard true to use wildcards
     * @return string value in the form key.%
     */
    public String getSearchStringCaseSensitive(final boolean useWildcard)
    {
        return p_getSearchString(useWildcard, true);
    }

    /**
     * get search string
     *
     * @param useWildcard use wildcards or not
     * @param caseSensitive case sensitive or not
     * @return the search string, never null
     */
    public String p_getSearchString(final boolean useWildcard, final boolean caseSensitive)
    {
        String s = m_key.getKeyValue();
        if (useWildcard) {
            // Escaping comes before the suffix is added, so only '%' and '_' inside the key get a
            // backslash and the final ".%" stays a live wildcard. Key "a_b" becomes "a\_b.%".
            s = p_searchString(p_escape(s));
        }
        // Lowercasing is applied after escaping; the escape and wildcard characters have no case,
        // so the order does not change them.
        return p_formatString(s, caseSensitive);
    }

    /**
     * Returns a search string at a specific key level (lowercase)
     *
     * @param level token level in the hierarchy
     * @param useWildcard true to use wildcards
     * @return substring of form key.token1....{level -1 more tokens}.%
     */
    public String getSearchStringAtLevel(final int level, final boolean useWildcard)
    {
        return p_getSearchStringAtLevel(level, useWildcard, false);
    }

    /**
     * Returns a case-sensitive search string at a specific key level.
     *
     * @param level token level in the hierarchy
     * @param useWildcard true to use wildcards
     * @return substring of form key.token1....{level -1 more tokens}.%
     */
    public String getSearchStringAtLevelCaseSensitive(final int level, final boolean useWildcard)
    {
        return p_getSearchStringAtLevel(level, useWildcard, true);
    }

    /**
     * Returns a search string at a specific key level.
     *
     * @param level token level in the hierarchy
     * @param useWildcard true to use wildcards
     * @param caseSensitive use case sensitively or not
     * @return substring of form key.token1....{level -1 more tokens}.%
     */
    private String p_getSearchStringAtLevel(final int level,
                                               final boolean useWildcard,
                                               final boolean caseSensitive)
    {
        int tokens = m_key.getNumOfTokens();
        int clampedLevel = level;

        // level is clamped to 1..tokens: 0 or less gives level 1, more than tokens gives the whole
        // key. With zero tokens clampedLevel becomes 0, which skips both branches of the next step.
        if (clampedLevel <= 0) {
            clampedLevel = 1;
        }
        else if (clampedLevel > tokens) {
            clampedLevel = tokens;
        }

        // Level 1 takes the single first token; deeper levels take tokens 1..clampedLevel.
        String s = (clampedLevel == 1)
                   ? m_key.getKeyAtLevel(clampedLevel)
                   : m_key.getSubKey(1, clampedLevel);

        if (useWildcard) {
            s = p_searchString(p_escape(s));
        }
        return p_formatString(s, caseSensitive);
    }

    /**
     * Returns a string for the insert query (lowercase)
     *
     * @param key this key.
     * @return string value key.getKeyValue() else "unknown" if key is null
     */
    public static String getNonNullInsertString(final CompoundKey key)
    {
        return p_getNonNullInsertString(key, false);
    }

    /**
     * Returns a string for the insert query (same case as input)
     *
     * @param key this key.
     * @return string value key.getKeyValue() else "unknown" if key is null
     */
    public static String getNonNullInsertStringCaseSensitive(final CompoundKey key)
    {
        return p_getNonNullInsertString(key, true);
    }

    /**
     * get non null insert string
     *
     * @param key this key
     * @param caseSensitive be case sensitive or not
     * @return the non null insert string
     */
    private static String p_getNonNullInsertString(final CompoundKey key, final boolean caseSensitive)
    {
        if (key == null) {
            // NULL_STRING is returned as is and is not run through the case formatting.
            return NULL_STRING;
        }
        return p_formatString(key.getKeyValue(), caseSensitive);
    }

    /**
     * Returns a string for the insert query (lowercase)
     *
     * @param key this key.
     * @return string value key else "unknown" if key is null
     */
    public static String getNonNullInsertString(final String key)
    {
        return p_getNonNullInserString(key, false);
    }

    /**
     * Returns a string for the insert query (same case as input)
     *
     * @param key this key.
     * @return string value key else "unknown" if key is null
     */
    public static String getNonNullInserStringCaseSensitive(final String key)
    {
        return p_getNonNullInserString(key, true);
    }

    /**
     * get non null insert string
     *
     * @param key this key
     * @param caseSensitive be case sensitive or not
     * @return the non null insert string
     */
    private static String p_getNonNullInserString(final String key, final boolean caseSensitive)
    {
        if (key == null) {
            return NULL_STRING;
        }
        return p_formatString(key, caseSensitive);
    }

    /**
     * Returns the string for a nullable database value.
     *
     * @param key this key
     * @return null if the key is unknown or null; otherwise the key
     */
    public static String getNullableString(final String key)
    {
        // The match ignores case, so "Unknown" and "UNKNOWN" also map to null, the reverse of the
        // insert helpers.
        if ((key == null) || NULL_STRING.equalsIgnoreCase(key))
        {
            return null;
        }
        else {
            return key;
        }
    }

    /**
     * format the string, lowercase if indicated
     *
     * @param s string to format
     * @param caseSensitive whether to preserve the case or not
     * @return formatted string
     */
    private static String p_formatString(final String s, final boolean caseSensitive)
    {
        // toLowerCase with no locale uses the default locale, so the same key may lower
        // differently on other systems.
        return caseSensitive ? s : s.toLowerCase();
    }

    /**
     * Returns a string to use for search queries.
     *
     * @param str the string to modify (already escaped)
     * @return string with wildcard
     */
    private String p_searchString(final String str)
    {
        StringBuffer s = new StringBuffer();
        s.append(str);
        s.append(".");
        s.append(WILDCARD_ALL);
        return s.toString();
    }

    /**
     * escape wildcard characters
     *
     * @param str string to escape
     * @return the escaped string
     */
    private String p_escape(final String str)
    {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
            // The escape char itself is escaped too, so it cannot pair with an added escape.
            if ((str.charAt(i) == WILDCARD_ALL) || (str.charAt(i) == WILDCARD_ONE) || (str.charAt(i) == ESCAPE))
            {
                s.append(ESCAPE);
            }
            s.append(str.charAt(i));
        }
        return s.toString();
    }

}
