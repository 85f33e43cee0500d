/* Stand-in for the GlideApp class generated in Matisse's package: GlideApp.with(context) is Glide 4's own request manager. */
package com.zhihu.matisse;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideApp {
    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
