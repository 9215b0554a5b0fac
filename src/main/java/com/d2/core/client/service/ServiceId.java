/*
 * Identifies a service instance by type and name, as a value that can be serialized, compared and
 * used as a hash key.
 */
package com.d2.core.client.service;

import java.io.Serializable;

/**
 * Names one service instance: its type and name.
 */
public class ServiceId implements Serializable {
    private String type;
    private String name;

    public ServiceId(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getServiceType() {
        return type;
    }

    public String getServiceName() {
        return name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ServiceId)) {
            return false;
        }
        ServiceId s = (ServiceId) o;
        // Either part may be null; two ids match only when both parts match, nulls included.
        return java.util.Objects.equals(type, s.type) && java.util.Objects.equals(name, s.name);
    }

    public int hashCode() {
        // Built from the same two fields as equals, so equal ids hash alike.
        return java.util.Objects.hash(type, name);
    }

    public String toString() {
        return type + ":" + name;
    }
}
