package com.belrimex.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrimex.www.actmain.MainActivity;
import com.belrimex.www.fragpageweb.WebViewJavascriptBridge;
import com.belrimex.www.view.TabMenuView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests and the start command: the stand-in server on loopback (the
 * app's http goes to it through http.proxyHost/http.proxyPort, its https through the server's CONNECT
 * tunnel), activities launched as the system would launch them, results handed back, and the main
 * looper run while the app's threads work.
 */
public class AppDriver {
    /**
     * Shared by every AppDriver in this class loader. It is null until the first server() call and
     * again after serverDown().
     */
    private static StubServer server;

    /** The stand-in server, started once per class loader and reset to its data file's state. */
    public static StubServer server() {
        if (server == null) {
            // Port 0 unless the system property stubserver.port names one.
            server = StubServer.start(Integer.getInteger("stubserver.port", 0));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            // The JDK's default list leaves localhost and 127.* off the proxy. Emptying it sends
            // every http host through the server, loopback ones too.
            System.setProperty("http.nonProxyHosts", "");
            // https (Qiniu's zone service) goes through the server's CONNECT tunnel, whose certificate the app trusts
            System.setProperty("https.proxyHost", "127.0.0.1");
            // https goes to the tunnel's own port, not the plain http one.
            System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
            // JSSE reads these when it first builds its default SSL context, so they must be set
            // before the app's first https call.
            System.setProperty("javax.net.ssl.trustStore", StubServer.TLS_STORE.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", StubServer.TLS_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } else {
            // Every later call puts the server back to its data file's state, and so does every
            // new AppDriver.
            server.reset();
        }
        return server;
    }

    /** The running server, not reset: holding its lock keeps it from answering. */
    public static StubServer running() {
        // Null before the first AppDriver and after serverDown().
        return server;
    }

    /** Takes the stand-in server away (its connections close): the app's calls then fail as with no network. The next AppDriver starts a new one. */
    public static void serverDown() {
        if (server != null) {
            server.stop();
            // Cleared so the next server() starts a new server and points the proxy properties at
            // its ports.
            server = null;
        }
    }

    /**
     * The running server answers from a copy of its data file changed by edit (the files beside it stay served)
     * until its next reset, that is the next new AppDriver().
     */
    public static void serveData(java.util.function.Consumer<com.google.gson.JsonObject> edit) {
        try {
            // The default path is relative to the working directory unless stubserver.data is set.
            java.nio.file.Path file = java.nio.file.Paths.get(System.getProperty("stubserver.data", "stubs/stubserver/data.json")).toAbsolutePath();
            com.google.gson.JsonObject data = new com.google.gson.JsonParser().parse(
                    new String(java.nio.file.Files.readAllBytes(file), "UTF-8")).getAsJsonObject();
            edit.accept(data);
            // Made in the data file's own directory, so the files beside the original are beside
            // the copy too.
            java.nio.file.Path copy = java.nio.file.Files.createTempFile(file.getParent(), ".data-", ".json");
            try {
                java.nio.file.Files.write(copy, data.toString().getBytes("UTF-8"));
                java.lang.reflect.Constructor<?> backend = Class.forName("stubserver.Backend").getDeclaredConstructor(java.nio.file.Path.class);
                backend.setAccessible(true);
                java.lang.reflect.Field field = StubServer.class.getDeclaredField("backend");
                field.setAccessible(true);
                // With no server running, one is started here first, not reset.
                StubServer running = server != null ? server : server();
                // Swapped under the server's lock, so no answer is given while the backend
                // changes.
                synchronized (running) {
                    field.set(running, backend.newInstance(copy));
                }
            } finally {
                // The copy goes as soon as the backend is built, and also when building it fails.
                java.nio.file.Files.delete(copy);
            }
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Launched activities in order; the last one is in front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppDriver() {
        // Starts the server, or resets it when one is already running.
        server();
    }

    /** Starts the launcher activity as Android does and lets the app run its course. */
    public Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    /** Starts an activity from an intent (an explicit component) and settles. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        push(intent);
        settle();
        // Unchecked: a wrong T fails with ClassCastException at the caller.
        return (T) current();
    }

    public Activity current() {
        // Null when no activity has been started.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper while the app's background work (network, Rx io threads) goes on, until nothing changes. */
    public void settle() {
        // At the deadline it simply returns; it throws nothing.
        long deadline = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        // Needs 40 quiet rounds in a row with 25 ms sleeps, so at least about 1 s without change.
        // Any change starts the count again.
        while (quiet < 40 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit | runs backgroundBusy() even when follow() already saw a
            // change.
            boolean changed = follow() | backgroundBusy();
            if (changed) {
                quiet = 0;
            } else {
                quiet++;
                // Only quiet rounds sleep, giving the worker threads time to run.
                sleep(25);
            }
        }
    }

    /** Whether one of the app's worker threads (OkHttp calls, Rx io, AsyncTask) is running now. */
    private static boolean backgroundBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            boolean worker = name.startsWith("OkHttp http") || name.startsWith("RxCachedThreadScheduler") || name.startsWith("AsyncTask");
            // Only RUNNABLE or BLOCKED counts. A pooled thread waiting for work is WAITING or
            // TIMED_WAITING and does not keep settle() going.
            if (worker && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /** Destroys and re-creates the activity in front as Android does on a rotation, settles and returns the new one. */
    public Activity recreate() {
        // IndexOutOfBoundsException when no activity is on the stack. The controller keeps its
        // place and hands back the new instance.
        stack.get(stack.size() - 1).recreate();
        settle();
        return current();
    }

    /** Presses back on the activity in front. */
    public void back() {
        // NullPointerException when nothing is in front.
        current().onBackPressed();
        settle();
    }

    /** Intents the app started for other apps (browser, dialer, picker, WeChat), in order: the device's part. */
    public final List<Intent> external = new ArrayList<>();

    private boolean follow() {
        boolean changed = false;
        Intent next;
        // Drains every start the app has queued since the last round, in order.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An intent with no component, or with another package's, is only recorded; no
            // activity is built for it.
            if (next.getComponent() == null || !isOurs(next.getComponent())) {
                external.add(next);
                continue; // a system screen (browser, dialer, picker): the device's part
            }
            push(next);
            changed = true;
        }
        // Top down, so removing entry i leaves the indexes still to be visited unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            // Destroyed counts too, for an activity that ended outside this driver.
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                finish(i);
                changed = true;
            }
        }
        return changed;
    }

    private boolean isOurs(ComponentName component) {
        return component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    private void push(Intent intent) {
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            // A finishing top is left alone here; finish() takes it through pause, stop and
            // destroy.
            if (!top.get().isFinishing()) {
                top.pause().stop();
            }
        }
        try {
            // Needs an explicit component; an intent without one fails here with
            // NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> done = stack.remove(index);
        ShadowActivity shadow = shadowOf(done.get());
        if (!done.get().isDestroyed()) {
            done.pause().stop().destroy();
        }
        // Only when the removed entry was the front one and something lies below it. A finished
        // activity further down leaves the front as it is.
        if (index > 0 && index == stack.size()) {
            ActivityController<? extends Activity> below = stack.get(index - 1);
            Activity caller = below.get();
            // Only a caller with a pending startActivityForResult gets a result. A code never set
            // through setResult reads 0, RESULT_CANCELED.
            ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
            if (request != null) {
                shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            // Brings it from stopped back to resumed, as when the activity above it goes away.
            below.restart().resume();
        }
    }

    /**
     * Sends {"action":...,"data":...} to the page's xzBridge handler as the page's JS does and lets the
     * app answer; returns the scripts the app evaluated in the page meanwhile (the callback's answer
     * is the one naming responseId "cb<n>").
     */
    public List<String> bridge(View page, String action, String data) {
        WebView webView = webView(page);
        // Holds only while RecordingWebView is the shadow bound to WebView; any other shadow fails
        // this cast.
        RecordingWebView recorder = Shadow.extract(webView);
        int before = recorder.scripts.size();
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(webView).getJavascriptInterface("_WebViewJavascriptBridge");
        // Neither part is escaped. action must hold no quote or backslash, and data must already
        // be JSON text, for example "\"\"" for an empty string.
        String message = "{\"action\":\"" + action + "\",\"data\":" + data + "}";
        // Callback ids run cb1, cb2, and so on, per AppDriver.
        bridge._handleMessageFromJs(message, null, null, "cb" + (++callbacks), "xzBridge");
        settle();
        // A copy, because the recorder's list keeps growing after this returns.
        return new ArrayList<>(recorder.scripts.subList(before, recorder.scripts.size()));
    }

    /**
     * 0 before the first bridge() call, so the first id is cb1.
     */
    private int callbacks;

    /** The system WebView under a view (X5's WebView wraps one when its own core is absent). */
    public static WebView webView(View view) {
        // Depth first, and unlike first() it searches invisible views too. Null when no WebView is
        // found.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts on screen: every shown TextView under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE or GONE hides the whole subtree, judged by each view's own visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Asks the server's ajax/getResult as the app does (session header, may be null) and returns its answer's text. */
    public static String ask(String session, String requestUri, String requestData) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL(com.belrimex.www.data.XzConfig.BASE_URL + "/ajax/getResult").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (session != null) {
                c.setRequestProperty("session", session);
            }
            // requestData is form-encoded but requestUri goes in as given, so it must hold nothing
            // like & or = that splits a form field.
            String form = "requestSystem=&requestUri=" + requestUri + "&requestData="
                    + java.net.URLEncoder.encode(requestData, "UTF-8");
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // A status of 400 or more makes getInputStream throw, which comes out as
            // UncheckedIOException.
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The bytes at url, fetched as the app's pages and images fetch them. */
    public static byte[] fetch(String url) throws IOException {
        // Goes through the same proxy properties as the app's calls.
        try (InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // ---- steps the tests share ----

    /** Sessions of the data file's users u1001 张三, u1002 李四 and u1003 王五. */
    public static final String ZHANGSAN = "session-zhangsan-7f3a91", LISI = "session-lisi-2c8d40", WANGWU = "session-wangwu-b51e07";

    /** Starts the app from its launcher and settles until the main screen is in front. */
    public MainActivity launchMain() {
        launch();
        return until(MainActivity.class);
    }

    /** Settles until an activity of that type is in front (the splash works on network and io threads); fails after 60 s. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> type) {
        waitFor(() -> type.isInstance(current()));
        return (T) current();
    }

    /** Settles until done holds; fails after 60 s. */
    public void waitFor(BooleanSupplier done) {
        eventually(() -> {
            if (!done.getAsBoolean()) {
                // Names the activity in front when the wait gives up.
                throw new AssertionError("timed out on " + current());
            }
        });
    }

    /** Runs check until it passes, settling in between (a server's answer can take its time); after 60 s its failure stands. */
    public void eventually(Runnable check) {
        long deadline = System.currentTimeMillis() + 60_000;
        // Only AssertionError is retried; any other exception ends the wait at once.
        while (true) {
            try {
                check.run();
                return;
            } catch (AssertionError e) {
                // Checked only after a failure, and each settle() between tries can itself last 60
                // s, so giving up can take longer than 60 s.
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                settle();
            }
        }
    }

    /** Taps the main screen's bottom tab named name, settles and returns the page it then shows. */
    public <T extends Fragment> T tab(Activity main, String name) {
        // The first shown TabMenuView one of whose texts equals name exactly.
        View tab = first(main.getWindow().getDecorView(), v -> v instanceof TabMenuView && texts(v).contains(name));
        if (tab == null) {
            throw new AssertionError("no tab " + name);
        }
        tab.performClick();
        settle();
        return shown((FragmentActivity) main);
    }

    /** The page in front in an activity's page container (the main screen's tab, PageActivity's top page, WebViewPage's page). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity) {
        Fragment shown = null;
        // Of several matches the last in the fragment manager's list wins; null when none match.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            int id = f.getId();
            if ((id == R.id.page_mainAct || id == R.id.page_pageAct || id == R.id.mainWebView)
                    && !f.isHidden() && !f.isRemoving() && f.getView() != null) {
                shown = f;
            }
        }
        return (T) shown;
    }

    /** The header a page's calls carry, with this session. */
    public static String header(String session) {
        // session goes in unescaped.
        return "{\"content-type\":\"application/x-www-form-urlencoded\",\"isWeixin\":\"0\",\"isWeixinMini\":\"0\","
                + "\"xzAppId\":\"belrimex\",\"session\":\"" + session + "\"}";
    }

    /** Logs in as a page does: its userLogin action with the session's header and the IM data (JSON) the site gives. */
    public List<String> login(View page, String session, String imData) {
        return bridge(page, "userLogin", "{\"header\":" + header(session) + ",\"imData\":" + imData + "}");
    }

    /** Logs in from the main screen's 市场 page (which stays in front), without IM data. */
    public void login(Activity main, String session) {
        // "\"\"" is the JSON empty string, sent as imData.
        login(tab(main, "市场").getView(), session, "\"\"");
    }

    /** Every script the app has evaluated in the page so far (a live list). */
    public static List<String> scripts(View page) {
        RecordingWebView recorder = Shadow.extract(webView(page));
        // The recorder's own list, so later scripts show up in it.
        return recorder.scripts;
    }

    /** The scripts the app has evaluated in the page after its first from ones. */
    public static List<String> scripts(View page, int from) {
        List<String> all = scripts(page);
        // from must not pass the list's size.
        return new ArrayList<>(all.subList(from, all.size()));
    }

    /** The responseData the page's callback gets among these scripts, as text, or null. */
    public static String answer(List<String> scripts) {
        for (String script : scripts) {
            if (script.contains("_handleMessageFromJava(") && script.contains("responseId")) {
                String message = unescape(script);
                // 17 is the length of "\"responseData\" : ": 14 for the quoted key plus space,
                // colon, space. The answer ends before the last " }", so the message must be
                // spaced exactly so.
                return message.substring(message.indexOf("\"responseData\" : ") + 17, message.lastIndexOf(" }"));
            }
        }
        return null;
    }

    /** The data of the messages among these scripts that the app sent to the page's xzBridge handler. */
    public static List<String> messages(List<String> scripts) {
        List<String> out = new ArrayList<>();
        for (String script : scripts) {
            if (script.contains("_handleMessageFromJava(") && script.contains("handlerName")) {
                String message = unescape(script);
                // 8 is the length of {"data":, which the message must begin with. The data ends
                // before the last ,"handlerName".
                out.add(message.substring(8, message.lastIndexOf(",\"handlerName\"")));
            }
        }
        return out;
    }

    /** The message inside WebViewJavascriptBridge._handleMessageFromJava('...'), the bridge's escapes undone. */
    private static String unescape(String script) {
        // Takes what lies between the first (' and the last ').
        String s = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                // \n, \r and \f become control characters; any other escaped character stands for
                // itself, so \' gives ' and \\ gives \. A lone backslash at the end stays.
                out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 'f' ? '\f' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** The JSON object text holds (null for null); not JSON fails. */
    public static org.json.JSONObject json(String text) {
        try {
            return text == null ? null : new org.json.JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new AssertionError("not JSON: " + text, e);
        }
    }

    /** The latest toast's text, also when the toast is a view of its own (utilcode's ToastUtils). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A custom toast's texts are joined with nothing between them.
        return toast == null || toast.getView() == null ? ShadowToast.getTextOfLatestToast() : String.join("", texts(toast.getView()));
    }

    /** The texts a dialog shows. */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown TextView under root whose text is text, or null. */
    public static View find(View root, String text) {
        // Whole-text exact match, among shown views only.
        return first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the shown text under root as a finger does (the innermost view around it that takes clicks gets it) and settles. */
    public void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError(text + " not in " + texts(root));
        }
        // Climbs to the nearest ancestor with a click listener; when none has one, the topmost
        // view gets the click.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** Taps the text a dialog shows and settles. */
    public void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** The child of a list (a RecyclerView's shown rows) whose texts hold text. */
    public static View row(View list, String text) {
        ViewGroup rows = (ViewGroup) list;
        // Only direct children. A RecyclerView holds just the rows it has laid out, so a row
        // scrolled away is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The first view under root, depth first, that test accepts; invisible views and what they hold are passed over. */
    private static View first(View root, Predicate<View> test) {
        // An invisible root is not tested, nor is anything under it.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text on the clipboard, or null. */
    public static String clipboard() {
        ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the clip's first item is read.
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }

    /** A JPEG photo, width by 3/4 width, at path in the device's external storage. */
    public static File picture(String path, int width) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // speckled as a photo is, so that its JPEG's size grows with its width
            int[] pixels = new java.util.Random(width).ints(width * (width * 3 / 4)).toArray();
            Bitmap.createBitmap(pixels, width, width * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Answers the activity's last permission request as the user does (allow or refuse) and settles; the permissions it asked. */
    public List<String> answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("no permission request");
        }
        // A new int array is all 0, PERMISSION_GRANTED, so allowing needs no fill.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            // The app-wide grant or denial comes first, so permission checks made in the callback
            // agree with it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        return Arrays.asList(request.requestedPermissions);
    }

    /** Another app's content provider on the device: answers nothing but what a test overrides. */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // true marks the provider as loaded. query stays abstract, so each test's subclass
            // supplies it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again instead of dropping it, so later sleeps return at
            // once.
            Thread.currentThread().interrupt();
        }
    }
}
