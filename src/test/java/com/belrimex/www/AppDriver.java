package com.belrimex.www;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrimex.www.fragpageweb.WebViewJavascriptBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests and the start command: the stand-in server on loopback (the
 * app's http goes to it through http.proxyHost/http.proxyPort), activities launched as the system
 * would launch them, results handed back, and the main looper run while the app's threads work.
 */
public class AppDriver {
    private static StubServer server;

    /** The stand-in server, started once per class loader and reset to its data file's state. */
    public static StubServer server() {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("stubserver.port", 0));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("http.nonProxyHosts", "");
        } else {
            server.reset();
        }
        return server;
    }

    /** Takes the stand-in server away (its connections close): the app's calls then fail as with no network. The next AppDriver starts a new one. */
    public static void serverDown() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * The running server answers from a copy of its data file changed by edit (the files beside it stay served)
     * until its next reset, that is the next new AppDriver().
     */
    public static void serveData(java.util.function.Consumer<com.google.gson.JsonObject> edit) {
        try {
            java.nio.file.Path file = java.nio.file.Paths.get(System.getProperty("stubserver.data", "stubs/stubserver/data.json")).toAbsolutePath();
            com.google.gson.JsonObject data = new com.google.gson.JsonParser().parse(
                    new String(java.nio.file.Files.readAllBytes(file), "UTF-8")).getAsJsonObject();
            edit.accept(data);
            java.nio.file.Path copy = java.nio.file.Files.createTempFile(file.getParent(), ".data-", ".json");
            try {
                java.nio.file.Files.write(copy, data.toString().getBytes("UTF-8"));
                java.lang.reflect.Constructor<?> backend = Class.forName("stubserver.Backend").getDeclaredConstructor(java.nio.file.Path.class);
                backend.setAccessible(true);
                java.lang.reflect.Field field = StubServer.class.getDeclaredField("backend");
                field.setAccessible(true);
                StubServer running = server != null ? server : server();
                synchronized (running) {
                    field.set(running, backend.newInstance(copy));
                }
            } finally {
                java.nio.file.Files.delete(copy);
            }
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public AppDriver() {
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
        return (T) current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper while the app's background work (network, Rx io threads) goes on, until nothing changes. */
    public void settle() {
        long deadline = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        while (quiet < 40 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            if (changed) {
                quiet = 0;
            } else {
                quiet++;
                sleep(25);
            }
        }
    }

    /** Presses back on the activity in front. */
    public void back() {
        current().onBackPressed();
        settle();
    }

    /** Intents the app started for other apps (browser, dialer, picker, WeChat), in order: the device's part. */
    public final List<Intent> external = new ArrayList<>();

    private boolean follow() {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !isOurs(next.getComponent())) {
                external.add(next);
                continue; // a system screen (browser, dialer, picker): the device's part
            }
            push(next);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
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
            if (!top.get().isFinishing()) {
                top.pause().stop();
            }
        }
        try {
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
        if (index > 0 && index == stack.size()) {
            ActivityController<? extends Activity> below = stack.get(index - 1);
            Activity caller = below.get();
            ShadowActivity.IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
            if (request != null) {
                shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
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
        RecordingWebView recorder = Shadow.extract(webView);
        int before = recorder.scripts.size();
        WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(webView).getJavascriptInterface("_WebViewJavascriptBridge");
        String message = "{\"action\":\"" + action + "\",\"data\":" + data + "}";
        bridge._handleMessageFromJs(message, null, null, "cb" + (++callbacks), "xzBridge");
        settle();
        return new ArrayList<>(recorder.scripts.subList(before, recorder.scripts.size()));
    }

    private int callbacks;

    /** The system WebView under a view (X5's WebView wraps one when its own core is absent). */
    public static WebView webView(View view) {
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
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
            String form = "requestSystem=&requestUri=" + requestUri + "&requestData="
                    + java.net.URLEncoder.encode(requestData, "UTF-8");
            try (java.io.OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
