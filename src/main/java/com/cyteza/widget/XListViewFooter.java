/*
 * Footer view for XListView. It inflates a layout and exposes its content view's bottom margin as
 * the pull-up distance and that view's height for hiding. setState maps a state code to one hint
 * text, or hides the hint while loading.
 */
package com.cyteza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteza.R;

public class XListViewFooter extends LinearLayout {

	private Context context;
	private View contentView;
	private TextView hintView;

	// 还有更多未加载
	public final static int STATE_NORMAL = 0;

	// 手指上滑
	public final static int STATE_READY = 1;

	// 正在加载更多
	public final static int STATE_LOADING = 2;

	// 没有更多
	public final static int STATE_NODATA = 3;

	// 没有数据
	public final static int STATE_NOTHING = 4;

	public final static int STATE_NEEDLOGIN = 5;

	// 网络错误
	public final static int STATE_NONETWORK = 6;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setState(int state, int totalItemCount) {
		// Hides the hint first so the LOADING branch leaves it hidden; any unknown code falls
		// through to the NORMAL text.
		hintView.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			// hint stays hidden while loading
		} else if (state == STATE_NODATA) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_nodata);
		} else if (state == STATE_NOTHING) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_nothing);
		} else if (state == STATE_NEEDLOGIN) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_nowb);
		} else if (state == STATE_NONETWORK) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_nonetwork);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored rather than clamped, so the margin keeps its previous
		// value.
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		// Reads the layout params, so it returns the last value set even before a new layout pass.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	public void hideContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		// Height 0 collapses the content while the footer view stays in the list; showContent
		// restores WRAP_CONTENT.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void showContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflated with a null parent, so its root layout params are replaced just below with full
		// width and wrapped height.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(
				R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The LayoutParams casts in the margin and height methods require this view's parent to be
		// a LinearLayout.
		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		hintView = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
	}
}
