// Stand-in for Matisse's internal.entity.Item (com.zhihu.matisse, not served): one file the picker offers.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

import com.zhihu.matisse.MimeType;

public class Item {
    public final Uri uri;
    public final MimeType mimeType;

    public Item(Uri uri, MimeType mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public boolean isImage() {
        return mimeType.isImage();
    }
}
