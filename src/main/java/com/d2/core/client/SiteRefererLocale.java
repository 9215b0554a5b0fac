/*
 * Maps referer host strings to countries and to SiteRefererLocale instances through three static
 * maps that the constructor fills. getCountry reads the referer-to-country map. getByReferer and
 * getByCountry read the instance maps and fall back to the US instance when a lookup finds
 * nothing. Only a constructor call with defaultSite true registers an instance in the country map.
 */
package com.d2.core.client;

import java.util.HashMap;

/**
 * This class establishes a relationship between a referer value and a
 * country/site.
 * <p/>
 * Example referers:
 * 1.  www.gamespot.com
 * <p/>
 */

public class SiteRefererLocale {
    private String mReferer;
    private Country mCountry;

    /**
     * These maps must be declared above US, because static fields initialise in textual order and
     * the US constructor writes into them; declared below it, they would still be null when US is
     * built.
     */
    private static HashMap sCountryByReferer = new HashMap();
    private static HashMap sByCountry = new HashMap();
    private static HashMap sByReferer = new HashMap();

    /**
     * Registered under its referer only, since the two-argument constructor passes defaultSite
     * false; it is also the fallback that getByCountry and getByReferer return.
     */
    private static SiteRefererLocale US =
            new SiteRefererLocale("www.xxx.com", Country.US);

    // referer that is not the default one for its country
    private SiteRefererLocale(String referer, Country country) {
        this(referer, country, false);
    }

    private SiteRefererLocale(String referer, Country country, boolean defaultSite) {
        mReferer = referer;
        mCountry = country;
        sCountryByReferer.put(referer, country);
        sByReferer.put(referer, this);
        if (defaultSite) {
            sByCountry.put(country, this);
        }
    }


    /**
     * Throws IllegalArgumentException for a null referer and returns null for a referer with no
     * registered entry, unlike getByReferer, which falls back to US.
     */
    public static Country getCountry(String referer) {
        if (referer == null)
            throw new IllegalArgumentException("referer string cannot be null");

        Country country = (Country) sCountryByReferer.get(referer);
        if (country == null)
            return null;

        return country;
    }


    /**
     * Return's instance of SiteRefererLocale that matches given country.
     * If no exact match -- return's default instance - for US
     */
    public static SiteRefererLocale getByCountry(Country country) {
        SiteRefererLocale resSRL = US;

        // A null or Country.UNKNOWN argument skips the lookup and keeps US.
        if (country != null && !country.equals(Country.UNKNOWN)) {
            SiteRefererLocale srl = (SiteRefererLocale) sByCountry.get(country);

            if (srl != null) {
                // matches -  country
                resSRL = srl;
            }
        }
        return resSRL;
    }

    public static SiteRefererLocale getByReferer(String referer) {
        SiteRefererLocale resSRL = US;

        if (referer != null && referer.length() > 1) {
            SiteRefererLocale srl = (SiteRefererLocale) sByReferer.get(referer);
            if (srl != null) {
                // matches -  Referer
                resSRL = srl;
            }
        }
        return resSRL;
    }

    public Country getCountry() {
        return mCountry;
    }

    public String getReferer() {
        return mReferer;
    }


    /**
     * Both referer and country must match, the same two fields that hashCode combines.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SiteRefererLocale)) return false;

        final SiteRefererLocale siteRefererLocale = (SiteRefererLocale) o;

        if (!mCountry.equals(siteRefererLocale.mCountry)) return false;
        if (!mReferer.equals(siteRefererLocale.mReferer)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = mReferer.hashCode();
        result = 29 * result + mCountry.hashCode();
        return result;
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[SiteRefererLocale: [Referer: " + mReferer);
        sb.append(", " + mCountry);
        sb.append("]");
        return sb.toString();
    }

    /**
     * None of the referers or countries used here has an entry in the maps, so each line prints
     * the US instance.
     */
    public static void main(String[] args) {
        System.out.println("(getByCountry) country=Country.DE: " + getByCountry(Country.DE));
        System.out.println("(getByReferer) referer=www.sample-portal.example: " + getByReferer("www.sample-portal.example"));
        System.out.println("(getByCountry) country=Country.AD: " + getByCountry(Country.AD));
        System.out.println("(getByReferer) referer=www.yahoo.com: " + getByReferer("www.yahoo.com"));
        System.out.println("(getByReferer) referer=uk.xxx.com: "+getByReferer("uk.xxx.com"));
        System.out.println("(getByReferer) referer=www.uk.xxx.com: "+getByReferer("www.uk.xxx.com"));
        System.out.println("(getByCountry) country=Country.UK: "+getByCountry(Country.GB));
    }

}
