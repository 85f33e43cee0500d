package com.belrimex.www.scanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.data.Constant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scanner: the camera hands it picture frames (decodeFrame), it reads a QR code or a 1D barcode in
 * them with ZXing and returns the text to the caller under Action_Str with Constant.SCAN_QR_RESULT.
 * A frame with no code in it leaves the scanner open for the next one.
 */
public class CaptureActivity extends AppCompatActivity {

    /** The result extra holding the text that was read. */
    public static final String Action_Str = "result_string";

    private final MultiFormatReader reader = new MultiFormatReader();
    private TextView hintView;
    /**
     * Set once a code is read. Later frames are then ignored, so the result is set and the screen
     * finished only once.
     */
    private boolean decoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        hintView = findViewById(R.id.capture_hint);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Limiting the formats and asking ZXing to try harder trades speed for fewer misses. UTF-8
        // is the charset ZXing assumes when it decodes byte content.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(
                BarcodeFormat.QR_CODE,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.CODABAR, BarcodeFormat.ITF));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    /** Reads a frame given as a picture. Returns whether a code was read (the scanner then closes). */
    public boolean decodeFrame(Bitmap frame) {
        if (frame == null) {
            return false;
        }
        Bitmap readable = frame;
        // Pixels of a HARDWARE bitmap cannot be read with getPixels, so a software ARGB_8888 copy
        // is read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && frame.getConfig() == Bitmap.Config.HARDWARE) {
            readable = frame.copy(Bitmap.Config.ARGB_8888, false);
        }
        int width = readable.getWidth();
        int height = readable.getHeight();
        // One int per pixel. For example, 1280x720 needs 921600 ints, about 3.7 MB.
        int[] pixels = new int[width * height];
        readable.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * Reads a camera preview frame (NV21/YUV420: the luminance plane first, width by height bytes).
     * Returns whether a code was read (the scanner then closes).
     */
    public boolean decodeFrame(byte[] yuv, int width, int height) {
        // Only the luminance plane is read, so width*height bytes are enough. For example, 640x480
        // needs 307200 of the 460800 bytes a full NV21 frame has.
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height) {
            return false;
        }
        // The crop is the whole frame, and false means the image is not mirrored.
        return decode(new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false));
    }

    private boolean decode(LuminanceSource source) {
        if (decoded || isFinishing()) {
            return false;
        }
        // The local-threshold binarizer is tried first. The global histogram one is a second
        // chance on the same source when the first finds nothing.
        Result result = read(new BinaryBitmap(new HybridBinarizer(source)));
        if (result == null) {
            result = read(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        }
        if (result == null) {
            // A failed frame only updates the hint. The scanner stays open for the next frame.
            hintView.setText(R.string.im_scan_not_found);
            return false;
        }
        decoded = true;
        Intent data = new Intent();
        data.putExtra(Action_Str, result.getText());
        setResult(Constant.SCAN_QR_RESULT, data);
        finish();
        return true;
    }

    private Result read(BinaryBitmap bitmap) {
        try {
            return reader.decodeWithState(bitmap);
        } catch (NotFoundException e) {
            return null;
        } finally {
            // This runs after every attempt, found or not, so no state carries over to the next
            // bitmap. The hints set in onCreate are kept.
            reader.reset();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This also runs for the back button, so every way out uses the same slide-out animation.
        overridePendingTransition(R.anim.push_keepstate, R.anim.push_right_out);
    }
}
