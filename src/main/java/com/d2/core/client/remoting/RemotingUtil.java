package com.d2.core.client.remoting;

import com.d2.core.client.proxy.BESL;
import com.d2.core.client.proxy.ClientDelegate;

/**
 * Builds remote service clients.
 */
public class RemotingUtil {
    /**
     * BESL.getClient with the ClientDelegate of the interface's own package where there is one
     * (alarm.ClientDelegate brings the queue and the HELLO greeter).
     */
    public static <T> T getService(Class<T> c) {
        ClientDelegate<T> d = null;
        try {
            // Looks for a class named ClientDelegate in the interface's package; if none is found,
            // d stays null and BESL uses the default.
            Class<?> dc = Class.forName(c.getPackage().getName() + ".ClientDelegate");
            // A class of that name that does not implement ClientDelegate is ignored.
            if (ClientDelegate.class.isAssignableFrom(dc)) {
                d = (ClientDelegate<T>) dc.getDeclaredConstructor().newInstance();
            }
        } catch (ClassNotFoundException e) {
            // the default delegate
        } catch (ReflectiveOperationException e) {
            // A delegate class that is found but cannot be built is an error, not a fallback; it
            // needs an accessible no-argument constructor.
            throw new IllegalStateException("cannot make client delegate for " + c.getName(), e);
        }
        return BESL.getClient(c, d);
    }
}
