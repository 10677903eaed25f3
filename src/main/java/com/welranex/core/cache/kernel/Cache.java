/*
 * Generic cache contract with a name, a read, a save that reports success, and a clear.
 */
package com.welranex.core.cache.kernel;

public interface Cache<T> {

    String getName();

    T getCache();

    boolean saveCache(T t);

    void clear();
}
