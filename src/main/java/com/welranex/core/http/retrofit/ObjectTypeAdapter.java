package com.welranex.core.http.retrofit;

import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapterFactory;

/**
 * Adapter for values declared as Object (and the values of Map&lt;String, Object&gt;). Gson's own
 * one reads every JSON number as Double, so an id 123 would print as "123.0"; this one reads
 * whole numbers as Integer (Long when too big for an int, as callers cast them with (int)) and
 * only the others as Double. Gson's Object adapter does the reading, with that number policy.
 */
public final class ObjectTypeAdapter {

    public static final TypeAdapterFactory FACTORY =
            com.google.gson.internal.bind.ObjectTypeAdapter.getFactory(in -> {
                Number number = ToNumberPolicy.LONG_OR_DOUBLE.readNumber(in);
                if (number instanceof Long && number.longValue() == number.intValue()) {
                    return number.intValue();
                }
                return number;
            });

    private ObjectTypeAdapter() {
    }
}
