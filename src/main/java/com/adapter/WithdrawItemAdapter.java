/*
 * Shows withdrawal history, one row per WithdrawItem with a "+" amount, the item's status text and
 * the formatted time. Rows from item_withdraw are recycled through a ViewHolder in the view tag,
 * and the first and last rows also show a top or bottom image.
 */
package com.adapter;

import com.zenranex.shucheng.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.WithdrawItem;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class WithdrawItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	public ArrayList<WithdrawItem> items;

	public WithdrawItemAdapter(Context context, ArrayList<WithdrawItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView, which reads the list without a null check,
		// is not reached for it.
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
		// Ids are positions, so they are not stable across changes to the list.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WithdrawItem item = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_withdraw, null);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.item_amount_text);
			holder.descText = (TextView) convertView
					.findViewById(R.id.item_title_text);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.item_time_text);
			holder.topImage = (ImageView) convertView
					.findViewById(R.id.top_image);
			holder.bottomImage = (ImageView) convertView
					.findViewById(R.id.bottom_image);
			holder.middleImage = (ImageView) convertView
					.findViewById(R.id.middle_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.amountText.setText("+" + item.amount);
		holder.descText.setText(item.status);
		// Seconds are widened to long before the multiply by 1000, so 1600000000 s becomes
		// 1600000000000 ms.
		holder.timeText.setText(DateUtils.formatDateTime(new Date(
				(long) item.time * 1000)));
		
		// Both visibilities are set in each branch because a recycled row may have been the first
		// or last row before; a one-item list shows both images.
		if(position == 0){
			holder.topImage.setVisibility(View.VISIBLE);
		}else{
			holder.topImage.setVisibility(View.GONE);
		}
		if(position == items.size() - 1){
			holder.bottomImage.setVisibility(View.VISIBLE);
		}else{
			holder.bottomImage.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		TextView amountText;
		TextView descText;
		TextView timeText;
		ImageView topImage,bottomImage,middleImage;
	}
}
