/*
 * Exercises DbSessionFactory and DbSession with Hibernate 3 on MySQL-dialect and H2 databases. The
 * factory helper builds a session factory whose connections come from PlatformConnectionProvider3
 * under a pool prefix, registers H3Item and recreates the schema; crud and partitionUserType both
 * use it. crud writes in one session, reads and changes the row inside a LocalTransaction, then
 * checks in a third session that the change reached the database on commit. partitionUserType
 * round-trips DomainPartition values, including a null key and a missing partition, and
 * sequenceIds skips the pool and connects to an in-memory H2 database by URL.
 */
package com.d2.db.core.hibernate3;

import static org.junit.Assert.assertEquals;

import com.d2.core.client.Domain;
import com.d2.core.client.DomainPartition;
import com.d2.core.client.SubDomain;
import com.d2.db.core.LocalTransaction;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

import org.hibernate.criterion.Restrictions;
import org.junit.Test;

/**
 * Hibernate 3 over the platform pool, and DomainPartitionNonNullKeyUserType3, on MariaDB.
 */
public class DbSessionTest {

    /**
     * The prefix names the pool alias the connection provider uses; H3Item is registered before
     * init so that it is part of the factory that gets built.
     */
    private static DbSessionFactory factory(String prefix, Properties extra) throws Exception {
        Properties p = new Properties();
        p.setProperty("hibernate.connection.provider_class", PlatformConnectionProvider3.class.getName());
        p.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect");
        // With "create", Hibernate drops and recreates the tables when the factory starts, so each
        // test begins from empty tables.
        p.setProperty("hibernate.hbm2ddl.auto", "create");
        // putAll runs after the defaults, so a key in extra replaces the default of the same name.
        p.putAll(extra);
        DbSessionFactory f = new DbSessionFactory(prefix, p);
        f.addEntityClass(H3Item.class);
        f.init();
        return f;
    }

    /** Save, get, HQL, criteria, commit and close through the pool alias dbt. */
    @Test
    public void crud() throws Exception {
        DbSessionFactory f = factory("dbt", new Properties());
        DbSession s = f.openSession(true);
        H3Item item = new H3Item();
        item.setName("h3");
        item.setQty(7);
        item.setPartition(DomainPartition.DEFALUT);
        // save returns the generated id, which the later sessions use to load the same row.
        Serializable id = s.save(item);
        // The row is committed before close so that the sessions opened afterwards can see it.
        s.commit();
        s.close();

        LocalTransaction lt = new LocalTransaction(f);
        s = lt.createSession(true);
        assertEquals("h3", ((H3Item) s.get(H3Item.class, id)).getName());
        DbQuery q = s.createQuery("from H3Item where name = :n");
        q.setString("n", "h3");
        assertEquals(1, q.list().size());
        // The criteria query on qty = 7 must find the row saved above, with the same id.
        List found = s.createCriteria(H3Item.class).add(Restrictions.eq("qty", 7)).list();
        assertEquals(id, ((H3Item) found.get(0)).getId());
        ((H3Item) found.get(0)).setQty(8);
        // The qty change was made on an entity this session loaded, with no explicit update;
        // commit must flush it, which the read of 8 below checks.
        s.commit();
        lt.close();

        s = f.openSession();
        assertEquals(8, ((H3Item) s.get(H3Item.class, id)).getQty());
        s.close();
    }

    /**
     * DomainPartitionNonNullKeyUserType3 stores (domain, subdomain, key); a null key is stored as "unknown",
     * and an item with no partition saves and merges.
     */
    @Test
    public void partitionUserType() throws Exception {
        Properties classic = new Properties();
        // The classic flag and the dbth3-prefixed driver, URL, host, database and credential keys
        // go to the factory through extra, under prefix dbth3.
        classic.setProperty(PlatformConnectionProvider3.CLASSIC_DB_PROPS_NAME, "true");
        for (String[] kv : new String[][] {{"JDBCDRIVER", "com.mysql.cj.jdbc.Driver"}, {"JDBCURL", "jdbc:mysql:"},
                {"DBHOST", "127.0.0.1:3306"}, {"DBNAME", "d2test"}, {"DBUSERNAME", "d2"}, {"DBPASSWORD", "d2"}}) {
            classic.setProperty("dbth3." + kv[0], kv[1]);
        }
        DbSessionFactory f = factory("dbth3", classic);
        DbSession s = f.openSession(true);
        H3Item a = new H3Item();
        a.setPartition(new DomainPartition(Domain.MAIN, SubDomain.MAIN, "eu.west"));
        H3Item b = new H3Item();
        // The cast picks the constructor overload that takes a String key.
        b.setPartition(new DomainPartition(Domain.MAIN, SubDomain.MAIN, (String) null));
        H3Item c = new H3Item();
        Serializable ida = s.save(a);
        Serializable idb = s.save(b);
        Serializable idc = s.save(c);
        s.commit();
        s.close();
        // a detached item with no partition merges
        c.setQty(5);
        s = f.openSession(true);
        // c is detached after its session closed; merge copies its new qty onto a persistent
        // instance, and commit writes it.
        s.merge(c);
        s.commit();
        s.close();

        s = f.openSession();
        assertEquals(a.getPartition(), ((H3Item) s.get(H3Item.class, ida)).getPartition());
        // Although the null key is stored as "unknown", the partition loaded back must still equal
        // b's.
        assertEquals(b.getPartition(), ((H3Item) s.get(H3Item.class, idb)).getPartition());
        assertEquals(5, ((H3Item) s.get(H3Item.class, idc)).getQty());
        // Native SQL reads the raw column and bypasses the user type; idb is concatenated into the
        // text as a number.
        DbQuery q = s.createSQLQuery("SELECT dpkey FROM dbt_h3item WHERE id = " + idb);
        assertEquals("unknown", q.uniqueResult());
        s.close();
    }

    /** SequenceIdentityGenerator takes ids from a sequence; the MySQL dialects have none, so this runs on H2. */
    @Test
    public void sequenceIds() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection below closes,
        // so the sequence still exists when Hibernate connects.
        String url = "jdbc:h2:mem:dbtseq;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            // START WITH 100 fixes the first id that the assertions expect.
            c.createStatement().execute("CREATE SEQUENCE dbt_seq START WITH 100");
        }
        Properties p = new Properties();
        p.setProperty("hibernate.connection.url", url);
        p.setProperty("hibernate.connection.username", "sa");
        p.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
        p.setProperty("hibernate.hbm2ddl.auto", "create");
        // The prefix is null and no provider_class is set, so only the hibernate.connection
        // settings in p describe the connection.
        DbSessionFactory f = new DbSessionFactory(null, p);
        f.addEntityClass(H3SeqItem.class);
        DbSession s = f.openSession(true);
        // Ids are Longs, so they are compared with 100L and 101L; the second save takes the
        // sequence's next value.
        assertEquals(100L, s.save(new H3SeqItem()));
        assertEquals(101L, s.save(new H3SeqItem()));
        s.commit();
        s.close();
    }
}
