/*
 * Robolectric tests for the bridge actions that choose, upload and preview files and scan codes,
 * all sent from the market page. Setup launches the main screen and opens the market tab. It
 * drains the requests started at launch and registers Media as the media store, so content Uris
 * the app reads resolve to files the test wrote. A test sends an action, then plays the device's
 * part. It answers the permission request, inspects the chooser with chooser() and returns a
 * result through pickResult. The page's answer is read from the scripts evaluated after a count
 * taken first. Upload tests wait with app.waitFor for work that finishes later, then compare the
 * stored bytes with the sent copy.
 */
package com.belrimex.www;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.belrimex.www.actbrowser.CustomBrowserActivity;
import com.belrimex.www.actpreviewimage.PreviewActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzConfig;
import com.belrimex.www.fragpageweb.PageWebFragment;
import com.belrimex.www.scanner.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing, uploading and previewing files and scanning codes, sent by a page's JS as the xzBridge actions. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * The three permissions the picker asks for; they are compared as a list, so their order
     * matters too.
     */
    private static final String[] STORAGE_AND_CAMERA = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private AppDriver app;
    private FragmentActivity act;
    private PageWebFragment page;

    @Before
    public void openMarketPage() {
        app = new AppDriver();
        act = app.launchMain();
        page = app.tab(act, "市场");
        ShadowActivity main = shadowOf(act);
        // getNextStartedActivityForResult removes each entry, so the later peek and get calls see
        // only the requests the test's bridge actions make.
        while (main.getNextStartedActivityForResult() != null) {
            continue; // the launch's own starts: none waits for a result
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The list is static, so it is emptied to make media ids start at 0 in each test.
        Media.files.clear();
    }

    @Test
    public void chooseFileAsksForStorageAndCameraThenAnswersWithThePickedPictures() throws Exception {
        // The bridge returns nothing at once; the answer comes through a callback after the
        // permission and the pick.
        assertTrue(app.bridge(page.getView(), "chooseFile", "{\"count\":3,\"mimeType\":\"image\"}").isEmpty());
        assertEquals(Arrays.asList(STORAGE_AND_CAMERA), Arrays.asList(shadowOf(act).getLastRequestedPermission().requestedPermissions));
        answerPermissions(true);
        Intent pick = chooser().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A count above 1 allows several picks; a count of 1 turns this off.
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File a = AppDriver.picture("DCIM/Camera/IMG_1.jpg", 40);
        File b = AppDriver.picture("DCIM/Camera/IMG_2.jpg", 60);
        // picked registers a and b as media ids 0 and 1, so the Uris resolve through Media.
        JSONObject answer = pickResult(Activity.RESULT_OK, picked(a, b));
        assertEquals("true", answer.getString("success"));
        JSONArray files = answer.getJSONArray("data");
        assertEquals(2, files.length());
        // Each entry's name is the file path, read through the DATA column, and its size is the
        // file's length.
        assertEquals(a.getPath(), files.getJSONObject(0).getString("name"));
        assertEquals(a.length(), files.getJSONObject(0).getLong("size"));
        assertEquals(b.getPath(), files.getJSONObject(1).getString("name"));
        assertTrue(files.getJSONObject(1).has("type") && files.getJSONObject(1).has("lastModified"));
    }

    @Test
    public void uploadOffersTheCameraForOnePictureAndAnswersWithThePhotoTaken() throws Exception {
        // A device's public Pictures folder lies in its external storage, and its FileProvider knows that storage only.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its resolved paths in this static cache per authority; clearing it
        // makes it read its roots again after the public directory moved.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        grantAll();
        app.bridge(page.getView(), "upload", "{\"count\":1,\"mimeType\":\"image\"}");
        Intent chooser = chooser();
        assertFalse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // For one picture the chooser offers the camera beside the gallery, as its first initial
        // intent.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo Uri lies under the provider's my_images path; its last segment is the file
        // name the app chose.
        assertEquals("content://com.belrimex.www.fileprovider/my_images/", output.toString().replace(output.getLastPathSegment(), ""));
        // A picture is written where the camera would save it, Pictures/<name> in external
        // storage, the folder that my_images maps to.
        File taken = AppDriver.picture("Pictures/" + output.getLastPathSegment(), 64);
        // RESULT_OK with no data means a photo was taken, so the app answers with the file it
        // named for the camera.
        JSONObject photo = pickResult(Activity.RESULT_OK, null).getJSONArray("data").getJSONObject(0);
        assertEquals(taken.getPath(), photo.getString("name"));
        assertEquals(taken.length(), photo.getLong("size"));
    }

    @Test
    public void pickerRulesVideosWithoutCameraAtMostNinePicturesAndNothingWhenCancelled() throws Exception {
        grantAll();
        app.bridge(page.getView(), "upload", "{\"count\":1,\"mimeType\":\"video\"}");
        Intent chooser = chooser();
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // For videos the chooser offers no camera.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        // A cancelled pick sends the page no answer at all, so pickResult returns null.
        assertNull(pickResult(Activity.RESULT_CANCELED, null));

        app.bridge(page.getView(), "chooseFile", "{\"count\":20,\"mimeType\":\"image\"}");
        chooser();
        File[] ten = new File[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = AppDriver.picture("DCIM/Camera/IMG_" + i + ".jpg", 20);
        }
        // The request asked for 20 and ten were picked, but the answer holds only 9 entries: nine
        // is the most the picker answers with.
        assertEquals(9, pickResult(Activity.RESULT_OK, picked(ten)).getJSONArray("data").length());
    }

    @Test
    public void refusedPermissionExplainsWhyAndOpensNoPicker() {
        app.bridge(page.getView(), "chooseFile", "{\"count\":1,\"mimeType\":\"image\"}");
        // Refusing leaves no request open: answerPermissions consumed the permission request, and
        // no picker follows, only the app's explaining dialog.
        answerPermissions(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该功能正常使用需要手机文件读写权限和相机权限，请允许！", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(act).peekNextStartedActivityForResult());
    }

    @Test
    public void uploadFileStoresASmallPictureInOnePostAndALargeOneInBlocksAndTellsThePageItsProgressAndKey() throws Exception {
        // A width of 720 gives a compressed copy under 1 MB and 1840 one over it; the check on the
        // sent file's length below confirms each side.
        for (int width : new int[]{720, 1840}) {
            File photo = AppDriver.picture("DCIM/Camera/IMG_" + width + ".jpg", width);
            // Marks where this round's scripts start, so each width reads only its own messages.
            int from = AppDriver.scripts(page.getView()).size();
            app.bridge(page.getView(), "uploadFile", "{\"token\":\"" + uploadToken() + "\",\"nameIndex\":\"" + photo.getPath() + "\"}");
            // The upload finishes later, and only the last message carries a non-empty key, so the
            // test waits for it.
            app.waitFor(() -> uploadMessages(from).stream().anyMatch(told -> !told.optString("key").isEmpty()));
            List<JSONObject> told = uploadMessages(from);
            int shown = 0;
            // Progress may repeat but never falls; it starts at 0 and ends at 100.
            for (JSONObject progress : told) {
                assertTrue(told.toString(), progress.getInt("progress") >= shown);
                shown = progress.getInt("progress");
            }
            assertEquals(0, told.get(0).getInt("progress"));
            assertEquals(100, shown);
            // what was sent is Luban's copy of the picture: over the 1 MB put threshold only for the large one
            File sent = newest(RuntimeEnvironment.getApplication().getCacheDir().listFiles((dir, name) -> name.startsWith("luban_")));
            assertEquals(width > 1000, sent.length() > 1024 * 1024);
            String key = told.get(told.size() - 1).getString("key");
            assertTrue(key, key.endsWith(".jpg"));
            // The key ends in .jpg, and fetching XzConfig.xzQiNiuUrl plus the key returns exactly
            // the compressed bytes.
            assertArrayEquals(Files.readAllBytes(sent.toPath()), AppDriver.fetch(XzConfig.xzQiNiuUrl + key));
        }
    }

    @Test
    public void uploadFileWithATokenWhoseSignatureIsWrongEndsInUploadFailed() throws Exception {
        String[] token = uploadToken().split(":");
        // The token has three colon-separated parts; reversing the second breaks it while keeping
        // the format.
        String forged = token[0] + ":" + new StringBuilder(token[1]).reverse() + ":" + token[2];
        File photo = AppDriver.picture("DCIM/Camera/IMG_9.jpg", 200);
        int from = AppDriver.scripts(page.getView()).size();
        app.bridge(page.getView(), "uploadFile", "{\"token\":\"" + forged + "\",\"nameIndex\":\"" + photo.getPath() + "\"}");
        // The failure is reported by toast, and every uploadFile message up to then carries an
        // empty key.
        app.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        for (JSONObject told : uploadMessages(from)) {
            assertEquals(told.toString(), "", told.getString("key"));
        }
    }

    @Test
    public void uploadFileRefusesAMissingPathAndAFileOverThirtyMegabytes() throws Exception {
        // An empty path is refused at once with a toast, before any upload starts.
        assertTrue(app.bridge(page.getView(), "uploadFile", "{\"token\":\"t\",\"nameIndex\":\"\"}").isEmpty());
        assertEquals("请重新选择", ShadowToast.getTextOfLatestToast());
        File big = new File(Environment.getExternalStorageDirectory(), "big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // One byte over 30 MB, just past the limit.
            f.setLength(30 * 1024 * 1024 + 1);
        }
        assertTrue(app.bridge(page.getView(), "uploadFile", "{\"token\":\"t\",\"nameIndex\":\"" + big.getPath() + "\"}").isEmpty());
        assertEquals("文件过大，请选择较小文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewImageOpensThePicturesAtTheCurrentOneAndSwipesOn() {
        String img = "\"http://img.app.sitehost.example/";
        // The current picture, b.png, is the second of three, so the index reads 2/3; one swipe
        // left moves to c.png and 3/3.
        app.bridge(page.getView(), "previewImage", "{\"current\":" + img + "b.png\",\"urls\":[" + img + "a.png\"," + img + "b.png\"," + img + "c.png\"]}");
        PreviewActivity preview = (PreviewActivity) app.current();
        TextView index = preview.findViewById(R.id.preview_index);
        assertEquals("2/3", index.getText().toString());
        swipeLeft(preview.findViewById(R.id.preview_pager));
        assertEquals("3/3", index.getText().toString());
    }

    @Test
    public void previewImageWithNoPicturesSaysTheDataIsWrong() {
        app.bridge(page.getView(), "previewImage", "{\"current\":\"\",\"urls\":[]}");
        // With no pictures the preview shows an error text instead of a pager.
        assertTrue(AppDriver.texts(app.current().getWindow().getDecorView()).contains("图片数据有误，无法预览"));
    }

    @Test
    public void qrScanAsksForTheCameraAndHandsAQrOfTypeTwoToThePage() throws Exception {
        app.bridge(page.getView(), "QRScan", "{}");
        // Scanning asks for the camera alone.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(act).getLastRequestedPermission().requestedPermissions));
        answerPermissions(true);
        CaptureActivity scanner = (CaptureActivity) app.current();
        // A blank 300x300 frame decodes to nothing: decodeFrame returns false and the hint asks
        // the user to aim and retry.
        assertFalse(scanner.decodeFrame(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        assertEquals("未识别到二维码或条码，请对准后重试", ((TextView) scanner.findViewById(R.id.capture_hint)).getText().toString());
        // JSON text with qrType 2 goes back to the page as the answer's data object, with success
        // true.
        JSONObject answer = scan(BarcodeFormat.QR_CODE, "{\"qrType\":2,\"shopId\":\"s2001\"}");
        assertEquals("s2001", answer.getJSONObject("data").getString("shopId"));
        assertTrue(answer.getBoolean("success"));
    }

    @Test
    public void qrScanOfAnotherTextOpensItAsALink() throws Exception {
        grantAll();
        app.bridge(page.getView(), "QRScan", "{}");
        // Text that is not such JSON sends the page no answer; it opens in CustomBrowserActivity
        // with the text as PAGE_URL.
        assertNull(scan(BarcodeFormat.QR_CODE, "http://shop.example.net/item/42"));
        assertTrue(app.current() instanceof CustomBrowserActivity);
        assertEquals("http://shop.example.net/item/42", app.current().getIntent().getStringExtra(Constant.PAGE_URL));
    }

    @Test
    public void scanBarCodeAnswersTheNumberRead() throws Exception {
        app.bridge(page.getView(), "ScanBarCode", "{}");
        // A linear EAN-13 code answers with the digits read, under barCode.
        JSONObject answer = scan(BarcodeFormat.EAN_13, "6901234567892");
        assertEquals("6901234567892", answer.getJSONObject("data").getString("barCode"));
    }

    // ---- the device's part ----

    /** The media store: content://media/external/images/media/<n> is the n-th file the test put in the gallery. */
    public static class Media extends AppDriver.Provider {
        /**
         * Static so that picked(), which is static too, and the provider instance share it; a
         * file's index is its media id.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri's id is the list index; an id never registered makes get throw.
            File file = files.get((int) ContentUris.parseId(uri));
            // A null projection gets the three default columns.
            String[] columns = projection != null ? projection
                    : new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // SIZE gives the length and DISPLAY_NAME the file name; any other column, DATA
                // included, gives the path.
                row[i] = columns[i].equals(OpenableColumns.SIZE) ? file.length()
                        : columns[i].equals(OpenableColumns.DISPLAY_NAME) ? file.getName() : file.getPath();
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is typed as JPEG, whatever the file holds.
            return "image/jpeg";
        }
    }

    /** The gallery's answer: the picked files as media-store Uris in the result's clip data. */
    private static Intent picked(File... files) {
        // The first Uri creates the clip and the rest are added as items; with no files the clip
        // stays null.
        ClipData clip = null;
        for (File file : files) {
            Media.files.add(file);
            // The id is the position the file was just added at.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.files.size() - 1);
            if (clip == null) {
                clip = ClipData.newRawUri(null, uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    private void grantAll() {
        // Granting on the application makes the permission checks pass without a request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE_AND_CAMERA);
    }

    /** The user's answer to the system's permission dialog, which then closes. */
    private void answerPermissions(boolean allow) {
        // The permission request appears as an activity started for a result with this action;
        // taking it here leaves the picker's request next in the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        app.answerPermissions(act, allow);
    }

    /** The system chooser the picker started; the request stays open for pickResult. */
    private Intent chooser() {
        // Peeking leaves the request queued so pickResult can take it.
        ShadowActivity.IntentForResult started = shadowOf(act).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        return started.intent;
    }

    /** Hands the chooser's result back and returns the page's answer (null when none came). */
    private JSONObject pickResult(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        int from = AppDriver.scripts(page.getView()).size();
        // The result goes to the activity with the same intent that started the chooser, so it
        // reaches the waiting request.
        shadowOf(act).receiveResult(started.intent, resultCode, data);
        // Runs the pending work, so the answer script is evaluated before the scripts are read.
        app.settle();
        return AppDriver.json(AppDriver.answer(AppDriver.scripts(page.getView(), from)));
    }

    /** Draws the code as the camera would see it, hands the frame to the scanner and returns the page's answer. */
    private JSONObject scan(BarcodeFormat format, String text) throws Exception {
        CaptureActivity scanner = (CaptureActivity) app.current();
        // QR codes are drawn 300x300 and linear codes 300x120.
        BitMatrix code = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Row-major: set modules are opaque black and the rest white; for a width of 300,
                // x=5 and y=2 lands at index 605.
                pixels[y * code.getWidth() + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        int from = AppDriver.scripts(page.getView()).size();
        // decodeFrame returns true once it reads the code.
        assertTrue(scanner.decodeFrame(Bitmap.createBitmap(pixels, code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888)));
        app.settle();
        return AppDriver.json(AppDriver.answer(AppDriver.scripts(page.getView(), from)));
    }

    private void swipeLeft(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at 80% of the width and moves left by 10% every 10 ms for six steps;
        // it lifts at 20% after 70 ms, a quick fling.
        float y = pager.getHeight() / 2f;
        float x = pager.getWidth() * 0.8f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.1f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.6f, y, 0));
        // Idling the main looper for a second lets the pager finish scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The data of the uploadFile messages the page got after its first from scripts. */
    private List<JSONObject> uploadMessages(int from) {
        List<JSONObject> out = new ArrayList<>();
        for (String message : AppDriver.messages(AppDriver.scripts(page.getView(), from))) {
            JSONObject json = AppDriver.json(message);
            // Only uploadFile messages count; for any other action the data is skipped.
            if ("uploadFile".equals(json.optString("action"))) {
                out.add(json.optJSONObject("data"));
            }
        }
        return out;
    }

    /** The newest of Luban's copies, named luban_<millis>.jpg. */
    private static File newest(File[] files) {
        // Name order matches time order while the millis keep the same number of digits;
        // orElseThrow fails when no copy exists.
        return Arrays.stream(files).max(Comparator.comparing(File::getName)).orElseThrow();
    }

    /** The upload token the stand-in server serves, as the page gets it. */
    private static String uploadToken() throws Exception {
        // A POST with an empty body; the token is the data field of the JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL(XzConfig.BASE_URL + "/uploadapi/getUploadToken").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("data");
        }
    }
}
