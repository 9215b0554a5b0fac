package com.d2.core.client;

/**
   Utility Class to retrieve SiteGroup info
*/
public class SiteGrouping {

    public  static final String SITEREGION_CN   = "cn";
    public  static final String D2_BRAND    = "d2";

    /**
     * Checks if site sitecode belongs to D2 brand i.e. d2
     * 
     */
    public static boolean isD2Site(String sitecode) {
        // Returns true for every input, including null.
        return true;
    }    
        
    /**
     * Checks if the site is a premium (paid) site
     * 
     */
    public static boolean isPremium(String sitecode) {
        // Whatever isClub reports is taken as premium, so today every code counts as premium.
        return isClub(sitecode);
    }
        
    /**
     * Get site region from its code
     * 
     */
    public static String getSiteRegion(String sitecode) {
        // Returns an empty string for every input, never null.
        return "";
    }

    /**
     * Get site brand from its code
     * 
     */
    public static String getBrand(String sitecode) {
        // Returns null for every input, so callers must handle null.
        return null;
    }

    /**
     * Checks if the site is a Club zone
     * 
     */
    public static boolean isClub (String sitecode) {
    	return true;
    }
}
