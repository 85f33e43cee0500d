/* Stand-in for Matisse's SelectionCreator: the picker's options, and forResult, which opens the system picker
 * (ACTION_GET_CONTENT for the chosen types, several at once when more than one may be picked), offering the camera
 * beside it when capture is on with a CaptureStrategy. Options that only shape Matisse's own grid screen (theme,
 * countable, original, grid size, orientation, thumbnail scale, image engine) have nothing to shape in the system
 * picker and are accepted as they come. */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private final List<Filter> filters = new ArrayList<>();
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private int maxSelectable = 1;
    private Context appContext;
    private File captureFile;
    private Uri captureUri;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator theme(int themeId) {
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /**
     * Ignored here. In Matisse it lets the grid show only one media type when the chosen types are
     * all images or all videos. The system picker here is narrowed by setType in forResult
     * instead.
     */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null");
        }
        filters.add(filter);
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        appContext = activity.getApplicationContext();
        String[] types = new String[mimeTypes.size()];
        boolean images = false;
        boolean videos = false;
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.toString();
            images |= type.toString().startsWith("image/");
            videos |= type.toString().startsWith("video/");
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(images && !videos ? "image/*" : videos && !images ? "video/*" : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Intent chooser = Intent.createChooser(pick, null);
        Intent camera = capture && images ? cameraIntent(activity) : null;
        if (camera != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        Matisse.requested(this);
        Fragment fragment = matisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(chooser, requestCode);
        } else {
            activity.startActivityForResult(chooser, requestCode);
        }
    }

    /** The camera, writing a JPEG named by the time into Pictures; null when the authority cannot serve that file. */
    private Intent cameraIntent(Context context) {
        // With capture on and no CaptureStrategy, this stub just leaves the camera out; Matisse's
        // own picker throws a RuntimeException in that case.
        if (captureStrategy == null) {
            return null;
        }
        File dir = captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        try {
            captureUri = FileProvider.getUriForFile(context, captureStrategy.authority, file);
        } catch (IllegalArgumentException e) {
            return null;
        }
        captureFile = file;
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        camera.setClipData(ClipData.newRawUri(null, captureUri));
        return camera;
    }

    /** The picked Uris that pass the filters, at most maxSelectable of them; the camera's photo when nothing else came. */
    List<Uri> accept(List<Uri> picked) {
        if (picked.isEmpty() && captureFile != null && captureFile.length() > 0) {
            picked.add(captureUri);
        }
        List<Uri> accepted = new ArrayList<>();
        for (Uri uri : picked) {
            IncapableCause cause = appContext == null ? null : check(uri);
            if (cause != null) {
                Toast.makeText(appContext, cause.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (accepted.size() < maxSelectable) {
                accepted.add(uri);
            } else {
                // Matisse stops extra picks inside its grid. This stub can only trim them after
                // the system picker returns, keeping the first maxSelectable that pass and showing
                // a toast.
                Toast.makeText(appContext, "最多只能选择" + maxSelectable + "个文件", Toast.LENGTH_SHORT).show();
                break;
            }
        }
        return accepted;
    }

    private IncapableCause check(Uri uri) {
        Item item = new Item(uri, mimeType(uri), size(uri));
        for (Filter filter : filters) {
            IncapableCause cause = filter.filter(appContext, item);
            if (cause != null) {
                return cause;
            }
        }
        return null;
    }

    private String mimeType(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return appContext.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    private long size(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = appContext.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
