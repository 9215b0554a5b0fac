/*
 * Gives every public method of a service interface, inherited ones included, an int request code.
 * Codes start at 1 and follow the string order of Method.toString(), so a client and a server
 * built from the same interface assign the same codes. The constructor also stores the interface
 * UID from Util, fills a TransProfileContainer with one profile per code, and keeps a
 * TransactionAnnotation only for methods whose Transaction differs from the defaults.
 * ServiceInvocationHandlerClient extends this class to encode calls; ClientDelegate reads the
 * annotations to shape each request.
 */
package com.d2.core.client.proxy;

import com.d2.core.client.service.TransProfile;
import com.d2.core.client.service.TransProfileContainer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceInterfaceHandler {
    /**
     * Inverse of byteToMethod; both hold the same set of codes.
     */
    private Map<Method, Integer> methodToByte;
    private Map<Integer, Method> byteToMethod;
    /**
     * Only codes of methods with non-default Transaction settings are keys here.
     */
    private Map<Integer, TransactionAnnotation> annotatedTransactions;
    private TransProfileContainer transContainer;
    private Class serviceInterface;
    private long serviceInterfaceUID;

    private static final Log log = LogFactory.getLog(ServiceInterfaceHandler.class);

    /**
     * Rejects null and non-interface classes; the maps are all filled here and not modified
     * afterwards.
     */
    public ServiceInterfaceHandler(Class serviceInterface) throws IllegalArgumentException {
        if (serviceInterface == null) {
            throw new IllegalArgumentException("Class must be non-null");
        }
        if (!serviceInterface.isInterface()) {
            throw new IllegalArgumentException("Class must be interface");
        }
        this.serviceInterface = serviceInterface;
        // Util returns 0 when hashing fails, so a 0 UID is possible.
        this.serviceInterfaceUID = Util.getInterfaceUID(serviceInterface);
        log.info("Interface Name: " + serviceInterface.getName() + " ,UID: " + this.serviceInterfaceUID);
        // All four collections must exist before initInterfaceMap fills them.
        this.transContainer = new TransProfileContainer();
        this.methodToByte = new HashMap<Method, Integer>();
        this.byteToMethod = new HashMap<Integer, Method>();
        this.annotatedTransactions = new HashMap<Integer, TransactionAnnotation>();
        initInterfaceMap();
    }

    public Class getInterfaceClass() {
        return serviceInterface;
    }

    public long getInterfaceSerialVersion() {
        return serviceInterfaceUID;
    }

    @SuppressWarnings("unused")
	public Method getMethod(int requestByte) {
    	return byteToMethod.get(requestByte);
    }

    public int getRequestByte(Method method) {
        // Unboxing throws NullPointerException for any method that is not one of the interface's
        // public methods.
        return methodToByte.get(method).intValue();
    }

    public TransProfileContainer getTransContainer() {
        return transContainer;
    }

    /**
     *
     * To facilitate interface updates and compatibility checking, interface version numbers are obtained by defining a hash based 
     * on the deterministically ordered names of methods in the interface. Request bytes are assigned to methods based on the same 
     * ordering, thereby making them independent of the actual ordering in the definition of the interface. Another advantage of
     * generating request bytes this way is that the byte codes in client and server are guaranteed to be consistent. Thus, the 
     * annotations may be placed into the interface (which is what we do).
     */
    private void initInterfaceMap() {
        Method[] methods = this.serviceInterface.getMethods();
        // toString starts with modifiers and the return type, so those sort before the name. For
        // example, "public abstract java.lang.String p.I.echo(java.lang.String)" sorts before
        // "public abstract void p.I.ping()", because 'j' < 'v'; echo gets code 1 and ping gets 2.
        SortedSet<Method> methodSet = new TreeSet<Method>(new Comparator<Method>() {
            public int compare(Method m1, Method m2) {
                return m1.toString().compareTo(m2.toString());
            }
        });
        methodSet.addAll(Arrays.asList(methods));
        int i = 1;
        for (Iterator<Method> it = methodSet.iterator(); it.hasNext(); i++) {
            Method method = it.next();
            log.debug("method:" + i + "[" + method.getName() + "]");
            methodToByte.put(method, i);
            byteToMethod.put(i, method);
            Transaction anAnnotation = method.getAnnotation(Transaction.class);
            // The profile is named by Transaction.name(), or by the upper-cased method name when
            // the method has no annotation; for example, ping becomes "PING".
            transContainer.put(new TransProfile(i, getMethodTransContainerName(method, anAnnotation)));
            processTxAttribs(anAnnotation, method, i);
        }
    }

    private void processTxAttribs(Transaction anAnnotation, Method method, int i) {
        if (anAnnotation != null) {
            int timeout = anAnnotation.timeout();
            boolean alertOnTimeout = anAnnotation.alertOnTimeout();
            boolean isMulticast = anAnnotation.isMulticast();
            boolean isQueued = anAnnotation.isUsingQueue();
            boolean isBlocking = anAnnotation.isBlocking();
            boolean isOrdered = anAnnotation.isOrdered();
            // isOrdered alone does not count, so an annotation whose only non-default attribute is
            // isOrdered is not stored, and the getter returns null for it.
            if ((timeout > 0) || isMulticast || isQueued || !isBlocking || !alertOnTimeout) {
                // A non-void multicast method fails the whole constructor, so the handler is never
                // built for that interface.
                if (isMulticast && !void.class.isAssignableFrom(method.getReturnType())) {
                    throw new RuntimeException("Method with non-void return type was annotated as a multicast. " +
                            "Class '" + method.getDeclaringClass() + "' " +
                            "method '" + method + "'");
                }

                TransactionAnnotation descriptor = new TransactionAnnotation(isMulticast, isQueued, timeout, isBlocking, alertOnTimeout, isOrdered);
                annotatedTransactions.put(i, descriptor);
            }
        }
    }

    private String getMethodTransContainerName(Method method, Transaction anAnnotation) {
        if (anAnnotation != null) {
            return anAnnotation.name();
        } else {
            return method.getName().toUpperCase();
        }
    }

    /**
     * Returns null when the method has no stored descriptor; ClientDelegate reads null as all
     * defaults.
     */
    protected TransactionAnnotation getTransactionAnnotation(Method method) {
        return annotatedTransactions.get(methodToByte.get(method));
    }

    /** 
     * TransactionAnnotation is simply a static nested class to hold the values of an Transaction 
     */
    @SuppressWarnings("UnusedDeclaration")
    public static class TransactionAnnotation {
        private boolean multicast;
        private boolean queued;
        private int timeout = -1;
        private boolean blocking;
        private boolean alertOnTimeout = true;
        private boolean ordered;

        /**
         * Private, so processTxAttribs is the only place that creates descriptors.
         */
        private TransactionAnnotation(boolean multicast, boolean queued, int timeout, boolean blocking, boolean alertOnTimeout, boolean ordered) {
            this.timeout = timeout;
            this.multicast = multicast;
            this.queued = queued;
            this.blocking = blocking;
            this.alertOnTimeout = alertOnTimeout;
            this.ordered = ordered;
        }

        public boolean isMulticast() {
            return multicast;
        }

        public boolean isQueued() {
            return queued;
        }

        public int getTimeout() {
            return timeout;
        }

        public boolean isBlocking() {
            return blocking;
        }

        public boolean alertOnTimeout() {
            return alertOnTimeout;
        }

        public boolean isOrdered() {
            return ordered;
        }

    }
}
