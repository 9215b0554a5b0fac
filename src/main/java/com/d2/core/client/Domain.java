/*
 * Defines a fixed set of Domain constants, each pairing an integer code with a name, and lets
 * callers look them up by either value. The private constructor registers every instance in two
 * static maps, one by code and one by lowercased name, so both maps must be initialized before the
 * constants, which their declaration order ensures. Lookups that find nothing return UNKNOWN
 * instead of null, and readResolve maps a deserialized copy back to the registered instance with
 * the same code.
 */
package com.d2.core.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * Class definition of domain.
 */
public class Domain implements Serializable, Comparable {

    private static HashMap sDomainByCode = new HashMap();
    private static HashMap sDomainByName = new HashMap();
    //
    // the integer code for domain
    //
    private int mCode;
    //
    // the name for domain
    //
    private transient String mName;

    //
    // following is the list of predefined domains
    //
    public static final Domain UNKNOWN = new Domain(0, "unknown");
    public static final Domain MAIN = new Domain(1, "d2");
    public static final Domain PLATFORM_TEST = new Domain(2, "platform.test");
    public static final Domain ANY = new Domain(9999, "any");


    public static Domain getByCode(int code) {
        // An unregistered code such as 5 yields UNKNOWN, never null.
        Domain domain = (Domain) sDomainByCode.get(new Integer(code));
        if (domain != null) {
            return domain;
        }
        return UNKNOWN;
    }

    public static Domain getByCode(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        // Matching ignores case because keys are stored lowercased, so "D2" finds MAIN; a null or
        // unknown name gives UNKNOWN.
        Domain domain = (Domain) sDomainByName.get(name.toLowerCase());
        if (domain != null) {
            return domain;
        }
        return UNKNOWN;
    }

    //
    // private internal constructor
    //
    private Domain(int code, String name) {
        mCode = code;
        mName = name;
        sDomainByCode.put(new Integer(mCode), this);
        // A repeated code or name would replace the earlier map entry.
        sDomainByName.put(name.toLowerCase(), this);
    }

    public int getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Domain[");
        buffer.append(mCode);
        buffer.append(",");
        buffer.append(mName);
        buffer.append("]");
        return buffer.toString();
    }

    //
    // Upon deserialization, return the registered instance for the code.
    //
    private Object readResolve() {
        // Because mName is transient, a deserialized object arrives with a null name; returning
        // the registered instance restores the name, and an unknown code resolves to UNKNOWN.
        return getByCode(mCode);
    }


    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Domain)) {
            return false;
        }
        final Domain domain = (Domain) o;
        if (mCode != domain.mCode) {
            return false;
        }
        if (!mName.equals(domain.mName)) {
            return false;
        }
        return true;
    }

    public int compareTo(Object o) {
        if (!(o instanceof Domain)) {
            throw new ClassCastException("Invalid comparable:" + o);
        }
        final Domain domain = (Domain) o;
        // Orders by code first, then by name.
        return new CompareToBuilder().append(mCode, domain.mCode).append(mName, domain.mName).toComparison();
    }

    public int hashCode() {
        int result;
        result = mCode;
        result = 29 * result + mName.hashCode();
        return result;
    }

    public static Iterator getAllDomains() {
        // Iterates the live map values in HashMap order, which is unspecified.
        return sDomainByCode.values().iterator();
    }

    public static List getDomainList() {
        // Returns a read-only snapshot copy, so later registrations do not appear in it.
        return Collections.unmodifiableList(new ArrayList(sDomainByCode.values()));
    }

}
