package com.belrimex.www.mypopupWindow.wheelview;

/**
 * Told when a user scroll of the wheel starts and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
    /**
     * setCurrentItem moves the wheel without scrolling and calls neither method.
     */
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
