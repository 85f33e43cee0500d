package com.belrimex.www.mypopupWindow.wheelview;

/**
 * Told when the wheel's current item changes, by a scroll, a fling, a tap or setCurrentItem.
 */
public interface OnWheelChangedListener {
    /**
     * oldValue and newValue are item indices, not the values shown.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
