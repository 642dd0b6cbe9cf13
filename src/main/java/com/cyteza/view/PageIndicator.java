package com.cyteza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of indicatorCount dots for the pages of a pager. The dot of the current page is drawn in
 * indicatorColor, the others in the same colour at a third of its opacity.
 */
public class PageIndicator extends View {

	private int indicatorCount = 0;
	private int currentIndex = 0;
	// dot diameter and the gap between two dots, in pixels
	private float indicatorSize = 8.0f;
	private float indicatorSpacing = 8.0f;
	private int indicatorColor = 0xFFFFFFFF;
	private Paint paint = new Paint();

	public PageIndicator(Context context) {
		super(context);
		paint.setAntiAlias(true);
	}

	public void setIndicatorCount(int count) {
		indicatorCount = count;
		requestLayout();
		invalidate();
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorSize(float size) {
		indicatorSize = size;
		requestLayout();
		invalidate();
	}

	public void setIndicatorSpacing(float spacing) {
		indicatorSpacing = spacing;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 4 dots of 8 with gaps of 20 need 4 * 8 + 3 * 20 = 92 px.
		int width = (int) Math.ceil(indicatorCount * indicatorSize
				+ Math.max(0, indicatorCount - 1) * indicatorSpacing)
				+ getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(indicatorSize) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = indicatorSize / 2;
		float cy = getHeight() / 2.0f;
		// The row is centred in the view.
		float rowWidth = indicatorCount * indicatorSize + Math.max(0, indicatorCount - 1) * indicatorSpacing;
		float x = (getWidth() - rowWidth) / 2 + radius;
		for (int i = 0; i < indicatorCount; i++) {
			paint.setColor(indicatorColor);
			if (i != currentIndex) {
				paint.setAlpha(Math.round(paint.getAlpha() / 3.0f));
			}
			canvas.drawCircle(x, cy, radius, paint);
			x += indicatorSize + indicatorSpacing;
		}
	}
}
