/*
 * Copies an asset file or a whole asset folder tree out of the APK into a folder on the device.
 * AssetToSD walks the tree by recursion, and copyFile streams each leaf file. Missing destination
 * folders are created along the way, and the copy stops with an IOException as soon as one cannot
 * be made.
 */
package com.belrimex.www.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 中的整个目录复制到存储目录
 */
public class AssetsCopyToSDCard {
    private final AssetManager mAssets;

    public AssetsCopyToSDCard(Context context) {
        mAssets = context.getAssets();
    }

    /**
     * 递归复制 assets/assetDir 到 destDir
     */
    public void AssetToSD(String assetDir, String destDir) throws IOException {
        // AssetManager.list gives no children for a plain file, so that case is copied as one
        // file. An empty folder also takes this branch.
        String[] children = mAssets.list(assetDir);
        if (children == null || children.length == 0) {
            copyFile(assetDir, new File(destDir));
            return;
        }
        File dir = new File(destDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        for (String child : children) {
            // Asset paths always use '/', while the destination path uses the platform separator.
            AssetToSD(assetDir + "/" + child, destDir + File.separator + child);
        }
    }

    /**
     * The parent folder is created first, so a single-file copy works even when destDir does not
     * exist yet.
     */
    private void copyFile(String assetPath, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (InputStream in = mAssets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
