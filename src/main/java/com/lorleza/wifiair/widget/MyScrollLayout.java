/*
 * Lays its children side by side horizontally and lets the user swipe between them one page at a
 * time, each page one view width wide. Touch moves drag the content with scrollBy. On release, a
 * fast fling moves one page; otherwise the content snaps to the nearest page, and the Scroller
 * animates the move through computeScroll. currentPage is the shared state: onMeasure scrolls back
 * to it on every pass, and scrollToPage updates it and reports the change to the optional
 * listener.
 */
package com.lorleza.wifiair.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class MyScrollLayout extends ViewGroup {
    public ScrollListener listener;
    private int defaultPage = 0;
    private int currentPage;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastTouchX;

    public MyScrollLayout(Context context) {
        super(context);
        initScroller(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScroller(context);
    }

    private void scrollToPage(int page) {
        // Clamps to valid indexes, e.g. page 5 with 3 children becomes 2 and -1 becomes 0; with no
        // children the result is 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // If the view is already at the target offset, nothing happens, so neither currentPage nor
        // the listener is updated.
        if (getScrollX() != (getWidth() * page)) {
            int delta = (getWidth() * page) - getScrollX();
            // The duration is twice the pixel distance in milliseconds, e.g. 300 px takes 600 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            currentPage = page;
            // The redraw is what leads to computeScroll, which advances the animation started just
            // above.
            invalidate(); // Redraw the layout
            if (listener != null) {
                this.listener.onPageChanged(currentPage );
            }
        }
    }

    private void initScroller(Context context) {
        currentPage = defaultPage;
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each step scrolls to the current offset and posts another
        // frame, so the loop ends when the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int itemLeft = 0;
    	// Children are placed only when the bounds changed; a layout pass with the same bounds
    	// keeps their earlier positions.
    	if (changed) {
    		int childCount = this.getChildCount();
    		for (int i = 0; i < childCount; i++) {
    			View child = getChildAt(i);
    			int measuredHeight = child.getMeasuredHeight();
    			// children are centred vertically
    			int top = ((b - t) - measuredHeight)/2;
    			// GONE children take no horizontal space, and each visible child starts where the
    			// previous one ended, so with equal widths child i begins at i times the width.
    			if (child.getVisibility() != View.GONE) {
    				int width = child.getMeasuredWidth();
    				child.layout(itemLeft, top, itemLeft + width, measuredHeight + top);
    				itemLeft += width;
    			}
    		}
    	}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = MeasureSpec.getSize(widthMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            // Every child gets the parent's own specs, so with an exact width each child is as
            // wide as the layout and one page equals getWidth().
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Keeps the view on currentPage after size changes, e.g. page 2 at width 480 scrolls to x
        // 960.
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is created only on ACTION_DOWN, and only that first event is added
                // here.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // A new touch stops any running snap animation, so the drag starts from where the
                // content currently is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                // A positive deltaX means the finger moved left, so the content scrolls toward
                // later pages.
                int deltaX = (int) (lastTouchX - x);
                // do not scroll past the first or the last page
                if (!((getScrollX() <= 0) && (deltaX < 0))
                        && !((getScrollX() >= (getChildCount() - 1) * getWidth()) && (deltaX > 0))) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    // This is updated only when the move is applied, so after a blocked stretch
                    // the next move is measured from the last accepted point.
                    lastTouchX = x;
                    scrollBy(deltaX, 0);
                }
                break;

            case MotionEvent.ACTION_UP:
            	int velocityX = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Gives the velocity in pixels per second; 200 px/s is the fling threshold
                    // used below.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                }

                // A rightward fling goes back a page and a leftward one goes forward; otherwise,
                // on the last page, the listener gets onOverScrollEnd and no snap happens.
                if ((velocityX > 200) && (currentPage > 0)) {
                    scrollToPage(currentPage - 1);
                } else if ((velocityX < -200) && (currentPage < getChildCount() - 1)) {
                    scrollToPage(currentPage + 1);
                } else if (currentPage >= getChildCount() - 1){
                	if (listener != null) {
                		listener.onOverScrollEnd();
                	}
                }
                else {
                    final int width = getWidth();
                    // Rounds to the nearest page: with width 480 and scrollX 250, (250 + 240) /
                    // 480 = 1.
                    scrollToPage((getScrollX() + (width / 2)) / width);
                }
                if (velocityTracker != null) {
                    // The tracker is recycled on every release, so the next ACTION_DOWN obtains a
                    // fresh one.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // The event is always consumed, so the layout keeps receiving the rest of the gesture.
        return true;
    }

}
