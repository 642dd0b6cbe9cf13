package com.cyteza.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical wheel of adapter items with the current item in the middle row. Drags move it by
 * scrollingOffset, flings run on the scroller through animationHandler, and when a gesture ends
 * justify() settles the nearest item into the middle.
 */
public class WheelView extends View {

	/** Duration of the settling scroll in ms */
	private static final int SCROLLING_DURATION = 400;
	/** Offsets up to this many pixels are left as they are */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	private static final int ITEM_TEXT_COLOR = 0xFF999999;
	private static final int VALUE_TEXT_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	WheelAdapter adapter;
	int currentItem = 0;
	private int visibleItems = 5;
	boolean isCyclic = false;

	// Pixels the items are moved down from their rest position; negative moves them up.
	int scrollingOffset;
	boolean isScrollingPerformed;
	Scroller scroller;
	int lastScrollY;
	private GestureDetector gestureDetector;
	Handler animationHandler = new WheelScrollHandler(this);

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint linePaint;
	private float textSize;
	private int itemPadding;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		textSize = 18 * scaledDensity;
		itemPadding = (int) (10 * scaledDensity);

		itemPaint = new Paint();
		itemPaint.setAntiAlias(true);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(ITEM_TEXT_COLOR);

		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setFakeBoldText(true);

		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	/**
	 * Height of one row: the view's height shared by the visible items, or the text height plus
	 * padding before the view has a height.
	 */
	int getItemHeight() {
		if (visibleItems > 0 && getHeight() / visibleItems > 0) {
			return getHeight() / visibleItems;
		}
		return (int) textSize + 2 * itemPadding;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A full-width glyph per character of the longest item.
		int maxLength = adapter != null ? adapter.getMaxTextLength() : 0;
		int width = (int) (maxLength * textSize) + 2 * itemPadding + getPaddingLeft() + getPaddingRight();
		int height = visibleItems * ((int) textSize + 2 * itemPadding) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2.0f;
		float centerY = getHeight() / 2.0f;

		// frame of the middle row
		canvas.drawLine(0, centerY - itemHeight / 2.0f, getWidth(), centerY - itemHeight / 2.0f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2.0f, getWidth(), centerY + itemHeight / 2.0f, linePaint);

		// One extra row on each side covers rows partly scrolled in.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			if (i != 0) {
				drawItem(canvas, currentItem + i, centerX, centerY + i * itemHeight + scrollingOffset, itemPaint);
			}
		}
		// The current item is fetched last, so the adapter's current text is the middle row's.
		drawItem(canvas, currentItem, centerX, centerY + scrollingOffset, valuePaint);
	}

	private void drawItem(Canvas canvas, int index, float x, float rowCenterY, Paint paint) {
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		String text = adapter.getItem(index);
		if (text != null) {
			canvas.drawText(text, x, rowCenterY - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A drag that ends without a fling settles at once.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels. Each whole row moved changes the current item by one; a
	 * non-cyclic wheel stops at its first and last item and keeps the rest as offset.
	 */
	void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemsCount = adapter.getItemsCount();
		if (isCyclic && itemsCount > 0) {
			pos = (pos % itemsCount + itemsCount) % itemsCount;
		} else if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}

		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}

		scrollingOffset = offset - count * itemHeight;
		// Past the ends the offset is kept within the view's height.
		if (getHeight() > 0 && scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
	}

	void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
		}
	}

	/**
	 * Scrolls the nearest item into the middle row: the next one once the offset is past half a
	 * row and there is one, otherwise back to the current one.
	 */
	void justify() {
		if (adapter == null) {
			return;
		}
		lastScrollY = 0;
		int offset = scrollingOffset;
		int itemHeight = getItemHeight();
		boolean canMove = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
		if ((isCyclic || canMove) && Math.abs(offset) > itemHeight / 2.0f) {
			if (offset < 0) {
				offset += itemHeight;
			} else {
				offset -= itemHeight;
			}
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			// The handler applies the scroller's progress negated, so this moves the items by
			// -offset.
			scroller.startScroll(0, 0, 0, offset, SCROLLING_DURATION);
			setNextMessage(1);
		} else {
			finishScrolling();
		}
	}

	void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
		}
		invalidate();
	}

	void clearMessages() {
		animationHandler.removeMessages(0);
		animationHandler.removeMessages(1);
	}

	/**
	 * Replaces any pending animation step with what: 0 justifies when the scroll ends, 1 finishes.
	 */
	void setNextMessage(int what) {
		clearMessages();
		animationHandler.sendEmptyMessage(what);
	}
}
