/*
 * Holds the byte codes for the four ESM request types and a shared TransProfileContainer. A static
 * initializer fills that container by passing this class to TransProfilePopulator.populate.
 */
package com.d2.core.client.esm;

import com.d2.core.client.service.TransProfileContainer;
import com.d2.core.client.service.TransProfilePopulator;

/**
 * Defines ESM client server interface
 */
public class EsmConstants {

    private static TransProfileContainer sTransProfileContainer =
        new TransProfileContainer();

    public static final byte SUBMIT_DATA = 1;
    public static final byte GET_DATA = 2;
    public static final byte DELETE_KEY = 3;
    public static final byte SUBMIT_AGGREGATION_DATA = 4;

    // registers this class's transaction constants in the container
    static {
        // The container field is declared above this block, so it already exists when populate
        // runs at class load, before getTransContainer can return it.
        TransProfilePopulator.populate(EsmConstants.class,
            sTransProfileContainer);
    }

    public static TransProfileContainer getTransContainer() {
        return sTransProfileContainer;
    }
}
