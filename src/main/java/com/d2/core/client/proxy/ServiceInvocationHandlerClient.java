/*
 * Dynamic proxy handler that turns each call on a client proxy into a packet. The packet holds the
 * interface UID, the method's request code, the argument count and each argument serialised in
 * order. It is passed to the delegate together with the method's TransactionAnnotation. The
 * constructor gives the delegate the transaction container and this handler before
 * BeslClientFactory calls initClient.
 */
package com.d2.core.client.proxy;

import com.d2.io.WPacket;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Dynamic proxy handler for BESL clients
 *
 */
@SuppressWarnings("unchecked")
public class ServiceInvocationHandlerClient extends ServiceInterfaceHandler implements InvocationHandler {
    private ClientDelegate delegate;

    public ServiceInvocationHandlerClient(Class<?> serviceInterface, ClientDelegate aDelegate) throws IllegalArgumentException{
        super(serviceInterface);
        this.delegate = aDelegate;
        this.delegate.setTransactionContainer(getTransContainer());
        this.delegate.setInterfaceHandler(this);
    }

    @SuppressWarnings({"UnnecessaryUnboxing"})
	public Object invoke(@SuppressWarnings("unused")final Object proxy, final Method method, final Object[] args) throws Throwable {
        int reqByte = getRequestByte(method);
        // Java passes null instead of an empty array for no-argument methods, and this counts that
        // as zero.
        int length = (args != null ? args.length : 0);

        final WPacket wp = new WPacket();
        wp.writeLongNx(getInterfaceSerialVersion());
        wp.writeIntNx(reqByte);
        wp.writeIntNx(length);
        for (int i = 0; i < length; i++) {
            // An argument that is not Serializable fails the cast with ClassCastException before
            // anything is sent.
            wp.writeSerializable((Serializable) args[i]);
        }

        return delegate.processRequest(wp, reqByte, getTransactionAnnotation(method));
    }
}
