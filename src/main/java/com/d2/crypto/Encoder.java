package com.d2.crypto;

/** interface defining methods that manage converting a byte [] that contains
    some illegible data into a legible string (and back) - e.g., using hex
    encoding or some alternate readable encoding - used by encryption things
    that need to display encrypted results */
public interface Encoder {
    /**
     * Implementations must round-trip: makeIllegible(makeLegible(b)) returns the same bytes.
     */
    String makeLegible(byte [] illegible);
    byte [] makeIllegible(String legible);
}
