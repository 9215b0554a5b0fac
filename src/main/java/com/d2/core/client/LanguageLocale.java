/*
 * Keeps a table from each Language to the Locale used for it when no country is given. Every
 * constant below registers itself in a shared static map as its constructor runs. getDefaultLocale
 * reads that map and falls back to Locale.getDefaultLocale() for any language with no entry.
 * Entries built with only a Language copy that default in at class initialisation, so they give
 * the same answer as unlisted languages. Locale.getSupportedLocale calls in here when the exact
 * language and country pair it was asked for is not registered.
 */
package com.d2.core.client;

import java.util.HashMap;

/**
 * These Locales just specify "English" and such with no particular
 * dialectic location.
 *
 * @see Locale
 */
class LanguageLocale
{
  /**
   * Registry filled by the private constructor, keyed by Language with LanguageLocale values. It
   * must stay above the constants because static initialisers run in source order. If it came
   * after them, it would still be null when the first constructor calls put, and class
   * initialisation would fail with a NullPointerException.
   */
  private static HashMap sMap = new HashMap();

  /**
   * Returns the locale registered for lang. A null or unlisted language finds no entry and gets
   * Locale.getDefaultLocale(), which is Locale.zh_CN. Any language whose constant was built
   * without an explicit locale gets that same instance, because it was copied in at construction.
   */
  public static Locale getDefaultLocale(Language lang)
  {
    // The lookup depends on Language's equals and hashCode matching the instances used as keys
    // below.
    LanguageLocale langLocale = (LanguageLocale) sMap.get(lang);
    if (langLocale != null) {
      return langLocale.mLocale;
    }

    // Default locale
    return Locale.getDefaultLocale();
  }


  /**
   * The constants matter for the registration their constructors perform; lookups go through sMap,
   * not through these fields. The one-argument form, as here, maps the language to the default
   * locale.
   */
  private static LanguageLocale AA = new LanguageLocale(Language.AA); // Afar
  private static LanguageLocale AB = new LanguageLocale(Language.AB); // Abkhazian
  private static LanguageLocale AM = new LanguageLocale(Language.AM); // Amharic
  /**
   * Two-argument form: Language.AR maps to the specific Locale.ar. Referencing Locale here
   * triggers its class initialisation first. Locale's own static initialisers do not reach back
   * into this class, so its constants are already set when this runs.
   */
  private static LanguageLocale AR = new LanguageLocale(Language.AR, Locale.ar); // Arabic
  private static LanguageLocale AS = new LanguageLocale(Language.AS); // Assamese
  private static LanguageLocale AY = new LanguageLocale(Language.AY); // Aymara
  private static LanguageLocale AZ = new LanguageLocale(Language.AZ); // Azerbaijani
  private static LanguageLocale BA = new LanguageLocale(Language.BA); // Bashkir
  private static LanguageLocale BE = new LanguageLocale(Language.BE, Locale.be); // Byelorussian
  private static LanguageLocale BG = new LanguageLocale(Language.BG); // Bulgarian
  private static LanguageLocale BH = new LanguageLocale(Language.BH); // Bihari
  private static LanguageLocale BI = new LanguageLocale(Language.BI); // Bislama
  private static LanguageLocale BN = new LanguageLocale(Language.BN); // Bengali
  private static LanguageLocale BO = new LanguageLocale(Language.BO); // Tibetan
  private static LanguageLocale BR = new LanguageLocale(Language.BR); // Breton
  private static LanguageLocale CA = new LanguageLocale(Language.CA); // Catalan
  private static LanguageLocale CO = new LanguageLocale(Language.CO); // Corsican
  private static LanguageLocale CS = new LanguageLocale(Language.CS, Locale.cs); // Czech
  private static LanguageLocale CY = new LanguageLocale(Language.CY); // Welsh
  private static LanguageLocale DA = new LanguageLocale(Language.DA, Locale.da); // Dansk
  private static LanguageLocale DE = new LanguageLocale(Language.DE, Locale.de); // Deutsch
  private static LanguageLocale DZ = new LanguageLocale(Language.DZ); // Bhutani
  private static LanguageLocale EL = new LanguageLocale(Language.EL, Locale.el); // Greek
  private static LanguageLocale EN = new LanguageLocale(Language.EN); // English
  private static LanguageLocale EO = new LanguageLocale(Language.EO); // Esperanto
  /**
   * Language.ES maps to Locale.es_ES, which Locale builds without a country, so its locale string
   * is just the language code.
   */
  private static LanguageLocale ES = new LanguageLocale(Language.ES, Locale.es_ES); // Español
  private static LanguageLocale ET = new LanguageLocale(Language.ET); // Estonian
  private static LanguageLocale EU = new LanguageLocale(Language.EU); // Basque
  private static LanguageLocale FA = new LanguageLocale(Language.FA); // Persian
  private static LanguageLocale FI = new LanguageLocale(Language.FI, Locale.fi); // Suomi (Finland)
  private static LanguageLocale FJ = new LanguageLocale(Language.FJ); // Fiji
  private static LanguageLocale FO = new LanguageLocale(Language.FO); // Faroese
  /**
   * French maps to a locale that carries a country, Locale.fr_FR, rather than a language-only one.
   */
  private static LanguageLocale FR = new LanguageLocale(Language.FR, Locale.fr_FR); // Français
  private static LanguageLocale FY = new LanguageLocale(Language.FY); // Frisian
  private static LanguageLocale GA = new LanguageLocale(Language.GA); // Irish
  private static LanguageLocale GD = new LanguageLocale(Language.GD); // Scots
  private static LanguageLocale GL = new LanguageLocale(Language.GL); // Galician
  private static LanguageLocale GN = new LanguageLocale(Language.GN); // Guarani
  private static LanguageLocale GU = new LanguageLocale(Language.GU); // Gujarati
  private static LanguageLocale HA = new LanguageLocale(Language.HA); // Hausa
  private static LanguageLocale HE = new LanguageLocale(Language.HE, Locale.he); // Hebrew
  private static LanguageLocale HI = new LanguageLocale(Language.HI); // Hindi
  private static LanguageLocale HR = new LanguageLocale(Language.HR); // Croatian
  private static LanguageLocale HU = new LanguageLocale(Language.HU, Locale.hu); // Hungarian
  private static LanguageLocale HY = new LanguageLocale(Language.HY); // Armenian
  private static LanguageLocale IA = new LanguageLocale(Language.IA); // Interlingua
  private static LanguageLocale IE = new LanguageLocale(Language.IE); // Interlingue
  private static LanguageLocale IK = new LanguageLocale(Language.IK); // Inupiak
  private static LanguageLocale IN = new LanguageLocale(Language.IN); // Indonesian
  private static LanguageLocale IS = new LanguageLocale(Language.IS); // Icelandic
  private static LanguageLocale IT = new LanguageLocale(Language.IT, Locale.it); // Italian
  private static LanguageLocale JA = new LanguageLocale(Language.JA, Locale.ja); // Japanese
  private static LanguageLocale JI = new LanguageLocale(Language.JI); // Yiddish
  private static LanguageLocale JW = new LanguageLocale(Language.JW); // Javanese
  private static LanguageLocale KA = new LanguageLocale(Language.KA); // Georgian
  private static LanguageLocale KK = new LanguageLocale(Language.KK); // Kazakh
  private static LanguageLocale KL = new LanguageLocale(Language.KL); // Greenlandic
  private static LanguageLocale KM = new LanguageLocale(Language.KM); // Cambodian
  private static LanguageLocale KN = new LanguageLocale(Language.KN); // Kannada
  private static LanguageLocale KO = new LanguageLocale(Language.KO, Locale.ko); // Korean
  private static LanguageLocale KS = new LanguageLocale(Language.KS); // Kashmiri
  private static LanguageLocale KU = new LanguageLocale(Language.KU); // Kurdish
  private static LanguageLocale KY = new LanguageLocale(Language.KY); // Kirghiz
  private static LanguageLocale LA = new LanguageLocale(Language.LA); // Latin
  private static LanguageLocale LN = new LanguageLocale(Language.LN); // Lingala
  private static LanguageLocale LO = new LanguageLocale(Language.LO); // Laothian
  private static LanguageLocale LT = new LanguageLocale(Language.LT); // Lithuanian
  private static LanguageLocale LV = new LanguageLocale(Language.LV); // Latvian, Lettish
  private static LanguageLocale MG = new LanguageLocale(Language.MG); // Malagasy
  private static LanguageLocale MI = new LanguageLocale(Language.MI); // Maori
  private static LanguageLocale MK = new LanguageLocale(Language.MK); // Macedonian
  private static LanguageLocale ML = new LanguageLocale(Language.ML); // Malayalam
  private static LanguageLocale MN = new LanguageLocale(Language.MN); // Mongolian
  private static LanguageLocale MO = new LanguageLocale(Language.MO); // Moldavian
  private static LanguageLocale MR = new LanguageLocale(Language.MR); // Marathi
  private static LanguageLocale MS = new LanguageLocale(Language.MS); // Malay
  private static LanguageLocale MT = new LanguageLocale(Language.MT); // Maltese
  private static LanguageLocale MY = new LanguageLocale(Language.MY); // Burmese
  private static LanguageLocale NA = new LanguageLocale(Language.NA); // Nauru
  private static LanguageLocale NE = new LanguageLocale(Language.NE); // Nepali
  private static LanguageLocale NL = new LanguageLocale(Language.NL, Locale.nl); // Dutch
  private static LanguageLocale NO = new LanguageLocale(Language.NO, Locale.no); // Norsk
  private static LanguageLocale OC = new LanguageLocale(Language.OC); // Occitan
  private static LanguageLocale OM = new LanguageLocale(Language.OM); // (Afan) Oromo
  private static LanguageLocale OR = new LanguageLocale(Language.OR); // Oriya
  private static LanguageLocale PA = new LanguageLocale(Language.PA); // Punjabi
  private static LanguageLocale PL = new LanguageLocale(Language.PL, Locale.pl); // Polish
  private static LanguageLocale PS = new LanguageLocale(Language.PS); // Pashto, Pushto
  /**
   * Portuguese maps to pt_PT; Locale.pt_BR is reached only by asking for that exact language and
   * country pair.
   */
  private static LanguageLocale PT = new LanguageLocale(Language.PT, Locale.pt_PT); // Portugues
  private static LanguageLocale QU = new LanguageLocale(Language.QU); // Quechua
  private static LanguageLocale RM = new LanguageLocale(Language.RM); // Rhaeto-Romance
  private static LanguageLocale RN = new LanguageLocale(Language.RN); // Kirundi
  private static LanguageLocale RO = new LanguageLocale(Language.RO); // Romanian
  private static LanguageLocale RU = new LanguageLocale(Language.RU, Locale.ru); // Russian
  private static LanguageLocale RW = new LanguageLocale(Language.RW); // Kinyarwanda
  private static LanguageLocale SA = new LanguageLocale(Language.SA); // Sanskrit
  private static LanguageLocale SD = new LanguageLocale(Language.SD); // Sindhi
  private static LanguageLocale SG = new LanguageLocale(Language.SG); // Sangho
  private static LanguageLocale SH = new LanguageLocale(Language.SH); // Serbo-Croatian
  private static LanguageLocale SI = new LanguageLocale(Language.SI); // Sinhala, Singhalese
  private static LanguageLocale SK = new LanguageLocale(Language.SK); // Slovak
  private static LanguageLocale SL = new LanguageLocale(Language.SL); // Slovenian
  private static LanguageLocale SM = new LanguageLocale(Language.SM); // Samoan
  private static LanguageLocale SN = new LanguageLocale(Language.SN); // Shona
  private static LanguageLocale SO = new LanguageLocale(Language.SO); // Somali
  private static LanguageLocale SQ = new LanguageLocale(Language.SQ); // Albanian
  private static LanguageLocale SR = new LanguageLocale(Language.SR); // Serbian
  private static LanguageLocale SS = new LanguageLocale(Language.SS); // Siswati
  private static LanguageLocale ST = new LanguageLocale(Language.ST); // Sesotho
  private static LanguageLocale SU = new LanguageLocale(Language.SU); // Sundanese
  private static LanguageLocale SV = new LanguageLocale(Language.SV, Locale.sv); // Svenska
  private static LanguageLocale SW = new LanguageLocale(Language.SW); // Swahili
  private static LanguageLocale TA = new LanguageLocale(Language.TA); // Tamil
  private static LanguageLocale TE = new LanguageLocale(Language.TE); // Telugu
  private static LanguageLocale TG = new LanguageLocale(Language.TG); // Tajik
  private static LanguageLocale TH = new LanguageLocale(Language.TH, Locale.th); // Thai
  private static LanguageLocale TI = new LanguageLocale(Language.TI); // Tigrinya
  private static LanguageLocale TK = new LanguageLocale(Language.TK); // Turkmen
  private static LanguageLocale TL = new LanguageLocale(Language.TL); // Tagalog
  private static LanguageLocale TN = new LanguageLocale(Language.TN); // Setswana
  private static LanguageLocale TO = new LanguageLocale(Language.TO); // Tonga
  private static LanguageLocale TR = new LanguageLocale(Language.TR, Locale.tr); // Turkish
  private static LanguageLocale TS = new LanguageLocale(Language.TS); // Tsonga
  private static LanguageLocale TT = new LanguageLocale(Language.TT); // Tatar
  private static LanguageLocale TW = new LanguageLocale(Language.TW); // Twi
  private static LanguageLocale UK = new LanguageLocale(Language.UK); // Ukrainian
  private static LanguageLocale UR = new LanguageLocale(Language.UR); // Urdu
  private static LanguageLocale UZ = new LanguageLocale(Language.UZ); // Uzbek
  private static LanguageLocale VI = new LanguageLocale(Language.VI); // Vietnamese
  private static LanguageLocale VO = new LanguageLocale(Language.VO); // Volapuk
  private static LanguageLocale WO = new LanguageLocale(Language.WO); // Wolof
  private static LanguageLocale XH = new LanguageLocale(Language.XH); // Xhosa
  private static LanguageLocale YO = new LanguageLocale(Language.YO); // Yoruba
  /**
   * Chinese maps to Locale.zh_CN, the same instance Locale.getDefaultLocale() returns, so
   * Locale.zh_TW is likewise reached only by an exact language and country request.
   */
  private static LanguageLocale ZH = new LanguageLocale(Language.ZH, Locale.zh_CN);  // Chinese
  private static LanguageLocale ZU = new LanguageLocale(Language.ZU); // Zulu




  /**
   * Language this entry was registered under; the map key is the same object.
   */
  private Language mLanguage;
  /**
   * The value getDefaultLocale hands back for mLanguage; it is stored once and not changed.
   */
  private Locale mLocale; // default locale

  private LanguageLocale(Language lang)
  {
    // The default is evaluated once, during this class's static initialisation, not at each
    // lookup.
    this(lang, Locale.getDefaultLocale());
  }

  private LanguageLocale(Language lang, Locale locale)
  {
    mLanguage = lang;
    mLocale = locale;

    // Because registration happens in the constructor, a second entry for the same Language
    // silently replaces the first in sMap, so the one declared last wins.
    sMap.put(lang, this);
  }
}
