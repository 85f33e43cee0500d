/*
 * Robolectric tests of the video screens a page opens through bridge calls and of the SharedDialog
 * share sheet shown over a video. openPage launches the main screen and keeps the view of its "市场"
 * tab; sheet() reuses that page, logs in with a session, opens the detail of v7001 if it is not
 * already in front and shows the sheet with that video as the server's list gives it. After each
 * action video() asks the stub server again, so tests check the server's counters and lists, not
 * only the sheet. Shares go through UMShareAPI, whose last ShareAction a test reads back.
 */
package com.belrimex.www;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrimex.www.v5.SharedDialog;
import com.belrimex.www.v5.VideoDetailActivity;
import com.belrimex.www.zww.KtKt;
import com.belrimex.www.zww.VAty;
import com.belrimex.www.zww.VideoList;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

import static com.belrimex.www.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video screens opened from a page and the video share sheet v5.SharedDialog. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Every share link is this prefix followed by a forward id, "fw" and digits.
     */
    private static final String LINK = "http://www.app.sitehost.example/p/shop/videoDetail/videoDetail?id=";

    private final AppDriver app = new AppDriver();
    private Activity main;
    private View page;

    @Test
    public void openVideoDetailShowsTheVideoFullScreenUntilBack() {
        openPage();
        app.bridge(page, "openVideoDetail", "{\"id\":\"v7001\"}");
        VideoDetailActivity detail = (VideoDetailActivity) app.current();
        assertEquals("v7001", KtKt.videoDetailId);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("视频详情"));
        // Tests only the FULLSCREEN bit of the decor view's system UI flags.
        assertTrue((detail.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        detail.findViewById(R.id.back).performClick();
        app.settle();
        assertSame(main, app.current());
        // Leaving the detail screen clears the held id to an empty string.
        assertEquals("", KtKt.videoDetailId);
    }

    @Test
    public void openShortVideoShowsTheShortVideoScreen() {
        openPage();
        app.bridge(page, "openShortVideo", "{}");
        assertTrue(app.current() instanceof VAty);
        assertTrue(AppDriver.texts(app.current().getWindow().getDecorView()).contains("短视频"));
    }

    @Test
    public void eachShareTargetRecordsAForwardAndSharesItsLink() {
        // Drops shares recorded by earlier tests so getLastShare reflects only taps made here.
        UMShareAPI.reset();
        SharedDialog sheet = sheet(ZHANGSAN);
        assertEquals("转发时将自动上架至：张三的小店", text(sheet.getView(), R.id.tvTitle));
        assertEquals("[李四, 王五, 赵六, 孙七, ···, 更多]", AppDriver.texts(sheet.getView().findViewById(R.id.ll)).toString());

        Set<String> ids = new HashSet<>();
        tap(sheet, R.id.ll_share_wxhy);
        UMMin card = (UMMin) UMShareAPI.getLastShare().getMedia();
        assertEquals(SHARE_MEDIA.WEIXIN, UMShareAPI.getLastShare().getPlatform());
        // Keeps only the forward id: "/p/shop/videoDetail/videoDetail?id=fw12&pocode=ZS1001" gives
        // "fw12". A path of any other shape comes back unchanged and fails the startsWith check.
        String id = card.getPath().replaceFirst("^/p/shop/videoDetail/videoDetail\\?id=(fw\\d+)&pocode=ZS1001$", "$1");
        assertTrue(card.getPath(), id.startsWith("fw"));
        assertEquals("http://www.app.sitehost.example" + card.getPath(), card.toUrl());
        assertEquals("店里新拍的小视频", card.getTitle());
        ids.add(id);

        // Parallel arrays: tapping rows[i] must share to targets[i].
        int[] rows = {R.id.ll_share_pyq, R.id.ll_share_wb, R.id.ll_share_qqkj, R.id.ll_share_qqhy};
        SHARE_MEDIA[] targets = {SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};
        for (int i = 0; i < rows.length; i++) {
            tap(sheet, rows[i]);
            ShareAction shared = UMShareAPI.getLastShare();
            assertEquals(targets[i], shared.getPlatform());
            // The ? is escaped so that it matches itself in the regex.
            assertTrue(shared.getMedia().toUrl(), shared.getMedia().toUrl().matches(LINK.replace("?", "\\?") + "fw\\d+"));
            ids.add(shared.getMedia().toUrl().substring(LINK.length()));
        }
        tap(sheet, R.id.ll_bottom_fzlj);
        assertEquals("复制成功", AppDriver.toast());
        String copied = AppDriver.clipboard();
        assertTrue(copied, copied.startsWith(LINK + "fw"));
        ids.add(copied.substring(LINK.length()));

        // Six taps in all, the card, four links and the copy; six distinct ids and a server count
        // of six mean each tap recorded its own forward.
        assertEquals(6, ids.size());
        assertEquals(6, video(ZHANGSAN).get("forwardnum").getAsInt());

        sheet.getView().findViewById(R.id.ll_bottom_fzlj).performClick();
        sheet.getView().findViewById(R.id.tv_cancel).performClick(); // closed before the copy's reply comes
        // Runs the pending dismissal now, so the sheet is detached before settle lets the reply to
        // the second copy arrive.
        sheet.getFragmentManager().executePendingTransactions();
        assertFalse(sheet.isAdded());
        app.settle();
        assertNotEquals(copied, AppDriver.clipboard());
    }

    @Test
    public void reportCollectAndNotInterestedReachTheServer() {
        SharedDialog sheet = sheet(ZHANGSAN);
        tap(sheet, R.id.ll_bottom_jb);
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.tvSubmit).performClick();
        app.settle();
        assertEquals("请输入举报内容", AppDriver.toast());
        // An empty report only raises a toast; the form stays open.
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.et_put)).setText("标题与内容不符");
        form.findViewById(R.id.tvSubmit).performClick();
        app.settle();
        assertEquals("举报成功", AppDriver.toast());
        assertFalse(form.isShowing());
        // A second session reporting the same video sees a count of 2, so the form's report
        // reached the server once.
        assertTrue(AppDriver.ask(LISI, "/videoapi/addVideoReport", "{\"id\":\"v7001\",\"content\":\"重复\"}").contains("\"reports\":2"));

        // The collect icon is told apart by its source mipmap: sc when not collected, ysca when
        // collected. Each tap flips both the icon and the server's iscollection flag.
        assertEquals(R.mipmap.sc, icon(sheet));
        tap(sheet, R.id.ll_bottom_sc);
        assertEquals(R.mipmap.ysca, icon(sheet));
        assertEquals(1, video(ZHANGSAN).get("iscollection").getAsInt());
        tap(sheet, R.id.ll_bottom_sc);
        assertEquals(R.mipmap.sc, icon(sheet));
        assertEquals(0, video(ZHANGSAN).get("iscollection").getAsInt());

        tap(sheet, R.id.ll_bottom_bgxq);
        assertEquals("标记成功", AppDriver.toast());
        // Not interested hides the video from this user's list only: another session still gets
        // v7001.
        assertNull(video(ZHANGSAN));
        assertEquals("v7001", video(LISI).get("_id").getAsString());
    }

    @Test
    public void sheetTitleTellsWhyNoShopWillListTheForward() {
        SharedDialog sheet = sheet(null);
        assertEquals("未登陆", text(sheet.getView(), R.id.tvTitle));
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.ll).getVisibility());
        tap(sheet, R.id.ll_bottom_fzlj); // the forward is refused: no link without its id
        assertNotEquals("复制成功", AppDriver.toast());
        sheet.dismiss();

        // sheet() finds the detail screen already in front and shows the new sheet over it.
        sheet = sheet(WANGWU);
        assertEquals("当前没有可管理的店铺", text(sheet.getView(), R.id.tvTitle));
        assertEquals("[张三]", AppDriver.texts(sheet.getView().findViewById(R.id.ll)).toString());
        sheet.dismiss();

        // Fetched while the server is up, since video() itself asks the server.
        JsonObject video = video(WANGWU);
        StubServer server = AppDriver.server();
        // The server is offline only while show() settles, so only the sheet's own request fails.
        server.offline(true);
        sheet = show(app.current(), video);
        server.offline(false);
        assertEquals("网络请求失败，请稍后再试", text(sheet.getView(), R.id.tvTitle));
    }

    // ---- helpers ----

    private void openPage() {
        main = app.launchMain();
        page = app.tab(main, "市场").getView();
    }

    /** Logs in (unless session is null) as the page does, opens the video from the page and shows the sheet over it. */
    private SharedDialog sheet(String session) {
        if (main == null) {
            openPage();
        }
        if (session != null) {
            app.login(page, session, "\"\"");
        }
        // Lets a test call sheet() more than once without opening a second detail screen.
        if (!(app.current() instanceof VideoDetailActivity)) {
            app.bridge(page, "openVideoDetail", "{\"id\":\"v7001\"}");
        }
        return show(app.current(), video(session));
    }

    /** Shows the sheet for a video as a caller does: over the activity, with the video's data from the server's list. */
    private SharedDialog show(Activity activity, JsonObject video) {
        SharedDialog sheet = new SharedDialog(new Gson().fromJson(video, VideoList.DataX.class));
        sheet.show(((AppCompatActivity) activity).getSupportFragmentManager(), "share");
        // Settling lets the sheet build its view and finish the requests it starts on showing.
        app.settle();
        return sheet;
    }

    /** v7001 as the server's video list gives it to this user, or null when the list leaves it out. */
    private static JsonObject video(String session) {
        // Asks for the first page of ten with no filters, so v7001 is searched for only in that
        // page.
        JsonObject answer = new JsonParser().parse(AppDriver.ask(session, "/videoapi/getVideoList",
                "{\"page\":1,\"size\":10,\"keyword\":\"\",\"tags\":\"\",\"type\":\"\",\"isforward\":0}")).getAsJsonObject();
        for (com.google.gson.JsonElement v : answer.getAsJsonObject("data").getAsJsonArray("data")) {
            if (v.getAsJsonObject().get("_id").getAsString().equals("v7001")) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    private void tap(SharedDialog sheet, int id) {
        sheet.getView().findViewById(id).performClick();
        app.settle();
    }

    private static int icon(SharedDialog sheet) {
        // Robolectric's shadow reports the resource id the drawable was created from, which the
        // tests compare with R.mipmap ids.
        return shadowOf(((ImageView) sheet.getView().findViewById(R.id.iv_sc)).getDrawable()).getCreatedFromResId();
    }
}
