package com.d2.core.client;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class represents an instance of a specific site.
 **/
public class Site implements Externalizable {
    // This is the maximum acceptable size of the static data structures.
    /**
     * Codes start at 0, so the array has MAX_VAL+1 slots and accepts codes 0 through MAX_VAL
     * inclusive.
     */
    private static final int MAX_VAL = 150;

    // The possible status values for a site.
    private static final int STATUS_INACTIVE = 0;
    private static final int STATUS_ACTIVE = 1;

    // static data structures that are shared across instances
    // so that static creation methods can access them.
    private static HashMap m_byString = new HashMap();
    /**
     * Indexed directly by site code; a code above MAX_VAL throws ArrayIndexOutOfBoundsException
     * during class initialization.
     */
    private static Site[] m_byInt = new Site[MAX_VAL+1];
    
    // This is the integer value of the site for externalization.
    // The values are hard-coded in the definition section below
    // and getByInt() refers to this value.
    private int m_code;
    
    // This is the string value of the site as used in the database.
    // The values are hard-coded in the definition section below
    // and getByString() uses this value.
    private String m_sval;
	
    // We may choose to make an instance inactive in favor
    // of another site. If so, we provide here the string name
    // That represents the active instance.
    private String m_repval;

    // If this is true, then we're talking about an external site,
    // not one of our own (e.g. GameSpot)
    private boolean m_external;
    
    // The status of this site (active or not)
    private int m_status;
    
    // Desired definitions of sites go here as public static entities. Construction
    // is private and these instances are loaded statically into the data structures above.
    public static final Site NONE = new Site(0, "none", false); // no site affiliation
    public static final Site MAIN = new Site(1, "d2", false);

        
    /**
     * Grabs a pre-instantiated instance from the static data structure
     * based on the string value for the site.
     *
     * @param sval the string value (e.g. d2)
     * @return the Site instance or null if not found corresponding to the name
     */
    public static Site getByString(String sval) {
        // Lookup is case-sensitive and exact; a null name returns whatever the map holds for null,
        // which is normally nothing.
        return (Site) m_byString.get(sval);
    }
    
    /**
     * Grabs a pre-instantiated instance from the static data structure
     * based on the unique integer value for the site.
     *
     * @param ival the integer value of the desired site (e.g. 1)
     * @return the Site instance or null if not found corresponding to the integer value
     */
    public static Site getByInt(int ival) {
        // Negative or oversized codes return null rather than throwing; codes inside the range
        // that were never defined also return null.
        if (0 <= ival && ival < m_byInt.length) {
            return m_byInt[ival];
        } else {
            return null;
        }
    }
 
    // In the event that we choose to disable sites who otherwise have branded code and data
    // to prevent services from being accessed for those given sites, use this method.
    public boolean isActive() {
        return m_status == STATUS_ACTIVE;
    }

    public static Iterator iterator() {
        return m_byString.values().iterator();
    }

    /**
     * Leaves every field at its default; readExternal then sets only the code, and readResolve
     * swaps in the registered instance.
     */
    public Site() {
        // Required for Externalizable -- do not nuke
    }
    
    // This is the private constructor for instances of this class.
    // It is private because we only allow static pre-defined instances
    // to be here. The code must be between 0 and MAX_VAL
    // or the construction will fail.
    private Site(int code, String sval, boolean isExternal) {
        m_code  = code;
        m_sval  = sval;
        m_external = isExternal;
        m_status = STATUS_ACTIVE;

        // Registration happens in the constructor, so any later definition reusing a name or code
        // silently replaces the earlier one.
        m_byString.put(sval, this);
        m_byInt[code] = this;
    }

    private Site(int code, String sval, boolean isExternal, String srep) {
        m_code = code;
        m_sval = sval;
        m_external = isExternal;

        // A replacement equal to this site's own name counts as no replacement, and the site stays
        // active.
        if ((srep != null) && !srep.equals(m_sval)) {
            m_status = STATUS_INACTIVE;
            m_repval = srep;
        } else {
            m_status = STATUS_ACTIVE;
        }

        m_byString.put(sval, this);
        m_byInt[code] = this;
    }

    public int getCode() {
        return m_code;
    }
    
    public String toString() {
        return m_sval;
    }

    /**
     * Returns the replacement name for an inactive site, otherwise this site's own name.
     */
    public String getActiveSite() {
        if (m_repval != null) {
            return m_repval;
        }
        return m_sval;
    }

    public boolean isExternal() {
        return m_external;
    }
    
    private Object readResolve() throws ObjectStreamException {
        // Returns the predefined instance for the deserialized code, keeping one instance per code
        // across serialization; an unknown code resolves to null.
        return m_byInt[m_code];
    }
    
    public synchronized void writeExternal(ObjectOutput out)
            throws IOException {
        // Only the code crosses the stream, so the receiving side must define the same code for
        // the site to resolve.
        out.writeInt(m_code);
    }
    
    public synchronized void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        m_code = in.readInt();
    }
    
    /**
     * Codes are unique per registered site, so the code alone is a usable hash; equals is not
     * overridden, so identity equality holds through readResolve.
     */
    public int hashCode() {
        return m_code;
    }
}
