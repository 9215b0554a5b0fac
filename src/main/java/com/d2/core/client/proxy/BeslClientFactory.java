package com.d2.core.client.proxy;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates service client proxies
 */
class BeslClientFactory {
    /**
     * Map of service clients, keyed by service interface name and optional service name
     */
    protected static final Map<String, Object> clientMap = new HashMap<String, Object>();

    /**
     * Returns the cached client for the service, creating it if needed
     */
    public static <T> T getClient(Class<T> service, ClientDelegate<T> delegate, String name) {
        // The whole lookup-and-create runs under the map lock, so concurrent callers for one key
        // get the same instance and the client is built only once.
        String clientKey = getClientKey(service, name);
        synchronized (clientMap) {
            T clientRetVal = (T) clientMap.get(clientKey);
            if (clientRetVal == null) {
                clientRetVal = createClient(service, delegate);
                clientMap.put(clientKey, clientRetVal);
            }
            return clientRetVal;
        }
    }

    /**
     * Replaces any cached client for the key, including one already handed out by getClient;
     * earlier holders keep the old instance.
     */
    public static <T> void setClient(Class<T> service, T client, String name) {
        String clientKey = getClientKey(service, name);
        synchronized (clientMap) {
            clientMap.put(clientKey, client);
        }
    }

    /**
     * Creates new client stub for service interface
     *
     * @param service
     * @return new client stub
     */
    private static <T> T createClient(Class<T> service, ClientDelegate<T> delegate) {
        T clientRetVal = (T) Proxy.newProxyInstance
                (service.getClassLoader(),
                        new Class[]{service},
                        new ServiceInvocationHandlerClient(service, delegate));
        // The delegate may wrap or replace the proxy; whatever it returns is what gets cached.
        clientRetVal = delegate.initClient(service, clientRetVal);

        return clientRetVal;
    }

    /**
     * Example: interface a.B with name "x" gives "a.B:x"; with a null name it gives "a.B".
     */
    private static String getClientKey(Class service, String name) {
        // A cacheKey is composed of the class name of the service interface and (optionally) the service name when one is provided.
        StringBuffer key = new StringBuffer();
        key.append(service.getName());
        if (name != null) {
            key.append(':');
            key.append(name);
        }
        return key.toString();
    }
}
