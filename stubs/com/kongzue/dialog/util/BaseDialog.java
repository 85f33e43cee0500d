/* Stand-in for Kongzue DialogV3's BaseDialog: the common part of the stand-in dialogs. Each is an android.app.Dialog over
 * the whole window, its content built in code and placed by align, with a dimmed surround that cancels it when cancelable. */
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialog {
    public enum ALIGN { DEFAULT, TOP, BOTTOM }

    private static final List<BaseDialog> SHOWING = new ArrayList<>();

    protected final WeakReference<AppCompatActivity> context;
    protected boolean cancelable;
    protected ALIGN align = ALIGN.DEFAULT;
    protected Dialog dialog;
    private OnBackClickListener onBackClickListener;
    private OnDismissListener onDismissListener;

    protected BaseDialog(AppCompatActivity activity, boolean cancelable) {
        this.context = new WeakReference<>(activity);
        this.cancelable = cancelable;
    }

    /** Builds the dialog's content; it is called once per show. */
    protected abstract View createView(Context context);

    /** Where the content sits in the window: by default 80% of the width, placed by align. */
    protected FrameLayout.LayoutParams contentParams(Context context) {
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        return new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity());
    }

    protected int gravity() {
        switch (align) {
            case TOP:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case BOTTOM:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            default:
                return Gravity.CENTER;
        }
    }

    public void show() {
        AppCompatActivity activity = context.get();
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        final Dialog shown = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0x66000000);
        root.setOnClickListener(v -> {
            if (cancelable) {
                shown.cancel();
            }
        });
        View content = createView(activity);
        content.setClickable(true);
        root.addView(content, contentParams(activity));
        shown.setContentView(root);
        shown.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | (DialogSettings.autoShowInputKeyboard ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
        shown.setCancelable(cancelable);
        shown.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && onBackClickListener != null && onBackClickListener.onBackClick());
        shown.setOnDismissListener(d -> {
            SHOWING.remove(this);
            log("dismissed");
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
        dialog = shown;
        SHOWING.add(this);
        shown.show();
        log("shown");
    }

    public void doDismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /** A dialog goes with its activity: once that is destroyed, it no longer shows. */
    public boolean isShowing() {
        AppCompatActivity activity = context.get();
        return dialog != null && dialog.isShowing() && activity != null && !activity.isDestroyed();
    }

    public boolean getCancelable() {
        return cancelable;
    }

    protected void applyCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public OnBackClickListener getOnBackClickListener() {
        return onBackClickListener;
    }

    public BaseDialog setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
        return this;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public BaseDialog setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /** A button press: the dialog closes unless the listener returns true. */
    protected void onButtonClick(OnDialogButtonClickListener listener, View v) {
        if (listener == null || !listener.onClick(this, v)) {
            doDismiss();
        }
    }

    protected static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    protected static GradientDrawable roundBackground(Context context, boolean dark, float radiusDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(dark ? Color.parseColor("#333333") : Color.WHITE);
        background.setCornerRadius(dp(context, radiusDp));
        return background;
    }

    protected static int textColor(boolean dark) {
        return dark ? Color.parseColor("#EEEEEE") : Color.parseColor("#333333");
    }

    static void dismissAll() {
        for (BaseDialog shown : new ArrayList<>(SHOWING)) {
            shown.doDismiss();
        }
        SHOWING.clear();
    }

    private void log(String what) {
        if (DialogSettings.DEBUGMODE) {
            Log.d("DialogV3", getClass().getSimpleName() + " " + what);
        }
    }
}
