package com.d2.db.core.hibernate3;

import com.d2.db.core.DbException;
import com.d2.db.core.hibernate2.HibernateExceptionAdapter;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;

/**
 * DbCriteria is a generic D2 criteria class, adapting the Hibernate 3
 * Criteria class.
 */
public class DbCriteria {
    /**
     * Every fluent method below changes this one Hibernate criteria and returns this wrapper, so
     * all chained calls build the same query.
     */
    private Criteria mCriteria;

    /**
     * Creates a new DbCriteria class from the specified Criteria.
     *
     * @param criteria the criteria to wrap
     */
    public DbCriteria(Criteria criteria) {
        // DbSession.createCriteria passes null here if the adapter returns without throwing, and
        // this check turns that case into IllegalArgumentException.
        if (criteria == null)
        {
            throw new IllegalArgumentException("missing criteria");
        }

        mCriteria = criteria;
    }

    /**
     * Adds the specified criterion to this criteria.
     *
     * @param criterion the criterion to add
     * @return this criteria with the specified criterion added
     */
    public DbCriteria add(Criterion criterion) {
        mCriteria.add(criterion);
        return this;
    }

    /**
     * Adds the specified order to this criteria.
     *
     * @param order the order to add
     * @return this criteria with the specified order added
     */
    public DbCriteria addOrder(Order order) {
        mCriteria.addOrder(order);
        return this;
    }

    /**
     * Sets the fetch mode of the specified association path.
     *
     * @param associationPath the association path to set
     * @param mode the fetch mode
     * @return this criteria with the fetch mode set
     * @throws DbException if there's an error
     */
    public DbCriteria setFetchMode(String associationPath, FetchMode mode) throws DbException {
        try {
            mCriteria.setFetchMode(associationPath, mode);
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return this;
    }

    /**
     * Creates a new alias for the specified association path.
     *
     * @param associationPath the association path to alias
     * @param alias the alias for the association path
     * @return this criteria with the new alias for the association path
     * @throws DbException if there's an error
     */
    public DbCriteria createAlias(String associationPath, String alias) throws DbException {
        try {
            mCriteria.createAlias(associationPath, alias);
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return this;
    }

    /**
     * Creates a new join for the specified association path.
     *
     * @param associationPath the association path to join on
     * @return this criteria with the new join on the specified association path
     * @throws DbException if there's an error
     */
    public DbCriteria createCriteria(String associationPath) throws DbException {
        try {
            // Hibernate returns a sub-criteria rooted at the association, and it is discarded
            // here. Later add() calls on this wrapper still apply to the root entity. To restrict
            // the joined entity, use the alias form with alias-qualified property names.
            mCriteria.createCriteria(associationPath);
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return this;
    }

    /**
     * Creates a new join for the specified association path with the alias specified.
     *
     * @param associationPath the association path to join on
     * @param alias the alias to use
     * @return this criteria with the new alias join on the specified association path
     * @throws DbException if there's an error
     */
    public DbCriteria createCriteria(String associationPath, String alias) throws DbException {
        try {
            // Only the join and its alias take effect; the sub-criteria Hibernate returns is
            // discarded here as well.
            mCriteria.createCriteria(associationPath, alias);
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return this;
    }

    /**
     * Gets the alias for this criteria (the current criteria does not have to be an alias).
     *
     * @return the alias for this criteria
     */
    public String getAlias() {
        // Use this alias in property paths, or in setLockMode(alias, ...), to refer to the entity
        // of this criteria.
        return mCriteria.getAlias();
    }

    /**
     * Sets the maximum number of results to allow.
     *
     * @param maxResults the maximum number of results to allow
     * @return this criteria with the specified maximum number of results
     */
    public DbCriteria setMaxResults(int maxResults) {
        mCriteria.setMaxResults(maxResults);
        return this;
    }

    /**
     * Sets the first result in the result set.
     *
     * @param firstResult the first result (zero based)
     * @return this criteria with the specified first result
     */
    public DbCriteria setFirstResult(int firstResult) {
        // This value is zero-based. With firstResult 20 and maxResults 10, rows 21 to 30 are
        // returned.
        mCriteria.setFirstResult(firstResult);
        return this;
    }

    /**
     * Sets the fetch size for the criteria.
     *
     * @param fetchSize the fetch size to use
     * @return this criteria with the fetch size set
     */
    public DbCriteria setFetchSize(int fetchSize) {
        mCriteria.setFetchSize(fetchSize);
        return this;
    }

    /**
     * Sets the timeout for this criteria.
     *
     * @param timeout the number of seconds to timeout after
     * @return this criteria with the timeout set
     */
    public DbCriteria setTimeout(int timeout) {
        mCriteria.setTimeout(timeout);
        return this;
    }

    /**
     * Executes the criteria returning the resulting list.
     *
     * @return the results of executing the criteria
     * @throws DbException if there's an error
     */
    public List list() throws DbException {
        List list = null;

        try {
            // Hibernate gives an empty list when nothing matches. This method returns null only
            // when the adapter returns without throwing.
            list = mCriteria.list();
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return list;
    }

    /**
     * Executes the criteria returning a single result (exception if more than one is found).
     *
     * @return an object representing the unique result
     * @throws DbException if there's an error
     */
    public Object uniqueResult() throws DbException {
        Object result = null;

        try {
            // Hibernate returns null when no row matches. When several rows match it throws
            // NonUniqueResultException, a HibernateException, so that case also goes through the
            // adapter.
            result = mCriteria.uniqueResult();
        } catch (HibernateException e) {
            HibernateExceptionAdapter.adapt(e);
        }

        return result;
    }

    /**
     * Sets the LockMode for this criteria.
     *
     * @param lockMode the LockMode to set
     * @return this criteria with the specified LockMode set
     */
    public DbCriteria setLockMode(LockMode lockMode) {
        // Without an alias, the lock mode applies to the root entity of the criteria.
        mCriteria.setLockMode(lockMode);

        return this;
    }

    /**
     * Sets the LockMode for this criteria on the specified alias.
     *
     * @param alias the alias to set the LockMode on
     * @param lockMode the LockMode to set
     * @return this criteria with the LockMode set on the specified alias
     */
    public DbCriteria setLockMode(String alias, LockMode lockMode) {
        mCriteria.setLockMode(alias, lockMode);

        return this;
    }

    /**
     * Sets the FlushMode for this criteria.
     *
     * @param flushMode the FlushMode to set
     * @return this criteria with the specified FlushMode set
     */
    public DbCriteria setFlushMode(FlushMode flushMode) {
        mCriteria.setFlushMode(flushMode);

        return this;
    }

    /**
     * Sets the projection for this criteria.
     *
     * @param project the Projection to set
     * @return this criteria with the specified Projection set
     */
    public DbCriteria setProject(Projection project) {
        // This replaces any earlier projection. While one is set, list() and uniqueResult() return
        // the projected values instead of entities.
        mCriteria.setProjection(project);

        return this;
    }
}
