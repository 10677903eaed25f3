package com.welranex.core.http.retrofit;

import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapterFactory;

/**
 * Adapter for values declared as Object (and the values of Map&lt;String, Object&gt;). Gson's own
 * one reads every JSON number as Double, so an id 123 would print as "123.0"; this one reads
 * whole numbers as Long and only the others as Double. Gson's Object adapter does the reading,
 * with that number policy.
 */
public final class ObjectTypeAdapter {

    public static final TypeAdapterFactory FACTORY =
            com.google.gson.internal.bind.ObjectTypeAdapter.getFactory(ToNumberPolicy.LONG_OR_DOUBLE);

    private ObjectTypeAdapter() {
    }
}
