/*
 * Static helpers that read BeslService attributes, so callers need not handle the annotation type
 * themselves.
 */
package com.d2.core.client.proxy;

/**
 * Util to retrieve attributes form beslService Annotation,
 * Wrapper around annotation to eliminate use of Annotation
 * classes
 *
 */
public class BeslServiceUtil {
    public static <T> String getServiceType(Class<T> service) {
        BeslService beslServiceAn = service.getAnnotation(BeslService.class);
        if (beslServiceAn != null) {
            return beslServiceAn.serviceType();
        } else {
            // Unlike getSubServiceType, a missing annotation is an error here.
            throw new IllegalArgumentException("ServiceInterface (" + service.getName() + ") does not have a BeslInterface annotation");
        }
    }

    public static <T> String getSubServiceType(Class<T> service) {
        String serviceType = null;

        BeslService beslServiceAn = service.getAnnotation(BeslService.class);
        if (beslServiceAn != null) {
            // With the annotation present this is never null, since it falls back to UNDEFINED;
            // null means there is no annotation.
            serviceType = beslServiceAn.subServiceType();
        }

        return serviceType;
    }

    public static Class getServiceClass(Class serviceProviderClass) {
        // Only the interfaces the class itself declares are checked, not superclasses' interfaces;
        // the first annotated one wins, and null means none.
        for (Class i : serviceProviderClass.getInterfaces()) {
            Object beslServiceAn = i.getAnnotation(BeslService.class);
            if (beslServiceAn != null) {
                return i;
            }
        }
        return null;
    }
}
