package com.d2.core.client.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Transaction profiles by number.
 */
public class TransProfileContainer {
    private Map<Integer, TransProfile> profiles = new HashMap<Integer, TransProfile>();

    public void put(TransProfile p) {
        // A second profile with the same id replaces the first.
        profiles.put(p.getId(), p);
    }

    /** The name of transaction id, or the number itself when unknown. */
    public String getName(int id) {
        TransProfile p = profiles.get(id);
        // An unknown id 42 gives "42".
        return p != null ? p.getName() : String.valueOf(id);
    }
}
