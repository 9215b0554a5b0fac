/*
 * Checks the static lookup registries of core.client. Known input must return the registered
 * instance, checked by identity. Unknown input must return the registry's fallback: UNKNOWN, null
 * or a default locale. DomainPartition is also checked for matching and Java serialization.
 */
package com.d2.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.d2.client.user.BirthDate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** The registries and typesafe enums of core.client. */
public class LookupsTest {

    @Test
    public void countryGetByAny() {
        // Each spelling resolves to the same DE instance: the two- and three-letter codes, the
        // numeric code, the lower-case name and a prefix of it.
        assertSame(Country.DE, Country.getByAny("DE"));
        assertSame(Country.DE, Country.getByAny("DEU"));
        assertSame(Country.DE, Country.getByAny("276"));
        assertSame(Country.DE, Country.getByAny("germany"));
        assertSame(Country.DE, Country.getByAny("Germ"));
        // misspelt: found only by Metaphone
        assertSame(Country.PH, Country.getByAny("Filipeens"));
        // UK is accepted for GB, although MainsTest finds no Country[UK, line in the listing.
        assertSame(Country.GB, Country.getByAny("UK"));
        // The miss is compared with equals, not by identity.
        assertEquals(Country.UNKNOWN, Country.getByAny("Swizerland"));
    }

    @Test
    public void languageAndLocales() {
        // iw is accepted for HE, alongside the two-letter codes.
        assertSame(Language.HE, Language.getByISOCode("iw"));
        assertSame(Language.DE, Language.getByISOCode("de"));
        // A hyphenated tag with uk as the region gives en_GB.
        assertSame(Locale.en_GB, Locale.getSupportedLocale("en-uk"));
        assertSame(Locale.es_MX, Locale.getSupportedLocale(Language.ES, Country.MX));
        // An unsupported pair such as French with Canada falls back to fr_FR, while Spanish with
        // Mexico has its own locale.
        assertSame(Locale.fr_FR, Locale.getSupportedLocale(Language.FR, Country.CA));
        assertSame(Locale.fr_FR, CountryLocale.getDefaultLocale(Country.FR));
        // A null country gets zh_CN rather than an error.
        assertSame(Locale.zh_CN, CountryLocale.getDefaultLocale(null));
        // two unregistered locales for one combination are one key in a hashed set
        java.util.Set<Locale> set = new java.util.HashSet<Locale>();
        set.add(Locale.getLocale(new java.util.Locale("fr", "DE")));
        set.add(Locale.getLocale(new java.util.Locale("fr", "DE")));
        assertEquals(1, set.size());
    }

    /** Codes with an i are found whatever the JVM's default locale, Turkish included. */
    @Test
    public void codesUnderTurkishLocale() {
        java.util.Locale def = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
        try {
            assertSame(Language.IT, Language.getByISOCode("it"));
            assertEquals("it", Language.IT.getIsoCode());
            assertSame(Country.IT, Country.getByIso2Code("it"));
        } finally {
            // Restored in finally so later tests in this JVM don't run under Turkish rules.
            java.util.Locale.setDefault(def);
        }
    }

    @Test
    public void countryAgeLimits() {
        assertEquals(14, CountryAgeLimits.getRegistrationAge(Country.DE));
        assertEquals(18, CountryAgeLimits.getParentalControlAge(Country.US));
        assertEquals(18, CountryAgeLimits.getPrizeAgeLimit(Country.GB));
        // AF gets 13 for registration, one below DE's 14.
        assertEquals(13, CountryAgeLimits.getRegistrationAge(Country.AF));
        // the ES disclaimer range 16..18 holds both ends
        assertFalse(CountryAgeLimits.isDisclaimerRequired(Country.ES, new BirthDate(15)));
        assertTrue(CountryAgeLimits.isDisclaimerRequired(Country.ES, new BirthDate(16)));
        assertTrue(CountryAgeLimits.isDisclaimerRequired(Country.ES, new BirthDate(18)));
        assertFalse(CountryAgeLimits.isDisclaimerRequired(Country.ES, new BirthDate(19)));
        // France requires no disclaimer at 17, an age inside the ES range.
        assertFalse(CountryAgeLimits.isDisclaimerRequired(Country.FR, new BirthDate(17)));
    }

    @Test
    public void domainPartitions() throws Exception {
        assertSame(Domain.MAIN, Domain.getByCode("D2"));
        assertSame(SubDomain.MAIN, SubDomain.getByName("web"));
        DomainPartition dp = DomainPartition.create("d2", "web", "a.b");
        assertEquals("DP[d2/web/a.b]", dp.toString());
        // Null subdomain and partition in the argument act as wildcards.
        assertTrue(dp.match(DomainPartition.create("d2", null, null)));
        // The numbers 1 and 1 name the same domain and subdomain as d2 and web, so this matches
        // too.
        assertTrue(dp.match(DomainPartition.create(1, 1, "a.b")));
        assertFalse(dp.match(DomainPartition.create("d2", "web", "a.c")));
        assertFalse(dp.match(new DomainPartition(Domain.PLATFORM_TEST)));

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        new ObjectOutputStream(bo).writeObject(dp);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
        // The deserialized copy is equal and compares as 0, so equals and compareTo agree across
        // serialization.
        assertEquals(dp, back);
        assertEquals(0, dp.compareTo(back));
    }

    @Test
    public void gameCodesFeaturesOperatorsSites() {
        assertSame(GameFeatureId.HIT, GameFeatureId.getById("0001"));
        // GameFeatureId answers an unknown id with UNKNOWN, whereas the GameCode, Operator and
        // Site lookups return null.
        assertSame(GameFeatureId.UNKNOWN, GameFeatureId.getById("0002"));
        GameCode gc = GameCode.getByInt(1);
        assertSame(gc, GameCode.getByString(gc.toString()));
        assertNull(GameCode.getByInt(9876));
        // a clone keeps the flag and leaves the registry to the original; a bean instance clones
        GameCode dl = new GameCode(77, "dltest", "4003", true);
        GameCode copy = (GameCode) dl.clone();
        assertTrue(copy.isDownloadable());
        assertSame(dl, GameCode.getByString("dltest"));
        // Compared with equals, because the clone is a new object.
        assertEquals(GameCode.NONE, new GameCode().clone());
        assertSame(Operator.LIKE, Operator.getByCode(7));
        assertNull(Operator.getByCode(99));
        assertSame(Site.MAIN, Site.getByString("d2"));
        assertSame(Site.MAIN, Site.getByInt(1));
        assertNull(Site.getByInt(151));
        SiteSet set = new SiteSet();
        set.add(Site.MAIN);
        set.add(Site.MAIN);
        assertEquals(1, set.size());
        assertTrue(set.contains(Site.MAIN));
        assertFalse(set.contains(Site.NONE));
        assertNotEquals(GameFeatureId.HIT, GameFeatureId.UNKNOWN);
    }
}
