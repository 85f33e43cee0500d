package com.belrimex.www;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.belrimex.www.zww.KtKt;

/**
 * Base of the app's screens: no title bar (every screen draws its own top bar), portrait only, and
 * the soft-keyboard resize that full-screen layouts need.
 */
public class BaseActivity extends AppCompatActivity {

    private int usableHeightPrevious;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** The screen's own "no data" view, for its list adapter (a view has one parent, so one per screen). */
    public View getEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        }
        return emptyView;
    }

    protected void d(String msg) {
        KtKt.d(msg);
    }

    /**
     * A window laid out under the status bar is not resized by adjustResize when the soft keyboard
     * opens; this shrinks the content's child to the visible part of the window while the keyboard
     * covers more than a quarter of it, and gives the full height back when it closes. It only
     * relayouts when the visible height has changed.
     */
    protected void possiblyResizeChildOfContent() {
        FrameLayout content = findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View child = content.getChildAt(0);
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int usableHeightSansKeyboard = child.getRootView().getHeight();
        int heightDifference = usableHeightSansKeyboard - usableHeightNow;
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int newHeight = heightDifference > usableHeightSansKeyboard / 4
                ? usableHeightSansKeyboard - heightDifference
                : ViewGroup.LayoutParams.MATCH_PARENT;
        if (params.height != newHeight) {
            params.height = newHeight;
            child.requestLayout();
        }
    }
}
