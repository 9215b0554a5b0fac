/*
 * Creates DbRequest objects bound to one connection pool, serving both as a DbTransactionFactory
 * and as a direct source of requests. Every creation path ends in one of two DbRequest
 * constructors, with or without an existing Statement, and overloads without a flag default to
 * non-transactional.
 */
package com.d2.db.core;

import com.d2.serv.ServerPublic.JavaLog;

import java.sql.Statement;

public class DbRequestFactory implements DbTransactionFactory {

    /**
     * Construct a factory for creating DbRequests from the given pool and
     * using the given JavaLog to handle various logging messages.
     */
    public DbRequestFactory(DbConnPool connPool, JavaLog log) {
        this.mLog = log;
        this.m_connPool = connPool;
    }

    public DbRequest createRequest(boolean isTransaction) throws DbException {

        return new DbRequest(this.m_connPool, isTransaction);
    }

    /**
     * Satisfies the factory interface; the no-argument form goes through createRequest(), so it
     * yields a non-transactional request.
     */
    public DbTransaction create() throws DbException {
        return createRequest();
    }

    public DbTransaction create(boolean transaction) throws DbException {
        return createRequest(transaction);
    }

    public DbRequest createRequest(Statement stmt, boolean isTransaction) {

        return new DbRequest(this.m_connPool, stmt, isTransaction);
    }

    public DbRequest createRequest() throws DbException {
        return this.createRequest(false);
    }

    public DbRequest createTransaction() throws DbException {
        return this.createRequest(true);
    }

    /**
     * Statement-based overloads declare no DbException, unlike the pool-only ones, so callers need
     * no handler for them.
     */
    public DbRequest createRequest(Statement stmt) {
        return this.createRequest(stmt, false);
    }

    public DbRequest createTransaction(Statement stmt) {
        return this.createRequest(stmt, true);
    }

    private DbConnPool m_connPool = null;

    public static JavaLog mLog = null;
}
