package com.d2.db.core;

import com.d2.db.core.hibernate3.DbSessionFactory;

/**
 * Registers the entity classes it uses with a session factory.
 */
public interface Accessor
{
    /**
     * Failures to register come back as DbException.
     */
    void registerClasses(DbSessionFactory sessionFactory) throws DbException;
}
