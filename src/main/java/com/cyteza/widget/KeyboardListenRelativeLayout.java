/*
 * A RelativeLayout that infers soft-keyboard visibility from its own bottom edge during layout.
 * The first layout records that bottom as the tallest height and reports -1. Later layouts raise
 * that maximum if the bottom grows and report -3 whenever the bottom sits above it. They report -2
 * once the bottom returns to it after a -3.
 */
package com.cyteza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenRelativeLayout extends RelativeLayout {
	@SuppressWarnings("unused")
	private static final String TAG = KeyboardListenRelativeLayout.class.getSimpleName();
	
	/**
	 * State codes: -1 first layout, -3 height shrank, -2 height restored.
	 */
	public interface KeyboardStateListener {
		public void onKeyboardStateChanged(int keyboardState);
	}

	private boolean laidOut = false;
	/**
	 * Largest bottom seen in layout, taken as the height without the keyboard.
	 */
	private int maxHeight;
	/**
	 * Set on a shrink so that a return to full height is reported only once.
	 */
	private boolean keyboardShown = false;
	
	private KeyboardStateListener stateListener;
	
	public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
		stateListener = listener;
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	    if (!laidOut) {
	        laidOut  = true;
	        maxHeight = b;
	        if (stateListener != null) {
	        	stateListener.onKeyboardStateChanged(-1);
	        }
	    } else {
	    	// 保证软键盘完成弹出和关闭动作后，maxHeight保持最新状态
	        maxHeight = (maxHeight < b ? b: maxHeight);
	    }
	    
	   // [l，t，r， b]表示变动后的位置和尺寸
	    if (laidOut && (maxHeight > b)) {
	        keyboardShown = true;
	        if (stateListener != null) {
	        	stateListener.onKeyboardStateChanged(-3);
	        }
	    } 
	    
	    // Requiring keyboardShown keeps the first layout and repeated full-height layouts from
	    // emitting -2.
	    if (laidOut && keyboardShown && (maxHeight == b)) {
	    	keyboardShown = false;
	    	if (stateListener != null) {
	    		stateListener.onKeyboardStateChanged(-2);
	    	}
	    }
	}

}
