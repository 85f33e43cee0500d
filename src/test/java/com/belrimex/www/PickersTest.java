/*
 * Tests the xzBridge actions that the web page in the 市场 tab can call. Each test sends an action
 * with app.bridge, or send for a raw message, then works the native popup, dialog or permission
 * request it opens. It reads the JSON answer the app posts back to the page. The answer is found
 * by marking how many scripts the page has run before a step and reading only the scripts after
 * that mark. Wheel pickers are turned with synthetic taps while the main looper is idled.
 * Permission-gated actions wait for respond to deliver the user's choice.
 */
package com.belrimex.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.belrimex.www.fragpageweb.WebViewJavascriptBridge;
import com.belrimex.www.mypopupWindow.ChangeAddressPopupWindow;
import com.belrimex.www.mypopupWindow.wheelview.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pickers, dialogs, clipboard, phone and contact actions of the xzBridge, sent from the 市场 page. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Set fresh in openPage before each test.
     */
    private AppDriver app;
    private Activity main;
    private View page;
    /**
     * Counts raw messages so that each one gets a callback id of its own.
     */
    private int sent;

    @Before
    public void openPage() {
        app = new AppDriver();
        main = app.launchMain();
        // The 市场 tab's fragment view holds the page's web view; assertNotNull fails early if the
        // tab has no view yet.
        page = app.tab(main, "市场").getView();
        assertNotNull(page);
    }

    // ---- pickers ----

    @Test
    public void areaSelectAnswersTheChosenCodesAndNames() throws Exception {
        // Opens the three-wheel area picker with no preset.
        app.bridge(page, "areaSelect", "{}");
        View picker = popup();
        // Moves province down two rows, then city and area down one row each from where they land.
        tap(picker, R.id.wv_address_province, 2);
        tap(picker, R.id.wv_address_city, 1);
        tap(picker, R.id.wv_address_area, 1);
        JSONObject answer = press(picker, R.id.btn_address_sure);
        // The answer nests under data, with codes and names each joined by "-".
        assertEquals("4-5-14", answer.getJSONObject("data").getString("code"));
        assertEquals("广东省-深圳市-南山区", answer.getJSONObject("data").getString("value"));
        // The sure button also closes the popup.
        assertFalse(shownPopup().isShowing());
    }

    @Test
    public void areaSelectAnswersAnAddressSetOnThePicker() throws Exception {
        app.bridge(page, "areaSelect", "{}");
        // The preset below is applied to the popup after it is shown.
        View picker = popup();
        ((ChangeAddressPopupWindow) shownPopup()).setAddress("浙江省", "宁波市", "江北区");
        // Setting the address by names moves the wheels, so the codes in the answer follow from
        // those names.
        JSONObject answer = press(picker, R.id.btn_address_sure);
        assertEquals("5-7-20", answer.getJSONObject("data").getString("code"));
        assertEquals("浙江省-宁波市-江北区", answer.getJSONObject("data").getString("value"));
    }

    @Test
    public void areaSecondarySelectAnswersTwoLevelsAndAreaSelectThenThreeAgain() throws Exception {
        // The two-level variant hides the area wheel.
        app.bridge(page, "areaSecondarySelect", "{}");
        View picker = popup();
        assertEquals(View.GONE, picker.findViewById(R.id.wv_address_area).getVisibility());
        tap(picker, R.id.wv_address_province, 1);
        JSONObject answer = press(picker, R.id.btn_address_sure);
        // This variant answers id and name at the top level, not under data, so callers read a
        // different shape.
        assertEquals("3-3", answer.getString("id"));
        assertEquals("上海市-上海市", answer.getString("name"));

        // A three-level picker opened next shows the area wheel again.
        app.bridge(page, "areaSelect", "{}");
        picker = popup();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.wv_address_area).getVisibility());
        answer = press(picker, R.id.btn_address_sure);
        // With no taps it starts on the province chosen last time, so the wheel state carries from
        // one call to the next.
        assertEquals("3-3-7", answer.getJSONObject("data").getString("code"));
        assertEquals("上海市-上海市-黄浦区", answer.getJSONObject("data").getString("value"));
    }

    @Test
    public void fancySelectOpensAtTheSelectedEntryAndAnswersTheChosenId() throws Exception {
        // value is itself a JSON array inside a string, so its quotes are escaped twice; the
        // second entry is marked selected.
        app.bridge(page, "fancySelect", "{\"value\":\"[{\\\"name\\\":\\\"红\\\",\\\"codeId\\\":\\\"r\\\"},"
                + "{\\\"name\\\":\\\"绿\\\",\\\"codeId\\\":\\\"g\\\",\\\"selected\\\":\\\"true\\\"},{\\\"name\\\":\\\"蓝\\\",\\\"codeId\\\":\\\"b\\\"}]\"}");
        View picker = popup();
        // The wheel opens on the selected "绿", and one row down lands on "蓝", so the answer is
        // "b".
        tap(picker, R.id.wv_data, 1);
        JSONObject answer = press(picker, R.id.btn_data_sure);
        assertEquals("b", answer.getJSONObject("data").getString("value"));
        assertFalse(shownPopup().isShowing());

        // new entries with none selected: no id is left over from the last ones
        app.bridge(page, "fancySelect", "{\"value\":\"[{\\\"name\\\":\\\"甲\\\",\\\"codeId\\\":\\\"j\\\"},{\\\"name\\\":\\\"乙\\\",\\\"codeId\\\":\\\"y\\\"}]\"}");
        // A new list with nothing selected answers without a value key; the "b" from the last list
        // is not reused.
        assertFalse(press(popup(), R.id.btn_data_sure).getJSONObject("data").has("value"));
    }

    @Test
    public void fancySelectIdsDefaultToPositionsAndEmptyListsOpenNothing() throws Exception {
        // Neither an empty array nor plain comma-separated text opens a popup.
        app.bridge(page, "fancySelect", "{\"value\":\"[]\"}");
        app.bridge(page, "fancySelect", "{\"value\":\"甲,乙\"}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Entries without codeId get their position as id: the selected "乙" is at index 1, so the
        // answer is "1".
        app.bridge(page, "fancySelect", "{\"value\":\"[{\\\"name\\\":\\\"甲\\\"},{\\\"name\\\":\\\"乙\\\",\\\"selected\\\":\\\"true\\\"},{\\\"name\\\":\\\"丙\\\"}]\"}");
        JSONObject answer = press(popup(), R.id.btn_data_sure);
        assertEquals("1", answer.getJSONObject("data").getString("value"));
    }

    @Test
    public void dateSelectOpensAtThePageDateAndAnswersTheChosenDay() throws Exception {
        // Opens at the page's date 2000-05-03; future 0 allows past dates.
        app.bridge(page, "dateSelect", "{\"value\":\"2000-05-03\",\"future\":0}");
        View picker = popup();
        // Year +1 and day +2 give 2001-05-05.
        tap(picker, R.id.wv_datePicker_year, 1);
        tap(picker, R.id.wv_datePicker_day, 2);
        JSONObject answer = press(picker, R.id.btn_datePicker_sure);
        assertEquals("2001-05-05", answer.getJSONObject("data").getString("value"));
    }

    @Test
    public void futureDateSelectKeepsPastDatesOutAndAnEmptyValueMeansToday() throws Exception {
        // With future 1 a past value is not used and the picker opens at today, so with no taps it
        // answers today's date.
        app.bridge(page, "dateSelect", "{\"value\":\"2000-05-03\",\"future\":1}");
        assertEquals(LocalDate.now().toString(), press(popup(), R.id.btn_datePicker_sure).getJSONObject("data").getString("value"));
        // An empty value also means today; one year forward gives the same day next year.
        app.bridge(page, "dateSelect", "{\"value\":\"\",\"future\":1}");
        View picker = popup();
        tap(picker, R.id.wv_datePicker_year, 1);
        assertEquals(LocalDate.now().plusYears(1).toString(), press(picker, R.id.btn_datePicker_sure).getJSONObject("data").getString("value"));
    }

    @Test
    public void dateSelectWithoutDataUsesTheDateWheelsFromToday() throws Exception {
        // A raw message with no data at all opens the other date wheels (myDate), with the day
        // shown and the hour hidden.
        send("{\"action\":\"dateSelect\"}");
        View picker = popup();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.wv_myDate_day).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.wv_myDate_hour).getVisibility());
        // -1 taps above the middle, turning the year back one.
        tap(picker, R.id.wv_myDate_year, -1);
        JSONObject answer = press(picker, R.id.btn_myDate_sure);
        assertEquals(LocalDate.now().minusYears(1).toString(), answer.getJSONObject("data").getString("value"));
    }

    @Test
    public void timeSelectOpensAtThePageTimeAndAnswersTheChosenTime() throws Exception {
        // Time selection uses the same wheels with the year hidden; minute +1 turns 14:30 into
        // 14:31.
        app.bridge(page, "timeSelect", "{\"value\":\"14:30\"}");
        View picker = popup();
        assertEquals(View.GONE, picker.findViewById(R.id.wv_myDate_year).getVisibility());
        tap(picker, R.id.wv_myDate_minute, 1);
        JSONObject answer = press(picker, R.id.btn_myDate_sure);
        assertEquals("14:31", answer.getJSONObject("data").getString("value"));
    }

    @Test
    public void timeSelectWithoutAValueOpensNothing() {
        // Without a value nothing opens, and no popup has been made since the app started.
        app.bridge(page, "timeSelect", "{}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    // ---- dialogs ----

    @Test
    public void showActionSheetAnswersTheTappedIndex() throws Exception {
        // The sheet shows each item of itemList.
        app.bridge(page, "showActionSheet", "{\"itemList\":[\"拍照\",\"相册\",\"举报\"]}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(sheet).containsAll(Arrays.asList("拍照", "相册", "举报")));
        JSONObject answer = click(sheet, "举报");
        // tapIndex counts from zero: "举报" is the third item, so 2.
        assertEquals(2, answer.getJSONObject("data").getInt("tapIndex"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void showModalAnswersConfirmOrCancel() throws Exception {
        app.bridge(page, "showModal", "{\"title\":\"删除\",\"content\":\"确定删除这条动态吗？\",\"confirmText\":\"删除\",\"cancelText\":\"保留\"}");
        Dialog modal = ShadowDialog.getLatestDialog();
        // The modal shows title, content, cancel and confirm, in that order.
        assertEquals(Arrays.asList("删除", "确定删除这条动态吗？", "保留", "删除"), AppDriver.texts(modal));
        // Cancel answers data.cancel "1".
        assertEquals("1", click(modal, "保留").getJSONObject("data").getString("cancel"));

        // With only content, the title and both buttons fall back to "提示", "取消" and "确定".
        app.bridge(page, "showModal", "{\"content\":\"已提交\"}");
        modal = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("提示", "已提交", "取消", "确定"), AppDriver.texts(modal));
        assertEquals("1", click(modal, "确定").getJSONObject("data").getString("confirm"));
        assertFalse(modal.isShowing());
    }

    @Test
    public void showModalCopiesOnlyWhenItsConfirmIsCopyLink() throws Exception {
        // With a confirm text of "复制链接", confirming copies the content and shows a toast.
        app.bridge(page, "showModal", "{\"content\":\"http://www.app.sitehost.example/p/invite\",\"confirmText\":\"复制链接\"}");
        click(ShadowDialog.getLatestDialog(), "复制链接");
        assertEquals("http://www.app.sitehost.example/p/invite", AppDriver.clipboard());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // Any other confirm answers data.confirm "1" but leaves the clipboard as it was, still
        // holding the earlier link.
        app.bridge(page, "showModal", "{\"content\":\"确定退出吗？\"}");
        JSONObject answer = click(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("1", answer.getJSONObject("data").getString("confirm"));
        assertEquals("http://www.app.sitehost.example/p/invite", AppDriver.clipboard());
    }

    // ---- clipboard, version, images, cache ----

    @Test
    public void copyAndCopyLinkPutTheTextOnTheClipboard() throws Exception {
        // copy answers a top-level result of "success", while copyLink answers data.confirm as a
        // boolean.
        assertEquals("success", answer(app.bridge(page, "copy", "{\"content\":\"邀请码 A8K2\"}")).getString("result"));
        assertEquals("邀请码 A8K2", AppDriver.clipboard());
        JSONObject answer = answer(app.bridge(page, "copyLink", "{\"url\":\"http://www.app.sitehost.example/p/goods?id=6001\"}"));
        assertTrue(answer.getJSONObject("data").getBoolean("confirm"));
        assertEquals("http://www.app.sitehost.example/p/goods?id=6001", AppDriver.clipboard());
    }

    @Test
    public void getVersionAnswersTheVersionName() throws Exception {
        JSONObject answer = answer(app.bridge(page, "getVersion", "{}"));
        assertEquals("1.0.0", answer.getJSONObject("data").getString("versionName"));
    }

    @Test
    public void saveImageSavesToTheGalleryAfterTheStoragePermission() throws Exception {
        // The request asks for storage permissions first, so nothing is saved yet.
        app.bridge(page, "saveImage", "{\"filePath\":\"http://img.app.sitehost.example/projects/p3001.png\"}");
        // The mark is taken after the request and before the grant, so only scripts run after the
        // grant are read.
        int mark = AppDriver.scripts(page).size();
        // The storage permissions are expected in this order: read, then write.
        respond(true, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("success", answer(AppDriver.scripts(page, mark)).getString("result"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // One file lands in a subfolder of the public Pictures directory, with the same bytes as
        // the file the server serves.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Belrimex").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/stubserver/files/projects/p3001.png")), Files.readAllBytes(saved[0].toPath()));

        // With the permissions already granted, the second request answers in the scripts
        // app.bridge returns, without another respond; a missing image answers "fail" and shows a
        // toast.
        JSONObject answer = answer(app.bridge(page, "saveImage", "{\"filePath\":\"http://img.app.sitehost.example/projects/none.png\"}"));
        assertEquals("fail", answer.getString("result"));
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheShowsItsToast() {
        // Only the toast is checked.
        app.bridge(page, "clearCache", "{}");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- phone and contacts ----

    @Test
    public void callPhoneDialsAfterTheCallPermission() {
        app.bridge(page, "callPhone", "{\"phone\":\"4008001234\"}");
        // No call is placed until the permission is answered.
        assertTrue(calls().isEmpty());
        respond(true, Manifest.permission.CALL_PHONE);
        // Once granted, the app sends ACTION_CALL with a tel: URI of the number.
        assertEquals(Arrays.asList(Uri.parse("tel:4008001234")), calls());

        // The permission is now held, so the second number is dialled at once, after the first.
        app.bridge(page, "callPhone", "{\"phone\":\"10086\"}");
        assertEquals(Arrays.asList(Uri.parse("tel:4008001234"), Uri.parse("tel:10086")), calls());
    }

    @Test
    public void addPhoneContactInsertsTheContactAfterTheContactsPermission() throws Exception {
        // Nothing is inserted before the contacts permission is answered.
        app.bridge(page, "addPhoneContact", "{\"firstName\":\"王\",\"nickName\":\"小明\",\"mobilePhoneNumber\":\"13800138000\"}");
        assertNull(contact());
        respond(true, Manifest.permission.WRITE_CONTACTS);
        ContentValues[] contact = contact();
        // The display name is firstName followed by nickName; the operations are raw contact,
        // name, then phone, at indexes 0, 1 and 2.
        assertEquals("王小明", contact[1].getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
        assertEquals("13800138000", contact[2].getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals("已添加到通讯录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionsLeaveCallsContactsAndImagesUndone() {
        // Refusing the call permission shows a dialog explaining why it is needed.
        app.bridge(page, "callPhone", "{\"phone\":\"4008001234\"}");
        respond(false, Manifest.permission.CALL_PHONE);
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog()).contains("该功能正常使用需要拨打电话权限，请允许后重试！"));
        app.bridge(page, "addPhoneContact", "{\"firstName\":\"王\",\"nickName\":\"小明\",\"mobilePhoneNumber\":\"13800138000\"}");
        respond(false, Manifest.permission.WRITE_CONTACTS);
        // The mark comes before saveImage so any answer to that request would be counted.
        int mark = AppDriver.scripts(page).size();
        app.bridge(page, "saveImage", "{\"filePath\":\"http://img.app.sitehost.example/projects/p3001.png\"}");
        respond(false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertTrue(calls().isEmpty());
        assertNull(contact());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Belrimex").exists());
        // A refused saveImage posts no answer to the page.
        assertNull(AppDriver.answer(AppDriver.scripts(page, mark)));
    }

    // ---- helpers ----

    /** Sends a raw message to the page's xzBridge handler as the page's JS does and lets the app answer. */
    private void send(String message) {
        // Fetches the object the page's web view exposes as "_WebViewJavascriptBridge" and calls
        // its JS entry point directly, with the counter making each callback id unique.
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(AppDriver.webView(page)).getJavascriptInterface("_WebViewJavascriptBridge");
        bridge._handleMessageFromJs(message, null, null, "raw" + (++sent), "xzBridge");
        // settle lets the app's answer run before the caller reads it.
        app.settle();
    }

    /** The shown popup's content. */
    private View popup() {
        // Fails unless a popup exists and is still showing.
        PopupWindow popup = shownPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static PopupWindow shownPopup() {
        // The latest popup made since the app started, even if it is closed now; null if none was
        // made.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the row rows below (negative: above) the wheel's middle, as a finger does, and lets the wheel turn. */
    private static void tap(View picker, int wheelId, int rows) {
        WheelView wheel = picker.findViewById(wheelId);
        float x = wheel.getWidth() / 2f;
        // Assumes each row is a fifth of the wheel's height: for a 500-high wheel, rows 2 gives y
        // 250 + 200 = 450.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP at one point 60 ms apart make a tap, not a fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        // Two seconds of looper time let the wheel's scroll animation finish before its value is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Presses a picker's button and returns the page callback's answer it made. */
    private JSONObject press(View picker, int buttonId) {
        // Only scripts after this mark belong to the button's answer.
        int mark = AppDriver.scripts(page).size();
        picker.findViewById(buttonId).performClick();
        app.settle();
        return answer(AppDriver.scripts(page, mark));
    }

    /** Clicks the text shown in a dialog and returns the page callback's answer it made. */
    private JSONObject click(Dialog dialog, String text) {
        int mark = AppDriver.scripts(page).size();
        // The answer is read straight after app.tap, with no settle in between.
        app.tap(dialog, text);
        return answer(AppDriver.scripts(page, mark));
    }

    /** The responseData of the page callback answered in these scripts. */
    private static JSONObject answer(List<String> scripts) {
        JSONObject answer = AppDriver.json(AppDriver.answer(scripts));
        // If there is no answer, the failure lists the scripts that were run.
        assertNotNull("no answer in " + scripts, answer);
        return answer;
    }

    /** Answers the last permission request as the user does (allow or refuse), delivered as Android delivers it. */
    private void respond(boolean allow, String... expected) {
        // answerPermissions returns the permissions that were asked for, so this also checks which
        // ones were requested and in what order.
        assertEquals(Arrays.asList(expected), app.answerPermissions(main, allow));
    }

    /** The numbers the app dialled (ACTION_CALL), in order. */
    private List<Uri> calls() {
        List<Uri> calls = new ArrayList<>();
        // app.external holds the intents the app sent outside itself; only ACTION_CALL ones count
        // as calls.
        for (Intent intent : app.external) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                calls.add(intent.getData());
            }
        }
        return calls;
    }

    /** The values of the contact the app last inserted (raw contact, name, phone), or null. */
    private static ContentValues[] contact() {
        List<ContentProviderOperation> ops = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        // No recorded operations for the contacts authority means no insert happened.
        if (ops == null || ops.isEmpty()) {
            return null;
        }
        // Later operations refer back to the raw contact made by the first one; a made-up result
        // for raw contact 1 lets those references resolve.
        ContentProviderResult[] raw = {new ContentProviderResult(Uri.withAppendedPath(ContactsContract.RawContacts.CONTENT_URI, "1"))};
        ContentValues[] values = new ContentValues[ops.size()];
        for (int i = 0; i < ops.size(); i++) {
            // Each operation's values, with back references filled in, keep the same order as the
            // operations.
            values[i] = ops.get(i).resolveValueBackReferences(raw, 1);
        }
        return values;
    }
}
