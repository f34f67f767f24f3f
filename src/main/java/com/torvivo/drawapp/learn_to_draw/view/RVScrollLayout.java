/*
 * Gives a single RecyclerView child a rubber-band overscroll. onInterceptTouchEvent takes over a
 * drag only when the list is at its top and the finger moves down, or at its bottom and the finger
 * moves up. onTouchEvent then scrolls the layout itself with damping. On release, the Scroller
 * animates back to 0 through computeScroll, and a release close to the press point also reports a
 * tap.
 */
package com.torvivo.drawapp.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import app.util.RecyclerViewUtils;

public class RVScrollLayout extends LinearLayout{

    public Scroller scroller;

    public View child;
    public RecyclerView recyclerView;

    /**
     * Recorded only on ACTION_DOWN in onInterceptTouchEvent and never updated on moves, so the
     * scroll follows the total drag distance.
     */
    public int lastTouchY;

    public int savedScrollY;

    public TapListener tapListener;

    public float downX, downY;

    public RVScrollLayout(Context context) {
        this(context, null);
    }

    public RVScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RVScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Returns true while the spring-back is running; postInvalidate asks for the next frame,
        // which calls computeScroll again.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // More than one child throws; with no children, child stays null and intercepting never
        // happens.
        if (getChildCount() > 1) {
            throw new RuntimeException(RVScrollLayout.class.getSimpleName() + "只能有一个子控件");
        }
        child = getChildAt(0);
        if (child instanceof RecyclerView) {
            recyclerView = (RecyclerView)child;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastTouchY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (child instanceof RecyclerView) {
                    // A positive difference means the finger moved down since the press.
                    if (y - lastTouchY > 0 && RecyclerViewUtils.isAtTop(recyclerView)) {
                        return true;
                    } else if (y - lastTouchY < 0 && RecyclerViewUtils.isAtBottom(recyclerView)) {
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A tap is a release within 10 pixels of the press on both axes, using the press
                // point stored during interception.
                if (Math.abs(downX - event.getX()) < 10 && Math.abs(downY - event.getY()) < 10) {
                    if (tapListener != null) {
                        tapListener.onTap();
                    }
                }

                downX = 0;
                downY = 0;

                savedScrollY = getScrollY();
                // Animates from the current scroll back to 0 over 1000 ms.
                scroller.startScroll(0, savedScrollY, 0, -savedScrollY, 1000);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                double damping = 0.4;
                // The scroll is 0.4 of the drag: dragging down 100 pixels gives scrollY -40, which
                // reveals empty space above the list.
                scrollTo(0, (int) ((lastTouchY - y) * damping));
                break;
        }
        postInvalidate();
        // Consumes every event it receives, including ones it does not handle.
        return true;
    }

    public void setListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface TapListener {
        void onTap();
    }
}
