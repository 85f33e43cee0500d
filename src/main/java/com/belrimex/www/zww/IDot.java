/*
 * Contract for views that show a tip-count dot: its count, visibility and colour.
 */
package com.belrimex.www.zww;

public interface IDot {
    void setTipsCount(int tipsNumber);
    int getTipsCount();
    void setIsShow(boolean isShow);
    void setColor(int color);
}
