/*
 * Standalone entry point that initializes the service layer through ServiceInit, then writes one
 * fixed info log line and passes a startup message to GA.lan.
 */
package com.d2.core.client.alarm.conf;

import com.d2.core.client.service.ServiceInit;
import com.d2.util.log.GA;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Tester {

    private static Log m_log = LogFactory.getLog(Tester.class);
    
    public static void main(String[] args) {

    	ServiceInit.instance().init();
        
        m_log.info("aaaaaaaaaaaaaaaaaazz");
        
        GA.lan(" web server startup");
    }
}
