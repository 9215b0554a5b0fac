package com.d2.crypto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factory for MD5Encoders.   Maintains a cache of encoder instances internally, since in our case, the
 * implementation doesn't keep track ofnay state per call, so we can just reuse single instances of the encoders.
 *
 */
public class MD5EncoderFactory {

    private static MD5EncoderFactory ourInstance = new MD5EncoderFactory();

    /**
     * The cache is static, so all callers share one encoder per app id.
     */
    private static final Map<MD5AppId,MD5Encoder> cache = new ConcurrentHashMap<MD5AppId, MD5Encoder>();

    public static MD5EncoderFactory getInstance() {
        return ourInstance;
    }

    private MD5EncoderFactory() {
    }

    /**
     * @return the default MD5Encoder
     */
    public MD5Encoder factory() {
        return factory(MD5AppId.DEF);
    }

    /**
     * Each java App will have a specific ID, which is recorded in the MD5AppId enumeration.
     * From that, we look up a MD5Encoder instances that is cached for future requests for that app.
     * If we encounter an ID that hasn't been added, it will return null, so be sure to add any new APP IDs to
     * the enumeration and here.
     * @param id the id of the java app, never null
     * @return the MD5Encoder instance to use for this app, or null if no encoder has been set for an app id
     */
    public MD5Encoder factory(MD5AppId id) {
        // Checked first because ConcurrentHashMap.get throws on a null key.
        if (id == null) {
            return null;
        }

        // Get and put are not atomic, so two threads may each build an encoder; the later put wins
        // and each caller keeps its own. This relies on encoders holding no per-call state.
        MD5Encoder encoder = cache.get(id);

        // if there is none in cache, do the mappings below to figure out which MD5Encoder
        // instance to return for a given Java App.
        if (encoder == null) {

            switch (id) {

                // for any new apps, update this method
                case DEF:
                    encoder = new DefMD5Encoder();
                    cache.put(id, encoder);
                    break;

                // unknown java app asked for an MD5Encoder
                default:
                    // Nothing is cached for an unknown id, so each call repeats the lookup and
                    // returns null.
                    encoder = null;
                    break;
            }
        }

        return encoder;
    }
}
