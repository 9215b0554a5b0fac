package com.d2.db.core;

import com.d2.util.collection.FixedSizeCache;
import com.d2.util.log.GlobalLog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches prepared statements per registered statement name and connection, optionally recycling a statement
 * after a given number of uses.
 */
public class PrepStmtCache {
	private Map<String, String> m_cache;
	private FixedSizeCache m_stmts;
	private DbOps 		m_dbops;
	/**
	 * -1 means no recycling; only positive counts wrap the default strategy in RecycleCache.
	 */
	private int			m_recycleCount		= -1;
	private int cacheMaxSize;
	
	private Cache mStmtCache = null;

	protected PrepStmtCache(DbOps dbops) {
		this(dbops, -1);
	}
	
	protected PrepStmtCache(DbOps dbops, int recycleCount) {
		this(dbops, recycleCount, -1);
	}
	
	protected PrepStmtCache(DbOps dbops, int recycleCount, int cacheMaxSize) {
		m_dbops = dbops;
		mStmtCache = new DefaultCache();
		if(recycleCount > 0)
		   mStmtCache = new RecycleCache(mStmtCache, recycleCount);
		m_cache		= new HashMap<String, String>();
		// A cacheMaxSize of -1 turns off the eviction check in p_createStatement.
		m_stmts		= new FixedSizeCache(cacheMaxSize);
		this.cacheMaxSize = cacheMaxSize;
	}

	/**
	 * Register a sql statement (which should most or all times get
	 * cached when prepared) prior to using.  Of course specify all
	 * the place holders as usual "?".
	 *
	 * @param name the name of the statement
	 * @param sql the sql statement
	 */
	protected synchronized void register(String name, String sql) {
		m_cache.put(name, sql);
	}

	/**
	 * Check if this statement is registered.
	 *
	 * @param name of the statement
	 *
	 * @return true if it is registered, false otherwise
	 */
	protected synchronized boolean isRegistered(String name) {
		return m_cache.containsKey(name);
	}

	/**
	 * Get a sql statement (if it was previously registered) make
	 * sure to call isRegistered first.
	 *
	 * @param name the name of the statement to retrieve.
	 * @param conn the connection the statement belongs to.
	 *
	 * @return the prepared statement object.
	 */
	protected synchronized DBPreparedStatement get(String name, Connection conn) {
		// Not declared on the interface: throws RuntimeException for an unregistered name or when
		// preparing the statement fails.
		return mStmtCache.get(name, conn).getStatement();
	}
	
	private StatementInfo p_createStatement(Connection conn, Key key, String sql) {
		StatementInfo stmtInfo = null;
		DBPreparedStatement stmt = null;
        try {
			stmt = new DBPreparedStatement(m_dbops, conn.prepareStatement(sql), sql);
        } 
        catch (Exception e) {
            throw new RuntimeException("PrepStmtCache: COULD NOT CREATE stmt: "
				+ e + " sql = " + sql);
        }
        
        stmtInfo =  new StatementInfo(stmt);
        
        // evict and close the oldest statement when the cache is full
        if(cacheMaxSize != -1 && m_stmts.size() >= cacheMaxSize) {
        	StatementInfo statementInfo = (StatementInfo) m_stmts.removeOldestValue();
        	try {
        		statementInfo.getStatement().getPreparedStatement().close();	
        	}
        	catch(SQLException e) {
        		GlobalLog.lan("PrepStmtCache.p_createStatement: Failed to close prepared statement properly", e);
        	}
        }

		m_stmts.put(key, stmtInfo);
		return stmtInfo;
	}
	
	///////////////////////////strategy implementations//////////////////////////////
	interface Cache {
		StatementInfo get(String name, Connection conn);
	}
	
	class DefaultCache implements Cache {
		public StatementInfo get(String name, Connection conn) {
			Key key = new Key(name, conn);
			StatementInfo stmt = (StatementInfo)m_stmts.get(key);
			if(stmt == null) {
				String sql = m_cache.get(name);
				if (sql == null) {
					throw new RuntimeException("PrepStmtCache: COULD NOT FIND: " + name);
				}
				stmt = p_createStatement(conn, key, sql);
			}
			else {
				try {
					// A reused statement has its batch cleared, so batch entries left from an
					// earlier caller are not sent again.
					stmt.getStatement().clearBatch();
				}
				catch(DbException de) {
					GlobalLog.lh("There was an error while clearing the batch: " + de.getMessage());   
				}
			}
			return stmt;
		}
	}
	
	class RecycleCache implements Cache {
		private Cache mCache;
		
		private int mExecutes;
		
		public RecycleCache(Cache cache, int maxExecutes) {
			mCache = cache;
			if(maxExecutes < 1)
				throw new IllegalArgumentException("PrepStmtCache.RefreshCacheStrategy.ctor(): maxExecutes cannot be less than 1");
			mExecutes = maxExecutes;
		}

		public StatementInfo get(String name, Connection conn) {
			StatementInfo stmt = mCache.get(name, conn);
			// The count is incremented after this check, so with maxExecutes 3 a statement is
			// handed out 4 times, then closed and prepared again on the 5th get.
			if(stmt.getUseCount() > mExecutes) {
				Key key = new Key(name, conn);
				String sql = stmt.getStatement().getSqlStatement();
				try {
					stmt.getStatement().getPreparedStatement().close();
					// The entry is removed only if the close succeeds; after a failed close, the
					// put in p_createStatement replaces it under the same key.
					m_stmts.remove(key);
				} 
				catch (SQLException sqle) {
					GlobalLog.lan("PrepStmtCache.RefreshCacheStrategy.get(): Failed to close prepared statement properly", sqle);
				}
				GlobalLog.lh("PreparedStatement " + sql + " has been recycled");
				stmt = p_createStatement(conn, key, sql);
			}
			stmt.incrementUseCount();
			return stmt;
		}
	}
	///////////////////////////strategy implementations//////////////////////////////
	
	class Key {
		private String 			m_name;
		private Connection		m_conn;
		Key(String name, Connection conn) {
			m_name	= name;
			m_conn	= conn;
		}
		public int hashCode() {
			return m_name.hashCode() + m_conn.hashCode();
		}

		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			} else if (obj.getClass() != getClass()) {
				return false;
			}

			Key key  = (Key)obj;

			// Connections are compared by identity, so each physical Connection object has its own
			// statements, even when equals would match.
			return (m_name.equals(key.m_name) && (m_conn == key.m_conn));
		}

		public String toString() {
			return "name="+m_name+":conn="+m_conn;
		}
	}
	
	class StatementInfo {
		private DBPreparedStatement mStmt;
		private int mUseCount;
		
		public StatementInfo(DBPreparedStatement stmt) {
			mStmt = stmt;
			mUseCount = 0;
		}
		
		public DBPreparedStatement getStatement() {
			return mStmt;
		}
		
		public void incrementUseCount() {
			++mUseCount;
		}
		
		public int getUseCount() {
			return mUseCount;
		}
	}
}
