package com.d2.crypto;

import com.d2.util.log.GlobalLog;
import com.sun.crypto.provider.SunJCE;

import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

/*
This class stores a Set of Crypto class objects
each a different encryption key, and provides methods
for encrypting strings
 */
public class CryptoMap {

    /**
     * Keys are stored lower-cased, so key names are case-insensitive.
     */
    private static Map m_cryptMap = new HashMap();

    static {
        // Register the SunJCE provider with the JCA
        Security.addProvider(new SunJCE());
    }



    /**
     * Add a key / value pair to the crypter map.
     *
     * @param keyName      Name (id) of the key.
     * @param keyValue     Actual key value.
     * @param cryptoClass  Class which extends Crypto class. (Ciher, DES, etc...)
     *
     */

    public static void addKey(String keyName, byte[] keyValue, Class cryptoClass){
        // Null arguments, keys that are not 8 bytes, and names already registered are ignored
        // silently; the first registration for a name stays.
        if(keyName == null || keyValue == null || m_cryptMap.get(keyName.toLowerCase()) != null || keyValue.length != 8) return;

        Crypto crypto = null;

        // The class must extend Crypto and have an accessible no-arg constructor; either failure
        // throws.
        if(!Crypto.class.isAssignableFrom(cryptoClass)){
            throw new IllegalArgumentException("Error: Class specified does not extend " + Crypto.class.getName());
        }

        try{
            crypto = (Crypto)cryptoClass.newInstance();
        }
        catch(Exception ex){} // a failed instantiation is reported below

        if(crypto == null) {
            throw new RuntimeException("Error: Was not able to instantiate supplied crypto class: " + cryptoClass.getName());
        }

        try{
            crypto.init(keyValue);
        }
        catch(GeneralSecurityException ex){
            throw new RuntimeException("Error: Was not able to initilize crypto class: " + ex.getMessage());
        }

        // Stored only after init succeeded, so the map never holds an uninitialized Crypto.
        m_cryptMap.put(keyName.toLowerCase(), crypto);
        GlobalLog.lm("Crypto added for: " + keyName);


    }

    /**
     * Encrypt a given string value using given key name and its associated key.
     *
     * @param value      Unencrypted string
     * @param keyName    Name of the key (key id)
     *
     * @return The string value encrypted, the value string unchanged if the keyName doesn't exist in the map, or an empty string if the value or keyName is null or empty.
     */
    public static String encrypt(String value, String keyName){
        // Null or empty input gives "". An unknown key name returns the value unchanged, so the
        // result alone does not show whether encryption happened.
        if(value == null || keyName == null || value.equals("") || keyName.equals("")){
            return "";
        }

        Crypto crypto = (Crypto)m_cryptMap.get(keyName.toLowerCase());
        if(crypto != null){
            value = crypto.encrypt(value);
        }

        return value;
    }

    /**
     * Decrypt a string value using a given key name.
     *
     * @param value      Encrypted string
     * @param keyName    Name of the key (key id)
     *
     * @return The decrypted string value, the value string unchanged if the keyName doesn't exist in the map, or an empty string if the value or keyName is null or empty.
     */
    public static String decrypt(String value, String keyName){
        // Same rules as encrypt: an unknown key name passes the value through untouched.
        if(value == null || keyName == null || value.equals("") || keyName.equals("")){
            return "";
        }

        Crypto crypto = (Crypto)m_cryptMap.get(keyName.toLowerCase());
        if(crypto != null){
            value = crypto.decrypt(value);
        }

        return value;
    }


}
