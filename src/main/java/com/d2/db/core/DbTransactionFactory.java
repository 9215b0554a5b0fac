/*
 * Creates DbTransaction objects, either plain or transactional, hiding the concrete type.
 */
package com.d2.db.core;

public interface DbTransactionFactory {

    DbTransaction create() throws DbException;

    DbTransaction create(boolean transaction) throws DbException;
}
