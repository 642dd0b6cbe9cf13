/*
 * A ListView with a pull-down refresh header and a footer that loads more on a pull-up or a tap.
 * Touch moves near the top grow the header, and near the bottom grow the footer margin, at 1/1.8
 * of the finger distance. On release, a header taller than its measured content height triggers
 * onRefresh, and a footer margin above 80 triggers onLoadMore. A Scroller then animates the header
 * height or footer margin back, and computeScroll applies each step to the target last started.
 * The list registers itself as its own scroll listener to track totalItemCount and forwards events
 * to the listener callers set.
 */
package com.cyteza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.cyteza.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public interface HeaderScrollListener extends AbsListView.OnScrollListener {
		public void onHeaderScroll(View view);
	}

	/**
	 * -1 means no reference point; it is reset on any action other than down or move, so the next
	 * gesture starts fresh.
	 */
	private float lastTouchY = -1;
	private Scroller scroller;
	private XListViewHeader header;
	RelativeLayout headerContent;
	private TextView headerTime;
	/**
	 * Height of the header content, filled in by HeaderLayoutListener after the first layout and 0
	 * before it; it is the pull needed to arm a refresh and the height kept while refreshing.
	 */
	int headerHeight;
	private XListViewFooter footer;
	private AbsListView.OnScrollListener scrollListener;
	private OnXListViewListener xListViewListener;
	private boolean pullRefreshEnabled = true;
	/**
	 * Off until setPullLoadEnable(true) is called.
	 */
	private boolean pullLoadEnabled;
	private boolean refreshing = false;
	private boolean loadingMore;
	/**
	 * Guards setAdapter so the footer is added once, however many adapters are set.
	 */
	private boolean footerAdded = false;
	/**
	 * Item count from the last onScroll, compared with getLastVisiblePosition to detect the end of
	 * the list.
	 */
	private int totalItemCount;
	/**
	 * Selects what computeScroll animates; both targets share one Scroller, so the latest
	 * startScroll wins.
	 */
	private int scrollTarget;

	static private final int kScrollToHeader = 0;
	static private final int kScrollToFooter = 1;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super so the list itself receives scroll events; the overridden
		// setOnScrollListener only stores a delegate.
		super.setOnScrollListener(this);

		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header
				.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		footer = new XListViewFooter(context);
		// headerHeight stays 0 until this listener fires after the first layout.
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new HeaderLayoutListener(this));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adds the footer once, before the first adapter is handed to ListView.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Hides the header content but keeps it in the layout; pulling still changes the header
	 * height, and only the refresh trigger and state changes are turned off.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Disabling collapses the footer content to height 0 and drops the click handler; enabling
	 * clears loadingMore, resets the hint and installs a FooterClickListener.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.hideContent();
			footer.setOnClickListener(null);
		} else {
			loadingMore = false;
			footer.showContent();
			footer.setState(XListViewFooter.STATE_NORMAL, totalItemCount);
			footer.setOnClickListener(new FooterClickListener(this));
		}
	}

	public void stopRefresh() {
		// Acts only while refreshing; clearing the flag first lets resetHeaderHeight animate the
		// header fully closed.
		if (refreshing == true) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (loadingMore == true) {
			loadingMore = false;
			footer.setState(XListViewFooter.STATE_NORMAL, totalItemCount);
		}
	}

	public void setNoMoreData() {
		footer.setState(XListViewFooter.STATE_NODATA, totalItemCount);
	}

	public void showNormalFooter() {
		footer.setState(XListViewFooter.STATE_NORMAL, totalItemCount);
	}

	public void showNothingFooter() {
		footer.setState(XListViewFooter.STATE_NOTHING, totalItemCount);
	}

	public void showNetworkErrorFooter() {
		footer.setState(XListViewFooter.STATE_NONETWORK, totalItemCount);
	}

	public void hideFooter() {
		footer.setVisibility(View.GONE);
	}

	public void showFooter() {
		footer.setVisibility(View.VISIBLE);
	}

	public void setRefreshTime(String refreshTime) {
		headerTime.setText(refreshTime);
	}

	/**
	 * Only a HeaderScrollListener delegate is notified; a plain OnScrollListener is skipped.
	 */
	private void notifyScrollListener() {
		if (scrollListener instanceof HeaderScrollListener) {
			((HeaderScrollListener) scrollListener).onHeaderScroll(this);
		}
	}

	/**
	 * Adds the damped drag to the header height, which the header clamps at 0, then sets READY
	 * above headerHeight and NORMAL otherwise, unless refreshing or refresh is disabled.
	 */
	private void updateHeader(float rawDelta) {
		int delta = (int) rawDelta;
		header.setVisiableHeight(delta + header.getVisiableHeight());

		if (pullRefreshEnabled && !refreshing) {
			if (header.getVisiableHeight() > headerHeight) {
				header.setState(XListViewHeader.STATE_READY);
			} else {
				header.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0); // scroll to top each time
	}

	private void resetHeaderHeight() {
		// Animates to 0, or to headerHeight while refreshing; a refreshing header at or below
		// headerHeight is left as is. Refreshing at 150 with headerHeight 60 scrolls by -90 over
		// 400 ms.
		int height = header.getVisiableHeight();
		if (height == 0) {
			return; // not visible.
		}
		if (refreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = kScrollToHeader;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	/**
	 * Adds the damped upward drag to the footer's bottom margin; past 80 the hint shows READY. A
	 * negative total is ignored by setBottomMargin, so the margin keeps its previous value.
	 */
	private void updateFooter(float rawDelta) {
		int delta = (int) rawDelta;
		int height = delta + footer.getBottomMargin();

		if (pullLoadEnabled && !loadingMore) {
			if (height > 80) {
				footer.setState(XListViewFooter.STATE_READY, totalItemCount);
			} else {
				footer.setState(XListViewFooter.STATE_NORMAL, totalItemCount);
			}
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		// Animates any positive margin back to 0 over 400 ms.
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollTarget = kScrollToFooter;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	/**
	 * Package-private so FooterClickListener can call it; it sets the loading state and notifies
	 * the listener on each call.
	 */
	final void startLoadMore() {
		loadingMore = true;
		footer.setState(XListViewFooter.STATE_LOADING, totalItemCount);
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	/**
	 * Sets refreshing and, if the header is pulled past headerHeight, shrinks it to headerHeight;
	 * it does not call onRefresh or change the header state.
	 */
	public void startRefresh() {
		if (!refreshing) {
			refreshing = true;
			resetHeaderHeight();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// the first time when getting touch event, lastTouchY is not defined.
		if (lastTouchY == -1) {
			lastTouchY = event.getRawY();
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger movement since the last event; positive means downward.
			float deltaY = event.getRawY() - lastTouchY;
			lastTouchY = event.getRawY();
			// The header wins when at the top and already open or pulled down; the footer is tried
			// only otherwise. Both take 1/1.8 of the drag, truncated, so 18 px of finger moves 10
			// px.
			if (getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeader(deltaY / 1.8f);
				notifyScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooter(-deltaY / 1.8f);
			}

			break;
		default:
			// Also runs on cancel, so a cancelled pull past headerHeight still starts a refresh;
			// the header always animates back, and the footer does so when the last item is
			// visible.
			lastTouchY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled
						&& header.getVisiableHeight() > headerHeight) {
					refreshing = true;
					header.setState(XListViewHeader.STATE_REFRESHING);
					if (xListViewListener != null) {
						xListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnabled && footer.getBottomMargin() > 80) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Always forwards to ListView so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current value to the target and posts another redraw
		// until the animation ends.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == kScrollToHeader) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Stores the delegate only; the list stays the listener registered in initView.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached for the end-of-list checks in onTouchEvent.
		this.totalItemCount = totalItemCount;

		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setXListViewListener(OnXListViewListener l) {
		xListViewListener = l;
	}
}
