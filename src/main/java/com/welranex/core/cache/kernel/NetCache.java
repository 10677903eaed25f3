package com.welranex.core.cache.kernel;

/**
 * Level three in WelranexIOL3Cache, consulted last when earlier levels return null.
 */
public class NetCache<T> implements Cache<T> {

    private T cache;

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public T getCache() {
        return cache;
    }

    @Override
    public boolean saveCache(T t) {
        return false;
    }

    @Override
    public void clear() {

    }
}
