package com.d2.core.serv.esm;

import com.d2.core.client.esm.EsmServiceSngl;
import com.d2.core.serv.thrserver.DefServer;
import com.d2.util.Props;
import com.d2.util.PropsFile;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Starts the ESM server of the test serv props (port 7410) once per JVM, after loading the shipped schema,
 * and reads the ESM tables.
 */
public class EsmTestServer {
    /**
     * Guards for start() and schema(); both are synchronized, so the schema loads and Main starts
     * at most once per JVM.
     */
    private static boolean started;
    private static boolean schema;

    public static synchronized void start() throws Exception {
        if (!started) {
            schema();
            Main.main(new String[0]);
            started = true;
        }
    }

    /** Creates the ESM tables from the shipped schema file unless they are there. */
    public static synchronized void schema() throws Exception {
        if (!schema) {
            // allowMultiQueries lets the whole schema file run in one execute call.
            try (InputStream in = EsmTestServer.class.getResourceAsStream("/sql/esm-mariadb.sql");
                 Connection c = connect("?allowMultiQueries=true"); Statement st = c.createStatement()) {
                st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Set only after the execute succeeds, so a failed load is tried again by the next
            // caller.
            schema = true;
        }
    }

    /** Starts, as MainUtil does, the server that Initializer builds from the test serv props with the given changes. */
    public static DefServer start(String... keyValues) throws Exception {
        Properties p = new Properties();
        // A copy, so the changes reach only this server and not the shared serv props.
        p.putAll(Props.instance().getServProps().getProps());
        // Key and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        Initializer init = new Initializer();
        DefServer server = init.init(new PropsFile(p)).getServer();
        server.start();
        // postStart comes only after start.
        init.postStart();
        return server;
    }

    /** Turns the client's ESM submissions on and drops the singleton's cached service. */
    public static void enableClient() {
        Props.instance().getEnvProps().getProps().setProperty("esm.enabled", "true");
        // Dropping the cached service makes the next get() build one that sees esm.enabled.
        EsmServiceSngl.set(null);
    }

    static Connection connect(String query) throws Exception {
        PropsFile p = Props.instance().getServProps();
        // Host, database, user and password come from the EsmDb.* serv props; query is appended as
        // URL parameters.
        return DriverManager.getConnection("jdbc:mysql://" + p.get("EsmDb.DBHOST") + "/" + p.get("EsmDb.DBNAME") + query,
                                           p.get("EsmDb.DBUSERNAME"), p.get("EsmDb.DBPASSWORD"));
    }

    /** The values stored under the key, oldest first; with wait, waits up to 10 s for at least one. */
    public static String values(String category, String subKey, boolean wait) throws Exception {
        String sql = "SELECT d.DATA_VALUE FROM ESM_DATA d JOIN ESM_KEY k ON k.ID = d.KEYID"
            + " WHERE k.CATEGORY = ? AND k.SUBKEY = ? ORDER BY d.ID";
        try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, category);
            ps.setString(2, subKey);
            // At most 101 queries 100 ms apart, about 10 s in all.
            for (int i = 0; ; i++) {
                StringBuilder sb = new StringBuilder();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Comma separated and oldest first; no rows gives "".
                        sb.append(sb.length() == 0 ? "" : ",").append(rs.getInt(1));
                    }
                }
                if (sb.length() > 0 || !wait || i == 100) {
                    return sb.toString();
                }
                Thread.sleep(100);
            }
        }
    }
}
