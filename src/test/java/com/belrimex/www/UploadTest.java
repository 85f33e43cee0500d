/*
 * Robolectric tests that drive UploadActivity the way its caller starts it. Each test launches the
 * main screen through AppDriver, starts the upload screen with an intent naming picture files,
 * waits for the rows and then taps the screen's controls. What the screen hands back arrives
 * through the static XzConfig.localJsCallback, which setUp points at the page list, so a test
 * reads the registered files from the JSON array in its first entry. AppDriver's waitFor and
 * settle let the background uploads and server replies finish before a test checks anything.
 */
package com.belrimex.www;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrimex.www.actupload.UploadActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The upload screen, started with the files to send as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private AppDriver app;
    /** What reaches the page through the callback of its last bridge call. */
    private final List<String> page = new ArrayList<>();

    @Before
    public void setUp() {
        app = new AppDriver();
        app.launchMain();
        XzConfig.localJsCallback = page::add;
    }

    @After
    public void forgetPage() {
        // The field is static and outlives this test instance; clearing it keeps later tests from
        // appending to a list nobody reads.
        XzConfig.localJsCallback = null;
    }

    @Test
    public void uploadsEachFileToStorageAndSubmitRegistersThemForThePage() throws Exception {
        // The two pictures get different second arguments so that their uploaded sizes differ,
        // which the size set at the end relies on.
        UploadActivity screen = open(AppDriver.picture("DCIM/Camera/photo.jpg", 300), AppDriver.picture("DCIM/Camera/shop.front.jpg", 500));
        View rows = screen.findViewById(R.id.recyclerView_uploadAct);
        // A row shows the name without its last extension, the progress and the delete label, so
        // "shop.front.jpg" becomes "shop.front". Waiting for "100%" on both rows means both
        // uploads finished before submit.
        app.waitFor(() -> AppDriver.texts(rows).equals(Arrays.asList("photo", "100%", "删除", "shop.front", "100%", "删除")));
        screen.findViewById(R.id.submit_tv).performClick();
        // Submit replies asynchronously; the wait ends once the callback has delivered a string.
        app.waitFor(() -> !page.isEmpty());
        assertTrue(screen.isFinishing());
        JSONArray registered = new JSONArray(page.get(0));
        assertEquals(2, registered.length());
        List<String> names = new ArrayList<>();
        Set<Long> sizes = new HashSet<>();
        for (int i = 0; i < registered.length(); i++) {
            JSONObject file = registered.getJSONObject(i);
            names.add(file.getString("name"));
            assertTrue(file.toString(), file.getString("file").endsWith(".jpg") && file.getString("fileId").startsWith("f"));
            assertEquals(XzConfig.xzQiNiuUrl + file.getString("file"), file.getString("src"));
            // Downloading src must give exactly "size" bytes, so the reported size is that of the
            // stored file.
            assertEquals(file.getLong("size"), AppDriver.fetch(file.getString("src")).length);
            sizes.add(file.getLong("size"));
        }
        // The set keeps one entry per distinct value, so 2 means the two reported sizes differ.
        assertEquals("pictures of different widths keep different sizes", 2, sizes.size());
        // Compared as sets because entry order is not checked; unlike the row labels, names keep
        // their extension.
        assertEquals(new HashSet<>(Arrays.asList("photo.jpg", "shop.front.jpg")), new HashSet<>(names));
    }

    @Test
    public void deletedRowsAreNotRegisteredAfterTheRowsBelowMoveUp() throws Exception {
        UploadActivity screen = open(AppDriver.picture("DCIM/Camera/photo.jpg", 80), AppDriver.picture("DCIM/Camera/shop.front.jpg", 90),
                AppDriver.picture("DCIM/Camera/IMG_0003", 100));
        View rows = screen.findViewById(R.id.recyclerView_uploadAct);
        app.waitFor(() -> AppDriver.texts(rows).equals(Arrays.asList("photo", "100%", "删除", "shop.front", "100%", "删除", "IMG_0003", "100%", "删除")));
        // The middle row goes first, so the last row moves up into its place before it is deleted
        // too; AppDriver.row finds a row by its label, so the second tap still reaches IMG_0003.
        for (String name : new String[]{"shop.front", "IMG_0003"}) {
            app.tap(AppDriver.row(rows, name), "删除");
            app.tap(ShadowDialog.getLatestDialog(), "确定");
        }
        assertEquals(Arrays.asList("photo", "100%", "删除"), AppDriver.texts(rows));
        screen.findViewById(R.id.submit_tv).performClick();
        app.waitFor(() -> !page.isEmpty());
        JSONArray registered = new JSONArray(page.get(0));
        assertEquals(registered.toString(), 1, registered.length());
        assertEquals("photo.jpg", registered.getJSONObject(0).getString("name"));
    }

    @Test
    public void failuresEndTheWaitAndTellTheUser() throws Exception {
        UploadActivity screen = open(AppDriver.picture("DCIM/Camera/photo.jpg", 80));
        app.waitFor(() -> AppDriver.texts(screen.findViewById(R.id.recyclerView_uploadAct)).contains("删除"));
        // The server stays down for the rest of this test.
        AppDriver.serverDown();
        screen.findViewById(R.id.submit_tv).performClick();
        app.settle();
        assertFalse("no spinner once the request failed", screen.progressDialog.isShowing());
        assertFalse(screen.isFinishing());
        // A second screen started while the server is down cannot get its upload token and shows
        // the failure as a toast.
        open(AppDriver.picture("DCIM/Camera/shop.jpg", 80));
        assertEquals("no upload token, no upload", "上传失败", AppDriver.toast());
    }

    @Test
    public void backAsksBeforeLeavingAndStaysWhenTheUserSaysNo() throws Exception {
        UploadActivity screen = open(AppDriver.picture("DCIM/Camera/photo.jpg", 80));
        screen.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("关闭后上传的文件将会被删除", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        // Cancel closes the dialog and leaves this screen in front.
        ask.findViewById(R.id.dialog_cancel).performClick();
        app.settle();
        assertFalse(ask.isShowing());
        assertSame(screen, app.current());
        screen.findViewById(R.id.back_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_submit).performClick();
        app.settle();
        assertTrue(screen.isFinishing());
    }

    private UploadActivity open(File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        // The count goes in as a string, not an int, beside the path array and fixed values for
        // media type, compression, app, user, an empty watermark and no cropping.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)
                .putExtra(Constant.XZ_BUNDLE_IMAGE, paths)
                .putExtra("count", String.valueOf(files.length))
                .putExtra("mediaType", "img")
                .putExtra("iscompress", true)
                .putExtra("type", "image")
                .putExtra("appId", "belrimex")
                .putExtra("userId", "u1001")
                .putExtra("watermark", "")
                .putExtra("IsCropActivity", false);
        return app.start(intent);
    }
}
