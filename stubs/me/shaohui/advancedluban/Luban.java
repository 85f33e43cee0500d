/* Stand-in for AdvancedLuban's Luban: compresses one picture into a JPEG in the cache dir, upright per its EXIF
 * orientation, and hands the new file to an RxJava 2 Observable (work on the io scheduler, result on the main thread).
 * The custom gear (4) keeps the size, down to a 2560-pixel long side, and lowers the quality until the file fits
 * setMaxSize (KB); the other gears scale the long side to 1280 pixels at quality 60. */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class Luban {
    private static final int THIRD_GEAR = 3;
    private static final int CUSTOM_GEAR = 4;

    private final Context context;
    private final File file;
    private int gear = THIRD_GEAR;
    private int maxSizeKb;

    private Luban(Context context, File file) {
        this.context = context.getApplicationContext();
        this.file = file;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    /** The largest file the custom gear may write, in KB. */
    public Luban setMaxSize(int maxSizeKb) {
        this.maxSizeKb = maxSizeKb;
        return this;
    }

    public Observable<File> asObservable() {
        return Observable.fromCallable(this::compressNow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private File compressNow() throws IOException {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        boolean custom = gear == CUSTOM_GEAR;
        int limit = custom ? 2560 : 1280;
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longSide / sample > limit * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        Matrix matrix = new Matrix();
        float scale = Math.min(1f, limit / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation(path));
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        int quality = custom ? 90 : 60;
        byte[] jpeg = jpeg(upright, quality);
        while (custom && maxSizeKb > 0 && jpeg.length > maxSizeKb * 1024L && quality > 10) {
            quality -= 10;
            jpeg = jpeg(upright, quality);
        }
        if (upright != bitmap) {
            upright.recycle();
        }
        bitmap.recycle();

        File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            stream.write(jpeg);
        }
        return out;
    }

    private static int rotation(String path) throws IOException {
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        return bytes.toByteArray();
    }
}
