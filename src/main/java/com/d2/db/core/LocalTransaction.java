package com.d2.db.core;

import com.d2.db.core.hibernate3.DbSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread-local transaction management.
 * <p/>
 * What transactions are constructed, how they are stored/retrieved, and so
 * forth are defined in different ways.
 * <p/>
 * This class ignores the details of how transactions are executed and coded. It
 * is purely intended for thread-based retrieval, management, and destruction of
 * transactions.
 */
public class LocalTransaction {
    /**
     * One transaction is stored per thread for each LocalTransaction instance.
     */
    private static final Log mLog = LogFactory.getLog(LocalTransaction.class);

    private final ThreadLocal<DbTransaction> mLocal = new ThreadLocal<DbTransaction>();

    /**
     * Single factory used to create transactions for this thread-local manager.
     */
    private final DbTransactionFactory mFactory;

    /**
     * Copy a transaction. This implementation shares the transaction factory
     * object between the original and new transaction, but they maintain their
     * own thread local references. (That is - closing one does not affect the
     * state of another.)
     */
    public LocalTransaction(LocalTransaction transaction) {
        this(transaction.mFactory);
    }

    /**
     * Construct a new thread-local <code>LocalTransaction</code> where calls to
     * {@link #create()} will use the passed transaction factory to create the
     * transactions.
     * <p/>
     * One per thread is obtained and managed but only when {@link #create()} is
     * called.
     */
    public LocalTransaction(DbTransactionFactory factory) {
        // A null factory is rejected at construction so that create() never fails later on a null.
        if (factory == null) {
            throw new IllegalArgumentException("missing factory");
        }
        mFactory = factory;
    }

    public DbTransactionFactory getFactory() {
        return mFactory;
    }

    /**
     * Create, configure, and store away a new transaction. A single thread may
     * only store one transaction object at a time.
     */
    public DbTransaction create() throws DbException {
        return this.create(false);
    }

    /**
     * Create, configure, and store away a new transaction. A single thread may
     * only store one transaction object at a time.
     */
    public DbTransaction create(boolean transactional) throws DbException {
        // A thread must close its stored transaction before creating another; otherwise this call
        // fails.
        if (mLocal.get() != null) {
            throw new DbException(DbException.TRANSACTION_ALREADY_ASSIGNED_FOR_THREAD);
        }
        if (mLog.isDebugEnabled()) {
            mLog.debug("create transaction: " + transactional);
        }
        // The transaction is stored only after the factory succeeds, so a failed create leaves the
        // thread free.
        DbTransaction transaction = this.mFactory.create(transactional);
        this.mLocal.set(transaction);
        return transaction;
    }

    public DbTransaction get() throws DbException {
        if (mLocal.get() == null) {
            throw new DbException(DbException.TRANSACTION_NOT_INITIALIZED);
        }
        return this.mLocal.get();
    }

    /**
     * Close the previously obtained transaction object. If no transaction is
     * stored for this thread a <code>DbException</code> is thrown.
     * <p/>
     * Once closed, the stored transaction can not be obtained again without
     * calling another {@link #create(boolean) create(..)}.
     */
    public void close() throws DbException {
        if (mLog.isDebugEnabled()) {
            mLog.debug("close transaction");
        }
        DbTransaction transaction = this.get();
        // The slot is cleared before close() runs, so a thread can create again even if closing
        // throws.
        this.mLocal.set(null);
        transaction.close();
    }

    /**
     * Creates a transaction from this transaction factory by calling
     * {@link #create()} but requires a DbRequest in return (and will fail if
     * the obtained transaction is not a DbRequest).
     */
    public DbRequest createRequest() throws DbException {
        // If the cast fails, the transaction stays stored for this thread and must still be
        // closed.
        return (DbRequest) this.create();
    }

    /**
     * Creates a transaction from this transaction factory by calling
     * {@link #create(boolean)} but requires a DbRequest in return (and will fail if
     * the obtained transaction is not a DbRequest).
     */
    public DbRequest createRequest(boolean transactional) throws DbException {
        return (DbRequest) this.create(transactional);
    }

    /**
     * Gets the transaction that was created from this transaction factory by
     * calling {@link #get()} but requires a DbRequest in return (and will fail
     * if the obtained transaction is not a DbRequest).
     */
    public DbRequest getRequest() throws DbException {
        return (DbRequest) this.get();
    }

    /**
     * Creates a transaction from this transaction factory by calling
     * {@link #create()} but requires a DbSession in return (and will fail if
     * the obtained transaction is not a DbSession).
     */
    public DbSession createSession() throws DbException {
        // If the cast fails, the transaction stays stored for this thread and must still be
        // closed.
        return (DbSession) this.create();
    }

    /**
     * Creates a transaction from this transaction factory by calling
     * {@link #create(boolean)} but requires a DbSession in return (and will fail if
     * the obtained transaction is not a DbSession).
     */
    public DbSession createSession(boolean transactional) throws DbException {
        return (DbSession) this.create(transactional);
    }

    /**
     * Gets the transaction that was created from this transaction factory by
     * calling {@link #get()} but requires a DbSession in return (and will fail
     * if the obtained transaction is not a DbSession).
     */
    public DbSession getSession() throws DbException {
        return (DbSession) this.get();
    }

}
