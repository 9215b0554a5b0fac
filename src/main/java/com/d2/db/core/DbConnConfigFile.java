package com.d2.db.core;

import com.d2.crypto.PasswdUtil;
import com.d2.util.PropsFile;
import com.d2.util.Tools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class DbConnConfigFile.
 */
public class DbConnConfigFile extends DbConnConfig
{
    private static final Log LOG = LogFactory.getLog(DbConnConfigFile.class);

    protected static final String basePrefix = "DB";

    public DbConnConfigFile(PropsFile props, String prefix)
    {
        //---------------------------------------------------
        //  Get maxConns if defined.
        //---------------------------------------------------
        int val = props.getInt(p_getKeyName(prefix, "MAXCONNS"));

        // A result of 0 counts as "not set", so the superclass's maxConns is kept.
        if (val != 0)
        {
            setMaxConns(val);
        }

        // The prefix doubles as the pool id; the one-argument constructor makes it "".
        setId(prefix);

        //---------------------------------------------------
        //  Get the username, password, and crypto key props
        //---------------------------------------------------
        String uname    = props.get(p_getKeyName(prefix, "DBUSERNAME"));
        String pwd      = props.get(p_getKeyName(prefix, "DBPASSWORD"));
        String encode   = getProperty(props, prefix, "ENCODE", "0");
        String keyUname = getProperty(props, prefix, "KEYUSERNAME", null);
        String keyPwd   = getProperty(props, prefix, "KEYPASSWORD", null);
        // Because the default is "2", this is non-null even when the key is absent.
        String cryptoVersion   = getProperty(props, prefix, "CRYPTOVERSION", "2");
        String obfuscate = props.get(p_getKeyName(prefix, "OBFUSCATE"));

        //init key settings
        if (encode.equals("1"))
        {
            // Decoding runs before the PasswdUtil decryption below, so when both are configured
            // the decryption sees the decoded text. With fewer than 13 comma-separated values the
            // password becomes null.
            pwd = GameDBDecCode(pwd);
        }

        LOG.debug("DBPREFIX: " + prefix);
        LOG.debug("DBUSERNAME: " + uname);
        LOG.debug("KEYUSERNAME: " + keyUname);
        // The key password is masked, and the DB password is never logged.
        LOG.debug("KEYPASSWORD: " + (keyPwd == null ? null : "********"));
        LOG.debug("CRYPTOVERSION: " + cryptoVersion);
        LOG.debug("OBFUSCATE: " + obfuscate);

        if ((obfuscate != null) && (!obfuscate.trim().equals("")))
        {
            pwd = PasswdUtil.decrypt(pwd, obfuscate);

            //TODO: check for null values!
            if (keyPwd != null)
            {
                keyPwd = PasswdUtil.decrypt(keyPwd, obfuscate);
            }
        }

        //the version only matters if it is not null
        if (cryptoVersion != null)
        {
            // A non-numeric CRYPTOVERSION throws NumberFormatException here and aborts
            // construction.
            setCryptoVersion(Integer.parseInt(cryptoVersion));
        }

        if (uname != null)
        {
            //note that the obfuscate string can be null
            setLogin(uname, pwd, (obfuscate == null ? false : true));
        }

        if (keyUname != null)
        {
            // keyPwd can still be null here if KEYPASSWORD was absent.
            setKeyLogin(keyUname, keyPwd);
        }


        //---------------------------------------------------
        //  Find the driver.
        //---------------------------------------------------
        String tstr = props.get(p_getKeyName(prefix, "JDBCDRIVER"));
        LOG.debug("JDBCDRIVER: " + tstr);
        if (tstr != null)
        {
            setDriverName(tstr);
        }

        //---------------------------------------------------
        //  Get the database info
        //---------------------------------------------------
        tstr = props.get(p_getKeyName(prefix, "JDBCURL"));
        LOG.debug("JDBCURL: " + tstr);
        if (tstr != null)
        {
            setUrl(tstr);
        }

        tstr = props.get(p_getKeyName(prefix, "DBHOST"));
        LOG.debug("DBHOST: " + tstr);
        if (tstr != null)
        {
            setHost(tstr);
        }

        tstr = props.get(p_getKeyName(prefix, "DBPORT"));
        LOG.debug("DBPORT: " + tstr);
        if (tstr != null)
        {
            setPort(tstr);
        }

        tstr = props.get(p_getKeyName(prefix, "DBNAME"));
        LOG.debug("DBNAME: " + tstr);
        if (tstr != null)
        {
            setName(tstr);
        }

        tstr = props.get(p_getKeyName(prefix, "DBSID"));
        LOG.debug("DBSID: " + tstr);
        if (tstr != null)
        {
            setSid(tstr);
        }

        tstr = props.get(p_getKeyName(prefix, "SDU"));
        LOG.debug("SDU: " + tstr);
        if (tstr != null)
        {
            setSDU(tstr);
        }

        tstr = props.get(p_getKeyName(prefix, "TDU"));
        LOG.debug("TDU: " + tstr);
        if (tstr != null)
        {
            setTDU(tstr);
        }

        setHealthCheckEnabled(props.getBoolean(p_getKeyName(prefix, "healthCheckEnabled"), false));

        int blockageTimeoutSecs = props.getInt(p_getKeyName(prefix, "BLOCKAGE_TIMEOUT_SECS"), 3);
        // The value is stored in milliseconds. For example, the default of 3 seconds becomes 3000.
        setBlockageTimeoutMsecs(blockageTimeoutSecs * 1000);

        setTxLogging(props.getBoolean(p_getKeyName(prefix, "TXLOG"), false));

        //---------------------------------------------------
        //  Get the JDBC info
        //---------------------------------------------------
        setJDBCLogging(props.getBoolean(p_getKeyName(prefix, "JDBC_USE_LOGGING"), false));
        setJDBCLogLevel(props.getInt(p_getKeyName(prefix, "JDBC_LOG_LEVEL"), 1));
        // -1 is passed through when the key is absent; this also applies to STATEMENT_CACHE_SIZE
        // below.
        setStatementRecycleCount(props.getInt(p_getKeyName(prefix, "STATEMENT_RECYCLE_COUNT"), -1));
        setStatementCacheSize(props.getInt(p_getKeyName(prefix, "STATEMENT_CACHE_SIZE"), -1));
    }

    /**
     * Parses a comma-separated list of decimal integers into bytes. The first 12 bytes are run
     * through Tools.DecodeBuf with a fixed key. A second key is read with Tools.ReadInt from
     * decoded bytes 1, 2, 7 and 8. All bytes after the first 12 are decoded with that key and
     * turned into a String.
     */
    String GameDBDecCode(String psw)
    {
        String[] no = psw.split(",");
        byte[] psw_byte = new byte[no.length];

        for (int i = 0; i < no.length; i ++ )
        {
            // Integer.valueOf rejects surrounding spaces, so "1, 2" throws NumberFormatException.
            // The cast keeps only the low 8 bits, for example 200 becomes -56 and 300 becomes 44.
            int aa = Integer.valueOf(no[i]).intValue();
            psw_byte[i] = (byte)aa;
        }

        // At least 13 values are needed, which is 12 header bytes plus at least one payload byte.
        // Twelve or fewer give null.
        if (psw_byte.length < 13)
        {
            return null;
        }
        byte[] psw_arr = new byte[12];

        System.arraycopy(psw_byte, 0, psw_arr, 0, 12);
        psw_arr = Tools.DecodeBuf(psw_arr, 0xabcd);

        byte[] encodepsw = new byte[psw_byte.length - 12];
        System.arraycopy(psw_byte, 12, encodepsw, 0, psw_byte.length - 12);

        byte[] new_psw_byte = new byte[4];

        int no1, no2, no3;
        no1 = Tools.ReadInt(psw_arr, 0);
        no2 = Tools.ReadInt(psw_arr, 4);
        no3 = Tools.ReadInt(psw_arr, 8);
        new_psw_byte[0] = psw_arr[1];
        new_psw_byte[1] = psw_arr[2];
        new_psw_byte[2] = psw_arr[7];
        new_psw_byte[3] = psw_arr[8];

        int key = Tools.ReadInt(new_psw_byte,0);
        byte[] newpsw = Tools.DecodeBuf(encodepsw, key);

        // new String(byte[]) uses the platform default charset.
        return new String(newpsw);
    }

    /**
     * Constructor DbConnConfigFile.
     */
    public DbConnConfigFile(PropsFile props)
    {
        // An empty prefix makes every lookup use the bare key names.
        this(props, "");
    }

    /**
     * Returns def only when the key is absent. A present value, even an empty one, is returned
     * through toString().
     */
    String getProperty(PropsFile props, String prefix, String key, String def)
     {
         Object ret = props.get(p_getKeyName(prefix, key));

         if (ret == null)
         {
             return(def);
         }
         else
         {
             return(ret.toString());
         }
     }

    /**
     * Method p_getKeyName.
     * @param prefix
     * @param key
     * @return String
     */
    private String p_getKeyName(String prefix, String key)
    {
        // For example, prefix "MAIN" with key "DBHOST" gives "MAIN.DBHOST", while a null or "  "
        // prefix gives "DBHOST".
        if (prefix == null || prefix.trim().length() == 0)
        {
            return key;
        }
        return prefix + "." + key;
    }
}
