package com.belrimex.www.mypopupWindow.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a WheelView asks of its items: how many there are and the view of one of them.
 */
public interface WheelViewAdapter {
    /**
     * Valid item indexes run from 0 to this count minus one.
     */
    int getItemsCount();

    /**
     * @param convertView a view this adapter made before for another item, to be filled again, or null
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
