/*
 * Turns touch gestures into WheelView scrolling. A press during an animation stops the scroller
 * and drops pending scroll messages, a drag scrolls by the vertical distance with its sign
 * flipped, and a fling starts the scroller and the handler loop through setNextMessage(0).
 */
package com.cyteza.time;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WheelGestureListener extends GestureDetector.SimpleOnGestureListener{

    WheelGestureListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }
    final WheelView wheelView;
    
    @Override
    public boolean onDown(MotionEvent event)
    {
      if(wheelView.isScrollingPerformed)
      {
        wheelView.scroller.forceFinished(true);
        wheelView.clearMessages();
        return true;
      }
      return false;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
    	wheelView.startScrolling();
    	wheelView.doScroll((int)-distanceY);
      return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
    	// Sets the absolute scroll position the handler measures its deltas from; item 3 at height
    	// 40 with offset 5 gives 125.
    	wheelView.lastScrollY = wheelView.currentItem * wheelView.getItemHeight() + wheelView.scrollingOffset;
      int maxY;
      if(wheelView.isCyclic)
      {
        maxY = Integer.MAX_VALUE;
      }
      else
      {
        // A non-cyclic wheel can fling from 0 to count × itemHeight, while a cyclic one is bounded
        // only by ±Integer.MAX_VALUE.
        maxY = wheelView.adapter.getItemsCount() * wheelView.getItemHeight();
      }
      int minY = wheelView.isCyclic ? -maxY : 0;
    	// The fling velocity is halved and inverted to match the scroll direction.
    	wheelView.scroller.fling(0, wheelView.lastScrollY, 0, (int)(-velocityY) / 2, 0, 0, minY, maxY);
    	wheelView.setNextMessage(0);
      return true;
    }
  }
