package com.d2.core.client.service;

/**
 * Asks naming for one named instance of a service type, or (mode 3) for any instance.
 */
public class ServiceRequest {
    private String type;
    private String name;
    private int mode;

    /**
     * Leaves name null, so toString shows the mode, for example "esm:mode3".
     */
    public ServiceRequest(String type, int mode) {
        this.type = type;
        this.mode = mode;
    }

    public ServiceRequest(String type, String name) {
        this.type = type;
        // Leaves mode at 0.
        this.name = name;
    }

    public String getType() {
        return type;
    }

    /** null when any instance will do. */
    public String getName() {
        return name;
    }

    public String toString() {
        return type + ":" + (name != null ? name : "mode" + mode);
    }
}
