/* Stand-in for Kongzue DialogV3's ShareDialog: a sheet at the bottom with an optional title, a row of icon-and-text
 * items and a cancel button; a tapped item goes to OnItemClickListener, and the sheet closes unless it returns true. */
package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BaseDialog {
    public interface OnItemClickListener {
        boolean onClick(ShareDialog shareDialog, int index, Item item);
    }

    public static class Item {
        private final Drawable icon;
        private final String text;

        public Item(Context context, int iconResId, String text) {
            this.icon = ContextCompat.getDrawable(context, iconResId);
            this.text = text;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }

    private final List<Item> items;
    private final OnItemClickListener onItemClickListener;
    private String title;
    private TextView titleView;

    private ShareDialog(AppCompatActivity activity, List<Item> items, OnItemClickListener listener) {
        super(activity, DialogSettings.cancelable);
        this.items = new ArrayList<>(items);
        this.onItemClickListener = listener;
        this.align = ALIGN.BOTTOM;
    }

    public static ShareDialog show(AppCompatActivity activity, List<Item> items, OnItemClickListener listener) {
        ShareDialog dialog = new ShareDialog(activity, items, listener);
        dialog.show();
        return dialog;
    }

    public ShareDialog setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    @Override
    protected FrameLayout.LayoutParams contentParams(Context context) {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity());
    }

    @Override
    protected View createView(Context context) {
        boolean dark = DialogSettings.theme == DialogSettings.THEME.DARK;
        int pad = dp(context, 15);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(dark ? Color.parseColor("#333333") : Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextSize(14);
        titleView.setTextColor(Color.GRAY);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        sheet.addView(titleView);
        setTitle(title);

        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < items.size(); i++) {
            row.addView(cell(context, dark, i, items.get(i)));
        }
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(row);
        sheet.addView(scroll);

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(textColor(dark));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(v -> doDismiss());
        sheet.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return sheet;
    }

    private View cell(Context context, boolean dark, int index, Item item) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(dp(context, 10), 0, dp(context, 10), 0);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.getIcon());
        cell.addView(icon, new LinearLayout.LayoutParams(dp(context, 50), dp(context, 50)));
        TextView text = new TextView(context);
        text.setText(item.getText());
        text.setTextSize(12);
        text.setTextColor(textColor(dark));
        text.setPadding(0, dp(context, 6), 0, 0);
        cell.addView(text);
        cell.setOnClickListener(v -> {
            if (onItemClickListener == null || !onItemClickListener.onClick(this, index, item)) {
                doDismiss();
            }
        });
        return cell;
    }
}
