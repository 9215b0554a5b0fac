/*
 * Starts BESL services on the server side and hands out client proxies on the client side. On the
 * server side, startServer gives MainUtil an initializer. That initializer reads the BeslService
 * annotation for its prefix, lets the ServerDelegate initialise itself and build the DefServer,
 * and registers one ServiceInvocationHandlerServer on that server. The delegate's postStart hook
 * is forwarded afterwards. On the client side, every getClient and setClient overload goes through
 * BeslClientFactory, whose cache is keyed by the interface name plus an optional name.
 */
package com.d2.core.client.proxy;

import com.d2.core.serv.thrserver.DefServer;
import com.d2.core.serv.thrserver.MainUtil;
import com.d2.core.serv.thrserver.ServiceConfig;
import com.d2.core.serv.thrserver.ServiceInitializer;
import com.d2.util.PropsFile;

public class BESL
{
    /**
     * Start server hosting for a particular service implementation.
     * Usage should be as follows:
     * <code>
     *   class MyServiceImpl implements MyService {
     *   public static void main(String[] args)
     *      {
     *        BESL.startServer(MyService.class, new ServerDelegate<MyService>());
     *      }
     *   }
     * </code>
     */
    public static <T> void startServer(Class<? extends Object> service, ServerDelegate<T> delegate) {
        MainUtil.doMain(createInitializer(service, delegate));
    }

    public static <T> ServiceInitializer createInitializer(final Class<? extends Object> service, final ServerDelegate<T> delegate) {
        return new ServiceInitializer(){
            @Override
            public ServiceConfig init(PropsFile servProps) {
                // The annotation is read from the class passed in, not from its interfaces, so a
                // class without the annotation fails here before the delegate is touched.
                BeslService beslServiceAn = service.getAnnotation(BeslService.class);
                if (beslServiceAn == null) {
                    throw new IllegalArgumentException("Service must define a BeslService annotation");
                }
                String servicePrefix = beslServiceAn.serviceType();

                // init runs before getServer, so the delegate can prepare state that getServer
                // then uses.
                delegate.init(servProps);

                DefServer server = delegate.getServer(servicePrefix, servProps);
                ServiceInvocationHandlerServer handler = new ServiceInvocationHandlerServer(service, delegate);
                // One handler serves both codes. ClientDelegate sends -0x7a (that is, -122) by
                // default and switches ordered requests to 8.
                server.addHandler(-122, handler);
                server.addHandler(8, handler);

                return new ServiceConfig(servProps, servicePrefix, server);
            }

            @Override
            public void postStart() {
                delegate.postStart();
            }
        };
    }

    /**
     * Sets a client to be used for given service.
     *
     * @param service
     * @param client
     */
    public static <T> void setClient(Class<T> service, T client) {
        setClient(service, client, null);
    }

    public static <T> void setClient(Class<T> service, T client, String name) {
        BeslClientFactory.setClient(service, client, name);
    }

    public static <T> T getClient(Class<T> service) {
        // The cast picks the delegate overload rather than the named setClient-style signature;
        // the null is then replaced by a default ClientDelegate.
        return getClient(service, (ClientDelegate<T>) null);
    }

    public static <T> T getClient(Class<T> service, ClientDelegate<T> delegate) {
        return getClient(service, delegate, null);
    }

    /**
     * The delegate is only used when nothing is cached under the key yet; a cached or previously
     * set client is returned without consulting it.
     */
    public static <T> T getClient(Class<T> service, ClientDelegate<T> delegate, String name) {
        if (delegate == null) {
            delegate = new ClientDelegate<T>();
        }
        return BeslClientFactory.getClient(service, delegate, name);
    }
}
