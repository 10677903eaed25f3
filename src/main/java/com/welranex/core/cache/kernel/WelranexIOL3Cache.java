/*
 * Supplies InnerMemoryCache, PersistenceCache and NetCache as levels one to three, with new
 * instances for each cache object.
 */
package com.welranex.core.cache.kernel;

public class WelranexIOL3Cache<T> extends IOL3Cache<T> {

    @Override
    public Cache<T> initL1Cache() {
        return new InnerMemoryCache<>();
    }

    @Override
    public Cache<T> initL2Cache() {
        return new PersistenceCache<>();
    }

    @Override
    public Cache<T> initL3Cache() {
        return new NetCache<>();
    }

}
