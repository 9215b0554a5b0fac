/*
 * Builds a Hibernate 2 session factory that draws its connections from the platform pool, then
 * saves and reloads H2Item through a small HibernateServiceBase subclass. Each factory rebuild
 * recreates the mapped table, so each test starts from an empty one. Besides comparing loaded
 * objects, the tests read the raw column text written by the custom types.
 */
package com.d2.db.core.hibernate2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.d2.core.client.Domain;
import com.d2.core.client.DomainPartition;
import com.d2.core.client.GameFeatureId;
import com.d2.core.client.SubDomain;
import com.d2.core.client.service.ServiceException;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

import org.junit.Test;

/**
 * Hibernate 2 over the pool alias dbt through PlatformConnectionProvider, and the Hibernate 2 user
 * types, on MariaDB.
 */
public class HibernateServiceTest {

    /** A service in the style the library serves: one session, one transaction at a time. */
    static class ItemService extends HibernateServiceBase {
        ItemService(Session session) {
            super(session);
        }

        Serializable add(H2Item item) throws Exception {
            // The transaction opened here stays open until close(), where a failed commit surfaces
            // as in the second test.
            beginTransaction();
            return mSession.save(item);
        }

        List byName(String name) throws Exception {
            // The name is bound as a positional STRING parameter rather than pasted into the HQL.
            return mSession.find("from H2Item i where i.name = ?", name, Hibernate.STRING);
        }
    }

    private static SessionFactory sessionFactory() throws Exception {
        Properties p = new Properties();
        p.setProperty("hibernate.connection.provider_class", PlatformConnectionProvider.class.getName());
        // Tells the provider which pool alias to draw connections from.
        p.setProperty(PlatformConnectionProvider.PREFIX_NAME, "dbt");
        p.setProperty("hibernate.dialect", "net.sf.hibernate.dialect.MySQLDialect");
        // Drops and rebuilds the mapped tables each time a factory is built.
        p.setProperty("hibernate.hbm2ddl.auto", "create");
        return new Configuration().setProperties(p).addClass(H2Item.class).buildSessionFactory();
    }

    /** A save and a query; partitions and feature lists store and load. */
    @Test
    public void saveAndQuery() throws Exception {
        SessionFactory sf = sessionFactory();
        ItemService svc = new ItemService(sf.openSession());
        H2Item item = new H2Item();
        item.setName("h2");
        // A partition with a null key, expected back with the key still null.
        item.setPartition(new DomainPartition(Domain.MAIN, SubDomain.MAIN, (String) null));
        item.setNonNullKeyPartition(new DomainPartition(Domain.MAIN, SubDomain.MAIN, "eu.west"));
        item.setFeatures(new GameFeatureId[] {GameFeatureId.UNKNOWN, GameFeatureId.HIT});
        Serializable id = svc.add(item);
        svc.close();

        svc = new ItemService(sf.openSession());
        List found = svc.byName("h2");
        assertEquals(1, found.size());
        H2Item back = (H2Item) found.get(0);
        assertEquals(id, back.getId());
        assertEquals(item.getPartition(), back.getPartition());
        assertNull(back.getPartition().getKey());
        assertEquals(item.getNonNullKeyPartition(), back.getNonNullKeyPartition());
        assertArrayEquals(item.getFeatures(), back.getFeatures());
        // Reads the raw columns over the session's own connection to see how the user types wrote
        // the values.
        ResultSet rs = svc.mSession.connection().createStatement().executeQuery(
                "SELECT dpkey, nn_dpkey, features FROM dbt_h2item");
        rs.next();
        // A null key is written as unknown in the column, yet it loads back as null.
        assertEquals("unknown", rs.getString(1));
        assertEquals("eu.west", rs.getString(2));
        // The two features are stored as their four-digit codes joined by a comma.
        assertEquals("0000,0001", rs.getString(3));
        svc.close();
        sf.close();
    }

    /** An item with no partitions is stored with UNKNOWN codes; a commit that fails still closes the session. */
    @Test
    public void nullPartitionsAndFailedCommit() throws Exception {
        SessionFactory sf = sessionFactory();
        ItemService svc = new ItemService(sf.openSession());
        H2Item item = new H2Item();
        item.setName("h2null");
        svc.add(item);
        svc.close();

        svc = new ItemService(sf.openSession());
        H2Item back = (H2Item) svc.byName("h2null").get(0);
        // Partitions that were never set load back with Domain.UNKNOWN rather than null.
        assertEquals(Domain.UNKNOWN, back.getPartition().getDomain());
        assertEquals(Domain.UNKNOWN, back.getNonNullKeyPartition().getDomain());
        svc.beginTransaction();
        // 300 x characters, made from a char array of zeros with each zero replaced.
        back.setName(new String(new char[300]).replace('\0', 'x'));
        try {
            svc.close();
            fail("the name is longer than its column");
        } catch (ServiceException e) {
            assertFalse(svc.isOpen());
        } finally {
            // a session left open would hold the table's locks against the next create
            if (svc.isOpen()) svc.mSession.connection().rollback();
        }
        sf.close();
    }
}
