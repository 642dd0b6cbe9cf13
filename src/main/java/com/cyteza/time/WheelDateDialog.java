/*
 * A dialog with a title and one non-cyclic, five-row wheel built over the given items. Confirm
 * takes the adapter's current text, turns 年 and 月 into "-" and 日 into a space, passes the result
 * to the listener, and dismisses. Cancel only dismisses.
 */
package com.cyteza.time;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteza.R;

import java.util.List;

public class WheelDateDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Read by DateWheelChangeListener; while it is false, a wheel change rebuilds the wheel.
	 */
	boolean userScrolling = false;
	private static int dialogStyle = R.style.myDialog;
	private OnDateSelectListener listener;

	private TextView titleText;
	private LinearLayout dateLayout;
	private Context context = null;
	public Button firstButton = null;
	public Button secondButton = null;
	private ArrayWheelAdapter dateAdapter = null;
	private Button ensureButton = null;
	private Button cancelButton = null;
	WheelView dayWheel = null;
	private int width;
	private int height;
	private String title;
	private List items;

	public interface OnDateSelectListener {

		public void refreshPriorityUI(String priority);

	}

	public WheelDateDialog(Context context,
			OnDateSelectListener selectOnclickListener, int width, int height,
			String title, List items) {
		super(context, dialogStyle);
		this.context = context;
		listener = selectOnclickListener;
		this.width = width;
		this.title = title;
		this.height = height;
		this.items = items;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_select_wheel);
		ensureButton = (Button) findViewById(R.id.bt_ensure);
		ensureButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.bt_cancel);
		cancelButton.setOnClickListener(this);
		dateLayout = (LinearLayout) findViewById(R.id.date_selelct_layout);
		// The wheel area is the given width and a third of the given height plus 10, so a height
		// of 900 gives 310.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (height / 3) + 10);
		dateLayout.setLayoutParams(params);
		titleText = (TextView) findViewById(R.id.diaolog_title_tv);
		titleText.setText(title);

		dayWheel = (WheelView) findViewById(R.id.day);
		new DateWheelChangeListener(this);
		initWheel(dayWheel);
		dayWheel.setCyclic(false);
		dayWheel.setVisibleItems(5);
	}

	/**
	 * Always acts on dayWheel, whatever wheel is passed in. The adapter spans 1..items.size(), so
	 * each position matches a list entry, and the selection goes back to the first one.
	 */
	final void initWheel(WheelView wheel) {
		dateAdapter = new ArrayWheelAdapter(1, items.size(), "%02d", items);
		dayWheel.setAdapter(dateAdapter);
		dayWheel.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_ensure:
			// The current text is whatever entry the adapter last returned from getItem.
			String timeString = dateAdapter.getCurrentText().replace("年", "-")
					.replace("月", "-").replace("日", " ");
			listener.refreshPriorityUI(timeString);
			dismiss();
			break;
		case R.id.bt_cancel:
			dismiss();
			break;
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
