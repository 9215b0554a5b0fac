package com.d2.client.user;

/**
 * Gender of the account holder.
 */
public enum Gender {
    /**
     * The only value; AccountDelta compares gender with equals.
     */
    MALE
}
