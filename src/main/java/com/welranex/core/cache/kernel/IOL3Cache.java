/*
 * Chains the levels that L3Cache builds, in list order: a read returns the first non-null level,
 * while writes and clears reach every level.
 */
package com.welranex.core.cache.kernel;

public abstract class IOL3Cache<T> extends L3Cache<T> {

    @Override
    public T getCache() {
        for (Cache<T> cache : mCaches) {
            T response = cache.getCache();
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    @Override
    public boolean saveCache(T t) {
        boolean saved = false;
        for (Cache<T> cache : mCaches) {
                // |= does not short-circuit, so every level is written, and the result is true if
                // any level saved.
                saved |= cache.saveCache(t);
        }
        return saved;
    }

    @Override
    public void clear() {
        for (Cache<T> cache : mCaches) {
            cache.clear();
        }
    }
}
