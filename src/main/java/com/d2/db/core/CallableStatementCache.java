/*
 * Keeps SQL text registered under a name and hands out one callable statement per name and
 * connection pair. The statement is prepared on the first get and the same object is returned
 * afterwards. register must run before get for a name, otherwise get throws. Entries are only ever
 * added, and every method is synchronized on the cache instance.
 */
package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.sql.Connection;
import java.util.HashMap;

/**
 * A class used for returning all
 * of the CallableStatements register. A CallableStatement is registered with the
 * statement by calling the <code>register</code> function. The statements can then
 * be obtained by calling the <code>get</code> function. The first time <code>get</code>
 * is called a new statement will be created.
 */
public class CallableStatementCache {

    private HashMap<String, String> m_cache = new HashMap<String, String>();
    /**
     * Keyed by name plus connection identity, so the same name on two connections yields two
     * separate statements.
     */
    private HashMap<Key, DbCallableStatement> m_stmts = new HashMap<Key, DbCallableStatement>();
    private DbOps      m_dbops;
    
    protected CallableStatementCache(DbOps dbops) { m_dbops = dbops; }
    
    protected synchronized void register(String name, String sql) {
        m_cache.put(name, sql);
    }

    protected synchronized boolean isRegistered(String name) {
        return m_cache.containsKey(name);
    }

    protected synchronized DbCallableStatement get(String name, Connection conn) {
        Key key = new Key(name, conn);
        DbCallableStatement stmt = m_stmts.get(key);

        if (stmt == null) {
            String sql = m_cache.get(name);
            if (sql == null) {
                // An unregistered name fails here with an unchecked exception instead of returning
                // null.
                throw new RuntimeException("CallableStatementCache: COULD NOT FIND: " + name);
            }

            try {
                stmt = new DbCallableStatement(m_dbops, conn.prepareCall(sql), sql);
            }
            catch(Exception e) {
                // Any failure from prepareCall is rethrown as a RuntimeException whose message
                // holds the error and the SQL; nothing is stored, so a later get for the same key
                // tries again.
                throw new RuntimeException("CallableStatementCache: COULD NOT CREATE stmt: " + 
                                           e + " sql = " + sql);
            }

            GlobalLog.lh("CallableStatementCache: Creating stmt = " + 
                                                  sql + " for: " + key);
            m_stmts.put(key, stmt);
        }
        return stmt;
    }


    class Key {
        private String      m_name;
        private Connection  m_conn;

        Key(String name, Connection conn) {
            m_name = name;
            m_conn = conn;
        }

        /**
         * Hashes the name and the connection's hashCode, while equals compares connections by
         * reference; a null name or connection throws here.
         */
        public int hashCode() {
            return m_name.hashCode() + 
                   m_conn.hashCode();
        }

        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            else if (obj.getClass() != getClass()) {
                return false;
            }
            else {
                Key key = (Key) obj;
                return m_name.equals(key.m_name) && 
                       m_conn == key.m_conn;
            }
        }

        @Override
        public String toString() {
            return "name=" + m_name + ":conn=" + m_conn;
        }
    }

}
