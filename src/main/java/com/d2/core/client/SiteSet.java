package com.d2.core.client;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents an arbitrary set of sites. This can be used when it
 * is necessary to condense a selection or list of sites in a form that can
 * be easily serialized.
 **/
public class SiteSet implements java.io.Serializable {
    // This is where the actual site-values are stored.
    private HashMap m_sites;

    public SiteSet() {
        m_sites = new HashMap();
    }

    public synchronized void add(Site s) {
        // Each site is both key and value; without equals on Site, membership relies on identity,
        // which readResolve preserves for registered sites.
        m_sites.put(s, s);
    }

    public synchronized void clear() {
        m_sites.clear();
    }

    /**
     * This method returns whether or not the site is part of the set.
     * It is important to realize that you must send the site VALUE not
     * a mapping/key or string (e.g. 'd2.com') as only the value identifies the site.
     **/
    public synchronized boolean contains(Site s) {
        // Takes a Site, not a name such as "d2"; a null site is accepted and usually reports
        // false.
        return m_sites.containsKey(s);
    }

    /**
     * This returns an iterator that allows you to traverse the site set.
     * WARNING: site sets are not thread safe.
     **/
    public synchronized Iterator iterator() {
        // Returns a live iterator over the map; the lock covers only its creation, so iterating
        // while another thread adds can throw ConcurrentModificationException.
        return m_sites.values().iterator();
    }

    /**
     * This method returns the number of sites in the SiteSet.
     *
     * @return The number of sites in the SiteSet.
     */
    public synchronized int size() {
        return m_sites.values().size();
    }

    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();
        Site s;
        for (Iterator itr = m_sites.values().iterator(); itr.hasNext();) {
            s = (Site) itr.next();
            sb.append(s + " ");
        }
        return new String(sb);
    }

    /**
     * Not synchronized, unlike the mutators, so comparing while another thread modifies either set
     * can give an inconsistent result.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SiteSet)) return false;

        final SiteSet other = (SiteSet) o;

        return m_sites.equals(other.m_sites);

    }

    public int hashCode() {
        return (m_sites.hashCode());
    }
}
