/*
 * Runs the wheel's scroll animation one message at a time. Each message moves the scroller forward
 * and applies the change since lastScrollY to the wheel. It reposts itself until the scroller
 * finishes, then justifies the wheel for message 0 or ends scrolling for any other.
 */
package com.cyteza.time;

import android.os.Handler;
import android.os.Message;

class WheelScrollHandler extends Handler{
    WheelScrollHandler(WheelView wheelView){
        this.wheelView = wheelView;
    }
    final WheelView wheelView;
    
  @Override
  public void handleMessage(Message msg)
  {
	  wheelView.scroller.computeScrollOffset();
    int currY = wheelView.scroller.getCurrY();
    // If lastScrollY is 125 and currY is 100, the wheel scrolls by 25.
    int delta = wheelView.lastScrollY - currY;
    wheelView.lastScrollY = currY;
    if (delta != 0) {
    	wheelView.doScroll(delta);
    }
    // Stops the scroller once it is within 1 pixel of its target.
    if (Math.abs(currY - wheelView.scroller.getFinalY()) < 1)
    {
      currY = wheelView.scroller.getFinalY();
      wheelView.scroller.forceFinished(true);
    }
    if (!wheelView.scroller.isFinished()) {
    	wheelView.animationHandler.sendEmptyMessage(msg.what);
    }
    else if (msg.what == 0) {
    	wheelView.justify();
    }else {
    	wheelView.finishScrolling();
    }
  }
}
