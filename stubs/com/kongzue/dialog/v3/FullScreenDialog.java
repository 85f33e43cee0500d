/* Stand-in for Kongzue DialogV3's FullScreenDialog: fills the window with a title bar (cancel button at the start,
 * title in the middle) above the caller's layout, which OnBindView binds; setters used after show() update the bar. */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class FullScreenDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(FullScreenDialog dialog, View rootView);
    }

    private final int layoutResId;
    private final OnBindView onBindView;
    private String title;
    private String cancelButton;
    private TextView titleView;
    private TextView cancelView;

    private FullScreenDialog(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        super(activity, DialogSettings.cancelable);
        this.layoutResId = layoutResId;
        this.onBindView = onBindView;
    }

    public static FullScreenDialog show(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        FullScreenDialog dialog = new FullScreenDialog(activity, layoutResId, onBindView);
        dialog.show();
        return dialog;
    }

    public FullScreenDialog setTitle(String title) {
        this.title = title;
        refreshView();
        return this;
    }

    /** A null or empty text hides the cancel button; pressing it closes the dialog. */
    public FullScreenDialog setCancelButton(String text) {
        this.cancelButton = text;
        refreshView();
        return this;
    }

    public FullScreenDialog setCancelable(boolean cancelable) {
        applyCancelable(cancelable);
        return this;
    }

    @Override
    protected FrameLayout.LayoutParams contentParams(Context context) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createView(Context context) {
        boolean dark = DialogSettings.theme == DialogSettings.THEME.DARK;
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(dark ? Color.parseColor("#222222") : Color.WHITE);

        FrameLayout bar = new FrameLayout(context);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(textColor(dark));
        bar.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        cancelView = new TextView(context);
        cancelView.setTextSize(15);
        cancelView.setTextColor(Color.parseColor("#007AFF"));
        cancelView.setGravity(Gravity.CENTER_VERTICAL);
        cancelView.setPadding(dp(context, 15), 0, dp(context, 15), 0);
        cancelView.setOnClickListener(v -> doDismiss());
        bar.addView(cancelView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50)));

        View body = LayoutInflater.from(context).inflate(layoutResId, page, false);
        page.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        if (onBindView != null) {
            onBindView.onBind(this, body);
        }
        refreshView();
        return page;
    }

    private void refreshView() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        cancelView.setText(cancelButton);
        cancelView.setVisibility(TextUtils.isEmpty(cancelButton) ? View.GONE : View.VISIBLE);
    }
}
