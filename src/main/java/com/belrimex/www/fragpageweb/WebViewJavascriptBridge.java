/*
 * Passes messages both ways between Java and the page's JavaScript. The object is exposed to page
 * scripts under "_WebViewJavascriptBridge", and loadWebViewJavascriptBridgeJs injects the script
 * side from an asset. Outgoing calls (send, callHandler) go through _sendData; a reply callback is
 * stored under a generated "java_cb_N" id, and _dispatchMessage builds the JSON text, escapes it
 * and evaluates WebViewJavascriptBridge._handleMessageFromJava on the UI thread. Incoming calls
 * land in _handleMessageFromJs, which either completes a stored callback by responseId or runs a
 * named or default handler on the UI thread, giving it a CallbackJs that answers with the script's
 * callbackId. The two maps are the state shared by both directions.
 */
package com.belrimex.www.fragpageweb;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.belrimex.www.zww.KtKt;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class WebViewJavascriptBridge implements Serializable {
    private AppCompatActivity mContext;
    private WebView mWebView;

    //    工作线程回调
    private WVJBHandler _messageHandler;

    //    工作线程回调
    private Map<String /* handlerName */, WVJBHandler /* objc:handler */> _messageHandlers;
    //    回调接口回调
    private Map<String, WVJBResponseCallback> _responseCallbacks;
    /**
     * Counter behind outgoing callback ids; it is pre-incremented, so the first id issued is
     * "java_cb_1".
     */
    private long _uniqueId;

    public WebViewJavascriptBridge(AppCompatActivity activity, WebView webview, WVJBHandler handler) {
        mContext = activity;
        mWebView = webview;
        _messageHandler = handler;
        _messageHandlers = new HashMap<>();
        _responseCallbacks = new HashMap<>();
        _uniqueId = 0;

        // Exposes this instance to page scripts under that global name, which is how they reach
        // the @JavascriptInterface methods below.
        mWebView.addJavascriptInterface(this, "_WebViewJavascriptBridge");
    }

    public void setCallBack(webCallBack callBack) {
        this.callBack = callBack;
    }

    private webCallBack callBack;

    /**
     * Reads the whole bridge script from assets and runs it in the page; below API 18 it uses a
     * javascript: URL, otherwise evaluateJavascript with the result ignored.
     */
    public void loadWebViewJavascriptBridgeJs(WebView mWebView) {
        InputStream is = null;

        try {
            is = mContext.getAssets().open("webviewjavascriptbridge.js");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String js = convertStreamToString(is);
        if (Build.VERSION.SDK_INT < 18) {
            mWebView.loadUrl("javascript:" + js);
        } else {
            mWebView.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * The delimiter "\A" matches only at the start of input, so one next() call returns the entire
     * stream; an empty stream leaves the result as "".
     */
    public static String convertStreamToString(InputStream is) {
        String result = "";
        try {
            Scanner scanner = new Scanner(is, "UTF-8");
            scanner = scanner.useDelimiter("\\A");
            if (scanner.hasNext()) {
                result = scanner.next();
            }

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**工作线程回调 注册到
     * 注册回调，相当于ios用于js调用io的回调。
     * 存入_messageHandlers，按handlerName处理
     *
     */
    @JavascriptInterface
    public void registerHandler(String handlerName, WVJBHandler handler) {
        // Registering a name twice replaces the earlier handler.
        _messageHandlers.put(handlerName, handler);
    }

    /**
     * app往js发送数据
     * @param responseId
     * @param responseData
     */
    private void _callbackJs(String responseId, String responseData) {
        // Produces the response shape; for example id "7" with data {"ok":1} becomes {
        // "responseId" : "7" ,  "responseData" : {"ok":1} }, so responseData must already be JSON
        // text.
        Map<String, String> message = new HashMap<String, String>();
        message.put("responseId", responseId);
        message.put("responseData", responseData);
        _dispatchMessage(message);
    }

    /**
     * JS往app发送数据，与_sendData对应。这个方法提供次线程回调，_callbackJs提供主线程回调
     * @param message
     * @param responseId
     * @param responseData
     * @param callbackId
     * @param handlerName
     */
    @JavascriptInterface
    public void  _handleMessageFromJs(final String message, final String responseId, String responseData, final String callbackId, final String handlerName) {
        // Both a Java null and the literal text "null" mean absent here. A present responseId
        // answers an earlier _sendData call: the stored callback runs on the calling thread, not
        // the UI thread, and is then removed so it fires only once.
        if (responseId != null && !responseId.equals("null")) {
            _responseCallbacks.get(responseId).callback(responseData);
            _responseCallbacks.remove(responseId);
        } else {
            //工作线程回调，这些相当于ios中的Handle注册
            WVJBHandler _handler = null;
            if (handlerName != null && !handlerName.equals("null")) {
                _handler = _messageHandlers.get(handlerName);
                //没有服务
                if (_handler == null) {
                    // An unknown handler name is logged and dropped; no reply is sent back to the
                    // script.
                    String info = "WVJB Warning: No handler for " + handlerName;
                    KtKt.log(info);
                    return;
                }
            } else {
                //未指定js要调用java的方法时，使用_messageHandler
                _handler = _messageHandler;
            }
            try {
                final WVJBHandler handler = _handler;
                //UI线程
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CallbackJs jscallback = null;
                        // Handlers receive a null callback when the script supplied no callbackId,
                        // so every handler must check before replying.
                        if(callbackId!=null && !callbackId.equals("null")){
                            jscallback = new CallbackJs(callbackId);
                        }
                        handler.handle(message.toString(), jscallback);
                    }
                });
            } catch (Exception exception) {
                KtKt.log("WebViewJavascriptBridge: WARNING: java handler threw. " + exception.getMessage());
            }
        }
    }

    /**
     * app往js发送数据
     * @param message
     */
    public void send(String message) {
        send(message, null);
    }
    public  void send(String message, WVJBResponseCallback responseCallback) {
        _sendData(message, responseCallback, null);
    }
    private void _sendData(String message, WVJBResponseCallback responseCallback, String handlerName) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("data", message);
        if (responseCallback != null) {
            // For example, the third request that carries a callback gets id "java_cb_3", which
            // the script must echo back as responseId.
            String callbackId = "java_cb_" + (++_uniqueId);
            _responseCallbacks.put(callbackId, responseCallback);
            m.put("callbackId", callbackId);
        }
        if (handlerName != null) {
            m.put("handlerName", handlerName);
        }
        _dispatchMessage(m);
    }
    /**
     * Binds the script's callbackId so a handler's reply is routed to the matching pending call on
     * the page.
     */
    private class CallbackJs implements WVJBResponseCallback{
        public CallbackJs(String callbackIdJs) {
            this.callbackIdJs = callbackIdJs;
        }

        private final String callbackIdJs;
        @Override
        public synchronized void callback(String data) {
            _callbackJs(callbackIdJs,data);
        }
    }


    /**
     * Builds one of two shapes: {"data":...,"callbackId":"...","handlerName":"..."} for requests
     * or {"responseId":"...","responseData":...} for replies. Values are inserted raw, so a null
     * message from callHandler(name) yields {"data":null,...}.
     */
    private void _dispatchMessage(Map<String, String> messageOC) {
        StringBuilder messageJSONBuf = new StringBuilder();

        if (messageOC.containsKey("data")) {
            messageJSONBuf.append("{\"data\":" + messageOC.get("data"));
        }

        if (messageOC.containsKey("callbackId")) {
            messageJSONBuf.append(",");
            messageJSONBuf.append("\"callbackId\":\"" + messageOC.get("callbackId") + "\"");
        }
        if (messageOC.containsKey("handlerName")) {
            messageJSONBuf.append(",");
            messageJSONBuf.append("\"handlerName\":\"" + messageOC.get("handlerName") + "\"");
        }
        if (messageOC.containsKey("data")) {
            messageJSONBuf.append("}");
        }
        if (messageOC.containsKey("responseId")) {
            messageJSONBuf.append("{ \"responseId\" : \"" + messageOC.get("responseId") + "\"");
        }
        if (messageOC.containsKey("responseData")) {
            messageJSONBuf.append(" , ");
            messageJSONBuf.append(" \"responseData\" : " + messageOC.get("responseData"));
        }
        if (messageOC.containsKey("responseId")) {
            messageJSONBuf.append(" }");
        }
        Log.d("AppCallJs:", messageJSONBuf.toString());

        // The JSON goes inside a single-quoted JavaScript literal, so quotes, backslashes and line
        // breaks are escaped first; {"a":"x'y"} becomes {\"a\":\"x\'y\"}.
        final String javascriptCommand = String.format("javascript:WebViewJavascriptBridge._handleMessageFromJava('%s');", doubleEscapeString(messageJSONBuf.toString()));
        // Posting to the UI thread keeps the WebView call on the main thread whichever thread sent
        // the message.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 18) {
                    mWebView.loadUrl(javascriptCommand);
                } else {
                    mWebView.evaluateJavascript(javascriptCommand, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }

            }
        });

    }

    /**
     * Sends null data and no callback, which reaches the script as "data":null.
     */
    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandler(handlerName, data, null);
    }

    @JavascriptInterface
    public void callHandler(String handlerName, String data, WVJBResponseCallback responseCallback) {
        _sendData(data, responseCallback, handlerName);
    }

    private String doubleEscapeString(String javascript) {
        String result;

        // Backslashes must be escaped first; doing it later would double the backslashes added for
        // quotes and line breaks.
        result = javascript.replace("\\", "\\\\");
        result = result.replace("\"", "\\\"");
        result = result.replace("\'", "\\\'");
        result = result.replace("\n", "\\n");
        result = result.replace("\r", "\\r");
        result = result.replace("\f", "\\f");

        return result;
    }

    public static interface WVJBResponseCallback {
        void callback(String responseData);
    }

    public static interface WVJBHandler {
        void handle(String data, WVJBResponseCallback jsonResponseCallback);
    }

    public interface webCallBack {
        void callBack();
    }
}
