package com.d2.client.user;

/**
 * Name space of a screen or real name.
 */
public enum NameSpaceId {
    /**
     * The only name space; ScreenName equality needs the same one.
     */
    MAIN
}
