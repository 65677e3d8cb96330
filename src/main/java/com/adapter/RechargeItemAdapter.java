/*
 * Shows recharge history, one row per RechargeItem with the amount followed by Constant.coinLabel,
 * a status text and the formatted time. Rows from item_money are recycled through a ViewHolder in
 * the view tag, and the status text reuses the item_title_text view id.
 */
package com.adapter;

import com.zenranex.shucheng.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.RechargeItem;
import com.common.Constant;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class RechargeItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	public ArrayList<RechargeItem> items;

	public RechargeItemAdapter(Context context,
			ArrayList<RechargeItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, and getItem returns null for a position at or past the
		// end.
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
		final RechargeItem item = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_money, null);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.item_amount_text);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.item_title_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.item_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.amountText.setText(item.amount + " " + Constant.coinLabel);
		// Status 2 shows 充值取消 (cancelled), 1 shows 充值成功 (succeeded), and every other value, 0
		// included, falls to 充值失败 (failed).
		if (item.status == 2) {
			holder.statusText.setText("充值取消");
		} else if (item.status == 1) {
			holder.statusText.setText("充值成功");
		} else {
			holder.statusText.setText("充值失败");
		}
		// The time is in seconds; widening to long before multiplying by 1000 keeps values above
		// about 2147483 seconds from overflowing int.
		holder.timeText.setText(DateUtils.formatDateTime(new Date(((long)item.time) * 1000)));
		return convertView;
	}

	private class ViewHolder {
		TextView amountText;
		TextView statusText;
		TextView timeText;
	}
}
