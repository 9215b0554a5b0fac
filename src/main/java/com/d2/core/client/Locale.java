/*
 * Represents a language with an optional country and keeps a static registry of the supported
 * instances, keyed by their lower-cased locale string such as "fr_fr". Each public constant
 * registers itself in its constructor. The getSupportedLocale methods build or parse a string,
 * look it up and, on a miss, ask LanguageLocale for the language's default. getLocale wraps a
 * java.util.Locale and may hand back an unregistered instance. Serialisation writes only the
 * locale string, and readResolve maps it back through the registry.
 */
package com.d2.core.client;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Locale implements Serializable
{
  // read-only
  transient private Language mLanguage;
  transient private Country mCountry;
  /**
   * The only serialised state; readResolve rebuilds the object from it, which is why the two
   * fields above can be transient.
   */
  private String mLocaleString;



  /**
   * Must stay above the constants for the same reason as in LanguageLocale: static initialisers
   * run in order, and constructors put into this map. Keys are lower-cased and lookups lower-case
   * their key too, so matching ignores case.
   */
  private static HashMap sByLocaleString = new HashMap();


  public static Locale en_US = new Locale(Language.EN, Country.US);

  public static Locale en_GB = new Locale(Language.EN, Country.GB);

  public static Locale fr_FR = new Locale(Language.FR, Country.FR);

  public static Locale de = new Locale(Language.DE);

  public static Locale ko = new Locale(Language.KO);

  public static Locale ja = new Locale(Language.JA);

  public static Locale da = new Locale(Language.DA);

  /**
   * Built without a country, so despite the field name its locale string is "es" and getCountry()
   * returns null.
   */
  public static Locale es_ES = new Locale(Language.ES);

  public static Locale es_MX = new Locale(Language.ES, Country.MX);

  public static Locale fi = new Locale(Language.FI);

  public static Locale it = new Locale(Language.IT);

  public static Locale nl = new Locale(Language.NL);

  public static Locale no = new Locale(Language.NO);

  public static Locale pl = new Locale(Language.PL);

  public static Locale pt_PT = new Locale(Language.PT, Country.PT);

  public static Locale pt_BR = new Locale(Language.PT, Country.BR);

  public static Locale sv = new Locale(Language.SV);

  public static Locale ar = new Locale(Language.AR);

  public static Locale cs = new Locale(Language.CS);

  public static Locale el = new Locale(Language.EL);

  public static Locale he = new Locale(Language.HE);

  public static Locale hu = new Locale(Language.HU);

  public static Locale ru = new Locale(Language.RU);

  public static Locale th = new Locale(Language.TH);

  public static Locale tr = new Locale(Language.TR);

  public static Locale zh_CN = new Locale(Language.ZH, Country.CN);

  public static Locale zh_TW = new Locale(Language.ZH, Country.TW);

  public static Locale be = new Locale(Language.BE);

  private Locale(Language lang)
  {
    this(lang, null);
  }

  private Locale(Language lang, Country country)
  {
    this(lang, country, true/*supported*/);
  }

  private Locale(Language lang, Country country, boolean isSupported)
  {
    mLanguage = lang;
    mCountry = country;
    mLocaleString = p_buildLocaleString(lang, country);
    // Only supported instances are registered; a later one with the same string would replace an
    // earlier one.
    if (isSupported) {
      sByLocaleString.put(getLocaleString().toLowerCase(), this);
    }
  }

  /**
   * Unrecognized Country/Language combinations return the associated
   * Language's default.
   */
  public static Locale getSupportedLocale(Language lang, Country country)
  {
    // A null country gives a language-only key. For example, (FR, null) looks up "fr", which no
    // constant here registers, so it falls back to LanguageLocale's French entry, Locale.fr_FR.
    String localeStr = p_buildLocaleString(lang, country);
    Locale locale = (Locale) sByLocaleString.get(localeStr.toLowerCase());
    if (locale != null) {
      return locale;
    }

    // Default locale for this language
    return LanguageLocale.getDefaultLocale(lang);
  }

  public static Locale getSupportedLocale(Language lang)
  {
    return LanguageLocale.getDefaultLocale(lang);
  }

  public static Locale getSupportedLocale(Country country)
  {
    return CountryLocale.getDefaultLocale(country);
  }

  public static Locale getSupportedLocale(String localeStr)
  {
    if (localeStr == null) {
      throw new IllegalArgumentException("localeStr == null");
    }

    // Accepts "xx", "xx_YY" or "xx-YY" and throws IllegalArgumentException for any other length or
    // separator. Rebuilding the string with "_" means "en-GB" and "en_gb" both normalise to the
    // key "en_gb", provided the codes resolve.
    LocaleStringParser parser = new LocaleStringParser(localeStr);
    Language lang = parser.getLanguage();
    Country country = parser.getCountry();
    String normalized = p_buildLocaleString(lang, country).toLowerCase();
    Locale locale = (Locale) sByLocaleString.get(normalized);
    if (locale != null) {
      return locale;
    }

    // Default locale for this language
    return LanguageLocale.getDefaultLocale(lang);
  }

  public static Locale getLocale(java.util.Locale jlocale)
  {
    if (jlocale == null) {
      throw new IllegalArgumentException("locale == null");
    }

    // java.util.Locale.toString() yields forms like "en_US" or "de"; a string with a variant or
    // any other length makes the parser throw.
    String localeStr = jlocale.toString();
    LocaleStringParser parser = new LocaleStringParser(localeStr);
    Language lang = parser.getLanguage();
    Country country = parser.getCountry();
    String normalized = p_buildLocaleString(lang, country).toLowerCase();
    // An unknown pair gets a fresh instance built with isSupported false. It is never added to the
    // registry or to getLocaleList, and two such instances for the same pair are distinct objects
    // that still compare equal.
    Locale beslLocale = (Locale) sByLocaleString.get(normalized);

    // Unknown combinations get an unregistered instance
    return beslLocale != null ? beslLocale : new Locale(lang, country, false);
  }

  /**
   * Shared default used by LanguageLocale for unlisted languages and for languages without an
   * explicit locale.
   */
  public static Locale getDefaultLocale()
  {
    return zh_CN;
  }

  public String getLocaleString()
  {
    return mLocaleString;
  }

  public Language getLanguage()
  {
    return mLanguage;
  }

  /** Can return null. */
  public Country getCountry()
  {
    return mCountry;
  }

  /**
   * Joins the two descriptions with " - " when a country is present; otherwise gives the language
   * description alone.
   */
  public String getDescription()
  {
    if (getCountry() != null) {
      return getLanguage().getDescription() + " - " + getCountry().getDescription();
    } else {
      return getLanguage().getDescription();
    }
  }

  /**
   * Each formatter call builds a new java.util.Locale and asks the JDK for a new formatter. style
   * must be one of DateFormat's SHORT, MEDIUM, LONG or FULL constants.
   */
  public DateFormat getDateFormat(int style)
  {
    return DateFormat.getDateInstance(style, p_buildJavaLocale(mLanguage, mCountry));
  }

  public DateFormat getTimeFormat(int style)
  {
    return DateFormat.getTimeInstance(style, p_buildJavaLocale(mLanguage, mCountry));
  }

  public DateFormat getDateTimeFormat(int dateStyle, int timeStyle)
  {
    // NB: java.text.DateFormat.getDateTimeInstance() *does* take a locale.
    // (the name does differ by a single letter, though.)
    return DateFormat.getDateTimeInstance(dateStyle, timeStyle, p_buildJavaLocale(mLanguage, mCountry));
  }

  public NumberFormat getNumberFormat()
  {
    return NumberFormat.getNumberInstance(p_buildJavaLocale(mLanguage, mCountry));
  }

  public NumberFormat getPercentFormat()
  {
    return NumberFormat.getPercentInstance(p_buildJavaLocale(mLanguage, mCountry));
  }

  /** Can return null. */
  public Locale getFallbackLocale()
  {
    // Delegates to LocaleFallback, whose table is keyed through equals and hashCode. en_US and any
    // other locale not in that table give null.
    return LocaleFallback.getFallbackLocale(this);
  }

  @Override
  public String toString()
  {
    return "Locale[" + mLocaleString + "]";
  }

  public static List getLocaleList()
  {
    // Copies the registry's values into a new list, so callers may change it freely; its order
    // follows HashMap iteration and is not defined.
    return new ArrayList(sByLocaleString.values());
  }

  public java.util.Locale getJavaLocale()
  {
    return p_buildJavaLocale(mLanguage, mCountry);
  }


  //==========================================================================
  // Private Methods
  private static String p_buildLocaleString(Language language, Country country)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(language.getIsoCode());
    if (country != null) {
      sb.append("_");
      sb.append(country.getIso2Code());
    }
    return sb.toString();
  }

  private static java.util.Locale p_buildJavaLocale(Language language, Country country)
  {
    if (country == null) {
      // A language-only locale becomes a java.util.Locale with an empty country; for example, "de"
      // maps to new java.util.Locale("de", "").
      return new java.util.Locale(language.getIsoCode(), "");
    } else {
      return new java.util.Locale(language.getIsoCode(), country.getIso2Code());
    }
  }

  private Object readResolve()
  {
    // Returns the registered instance for the stored string, which restores identity and the
    // transient fields. A string that is not registered resolves to its language's default
    // instead. A string the parser rejects makes deserialisation fail with that exception.
    return getSupportedLocale(getLocaleString());
  }

  private static class LocaleStringParser
  {
    private Language mLanguage;
    private Country mCountry;

    /** true if the original string used "-" as a separator, else if it used "_" */
    boolean mIsLegacyCode;

    public LocaleStringParser(String localeStr)
    {
      if (localeStr.length() == 2) {
        // Language only
        mLanguage = Language.getByISOCode(localeStr);
      } else {
        // Language + Country
        if (localeStr.length() == 5) {
          // Codes are taken by position: characters 0-1 are the language, 3-4 the country, and
          // index 2 the separator.
          mLanguage = Language.getByISOCode(localeStr.substring(0, 2));
          mCountry = Country.getByIso2Code(localeStr.substring(3, 5));

          String seperator = localeStr.substring(2, 3);
          if (seperator.equals("_")) {
            mIsLegacyCode = false;
          } else if (seperator.equals("-")) {
            mIsLegacyCode = true;
          } else {
            throw new IllegalArgumentException ("illegal separator char in locale string: " + localeStr);
          }

        } else {
          throw new IllegalArgumentException ("illegal locale string length: " + localeStr);
        }

      }
    }

    public Country getCountry()
    {
      return mCountry;
    }

    public Language getLanguage()
    {
      return mLanguage;
    }

    public boolean isLegacyCode()
    {
      return mIsLegacyCode;
    }

  }


  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) return true;

    if (!(obj instanceof Locale)) return false;

    Locale other = (Locale) obj;

    // Null-safe country comparison: two language-only locales both have null countries and match;
    // otherwise Country.equals decides.
    if (this.mCountry != null ? !this.mCountry.equals(other.mCountry) : other.mCountry != null) return false;

    if (!this.mLanguage.equals(other.mLanguage)) return false;

    return true;
  }

  /** Equal locales have the same language and country, and so the same locale string. */
  @Override
  public int hashCode()
  {
    return mLocaleString.hashCode();
  }


  public static void main(String[] args)
  {
    // One try covers all four lookups, so the first one that throws stops the rest.
    try {
      getSupportedLocale("fr_FR");
      getSupportedLocale("en_GB");
      getSupportedLocale("en_UK");
      getSupportedLocale("en-uk");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
