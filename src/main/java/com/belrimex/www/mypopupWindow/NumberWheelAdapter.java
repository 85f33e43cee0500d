package com.belrimex.www.mypopupWindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.www.R;
import com.belrimex.www.mypopupWindow.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.Locale;

/**
 * Wheel items for a run of whole numbers first..last (years, months, days, hours, minutes), each
 * written with a pattern such as "%02d月". The date and time popups build one per wheel.
 */
class NumberWheelAdapter extends AbstractWheelTextAdapter {
    private static final int MAX_TEXT_SIZE = 15;
    private static final int MIN_TEXT_SIZE = 13;

    private final int first;
    private final int last;
    private final String pattern;
    /** Index of the item shown enlarged: the wheel's current one. */
    private int selected;

    NumberWheelAdapter(Context context, int first, int last, String pattern, int current) {
        // current - first is the index of the starting item: 2020 on a wheel from 1924 is index
        // 96.
        super(context, R.layout.pop_date_item, 0, current - first, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
        setItemTextResource(R.id.tv_dateItem);
        this.first = first;
        this.last = last;
        this.pattern = pattern;
        this.selected = current - first;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        if (view != null) {
            TextView textView = view.findViewById(R.id.tv_dateItem);
            // Views may be reused, so the size is set on every call, not only for the selected
            // row.
            textView.setTextSize(index == selected ? MAX_TEXT_SIZE : MIN_TEXT_SIZE);
        }
        return view;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: 0 to 59 gives 60 items.
        return last - first + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, pattern, valueAt(index));
    }

    int valueAt(int index) {
        return first + index;
    }

    /**
     * The index of value, or of the nearest end when value is outside first..last.
     */
    int indexOf(int value) {
        // With first 1 and last 12, a value of 14 gives index 11 and 0 gives index 0.
        return Math.max(first, Math.min(last, value)) - first;
    }

    /**
     * Enlarges the rows showing the item at index and sets the others back.
     */
    void highlight(int index) {
        selected = index;
        // Rows are matched by text, not position. Each value's text is unique, so only the current
        // row is enlarged.
        String current = getItemText(index).toString();
        for (View view : getTextViews()) {
            TextView textView = (TextView) view;
            textView.setTextSize(current.contentEquals(textView.getText()) ? MAX_TEXT_SIZE : MIN_TEXT_SIZE);
        }
    }
}
