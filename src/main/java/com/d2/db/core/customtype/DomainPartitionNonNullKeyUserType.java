/*
 * Maps a DomainPartition onto three columns (an integer domain code, an integer subdomain code and
 * a string key) as a net.sf.hibernate CompositeUserType. nullSafeGet turns SQL NULL codes into the
 * UNKNOWN constants, and nullSafeSet writes UNKNOWN codes for a null partition or null parts.
 * Positions 0, 1 and 2 mean the same part in PROPERTY_NAMES, PROPERTY_TYPES, the column names
 * array, the parameter offsets and the property switches, so all of them must stay in step. Values
 * are mutable, so Hibernate works on clones.
 */
package com.d2.db.core.customtype;

import com.d2.core.client.CompoundKey;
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

public class DomainPartitionNonNullKeyUserType implements CompositeUserType {
    /**
     * The order here fixes the property index used by getPropertyValue and setPropertyValue (0
     * domain, 1 subDomain, 2 key), and the types line up one to one.
     */
    private static final String[] PROPERTY_NAMES = new String[] {"domain", "subDomain", "key"};
    private static final Type[] PROPERTY_TYPES = new Type[] {Hibernate.INTEGER, Hibernate.INTEGER, Hibernate.STRING};

    public Class returnedClass() {
        return DomainPartition.class;
    }

    /**
     * Identical references, including two nulls, are equal, and a single null is not; otherwise
     * DomainPartition.equals decides.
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
        // getInt returns 0 for SQL NULL, so wasNull is what tells a missing code from a stored 0
        // and sends the missing one to UNKNOWN.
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

        // The raw column text goes through DbCompoundKey.getNullableString, and the constructor
        // gets that result rather than the text itself.
        String key = DbCompoundKey.getNullableString(resultSet.getString(names[2]));

        return new DomainPartition(domain, subDomain, key);
    }

    public void nullSafeSet(PreparedStatement preparedStatement, Object value, int index, SessionImplementor session)
        throws HibernateException, SQLException
    {
        DomainPartition dp = (DomainPartition)value;

        // setInt cannot bind NULL, so a null partition or domain becomes the UNKNOWN code. With
        // index 4, the domain goes to parameter 4, the subdomain to 5 and the key to 6.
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

        if (dp == null) {
            // The cast on null picks the CompoundKey form of getNonNullInsertString, the same form
            // that dp.getKey() uses below.
            preparedStatement.setString(index + 2, DbCompoundKey.getNonNullInsertString((CompoundKey)null));
        }
        else {
            preparedStatement.setString(index + 2, DbCompoundKey.getNonNullInsertString(dp.getKey()));
        }
    }

    /**
     * A null value, which nullSafeSet writes as the UNKNOWN codes, is copied as null.
     */
    public Object deepCopy(Object value) throws HibernateException {
        return (value == null) ? null : ((DomainPartition)value).clone();
    }

    /**
     * Because values are mutable, Hibernate keeps a deepCopy snapshot and compares it with equals
     * to find changes.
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

    /**
     * The index follows PROPERTY_NAMES, and the key is handed out in its string form to match
     * Hibernate.STRING. Any index outside 0 to 2 throws.
     */
    public Object getPropertyValue(Object o, int i) throws HibernateException {
        DomainPartition dp = (DomainPartition)o;
        switch (i) {
            case 0 :
                return new Integer(dp.getDomain().getCode());
            case 1 :
                return new Integer(dp.getSubDomain().getCode());
            case 2 :
                return dp.getKeyString();
        }
        throw new HibernateException("Bad property");
    }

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
     * The cached form is the partition object itself, so it must be Serializable or the cast
     * throws ClassCastException; assemble returns it unchanged.
     */
    public Serializable disassemble(Object o, SessionImplementor session) throws HibernateException {
        return (Serializable)o;
    }

    public Object assemble(Serializable serializable, SessionImplementor session, Object o) throws HibernateException {
        return serializable;
    }
}
