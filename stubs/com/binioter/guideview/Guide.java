/* Stand-in for binioter GuideView's Guide: show(activity) lays a dark mask over the window with a rounded hole around the
 * target view, places each component's view beside the hole, and goes away on a tap or back, telling the listener. */
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Guide {
    private final View targetView;
    private final int alpha;
    private final int corner;
    private final int padding;
    private final List<Component> components;
    private final GuideBuilder.OnVisibilityChangedListener listener;
    private MaskView mask;

    Guide(GuideBuilder builder) {
        targetView = builder.targetView;
        alpha = builder.alpha;
        corner = builder.corner;
        padding = builder.padding;
        components = new ArrayList<>(builder.components);
        listener = builder.onVisibilityChangedListener;
    }

    public void show(Activity activity) {
        if (mask != null) {
            return;
        }
        mask = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : components) {
            View view = component.getView(inflater);
            view.setTag(component);
            mask.addView(view);
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mask,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mask.requestFocus();
        if (listener != null) {
            listener.onShown();
        }
    }

    public void dismiss() {
        if (mask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) {
            parent.removeView(mask);
        }
        mask = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private class MaskView extends ViewGroup {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF target = new RectF();
        private final float density;

        MaskView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            paint.setColor(Color.argb(alpha, 0, 0, 0));
            setWillNotDraw(false);
            setClickable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            locateTarget();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = (Component) child.getTag();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int left;
                int top;
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        left = (int) target.left - w;
                        top = along(target.top, target.bottom, h, component.getFitPosition());
                        break;
                    case Component.ANCHOR_RIGHT:
                        left = (int) target.right;
                        top = along(target.top, target.bottom, h, component.getFitPosition());
                        break;
                    case Component.ANCHOR_TOP:
                        top = (int) target.top - h;
                        left = along(target.left, target.right, w, component.getFitPosition());
                        break;
                    case Component.ANCHOR_OVER:
                        top = (int) target.top;
                        left = along(target.left, target.right, w, component.getFitPosition());
                        break;
                    default:
                        top = (int) target.bottom;
                        left = along(target.left, target.right, w, component.getFitPosition());
                        break;
                }
                left += (int) (component.getXOffset() * density);
                top += (int) (component.getYOffset() * density);
                child.layout(left, top, left + w, top + h);
            }
        }

        private int along(float start, float end, int size, int fit) {
            if (fit == Component.FIT_START) {
                return (int) start;
            }
            if (fit == Component.FIT_END) {
                return (int) end - size;
            }
            return (int) ((start + end - size) / 2);
        }

        private void locateTarget() {
            if (targetView == null) {
                target.setEmpty();
                return;
            }
            int[] at = new int[2];
            int[] self = new int[2];
            targetView.getLocationInWindow(at);
            getLocationInWindow(self);
            float pad = padding * density;
            target.set(at[0] - self[0] - pad, at[1] - self[1] - pad,
                    at[0] - self[0] + targetView.getWidth() + pad, at[1] - self[1] + targetView.getHeight() + pad);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!target.isEmpty()) {
                path.addRoundRect(target, corner * density, corner * density, Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
    }
}
