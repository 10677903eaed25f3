/*
 * Collection helpers that treat a null collection as empty, with size 0, so callers need no null
 * check of their own.
 */
package com.welranex.core.utils;

import java.util.Collection;

/**
 * 集合判空与长度
 */
public class DataUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 0 for null.
     */
    public static int getSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
