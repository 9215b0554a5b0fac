package com.d2.core.client;

import com.d2.util.Utility;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.builder.CompareToBuilder;

/**
 * DomainPartition defines a Domain, a SubDomain, and a key (a CompoundKey).
 * It can be used to define or to match a partition.
 *
 * When used to match, a null on any of these elements indicates a wildcard.
 */
public class DomainPartition implements Externalizable, Comparable {
	/**
	 * Fixed stream identifier for serialization; changing it makes previously written instances
	 * unreadable.
	 */
	static final long serialVersionUID = 3780658877726309804L;

	/**
	 * ROOT has nothing set, so isNull() is true for it and, when passed to match(), it matches
	 * every partition.
	 */
	public static final DomainPartition ROOT = new DomainPartition();
	public static final DomainPartition DEFALUT = new DomainPartition(Domain.MAIN, SubDomain.MAIN, "main");
    
    /**
     * The empty key is represented by null, so "no key" and "wildcard key" are the same state.
     */
    public static final CompoundKey EMPTY_KEY = null;
    /**
     * Marker written in place of a domain or subdomain code when that element is unset;
     * readExternal treats it as "leave null".
     */
    private static final int NULL = -1;
    
    private Domain mDomain = null;
    private SubDomain mSubDomain = null;
    private CompoundKey mKey = null;
    /**
     * Cached hash, where 0 means "not yet computed". Every setter must reset it, and being
     * transient it starts at 0 after deserialization.
     */
    private transient int mHashCode;
    
    public DomainPartition() {
    }
    public DomainPartition(Domain d) {
        this(d, null, EMPTY_KEY);
    }
    public DomainPartition(Domain d, SubDomain sd) {
        this(d, sd, EMPTY_KEY);
    }
    public DomainPartition(Domain d, SubDomain sd, String key) {
        // A null or zero-length key string leaves the key unset rather than building a
        // CompoundKey, e.g. ("") gives isKeySet() == false.
        this(d, sd, ((key != null) && (key.length() > 0)) ? new CompoundKey(key) : EMPTY_KEY);
    }
    public DomainPartition(Domain d, SubDomain sd, CompoundKey key) {
        mDomain = d;
        mSubDomain = sd;
        mKey = key;
    }

    /**
     * Create a DomainPartition from a domain code, a subdomain code and a key.
     * 
     * @param domaincode the domain
     * @param subdomaincode the subdomain
     * @param key the key
     * @return The partition identified by the domaincode/subdomaincode/key
     *
     * @throws IllegalArgumentException if the domain or subdomain is UNKNOWN
     */
    public static DomainPartition create(int domaincode, int subdomaincode, String key) {
        // A code with no matching domain may yield null, which is kept as an unset (wildcard)
        // domain rather than rejected; only UNKNOWN is refused.
        Domain domain = Domain.getByCode(domaincode);
        if (domain != null && domain.equals(Domain.UNKNOWN)) {
            throw new IllegalArgumentException("Domain UNKNOWN");
        }

        SubDomain subdomain = SubDomain.getByCode(subdomaincode);
        if (subdomain != null && subdomain.equals(SubDomain.UNKNOWN)) {
            throw new IllegalArgumentException("SubDomain UNKNOWN");
        }

        return new DomainPartition(domain, subdomain, key);
    }
    /**
     * Create a DomainPartition from a domain name, a subdomain name and a key.
     * A null name leaves that element unset.
     * 
     * @param domainName the domain
     * @param subdomainName the subdomain
     * @param key the key
     * @return The partition identified by the domainName/subdomainName/key
     *
     * @throws IllegalArgumentException if the domain or subdomain is UNKNOWN
     */
    public static DomainPartition create(String domainName, String subdomainName, String key) {
        Domain domain = null;
        // A null name skips the lookup entirely, so the domain stays unset rather than becoming
        // UNKNOWN.
        if (domainName != null) {
            // The domain name is looked up with getByCode, while the subdomain below uses
            // getByName.
            domain = Domain.getByCode(domainName);
            if (domain != null && domain.equals(Domain.UNKNOWN)) {
                throw new IllegalArgumentException("Domain UNKNOWN");
            }
        }

        SubDomain subdomain = null;
        if (subdomainName != null) {
            subdomain = SubDomain.getByName(subdomainName);
            if (subdomain != null && subdomain.equals(SubDomain.UNKNOWN)) {
                throw new IllegalArgumentException("SubDomain UNKNOWN");
            }
        }

        return new DomainPartition(domain, subdomain, key);
    }
    
    /**
     * DomainPartitions with UNKNOWN domais or subdomains are considered invalid.
     *
     * Users of DomainPartition should use isValid() so as not to use an invalid 
     * DomainPartition.
     *
     * @return true of this appears to be a valid domain partition, false otherwise.
     */
    public boolean isValid() {
        // An unset domain or subdomain counts as valid here; only an explicit UNKNOWN fails.
        return (!Domain.UNKNOWN.equals(mDomain) && !SubDomain.UNKNOWN.equals(mSubDomain));
    }

    // Domain
    public Domain getDomain() { 
        return mDomain; 
    }
    public void setDomain(Domain d) { 
        mDomain = d; 
        // Invalidate the cached hash; the same applies to every mutator.
        mHashCode = 0;
    }
    public boolean isDomainSet() { 
        return mDomain != null; 
    }

    // SubDomain
    public SubDomain getSubDomain() { 
        return mSubDomain;
    }
    public void setSubDomain(SubDomain sd) { 
        mSubDomain = sd; 
        mHashCode = 0;
    }
    public boolean isSubDomainSet() { 
        return mSubDomain != null; 
    }

    // The Key
    public CompoundKey getKey() { 
        return mKey;
    }
    public void setKey(CompoundKey ck) { 
        mKey = ck; 
        mHashCode = 0;
    }
    /**
     * Sets the key for the DP from the string passed in.
     *
     * @param key the string to build the key for the DP from.
     */
    public void setKeyString(String key) {
        // A null string leaves the current key unchanged instead of clearing it.
        if (key != null) {
            setKey(new CompoundKey(key));
        }
    }
    /**
     * Returns the String version of the key if it is set.
     *
     * @return the string version of the key.
     */
    public String getKeyString() {
        if (isKeySet()) {
            return mKey.getKeyValue();
        } else {
            return null;
        }
    }
    public boolean isKeySet() { 
        return mKey != null; 
    }


    /**
     *  Returns true if the domain partition is NULL
     *  A DomainPartition which does not have the domain, subdomain or key  
     *  set is Null. 
     */
    public boolean isNull() {
        return !isDomainSet() && !isSubDomainSet() && !isKeySet();
    }

    /**
     *  Returns true if the domain partition is fully specified 
     *  e.g. domain, subdomain, and key have been set
     */
    public boolean isFullySpecified() {
        return isDomainSet() && isSubDomainSet() && isKeySet();
    }

    /**
     *  Compare the given DP to match this one 
     *  A DomainPartition matches if the given DP specifies the same
     *  domain, subdomain and key as this one (If that is set).
     *  Note that null on any one of those elements on the given DP will
     *  be a wildcard - i.e. it will always match
     */
    public boolean match(DomainPartition dp) {
        if (dp == null) { //handle null param
            // A null argument is treated like a partition with nothing set and matches everything.
            return true;
        }

        if (!dp.isDomainSet()) {
            return p_matchSubDomain(dp);
        }
        // dp's domain is known non-null here, but this partition's domain may be null, which then
        // never matches.
        if (!dp.getDomain().equals(this.getDomain())) {
            return false; 
        }
        return p_matchSubDomain(dp);
    }
    private boolean p_matchSubDomain(DomainPartition dp) {
        if (!dp.isSubDomainSet()) {
            return p_matchKey(dp); 
        }
        if (!dp.getSubDomain().equals(this.getSubDomain())) {
            return false; 
        }
        return p_matchKey(dp);
    }
    private boolean p_matchKey(DomainPartition dp) {
        if (!dp.isKeySet()) {
            // The key is the last element checked, so reaching here means domain and subdomain
            // already matched or were wildcards.
            return true;        // null key always matches 
        }
        return dp.getKey().equals(this.getKey());
    }


    /**
     *  Standard Java Override
     */
    public int hashCode() {
        // A combination that genuinely hashes to 0 is recomputed on every call, which costs time
        // but stays correct.
        if (mHashCode == 0) {
            // Each set element is folded in as 41*h + part; unset elements are skipped, so
            // DP[null/null/null] hashes to 19.
            mHashCode = 19;
            if (isDomainSet()) {
                mHashCode = 41*mHashCode + mDomain.hashCode();
            }
            if (isSubDomainSet()) {
                mHashCode = 41*mHashCode + mSubDomain.hashCode();
            }
            if (isKeySet()) {
                mHashCode = 41*mHashCode + mKey.hashCode();
            }
        }
        return mHashCode;
    }

    /**
     *  Standard Java Override
     */
    public boolean equals(Object obj) {
        // Unlike match(), equality treats null as a distinct value, not a wildcard.
        if (obj == this) {
            return true;
        }
        if (obj instanceof DomainPartition) {
            DomainPartition other = (DomainPartition) obj;
            if (Utility.equals(other.getDomain(),  this.mDomain) &&
                Utility.equals(other.getSubDomain(),  this.mSubDomain) &&
                Utility.equals(other.getKey(),  this.mKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Standard Java Override
     */
    public int compareTo(Object o) {
        if (!(o instanceof DomainPartition)) {
            throw new ClassCastException("Invalid comparable:" +o);
        }
        DomainPartition dp = (DomainPartition)o;
        // CompareToBuilder orders a null element before any non-null one, so partitions with unset
        // elements sort first.
        return (new CompareToBuilder())
            .append(this.mDomain, dp.getDomain())
            .append(this.mSubDomain, dp.getSubDomain())
            .append(this.mKey, dp.getKey())
            .toComparison();
    }
    
    /**
     *  Returns a String representation of the the DP
     */
    public String toString() {
        // Unset elements print as "null", e.g. "DP[null/null/null]" for ROOT.
        StringBuffer sb = new StringBuffer();
        sb.append("DP[");
        if (isDomainSet()) {
            sb.append(mDomain.getName());
        } else {
            sb.append("null");
        }
        sb.append("/");
        if (isSubDomainSet()) {
            sb.append(mSubDomain.getName());
        } else {
            sb.append("null");
        }
        sb.append("/");
        if (isKeySet()) {
            sb.append(mKey.getKeyValue());
        } else {
            sb.append("null");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     *  Serialize the class
     */
    public void writeExternal(ObjectOutput out) throws java.io.IOException {
        // Field order is domain code, subdomain code, key; readExternal must read in exactly this
        // order.
        if (mDomain != null) {
            out.writeInt(mDomain.getCode());
        } else {
            out.writeInt(NULL);
        }
        if (mSubDomain != null) {
            out.writeInt(mSubDomain.getCode());
        } else {
            out.writeInt(NULL);
        }
        out.writeObject(mKey);
    }
    
    /**
     *  De-serialize the class
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int code = in.readInt(); 
        if (code != NULL) {
            // A code with no matching domain comes back as whatever getByCode returns for it.
            mDomain = Domain.getByCode(code); 
        } 
        code = in.readInt(); 
        if (code != NULL) {
            mSubDomain = SubDomain.getByCode(code); 
        } 
        // The key is written as a whole object, so CompoundKey must itself be serializable.
        mKey = (CompoundKey) in.readObject(); 
    }

    public Object clone() {
        // Built through the setters so the copy starts with a reset hash; the key object is
        // shared, not copied.
        DomainPartition cloned = new DomainPartition();
        cloned.setDomain(this.mDomain);
        cloned.setSubDomain(this.mSubDomain);
        cloned.setKey(this.mKey);

        return cloned;
    }
}
