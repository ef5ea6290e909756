/*
 * Stores a Sentry envelope in the given cache, with a null hint.
 */
package app.ui;

import io.sentry.SentryEnvelope;
import io.sentry.cache.IEnvelopeCache;

public final class EnvelopeCacheHelper {

    public EnvelopeCacheHelper() {
    }
    static public void storeDefault(IEnvelopeCache cache, SentryEnvelope envelope) {
        cache.store(envelope, null);
    }
}
