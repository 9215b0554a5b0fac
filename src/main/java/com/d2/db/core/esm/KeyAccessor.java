/*
 * Contract for mapping ESM keys to numeric ids and back, and for inserting and removing keys;
 * KeyAccessorDb implements it against the database and KeyAccessorCache wraps another
 * implementation.
 */
package com.d2.db.core.esm;

import com.d2.core.client.esm.EsmKey;
import com.d2.db.core.Accessor;
import com.d2.db.core.DbException;
import com.d2.db.core.hibernate3.DbSession;

public interface KeyAccessor extends Accessor {
	public EsmKeyId getKeyId(DbSession session, EsmKey key) throws DbException;
	public EsmKey getKey(DbSession dbSession, EsmKeyId esmKeyId) throws DbException;
	public EsmKeyId insert(DbSession session, EsmKey key) throws DbException;
	public void remove(DbSession session, EsmKey key) throws DbException;
}
