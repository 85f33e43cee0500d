/*
 * Turns an image file into JPEG bytes for upload in three steps. It reads only the bounds to pick
 * a power-of-two decode sample size, scales the decoded bitmap so its long side is at most
 * MAX_SIDE, then lowers JPEG quality in steps of 10 until the output fits MAX_BYTES.
 */
package com.belrimex.www.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class CompressImageUtil {
    /** 长边最大像素 */
    private static final int MAX_SIDE = 1280;
    /** 压缩后的目标大小 */
    private static final int MAX_BYTES = 200 * 1024;

    /**
     * 按比例缩小到长边不超过 MAX_SIDE，再降低 JPEG 质量直到不超过 MAX_BYTES（质量不低于 10）
     */
    public static byte[] getimage(String srcPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // If the file cannot be read as an image, outWidth is -1, so the loop below keeps
        // sampleSize 1. The second decode then returns null and triggers the IOException.
        BitmapFactory.decodeFile(srcPath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: a long side of 4000 gives 4000/2 = 2000 ≥ 1280, so sampleSize becomes 2. Then
        // 4000/4 = 1000 < 1280 stops the loop, and decoding yields about 2000 px.
        while (longSide / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + srcPath);
        }
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_SIDE) {
            // Continuing the example, 1280/2000 = 0.64 scales a 2000x1500 bitmap to 1280x960.
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap may return the same object. Recycling it in that case would
            // destroy the bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 90, 80, and so on down to 10, so there are at most eight recompressions. If
        // 10 is still over MAX_BYTES, that last result is returned anyway.
        while (out.size() > MAX_BYTES && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return out.toByteArray();
    }
}
