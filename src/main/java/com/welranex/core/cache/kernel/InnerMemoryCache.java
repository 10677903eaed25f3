package com.welranex.core.cache.kernel;

/**
 * Level one in WelranexIOL3Cache. getName reports the runtime class's simple name.
 */
public class InnerMemoryCache<T> implements Cache<T> {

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
