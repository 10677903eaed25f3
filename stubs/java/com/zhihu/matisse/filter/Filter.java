// Stand-in for Matisse's filter.Filter (com.zhihu.matisse, not served): a caller's rule that may refuse a picked item.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    /** The types this filter looks at; null means every type. */
    protected abstract Set<MimeType> constraintTypes();

    /** null lets the item be picked, else the reason it can't be. */
    public abstract IncapableCause filter(Context context, Item item);

    /** Asks the filter about the item when its type is one the filter looks at. */
    public IncapableCause check(Context context, Item item) {
        Set<MimeType> types = constraintTypes();
        return types == null || types.contains(item.mimeType) ? filter(context, item) : null;
    }
}
