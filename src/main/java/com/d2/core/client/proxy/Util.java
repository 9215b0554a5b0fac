package com.d2.core.client.proxy;

import com.d2.util.Props;
import com.d2.util.PropsFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/** 
 * This class holds fine BESL static util functions 
 */
public final class Util {
    /**
     * Interface UID is a long computed with a secure hash variant.
     * <P>
     * The hash value is computed over a stream of name tokens obtained by sorting all methods by signatures (name, followed by
     * parameter types, followed by return type).
     */
    public static long getInterfaceUID(Class<?> serviceInterface) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            Method[] methods = serviceInterface.getMethods();
            SortedSet<Method> methodSet = new TreeSet<Method>(new Comparator<Method>() {
                public int compare(Method m1, Method m2) {
                    return m1.toString().compareTo(m2.toString());
                }
            });
            methodSet.addAll(Arrays.asList(methods));
            for (Iterator<Method> it = methodSet.iterator(); it.hasNext(); ) {
                Method method = it.next();
                dataOut.writeUTF(method.toString());
            }
            dataOut.flush();
            // Any failure, such as a missing digest algorithm, yields 0 rather than an exception,
            // so such interfaces all share UID 0.
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] hashBytes = md.digest(byteOut.toByteArray());
            long hash = 0L;
            final int shift = 8;
            // Takes the first 8 digest bytes with byte 0 as least significant: bytes 01 02 ... 08
            // give 0x0807060504030201.
            for (int i = Math.min(hashBytes.length, shift) - 1; i >= 0; i--) {
                hash = (hash << shift) | (hashBytes[i] & 0xFF);
            }
            return hash;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * per-thread override of the environment properties
     */
    private static ThreadLocal<PropsFile> propertiesHolder = new ThreadLocal<PropsFile>();

    /**
     * sets a properties file to be used as an override for naming service properties
     * properties must be set on the same thread before NamingService is instantiated
     *
     * @param props
     */
    @SuppressWarnings({"JavaDoc", "UnusedDeclaration"})
	public static void setEnvPropsOverride(PropsFile props) {
        // The override is per thread; it affects only clients initialised on this thread and stays
        // until erased.
        propertiesHolder.set(props);
    }

    /**
     * returns property file used as an override for
     * naming service configuration
     *
     * @return
     */
    public static PropsFile getEnvPropsOverride() {
        PropsFile result = propertiesHolder.get();
        if (result == null) {
            // Without a thread override, the shared environment properties are used.
            result = Props.instance().getEnvProps();
        }
        return result;
    }

    /**
     * erases any override properties used for naming service
     */
    public static void eraseEnvPropsOverride() {
        propertiesHolder.remove();
    }
}
