/* Stand-in for Matisse's entry point: from(activity or fragment).choose(types) starts a SelectionCreator, and
 * obtainResult(data) reads the picked Uris back from the result Intent in onActivityResult. */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static SelectionCreator lastRequest;

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private Matisse(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    /** The result comes back to the fragment's onActivityResult. */
    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * The Uris picked: every item of the result's clip data, or its data Uri, or, when the camera answered, the photo
     * it wrote. They pass the last request's filters and count limit.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> picked = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                Uri uri = data.getClipData().getItemAt(i).getUri();
                if (uri != null) {
                    picked.add(uri);
                }
            }
        } else if (data != null && data.getData() != null) {
            picked.add(data.getData());
        }
        // Filters and the count limit act here, on return; Matisse's own grid applies them while
        // the user picks.
        return lastRequest == null ? picked : lastRequest.accept(picked);
    }

    static void requested(SelectionCreator request) {
        lastRequest = request;
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }
}
