/*
 * ESM-specific ServiceException. It either wraps an existing ServiceException, optionally with
 * extra info, or defines coded constants such as TEST, built from value 28000 and id TEST.
 */
package com.d2.core.client.esm;

import com.d2.core.client.service.ServiceException;

/**
 * Esm exception
 */
public class EsmException extends ServiceException {

    public static final EsmException TEST =
        new EsmException(28000, "TEST");

    public EsmException(ServiceException e) {
        super(e);
    }

    public EsmException(ServiceException e, String info) {
        super(e, info);
    }

    protected EsmException(int val, String id) {
        super(val, id);
    }
}
