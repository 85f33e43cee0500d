package com.belrimex.www.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView that reports its scroll position, so a host can tell when the page is at its top
 * (PageWebFragment enables pull-to-refresh only there).
 */
public class MyWebView extends WebView {
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view's scroll state is already updated when the callback runs.
        super.onScrollChanged(l, t, oldl, oldt);
        // There is at most one listener. Setting a new one replaces the old one, and null turns
        // reporting off.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        /**
         * @param l the page's horizontal scroll position
         * @param t the page's vertical scroll position; 0 is the top
         */
        void onScroll(int l, int t);
    }
}
