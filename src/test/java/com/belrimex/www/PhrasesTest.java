package com.belrimex.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.fragpageweb.PageWebFragment;
import com.belrimex.www.v5.AlwasMsgActivity;
import com.belrimex.www.v5.AlwasMsgMannagerActivity;
import com.belrimex.www.view.TabMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 15, job 1: the saved phrases (v5.AlwasMsgMannagerActivity, v5.AlwasMsgActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PhrasesTest {
    static final String ZHANGSAN = "session-zhangsan-7f3a91", LISI = "session-lisi-2c8d40";
    private static final String GUIDE = "点击常用语可编辑，长按可删除";

    private final AppDriver app = new AppDriver();

    @Test
    public void managerListsThePhrasesAndAddSavesANewOne() {
        AlwasMsgMannagerActivity manager = openManager(ZHANGSAN);
        eventually(app, () -> assertEquals(Arrays.asList("今天下单明天发货", "您好，在的"), rows(manager)));
        assertEquals("管理常用语2/15", text(manager, R.id.tvTitle));

        manager.findViewById(R.id.tvAdd).performClick();
        app.settle();
        AlwasMsgActivity editor = (AlwasMsgActivity) app.current();
        EditText input = editor.findViewById(R.id.et_input);
        assertEquals("", input.getText().toString());
        input.setText("马上发货");
        assertEquals("4", text(editor, R.id.tvThisLenth));
        editor.findViewById(R.id.tvRight).performClick();

        eventually(app, () -> assertEquals(Arrays.asList("马上发货", "今天下单明天发货", "您好，在的"), rows(manager)));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertSame(manager, app.current());
        assertEquals("管理常用语3/15", text(manager, R.id.tvTitle));
    }

    @Test
    public void tapEditsThePhraseAndLongPressDeletesOnlyOnConfirm() {
        AlwasMsgMannagerActivity manager = openManager(ZHANGSAN);
        eventually(app, () -> tap(list(manager), "您好，在的"));
        app.settle();
        AlwasMsgActivity editor = (AlwasMsgActivity) app.current();
        assertEquals("您好，在的", ((EditText) editor.findViewById(R.id.et_input)).getText().toString());
        assertEquals("5", text(editor, R.id.tvThisLenth));
        editor.findViewById(R.id.ivLeft).performClick();
        app.settle();
        assertSame(manager, app.current());

        eventually(app, () -> assertEquals(Arrays.asList("今天下单明天发货", "您好，在的"), rows(manager)));
        press(list(manager), "今天下单明天发货");
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("是否删除该常用语"));
        click(ShadowDialog.getLatestDialog(), "取消");
        app.settle();
        assertEquals(Arrays.asList("今天下单明天发货", "您好，在的"), rows(manager));

        press(list(manager), "今天下单明天发货");
        click(ShadowDialog.getLatestDialog(), "删除");
        eventually(app, () -> assertEquals(Collections.singletonList("您好，在的"), rows(manager)));

        AlwasMsgMannagerActivity again = app.start(new Intent(manager, AlwasMsgMannagerActivity.class));
        eventually(app, () -> assertEquals("管理常用语1/15", text(again, R.id.tvTitle)));
        assertEquals(Collections.singletonList("您好，在的"), rows(again));
    }

    /** The editor cuts typing at 200 characters, sends nothing when empty and stays open when the server refuses. */
    @Test
    public void editorStopsAt200AndClosesOnlyOnTheServersYes() {
        login(app, ZHANGSAN);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AlwasMsgActivity.class).putExtra("content", "您好，在的");
        AlwasMsgActivity editor = app.start(edit);
        editor.findViewById(R.id.tvRight).performClick(); // already saved: the server says so
        app.settle();
        EditText input = editor.findViewById(R.id.et_input);
        input.setText("");
        editor.findViewById(R.id.tvRight).performClick();
        app.settle();
        assertSame(editor, app.current());
        assertNotEquals("添加成功", ShadowToast.getTextOfLatestToast());

        String full = String.join("", Collections.nCopies(200, "好"));
        input.setText(full);
        assertEquals("200", text(editor, R.id.tvThisLenth));
        input.append("多");
        assertEquals(full, input.getText().toString());
        assertEquals("200", text(editor, R.id.tvThisLenth));
        editor.findViewById(R.id.tvRight).performClick();
        eventually(app, () -> assertTrue(editor.isFinishing()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        AlwasMsgMannagerActivity manager = app.start(new Intent(editor, AlwasMsgMannagerActivity.class));
        eventually(app, () -> assertEquals(Arrays.asList(full, "今天下单明天发货", "您好，在的"), rows(manager)));
    }

    @Test
    public void addHidesWhenTheFifteenthPhraseIsSaved() {
        for (int i = 1; i <= 14; i++) {
            AppDriver.ask(LISI, "/shopapi/addCommonlyTips", "{\"content\":\"常用语" + i + "\"}"); // the same user, on another device
        }
        AlwasMsgMannagerActivity manager = openManager(LISI);
        eventually(app, () -> assertEquals("管理常用语14/15", text(manager, R.id.tvTitle)));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.tvAdd).getVisibility());

        manager.findViewById(R.id.tvAdd).performClick();
        app.settle();
        ((EditText) app.current().findViewById(R.id.et_input)).setText("第十五条");
        app.current().findViewById(R.id.tvRight).performClick();
        eventually(app, () -> assertEquals("管理常用语15/15", text(manager, R.id.tvTitle)));
        assertSame(manager, app.current());
        assertEquals("第十五条", rows(manager).get(0));
        assertEquals(View.GONE, manager.findViewById(R.id.tvAdd).getVisibility());
    }

    /** The guide bubble shows on the first visit only; without a login the list fails with its toast. */
    @Test
    public void guideShowsOnceAndWithoutLoginTheListFails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlwasMsgMannagerActivity.class);
        launch(app);
        Activity first = app.start(intent);
        assertTrue(AppDriver.texts(first.getWindow().getDecorView()).contains(GUIDE));
        eventually(app, () -> assertEquals("常用语获取异常,网络异常", ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("暂无数据"), rows(first));
        first.findViewById(R.id.ivLeft).performClick();
        app.settle();

        Activity second = app.start(intent);
        assertFalse(AppDriver.texts(second.getWindow().getDecorView()).contains(GUIDE));
    }

    private AlwasMsgMannagerActivity openManager(String session) {
        login(app, session);
        return app.start(new Intent(RuntimeEnvironment.getApplication(), AlwasMsgMannagerActivity.class));
    }

    // ---- shared with the other issue-15 tests ----

    /** Starts the app from its launcher (which sets it up) and waits for the main screen. */
    static Activity launch(AppDriver app) {
        app.launch();
        eventually(app, () -> assertTrue(String.valueOf(app.current()), app.current() instanceof MainActivity));
        return app.current();
    }

    /** Logs in as the page does: the main screen's 市场 page, its userLogin action with the user's session header. */
    static void login(AppDriver app, String session) {
        Activity main = app.current() instanceof MainActivity ? app.current() : launch(app);
        View[] page = new View[1];
        eventually(app, () -> {
            tapTab(main.getWindow().getDecorView(), "市场");
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof PageWebFragment && f.isVisible()) {
                    page[0] = f.getView();
                }
            }
            assertNotNull(page[0]);
        });
        app.bridge(page[0], "userLogin", "{\"header\":{\"content-type\":\"application/x-www-form-urlencoded\","
                + "\"isWeixin\":\"0\",\"isWeixinMini\":\"0\",\"session\":\"" + session + "\",\"xzAppId\":\"\"},\"imData\":\"\"}");
    }

    /** Runs check until it holds, letting the app work in between (a server's answer can take its time). */
    static void eventually(AppDriver app, Runnable check) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                app.settle();
            }
        }
    }

    private static boolean tapTab(View v, String text) {
        if (v instanceof TabMenuView && AppDriver.texts(v).contains(text)) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapTab(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The shown texts of the list's rows (the empty view's when it is empty). */
    static List<String> rows(Activity activity) {
        return AppDriver.texts(list(activity));
    }

    /** Taps the shown text under root as a finger would: the innermost view around it that takes clicks gets it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " in " + AppDriver.texts(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** A long press on the shown text under root. */
    static void press(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " in " + AppDriver.texts(root), v);
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
    }

    static View list(Activity activity) {
        return activity.findViewById(R.id.mRecyclerView);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> texts(Dialog dialog) {
        return AppDriver.texts(dialog.getWindow().getDecorView());
    }

    static void click(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
