/*
 * Registry of subdomains keyed by integer code and by lower-cased name, with each instance added
 * to both maps by its private constructor. Lookups by code or name return UNKNOWN instead of null
 * when nothing matches, and deserialization swaps an incoming copy for the registered instance
 * with the same code. DEFAULT is resolved once at class load from the environment property
 * default.subdomain.name.
 */
package com.d2.core.client;

import com.d2.util.Props;
import com.d2.util.log.GlobalLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;

public class SubDomain implements Serializable, Comparable {
    // These two data-structures provide the lookup for
    // getting SubDomain instances by name or code. Each
    // instance is added to the lookup at the time
    // it is created (see the constructor)
    private static HashMap sByCode = new HashMap();
    private static HashMap sByName = new HashMap();

    private int mCode;
    /**
     * Transient, so a deserialized copy carries only the code until readResolve replaces it with
     * the registered instance.
     */
    private transient String mName;

    public static final SubDomain ANY =
            new SubDomain(9999, "any");

    public static final SubDomain UNKNOWN =
            new SubDomain(9998, "UNKNOWN");

    public static final SubDomain MAIN =
            new SubDomain(1, "web");
    
    /**
     * Declared after ANY, UNKNOWN and MAIN so that a configured name such as "web" can already be
     * found when this initialiser runs.
     */
    public static SubDomain DEFAULT = 
    		initalizeFromProperties("default.subdomain.name", SubDomain.UNKNOWN);    
    
    
    /**
     * Returns defaultSD when the property is absent; otherwise the result of getByName, which is
     * UNKNOWN for a name that is not registered.
     */
    private static SubDomain initalizeFromProperties(String propName, SubDomain defaultSD){
    	SubDomain result = null;
    	String defaultName = Props.instance().getEnvProps().get(propName);
    	if (defaultName != null) {
    		result = getByName(defaultName);
    		if (result == null) {
    			GlobalLog.lab("SubDomain: failed to initialize default subdomain configured in enviroment props with the name: ", defaultName );
    			result = defaultSD;
    		}
    	}
    	else {
    		result = defaultSD;
    	}
    	return result;    	
    }
    

    /**
     * Get an SubDomain instance by its integer code.
     */
    public static SubDomain getByCode(int code) {
        final SubDomain sub = (SubDomain) sByCode.get(new Integer(code));
        if (sub != null) {
            return sub;
        }

        return UNKNOWN;
    }

    /**
     * Get an SubDomain instance by its name.
     */
    public static SubDomain getByName(String sval) {
        if (sval == null) {
            return UNKNOWN;
        }

        // Names match regardless of case, so "WEB" and "Web" both return MAIN.
        final SubDomain sub = (SubDomain) sByName.get(sval.toLowerCase());
        if (sub != null) {
            return sub;
        }

        return UNKNOWN;
    }

    private SubDomain(int code, String name) {
        mCode = code;
        mName = name;
        sByCode.put(new Integer(code), this);
        // Keys are lower-cased so getByName can match regardless of case; a later instance with
        // the same code or lower-cased name replaces the earlier map entry.
        sByName.put(name.toLowerCase(), this);
    }

    public int getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SubDomain[");
        buffer.append(mCode);
        buffer.append(",");
        buffer.append(mName);
        buffer.append("]");
        return buffer.toString();
    }

    public static Iterator getAllSubDomains() {
        return sByCode.values().iterator();
    }

    /**
     * A code that is not registered resolves to UNKNOWN.
     */
    private Object readResolve() {
        return SubDomain.getByCode(mCode);
    }

    public static List getSubDomainList() {
        // Copies the values into a new list, so later registrations are not reflected; the order
        // is HashMap iteration order, not code order.
        ArrayList arrayList = new ArrayList(sByCode.values());
        return Collections.unmodifiableList(arrayList);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SubDomain subDomain = (SubDomain) o;

        if (mCode != subDomain.mCode) return false;
        // Names compare case-insensitively, matching the lower-cased name that hashCode uses.
        if (!mName.toLowerCase().equals(subDomain.mName.toLowerCase())) return false;

        return true;
    }

    public int compareTo(Object o) {
        if (!(o instanceof SubDomain)) {
            throw new ClassCastException("Invalid comparable:" + o);
        }
        SubDomain subDomain = (SubDomain) o;
        // Orders by code first and then by lower-cased name, so MAIN (1) sorts before UNKNOWN
        // (9998) and ANY (9999).
        return new CompareToBuilder().append(this.mCode, subDomain.mCode).append(this.mName.toLowerCase(), subDomain.mName.toLowerCase()).toComparison();
    }

    public int hashCode() {
        int result;
        result = mCode;
        result = 29 * result + mName.toLowerCase().hashCode();
        return result;
    }
}
