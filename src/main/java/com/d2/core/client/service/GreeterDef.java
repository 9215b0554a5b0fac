package com.d2.core.client.service;

/**
 * The greeter a ReqProcessor uses on each new connection.
 */
public class GreeterDef {
    private GreetInfo info;

    public GreeterDef(GreetInfo info) {
        this.info = info;
    }

    /**
     * Package-private: only code in this package reads it.
     */
    GreetInfo getGreetInfo() {
        return info;
    }
}
