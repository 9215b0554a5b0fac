/*
 * Decodes one call from a packet and runs it on the delegate's provider. The packet holds the
 * interface serial version as a long, then an int method index, an int argument count and that
 * many serialized arguments, read in that order. A version mismatch or a missing provider raises
 * BAD_SERVICE_IMPLEMENTATION. The delegate gets the connection just before the call and always
 * gets the provider back afterwards.
 */
package com.d2.core.client.proxy;

import com.d2.core.client.service.ServiceException;
import com.d2.core.serv.thrserver.ConnThreadBase;
import com.d2.core.serv.thrserver.ReqHandler;
import com.d2.io.RPacket;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Server side of ServiceInvocationHandlerClient: reads interface UID, request byte, argument count
 * and arguments, and calls the method on the delegate's service provider.
 */
@SuppressWarnings("unchecked")
public class ServiceInvocationHandlerServer extends ServiceInterfaceHandler implements ReqHandler {
    private ServerDelegate delegate;

    public ServiceInvocationHandlerServer(Class<?> serviceInterface, ServerDelegate aDelegate) throws IllegalArgumentException {
        super(serviceInterface);
        this.delegate = aDelegate;
    }

    public Serializable process(RPacket rp, ConnThreadBase conn) throws ServiceException {
        // Rejects the call before reading anything else when the caller was built against a
        // different interface version.
        if (rp.readLongNx() != getInterfaceSerialVersion()) {
            throw new ServiceException(ServiceException.BAD_SERVICE_IMPLEMENTATION, "interface UID differs from " + getInterfaceClass().getName());
        }
        Method m = getMethod(rp.readIntNx());
        Object[] args = new Object[rp.readIntNx()];
        for (int i = 0; i < args.length; i++) {
            args[i] = rp.readSerializable();
        }
        // Arguments are read before the provider is taken, so a bad packet never holds a provider.
        Object p = delegate.getServiceProvider();
        if (p == null) {
            throw new ServiceException(ServiceException.BAD_SERVICE_IMPLEMENTATION, "no service provider for " + getInterfaceClass().getName());
        }
        try {
            // Set right before the invoke so the provider can see which connection made this call.
            delegate.setConnection(conn);
            return (Serializable) m.invoke(p, args);
        } catch (InvocationTargetException e) {
            // A ServiceException thrown by the service goes back unchanged; any other cause
            // becomes GENERIC with the cause's text.
            if (e.getCause() instanceof ServiceException) {
                throw (ServiceException) e.getCause();
            }
            throw new ServiceException(ServiceException.GENERIC, String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            throw new ServiceException(ServiceException.GENERIC, e.toString());
        } finally {
            // Runs on success and on every failure after the provider was taken; the null-provider
            // throw happens before this try.
            delegate.releaseServiceProvider(p);
        }
    }
}
