/*
 * Wraps a BitmapCache so that only one entry is kept per comparator-equal key; every call except
 * put passes straight to the delegate.
 */
package app.ui;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.Comparator;

/**
 * Before putting a bitmap, removes any entry whose key the comparator considers equal.
 */
public class KeyedBitmapCache implements BitmapCache {
    public final BitmapCache cache;
    public final Comparator<String> keyComparator;

    public KeyedBitmapCache(BitmapCache delegate, Comparator<String> keyComparator) {
        this.cache = delegate;
        this.keyComparator = keyComparator;
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public boolean put(String k, Bitmap v) {
        // Holding the delegate's monitor, scans its keys and drops the first one the comparator
        // rates equal; with a case-insensitive comparator, putting "A" removes an existing "a".
        synchronized (cache) {
            String key = null;
            for (String ok : cache.keys()) {
                if (keyComparator.compare(k, ok) == 0) {
                    key = ok;
                    break;
                }
            }
            if (key != null) {
                cache.remove(key);
            }
        }
        // The new entry is stored after the monitor is released, and the delegate's result is
        // returned.
        return cache.put(k, v);
    }

    @Override
    public Bitmap remove(String k) {
        return cache.remove(k);
    }

    @Override
    public Bitmap get(String k) {
        return cache.get(k);
    }

    @Override
    public Collection<String> keys() {
        return cache.keys();
    }
}
