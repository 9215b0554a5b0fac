package com.d2.core.client.service;

/**
 * A transaction (request number) and its name, for log labels.
 */
public class TransProfile {
    private int id;
    private String name;

    public TransProfile(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The key TransProfileContainer stores this profile under; equal ids replace each other there.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
