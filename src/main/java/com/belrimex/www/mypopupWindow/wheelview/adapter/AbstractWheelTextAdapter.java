package com.belrimex.www.mypopupWindow.wheelview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose items are texts shown in an inflated item layout. The item at currentItem
 * is drawn at maxsize, the others at minsize (sp). Every TextView it fills is kept, so a caller can
 * resize them when the wheel moves (getTextViews).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** Item resource meaning "a plain TextView made in code". */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource: for the text resource, the item view itself is the TextView. */
    protected static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    private final int currentIndex;
    private final int maxsize;
    private final int minsize;
    /**
     * Only grows. Each TextView that was filled once stays here, including views the wheel reuses
     * for other items.
     */
    private final ArrayList<View> textViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * The TextViews of the items made so far, shown or waiting for reuse.
     */
    public ArrayList<View> getTextViews() {
        return textViews;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0..getItemsCount()-1 gets no view at all.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A new view is made only when there is none to reuse. If itemResourceId is NO_RESOURCE,
        // no view is made, so nothing is filled and null is returned.
        if (convertView == null) {
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            // Reused views come back here, so the contains check keeps each TextView in the list
            // once.
            if (!textViews.contains(textView)) {
                textViews.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // The size is set on every fill because a reused view may still carry the other size.
            textView.setTextSize(index == currentIndex ? maxsize : minsize);
        }
        return convertView;
    }

    private TextView getTextView(View view, int textResource) {
        if (view == null) {
            return null;
        }
        // With no text resource, the item view itself must be the TextView; any other view gives
        // null.
        if (textResource == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        }
        if (textResource != NO_RESOURCE) {
            View found = view.findViewById(textResource);
            if (found instanceof TextView) {
                return (TextView) found;
            }
        }
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        switch (resource) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                // Passing false leaves the view unattached. The parent only supplies layout
                // params, and the caller adds the view.
                return inflater.inflate(resource, parent, false);
        }
    }
}
