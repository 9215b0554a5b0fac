/*
 * Maps certain locales to the locale to try next, built as a table of self-registering constants.
 * Each constant's constructor stores it in a static map keyed by its starting Locale.
 * getFallbackLocale looks its argument up there and returns null when there is no entry.
 * Locale.en_US itself has no entry.
 */
package com.d2.core.client;

import java.util.HashMap;

/**
 * Maps a supported Locale to the Locale to fall back to.
 *
 * @see Locale
 */
class LocaleFallback
{
  /**
   * Declared before the constants so it exists when their constructors put into it; keys are
   * matched through Locale.equals and hashCode.
   */
  private static HashMap sMap = new HashMap();


  public static Locale getFallbackLocale(Locale initialLocale)
  {
    // For example, Locale.pt_BR gives Locale.en_US, while Locale.en_US and Locale.es_MX have no
    // entry and fall through to null.
    LocaleFallback fallback = (LocaleFallback) sMap.get(initialLocale);
    if (fallback != null) {
      return fallback.getFallbackLocale();
    }

    return null;
  }


  // Every locale below falls back to en-US.
  public static LocaleFallback en_GB = new LocaleFallback(Locale.en_GB);
  public static LocaleFallback fr_FR = new LocaleFallback(Locale.fr_FR);
  public static LocaleFallback de = new LocaleFallback(Locale.de);
  public static LocaleFallback ko = new LocaleFallback(Locale.ko);
  public static LocaleFallback ja = new LocaleFallback(Locale.ja);
  public static LocaleFallback da = new LocaleFallback(Locale.da);
  public static LocaleFallback es = new LocaleFallback(Locale.es_ES);
  public static LocaleFallback fi = new LocaleFallback(Locale.fi);
  public static LocaleFallback it = new LocaleFallback(Locale.it);
  public static LocaleFallback nl = new LocaleFallback(Locale.nl);
  public static LocaleFallback no = new LocaleFallback(Locale.no);
  public static LocaleFallback pl = new LocaleFallback(Locale.pl);
  public static LocaleFallback pt_PT = new LocaleFallback(Locale.pt_PT);
  public static LocaleFallback pt_BR = new LocaleFallback(Locale.pt_BR);
  public static LocaleFallback sv = new LocaleFallback(Locale.sv);
  public static LocaleFallback ar = new LocaleFallback(Locale.ar);
  public static LocaleFallback cs = new LocaleFallback(Locale.cs);
  public static LocaleFallback el = new LocaleFallback(Locale.el);
  public static LocaleFallback he = new LocaleFallback(Locale.he);
  public static LocaleFallback hu = new LocaleFallback(Locale.hu);
  public static LocaleFallback ru = new LocaleFallback(Locale.ru);
  public static LocaleFallback th = new LocaleFallback(Locale.th);
  public static LocaleFallback tr = new LocaleFallback(Locale.tr);
  public static LocaleFallback zh_CN = new LocaleFallback(Locale.zh_CN);
  public static LocaleFallback zh_TW = new LocaleFallback(Locale.zh_TW);


  private Locale mInitial;
  private Locale mFallback;

  private LocaleFallback(Locale initialLocale)
  {
    // The one-argument form, which every constant here uses, fixes the fallback to Locale.en_US.
    this(initialLocale, Locale.en_US /*fallback*/);
  }

  private LocaleFallback(Locale initialLocale, Locale fallbackLocale)
  {
    mInitial = initialLocale;
    mFallback = fallbackLocale;

    // A second constant for the same initial locale would replace the first in the map.
    sMap.put(getInitialLocale(), this);
  }


  private Locale getInitialLocale()
  {
    return mInitial;
  }

  private Locale getFallbackLocale()
  {
    return mFallback;
  }
}
