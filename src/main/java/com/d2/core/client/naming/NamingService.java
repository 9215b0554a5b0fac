package com.d2.core.client.naming;

import com.d2.core.client.service.ServiceRequest;
import com.d2.util.PropsFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Service addresses from the static props entries naming.type.name=host:port, read at each lookup.
 */
public class NamingService {
    private static final String PREFIX = "naming.";
    private PropsFile props;

    public NamingService(PropsFile props) {
        this.props = props;
    }

    /** name to host:port of every instance of type, sorted by name. */
    private Map<String, String> getEntries(String type) {
        // TreeMap keeps names sorted, so an all-instance lookup returns addresses in name order.
        Map<String, String> m = new TreeMap<String, String>();
        String p = PREFIX + type + ".";
        for (String k : props.getProps().stringPropertyNames()) {
            // A bare "naming.type." key with no name is skipped.
            if (k.startsWith(p) && k.length() > p.length()) {
                // Values are trimmed; a dotted name stays whole, e.g. naming.auth.a.b gives name
                // "a.b" for type auth.
                m.put(k.substring(p.length()), props.get(k).trim());
            }
        }
        return m;
    }

    public Collection<String> getServiceNames(String type) {
        return getEntries(type).keySet();
    }

    /** Addresses for the request: the named instance, or all of the type when no name is asked. */
    public List<String> getAddresses(ServiceRequest req) {
        Map<String, String> m = getEntries(req.getType());
        List<String> l = new ArrayList<String>();
        // An unknown name gives an empty list, not an error.
        if (req.getName() == null) {
            l.addAll(m.values());
        } else if (m.containsKey(req.getName())) {
            l.add(m.get(req.getName()));
        }
        return l;
    }
}
