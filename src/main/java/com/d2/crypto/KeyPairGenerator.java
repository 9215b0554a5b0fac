package com.d2.crypto;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to instantiate implementations of java.security.KeuPairGenerator (e.g., DSA, RSA, etc)
 *
 */
public abstract class KeyPairGenerator {

    private static final Log mLog = LogFactory.getLog(KeyPairGenerator.class);

    /**
     * Returns a KeyPairGenerator using the default provider
     *
     * @param alg The algorithm to use
     */
    public static KeyPairGenerator instance(KeyPairAlg alg) {
        // Returns null when the algorithm is unavailable, so callers must check.
        return instance(alg, null);
    }

    /**
     * Returns a KeyPairGenerator with a particular provider
     *
     * @param alg      The algorithm to use
     *
     * @param provider The provider id; null implies use default
     *
     */
    public static KeyPairGenerator instance(KeyPairAlg alg, CryptoProvider provider) {
        // Each call builds a new JDK generator; none is cached.
        return p_jdkKeyPairGenerator(alg, provider);
    }

    /** Must be called before generating key pair - points to implementation usually */
    public abstract void initialize(int size);

    public abstract KeyPair getKeyPair();

    /*
    * Private methods
    */

    private static KeyPairGenerator p_jdkKeyPairGenerator(KeyPairAlg alg, CryptoProvider provider) {

        try {

            java.security.KeyPairGenerator instance;

            if (provider == null){
                instance = java.security.KeyPairGenerator.getInstance(alg.getCode());
            }else
            {
                // The Provider object is passed directly, so lookup does not depend on the
                // provider's registered name.
                instance = java.security.KeyPairGenerator.getInstance(alg.getCode(), provider.getProvider());
            }

            return new JdkKeyPairGenerator(instance);
        }
        catch (NoSuchAlgorithmException e) {
            // The exception is logged and turned into null, leaving callers to handle an
            // unsupported algorithm.
            mLog.warn("unable to instantiate default KeyPairGenerator", e);
            return null;
        }
    }

    /**
     * Wrapper class for java.security.KeyPairGenerator
     */
    public static class JdkKeyPairGenerator extends KeyPairGenerator {

        private java.security.KeyPairGenerator mGenerator;

        public JdkKeyPairGenerator(java.security.KeyPairGenerator generator) {
            mGenerator = generator;
        }

        @Override
        public void initialize(int size) {
            // The meaning of size depends on the algorithm, for example modulus bits for RSA.
            mGenerator.initialize(size);
        }

        @Override
        public KeyPair getKeyPair() {
            // Each call generates a new key pair.
            return mGenerator.generateKeyPair();
        }

    }

}
