package com.belrimex.www;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView, keeping every script the app evaluates in the page (what the page's JS receives). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> scripts = new ArrayList<>();

    /** Pages finish loading as on a device (Robolectric's default runs no page callbacks): onPageStarted/onPageFinished follow each load. */
    public RecordingWebView() {
        performSuccessfulPageLoadClientCallbacks();
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Scripts are recorded in call order before delegating, so a test can note the list size
        // and read only later scripts.
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
