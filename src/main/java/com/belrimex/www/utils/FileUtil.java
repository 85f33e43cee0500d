/*
 * File helpers built around one stream copier, copy. getFileByUri turns a file or content Uri into
 * a readable File. For content it uses the media DATA path when readable, or else copies the
 * stream into the cache folder. saveToPhoto copies an http(s) URL or a local path into a Pictures
 * album and then asks the media scanner to index it. The rest check assets, write text into
 * private storage, and delete files or folders recursively.
 */
package com.belrimex.www.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 文件工具：assets 检查、Uri 转文件、保存图片到相册、保存文本、删除、通知媒体库
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * assets 中是否有该文件
     */
    public static boolean fileIsExitsAssets(Context context, String path) {
        // Opening and at once closing a stream is the existence test. Any IOException, such as a
        // missing asset, means false.
        try (InputStream ignored = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uri（file:// 或 content://）对应的本地文件；媒体库中没有路径的内容复制到缓存目录
     */
    public static File getFileByUri(Uri uri, Activity activity) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Any scheme other than file or content, such as http, returns null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        ContentResolver resolver = activity.getContentResolver();
        String displayName = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0 && !TextUtils.isEmpty(cursor.getString(dataIndex))) {
                    File file = new File(cursor.getString(dataIndex));
                    // The DATA column can name a path that this app may not read, so readability
                    // decides whether it is used.
                    if (file.canRead()) {
                        return file;
                    }
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    displayName = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // A failed query is only logged. The method still tries to copy the stream below,
            // named by a timestamp.
            LogUtils.e(TAG, "getFileByUri query: " + e);
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = String.valueOf(System.currentTimeMillis());
        }
        // getName strips any folder parts of the display name, so the copy always lands directly
        // in the cache folder. A later Uri with the same name overwrites the earlier copy.
        File target = new File(activity.getCacheDir(), new File(displayName).getName());
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            copy(in, target);
            return target;
        } catch (IOException e) {
            LogUtils.e(TAG, "getFileByUri copy: " + e);
            return null;
        }
    }

    /**
     * 把网络图片或本地图片保存到相册 Pictures/albumName，返回保存的文件；失败返回 null（在子线程调用）
     */
    public static File saveToPhoto(Activity activity, String url, String albumName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e(TAG, "saveToPhoto: cannot create " + dir);
            return null;
        }
        String name = Uri.parse(url).getLastPathSegment();
        // Example: ".../a/photo.png" is saved as "<millis>_photo.png". A last segment without a
        // dot becomes "<millis>.jpg".
        if (TextUtils.isEmpty(name) || !name.contains(".")) {
            name = System.currentTimeMillis() + ".jpg";
        } else {
            name = System.currentTimeMillis() + "_" + name;
        }
        File target = new File(dir, name);
        try (InputStream in = url.startsWith("http") ? new URL(url).openStream()
                : new FileInputStream(url.startsWith("file://") ? Uri.parse(url).getPath() : url)) {
            copy(in, target);
        } catch (IOException e) {
            LogUtils.e(TAG, "saveToPhoto: " + e);
            // A partial file from a failed copy is removed, so the album never keeps a broken
            // image.
            target.delete();
            return null;
        }
        scanFileAsync(activity, target.getAbsolutePath());
        return target;
    }

    /**
     * 把文本保存到应用私有目录 files/fileName
     */
    public static void saveStringToData(Context context, String content, String fileName) {
        // FileOutputStream without append replaces any earlier content of fileName.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e(TAG, "saveStringToData " + fileName + ": " + e);
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, so children are deleted first and only folders
        // recurse. A folder can be removed only once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            LogUtils.e(TAG, "delete failed: " + file);
        }
    }

    /**
     * 通知媒体库扫描该文件（新增或删除后调用）
     */
    public static void scanFileAsync(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
