/*
 * Defines a fixed set of Language constants and a registry that maps each uppercase two-letter
 * code to its single shared instance. Each constant adds itself to the map as it is built during
 * class initialization, so lookups work as soon as the class is loaded. getByISOCode accepts any
 * letter case, accepts "IW" as an alias of "HE", and throws for codes it does not know. getIsoCode
 * returns the code in lower case, and deserialization swaps each incoming object for the
 * registered constant with the same code.
 */
package com.d2.core.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Language implements Serializable
{
    /**
     * Must be declared above the constants, because static initializers run in source order and
     * every constructor call writes into this map; declared below them it would still be null and
     * class loading would fail. The 149 is only the initial capacity.
     */
    private static HashMap sMap = new HashMap(149);

    /**
     * The constructor is private, so these constants are the only instances the class creates
     * itself; each one is registered in sMap under the uppercase code passed here.
     */
    public static Language AA = new Language("AA", "Afar");
    public static Language AB = new Language("AB", "Abkhazian");
    public static Language AM = new Language("AM", "Amharic");
    public static Language AR = new Language("AR", "Arabic");
    public static Language AS = new Language("AS", "Assamese");
    public static Language AY = new Language("AY", "Aymara");
    public static Language AZ = new Language("AZ", "Azerbaijani");
    public static Language BA = new Language("BA", "Bashkir");
    public static Language BE = new Language("BE", "Byelorussian");
    public static Language BG = new Language("BG", "Bulgarian");
    public static Language BH = new Language("BH", "Bihari");
    public static Language BI = new Language("BI", "Bislama");
    public static Language BN = new Language("BN", "Bengali");
    public static Language BO = new Language("BO", "Tibetan");
    public static Language BR = new Language("BR", "Breton");
    public static Language CA = new Language("CA", "Catalan");
    public static Language CO = new Language("CO", "Corsican");
    public static Language CS = new Language("CS", "Czech");
    public static Language CY = new Language("CY", "Welsh");
    public static Language DA = new Language("DA", "Danish");
    public static Language DE = new Language("DE", "German");
    public static Language DZ = new Language("DZ", "Bhutani");
    public static Language EL = new Language("EL", "Greek");
    public static Language EN = new Language("EN", "English");
    public static Language EO = new Language("EO", "Esperanto");
    public static Language ES = new Language("ES", "Spanish");
    public static Language ET = new Language("ET", "Estonian");
    public static Language EU = new Language("EU", "Basque");
    public static Language FA = new Language("FA", "Persian");
    public static Language FI = new Language("FI", "Finnish");
    public static Language FJ = new Language("FJ", "Fiji");
    public static Language FO = new Language("FO", "Faeroese");
    public static Language FR = new Language("FR", "French");
    public static Language FY = new Language("FY", "Frisian");
    public static Language GA = new Language("GA", "Irish");
    public static Language GD = new Language("GD", "Gaelic");
    public static Language GL = new Language("GL", "Galician");
    public static Language GN = new Language("GN", "Guarani");
    public static Language GU = new Language("GU", "Gujarati");
    public static Language HA = new Language("HA", "Hausa");
    /**
     * getByISOCode rewrites "IW" to "HE", so both codes return this constant, and getIsoCode
     * reports it as "he".
     */
    public static Language HE = new Language("HE", "Hebrew"); //Java uses "IW"
    public static Language HI = new Language("HI", "Hindi");
    public static Language HR = new Language("HR", "Croatian");
    public static Language HU = new Language("HU", "Hungarian");
    public static Language HY = new Language("HY", "Armenian");
    public static Language IA = new Language("IA", "Interlingua");
    public static Language IE = new Language("IE", "Interlingue");
    public static Language IK = new Language("IK", "Inupiak");
    public static Language IN = new Language("IN", "Indonesian");
    public static Language IS = new Language("IS", "Icelandic");
    public static Language IT = new Language("IT", "Italian");
    public static Language JA = new Language("JA", "Japanese");
    public static Language JI = new Language("JI", "Yiddish");
    public static Language JW = new Language("JW", "Javanese");
    public static Language KA = new Language("KA", "Georgian");
    public static Language KK = new Language("KK", "Kazakh");
    public static Language KL = new Language("KL", "Greenlandic");
    public static Language KM = new Language("KM", "Cambodian");
    public static Language KN = new Language("KN", "Kannada");
    public static Language KO = new Language("KO", "Korean");
    public static Language KS = new Language("KS", "Kashmiri");
    public static Language KU = new Language("KU", "Kurdish");
    public static Language KY = new Language("KY", "Kirghiz");
    public static Language LA = new Language("LA", "Latin");
    public static Language LN = new Language("LN", "Lingala");
    public static Language LO = new Language("LO", "Laothian");
    public static Language LT = new Language("LT", "Lithuanian");
    public static Language LV = new Language("LV", "Latvian");
    public static Language MG = new Language("MG", "Malagasy");
    public static Language MI = new Language("MI", "Maori");
    public static Language MK = new Language("MK", "Macedonian");
    public static Language ML = new Language("ML", "Malayalam");
    public static Language MN = new Language("MN", "Mongolian");
    public static Language MO = new Language("MO", "Moldavian");
    public static Language MR = new Language("MR", "Marathi");
    public static Language MS = new Language("MS", "Malay");
    public static Language MT = new Language("MT", "Maltese");
    public static Language MY = new Language("MY", "Burmese");
    public static Language NA = new Language("NA", "Nauru");
    public static Language NE = new Language("NE", "Nepali");
    public static Language NL = new Language("NL", "Dutch");
    public static Language NO = new Language("NO", "Norwegian");
    public static Language OC = new Language("OC", "Occitan");
    public static Language OM = new Language("OM", "Oromo");
    public static Language OR = new Language("OR", "Oriya");
    public static Language PA = new Language("PA", "Punjabi");
    public static Language PL = new Language("PL", "Polish");
    public static Language PS = new Language("PS", "Pashto");
    public static Language PT = new Language("PT", "Portuguese");
    public static Language QU = new Language("QU", "Quechua");
    public static Language RM = new Language("RM", "Rhaeto-Romance");
    public static Language RN = new Language("RN", "Kirundi");
    public static Language RO = new Language("RO", "Romanian");
    public static Language RU = new Language("RU", "Russian");
    public static Language RW = new Language("RW", "Kinyarwanda");
    public static Language SA = new Language("SA", "Sanskrit");
    public static Language SD = new Language("SD", "Sindhi");
    public static Language SG = new Language("SG", "Sangro");
    public static Language SH = new Language("SH", "Serbo-Croatian");
    public static Language SI = new Language("SI", "Singhalese");
    public static Language SK = new Language("SK", "Slovak");
    public static Language SL = new Language("SL", "Slovenian");
    public static Language SM = new Language("SM", "Samoan");
    public static Language SN = new Language("SN", "Shona");
    public static Language SO = new Language("SO", "Somali");
    public static Language SQ = new Language("SQ", "Albanian");
    public static Language SR = new Language("SR", "Serbian");
    public static Language SS = new Language("SS", "Siswati");
    public static Language ST = new Language("ST", "Sesotho");
    public static Language SU = new Language("SU", "Sudanese");
    public static Language SV = new Language("SV", "Swedish");
    public static Language SW = new Language("SW", "Swahili");
    public static Language TA = new Language("TA", "Tamil");
    public static Language TE = new Language("TE", "Tegulu");
    public static Language TG = new Language("TG", "Tajik");
    public static Language TH = new Language("TH", "Thai");
    public static Language TI = new Language("TI", "Tigrinya");
    public static Language TK = new Language("TK", "Turkmen");
    public static Language TL = new Language("TL", "Tagalog");
    public static Language TN = new Language("TN", "Setswana");
    public static Language TO = new Language("TO", "Tonga");
    public static Language TR = new Language("TR", "Turkish");
    public static Language TS = new Language("TS", "Tsonga");
    public static Language TT = new Language("TT", "Tatar");
    public static Language TW = new Language("TW", "Twi");
    public static Language UK = new Language("UK", "Ukrainian");
    public static Language UR = new Language("UR", "Urdu");
    public static Language UZ = new Language("UZ", "Uzbek");
    public static Language VI = new Language("VI", "Vietnamese");
    public static Language VO = new Language("VO", "Volapuk");
    public static Language WO = new Language("WO", "Wolof");
    public static Language XH = new Language("XH", "Xhosa");
    public static Language YO = new Language("YO", "Yoruba");
    public static Language ZH = new Language("ZH", "Chinese");
    public static Language ZU = new Language("ZU", "Zulu");

    /**
     * Returns the registered instance for a code in any case, so "en", "En" and "EN" all give EN;
     * a code that is not in the registry throws instead of returning null.
     */
    public static Language getByISOCode(String code) {
        // code must not be null; toUpperCase is called on it before any lookup and throws. The root
        // locale keeps the case mapping of i the same whatever the JVM's default locale.
        if (code.toUpperCase(java.util.Locale.ROOT).equals("IW")) {
            // Rewriting the code instead of returning HE at once sends the alias through the same
            // lookup; for example "iw" becomes "HE" and finds the HE constant.
            code = "HE";
        }
        // The code is uppercased again here because, apart from the alias, it still has the
        // caller's case; for example "de" becomes "DE".
        Language language = (Language)sMap.get(code.toUpperCase(java.util.Locale.ROOT));

        if (language != null) {
            return language;
        }
        else {
            // The message uses the caller's spelling, not the uppercased form; for example "xx"
            // gives "unknown language code:xx".
            throw new IllegalArgumentException("unknown language code:" +code);
        }
    }

    /**
     * Returns a new list on each call, so callers may change it without touching the registry; the
     * order follows the HashMap's iteration, not the order in which the constants are declared.
     */
    public static List getLanguageList() {
        return(new ArrayList(sMap.values()));
    }

    /**
     * Holds the code in the uppercase form used as the sMap key, and it is the only field written
     * during serialization.
     */
    private String mCode;

    /**
     * Not serialized, so a freshly deserialized object has no description until readResolve swaps
     * in the registered constant, which still has it.
     */
    private transient String mDescription;

    private Language(String code, String description) {
        mCode = code;
        mDescription = description;

        // Putting the instance into the map inside the constructor is what fills the registry; no
        // other code adds to it.
        sMap.put(code, this);
    }

    /**
     * Standard ISO code for language represented by this Language.
     */
    public String getIsoCode() {
        // Lowercases the stored code with the root locale, so "EN" becomes "en" on any JVM.
        return mCode.toLowerCase(java.util.Locale.ROOT);
    }

    public String getDescription() {
        return(mDescription);
    }

    /**
     * Gives the lowercase code and the description, for example "Language[en,English]".
     */
    public String toString() {
        return("Language[" +this.getIsoCode()+ "," +mDescription+ "]");

    }

    /**
     * Replaces each deserialized object with the registered constant, so identity comparisons
     * between languages still work after a round trip. getIsoCode lowercases the code and
     * getByISOCode uppercases it again, so "FR" maps back to FR; a code that is not registered
     * makes the lookup's IllegalArgumentException escape from deserialization.
     */
    private Object readResolve() {
        return getByISOCode(getIsoCode());
    }

}
