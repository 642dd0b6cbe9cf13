/*
 * A Scroller whose startScroll multiplies each requested duration by a settable scale before
 * passing it on.
 */
package com.cyteza.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

class DurationScaleScroller extends Scroller {
	private double durationScale = 1.0;

	public DurationScaleScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public void setDurationScale(double scale) {
		durationScale = scale;
	}

	@Override public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The product is truncated to int, so a 400 ms scroll at scale 0.5 runs 200 ms.
		super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
	}
}
