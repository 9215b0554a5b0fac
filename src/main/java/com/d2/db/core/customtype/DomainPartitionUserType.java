/*
 * Maps a DomainPartition onto an integer domain code, an integer subdomain code and a string key
 * column as a net.sf.hibernate CompositeUserType. nullSafeGet turns SQL NULL codes into UNKNOWN.
 * nullSafeSet and getPropertyValue both fall back to the UNKNOWN codes for a null domain or
 * subdomain, so stored values and property values agree. The key is written from the partition's
 * string form through DbCompoundKey.getNonNullInsertString. Index 0, 1 and 2 mean domain,
 * subdomain and key throughout.
 */
package com.d2.db.core.customtype;

import com.d2.core.client.Domain;
import com.d2.core.client.DomainPartition;
import com.d2.core.client.SubDomain;
import com.d2.db.core.DbCompoundKey;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.hibernate.CompositeUserType;
import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.engine.SessionImplementor;
import net.sf.hibernate.type.Type;

public class DomainPartitionUserType implements CompositeUserType {
    /**
     * This order defines the property index used by getPropertyValue and setPropertyValue, and
     * PROPERTY_TYPES follows it position by position.
     */
    private static final String[] PROPERTY_NAMES = new String[] {"domain", "subDomain", "key"};
    private static final Type[] PROPERTY_TYPES = new Type[] {Hibernate.INTEGER, Hibernate.INTEGER, Hibernate.STRING};

    public Class returnedClass() {
        return DomainPartition.class;
    }

    /**
     * Identity, including two nulls, counts as equal, and one null against a value does not;
     * everything else goes to DomainPartition.equals.
     */
    public boolean equals(Object x, Object y) throws HibernateException {
        if (x == y) {
            return true;
        }
        else if (x == null || y == null) {
            return false;
        }
        return x.equals(y);
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, SessionImplementor session, Object owner)
        throws HibernateException, SQLException
    {
        Domain domain;
        // getInt yields 0 for SQL NULL, so wasNull decides between UNKNOWN and a real code 0.
        int code = resultSet.getInt(names[0]);
        if (resultSet.wasNull()) {
            domain = Domain.UNKNOWN;
        }
        else {
            domain = Domain.getByCode(code);
        }

        SubDomain subDomain;
        code = resultSet.getInt(names[1]);
        if (resultSet.wasNull()) {
            subDomain = SubDomain.UNKNOWN;
        }
        else {
            subDomain = SubDomain.getByCode(resultSet.getInt(names[1]));
        }

        // The partition is built from what DbCompoundKey.getNullableString makes of the key text.
        String key = DbCompoundKey.getNullableString(resultSet.getString(names[2]));

        return new DomainPartition(domain, subDomain, key);
    }

    public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index, SessionImplementor session)
        throws HibernateException, SQLException
    {
        DomainPartition dp = (DomainPartition)value;

        // Because setInt always writes a number, a null partition or domain is stored as the
        // UNKNOWN code. With index 1, the key lands in parameter 3.
        if (dp == null || dp.getDomain() == null) {
            preparedStatement.setInt(index, Domain.UNKNOWN.getCode());
        }
        else {
            preparedStatement.setInt(index, dp.getDomain().getCode());
        }

        if (dp == null || dp.getSubDomain() == null) {
            preparedStatement.setInt(index + 1, SubDomain.UNKNOWN.getCode());
        }
        else {
            preparedStatement.setInt(index + 1, dp.getSubDomain().getCode());
        }

        // The key is written from its string form, and a null partition passes a null String to
        // getNonNullInsertString.
        preparedStatement.setString(index + 2, DbCompoundKey.getNonNullInsertString(dp != null ? dp.getKeyString() : null));
    }

    /**
     * A null value, which nullSafeSet writes as the UNKNOWN codes, is copied as null.
     */
    public Object deepCopy(Object value) throws HibernateException {
        return (value == null) ? null : ((DomainPartition)value).clone();
    }

    /**
     * Mutable values make Hibernate keep deepCopy snapshots and compare them with equals to find
     * changes.
     */
    public boolean isMutable() {
        return true;
    }

    public String[] getPropertyNames() {
        return PROPERTY_NAMES;
    }

    public Type[] getPropertyTypes() {
        return PROPERTY_TYPES;
    }

    public Object getPropertyValue(Object o, int i) throws HibernateException {
        DomainPartition dp = (DomainPartition)o;
        switch (i) {
            case 0 :
                // A null domain or subdomain reports the UNKNOWN code, the same number nullSafeSet
                // stores for it, so queries on these properties match what was written.
                return new Integer(dp.getDomain() != null ? dp.getDomain().getCode() : Domain.UNKNOWN.getCode());
            case 1 :
                return new Integer(dp.getSubDomain() != null ? dp.getSubDomain().getCode() : SubDomain.UNKNOWN.getCode());
            case 2 :
                return dp.getKeyString();
        }
        throw new HibernateException("Bad property");
    }

    /**
     * Codes arrive as Integer and go back through getByCode; any index other than 0 to 2 throws.
     */
    public void setPropertyValue(Object o, int i, Object value) throws HibernateException {
        DomainPartition dp = (DomainPartition)o;
        switch (i) {
            case 0 :
                dp.setDomain(Domain.getByCode(((Integer)value).intValue()));
                break;

            case 1 :
                dp.setSubDomain(SubDomain.getByCode((Integer)value));
                break;

            case 2 :
                dp.setKeyString((String)value);
                break;

            default:
                throw new HibernateException("Bad property");
        }
    }

    /**
     * The cached form is the object itself, so it has to be Serializable for the cast to succeed.
     */
    public Serializable disassemble(Object o, SessionImplementor session) throws HibernateException {
        return (Serializable)o;
    }

    public Object assemble(Serializable serializable, SessionImplementor session, Object o) throws HibernateException {
        return serializable;
    }
}
