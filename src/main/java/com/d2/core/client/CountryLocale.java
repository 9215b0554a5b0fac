/*
 * Keeps a process-wide table that maps each Country to one CountryLocale, which pairs the country
 * with its default Locale, and answers lookups in both directions. The table is filled during
 * class initialization: each private static field at the bottom builds an instance whose
 * constructor puts itself into sMap, keyed by its country, and Locale.en_US is used when no locale
 * is given. getDefaultLocale and getCountryLocale(Country) read a single entry, while
 * getCountryLocale(Locale) and getCountries scan every entry for a matching locale. setLocale
 * yields an unregistered copy, so callers can pair a country with another locale without changing
 * what the table returns.
 */
package com.d2.core.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An wrapper over a country and its associated locale
 */

public class CountryLocale {

    /**
     * Static initializers run top to bottom, so this map must be declared above the instance
     * fields below: each of their constructors puts into it, and with the map declared after them
     * every registration would find it still null. Keys are countries, so a second registered
     * instance for the same country would replace the first.
     */
    private static HashMap<Country, CountryLocale> sMap = new HashMap<Country, CountryLocale>();

    /**
     * Registers the country with Locale.en_US as its default, by way of the two-argument
     * constructor.
     */
    private CountryLocale(Country country) {
        this(country, Locale.en_US);
    }

    /**
     * This form always registers the new instance in sMap.
     */
    private CountryLocale(Country country, Locale locale) {
        this(country, locale, true);
    }

    /**
     * This is the only form that can skip registration; setLocale passes false so its copies never
     * replace table entries.
     */
    private CountryLocale(Country country, Locale locale, boolean saveToMap) {
        mCountry = country;
        mLocale = locale;
        if (saveToMap) {
            // The last registration for a country wins.
            sMap.put(mCountry, this);
        }
    }
    /**
     * Returns the registered locale for the country, for example Locale.de for Country.DE. A
     * country with no entry, null included since no null key is stored, falls back to
     * Locale.getDefaultLocale() rather than returning null.
     */
    public static Locale getDefaultLocale(Country country) {
        CountryLocale clocale = sMap.get(country);
        if (clocale != null) {
            return clocale.mLocale;
        }

        //The default locale is returned if no corresponding Locale is found
        return Locale.getDefaultLocale();
    }

    /**
     * Returns the registered pair, or null when the country has no entry; unlike getDefaultLocale,
     * it substitutes nothing.
     */
    public static CountryLocale getCountryLocale(Country country) {
        return sMap.get(country);

    }

    /**
     * Scans every registered entry and keeps those whose locale equals the argument, so each call
     * costs one pass over the whole table. The result is empty when nothing matches, and its order
     * follows HashMap iteration, which is unspecified. For example, Locale.de matches the AT and
     * DE entries, so two items come back in either order.
     */
    public static Collection<CountryLocale> getCountryLocale(Locale locale) {
        List<CountryLocale> result = new ArrayList<CountryLocale>();
        Collection values = sMap.values();
        Iterator itr = values.iterator();
        while (itr.hasNext()) {
            CountryLocale cl = (CountryLocale) itr.next();
            // Equality is tested with the entry's locale as the receiver, so the argument itself
            // is never dereferenced here.
            if ((cl != null) && (cl.getLocale().equals(locale))) {
                result.add(cl);
            }
        }

        // The list is a fresh ArrayList, so the caller may change it without touching sMap, though
        // its elements are the shared registered instances.
        return result;
    }

    /**
     * This api returns a collection of countries (there can be more than one)
     * available for a specific locale
     *
     * @param locale Locale object
     * @return Collection of available countries
     */
    public static Collection<Country> getCountries(Locale locale) {
        List<Country> countryList = new ArrayList<Country>();

        // Delegates the matching to getCountryLocale(Locale) and keeps only each entry's country,
        // so order and emptiness follow that method. With Locale.en_US the result includes every
        // country built with the one-argument constructor, Country.GLOBAL among them.
        Collection<CountryLocale> cl = CountryLocale.getCountryLocale(locale);
        Iterator<CountryLocale> itr = cl.iterator();
        while (itr.hasNext()) {
            CountryLocale eachCL = itr.next();
            countryList.add(eachCL.getCountry());
        }
        // A new list is built on each call, so changing it has no effect on the table.
        return countryList;
    }

    public Country getCountry() {
        return mCountry;
    }

    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Leaves this instance and the table unchanged: it returns a new pair with this country and
     * the given locale, which is not registered. getDefaultLocale therefore keeps returning the
     * table's locale after the call.
     */
    public CountryLocale setLocale(Locale locale) {
        return new CountryLocale(getCountry(), locale, false);
    }

    /**
     * Two pairs are equal when both their countries and their locales are equal, whether or not
     * either is registered. A copy from setLocale that carries the same locale as the table entry
     * therefore equals that entry.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof CountryLocale)) {
            return false;
        }

        CountryLocale cl = (CountryLocale) obj;
        Country country = cl.getCountry();
        Locale locale = cl.getLocale();

        if (!country.equals(getCountry())) {
            return false;
        }

        if (!locale.equals(getLocale())) {
            return false;
        }

        return true;
    }

    /**
     * Agrees with equals, so equal pairs find each other in hashed collections. The result is
     * cached in hash, and a computed value of 0 is recomputed on every call. For example, country
     * hash 2 and locale hash 3 give 31*2 + 31*3 = 155.
     */
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            // Both fields are assigned only in the constructor, so a cached value stays correct
            // for the life of the object.
            h = 31 * mCountry.hashCode();
            h += 31 * mLocale.hashCode();
            hash = h;
        }

        return hash;
    }

    /**
     * Lazy cache for hashCode; 0 means the value has not been computed yet.
     */
    private int hash; // Default to 0
    /**
     * Set once by the constructor; for a registered instance it is also the key under which the
     * instance sits in sMap.
     */
    private Country mCountry;
    /**
     * The locale paired with the country: Locale.en_US unless the constructor was given another
     * one.
     */
    private Locale mLocale;

    /**
     * Each of these fields exists for the side effect of its constructor, which registers the
     * country in sMap during class initialization; the fields themselves are not read. Entries
     * given only a country default to Locale.en_US. Because they run after sMap's initializer, the
     * table is filled as part of initializing the class, before outside calls to the static
     * methods run.
     */
    private static CountryLocale AD = new CountryLocale(Country.AD);
    private static CountryLocale AE = new CountryLocale(Country.AE);
    private static CountryLocale AF = new CountryLocale(Country.AF);
    private static CountryLocale AG = new CountryLocale(Country.AG);
    private static CountryLocale AI = new CountryLocale(Country.AI);
    private static CountryLocale AL = new CountryLocale(Country.AL);
    private static CountryLocale AM = new CountryLocale(Country.AM);
    private static CountryLocale AN = new CountryLocale(Country.AN);
    private static CountryLocale AO = new CountryLocale(Country.AO);
    private static CountryLocale AQ = new CountryLocale(Country.AQ);
    private static CountryLocale AR = new CountryLocale(Country.AR);
    private static CountryLocale AS = new CountryLocale(Country.AS);
    /**
     * Country.AT and Country.DE share Locale.de, so a reverse lookup of that locale returns both
     * countries.
     */
    private static CountryLocale AT = new CountryLocale(Country.AT, Locale.de);
    private static CountryLocale AU = new CountryLocale(Country.AU);
    private static CountryLocale AW = new CountryLocale(Country.AW);
    private static CountryLocale AZ = new CountryLocale(Country.AZ);
    private static CountryLocale BA = new CountryLocale(Country.BA);
    private static CountryLocale BB = new CountryLocale(Country.BB);
    private static CountryLocale BD = new CountryLocale(Country.BD);
    private static CountryLocale BE = new CountryLocale(Country.BE, Locale.be);
    private static CountryLocale BF = new CountryLocale(Country.BF);
    private static CountryLocale BG = new CountryLocale(Country.BG);
    private static CountryLocale BH = new CountryLocale(Country.BH);
    private static CountryLocale BI = new CountryLocale(Country.BI);
    private static CountryLocale BJ = new CountryLocale(Country.BJ);
    private static CountryLocale BM = new CountryLocale(Country.BM);
    private static CountryLocale BN = new CountryLocale(Country.BN);
    private static CountryLocale BO = new CountryLocale(Country.BO);
    private static CountryLocale BR = new CountryLocale(Country.BR, Locale.pt_BR);
    private static CountryLocale BS = new CountryLocale(Country.BS);
    private static CountryLocale BT = new CountryLocale(Country.BT);
    private static CountryLocale BV = new CountryLocale(Country.BV);
    private static CountryLocale BW = new CountryLocale(Country.BW);
    private static CountryLocale BY = new CountryLocale(Country.BY);
    private static CountryLocale BZ = new CountryLocale(Country.BZ);
    private static CountryLocale CA = new CountryLocale(Country.CA);
    private static CountryLocale CC = new CountryLocale(Country.CC);
    private static CountryLocale CD = new CountryLocale(Country.CD);
    private static CountryLocale CF = new CountryLocale(Country.CF);
    private static CountryLocale CG = new CountryLocale(Country.CG);
    private static CountryLocale CH = new CountryLocale(Country.CH);
    private static CountryLocale CI = new CountryLocale(Country.CI);
    private static CountryLocale CK = new CountryLocale(Country.CK);
    private static CountryLocale CL = new CountryLocale(Country.CL);
    private static CountryLocale CM = new CountryLocale(Country.CM);
    private static CountryLocale CN = new CountryLocale(Country.CN, Locale.zh_CN);
    private static CountryLocale CO = new CountryLocale(Country.CO);
    private static CountryLocale CR = new CountryLocale(Country.CR);
    private static CountryLocale CU = new CountryLocale(Country.CU);
    private static CountryLocale CV = new CountryLocale(Country.CV);
    private static CountryLocale CX = new CountryLocale(Country.CX);
    private static CountryLocale CY = new CountryLocale(Country.CY);
    private static CountryLocale CZ = new CountryLocale(Country.CZ, Locale.cs);
    private static CountryLocale DE = new CountryLocale(Country.DE, Locale.de);
    private static CountryLocale DJ = new CountryLocale(Country.DJ);
    private static CountryLocale DK = new CountryLocale(Country.DK, Locale.da);
    private static CountryLocale DM = new CountryLocale(Country.DM);
    private static CountryLocale DO = new CountryLocale(Country.DO);
    private static CountryLocale DZ = new CountryLocale(Country.DZ);
    private static CountryLocale EC = new CountryLocale(Country.EC);
    private static CountryLocale EE = new CountryLocale(Country.EE);
    private static CountryLocale EG = new CountryLocale(Country.EG);
    private static CountryLocale EH = new CountryLocale(Country.EH);
    private static CountryLocale ER = new CountryLocale(Country.ER);
    private static CountryLocale ES = new CountryLocale(Country.ES, Locale.es_ES);
    private static CountryLocale ET = new CountryLocale(Country.ET);
    private static CountryLocale FI = new CountryLocale(Country.FI, Locale.fi);
    private static CountryLocale FJ = new CountryLocale(Country.FJ);
    private static CountryLocale FK = new CountryLocale(Country.FK);
    private static CountryLocale FM = new CountryLocale(Country.FM);
    private static CountryLocale FO = new CountryLocale(Country.FO);
    private static CountryLocale FR = new CountryLocale(Country.FR, Locale.fr_FR);
    private static CountryLocale GA = new CountryLocale(Country.GA);
    /**
     * Country.GB gets Locale.en_GB, which keeps it out of the large group formed by the
     * one-argument entries as long as the two Locale constants compare unequal.
     */
    private static CountryLocale GB = new CountryLocale(Country.GB, Locale.en_GB);
    private static CountryLocale GD = new CountryLocale(Country.GD);
    private static CountryLocale GE = new CountryLocale(Country.GE);
    private static CountryLocale GF = new CountryLocale(Country.GF);
    private static CountryLocale GH = new CountryLocale(Country.GH);
    private static CountryLocale GI = new CountryLocale(Country.GI);
    private static CountryLocale GL = new CountryLocale(Country.GL);
    private static CountryLocale GM = new CountryLocale(Country.GM);
    private static CountryLocale GN = new CountryLocale(Country.GN);
    private static CountryLocale GP = new CountryLocale(Country.GP);
    private static CountryLocale GQ = new CountryLocale(Country.GQ);
    private static CountryLocale GR = new CountryLocale(Country.GR, Locale.el);
    private static CountryLocale GS = new CountryLocale(Country.GS);
    private static CountryLocale GT = new CountryLocale(Country.GT);
    private static CountryLocale GU = new CountryLocale(Country.GU);
    private static CountryLocale GW = new CountryLocale(Country.GW);
    private static CountryLocale GY = new CountryLocale(Country.GY);
    private static CountryLocale HK = new CountryLocale(Country.HK);
    private static CountryLocale HM = new CountryLocale(Country.HM);
    private static CountryLocale HN = new CountryLocale(Country.HN);
    private static CountryLocale HR = new CountryLocale(Country.HR);
    private static CountryLocale HT = new CountryLocale(Country.HT);
    private static CountryLocale HU = new CountryLocale(Country.HU, Locale.hu);
    private static CountryLocale ID = new CountryLocale(Country.ID);
    private static CountryLocale IE = new CountryLocale(Country.IE);
    private static CountryLocale IL = new CountryLocale(Country.IL, Locale.he);
    private static CountryLocale IN = new CountryLocale(Country.IN);
    private static CountryLocale IO = new CountryLocale(Country.IO);
    private static CountryLocale IQ = new CountryLocale(Country.IQ);
    private static CountryLocale IR = new CountryLocale(Country.IR);
    private static CountryLocale IS = new CountryLocale(Country.IS);
    private static CountryLocale IT = new CountryLocale(Country.IT, Locale.it);
    private static CountryLocale JM = new CountryLocale(Country.JM);
    private static CountryLocale JO = new CountryLocale(Country.JO);
    private static CountryLocale JP = new CountryLocale(Country.JP, Locale.ja);
    private static CountryLocale KE = new CountryLocale(Country.KE);
    private static CountryLocale KG = new CountryLocale(Country.KG);
    private static CountryLocale KH = new CountryLocale(Country.KH);
    private static CountryLocale KI = new CountryLocale(Country.KI);
    private static CountryLocale KM = new CountryLocale(Country.KM);
    private static CountryLocale KN = new CountryLocale(Country.KN);
    private static CountryLocale KP = new CountryLocale(Country.KP);
    private static CountryLocale KR = new CountryLocale(Country.KR, Locale.ko);
    private static CountryLocale KW = new CountryLocale(Country.KW);
    private static CountryLocale KY = new CountryLocale(Country.KY);
    private static CountryLocale KZ = new CountryLocale(Country.KZ);
    private static CountryLocale LA = new CountryLocale(Country.LA);
    private static CountryLocale LB = new CountryLocale(Country.LB);
    private static CountryLocale LC = new CountryLocale(Country.LC);
    private static CountryLocale LI = new CountryLocale(Country.LI);
    private static CountryLocale LK = new CountryLocale(Country.LK);
    private static CountryLocale LR = new CountryLocale(Country.LR);
    private static CountryLocale LS = new CountryLocale(Country.LS);
    private static CountryLocale LT = new CountryLocale(Country.LT);
    private static CountryLocale LU = new CountryLocale(Country.LU);
    private static CountryLocale LV = new CountryLocale(Country.LV);
    private static CountryLocale LY = new CountryLocale(Country.LY);
    private static CountryLocale MA = new CountryLocale(Country.MA);
    private static CountryLocale MC = new CountryLocale(Country.MC);
    private static CountryLocale MD = new CountryLocale(Country.MD);
    private static CountryLocale MG = new CountryLocale(Country.MG);
    private static CountryLocale MH = new CountryLocale(Country.MH);
    private static CountryLocale MK = new CountryLocale(Country.MK);
    private static CountryLocale ML = new CountryLocale(Country.ML);
    private static CountryLocale MM = new CountryLocale(Country.MM);
    private static CountryLocale MN = new CountryLocale(Country.MN);
    private static CountryLocale MO = new CountryLocale(Country.MO);
    private static CountryLocale MP = new CountryLocale(Country.MP);
    private static CountryLocale MQ = new CountryLocale(Country.MQ);
    private static CountryLocale MR = new CountryLocale(Country.MR);
    private static CountryLocale MS = new CountryLocale(Country.MS);
    private static CountryLocale MT = new CountryLocale(Country.MT);
    private static CountryLocale MU = new CountryLocale(Country.MU);
    private static CountryLocale MV = new CountryLocale(Country.MV);
    private static CountryLocale MW = new CountryLocale(Country.MW);
    /**
     * Country.MX and Country.ES carry different locales, es_MX and es_ES, so each shows up under
     * its own reverse lookup.
     */
    private static CountryLocale MX = new CountryLocale(Country.MX, Locale.es_MX);
    private static CountryLocale MY = new CountryLocale(Country.MY);
    private static CountryLocale MZ = new CountryLocale(Country.MZ);
    private static CountryLocale NA = new CountryLocale(Country.NA);
    private static CountryLocale NC = new CountryLocale(Country.NC);
    private static CountryLocale NE = new CountryLocale(Country.NE);
    private static CountryLocale NF = new CountryLocale(Country.NF);
    private static CountryLocale NG = new CountryLocale(Country.NG);
    private static CountryLocale NI = new CountryLocale(Country.NI);
    private static CountryLocale NL = new CountryLocale(Country.NL, Locale.nl);
    private static CountryLocale NO = new CountryLocale(Country.NO, Locale.no);
    private static CountryLocale NP = new CountryLocale(Country.NP);
    private static CountryLocale NR = new CountryLocale(Country.NR);
    private static CountryLocale NU = new CountryLocale(Country.NU);
    private static CountryLocale NZ = new CountryLocale(Country.NZ);
    private static CountryLocale OM = new CountryLocale(Country.OM);
    private static CountryLocale PA = new CountryLocale(Country.PA);
    private static CountryLocale PE = new CountryLocale(Country.PE);
    private static CountryLocale PF = new CountryLocale(Country.PF);
    private static CountryLocale PG = new CountryLocale(Country.PG);
    private static CountryLocale PH = new CountryLocale(Country.PH);
    private static CountryLocale PK = new CountryLocale(Country.PK);
    private static CountryLocale PL = new CountryLocale(Country.PL, Locale.pl);
    private static CountryLocale PM = new CountryLocale(Country.PM);
    private static CountryLocale PN = new CountryLocale(Country.PN);
    private static CountryLocale PR = new CountryLocale(Country.PR);
    private static CountryLocale PS = new CountryLocale(Country.PS);
    /**
     * Country.PT gets pt_PT while Country.BR gets pt_BR, so the two countries come back from
     * different reverse lookups.
     */
    private static CountryLocale PT = new CountryLocale(Country.PT, Locale.pt_PT);
    private static CountryLocale PW = new CountryLocale(Country.PW);
    private static CountryLocale PY = new CountryLocale(Country.PY);
    private static CountryLocale QA = new CountryLocale(Country.QA);
    private static CountryLocale RE = new CountryLocale(Country.RE);
    private static CountryLocale RO = new CountryLocale(Country.RO);
    private static CountryLocale RU = new CountryLocale(Country.RU, Locale.ru);
    private static CountryLocale RW = new CountryLocale(Country.RW);
    private static CountryLocale SA = new CountryLocale(Country.SA);
    private static CountryLocale SB = new CountryLocale(Country.SB);
    private static CountryLocale SC = new CountryLocale(Country.SC);
    private static CountryLocale SD = new CountryLocale(Country.SD);
    private static CountryLocale SE = new CountryLocale(Country.SE, Locale.sv);
    private static CountryLocale SG = new CountryLocale(Country.SG);
    private static CountryLocale SH = new CountryLocale(Country.SH);
    private static CountryLocale SI = new CountryLocale(Country.SI);
    private static CountryLocale SJ = new CountryLocale(Country.SJ);
    private static CountryLocale SK = new CountryLocale(Country.SK);
    private static CountryLocale SL = new CountryLocale(Country.SL);
    private static CountryLocale SM = new CountryLocale(Country.SM);
    private static CountryLocale SN = new CountryLocale(Country.SN);
    private static CountryLocale SO = new CountryLocale(Country.SO);
    private static CountryLocale SR = new CountryLocale(Country.SR);
    private static CountryLocale ST = new CountryLocale(Country.ST);
    private static CountryLocale SV = new CountryLocale(Country.SV);
    private static CountryLocale SY = new CountryLocale(Country.SY);
    private static CountryLocale SZ = new CountryLocale(Country.SZ);
    private static CountryLocale TC = new CountryLocale(Country.TC);
    private static CountryLocale TD = new CountryLocale(Country.TD);
    private static CountryLocale TF = new CountryLocale(Country.TF);
    private static CountryLocale TG = new CountryLocale(Country.TG);
    private static CountryLocale TH = new CountryLocale(Country.TH, Locale.th);
    private static CountryLocale TJ = new CountryLocale(Country.TJ);
    private static CountryLocale TK = new CountryLocale(Country.TK);
    private static CountryLocale TL = new CountryLocale(Country.TL);
    private static CountryLocale TM = new CountryLocale(Country.TM);
    private static CountryLocale TN = new CountryLocale(Country.TN);
    private static CountryLocale TO = new CountryLocale(Country.TO);
    private static CountryLocale TR = new CountryLocale(Country.TR, Locale.tr);
    private static CountryLocale TT = new CountryLocale(Country.TT);
    private static CountryLocale TV = new CountryLocale(Country.TV);
    /**
     * Country.TW and Country.CN likewise carry separate locales, zh_TW and zh_CN.
     */
    private static CountryLocale TW = new CountryLocale(Country.TW, Locale.zh_TW);
    private static CountryLocale TZ = new CountryLocale(Country.TZ);
    private static CountryLocale UA = new CountryLocale(Country.UA);
    private static CountryLocale UG = new CountryLocale(Country.UG);
    private static CountryLocale UM = new CountryLocale(Country.UM);
    /**
     * Country.US uses the one-argument form, so its default is the same Locale.en_US shared by
     * every entry that is not given a locale.
     */
    private static CountryLocale US = new CountryLocale(Country.US);
    private static CountryLocale UY = new CountryLocale(Country.UY);
    private static CountryLocale UZ = new CountryLocale(Country.UZ);
    private static CountryLocale VA = new CountryLocale(Country.VA);
    private static CountryLocale VC = new CountryLocale(Country.VC);
    private static CountryLocale VE = new CountryLocale(Country.VE);
    private static CountryLocale VG = new CountryLocale(Country.VG);
    private static CountryLocale VI = new CountryLocale(Country.VI);
    private static CountryLocale VN = new CountryLocale(Country.VN);
    private static CountryLocale VU = new CountryLocale(Country.VU);
    private static CountryLocale WF = new CountryLocale(Country.WF);
    private static CountryLocale WS = new CountryLocale(Country.WS);
    private static CountryLocale YE = new CountryLocale(Country.YE);
    private static CountryLocale YT = new CountryLocale(Country.YT);
    private static CountryLocale YU = new CountryLocale(Country.YU);
    private static CountryLocale ZA = new CountryLocale(Country.ZA);
    private static CountryLocale ZM = new CountryLocale(Country.ZM);
    private static CountryLocale ZW = new CountryLocale(Country.ZW);

    //This is for the global pseudo-country
    private static CountryLocale YY = new CountryLocale(Country.GLOBAL);

}
