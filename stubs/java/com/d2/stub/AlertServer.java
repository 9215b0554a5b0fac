package com.d2.stub;

import com.d2.core.client.alarm.AlertServiceWorker;
import com.d2.core.client.proxy.BESL;
import com.d2.core.client.proxy.ServerDelegate;
import com.d2.core.client.service.HelloInfo;
import com.d2.util.log.Alarm;
import com.d2.util.log.noc.NocAlert;

/**
 * Stand-in for the alert server, which is not part of this code base. It hosts AlertServiceWorker
 * through BESL on serv prop alarm.port and prints each hello, alarm and NOC alert it receives.
 */
public class AlertServer implements AlertServiceWorker {

    public void hello(HelloInfo info) {
        System.out.println("HELLO " + info);
    }

    public void log(Alarm alarm) {
        System.out.println("ALARM " + alarm);
    }

    public void sendNocAlert(NocAlert nocAlert) {
        System.out.println("NOC " + nocAlert);
    }

    public static void main(String[] args) {
        final AlertServer provider = new AlertServer();
        BESL.startServer(AlertServiceWorker.class, new ServerDelegate<AlertServiceWorker>() {
            public AlertServiceWorker getServiceProvider() {
                return provider;
            }
        });
    }
}
