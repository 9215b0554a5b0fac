/*
 * Holds a fixed registry of country objects, built once during class initialization, and turns
 * text or numeric input into one of those shared instances. Each constant's constructor records
 * the object in three static maps, keyed by two-letter, three-letter and three-digit codes. Unless
 * told otherwise, it also adds the object to a sorted set that drives listing and name matching.
 * Lookups normalise case, consult the maps, follow the one alias entry to its target, and return
 * UNKNOWN rather than null when nothing matches. Deserialization keeps only the two-letter code
 * and swaps the read object for the registered instance.
 */
package com.d2.core.client;

import com.d2.util.Metaphone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances are meant to be the shared constants below. Equality compares only the two-letter
 * code, so any two objects with the same code are equal.
 */
public class Country implements Serializable {
	/**
	 * Orders the master set: the object with code US sorts before everything else, and all others
	 * sort by description text, case-sensitively as String.compareTo does.
	 */
	private static class CountryComparator implements Comparator {
		public int compare(Object left, Object right) {
			if (left instanceof Country && right instanceof Country) {
				Country cleft = (Country) left;
				Country cright = (Country) right;
				// The identity check comes first so that US compared with itself yields 0 instead
				// of -1, which a TreeSet needs in order to recognise an element it already holds.
				if (cleft == cright)
					return 0;
				// The left argument is tested first, so compare(US, x) is -1 and compare(x, US) is
				// 1 for any other x. This keeps the ordering consistent in both directions.
				if (cleft.getIso2Code().equals("US"))
					return -1;
				if (cright.getIso2Code().equals("US"))
					return 1;
				// Two distinct objects with identical descriptions would compare as 0 here, and
				// the TreeSet would keep only the first one added.
				return cleft.getDescription().compareTo(cright.getDescription());
			}
			// Reached for any argument that is not a Country, including null.
			throw new IllegalArgumentException("unable to compare");
		}

	}

	/**
	 * Extra code entry that resolves to another country. It is registered only in the code maps,
	 * never in the master set, and the lookup methods replace it with its target before returning.
	 */
	private static class CountryAlias extends Country {
		private Country mCountry;

		/**
		 * Because include is false, the alias's description never appears in getCountryList or in
		 * the name matching of getByAny. Its null ISO3 and numeric codes keep it out of those two
		 * maps.
		 */
		public CountryAlias(String iso2Alias, String iso3Alias, String isoNumAlias, String desc, Country country) {
			super(iso2Alias, iso3Alias, isoNumAlias, desc, false);
			mCountry = country;
		}

		public Country getAliasedCountry() {
			return mCountry;
		}
	}

	/**
	 * These collections must be declared before the constants, because static initializers run in
	 * text order and every constant constructor writes into them. If they were moved below, the
	 * first constant would hit a null map. The capacity 293 is only the initial table size.
	 */
	private static Map sISO2 = new HashMap(293);
	private static Map sISO3 = new HashMap(293);
	private static Map sISON = new HashMap(293);
	/**
	 * Sorted by CountryComparator, so iteration yields US first and then the rest alphabetically
	 * by description.
	 */
	private static Set sCOUNTRIES = new TreeSet(new CountryComparator());

	/**
	 * Each constant registers itself as it is constructed; the four-argument form also adds it to
	 * the master set.
	 */
	public static Country AD = new Country("AD", "AND", "020", "Andorra");
	public static Country AE = new Country("AE", "ARE", "784", "United Arab Emirates");
	public static Country AF = new Country("AF", "AFG", "004", "Afghanistan");
	public static Country AG = new Country("AG", "ATG", "028", "Antigua and Barbuda");
	public static Country AI = new Country("AI", "AIA", "660", "Anguilla");
	public static Country AL = new Country("AL", "ALB", "008", "Albania");
	public static Country AM = new Country("AM", "ARM", "051", "Armenia");
	public static Country AN = new Country("AN", "ANT", "530", "Netherlands Antilles");
	public static Country AO = new Country("AO", "AGO", "024", "Angola");
	public static Country AQ = new Country("AQ", "ATA", "010", "Antarctica");
	public static Country AR = new Country("AR", "ARG", "032", "Argentina");
	public static Country AS = new Country("AS", "ASM", "016", "American Samoa");
	public static Country AT = new Country("AT", "AUT", "040", "Austria");
	public static Country AU = new Country("AU", "AUS", "036", "Australia");
	public static Country AW = new Country("AW", "ABW", "533", "Aruba");
	public static Country AZ = new Country("AZ", "AZE", "031", "Azerbaijan");
	public static Country BA = new Country("BA", "BIH", "070", "Bosnia and Herzegovina");
	public static Country BB = new Country("BB", "BRB", "052", "Barbados");
	public static Country BD = new Country("BD", "BGD", "050", "Bangladesh");
	public static Country BE = new Country("BE", "BEL", "056", "Belgium");
	public static Country BF = new Country("BF", "BFA", "854", "Burkina Faso");
	public static Country BG = new Country("BG", "BGR", "100", "Bulgaria");
	public static Country BH = new Country("BH", "BHR", "048", "Bahrain");
	public static Country BI = new Country("BI", "BDI", "108", "Burundi");
	public static Country BJ = new Country("BJ", "BEN", "204", "Benin");
	public static Country BM = new Country("BM", "BMU", "060", "Bermuda");
	public static Country BN = new Country("BN", "BRN", "096", "Brunei");
	public static Country BO = new Country("BO", "BOL", "068", "Bolivia");
	public static Country BR = new Country("BR", "BRA", "076", "Brazil");
	public static Country BS = new Country("BS", "BHS", "044", "Bahamas");
	public static Country BT = new Country("BT", "BTN", "064", "Bhutan");
	public static Country BV = new Country("BV", "BVT", "074", "Bouvet Island");
	public static Country BW = new Country("BW", "BWA", "072", "Botswana");
	public static Country BY = new Country("BY", "BLR", "112", "Belarus");
	public static Country BZ = new Country("BZ", "BLZ", "084", "Belize");
	public static Country CA = new Country("CA", "CAN", "124", "Canada");
	public static Country CC = new Country("CC", "CCK", "166", "Cocos Islands");
	public static Country CD = new Country("CD", "COD", "180", "Congo, Democratic Republic of");
	public static Country CF = new Country("CF", "CAF", "140", "Central African Republic");
	public static Country CG = new Country("CG", "COG", "178", "Congo, People's Republic of");
	public static Country CH = new Country("CH", "CHE", "756", "Switzerland");
	public static Country CI = new Country("CI", "CIV", "384", "Ivory Coast");
	public static Country CK = new Country("CK", "COK", "184", "Cook Islands");
	public static Country CL = new Country("CL", "CHL", "152", "Chile");
	public static Country CM = new Country("CM", "CMR", "120", "Cameroon");
	public static Country CN = new Country("CN", "CHN", "156", "China");
	public static Country CO = new Country("CO", "COL", "170", "Colombia");
	public static Country CR = new Country("CR", "CRI", "188", "Costa Rica");
	/**
	 * CS and YU share the numeric string 891. YU is constructed later and its map entry replaces
	 * this one, so getByIsoNumericCode(891) returns YU, while the ISO2 and ISO3 lookups still
	 * return CS.
	 */
	public static Country CS = new Country("CS", "SCG", "891", "Serbia and Montenegro");
	/**
	 * The five-argument form with false still registers the codes, so code lookups find this
	 * entry. It does, however, keep the entry out of getCountryList and out of description
	 * matching in getByAny.
	 */
	public static Country CU = new Country("CU", "CUB", "192", "Cuba", false);
	public static Country CV = new Country("CV", "CPV", "132", "Cape Verde");
	public static Country CX = new Country("CX", "CXR", "162", "Christmas Island");
	public static Country CY = new Country("CY", "CYP", "196", "Cyprus");
	public static Country CZ = new Country("CZ", "CZE", "203", "Czech Republic");
	public static Country DE = new Country("DE", "DEU", "276", "Germany");
	public static Country DJ = new Country("DJ", "DJI", "262", "Djibouti");
	public static Country DK = new Country("DK", "DNK", "208", "Denmark");
	public static Country DM = new Country("DM", "DMA", "212", "Dominica");
	public static Country DO = new Country("DO", "DOM", "214", "Dominican Republic");
	public static Country DZ = new Country("DZ", "DZA", "012", "Algeria");
	public static Country EC = new Country("EC", "ECU", "218", "Ecuador");
	public static Country EE = new Country("EE", "EST", "233", "Estonia");
	public static Country EG = new Country("EG", "EGY", "818", "Egypt");
	public static Country EH = new Country("EH", "ESH", "732", "Western Sahara");
	public static Country ER = new Country("ER", "ERI", "232", "Eritrea");
	public static Country ES = new Country("ES", "ESP", "724", "Spain");
	public static Country ET = new Country("ET", "ETH", "231", "Ethiopia");
	public static Country FI = new Country("FI", "FIN", "246", "Finland");
	public static Country FJ = new Country("FJ", "FJI", "242", "Fiji");
	public static Country FK = new Country("FK", "FLK", "238", "Falkland Islands (Malvinas)");
	public static Country FM = new Country("FM", "FSM", "583", "Micronesia");
	public static Country FO = new Country("FO", "FRO", "234", "Faeroe Islands");
	public static Country FR = new Country("FR", "FRA", "250", "France");
	public static Country GA = new Country("GA", "GAB", "266", "Gabon");
	public static Country GB = new Country("GB", "GBR", "826", "United Kingdom");
	public static Country GD = new Country("GD", "GRD", "308", "Grenada");
	public static Country GE = new Country("GE", "GEO", "268", "Georgia");
	public static Country GF = new Country("GF", "GUF", "254", "French Guiana");
	public static Country GH = new Country("GH", "GHA", "288", "Ghana");
	public static Country GI = new Country("GI", "GIB", "292", "Gibraltar");
	public static Country GL = new Country("GL", "GRL", "304", "Greenland");
	public static Country GM = new Country("GM", "GMB", "270", "Gambia");
	public static Country GN = new Country("GN", "GIN", "324", "Guinea");
	public static Country GP = new Country("GP", "GLP", "312", "Guadaloupe");
	public static Country GQ = new Country("GQ", "GNQ", "226", "Equatorial Guinea");
	public static Country GR = new Country("GR", "GRC", "300", "Greece");
	public static Country GS = new Country("GS", "SGS", "239", "South Georgia and the South Sandwich Islands");
	public static Country GT = new Country("GT", "GTM", "320", "Guatemala");
	public static Country GU = new Country("GU", "GUM", "316", "Guam");
	public static Country GW = new Country("GW", "GNB", "624", "Guinea-Bissau");
	public static Country GY = new Country("GY", "GUY", "328", "Guyana, Republic of");
	public static Country HK = new Country("HK", "HKG", "344", "Hong Kong", false);
	public static Country HM = new Country("HM", "HMD", "334", "Heard and McDonald Islands");
	public static Country HN = new Country("HN", "HND", "340", "Honduras");
	public static Country HR = new Country("HR", "HRV", "191", "Croatia");
	public static Country HT = new Country("HT", "HTI", "332", "Haiti");
	public static Country HU = new Country("HU", "HUN", "348", "Hungary");
	public static Country ID = new Country("ID", "IDN", "360", "Indonesia");
	public static Country IE = new Country("IE", "IRL", "372", "Ireland");
	public static Country IL = new Country("IL", "ISR", "376", "Israel");
	public static Country IN = new Country("IN", "IND", "356", "India");
	public static Country IO = new Country("IO", "IOT", "086", "British Indian Ocean Territory (Chagos Archipelago)");
	public static Country IQ = new Country("IQ", "IRQ", "368", "Iraq", false);
	public static Country IR = new Country("IR", "IRN", "364", "Iran", false);
	public static Country IS = new Country("IS", "ISL", "352", "Iceland");
	public static Country IT = new Country("IT", "ITA", "380", "Italy");
	public static Country JM = new Country("JM", "JAM", "388", "Jamaica");
	public static Country JO = new Country("JO", "JOR", "400", "Jordan");
	public static Country JP = new Country("JP", "JPN", "392", "Japan");
	public static Country KE = new Country("KE", "KEN", "404", "Kenya");
	public static Country KG = new Country("KG", "KGZ", "417", "Kyrgyz Republic");
	public static Country KH = new Country("KH", "KHM", "116", "Cambodia");
	public static Country KI = new Country("KI", "KIR", "296", "Kiribati");
	public static Country KM = new Country("KM", "COM", "174", "Comoros");
	public static Country KN = new Country("KN", "KNA", "659", "St. Kitts and Nevis");
	public static Country KP = new Country("KP", "PRK", "408", "North Korea", false);
	public static Country KR = new Country("KR", "KOR", "410", "South Korea");
	public static Country KW = new Country("KW", "KWT", "414", "Kuwait");
	public static Country KY = new Country("KY", "CYM", "136", "Cayman Islands");
	public static Country KZ = new Country("KZ", "KAZ", "398", "Kazakhstan");
	public static Country LA = new Country("LA", "LAO", "418", "Lao People's Democratic Republic");
	public static Country LB = new Country("LB", "LBN", "422", "Lebanon");
	public static Country LC = new Country("LC", "LCA", "662", "St. Lucia");
	public static Country LI = new Country("LI", "LIE", "438", "Liechtenstein");
	public static Country LK = new Country("LK", "LKA", "144", "Sri Lanka");
	public static Country LR = new Country("LR", "LBR", "430", "Liberia");
	public static Country LS = new Country("LS", "LSO", "426", "Lesotho");
	public static Country LT = new Country("LT", "LTU", "440", "Lithuania");
	public static Country LU = new Country("LU", "LUX", "442", "Luxembourg");
	public static Country LV = new Country("LV", "LVA", "428", "Latvia");
	public static Country LY = new Country("LY", "LBY", "434", "Libyan Arab Jamahiriya", false);
	public static Country MA = new Country("MA", "MAR", "504", "Morocco");
	public static Country MC = new Country("MC", "MCO", "492", "Monaco");
	public static Country MD = new Country("MD", "MDA", "498", "Moldova");
	public static Country MG = new Country("MG", "MDG", "450", "Madagascar");
	public static Country MH = new Country("MH", "MHL", "584", "Marshall Islands");
	public static Country MK = new Country("MK", "MKD", "807", "Macedonia");
	public static Country ML = new Country("ML", "MLI", "466", "Mali");
	public static Country MM = new Country("MM", "MMR", "104", "Myanmar");
	public static Country MN = new Country("MN", "MNG", "496", "Mongolia");
	public static Country MO = new Country("MO", "MAC", "446", "Macau", false);
	public static Country MP = new Country("MP", "MNP", "580", "Northern Mariana Islands");
	public static Country MQ = new Country("MQ", "MTQ", "474", "Martinique");
	public static Country MR = new Country("MR", "MRT", "478", "Mauritania");
	public static Country MS = new Country("MS", "MSR", "500", "Montserrat");
	public static Country MT = new Country("MT", "MLT", "470", "Malta");
	public static Country MU = new Country("MU", "MUS", "480", "Mauritius");
	public static Country MV = new Country("MV", "MDV", "462", "Maldives");
	public static Country MW = new Country("MW", "MWI", "454", "Malawi");
	public static Country MX = new Country("MX", "MEX", "484", "Mexico");
	public static Country MY = new Country("MY", "MYS", "458", "Malaysia");
	public static Country MZ = new Country("MZ", "MOZ", "508", "Mozambique");
	public static Country NA = new Country("NA", "NAM", "516", "Namibia");
	public static Country NC = new Country("NC", "NCL", "540", "New Caledonia");
	public static Country NE = new Country("NE", "NER", "562", "Niger");
	public static Country NF = new Country("NF", "NFK", "574", "Norfolk Island");
	public static Country NG = new Country("NG", "NGA", "566", "Nigeria");
	public static Country NI = new Country("NI", "NIC", "558", "Nicaragua");
	public static Country NL = new Country("NL", "NLD", "528", "Netherlands");
	public static Country NO = new Country("NO", "NOR", "578", "Norway");
	public static Country NP = new Country("NP", "NPL", "524", "Nepal");
	public static Country NR = new Country("NR", "NRU", "520", "Nauru");
	public static Country NU = new Country("NU", "NIU", "570", "Niue");
	public static Country NZ = new Country("NZ", "NZL", "554", "New Zealand");
	public static Country OM = new Country("OM", "OMN", "512", "Oman");
	public static Country PA = new Country("PA", "PAN", "591", "Panama");
	public static Country PE = new Country("PE", "PER", "604", "Peru");
	public static Country PF = new Country("PF", "PYF", "258", "French Polynesia");
	public static Country PG = new Country("PG", "PNG", "598", "Papua New Guinea");
	public static Country PH = new Country("PH", "PHL", "608", "Philippines");
	public static Country PK = new Country("PK", "PAK", "586", "Pakistan");
	public static Country PL = new Country("PL", "POL", "616", "Poland");
	public static Country PM = new Country("PM", "SPM", "666", "St. Pierre and Miquelon");
	public static Country PN = new Country("PN", "PCN", "612", "Pitcairn Island");
	public static Country PR = new Country("PR", "PRI", "630", "Puerto Rico");
	public static Country PS = new Country("PS", "PSE", "275", "Palestinian Territory");
	public static Country PT = new Country("PT", "PRT", "620", "Portugal");
	public static Country PW = new Country("PW", "PLW", "585", "Palau");
	public static Country PY = new Country("PY", "PRY", "600", "Paraguay");
	public static Country QA = new Country("QA", "QAT", "634", "Qatar");
	public static Country RE = new Country("RE", "REU", "638", "Reunion");
	public static Country RO = new Country("RO", "ROU", "642", "Romania");
	public static Country RU = new Country("RU", "RUS", "643", "Russian Federation");
	public static Country RW = new Country("RW", "RWA", "646", "Rwanda");
	public static Country SA = new Country("SA", "SAU", "682", "Saudi Arabia");
	public static Country SB = new Country("SB", "SLB", "090", "Solomon Islands");
	public static Country SC = new Country("SC", "SYC", "690", "Seychelles");
	public static Country SD = new Country("SD", "SDN", "736", "Sudan", false);
	public static Country SE = new Country("SE", "SWE", "752", "Sweden");
	public static Country SG = new Country("SG", "SGP", "702", "Singapore");
	public static Country SH = new Country("SH", "SHN", "654", "St. Helena");
	public static Country SI = new Country("SI", "SVN", "705", "Slovenia");
	public static Country SJ = new Country("SJ", "SJM", "744", "Svalbard & Jan Mayen Islands");
	public static Country SK = new Country("SK", "SVK", "703", "Slovakia (Slovak Republic)");
	public static Country SL = new Country("SL", "SLE", "694", "Sierra Leone");
	public static Country SM = new Country("SM", "SMR", "674", "San Marino");
	public static Country SN = new Country("SN", "SEN", "686", "Senegal");
	public static Country SO = new Country("SO", "SOM", "706", "Somalia");
	public static Country SR = new Country("SR", "SUR", "740", "Suriname");
	public static Country ST = new Country("ST", "STP", "678", "Sao Tome and Principe");
	public static Country SV = new Country("SV", "SLV", "222", "El Salvador");
	public static Country SY = new Country("SY", "SYR", "760", "Syrian Arab Republic", false);
	public static Country SZ = new Country("SZ", "SWZ", "748", "Swaziland");
	public static Country TC = new Country("TC", "TCA", "796", "Turks and Caicos Islands");
	public static Country TD = new Country("TD", "TCD", "148", "Chad");
	public static Country TF = new Country("TF", "ATF", "260", "French Southern Territories");
	public static Country TG = new Country("TG", "TGO", "768", "Togo");
	public static Country TH = new Country("TH", "THA", "764", "Thailand");
	public static Country TJ = new Country("TJ", "TJK", "762", "Tajikistan");
	public static Country TK = new Country("TK", "TKL", "772", "Tokelau");
	public static Country TL = new Country("TL", "TLS", "626", "East Timor");
	public static Country TM = new Country("TM", "TKM", "795", "Turkmenistan");
	public static Country TN = new Country("TN", "TUN", "788", "Tunisia");
	public static Country TO = new Country("TO", "TON", "776", "Tonga");
	public static Country TR = new Country("TR", "TUR", "792", "Turkey");
	public static Country TT = new Country("TT", "TTO", "780", "Trinidad and Tobago");
	public static Country TV = new Country("TV", "TUV", "798", "Tuvalu");
	public static Country TW = new Country("TW", "TWN", "158", "Taiwan");
	public static Country TZ = new Country("TZ", "TZA", "834", "Tanzania");
	public static Country UA = new Country("UA", "UKR", "804", "Ukraine");
	public static Country UG = new Country("UG", "UGA", "800", "Uganda");
	public static Country UM = new Country("UM", "UMI", "581", "United States Minor Outlying Islands");
	public static Country US = new Country("US", "USA", "840", "United States of America");
	public static Country UY = new Country("UY", "URY", "858", "Uruguay");
	public static Country UZ = new Country("UZ", "UZB", "860", "Uzbekistan");
	public static Country VA = new Country("VA", "VAT", "336", "Vatican City");
	public static Country VC = new Country("VC", "VCT", "670", "St. Vincent and the Grenadines");
	public static Country VE = new Country("VE", "VEN", "862", "Venezuela");
	public static Country VG = new Country("VG", "VGB", "092", "British Virgin Islands");
	public static Country VI = new Country("VI", "VIR", "850", "US Virgin Islands");
	public static Country VN = new Country("VN", "VNM", "704", "Viet Nam");
	public static Country VU = new Country("VU", "VUT", "548", "Vanuatu");
	public static Country WF = new Country("WF", "WLF", "876", "Wallis and Futuna Islands");
	public static Country WS = new Country("WS", "WSM", "882", "Samoa");
	public static Country YE = new Country("YE", "YEM", "887", "Yemen");
	public static Country YT = new Country("YT", "MYT", "175", "Mayotte");
	public static Country YU = new Country("YU", "YUG", "891", "Yugoslavia", false);
	public static Country ZA = new Country("ZA", "ZAF", "710", "South Africa");
	public static Country ZM = new Country("ZM", "ZMB", "894", "Zambia");
	public static Country ZW = new Country("ZW", "ZWE", "716", "Zimbabwe");
	/**
	 * UNKNOWN is what the lookups return on failure. Because XX, XXX and 999 are also in the maps,
	 * looking up those codes returns this same instance.
	 */
	public static Country UNKNOWN = new Country("XX", "XXX", "999", "Unknown Country", false);
	public static Country GLOBAL = new Country("YY", "YYY", "998", "Global Country", false);
	public static Country UNSPECIFIED = new Country("ZZ", "ZZZ", "997", "Unspecified Country", false);

	/**
	 * Declared after GB so that Country.GB is already constructed when the alias captures it.
	 * Looking up UK through the ISO2 paths therefore returns GB.
	 */
	private static CountryAlias ALIAS_UK = new CountryAlias("UK", null, null, "[ALIAS] United Kingdom", Country.GB);

	/**
	 * Only field written by default serialization. The other three are transient and are supplied
	 * by readResolve returning the registered instance.
	 */
	private String m_code2;
	private transient String m_code3;
	private transient String m_codeNum;
	private transient String m_description;

	/**
	 * Tries the input as a two-letter, then a three-letter, then a numeric code, and returns the
	 * first hit. Numeric input must match the stored three-character string exactly: "036" finds
	 * Australia but "36" does not. The input is not trimmed, so surrounding spaces cause a miss.
	 */
	public static Country getByIsoAny(String code) {
		if (code == null)
			return UNKNOWN;
		// Locale.ROOT keeps the upper-casing independent of the default locale, so "us" becomes
		// "US" everywhere.
		code = code.toUpperCase(java.util.Locale.ROOT);
		if (sISO2.containsKey(code)) {
			return p_handleAlias((Country) sISO2.get(code));
		} else if (sISO3.containsKey(code)) {
			return p_handleAlias((Country) sISO3.get(code));
		} else if (sISON.containsKey(code)) {
			return p_handleAlias((Country) sISON.get(code));
		} else {
			return UNKNOWN;
		}
	}

	/**
	 * Null yields UNKNOWN, while a non-null code of any length other than two throws. For example,
	 * "usa" throws here rather than falling back to the ISO3 map.
	 */
	public static Country getByIso2Code(String code) {
		if (code == null)
			return UNKNOWN;
		if (code.length() != 2)
			throw new IllegalArgumentException("code length must be two");
		code = code.toUpperCase(java.util.Locale.ROOT);
		if (sISO2.containsKey(code))
			return p_handleAlias((Country) sISO2.get(code));
		else
			return UNKNOWN;
	}

	/**
	 * Same contract as getByIso2Code for three-letter codes: "gbr" finds GB, while "uk" throws.
	 */
	public static Country getByIso3Code(String code) {
		if (code == null)
			return UNKNOWN;
		if (code.length() != 3)
			throw new IllegalArgumentException("code length must be three");
		code = code.toUpperCase(java.util.Locale.ROOT);
		if (sISO3.containsKey(code))
			return p_handleAlias((Country) sISO3.get(code));
		else
			return UNKNOWN;
	}

	/**
	 * Accepts 0 to 999 and zero-pads the value before the map lookup. For example, 36 becomes
	 * "036" and yields AU, 840 stays "840" and yields US, and 7 becomes "007" and yields UNKNOWN
	 * because no entry has that string.
	 */
	public static Country getByIsoNumericCode(int code) {
		if (code < 0)
			throw new IllegalArgumentException("numeric country code < 0");
		if (code > 999)
			throw new IllegalArgumentException("numeric country code > 999");
		String padded = p_createPaddedInteger(code);
		if (sISON.containsKey(padded))
			return p_handleAlias((Country) sISON.get(padded));
		else
			return UNKNOWN;
	}

	/**
	 * Resolves free text in four passes and returns the first match: codes, exact description,
	 * substring, then phonetic key. The three description passes walk the master set in comparator
	 * order, so US is tried first and the rest alphabetically. Excluded entries and the alias are
	 * never matched by description.
	 */
	public static Country getByAny(String name) {
		if (name == null)
			return UNKNOWN;
		// The code lookup uses the untrimmed input; only the description passes below see the
		// trimmed name.
		Country c = getByIsoAny(name);
		if (!c.equals(UNKNOWN))
			return c;
		name = name.trim();
		// Case-insensitive match on the whole description; for example, "  canada " after trimming
		// finds CA.
		for (Iterator i = sCOUNTRIES.iterator(); i.hasNext();) {
			c = (Country) i.next();
			if (c.getDescription().equalsIgnoreCase(name))
				return p_handleAlias(c);
		}
		// Substring matching applies only to names of four or more characters, in either
		// direction: the input inside a description, or a description inside the input. For
		// example, "united" matches "united states of america" and returns US rather than United
		// Arab Emirates or United Kingdom, because US is iterated first.
		if (name.length() >= 4) {
			String lowerName = name.toLowerCase();
			for (Iterator i = sCOUNTRIES.iterator(); i.hasNext();) {
				c = (Country) i.next();
				// Each description is lower-cased afresh on every call; nothing is cached.
				String desc = c.getDescription().toLowerCase();
				if (desc.indexOf(lowerName) >= 0 || lowerName.indexOf(desc) >= 0)
					return p_handleAlias(c);
			}
		}
		// Last resort: the key Metaphone.metaPhone produces for the trimmed input is compared for
		// equality with the key of every listed description. Those keys are recomputed for each
		// description on each call.
		String metaName = Metaphone.metaPhone(name);
		for (Iterator i = sCOUNTRIES.iterator(); i.hasNext();) {
			c = (Country) i.next();
			if (Metaphone.metaPhone(c.getDescription()).equals(metaName))
				return p_handleAlias(c);
		}
		// Returned instead of null when all four passes fail.
		return UNKNOWN;
	}

	/**
	 * Swaps an alias for the country it points at and passes every other object through unchanged.
	 * Every public lookup funnels its hit through here, so callers never receive a CountryAlias.
	 */
	private static Country p_handleAlias(Country country) {
		if (country instanceof CountryAlias) {
			CountryAlias alias = (CountryAlias) country;
			return alias.getAliasedCountry();
		} else {
			return country;
		}
	}

	/**
	 * Returns a new ArrayList copied from the master set, in comparator order with US first.
	 * Changing the list does not change the registry, though its elements are the shared
	 * instances.
	 */
	public static List getCountryList() {
		return new ArrayList(sCOUNTRIES);
	}

	/**
	 * Left-pads to three characters to match the stored numeric strings: 5 gives "005", 42 gives
	 * "042", and 840 stays "840".
	 */
	private static String p_createPaddedInteger(int code) {
		String s = Integer.toString(code);
		if (s.length() == 3)
			return s;
		else if (s.length() == 2)
			return "0" + s;
		else if (s.length() == 1)
			return "00" + s;
		// Reached only for strings of four or more characters. getByIsoNumericCode rejects
		// negatives and values over 999 before calling, so this throw is not reached from there.
		throw new IllegalArgumentException("unable to create padded country code");
	}

	/**
	 * Sets no fields and registers nothing, so an instance made this way has null codes and is
	 * absent from every map and from the master set.
	 */
	protected Country() {
	}

	/**
	 * Convenience form that includes the country in the master set.
	 */
	private Country(String iso2, String iso3, String isoNum, String desc) {
		this(iso2, iso3, isoNum, desc, true);
	}

	/**
	 * The include flag decides only master-set membership; code-map registration happens either
	 * way.
	 */
	private Country(String iso2, String iso3, String isoNum, String desc, boolean include) {
		// Fields are assigned before registration because inserting into the TreeSet calls
		// CountryComparator, which reads this object's ISO2 code and description.
		m_code2 = iso2;
		m_code3 = iso3;
		m_codeNum = isoNum;
		m_description = desc;
		p_addToMaps();
		if (include)
			p_addToMasterList();
	}

	/**
	 * Null codes are skipped, which is how the alias ends up only in the ISO2 map. A key already
	 * present is overwritten, so the last object constructed wins any shared code.
	 */
	private void p_addToMaps() {
		if (getIso2Code() != null)
			sISO2.put(getIso2Code(), this);
		if (getIso3Code() != null)
			sISO3.put(getIso3Code(), this);
		if (getIsoNumericString() != null)
			sISON.put(getIsoNumericString(), this);
	}

	private void p_addToMasterList() {
		sCOUNTRIES.add(this);
	}

	public String getIso2Code() {
		return m_code2;
	}

	public String getIso3Code() {
		return m_code3;
	}

	public String getIsoNumericString() {
		return m_codeNum;
	}

	/**
	 * Parses the stored string, so leading zeros disappear: "020" gives 20.
	 */
	public int getIsoNumericCode() {
		return Integer.parseInt(m_codeNum);
	}

	public String getDescription() {
		return m_description;
	}

	/**
	 * Two objects are equal when their ISO2 codes match, whatever the other fields hold. A
	 * non-Country argument, including null, gives false.
	 */
	public boolean equals(Object o) {
		if (o instanceof Country) {
			Country that = (Country) o;
			if (this.getIso2Code().equals(that.getIso2Code()))
				return true;
		}
		return false;
	}

	/**
	 * Hashes the full toString text, for example "Country[US,USA,840,United States of America]",
	 * building that text anew on each call.
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(64);
		buffer.append("Country[");
		buffer.append(this.getIso2Code());
		buffer.append(",");
		buffer.append(this.getIso3Code());
		buffer.append(",");
		// The numeric part goes through getIsoNumericCode, so leading zeros are dropped: Andorra
		// prints as Country[AD,AND,20,Andorra].
		buffer.append(this.getIsoNumericCode());
		buffer.append(",");
		buffer.append(this.getDescription());
		buffer.append("]");
		return buffer.toString();
	}

	// only the ISO2 code is serialized; map back to the shared instance
	private Object readResolve() {
		// After default deserialization the transient fields are null. Looking up the surviving
		// code returns the registered instance carrying all four fields, or UNKNOWN if that code
		// is not registered. A stored code whose length is not two makes getByIso2Code throw.
		return Country.getByIso2Code(getIso2Code());
	}

	/**
	 * Prints one toString line for every country in the master set, US first and then by
	 * description. Entries created with include false are not printed.
	 */
	public static void main(String args[]) {
		for (Iterator i = sCOUNTRIES.iterator(); i.hasNext();) {
			Country c = (Country) i.next();
			System.out.println(c);
		}
	}

}
