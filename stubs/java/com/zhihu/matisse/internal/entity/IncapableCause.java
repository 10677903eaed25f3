// Stand-in for Matisse's internal.entity.IncapableCause (com.zhihu.matisse, not served): why an item can't be picked.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public final String message;

    public IncapableCause(String message) {
        this.message = message;
    }
}
