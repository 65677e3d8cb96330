/*
 * Feeds a ListView with income records from FeedItem objects, each row showing a "+" amount, the
 * title in 《》 brackets and a formatted time. Rows from item_feed are recycled through a ViewHolder
 * kept in the view tag, and the first and last rows also show an extra top or bottom image.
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

import com.bean.FeedItem;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class FeedItemAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	public ArrayList<FeedItem> items;

	public FeedItemAdapter(Context context, ArrayList<FeedItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list, or a position at or past the end, yields null here instead of throwing.
		if (items != null && position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position, so ids shift when items are inserted or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FeedItem item = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_feed, null);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.item_amount_text);
			holder.titleText = (TextView) convertView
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
		holder.titleText.setText("《"+item.title +" 》");
		holder.timeText.setText(DateUtils.formatDateTime(new Date(
				(long) item.time * 1000)));
		
		// Visibility is set in both branches because a recycled row may have been first or last
		// before; with one item, position 0 is also size minus 1, so both images show.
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
		TextView titleText;
		TextView timeText;
		ImageView topImage,bottomImage,middleImage;
	}
}
