/*
 * Holds the SunJCE provider as an enum constant and registers it with the JCA once, when the enum
 * initializes. A registration failure is logged, not thrown, and getProvider still returns the
 * instance.
 */
package com.d2.crypto;

import com.sun.crypto.provider.SunJCE;

import java.security.Provider;
import java.security.Security;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum CryptoProvider {

  SUN_JCE(new SunJCE());

  private Provider mProvider;

  CryptoProvider(Provider provider) {
    mProvider = provider;
    try {
      Security.addProvider(mProvider);
    }
    catch (Exception e) {
      Log log = LogFactory.getLog(CryptoProvider.class);
      log.error("Unable to initialize provider: " + provider, e);
    }
  }

  public Provider getProvider() {
    return mProvider;
  }
}
