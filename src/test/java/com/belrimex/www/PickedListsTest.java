/*
 * Tests two pickers that hand their choice back as an activity result, two fragments shown in an
 * empty Host activity, and two custom views. Picker tests wait for the server's rows, tap a row or
 * a dialog button, then read the result through the activity's shadow. The action bar and dot view
 * are built from attribute sets. For the dot, the Drawn canvas records each drawCircle and
 * drawText call as a short string of rounded position and colour or text, and the assertions
 * compare those strings. List and view reading reuse PhrasesTest's static helpers.
 */
package com.belrimex.www;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belrimex.www.data.XzConfig;
import com.belrimex.www.v5.AlwasMsgActivity;
import com.belrimex.www.zww.DotImageView;
import com.belrimex.www.zww.IncludeActionbarView;
import com.belrimex.www.zww.JLGActivity;
import com.belrimex.www.zww.SayListAcTivity;
import com.belrimex.www.zww.WebViewPage;
import com.belrimex.www.zww.news.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belrimex.www.AppDriver.ZHANGSAN;
import static com.belrimex.www.PhrasesTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The solitaire and topic pickers, UserRankFragment, the video home fragment, the bar and the dot. */
@RunWith(RobolectricTestRunner.class)
public class PickedListsTest {
    /** A caller's screen that shows a fragment. */
    public static class Host extends AppCompatActivity {
    }

    /**
     * A new driver for each test, since JUnit makes a new instance for each test method.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void solitairePickerReturnsThePickedGoods() {
        app.login(app.launchMain(), ZHANGSAN);
        JLGActivity picker = app.start(new Intent(RuntimeEnvironment.getApplication(), JLGActivity.class));
        // Each goods entry shows three rows (name, customer count, portion count), so two entries
        // give six texts.
        app.eventually(() -> assertEquals(Arrays.asList("妃子笑荔枝 2斤装", "2客户", "24份", "海南菠萝", "0客户", "2份"),
                rows(picker)));

        // Tapping a goods entry does not return at once; it first asks in a dialog whether to
        // share.
        app.tap(list(picker), "妃子笑荔枝 2斤装");
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog()).contains("是否分享该接龙购"));
        app.tap(ShadowDialog.getLatestDialog(), "分享");
        // Confirming with "分享" finishes the picker.
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        // The picker sets result code 251, not RESULT_OK, so a caller checking for RESULT_OK would
        // miss the pick.
        assertEquals(251, shadow.getResultCode());
        Intent picked = shadow.getResultIntent();
        // The pick comes back as three string extras: name, id and picture path.
        assertEquals(Arrays.asList("妃子笑荔枝 2斤装", "6001", "goods/g6001.png"),
                Arrays.asList(picked.getStringExtra("name"), picked.getStringExtra("id"), picked.getStringExtra("pic")));
    }

    /** Without a login the server's refusal shows in the toast; 我发起的 asks for type 2 only, 全部 for all, search for the typed goods. */
    @Test
    public void solitaireTabsFilterAndRefusalsShowTheServersReason() {
        Activity main = app.launchMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JLGActivity.class);
        Activity anonymous = app.start(intent);
        // The toast joins the screen's failure prefix with the reason the server gives.
        app.eventually(() -> assertEquals("接龙购获取失败,请先登录", ShadowToast.getTextOfLatestToast()));
        // The anonymous picker is finished and settled first, so the start after login makes a new
        // instance that loads again.
        anonymous.finish();
        app.settle();

        app.login(main, ZHANGSAN);
        JLGActivity picker = app.start(intent);
        // Waits for all six rows before switching tabs, so the tab checks do not race the first
        // load.
        app.eventually(() -> assertEquals(6, rows(picker).size()));
        picker.findViewById(R.id.tvRight).performClick();
        // The right tab leaves only the second goods entry's three rows.
        app.eventually(() -> assertEquals(Arrays.asList("海南菠萝", "0客户", "2份"), rows(picker)));
        picker.findViewById(R.id.tvLeft).performClick();
        // The left tab brings back every entry.
        app.eventually(() -> assertEquals(Arrays.asList("妃子笑荔枝 2斤装", "2客户", "24份", "海南菠萝", "0客户", "2份"), rows(picker)));
        EditText search = picker.findViewById(R.id.etSearch);
        search.setText("荔枝");
        // The query is sent by the keyboard's search action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the entry whose name contains the query is left.
        app.eventually(() -> assertEquals(Arrays.asList("妃子笑荔枝 2斤装", "2客户", "24份"), rows(picker)));
    }

    @Test
    public void topicPickerReturnsThePickedTag() {
        app.launchMain();
        SayListAcTivity picker = app.start(new Intent(RuntimeEnvironment.getApplication(), SayListAcTivity.class));
        assertEquals("话题", text(picker, R.id.tvTitle));
        // The topic list uses the id rv, not mRecyclerView, so list() cannot be used here.
        View list = picker.findViewById(R.id.rv);
        app.eventually(() -> assertEquals(Arrays.asList("周末市集", "新鲜水果", "品茶", "亲子手作", "社区团购"), AppDriver.texts(list)));

        app.tap(list, "品茶");
        assertTrue(picker.isFinishing());
        // The result code stays RESULT_CANCELED even after a pick, so only the "tag" extra carries
        // the choice.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals("品茶", shadowOf(picker).getResultIntent().getStringExtra("tag"));
    }

    @Test
    public void topicPickerWithoutNetworkSaysSo() {
        app.launchMain();
        // The server goes down before the picker starts, so its first load fails.
        AppDriver.serverDown();
        SayListAcTivity picker = app.start(new Intent(RuntimeEnvironment.getApplication(), SayListAcTivity.class));
        app.eventually(() -> assertEquals("获取推荐话题列表失败", ShadowToast.getTextOfLatestToast()));
        // On failure the list shows no rows and no empty-view text.
        assertTrue(AppDriver.texts(picker.findViewById(R.id.rv)).isEmpty());
    }

    @Test
    public void userRankFragmentShowsItsLayout() {
        // The fragment is shown in Host and only its layout text is checked.
        Host host = show(new UserRankFragment());
        assertTrue(AppDriver.texts(host.getWindow().getDecorView()).contains("用户排行"));
    }

    /** Its button opens the publish choice, search opens the search page, the back icon closes the screen. */
    @Test
    public void videoHomeFragmentOpensItsChoicesAndPages() {
        app.launchMain();
        Host host = show(new HomeFragment());
        // btTest opens a choice dialog, and tapping one choice closes it.
        host.findViewById(R.id.btTest).performClick();
        List<String> choice = AppDriver.texts(ShadowDialog.getLatestDialog());
        assertTrue(choice.toString(), choice.containsAll(Arrays.asList("发布视频", "编辑视频")));
        app.tap(ShadowDialog.getLatestDialog(), "编辑视频");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The search button opens WebViewPage with a "url" extra made of XzConfig.BASE_URL and the
        // search path.
        host.findViewById(R.id.syss).performClick();
        app.settle();
        Activity search = app.current();
        assertTrue(search instanceof WebViewPage);
        assertEquals(XzConfig.BASE_URL + "/p/manage/search/search", search.getIntent().getStringExtra("url"));
        // The search page is finished so the host is on top again before its back icon is clicked.
        search.finish();
        app.settle();

        host.findViewById(R.id.syzb).performClick();
        // The back icon finishes the host activity itself, not just the fragment.
        assertTrue(host.isFinishing());
    }

    /** The bar of the phrase editor shows what its attributes ask for; an attribute left out, or a bar made in code, keeps its default. */
    @Test
    public void actionBarFollowsItsAttributes() {
        // Started without a login or extra, since only the layout is checked.
        AlwasMsgActivity editor = app.start(new Intent(RuntimeEnvironment.getApplication(), AlwasMsgActivity.class));
        // The title's parent holds the bar's texts, in order: the title, then the save action.
        assertEquals(Arrays.asList("常用语", "保存"), AppDriver.texts((View) editor.findViewById(R.id.tvTitle).getParent()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivLeft).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.ivRight).getVisibility());

        // A bar made in code with attributes: left text on and left icon off leave "返回" as its
        // only text and hide ivLeft.
        IncludeActionbarView bar = new IncludeActionbarView(editor, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bar_show_left_text, "true").addAttribute(R.attr.bar_show_left_icon, "false").build());
        assertEquals(Arrays.asList("返回"), AppDriver.texts(bar));
        assertEquals(View.GONE, bar.findViewById(R.id.ivLeft).getVisibility());
        // A bar made in code without attributes keeps the left icon visible by default.
        assertEquals(View.VISIBLE, new IncludeActionbarView(editor).findViewById(R.id.ivLeft).getVisibility());
    }

    @Test
    public void dotImageViewDrawsItsDot() {
        // dotShow turns the dot on, and "#00ff00" parses to opaque green, equal to Color.GREEN.
        DotImageView dot = new DotImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotShow, "true").addAttribute(R.attr.dotColor, "#00ff00").build());
        // Gives the view bounds so it has a size to draw in.
        dot.layout(0, 0, 100, 60);
        Drawn plain = draw(dot);
        // With no image, the only recorded call is one green circle at x 50 in a 100-wide view.
        assertEquals(Arrays.asList("circle 50 " + Color.GREEN), plain.calls);

        // A drawable that reports an intrinsic width of 40, while drawing nothing the recorder
        // notes.
        dot.setImageDrawable(new ColorDrawable(Color.BLUE) {
            @Override
            public int getIntrinsicWidth() {
                return 40;
            }
        });
        dot.layout(0, 0, 100, 61);
        // A count of 120 is shown as "99+".
        dot.setTipsCount(120);
        Drawn counted = draw(dot);
        // Only the last two calls are compared; with the 40-wide image the circle moves to x 60
        // and the count text is drawn at x 60 after it.
        assertEquals(Arrays.asList("circle 60 " + Color.GREEN, "text 99+ 60"), counted.calls.subList(counted.calls.size() - 2, counted.calls.size()));

        dot.setIsShow(false);
        // Once hidden, no circle is drawn at all.
        assertTrue(draw(dot).calls.stream().noneMatch(c -> c.startsWith("circle")));
    }

    private Host show(Fragment fragment) {
        Host host = app.start(new Intent(RuntimeEnvironment.getApplication(), Host.class));
        // commitNow adds the fragment synchronously, so its views exist before the caller looks
        // them up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // settle runs any work the fragment posted while starting.
        app.settle();
        return host;
    }

    /** A canvas that notes the circles and texts drawn on it. */
    private static class Drawn extends Canvas {
        /**
         * The recorded calls, in drawing order.
         */
        final List<String> calls = new ArrayList<>();

        Drawn() {
            // A bitmap gives the canvas a size; the two overrides below only record and draw
            // nothing on it.
            super(Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Records the rounded x and the paint colour only; y and radius are not part of the
            // string, so tests cannot check them.
            calls.add("circle " + Math.round(cx) + " " + paint.getColor());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Records the text and its rounded x.
            calls.add("text " + text + " " + Math.round(x));
        }
    }

    private static Drawn draw(View view) {
        // A fresh recorder for each draw, so earlier draws never show up in later lists.
        Drawn canvas = new Drawn();
        view.draw(canvas);
        return canvas;
    }
}
