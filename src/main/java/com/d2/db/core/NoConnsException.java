package com.d2.db.core;

/**
 * Thrown when a pool has no connection to hand out.
 */
public class NoConnsException extends RuntimeException
{
    /**
     * Unchecked, so callers of the pool need not declare or catch it.
     */
    public NoConnsException(String msg)
    {
        super(msg);
    }
}
