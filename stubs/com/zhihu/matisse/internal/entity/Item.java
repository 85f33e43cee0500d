/* Stand-in for Matisse's Item: one picked file as filters see it, its Uri, MIME type and size in bytes. */
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public final class Item {
    public final Uri uri;
    public final String mimeType;
    public final long size;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }

    public Uri getContentUri() {
        return uri;
    }
}
