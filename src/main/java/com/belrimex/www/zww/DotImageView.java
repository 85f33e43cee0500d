/*
 * An ImageView that draws a count dot through a DotView helper: size changes and drawing are
 * forwarded to it, and the IDot setters and getter pass straight through.
 */
package com.belrimex.www.zww;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DotImageView extends ImageView implements IDot{
    private DotView mDotView;
    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotView = new DotView(this, context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the drawable's own width is added to w before DotView gets it. For example, a 100
        // px view with a 48 px drawable passes 124. If there is no drawable, the exception is
        // caught and w is passed unchanged.
        int imageWidth = 0;
        try {
            imageWidth = this.getDrawable().getIntrinsicWidth() / 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        w += imageWidth;
        mDotView.onSizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dot is drawn after super.onDraw, so it appears on top of the image.
        super.onDraw(canvas);
        mDotView.draw(canvas);
    }
    @Override
    public void setTipsCount(int tipsNumber) {
        mDotView.setTipsCount(tipsNumber);
    }

    @Override
    public int getTipsCount() {
        return mDotView.getTipsCount();
    }

    @Override
    public void setIsShow(boolean isShow) {
        mDotView.setIsShow(isShow);
    }

    @Override
    public void setColor(int color) {
        mDotView.setColor(color);
    }
}
