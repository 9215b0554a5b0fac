/*
 * Keeps a fixed table of per-country age thresholds for registration, parental control and prizes,
 * plus an optional age-range disclaimer rule, and answers static lookups against it. Each static
 * instance field below calls a private constructor, and that constructor registers the new object
 * in the shared map as a side effect. All of this runs during class initialization, so the map is
 * full before any static getter can return. Each getter fetches the country's entry and falls back
 * to 13 when the country has no entry. Most countries use the one-argument constructor and so take
 * the defaults; a few pass their own values, and only Spain enables the disclaimer.
 */
package com.d2.core.client;

import com.d2.client.user.BirthDate;
import com.d2.util.IntegerRange;

import java.util.HashMap;

/**
 * Instances can't be created from outside because every constructor is private, so the set of
 * entries is exactly the static fields declared in this class.
 */
public class CountryAgeLimits
{
    /**
     * Maps each Country key to its CountryAgeLimits entry. The map is raw, so the getters cast on
     * the way out. Its only put is in the constructor. This field must stay declared above the
     * instance fields: static initializers run in textual order, so if it came later it would
     * still be null when the first instance called put.
     */
    private static HashMap sMap = new HashMap();
    
    /**
     * These defaults are plain non-final statics read inside the one-argument constructor's body.
     * Java allows that read before the initializer has run, so they must stay above the instance
     * fields, or those entries would silently get 0 instead of 13.
     */
    private static int DEFAULT_REG_AGE = 13;
    private static int DEFAULT_PARENTAL_AGE = 13;
    private static int DEFAULT_PRIZE_AGE = 13;
        
    /**
     * This value is used only as the parental age for the US entry. That entry keeps the default
     * registration and prize ages.
     */
    private static int US_PARENTAL_AGE = 18;
    private static int DANISH_REG_AGE = 16;
    private static int FINNISH_REG_AGE = 15;
    private static int FRENCH_REG_AGE = 16;
    private static int GERMAN_REG_AGE = 14;
    private static int IRISH_REG_AGE = 16;
    private static int ITALIAN_REG_AGE = 16;
    private static int KOREAN_REG_AGE = 14;
    private static int DUTCH_REG_AGE = 16;
    private static int NORWEGIAN_REG_AGE = 15;
    private static int POLISH_REG_AGE = 16;
    private static int PORTUGUESE_REG_AGE = 18;
    private static int SPANISH_REG_AGE = 16;
    private static int SWEDISH_REG_AGE = 16;
    /**
     * The CN entry uses these zeros, so lookups for China return 0 rather than the default 13. A
     * stored entry always wins over the fallback, even when its value is zero.
     */
    private static int CHINESE_REG_AGE = 0;
    private static int CHINESE_PARENTAL_AGE = 0;
    
    // Prize age limits
    private static int UK_PRIZE_AGE = 18;
    
    private static int TEST_REG_AGE = 14;
    
    /**
     * The instance fields are kept for the side effect of their constructor call, which adds each
     * one to sMap. The static getters read sMap only and never these fields.
     */
    private static CountryAgeLimits AD = new CountryAgeLimits(Country.AD);
    private static CountryAgeLimits AE = new CountryAgeLimits(Country.AE);
    private static CountryAgeLimits AF = new CountryAgeLimits(Country.AF);
    private static CountryAgeLimits AG = new CountryAgeLimits(Country.AG);
    private static CountryAgeLimits AI = new CountryAgeLimits(Country.AI);
    private static CountryAgeLimits AL = new CountryAgeLimits(Country.AL);
    private static CountryAgeLimits AM = new CountryAgeLimits(Country.AM);
    private static CountryAgeLimits AN = new CountryAgeLimits(Country.AN);
    private static CountryAgeLimits AO = new CountryAgeLimits(Country.AO);
    private static CountryAgeLimits AQ = new CountryAgeLimits(Country.AQ);
    private static CountryAgeLimits AR = new CountryAgeLimits(Country.AR);
    private static CountryAgeLimits AS = new CountryAgeLimits(Country.AS);
    private static CountryAgeLimits AT = new CountryAgeLimits(Country.AT);
    private static CountryAgeLimits AU = new CountryAgeLimits(Country.AU);
    private static CountryAgeLimits AW = new CountryAgeLimits(Country.AW);
    private static CountryAgeLimits AZ = new CountryAgeLimits(Country.AZ);
    private static CountryAgeLimits BA = new CountryAgeLimits(Country.BA);
    private static CountryAgeLimits BB = new CountryAgeLimits(Country.BB);
    private static CountryAgeLimits BD = new CountryAgeLimits(Country.BD);
    private static CountryAgeLimits BE = new CountryAgeLimits(Country.BE);
    private static CountryAgeLimits BF = new CountryAgeLimits(Country.BF);
    private static CountryAgeLimits BG = new CountryAgeLimits(Country.BG);
    private static CountryAgeLimits BH = new CountryAgeLimits(Country.BH);
    private static CountryAgeLimits BI = new CountryAgeLimits(Country.BI);
    private static CountryAgeLimits BJ = new CountryAgeLimits(Country.BJ);
    private static CountryAgeLimits BM = new CountryAgeLimits(Country.BM);
    private static CountryAgeLimits BN = new CountryAgeLimits(Country.BN);
    private static CountryAgeLimits BO = new CountryAgeLimits(Country.BO);
    private static CountryAgeLimits BR = new CountryAgeLimits(Country.BR);
    private static CountryAgeLimits BS = new CountryAgeLimits(Country.BS);
    private static CountryAgeLimits BT = new CountryAgeLimits(Country.BT);
    private static CountryAgeLimits BV = new CountryAgeLimits(Country.BV);
    private static CountryAgeLimits BW = new CountryAgeLimits(Country.BW);
    private static CountryAgeLimits BY = new CountryAgeLimits(Country.BY);
    private static CountryAgeLimits BZ = new CountryAgeLimits(Country.BZ);
    private static CountryAgeLimits CA = new CountryAgeLimits(Country.CA);
    private static CountryAgeLimits CC = new CountryAgeLimits(Country.CC);
    private static CountryAgeLimits CD = new CountryAgeLimits(Country.CD);
    private static CountryAgeLimits CF = new CountryAgeLimits(Country.CF);
    private static CountryAgeLimits CG = new CountryAgeLimits(Country.CG);
    private static CountryAgeLimits CH = new CountryAgeLimits(Country.CH);
    private static CountryAgeLimits CI = new CountryAgeLimits(Country.CI);
    private static CountryAgeLimits CK = new CountryAgeLimits(Country.CK);
    private static CountryAgeLimits CL = new CountryAgeLimits(Country.CL);
    private static CountryAgeLimits CM = new CountryAgeLimits(Country.CM);
    /**
     * China overrides registration and parental age with the zero constants above but keeps the
     * default prize age of 13.
     */
    private static CountryAgeLimits CN = new CountryAgeLimits(Country.CN, CHINESE_REG_AGE, CHINESE_PARENTAL_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits CO = new CountryAgeLimits(Country.CO);
    private static CountryAgeLimits CR = new CountryAgeLimits(Country.CR);
    private static CountryAgeLimits CU = new CountryAgeLimits(Country.CU);
    private static CountryAgeLimits CV = new CountryAgeLimits(Country.CV);
    private static CountryAgeLimits CX = new CountryAgeLimits(Country.CX);
    private static CountryAgeLimits CY = new CountryAgeLimits(Country.CY);
    private static CountryAgeLimits CZ = new CountryAgeLimits(Country.CZ);
    /**
     * Germany uses 14 for all three thresholds, including prize age. So
     * getPrizeAgeLimit(Country.DE) returns 14 where most countries return 13.
     */
    private static CountryAgeLimits DE = new CountryAgeLimits(Country.DE, GERMAN_REG_AGE, GERMAN_REG_AGE, GERMAN_REG_AGE);
    private static CountryAgeLimits DJ = new CountryAgeLimits(Country.DJ);
    private static CountryAgeLimits DK = new CountryAgeLimits(Country.DK, DANISH_REG_AGE, DANISH_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits DM = new CountryAgeLimits(Country.DM);
    private static CountryAgeLimits DO = new CountryAgeLimits(Country.DO);
    private static CountryAgeLimits DZ = new CountryAgeLimits(Country.DZ);
    private static CountryAgeLimits EC = new CountryAgeLimits(Country.EC);
    private static CountryAgeLimits EE = new CountryAgeLimits(Country.EE);
    private static CountryAgeLimits EG = new CountryAgeLimits(Country.EG);
    private static CountryAgeLimits EH = new CountryAgeLimits(Country.EH);
    private static CountryAgeLimits ER = new CountryAgeLimits(Country.ER);
    /**
     * Spain is the only entry built with the six-argument constructor. It is therefore the only
     * one whose disclaimer flag is true, checked against a range built from 16 and 18. Its
     * registration and parental ages are both 16.
     */
    private static CountryAgeLimits ES = new CountryAgeLimits(Country.ES, SPANISH_REG_AGE, SPANISH_REG_AGE, true, new IntegerRange(16, 18), DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits ET = new CountryAgeLimits(Country.ET);
    private static CountryAgeLimits FI = new CountryAgeLimits(Country.FI, FINNISH_REG_AGE, FINNISH_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits FJ = new CountryAgeLimits(Country.FJ);
    private static CountryAgeLimits FK = new CountryAgeLimits(Country.FK);
    private static CountryAgeLimits FM = new CountryAgeLimits(Country.FM);
    private static CountryAgeLimits FO = new CountryAgeLimits(Country.FO);
    private static CountryAgeLimits FR = new CountryAgeLimits(Country.FR, FRENCH_REG_AGE, FRENCH_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits GA = new CountryAgeLimits(Country.GA);
    /**
     * The UK keeps the default registration and parental ages of 13 but raises the prize age. For
     * example, getPrizeAgeLimit(Country.GB) returns 18.
     */
    private static CountryAgeLimits GB = new CountryAgeLimits(Country.GB, DEFAULT_REG_AGE, DEFAULT_PARENTAL_AGE, UK_PRIZE_AGE);
    private static CountryAgeLimits GD = new CountryAgeLimits(Country.GD);
    private static CountryAgeLimits GE = new CountryAgeLimits(Country.GE);
    private static CountryAgeLimits GF = new CountryAgeLimits(Country.GF);
    private static CountryAgeLimits GH = new CountryAgeLimits(Country.GH);
    private static CountryAgeLimits GI = new CountryAgeLimits(Country.GI);
    private static CountryAgeLimits GL = new CountryAgeLimits(Country.GL);
    private static CountryAgeLimits GM = new CountryAgeLimits(Country.GM);
    private static CountryAgeLimits GN = new CountryAgeLimits(Country.GN);
    private static CountryAgeLimits GP = new CountryAgeLimits(Country.GP);
    private static CountryAgeLimits GQ = new CountryAgeLimits(Country.GQ);
    private static CountryAgeLimits GR = new CountryAgeLimits(Country.GR);
    private static CountryAgeLimits GS = new CountryAgeLimits(Country.GS);
    private static CountryAgeLimits GT = new CountryAgeLimits(Country.GT);
    private static CountryAgeLimits GU = new CountryAgeLimits(Country.GU);
    private static CountryAgeLimits GW = new CountryAgeLimits(Country.GW);
    private static CountryAgeLimits GY = new CountryAgeLimits(Country.GY);
    private static CountryAgeLimits HK = new CountryAgeLimits(Country.HK);
    private static CountryAgeLimits HM = new CountryAgeLimits(Country.HM);
    private static CountryAgeLimits HN = new CountryAgeLimits(Country.HN);
    private static CountryAgeLimits HR = new CountryAgeLimits(Country.HR);
    private static CountryAgeLimits HT = new CountryAgeLimits(Country.HT);
    private static CountryAgeLimits HU = new CountryAgeLimits(Country.HU);
    private static CountryAgeLimits ID = new CountryAgeLimits(Country.ID);
    private static CountryAgeLimits IE = new CountryAgeLimits(Country.IE, IRISH_REG_AGE, IRISH_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits IL = new CountryAgeLimits(Country.IL);
    private static CountryAgeLimits IN = new CountryAgeLimits(Country.IN);
    private static CountryAgeLimits IO = new CountryAgeLimits(Country.IO);
    private static CountryAgeLimits IQ = new CountryAgeLimits(Country.IQ);
    private static CountryAgeLimits IR = new CountryAgeLimits(Country.IR);
    private static CountryAgeLimits IS = new CountryAgeLimits(Country.IS);
    private static CountryAgeLimits IT = new CountryAgeLimits(Country.IT, ITALIAN_REG_AGE, ITALIAN_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits JM = new CountryAgeLimits(Country.JM);
    private static CountryAgeLimits JO = new CountryAgeLimits(Country.JO);
    private static CountryAgeLimits JP = new CountryAgeLimits(Country.JP);
    private static CountryAgeLimits KE = new CountryAgeLimits(Country.KE);
    private static CountryAgeLimits KG = new CountryAgeLimits(Country.KG);
    private static CountryAgeLimits KH = new CountryAgeLimits(Country.KH);
    private static CountryAgeLimits KI = new CountryAgeLimits(Country.KI);
    private static CountryAgeLimits KM = new CountryAgeLimits(Country.KM);
    private static CountryAgeLimits KN = new CountryAgeLimits(Country.KN);
    private static CountryAgeLimits KP = new CountryAgeLimits(Country.KP);
    private static CountryAgeLimits KR = new CountryAgeLimits(Country.KR, KOREAN_REG_AGE, KOREAN_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits KW = new CountryAgeLimits(Country.KW);
    private static CountryAgeLimits KY = new CountryAgeLimits(Country.KY);
    private static CountryAgeLimits KZ = new CountryAgeLimits(Country.KZ);
    private static CountryAgeLimits LA = new CountryAgeLimits(Country.LA);
    private static CountryAgeLimits LB = new CountryAgeLimits(Country.LB);
    private static CountryAgeLimits LC = new CountryAgeLimits(Country.LC);
    private static CountryAgeLimits LI = new CountryAgeLimits(Country.LI);
    private static CountryAgeLimits LK = new CountryAgeLimits(Country.LK);
    private static CountryAgeLimits LR = new CountryAgeLimits(Country.LR);
    private static CountryAgeLimits LS = new CountryAgeLimits(Country.LS);
    private static CountryAgeLimits LT = new CountryAgeLimits(Country.LT);
    private static CountryAgeLimits LU = new CountryAgeLimits(Country.LU);
    private static CountryAgeLimits LV = new CountryAgeLimits(Country.LV);
    private static CountryAgeLimits LY = new CountryAgeLimits(Country.LY);
    private static CountryAgeLimits MA = new CountryAgeLimits(Country.MA);
    private static CountryAgeLimits MC = new CountryAgeLimits(Country.MC);
    private static CountryAgeLimits MD = new CountryAgeLimits(Country.MD);
    private static CountryAgeLimits MG = new CountryAgeLimits(Country.MG);
    private static CountryAgeLimits MH = new CountryAgeLimits(Country.MH);
    private static CountryAgeLimits MK = new CountryAgeLimits(Country.MK);
    private static CountryAgeLimits ML = new CountryAgeLimits(Country.ML);
    private static CountryAgeLimits MM = new CountryAgeLimits(Country.MM);
    private static CountryAgeLimits MN = new CountryAgeLimits(Country.MN);
    private static CountryAgeLimits MO = new CountryAgeLimits(Country.MO);
    private static CountryAgeLimits MP = new CountryAgeLimits(Country.MP);
    private static CountryAgeLimits MQ = new CountryAgeLimits(Country.MQ);
    private static CountryAgeLimits MR = new CountryAgeLimits(Country.MR);
    private static CountryAgeLimits MS = new CountryAgeLimits(Country.MS);
    private static CountryAgeLimits MT = new CountryAgeLimits(Country.MT);
    private static CountryAgeLimits MU = new CountryAgeLimits(Country.MU);
    private static CountryAgeLimits MV = new CountryAgeLimits(Country.MV);
    private static CountryAgeLimits MW = new CountryAgeLimits(Country.MW);
    private static CountryAgeLimits MX = new CountryAgeLimits(Country.MX);
    private static CountryAgeLimits MY = new CountryAgeLimits(Country.MY);
    private static CountryAgeLimits MZ = new CountryAgeLimits(Country.MZ);
    private static CountryAgeLimits NA = new CountryAgeLimits(Country.NA);
    private static CountryAgeLimits NC = new CountryAgeLimits(Country.NC);
    private static CountryAgeLimits NE = new CountryAgeLimits(Country.NE);
    private static CountryAgeLimits NF = new CountryAgeLimits(Country.NF);
    private static CountryAgeLimits NG = new CountryAgeLimits(Country.NG);
    private static CountryAgeLimits NI = new CountryAgeLimits(Country.NI);
    private static CountryAgeLimits NL = new CountryAgeLimits(Country.NL, DUTCH_REG_AGE, DUTCH_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits NO = new CountryAgeLimits(Country.NO, NORWEGIAN_REG_AGE, NORWEGIAN_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits NP = new CountryAgeLimits(Country.NP);
    private static CountryAgeLimits NR = new CountryAgeLimits(Country.NR);
    private static CountryAgeLimits NU = new CountryAgeLimits(Country.NU);
    private static CountryAgeLimits NZ = new CountryAgeLimits(Country.NZ);
    private static CountryAgeLimits OM = new CountryAgeLimits(Country.OM);
    private static CountryAgeLimits PA = new CountryAgeLimits(Country.PA);
    private static CountryAgeLimits PE = new CountryAgeLimits(Country.PE);
    private static CountryAgeLimits PF = new CountryAgeLimits(Country.PF);
    private static CountryAgeLimits PG = new CountryAgeLimits(Country.PG);
    private static CountryAgeLimits PH = new CountryAgeLimits(Country.PH);
    private static CountryAgeLimits PK = new CountryAgeLimits(Country.PK);
    private static CountryAgeLimits PL = new CountryAgeLimits(Country.PL, POLISH_REG_AGE, POLISH_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits PM = new CountryAgeLimits(Country.PM);
    private static CountryAgeLimits PN = new CountryAgeLimits(Country.PN);
    private static CountryAgeLimits PR = new CountryAgeLimits(Country.PR);
    private static CountryAgeLimits PS = new CountryAgeLimits(Country.PS);
    private static CountryAgeLimits PT = new CountryAgeLimits(Country.PT, PORTUGUESE_REG_AGE, PORTUGUESE_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits PW = new CountryAgeLimits(Country.PW);
    private static CountryAgeLimits PY = new CountryAgeLimits(Country.PY);
    private static CountryAgeLimits QA = new CountryAgeLimits(Country.QA);
    private static CountryAgeLimits RE = new CountryAgeLimits(Country.RE);
    private static CountryAgeLimits RO = new CountryAgeLimits(Country.RO);
    private static CountryAgeLimits RU = new CountryAgeLimits(Country.RU);
    private static CountryAgeLimits RW = new CountryAgeLimits(Country.RW);
    private static CountryAgeLimits SA = new CountryAgeLimits(Country.SA);
    private static CountryAgeLimits SB = new CountryAgeLimits(Country.SB);
    private static CountryAgeLimits SC = new CountryAgeLimits(Country.SC);
    private static CountryAgeLimits SD = new CountryAgeLimits(Country.SD);
    private static CountryAgeLimits SE = new CountryAgeLimits(Country.SE, SWEDISH_REG_AGE, SWEDISH_REG_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits SG = new CountryAgeLimits(Country.SG);
    private static CountryAgeLimits SH = new CountryAgeLimits(Country.SH);
    private static CountryAgeLimits SI = new CountryAgeLimits(Country.SI);
    private static CountryAgeLimits SJ = new CountryAgeLimits(Country.SJ);
    private static CountryAgeLimits SK = new CountryAgeLimits(Country.SK);
    private static CountryAgeLimits SL = new CountryAgeLimits(Country.SL);
    private static CountryAgeLimits SM = new CountryAgeLimits(Country.SM);
    private static CountryAgeLimits SN = new CountryAgeLimits(Country.SN);
    private static CountryAgeLimits SO = new CountryAgeLimits(Country.SO);
    private static CountryAgeLimits SR = new CountryAgeLimits(Country.SR);
    private static CountryAgeLimits ST = new CountryAgeLimits(Country.ST);
    private static CountryAgeLimits SV = new CountryAgeLimits(Country.SV);
    private static CountryAgeLimits SY = new CountryAgeLimits(Country.SY);
    private static CountryAgeLimits SZ = new CountryAgeLimits(Country.SZ);
    private static CountryAgeLimits TC = new CountryAgeLimits(Country.TC);
    private static CountryAgeLimits TD = new CountryAgeLimits(Country.TD);
    private static CountryAgeLimits TF = new CountryAgeLimits(Country.TF);
    private static CountryAgeLimits TG = new CountryAgeLimits(Country.TG);
    private static CountryAgeLimits TH = new CountryAgeLimits(Country.TH);
    private static CountryAgeLimits TJ = new CountryAgeLimits(Country.TJ);
    private static CountryAgeLimits TK = new CountryAgeLimits(Country.TK);
    private static CountryAgeLimits TL = new CountryAgeLimits(Country.TL);
    private static CountryAgeLimits TM = new CountryAgeLimits(Country.TM);
    private static CountryAgeLimits TN = new CountryAgeLimits(Country.TN);
    private static CountryAgeLimits TO = new CountryAgeLimits(Country.TO);
    private static CountryAgeLimits TR = new CountryAgeLimits(Country.TR);
    private static CountryAgeLimits TT = new CountryAgeLimits(Country.TT);
    private static CountryAgeLimits TV = new CountryAgeLimits(Country.TV);
    private static CountryAgeLimits TW = new CountryAgeLimits(Country.TW);
    private static CountryAgeLimits TZ = new CountryAgeLimits(Country.TZ);
    private static CountryAgeLimits UA = new CountryAgeLimits(Country.UA);
    private static CountryAgeLimits UG = new CountryAgeLimits(Country.UG);
    private static CountryAgeLimits UM = new CountryAgeLimits(Country.UM);
    /**
     * The US differs from the defaults only in parental age. getRegistrationAge(Country.US) gives
     * 13, while getParentalControlAge(Country.US) gives 18.
     */
    private static CountryAgeLimits US = new CountryAgeLimits(Country.US, DEFAULT_REG_AGE, US_PARENTAL_AGE, DEFAULT_PRIZE_AGE);
    private static CountryAgeLimits UY = new CountryAgeLimits(Country.UY);
    private static CountryAgeLimits UZ = new CountryAgeLimits(Country.UZ);
    private static CountryAgeLimits VA = new CountryAgeLimits(Country.VA);
    private static CountryAgeLimits VC = new CountryAgeLimits(Country.VC);
    private static CountryAgeLimits VE = new CountryAgeLimits(Country.VE);
    private static CountryAgeLimits VG = new CountryAgeLimits(Country.VG);
    private static CountryAgeLimits VI = new CountryAgeLimits(Country.VI);
    private static CountryAgeLimits VN = new CountryAgeLimits(Country.VN);
    private static CountryAgeLimits VU = new CountryAgeLimits(Country.VU);
    private static CountryAgeLimits WF = new CountryAgeLimits(Country.WF);
    private static CountryAgeLimits WS = new CountryAgeLimits(Country.WS);
    private static CountryAgeLimits YE = new CountryAgeLimits(Country.YE);
    private static CountryAgeLimits YT = new CountryAgeLimits(Country.YT);
    private static CountryAgeLimits YU = new CountryAgeLimits(Country.YU);
    private static CountryAgeLimits ZA = new CountryAgeLimits(Country.ZA);
    private static CountryAgeLimits ZM = new CountryAgeLimits(Country.ZM);
    private static CountryAgeLimits ZW = new CountryAgeLimits(Country.ZW);
    
    /**
     * This country is the key under which the constructor stores the entry. A second entry built
     * with the same Country would replace the first in sMap.
     */
    private Country mCountry;
    // Age needed to be able to register.
    private int mAgeReg;
    /**
     * This is the value returned by getParentalControlAge. The country-specific entries other than
     * the US and UK set it equal to their registration age.
     */
    private int mAgeParental;
    /**
     * This is the value returned by getPrizeAgeLimit. It is 13 for every entry except Germany at
     * 14 and the UK at 18.
     */
    private int mAgePrize;
    
    /**
     * When false, isDisclaimerRequired returns false without reading the birth date or the range
     * below.
     */
    private boolean mIsDisclaimerEnabled;
    
    /**
     * This range is only consulted when the flag above is true. Entries from the four-argument
     * constructor get a placeholder range built from 0 and 0, which is never read for them.
     */
    private IntegerRange mDisclaimerAgeRange;
    
    /**
     * This constructor gives a country all three defaults. It is used for every country that has
     * no special rule.
     */
    private CountryAgeLimits(Country country)
    {
        this(country, DEFAULT_REG_AGE, DEFAULT_PARENTAL_AGE, DEFAULT_PRIZE_AGE);
    }
    
    /**
     * This constructor sets custom thresholds with the disclaimer turned off. It fills in false
     * and a zero range, then delegates to the full constructor.
     */
    private CountryAgeLimits(Country country, int regAge, int parentalAge, int prizeAgeLimit)
    {
        this(country, regAge, parentalAge, false, new IntegerRange(0,0), prizeAgeLimit);
    }
    
    /**
     * The full constructor stores every setting and then registers the entry. Every other
     * constructor ends up here, so each instance created is added to sMap.
     */
    private CountryAgeLimits(Country country, int regAge, int parentalAge, boolean isDisclaimer, IntegerRange range, int prizeAgeLimit)
    {
        mCountry = country;
        mAgeReg = regAge;
        mAgeParental = parentalAge;
        mAgePrize = prizeAgeLimit;
        mIsDisclaimerEnabled = isDisclaimer;
        mDisclaimerAgeRange = range;
        // The put happens last, after all fields are assigned, so an entry is never visible in the
        // map half-built. Because it runs from a constructor called during static initialization,
        // sMap must already exist at this point.
        sMap.put(mCountry, this);
    }
    
    /**
     * This method looks the country up in sMap and returns its stored registration age, or 13 when
     * there is no entry. Because HashMap accepts a null key lookup, a null country also falls
     * through to 13. For example, Country.FR gives 16, Country.PT gives 18, and Country.JP gives
     * 13.
     */
    public static int getRegistrationAge(Country country)
    {
        // The cast is needed because sMap is a raw HashMap. The only values the constructor ever
        // puts in are CountryAgeLimits instances.
        CountryAgeLimits ageLimits = (CountryAgeLimits)sMap.get(country);
        
        // A null result means the country has no entry. An entry that exists is returned as
        // stored, even a value of 0 as for China.
        if (ageLimits != null)
            return ageLimits.mAgeReg;
        
        // This fallback equals the value that one-argument entries hold, so a country missing from
        // the map behaves the same as a default one.
        return DEFAULT_REG_AGE;
    }
    
    /**
     * This method follows the same lookup-then-default pattern as getRegistrationAge but returns
     * the parental control threshold. For example, Country.US gives 18, Country.DK gives 16, and
     * Country.CN gives 0.
     */
    public static int getParentalControlAge(Country country)
    {
        CountryAgeLimits ageLimits = (CountryAgeLimits)sMap.get(country);
        
        if (ageLimits != null)
            return ageLimits.mAgeParental;
        
        return DEFAULT_PARENTAL_AGE;
    }
    
    /**
     * This method uses the same lookup pattern for the prize threshold, falling back to 13. For
     * example, Country.GB gives 18, Country.DE gives 14, and Country.FR gives 13.
     */
    public static int getPrizeAgeLimit(Country country)
    {
        CountryAgeLimits ageLimits = (CountryAgeLimits)sMap.get(country);
        
        if (ageLimits != null)
            return ageLimits.mAgePrize;
        
        return DEFAULT_PRIZE_AGE;
    }
    
    
    /**
     * This returns the registration fallback used by getRegistrationAge, currently 13. It is the
     * same constant that one-argument entries store.
     */
    public static int getDefaultRegistrationAge()
    {
        return DEFAULT_REG_AGE;
    }
    
    /**
     * This returns the parental fallback used by getParentalControlAge, currently 13. There is no
     * matching getter for the default prize age.
     */
    public static int getDefaultParentalControlAge()
    {
        return DEFAULT_PARENTAL_AGE;
    }
    
    /**
     * This method returns true only when three things hold: the country has an entry, that entry
     * has the disclaimer enabled, and the range check on the birth date's age passes. Among the
     * entries built here only Spain can pass the second test. For any other country the result is
     * false and birthdate is never read, but for Country.ES it must be non-null because howOld()
     * is called on it.
     */
    public static boolean isDisclaimerRequired(Country country, BirthDate birthdate)
    {
        CountryAgeLimits ageLimits = (CountryAgeLimits)sMap.get(country);
        
        if (ageLimits != null)
        {
            // This flag short-circuits the check, so for entries from the four-argument
            // constructor the placeholder 0..0 range is never tested.
            if (ageLimits.mIsDisclaimerEnabled)
            {
                // This step compares the age from birthdate.howOld() against Spain's range built
                // from 16 and 18. Whether the endpoints count as inside is decided by
                // IntegerRange.isWithInRange.
                if (ageLimits.mDisclaimerAgeRange.isWithInRange(birthdate.howOld()))
                    return true;
            }
        }
        // This is reached for an unknown or null country, a disabled disclaimer, or an age the
        // range check rejects. All three cases give the same false result.
        return false;
    }

}
