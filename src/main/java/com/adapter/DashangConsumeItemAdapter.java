/*
 * Feeds a ListView with spending records, one row per DashangConsumeItem, showing the amount as a
 * negative flower count, the title in 《》 brackets and a formatted time. Rows are inflated once
 * from item_text and then recycled, with their three TextViews cached in a ViewHolder stored as
 * the row's tag.
 */
package com.adapter;

import com.zenranex.shucheng.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.DashangConsumeItem;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class DashangConsumeItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	public ArrayList<DashangConsumeItem> items;

	public DashangConsumeItemAdapter(Context context,
			ArrayList<DashangConsumeItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks getView for a row it would have
		// to read from a null list.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DashangConsumeItem item = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_text, null);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.item_amount_text);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.item_title_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.item_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.amountText.setText("-"+ item.amount + " 鲜花");
		holder.titleText.setText("《" + item.title + "》");
		// The time is in seconds; the long cast binds before the multiply, so 1500000000 becomes
		// 1500000000000 ms without int overflow.
		holder.timeText.setText(DateUtils.formatDateTime(new Date(
				(long) item.time * 1000)));
		return convertView;
	}

	private class ViewHolder {
		TextView amountText;
		TextView titleText;
		TextView timeText;
	}
}
