package com.welranex.core.cache.kernel;

/**
 * Level two in WelranexIOL3Cache, read after the in-memory level and before NetCache.
 */
public class PersistenceCache<T> implements Cache<T> {

    private T cache;

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public T getCache() {
        return null;
    }

    @Override
    public boolean saveCache(T t) {
        return false;
    }

    @Override
    public void clear() {

    }
}
