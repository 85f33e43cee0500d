/*
 * Screens GIF items in a Matisse picker against limits fixed at construction. It reads the image's
 * pixel size from its content URI without decoding the pixels, then compares that size and the
 * item's byte size with those limits. A returned IncapableCause blocks the item and carries the
 * message shown to the user, while null lets the item through.
 */
package com.belrimex.www.fragpageweb;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Set;

/**
 * The picker's rule for GIFs: at least minWidth x minHeight pixels and at most maxSize bytes.
 */
class GifSizeFilter extends Filter {
    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        // needFiltering compares the item's type with constraintTypes, so anything that is not a
        // GIF returns null here and is accepted.
        if (!needFiltering(context, item)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
        // allocates no bitmap.
        bounds.inJustDecodeBounds = true;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = context.getContentResolver().openInputStream(item.getContentUri())) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException e) {
            return new IncapableCause("无法读取该图片");
        }
        // A stream BitmapFactory cannot decode leaves outWidth and outHeight at -1, which falls
        // below any positive minimum and so is rejected here too.
        if (bounds.outWidth < minWidth || bounds.outHeight < minHeight || item.size > maxSize) {
            // The byte limit is shown in whole megabytes by integer division by Filter.K twice, so
            // any part of a megabyte is dropped.
            return new IncapableCause("GIF 图片需至少 " + minWidth + "x" + minHeight + " 像素，且不超过 " + maxSize / Filter.K / Filter.K + "M");
        }
        return null;
    }
}
