/*
 * Lazily created, process-wide holders for one EsmService and one EsmAggregationService. On the
 * first get, or on a get after set(null), the holder reads esm.enabled from the environment
 * properties, which defaults to false. If enabled, it builds an off-thread wrapper around the
 * standard network implementation; otherwise it builds a dummy. set and setAggregationService can
 * inject replacements, for example before the first get. Both services are built from one cached
 * ServiceCfgNaming.
 */
package com.d2.core.client.esm;

import com.d2.core.client.service.ServiceCfgNaming;
import com.d2.core.client.service.ServiceCfgNamingFactory;
import com.d2.util.Props;
import com.d2.util.PropsFile;

/**
 * Global access to the ESM service
 */
public class EsmServiceSngl {

    private static EsmService          m_service = null;
    private static EsmAggregationService m_aggregationService = null;
    /**
     * Shared by both factory paths. The local variables named cfg in the create methods shadow
     * this field and only hold its value.
     */
    private static ServiceCfgNaming    cfg = null;

    public static synchronized void
    set(EsmService service) {
        m_service = service;
    }

    public static synchronized EsmService get() {

        if (m_service == null) {
            create();
        }

        return m_service;
    }

    private static boolean isEsmEnabled() {
        PropsFile envProps = Props.instance().getEnvProps();
        return envProps.getBoolean("esm.enabled", false);
    }

    /**
     * Called only from the synchronized get, so it runs under the class lock. The config is
     * fetched even when ESM is disabled and the dummy ignores it.
     */
    private static void create() {
        ServiceCfgNaming cfg = getServiceCfgNaming();
        if (isEsmEnabled()) {
            //  If esm is enabled, just wrap std service in an off thread svc.
            m_service = new EsmServiceOffThread(new EsmServiceStd(cfg));
        } else {
            m_service = new EsmServiceDummy();
        }
    }

    /**
     * Called from both create methods, each under the class lock. The config is created once with
     * the esm/esm defaults, but the trans container is reapplied on every call.
     */
    private static ServiceCfgNaming getServiceCfgNaming() {
        if (cfg == null)
            cfg = ServiceCfgNamingFactory.getDefaultServiceCfgNaming("esm", "esm");
        cfg.setTransProfileContainer(EsmConstants.getTransContainer());

        return cfg;
    }

    public static synchronized void setAggregationService(
        EsmAggregationService service) {
        m_aggregationService = service;
    }

    public static synchronized EsmAggregationService getAggregationService() {
        // A null service, whether never created or cleared through setAggregationService(null),
        // triggers a fresh build here.
        if (m_aggregationService == null) {
            createAggregationService();
        }
        return m_aggregationService;
    }

    private static void createAggregationService() {
        ServiceCfgNaming cfg = getServiceCfgNaming();
        if (isEsmEnabled()) {
            //  If esm is enabled, just wrap std service in an off thread svc.
            m_aggregationService =
                new EsmAggregationServiceOffThread(new EsmAggregationServiceStd(cfg));
        } else {
            m_aggregationService = new EsmAggregationServiceDummy();
        }
    }
}
