package com.cyteza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteza.R;
import com.cyteza.model.MessageItem;

import java.util.List;

/**
 * Rows of the message list over the activity's own list, so appended pages show after a notify.
 * A row shows the day and the time of start_at ("2015-06-18 09:30" gives "2015-06-18" and
 * "09:30") and the message; the bottom line closes the last row.
 */
public class MessageAdapter extends BaseAdapter {
	List items = null;
	private LayoutInflater inflater;

	public MessageAdapter(List items, Context context, LayoutInflater inflater) {
		this.items = items;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_message_item, null);
			holder.startAtView = (TextView) convertView.findViewById(R.id.tv_start_at);
			holder.messageView = (TextView) convertView.findViewById(R.id.tv_message);
			holder.bottomLineView = (ImageView) convertView.findViewById(R.id.iv_line_bottom);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		MessageItem item = (MessageItem) items.get(position);

		// start_at as sent, split at the first space into day and time
		String startAt = item.getTime();
		int space = startAt.indexOf(' ');
		if (space > 0) {
			holder.startAtView.setText(startAt.substring(0, space));
			holder.timeView.setText(startAt.substring(space + 1));
		} else {
			holder.startAtView.setText(startAt);
			holder.timeView.setText("");
		}
		holder.messageView.setText(item.getMessage());

		if (position == items.size() - 1) {
			holder.bottomLineView.setVisibility(View.VISIBLE);
		} else {
			holder.bottomLineView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView startAtView;
		public TextView messageView;
		public ImageView bottomLineView;
		public TextView timeView;
	}
}
