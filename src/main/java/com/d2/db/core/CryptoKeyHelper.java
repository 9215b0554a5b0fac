package com.d2.db.core;

import com.d2.crypto.Crypto;
import com.d2.crypto.CryptoMap;
import com.d2.util.HexUtil;
import com.d2.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helps read in crypto keys.
 */
class CryptoKeyHelper {

    private static final Log LOG = LogFactory.getLog(CryptoKeyHelper.class);

    /**
     * Does nothing unless both a key username and a key password are non-empty.
     */
    static void readInKeys(DbConnConfig cfg, DbConnFactory connFactory) {
        if (!p_needCryptoKeys(cfg.getKeyUsername(), cfg.getKeyPassword())) {
            return;
        }
        int cryptoVersion = cfg.getCryptoVersion();
        p_connectToDbAndReadKeys(cryptoVersion, connFactory, cfg.getKeyConnProps());
    }

    /**
     * Connects to the database and reads in crypto keys.  The keys will be placed in the CryptoMap
     * object.
     *
     * @param keyUsername the username of the crypto key table
     * @param keyPassword the password of the crypto key table
     * @param cryptoVersion the crypto version to be used
     * @param dbString the database string to be used
     * @param factory the DbConnFactory used for connecting to a database
     */
    static void readInKeys(String keyUsername,
                           String keyPassword,
                           int cryptoVersion,
                           String dbString,
                           DbConnFactory factory) {
        // The factory is checked before the credentials, so a null factory throws even when no
        // keys would be read.
        if (factory == null) {
            throw new IllegalArgumentException("Factory must not be null.");
        }

        if (!p_needCryptoKeys(keyUsername, keyPassword)) {
            return;
        }
        ConnProps props = DbConnConfig.getConnProps(dbString,
                                                    keyUsername,
                                                    keyPassword);
        p_connectToDbAndReadKeys(cryptoVersion, factory, props);
    }

    /**
     * Connects to the database and reads in the keys.
     */
    private static void p_connectToDbAndReadKeys(int cryptoVersion,
                                                 DbConnFactory factory,
                                                 ConnProps props) {
        // Any failure to connect or query is logged and swallowed, so callers cannot tell whether
        // any keys were loaded.
        Statement stmt = null;
        Connection conn = null;
        try {
            ConnResult connResult = factory.create(props);
            // An error result, including a timeout, skips reading keys without logging anything.
            if (!connResult.isInError()) {
                conn = connResult.getConn();
                stmt = conn.createStatement();
                p_readInCryptoKeys(cryptoVersion, stmt);
            }
        } catch (SQLException e) {
            LOG.error("No keys table found in database: " + e);
        } finally {
            // Each close is attempted separately, so a failure closing the statement does not stop
            // the connection from being closed.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                LOG.error("Failed to close crypto key statement",e);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                LOG.error("Failed to close crypto key connection",e);
            }
        }
    }

    /**
     * Executes the sql to get keynames and keyvalues.  The values are then stored in the CryptoMap.
     */
    private static void p_readInCryptoKeys(int cryptoVersion,
                                           Statement stmt) throws SQLException {
        ResultSet result
                = stmt.executeQuery("SELECT KEY_NAME, KEY_VALUE FROM KEYS");
        while (result.next()) {
            String keyName = result.getString("KEY_NAME");
            String keyValueHex = result.getString("KEY_VALUE");
            byte[] keyValue = null;
            // A null or empty hex value is stored as a null key under its name rather than
            // skipped.
            if (keyValueHex != null && !keyValueHex.equals("")) {
                keyValue = HexUtil.fromHex(keyValueHex);
            }
            // Put the keyname and keyvalue into the map.
            if (cryptoVersion == 1) {
                CryptoMap.addKey(keyName,
                                 keyValue,
                                 Crypto.V1.class);
            } else {
                CryptoMap.addKey(keyName,
                                 keyValue,
                                 Crypto.V2.class);
            }
        }
        // Only reached when every row is read; an exception before this leaves the result set to
        // be closed along with the statement.
        result.close();
    }

    /**
     * Returns true if the username and password are not null nor empty.
     */
    private static boolean p_needCryptoKeys(String keyUsername, String keyPassword) {
        return !StringUtils.isEmpty(keyUsername)
                && !StringUtils.isEmpty(keyPassword);
    }

}
