package com.d2.core.client.esm;

import java.io.Serializable;
import java.util.HashMap;

public class AggregatableId implements Serializable {

    private final int m_int;
    /**
     * The string id is transient, so only the int travels in serialized form.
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
     * Each constructor call registers itself in both static maps; a duplicate int or id replaces
     * the earlier entry.
     */
    private AggregatableId(int n, String id) {
        m_id = id;
        m_int = n;

        m_byInt.put(new Integer(n), this); 
        m_byString.put(id, this);
    }

    /**
     * Deserialization returns the shared instance for the stored int, so identity comparison keeps
     * working after a round trip; an unknown int yields null.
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
     * Constants must stay below the map fields so the maps exist before these constructors run.
     */
    public static final AggregatableId UNKNOWN =
        new AggregatableId(0, "Unknown");
    public static final AggregatableId TIMEOUT =
        new AggregatableId(1, "timeout");
    public static final AggregatableId RS_DISCONNECTS =
        new AggregatableId(2, "room-server-disconnects");

    /**
     * get category by string id
     * @param	id			String id of category
     * @return  category	instance, or UNKNOWN if id does not match any category
     */
    public static final AggregatableId getById(String id) {
        // A null or unknown id falls back to UNKNOWN, never null.
        AggregatableId category = (AggregatableId) m_byString.get(id);
        if (category == null)
            category = UNKNOWN;
        return category;
    } // getById

    /**
     * get category by integer id
     * @param	id			integer id of category
     * @return  category	instance, or UNKNOWN if id does not match any category
     */
    protected static final AggregatableId getByInt(int id) {

        AggregatableId category =
            (AggregatableId) m_byInt.get(new Integer(id));

        if (category == null)
            category = UNKNOWN;

        return category;
    } // getByInt

    @Override
    public String toString() {
        return m_id;
    } // toString
}
