/* Stand-in for Matisse's Filter: a rule a picked file must pass; the stand-in picker drops files it rejects and shows
 * the reason. A filter names the types it applies to and answers a cause for a file it rejects, null for one it accepts. */
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {
    public static final int K = 1024;

    protected abstract Set<MimeType> constraintTypes();

    public abstract IncapableCause filter(Context context, Item item);

    /** Whether the item is of one of the types this filter applies to. */
    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            // Unlike Matisse, no extension check; null types never match.
            if (type.toString().equals(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
