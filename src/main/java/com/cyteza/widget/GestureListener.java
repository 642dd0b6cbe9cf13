/*
 * Gesture callbacks for HorizontalListView. Down, fling and scroll go straight to the list's
 * handlers, while tap and long press are resolved here to the child under the finger. A hit
 * child's adapter position is its child index offset by leftViewIndex + 1. The listeners and
 * adapter are read from the list's fields at each event.
 */
package com.cyteza.widget;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

	private final HorizontalListView listView;

    GestureListener(HorizontalListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onDown(MotionEvent evt) {
        return this.listView.handleDown(evt);
    }

    @Override
    public boolean onFling(MotionEvent evt1, MotionEvent evt2,
			float velocityX, float velocityY) {
        return this.listView.handleFling(evt1, evt2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent evt1, MotionEvent evt2,
			float distanceX, float distanceY) {
        return this.listView.handleScroll(evt1, evt2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent evt) {
        View child;
        int i;
        // Scans children in order and stops at the first whose on-screen bounds contain the touch;
        // a tap that hits no child is still consumed by returning true.
        for (i = 0;; ++i) {
            if (i >= listView.getChildCount())
                return true;
            child = listView.getChildAt(i);
            if (isTouchInView(evt, child)) {
                break;
            }
        }
        // Child i maps to adapter position leftViewIndex + 1 + i, so with leftViewIndex 4, child 2
        // is position 7; the same position is passed to getItemId.
        if (this.listView.itemClickListener != null)
            this.listView.itemClickListener.onItemClick(this.listView, child,
            		this.listView.leftViewIndex + 1 + i, this.listView.adapter
                    .getItemId(this.listView.leftViewIndex + 1 + i));
        // The selected listener is told about the same item after the click listener when both are
        // set.
        if (this.listView.itemSelectedListener != null)
            this.listView.itemSelectedListener.onItemSelected(this.listView, child,
            		listView.leftViewIndex + 1 + i, this.listView.adapter
                    .getItemId(this.listView.leftViewIndex + 1 + i));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent evt) {
        int childCount = this.listView.getChildCount();
        // Only the first child under the press gets the long-click callback; nothing happens if no
        // child is hit or no listener is set.
        for (int i = 0;; i++) {
            if (i >= childCount)
                return;
            View child = this.listView.getChildAt(i);
            if (isTouchInView(evt, child)) {
            	if (this.listView.itemLongClickListener != null)
            		this.listView.itemLongClickListener.onItemLongClick(this.listView,
                        child, this.listView.leftViewIndex + 1 + i,
                        this.listView.adapter.getItemId(i + (this.listView.leftViewIndex + 1)));
                return;
            }
        }
    }

    /**
     * Compares the event's raw screen coordinates with the view's on-screen rectangle; a point on
     * the right or bottom edge counts as outside, since Rect.contains excludes those edges.
     */
    private boolean isTouchInView(MotionEvent event, View v) {
        Rect rect = new Rect();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int right = v.getWidth() + left;
        int top = location[1];
        int bottom = v.getHeight() + top;
        rect.set(left, top, right, bottom);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
