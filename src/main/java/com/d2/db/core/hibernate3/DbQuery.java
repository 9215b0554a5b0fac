package com.d2.db.core.hibernate3;

import com.d2.db.core.DbException;
import com.d2.db.core.hibernate2.HibernateExceptionAdapter;

import java.util.Collection;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.type.Type;

/**
 * DbQuery is a generic D2 query class, adapting the Hibernate 3
 * Query class.
 */
public class DbQuery {
    /**
     * Unlike DbCriteria, the setters here return void, so their calls cannot be chained.
     */
    private Query mQuery;

    /**
     * Creates a new DbQuery class from the specified Query.
     *
     * @param query the query to wrap
     */
    public DbQuery(Query query) {
        // DbSession.createQuery and createSQLQuery pass null here when the adapter returns without
        // throwing, and this check turns that case into IllegalArgumentException.
        if (query == null)
        {
            throw new IllegalArgumentException("missing query");
        }

        mQuery = query;
    }

    /**
     * Sets the maximum number of results to allow.
     *
     * @param maxResults the maximum number of results to allow
     */
    public void setMaxResults(int maxResults) {
        mQuery.setMaxResults(maxResults);
    }

    /**
     * Sets the first result in the result set.
     *
     * @param firstResult the first result (zero based)
     */
    public void setFirstResult(int firstResult) {
        // This value is zero-based and works together with setMaxResults as an offset and a limit.
        mQuery.setFirstResult(firstResult);
    }

    /**
     * Sets the fetch size for the query.
     *
     * @param fetchSize the fetch size to use
     */
    public void setFetchSize(int fetchSize) {
        mQuery.setFetchSize(fetchSize);
    }

    /**
     * Executes the query returning the resulting list.
     *
     * @return the results of executing the query
     * @throws DbException if there's an error
     */
    public List list() throws DbException {
        List list = null;

        try {
            list = mQuery.list();
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return list;
    }

    /**
     * Executes the query returning a single result (exception if more than one is found).
     *
     * @return an object representing the unique result
     * @throws DbException if there's an error
     */
    public Object uniqueResult() throws DbException {
        Object obj = null;

        try {
            // The result is null when nothing matches. More than one row raises
            // NonUniqueResultException, which is routed through the adapter.
            obj = mQuery.uniqueResult();
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return obj;
    }

    /**
     * Sets the parameter specified named key to the specified collection of values.
     *
     * @param key the name/key/id of the parameter
     * @param vals the values to set the parameter to
     * @throws DbException if there's an error
     */
    public void setParameterList(String key, Collection vals) throws DbException {
        try {
            // This binds a named parameter for an IN clause; Hibernate expands it to one
            // placeholder per element.
            mQuery.setParameterList(key, vals);
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Sets the parameter specified named key to the specified collection of values.
     *
     * @param key the name/key/id of the parameter
     * @param vals the values to set the parameter to
     * @param type the datatype of the parameter
     * @throws DbException if there's an error
     */
    public void setParameterList(String key, Collection vals, Type type) throws DbException {
        try {
            mQuery.setParameterList(key, vals, type);
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Sets the parameter specified named key to the specified object.
     *
     * @param key the name/key/id of the parameter
     * @param val the value to give the parameter
     * @throws DbException if there's an error
     */
    public void setParameter(String key, Object val) throws DbException {
        try {
            // Without a type argument, Hibernate picks the mapping type from the value's class.
            mQuery.setParameter(key, val);
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Sets the parameter specified named key to the specified object of the specified type.
     *
     * @param key the name/key/id of the parameter
     * @param val the value to give the parameter
     * @param type the datatype of the parameter
     * @throws DbException if there's an error
     */
    public void setParameter(String key, Object val, Type type) throws DbException {
        try {
            mQuery.setParameter(key, val, type);
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }
    }

    /**
     * Sets the parameter specified named key to the specified long value.
     *
     * @param key the name of the parameter
     * @param val the value to give the parameter
     */
    public void setLong(String key, long val) {
        mQuery.setLong(key, val);
    }

    /**
     * Sets a query parameter.
     *
     * @param position the parameter positions (first parameter = 0)
     * @param val the value for the parameter
     */
    public void setLong(int position, long val) {
        // Positions count from 0, unlike JDBC, where the first parameter is 1.
        mQuery.setLong(position, val);
    }

    /**
     * Sets the parameter specified named key to the specified String value.
     *
     * @param key the name of the parameter
     * @param val the value to give the parameter
     */
    public void setString(String key, String val) {
        mQuery.setString(key, val);
    }

    /**
     * Sets a query parameter.
     *
     * @param position the parameter positions (first parameter = 0)
     * @param val the value for the parameter
     */
    public void setString(int position, String val) {
        mQuery.setString(position, val);
    }

    /**
     * Executes an update and returns the number updated.
     *
     * @return the number of updated entities
     * @throws org.hibernate.HibernateException if there's an error
     */
    int executeUpdate() throws org.hibernate.HibernateException {
        // This method is package-private and lets HibernateException escape unchanged.
        // DbSession.executeUpdate is where that exception gets adapted.
        return mQuery.executeUpdate();
    }
}
