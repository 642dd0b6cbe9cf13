/*
 * A ScrollView that stops intercepting a gesture once its summed horizontal movement exceeds its
 * summed vertical movement, leaving such drags to the children; otherwise the usual ScrollView
 * interception applies.
 */
package com.cyteza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private float totalDx = 0.0f;
    private float totalDy = 0.0f;
    
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            totalDy = 0.0f;
            totalDx = 0.0f;
            lastX = ev.getX();
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float curX = ev.getX();
            float curY = ev.getY();
            // Absolute steps are summed from the down event, so a horizontal wiggle counts fully:
            // x moves of 10 and -10 add 20.
            totalDx += Math.abs(curX - lastX);
            totalDy += Math.abs(curY - lastY);
            lastX = curX;
            lastY = curY;
            // mostly horizontal movement is left to the children
            if (totalDx > totalDy) {
                return false;
            }
        }
        
        return super.onInterceptTouchEvent(ev);
    }
}
