/*
 * Runtime-retained type annotation that marks a service interface and supplies the prefix read by
 * BESL and ClientDelegate.
 */
package com.d2.core.client.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to define a service interface
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BeslService {
    // Both attributes default to this constant, so a missing value never comes back as null.
    static final String UNDEFINED = "undefiend";

    public String serviceType() default UNDEFINED;
    public String subServiceType() default UNDEFINED;
}
