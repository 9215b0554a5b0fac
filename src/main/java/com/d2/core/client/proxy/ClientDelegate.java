/*
 * Runs the client side of a BESL call. The service type, optional service name and timeout come
 * from environment properties keyed by the annotation prefix. initClient turns these into a
 * ServiceCfgNaming and keeps its ReqProcessor. processRequest then wraps each encoded call in a
 * Request shaped by the method's TransactionAnnotation and sends it through that processor, or
 * fans it out to every registered instance when the call is multicast. initClient must run before
 * any request, because the processor and serviceType are only set there. The create*, postProcess
 * and addListeners hooks default to identity or no-op, so subclasses can change single steps.
 */
package com.d2.core.client.proxy;

import com.d2.core.client.naming.NamingServiceSngl;
import com.d2.core.client.service.ReqProcessor;
import com.d2.core.client.service.Request;
import com.d2.core.client.service.ServiceCfgNaming;
import com.d2.core.client.service.ServiceException;
import com.d2.core.client.service.ServiceRequest;
import com.d2.core.client.service.TransProfileContainer;
import com.d2.io.RPacket;
import com.d2.io.WPacket;
import com.d2.util.PropsFile;
import com.d2.util.StringUtils;
import com.d2.util.log.GA;

import java.io.Serializable;

import org.apache.commons.logging.LogFactory;

/**
 * <p>A delegate for interfacing with the service implementation that allows customization of the implementation without
 * having to provide a custom implementation of <code>ServiceInvocationHandlerClient</code> delegating to a subclass of
 * <code>ClientDelegate</code> permits most customizations to be done by the subclass, whereas, when
 * <code>ServiceInvocationHandlerClient</code> must be subclasses, re-implementation is necessary
 * </p>
 *
 */
public class ClientDelegate<T> {
    /**
     * Resolved in initClient; multicast uses it to look up all instance names.
     */
    private String serviceType;
    /**
     * Set by the ServiceInvocationHandlerClient constructor, which runs before initClient reads
     * it.
     */
    private TransProfileContainer transContainer;
    private ServiceInterfaceHandler interfaceHandler;
    /**
     * Null until initClient has run.
     */
    private ReqProcessor reqProcessor;

    protected T createClient(T client) {
        return client;
    }

    public Request createRequest(Request request) throws ServiceException {
        return request;
    }

    public ServiceCfgNaming createServiceConfig(ServiceCfgNaming serviceConfig) {
        return serviceConfig;
    }

    public ServiceRequest createServiceRequest(ServiceRequest serviceRequest) {
        return serviceRequest;
    }

    protected void addListeners(ReqProcessor reqProcessor) {
    }

    protected ReqProcessor getRequestProcessor() {
        return reqProcessor;
    }

    /**
     * The useQueue flag is not read in this implementation. A null packet is an error only for
     * blocking requests; a non-blocking request then yields null instead of a deserialised value.
     */
    public Serializable process(Request req, boolean useQueue) throws ServiceException {
        RPacket result = getRequestProcessor().process(req);
        if (result == null) {
            if (req.isBlocking()) {
                throw new ServiceException(ServiceException.BAD_SERVICE_IMPLEMENTATION, "Blocking call returned no response");
            } else {
                return null;
            }
        }
        return result.readSerializable();
    }

    public Serializable postProcess(Serializable result, Request req) {
        return result;
    }

    @SuppressWarnings("UnnecessaryUnboxing")
    public Serializable processRequest(WPacket wp, int metricsType, ServiceInterfaceHandler.TransactionAnnotation annotation) throws ServiceException {
        // Multicast skips the single-target path entirely, including postProcess.
        if (isMulticast(annotation)) {
            return invokeMultiple(wp, metricsType, annotation);
        }
        // With no annotation the timeout is -1, and createRequest then leaves the request's own
        // timeout alone.
        Request request = createRequest(wp, metricsType, getTimeout(annotation));
        request.setTimeoutShouldAlert(alertOnTimeout(annotation));
        request.setBlocking(isBlocking(annotation));
        if (isOrdered(annotation)) {
            // Code 8 is one of the two codes BESL registers the server handler under.
            request.getPacket().setMagic(8);
        }
        return processRequest(request, isUsingQueue(annotation));
    }

    private Request createRequest(WPacket wp, int reqByte, int reqTimeout) throws ServiceException {
        // -0x7a equals -122, the other server handler code.
        final int magic = -0x7a;
        Request req = new Request(magic, wp);
        req.setMetricsType(reqByte);
        if (reqTimeout > 0) {
            req.setTimeout(reqTimeout);
        }
        // The hook sees the request only after the code, metrics type and any timeout are already
        // set.
        return createRequest(req);
    }

    private Serializable processRequest(Request request, boolean useQueue) throws ServiceException {
        Serializable retVal = process(request, useQueue);
        return postProcess(retVal, request);
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    protected Serializable invokeMultiple(final WPacket wp, final int metricsType, final ServiceInterfaceHandler.TransactionAnnotation annotation) throws ServiceException {
        class ServiceExceptionHolder  {
            ServiceException exception;
        }

        final ServiceExceptionHolder lastRegistered = new ServiceExceptionHolder();
        // Needs serviceType from initClient; before that the lookup runs with null.
        Object[] serviceNames = NamingServiceSngl.get().getServiceNames(serviceType).toArray();
        int numSvcs = serviceNames.length;
        if (numSvcs > 0) {

            Thread[] broadcasterThreads = new Thread[numSvcs];
            for (int i = 0; i < serviceNames.length; i++) {
                final String serviceInstance = (String) serviceNames[i];
                Runnable toInvoke = new Runnable() {
                    public void run() {
                        Thread.yield();
                        ServiceRequest sreq = new ServiceRequest(serviceType, serviceInstance);
                        ServiceCfgNaming scfg = new ServiceCfgNaming(NamingServiceSngl.get(), sreq);
                        try {
                            Request req = createRequest(wp, metricsType, getTimeout(annotation));
                            req.setBlocking(isBlocking(annotation));
                            if (isOrdered(annotation)) {
                                req.getPacket().setMagic(8);
                            }
                            scfg.getReqProcessor().process(req);
                        } catch (ServiceException servExc) {
                            lastRegistered.exception = servExc;
                        }
                    }
                };
                broadcasterThreads[i] = new Thread(toInvoke);
            }
            for (Thread t : broadcasterThreads) {
                t.start();
            }

            for (Thread t : broadcasterThreads) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    LogFactory.getLog(getClass()).error("Thread awaiting for refresh operation to finish was interrupted", e);
                }
            }
            if (lastRegistered.exception != null) {
                throw lastRegistered.exception;
            }
        }

        return null;
    }

    /**
     * Order matters: prefix, then type, then name, then config, then timeout, then the hook, then
     * the transaction container, then validation, and only then the processor and listeners. For
     * example, with prefix "orders" the code reads orders.type (falling back to "orders"),
     * orders.name and orders.timeout (default 30000).
     */
    public final T initClient(Class<T> serviceInterface, T client) {
        client = createClient(client);
        PropsFile envProps = Util.getEnvPropsOverride();

        //Determine the service type
        final String servicePrefix = BeslServiceUtil.getServiceType(serviceInterface);
        serviceType = envProps.get(servicePrefix + "." + "type");
        if (StringUtils.isEmpty(serviceType)) {
            serviceType = servicePrefix;
        }

        //Determine the service name
        ServiceRequest serviceRequest;
        String serviceName = envProps.get(servicePrefix + "." + "name");
        // An empty name, or "any" in any letter case, selects the unnamed ServiceRequest form
        // instead of a specific instance.
        if (StringUtils.isEmpty(serviceName) || serviceName.equalsIgnoreCase("any")) {
            serviceRequest = new ServiceRequest(serviceType, 3);
        } else {
            serviceRequest = new ServiceRequest(serviceType, serviceName);
        }

        serviceRequest = createServiceRequest(serviceRequest);
        ServiceCfgNaming serviceConfig = getServiceConfig(serviceRequest);
        int serviceTimeout = envProps.getInt(servicePrefix + "." + "timeout", 30000);
        serviceConfig.setTimeout(serviceTimeout);
        // The hook runs after the timeout is applied, so an override can replace it.
        serviceConfig = createServiceConfig(serviceConfig);
        serviceConfig.setTransProfileContainer(getTransContainer());
        // An invalid config stops client creation, and BeslClientFactory caches nothing.
        if (!serviceConfig.isValid()) {
            throw new IllegalArgumentException("Service config is invalid");
        }
        reqProcessor = serviceConfig.getReqProcessor();
        // Listeners are attached only after reqProcessor is assigned, so getRequestProcessor
        // already works inside addListeners.
        addListeners(reqProcessor);

        return client;
    }

    protected ServiceCfgNaming getServiceConfig(ServiceRequest serviceRequest) {
        return new ServiceCfgNaming(NamingServiceSngl.get(), serviceRequest);
    }


    protected ServiceInterfaceHandler getInterfaceHandler() {
        return interfaceHandler;
    }

    protected void setInterfaceHandler(ServiceInterfaceHandler serviceInvocationHandlerClient) {
        this.interfaceHandler = serviceInvocationHandlerClient;
    }

    /**
     * Logs a warning when no container was set but still returns null.
     */
    private TransProfileContainer getTransContainer() {
        if (transContainer == null) {
            GA.lad("Client implementation of '" + this.serviceType + "' has no transaction container defined; all requests will be indistinguishable from one another");
        }
        return transContainer;
    }

    public void setTransactionContainer(TransProfileContainer aTransContainer) {
        this.transContainer = aTransContainer;
    }

    protected boolean isMulticast(ServiceInterfaceHandler.TransactionAnnotation annotation) {
        return (annotation != null) && annotation.isMulticast();
    }

    protected boolean isUsingQueue(ServiceInterfaceHandler.TransactionAnnotation annotation) {
        return (annotation != null) && annotation.isQueued();
    }

    /**
     * -1 signals "no timeout" and is never applied, because createRequest only sets values above
     * 0.
     */
    protected int getTimeout(ServiceInterfaceHandler.TransactionAnnotation annotation) {
        if (annotation != null) {
            return annotation.getTimeout();
        } else {
            return -1;
        }
    }

    protected boolean isBlocking(ServiceInterfaceHandler.TransactionAnnotation annotation) {
        // A missing annotation means blocking with alerts on, matching the Transaction defaults.
        return (annotation == null) || annotation.isBlocking();
    }

    protected boolean alertOnTimeout(ServiceInterfaceHandler.TransactionAnnotation annotation) {
        return (annotation == null) || annotation.alertOnTimeout();
    }

    protected boolean isOrdered(ServiceInterfaceHandler.TransactionAnnotation annotation) {
        return (annotation != null) && annotation.isOrdered();
    }
}
