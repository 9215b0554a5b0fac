package com.d2.core.client.esm;

import java.io.Serializable;
import java.util.HashMap;

public class Category implements Serializable {

    private final int m_int;
    /**
     * Only the int is serialized; the string id is rebuilt through readResolve.
     */
    private final transient String m_id;

    /**
     * map int to E
     */
    private static final transient HashMap m_byInt = new HashMap();  

    /**
     * map String to E
     */
    private static final transient HashMap m_byString = new HashMap(); 

    /**
     * Registers this instance in both lookup maps; a reused int or id overwrites the earlier
     * entry.
     */
    private Category(int n, String id) {
        m_id = id;
        m_int = n;

        m_byInt.put(new Integer(n), this); 
        m_byString.put(id, this);
    }

    /**
     * Deserialization swaps in the shared instance for the stored int, which EsmKey relies on for
     * its identity check; an unknown int yields null.
     */
    private Object readResolve() {
        return m_byInt.get(new Integer(m_int));
    }

    public final String getId() {
        return m_id;
    }

    public final int getInt() {
        return m_int;
    }

    /**
     * These constants are declared after the maps, which must already be initialized when the
     * constructors run.
     */
    public static final Category UNKNOWN =
        new Category(0, "Unknown");
    public static final Category SERVICE =
        new Category(1, "service");
    public static final Category APACHE =
        new Category(2, "apache");
    public static final Category JVM =
        new Category(3, "jvm");
    public static final Category RESOURCE =
        new Category(4, "resource");
    public static final Category TIMEOUT =
        new Category(5, "timeout");
    public static final Category EWOKS =
        new Category(6, "ewoks");
    public static final Category ROOMSERVER =
        new Category(7, "roomserver");
    public static final Category RS_DISCONNECT =
        new Category(8, "rs_disconnect");
    public static final Category VERTEX =
        new Category(9, "vertex");

    /**
     * get category by string id
     * @param	id			String id of category
     * @return  category	instance, or UNKNOWN if id does not match any category
     */
    public static final Category getById(String id) {
        // Unknown or null ids map to UNKNOWN rather than null.
        Category category = (Category)m_byString.get(id);
        if (category == null)
            category = UNKNOWN;
        return category;
    } // getById

    /**
     * get category by integer id
     * @param	id			integer id of category
     * @return  category	instance, or UNKNOWN if id does not match any category
     */
    protected static final Category getByInt(int id) {
        Category category =
            (Category) m_byInt.get(new Integer(id));
        if (category == null)
            category = UNKNOWN;
        return category;
    } // getByInt

    @Override
    public String toString() {
        return m_id;
    } // toString
}
