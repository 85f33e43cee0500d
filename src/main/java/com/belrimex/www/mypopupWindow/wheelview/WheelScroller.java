package com.belrimex.www.mypopupWindow.wheelview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Turns the wheel's touches into vertical pixel distances: a drag moves it by the finger's travel,
 * a fling keeps it moving through a Scroller, and every move ends in a justify step that the wheel
 * uses to settle on an item.
 */
class WheelScroller {

    interface ScrollingListener {
        /** Moves the wheel by distance pixels (positive: the content moves down). */
        void onScroll(int distance);

        void onStarted();

        /** The movement, justify included, is over. */
        void onFinished();

        /** The fling or drag has stopped; the wheel may now start a last scroll to settle. */
        void onJustify();
    }

    static final int MIN_DELTA_FOR_SCROLLING = 1;
    private static final int SCROLLING_DURATION = 400;
    /** Time between two animation steps. */
    private static final int FRAME_DELAY = 10;

    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private final ScrollingListener listener;
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private float lastTouchedY;
    private boolean isScrollingPerformed;

    /**
     * Bound to the main looper so animation steps, and the redraws they cause, run on the UI
     * thread.
     */
    private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            step(msg.what);
        }
    };

    WheelScroller(Context context, ScrollingListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are followed in onTouchEvent.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts from 0 and is unbounded; the wheel stops it once the rows are
                // pulled a full height past an end.
                lastScrollY = 0;
                // The velocity is negated so a downward swipe moves the content down, like a drag.
                scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                setNextMessage(MESSAGE_SCROLL);
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchedY = event.getY();
                // A touch stops any fling or settle so the finger takes over from where the rows
                // are.
                scroller.forceFinished(true);
                clearMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                int distanceY = (int) (event.getY() - lastTouchedY);
                if (distanceY != 0) {
                    startScrolling();
                    listener.onScroll(distanceY);
                    // Only the whole pixels passed on are consumed; the fraction carries over to
                    // the next move.
                    lastTouchedY += distanceY;
                }
                break;
            default:
                break;
        }
        boolean flung = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // On ACTION_UP a true result means a fling was started, and it justifies when it ends; a
        // cancel always settles.
        if ((!flung && action == MotionEvent.ACTION_UP) || action == MotionEvent.ACTION_CANCEL) {
            justify();
        }
        return true;
    }

    /**
     * Scrolls by distance pixels over time ms (0: the default duration), then justifies.
     */
    void scroll(int distance, int time) {
        // The content moves by -distance, so scroll(offset, 0) brings a shift of offset px back to
        // zero.
        scroller.forceFinished(true);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : SCROLLING_DURATION);
        setNextMessage(MESSAGE_SCROLL);
        startScrolling();
    }

    void stopScrolling() {
        scroller.forceFinished(true);
    }

    private void step(int what) {
        scroller.computeScrollOffset();
        int currY = scroller.getCurrY();
        int delta = lastScrollY - currY;
        lastScrollY = currY;
        if (delta != 0) {
            listener.onScroll(delta);
        }
        // The Scroller can stop a pixel short of its end; that pixel is left to justify.
        if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
            scroller.forceFinished(true);
        }
        if (!scroller.isFinished()) {
            animationHandler.sendEmptyMessageDelayed(what, FRAME_DELAY);
        } else if (what == MESSAGE_SCROLL) {
            justify();
        } else {
            finishScrolling();
        }
    }

    private void justify() {
        // onJustify may start a settle through scroll(). The message set next replaces that
        // MESSAGE_SCROLL, so the settle ends in finish rather than in another justify.
        listener.onJustify();
        setNextMessage(MESSAGE_JUSTIFY);
    }

    private void setNextMessage(int message) {
        // Only one chain of steps runs at a time.
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    private void clearMessages() {
        animationHandler.removeMessages(MESSAGE_SCROLL);
        animationHandler.removeMessages(MESSAGE_JUSTIFY);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            // onStarted is sent once per movement, however many drags or scrolls it takes.
            isScrollingPerformed = true;
            listener.onStarted();
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            listener.onFinished();
            isScrollingPerformed = false;
        }
    }
}
