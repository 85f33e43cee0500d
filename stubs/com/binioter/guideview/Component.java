/* Stand-in for binioter GuideView's Component: a view the guide shows beside its target, placed by an anchor (which
 * side of the target), a fit (where along that side) and x/y offsets in dp. */
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    int ANCHOR_LEFT = 0x01;
    int ANCHOR_TOP = 0x02;
    int ANCHOR_RIGHT = 0x03;
    int ANCHOR_BOTTOM = 0x04;
    int ANCHOR_OVER = 0x05;

    int FIT_START = 0x10;
    int FIT_CENTER = 0x20;
    int FIT_END = 0x30;

    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
