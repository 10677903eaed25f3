/*
 * Builds a three-level cache list by calling the subclass factory methods in level order during
 * construction.
 */
package com.welranex.core.cache.kernel;

import java.util.ArrayList;
import java.util.List;

public abstract class L3Cache<T> implements Cache<T> {

    List<Cache<T>> mCaches = new ArrayList<>();

    /**
     * The factories run from this constructor, before subclass field initializers, so their
     * implementations must not rely on subclass fields.
     */
    public L3Cache() {
        mCaches.add(initL1Cache());
        mCaches.add(initL2Cache());
        mCaches.add(initL3Cache());
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public abstract T getCache();

    @Override
    public abstract boolean saveCache(T t);

    public abstract Cache<T> initL1Cache();

    public abstract Cache<T> initL2Cache();

    public abstract Cache<T> initL3Cache();

}
