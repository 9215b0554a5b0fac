package com.d2.core.client.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * Using this annotation, a method can be assigned a name and certain service client characteristics
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
/**
 * <code>timeout()</code> the max time in ms for the configured action to wait for a response.
 * <code>isMulticast</code> if true, requests for this metod are sent to all service                      
 * instances of given service type, otherwise the call is sent to only one instance. 
 * it is invalid to have a non-void return type for a multicast method.
 *                       
 */
public @interface Transaction {
    /** Transaction name**/
    String name();
    /** if true, requests for this method are sent to all instances of the service*/
    boolean isMulticast() default false;
    /**The max time in ms for the configured action to wait for a response.**/
    int timeout() default -1;
    /** should an alert be sent in the event of a timeout**/
    boolean alertOnTimeout() default true;
    /**If true, request is queued for send. **/
    boolean isUsingQueue() default false;
    /** if true client process waits until request has returned with a response, 
     * otherwise, it returns as soon as call is sent**/
    boolean isBlocking() default true;
    /** is requests must be ordered**/
    boolean isOrdered() default false;
}
