/*
 * A LinearLayout that reports each size change, with new and old width and height, to one optional
 * listener after the superclass has handled it.
 */
package com.cyteza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout
{
  private OnResizeListener resizeListener;

  public ResizeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnResizeListener(OnResizeListener listener) {
	  resizeListener = listener;
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    if (resizeListener != null)
      resizeListener.OnResize(w, h, oldw, oldh);
  }

  /**
   * Callback receiving the new and previous dimensions in pixels.
   */
  public static  interface OnResizeListener
  {
    public abstract void OnResize(int w, int h, int oldw, int oldh);
  }
}
