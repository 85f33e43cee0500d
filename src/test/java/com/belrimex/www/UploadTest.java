package com.belrimex.www;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belrimex.www.actupload.UploadActivity;
import com.belrimex.www.data.Constant;
import com.belrimex.www.data.XzConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 10: the upload screen, started with the files to send as its caller starts it. */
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
        XzConfig.localJsCallback = null;
    }

    @Test
    public void listsTheFilesUploadsEachAndSubmitsNoneThatFailedToReachStorage() throws Exception {
        UploadActivity screen = open(AppDriver.picture("DCIM/Camera/photo.jpg", 80), AppDriver.picture("DCIM/Camera/shop.front.jpg", 80));
        List<String> texts = AppDriver.texts(screen.findViewById(R.id.recyclerView_uploadAct));
        assertEquals(Arrays.asList("photo", "0%", "取消", "shop.front", "0%", "取消"), texts);
        app.waitFor(() -> ShadowToast.showedToast("上传失败"));
        screen.findViewById(R.id.submit_tv).performClick();
        app.settle();
        assertTrue(screen.isFinishing());
        assertTrue(page.toString(), page.isEmpty());
        assertTrue(ShadowToast.showedToast("上传失败"));
    }

    @Test
    public void backAsksBeforeLeavingAndStaysWhenTheUserSaysNo() throws Exception {
        UploadActivity screen = open(AppDriver.picture("DCIM/Camera/photo.jpg", 80));
        screen.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("关闭后上传的文件将会被删除", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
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
