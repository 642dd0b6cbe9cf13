/*
 * Pull-down header for XListView: an inflated container whose height is the pulled distance,
 * aligned to the bottom so content rises into view as it grows. setState switches between an arrow
 * and a progress bar, flips the arrow with 180 ms rotations between NORMAL and READY, and sets the
 * matching hint.
 */
package com.cyteza.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyteza.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout container;
	private ImageView arrowView;
	private ProgressBar progressBar;
	private TextView hintView;
	private Animation rotateUp;
	private Animation rotateDown;

	private final int rotateDuration = 180;

	/**
	 * Starts at NORMAL to match the zero initial height; setState ignores a repeat of the current
	 * state.
	 */
	private int state = STATE_NORMAL;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {	
		// initial state, it should be hide
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		// The container starts at height 0, so the header takes no space until pulled.
		addView(container, lp);
		// 内容始终靠底部对齐
		setGravity(Gravity.BOTTOM);
		// Looked up through this header after addView, so they resolve inside the inflated
		// container.
		arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		// Rotations pivot on the arrow's centre and fill after, so the arrow stays flipped until
		// the next animation or clearAnimation.
		rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(rotateDuration);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(rotateDuration);
		rotateDown.setFillAfter(true);
	}

	public void setState(int newState) {
		if (newState == state)
			return;

		// REFRESHING swaps the arrow for the progress bar and clears any rotation; every other
		// state shows the arrow again.
		if (newState == STATE_REFRESHING) {
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (newState) {
		case STATE_NORMAL:
			// Coming from READY rotates the arrow back; coming from REFRESHING just clears it,
			// leaving it unrotated.
			if (state == STATE_READY) {
				arrowView.startAnimation(rotateDown);
			}
			if (state == STATE_REFRESHING) {
				arrowView.clearAnimation();
			}
			hintView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (state != STATE_READY) {
				// Clearing first makes rotateUp start from 0 even if rotateDown is mid-way.
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUp);
				hintView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			hintView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}

		state = newState;
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0; the new height takes effect at the next layout.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the height from the last layout, not the one just requested, so a read right
		// after setVisiableHeight can lag until layout runs.
		return container.getHeight();
	}

}
