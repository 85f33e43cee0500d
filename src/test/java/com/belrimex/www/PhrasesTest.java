/*
 * Drives the phrase manager and phrase editor screens through AppDriver, checking what a user sees
 * after each step. Each test logs a session in from the main screen, starts a screen by Intent and
 * acts on its views. Before checking list rows, the title counter, toasts or which activity is on
 * top, it waits for the server's reply with app.eventually or app.settle. The static helpers at
 * the end (rows, press, list, text) read views by id and are imported by other test classes, so a
 * change to them changes those tests too.
 */
package com.belrimex.www;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrimex.www.v5.AlwasMsgActivity;
import com.belrimex.www.v5.AlwasMsgMannagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.belrimex.www.AppDriver.LISI;
import static com.belrimex.www.AppDriver.ZHANGSAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The saved phrases (v5.AlwasMsgMannagerActivity, v5.AlwasMsgActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PhrasesTest {
    /**
     * Matched with contains against every text shown in the window, so the bubble's text must
     * equal this exactly.
     */
    private static final String GUIDE = "点击常用语可编辑，长按可删除";

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void managerListsThePhrasesAndAddSavesANewOne() {
        AlwasMsgMannagerActivity manager = openManager(ZHANGSAN);
        // The list loads asynchronously, so eventually retries the check until the rows arrive, in
        // the order the server returns them.
        app.eventually(() -> assertEquals(Arrays.asList("今天下单明天发货", "您好，在的"), rows(manager)));
        // The title reads count/limit: two saved phrases out of 15.
        assertEquals("管理常用语2/15", text(manager, R.id.tvTitle));

        manager.findViewById(R.id.tvAdd).performClick();
        // settle lets the editor activity start before app.current() is cast to it.
        app.settle();
        AlwasMsgActivity editor = (AlwasMsgActivity) app.current();
        EditText input = editor.findViewById(R.id.et_input);
        // The add button passes no "content" extra, so the input starts empty.
        assertEquals("", input.getText().toString());
        input.setText("马上发货");
        // The counter counts characters: the four characters of "马上发货" give "4".
        assertEquals("4", text(editor, R.id.tvThisLenth));
        editor.findViewById(R.id.tvRight).performClick();

        // After the save the editor closes and the manager reloads, with the new phrase first and
        // the older two after it.
        app.eventually(() -> assertEquals(Arrays.asList("马上发货", "今天下单明天发货", "您好，在的"), rows(manager)));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // assertSame shows that the editor has finished and the same manager instance is on top
        // again.
        assertSame(manager, app.current());
        // Two phrases plus the new one give 3.
        assertEquals("管理常用语3/15", text(manager, R.id.tvTitle));
    }

    @Test
    public void tapEditsThePhraseAndLongPressDeletesOnlyOnConfirm() {
        AlwasMsgMannagerActivity manager = openManager(ZHANGSAN);
        // The tap sits inside eventually because the row must have loaded before it can be found
        // and tapped.
        app.eventually(() -> app.tap(list(manager), "您好，在的"));
        AlwasMsgActivity editor = (AlwasMsgActivity) app.current();
        // Tapping a row passes its text to the editor, whose counter shows its 5 characters (您, 好,
        // ，, 在, 的).
        assertEquals("您好，在的", ((EditText) editor.findViewById(R.id.et_input)).getText().toString());
        assertEquals("5", text(editor, R.id.tvThisLenth));
        // The back icon closes the editor without saving.
        editor.findViewById(R.id.ivLeft).performClick();
        app.settle();
        assertSame(manager, app.current());

        // Leaving without saving must leave both rows in place.
        app.eventually(() -> assertEquals(Arrays.asList("今天下单明天发货", "您好，在的"), rows(manager)));
        // A long press asks for confirmation in a dialog before anything is deleted.
        press(list(manager), "今天下单明天发货");
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog()).contains("是否删除该常用语"));
        app.tap(ShadowDialog.getLatestDialog(), "取消");
        // Checked at once, without waiting, because cancelling sends no request.
        assertEquals(Arrays.asList("今天下单明天发货", "您好，在的"), rows(manager));

        press(list(manager), "今天下单明天发货");
        app.tap(ShadowDialog.getLatestDialog(), "删除");
        // Only a confirmed delete removes the row.
        app.eventually(() -> assertEquals(Collections.singletonList("您好，在的"), rows(manager)));

        // A fresh manager instance reloads from the server, so the 1/15 title and single row show
        // that the delete was stored there and not only in the old list.
        AlwasMsgMannagerActivity again = app.start(new Intent(manager, AlwasMsgMannagerActivity.class));
        app.eventually(() -> assertEquals("管理常用语1/15", text(again, R.id.tvTitle)));
        assertEquals(Collections.singletonList("您好，在的"), rows(again));
    }

    /** The editor cuts typed, pasted and prefilled text at 200 characters, sends nothing when empty and stays open when the server refuses. */
    @Test
    public void editorStopsAt200AndClosesOnlyOnTheServersYes() {
        // The editor needs a logged-in session, which needs the main activity first.
        app.login(app.launchMain(), ZHANGSAN);
        // Starting the editor with a "content" extra is what tapping a row does.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AlwasMsgActivity.class).putExtra("content", "您好，在的");
        AlwasMsgActivity editor = app.start(edit);
        editor.findViewById(R.id.tvRight).performClick(); // already saved: the server says so
        // settle waits for the server's reply before the input is cleared.
        app.settle();
        EditText input = editor.findViewById(R.id.et_input);
        // With empty input, the save click must send nothing and leave the editor open.
        input.setText("");
        editor.findViewById(R.id.tvRight).performClick();
        app.settle();
        assertSame(editor, app.current());
        // The latest toast must not be the success text, so nothing was saved.
        assertNotEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // 200 copies of one character, exactly the limit.
        String full = String.join("", Collections.nCopies(200, "好"));
        input.setText(full);
        assertEquals("200", text(editor, R.id.tvThisLenth));
        // A 201st character typed at the end is refused: the text and the counter stay at 200.
        input.append("多");
        assertEquals(full, input.getText().toString());
        assertEquals("200", text(editor, R.id.tvThisLenth));
        // Text longer than the limit set in one go, as a paste does, is cut to its first 200
        // characters, so the three extra characters are dropped.
        input.setText(full + "多多多");
        assertEquals(full, input.getText().toString());
        editor.findViewById(R.id.tvRight).performClick();
        // Only a successful save finishes the editor.
        app.eventually(() -> assertTrue(editor.isFinishing()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        AlwasMsgMannagerActivity manager = app.start(new Intent(editor, AlwasMsgMannagerActivity.class));
        // The 200-character phrase appears first, ahead of the two saved before.
        app.eventually(() -> assertEquals(Arrays.asList(full, "今天下单明天发货", "您好，在的"), rows(manager)));
        // A prefilled extra of 202 characters is also cut to 200, and the counter reads "200".
        AlwasMsgActivity prefilled = app.start(new Intent(manager, AlwasMsgActivity.class).putExtra("content", full + "多多"));
        assertEquals(full, ((EditText) prefilled.findViewById(R.id.et_input)).getText().toString());
        assertEquals("200", text(prefilled, R.id.tvThisLenth));
    }

    @Test
    public void addHidesWhenTheFifteenthPhraseIsSavedAndShowsAfterADelete() {
        // Builds 14 phrases, "常用语1" to "常用语14", straight through the server API without the UI, so
        // the manager opens one short of the limit.
        for (int i = 1; i <= 14; i++) {
            AppDriver.ask(LISI, "/shopapi/addCommonlyTips", "{\"content\":\"常用语" + i + "\"}"); // the same user, on another device
        }
        AlwasMsgMannagerActivity manager = openManager(LISI);
        // The title reading 14/15 shows that these 14 are all the phrases this session has.
        app.eventually(() -> assertEquals("管理常用语14/15", text(manager, R.id.tvTitle)));
        // Below the limit the add button is shown.
        assertEquals(View.VISIBLE, manager.findViewById(R.id.tvAdd).getVisibility());

        manager.findViewById(R.id.tvAdd).performClick();
        // Adds the fifteenth phrase through the editor opened by the add button.
        app.settle();
        ((EditText) app.current().findViewById(R.id.et_input)).setText("第十五条");
        app.current().findViewById(R.id.tvRight).performClick();
        app.eventually(() -> assertEquals("管理常用语15/15", text(manager, R.id.tvTitle)));
        assertSame(manager, app.current());
        // The newest phrase is the first row.
        assertEquals("第十五条", rows(manager).get(0));
        // At 15 of 15 the add button is hidden.
        assertEquals(View.GONE, manager.findViewById(R.id.tvAdd).getVisibility());

        press(list(manager), "第十五条");
        app.tap(ShadowDialog.getLatestDialog(), "删除");
        // Deleting one phrase brings the count back to 14 and shows the add button again.
        app.eventually(() -> assertEquals("管理常用语14/15", text(manager, R.id.tvTitle)));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.tvAdd).getVisibility());
    }

    /** The guide bubble shows on the first visit only; without a login the list fails with its toast. */
    @Test
    public void guideShowsOnceAndWithoutLoginTheListFails() {
        // One intent serves both visits, so the second visit differs only by what the first one
        // stored.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlwasMsgMannagerActivity.class);
        // The main activity is launched but no session is logged in.
        app.launchMain();
        Activity first = app.start(intent);
        assertTrue(AppDriver.texts(first.getWindow().getDecorView()).contains(GUIDE));
        // Without a session the list request fails and the toast text is matched exactly.
        app.eventually(() -> assertEquals("常用语获取异常,网络异常", ShadowToast.getTextOfLatestToast()));
        // rows returns the empty view's text when the list has no rows.
        assertEquals(Collections.singletonList("暂无数据"), rows(first));
        // The first screen is closed with its back icon before the second visit starts.
        first.findViewById(R.id.ivLeft).performClick();
        app.settle();

        Activity second = app.start(intent);
        // The guide does not show on the second visit, so the seen state outlives the first
        // activity.
        assertFalse(AppDriver.texts(second.getWindow().getDecorView()).contains(GUIDE));
    }

    /**
     * Logs the given session in from the main activity, then starts the manager.
     */
    private AlwasMsgMannagerActivity openManager(String session) {
        app.login(app.launchMain(), session);
        return app.start(new Intent(RuntimeEnvironment.getApplication(), AlwasMsgMannagerActivity.class));
    }

    // ---- shared with the other tests ----

    /** The shown texts of the list's rows (the empty view's when it is empty). */
    static List<String> rows(Activity activity) {
        return AppDriver.texts(list(activity));
    }

    /** A long press on the shown text under root. */
    static void press(View root, String text) {
        // Finds the view showing this text; if none is found, the assertion message lists every
        // text under root.
        View v = AppDriver.find(root, text);
        assertNotNull(text + " in " + AppDriver.texts(root), v);
        // Text views inside a row are often not long-clickable themselves, so the loop climbs to
        // the nearest long-clickable ancestor, which is usually the row; if none is, it stops at
        // the topmost view and long-clicks that.
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
    }

    static View list(Activity activity) {
        // Returns null on a screen without this id; other lists, such as the topic picker's rv,
        // need their own lookup.
        return activity.findViewById(R.id.mRecyclerView);
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
