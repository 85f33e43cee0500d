/*
 * Robolectric tests for the chat tab, a one-to-one chat screen and the mute screen, all driven
 * through AppDriver. Each test first launches the main activity and keeps the market tab's page
 * view, since every bridge action (userLogout, userLogin, contactUser) is fired at that view as
 * the page's own script would. Checks read the texts under a view, the latest toast and the
 * current activity. Mute results are read back from the server's userapi/info answer. openPage
 * must run before login, chatTab or any bridge call, because it sets the main and page fields they
 * use.
 */
package com.belrimex.www;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.tim.tecent.chat.ChatActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import www.BanUserActivity;

import static com.belrimex.www.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The chat tab, a chat with a user (TUIKit stand-in) and muting a user (www.BanUserActivity). */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    /**
     * JUnit builds a new ImTest for each test method, so every test gets its own driver and starts
     * from a fresh launch.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Set by openPage; chatTab casts it to MainActivity to reach its chatFragment.
     */
    private Activity main;
    /**
     * Root view of the market tab's fragment, the view every bridge action in this class is sent
     * to.
     */
    private View page;

    @Test
    public void chatTabShowsTheLoggedInUsersListOnceAPageLogsIn() {
        openPage();
        // Logs out first so the chat tab is checked in its signed-out state, where it shows the
        // "log in to view messages" prompt.
        app.bridge(page, "userLogout", "{}");
        app.tab(main, "消息");
        assertTrue(AppDriver.texts(chatTab()).contains("登录后查看消息"));

        // Once the page logs in with LISI's IM data, the prompt gives way to the empty-list text;
        // passing shown.toString() as the message prints every text found if the check fails.
        login(LISI);
        List<String> shown = AppDriver.texts(chatTab());
        assertTrue(shown.toString(), shown.contains("暂无消息"));
        assertFalse(shown.contains("登录后查看消息"));
    }

    @Test
    public void contactUserOpensTheChatAndASentMessageShowsThereAndInTheList() {
        openPage();
        login(WANGWU);
        // contactUser takes the peer's userid and username; the username becomes the chat screen's
        // title.
        app.bridge(page, "contactUser", "{\"userid\":\"u1001\",\"username\":\"张三\"}");
        ChatActivity chat = (ChatActivity) app.current();
        assertEquals("张三", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());

        // After a send the message appears in the message list and the input box is emptied.
        send(chat, "明天几点到店？");
        assertTrue(AppDriver.texts(chat.findViewById(R.id.chat_message_list)).contains("明天几点到店？"));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());

        // The back button returns to the very same MainActivity instance, and the chat tab's row
        // then carries both the peer's name and the last message sent.
        chat.findViewById(R.id.chat_back).performClick();
        app.settle();
        assertSame(main, app.current());
        app.tab(main, "消息");
        List<String> rows = AppDriver.texts(chatTab());
        assertTrue(rows.toString(), rows.contains("张三") && rows.contains("明天几点到店？"));
    }

    @Test
    public void blankMessagesAndMessagesWithoutImLoginAreNotSent() {
        openPage();
        login(ZHANGSAN);
        app.bridge(page, "contactUser", "{\"userid\":\"u1002\",\"username\":\"李四\"}");
        ChatActivity chat = (ChatActivity) app.current();
        // Three spaces count as blank: a toast refuses them and the message list keeps zero
        // children.
        send(chat, "   ");
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) chat.findViewById(R.id.chat_message_list)).getChildCount());

        // Closes the chat, logs out and opens the same conversation again; contactUser still opens
        // the screen, but sending is refused with the "please log in first" toast.
        app.back();
        app.bridge(page, "userLogout", "{}");
        app.bridge(page, "contactUser", "{\"userid\":\"u1002\",\"username\":\"李四\"}");
        chat = (ChatActivity) app.current();
        send(chat, "你好");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) chat.findViewById(R.id.chat_message_list)).getChildCount());
    }

    @Test
    public void imKitKeepsItsFilesInTheAppsFilesFolder() {
        // Launching alone, with no tab opened, is enough for the tuikit folder to exist under the
        // app's files directory.
        app.launch();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tuikit").isDirectory());
    }

    @Test
    public void muteSendsTheChosenDurationAndClosesOnSuccess() {
        openPage();
        login(ZHANGSAN);
        BanUserActivity ban = startBan("u1002");
        // Comparing the list's toString checks all five options and their order in one assertion.
        assertEquals("[10分钟, 1小时, 12小时, 1天, 自定义]", AppDriver.texts(ban.findViewById(R.id.rvBan)).toString());
        // Picks the one-hour row, then sends; the settle after each click lets the posted UI work
        // run before the next step.
        AppDriver.row(ban.findViewById(R.id.rvBan), "1小时").performClick();
        app.settle();
        ban.findViewById(R.id.send_btn).performClick();
        app.settle();

        assertEquals("禁言成功", ShadowToast.getTextOfLatestToast());
        assertSame(main, app.current());
        JsonObject user = info("u1002");
        assertEquals(1, user.get("shutup").getAsInt());
        // One hour is 3600 seconds; the bound accepts any value from 3591 to 3600, so the server's
        // figure may be up to ten seconds short of the full hour.
        assertTrue(user.toString(), user.get("shutuptime").getAsLong() > 3590 && user.get("shutuptime").getAsLong() <= 3600);
    }

    @Test
    public void customMinutesAreSentAsSecondsAndZeroIsRefused() {
        openPage();
        login(ZHANGSAN);
        BanUserActivity ban = startBan("u1003");
        // Clicking the custom row shows its ll container, and the row is looked up again
        // afterwards to reach its et minutes field.
        AppDriver.row(ban.findViewById(R.id.rvBan), "自定义").performClick();
        app.settle();
        View custom = AppDriver.row(ban.findViewById(R.id.rvBan), "自定义");
        assertEquals(View.VISIBLE, custom.findViewById(R.id.ll).getVisibility());
        EditText minutes = custom.findViewById(R.id.et);

        // Both an empty field and "0" get the same error toast and leave the mute screen open;
        // because neither is sent, the user's shutup value stays 0.
        for (String typed : new String[]{"", "0"}) {
            minutes.setText(typed);
            ban.findViewById(R.id.send_btn).performClick();
            app.settle();
            assertEquals("禁言时长填写错误", ShadowToast.getTextOfLatestToast());
            assertSame(ban, app.current());
        }
        assertEquals(0, info("u1003").get("shutup").getAsInt());

        // Fifteen minutes is sent as 15 × 60 = 900 seconds, and the check keeps the same
        // ten-second slack as the one-hour case.
        minutes.setText("15");
        ban.findViewById(R.id.send_btn).performClick();
        app.settle();
        assertEquals("禁言成功", ShadowToast.getTextOfLatestToast());
        JsonObject user = info("u1003");
        assertTrue(user.toString(), user.get("shutup").getAsInt() == 1 && user.get("shutuptime").getAsLong() > 890);
    }

    @Test
    public void aRefusedMuteShowsTheServersReasonAndStaysOpen() {
        openPage();
        login(ZHANGSAN);
        // Send is pressed without choosing a row, for a uid the server answers with a refusal; the
        // toast carries the server's reason word for word and the screen does not start finishing.
        BanUserActivity ban = startBan("u9999");
        ban.findViewById(R.id.send_btn).performClick();
        app.settle();
        assertEquals("用户不存在：u9999", ShadowToast.getTextOfLatestToast());
        assertSame(ban, app.current());
        assertFalse(ban.isFinishing());
    }

    // ---- helpers ----

    /** Launches the app and opens the 市场 tab, whose page sends the bridge actions. */
    private void openPage() {
        // launchMain returns the main activity; the market tab's fragment view becomes the bridge
        // target.
        main = app.launchMain();
        page = app.tab(main, "市场").getView();
    }

    /** The page's userLogin: the session header and the IM data the site gives this user (the data file's imData). */
    private void login(String session) {
        // Hands the session header and that user's imData JSON text to the driver's login, so the
        // chat side logs in as the page would.
        app.login(page, session, imData(session));
    }

    /**
     * Reads the data file on each call: the path comes from the stubserver.data system property,
     * or the relative default when it is unset. It returns the imData of the first user whose
     * session equals the one asked for; entries without a session key are skipped. A read error or
     * an unknown session ends the test with an AssertionError.
     */
    private static String imData(String session) {
        try {
            String file = System.getProperty("stubserver.data", "stubs/stubserver/data.json");
            for (com.google.gson.JsonElement u : new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"))
                    .getAsJsonObject().getAsJsonArray("users")) {
                if (u.getAsJsonObject().has("session") && session.equals(u.getAsJsonObject().get("session").getAsString())) {
                    return u.getAsJsonObject().get("imData").toString();
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no user " + session);
    }

    private View chatTab() {
        // The chat tab is MainActivity's chatFragment; its root view is where the list's texts are
        // read.
        return ((MainActivity) main).chatFragment.getView();
    }

    private void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        // Settling after the click lets the send and any toast finish before the caller checks
        // them.
        chat.findViewById(R.id.chat_send).performClick();
        app.settle();
    }

    private BanUserActivity startBan(String uid) {
        // The muted user's id goes in the uid extra; app.start returns the started activity
        // already typed as BanUserActivity.
        return app.start(new Intent(RuntimeEnvironment.getApplication(), BanUserActivity.class).putExtra("uid", uid));
    }

    /** The server's answer to userapi/info for a user, asked as 张三. */
    private static JsonObject info(String uid) {
        // The uid is pasted into the JSON body as text, so it must hold no quote characters. The
        // answer's code must be 0, with the whole answer as the failure message, and only its data
        // object is returned.
        JsonObject answer = new JsonParser().parse(AppDriver.ask(ZHANGSAN, "/userapi/info", "{\"id\":\"" + uid + "\"}")).getAsJsonObject();
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
        return answer.getAsJsonObject("data");
    }
}
