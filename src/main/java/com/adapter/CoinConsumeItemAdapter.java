/*
 * Shows a coin spending history, one row per CoinConsumeItem with the amount, a description whose
 * wording and color follow the item's type, and the formatted time.
 */
package com.adapter;

import com.zenranex.shucheng.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.CoinConsumeItem;
import com.common.Constant;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class CoinConsumeItemAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	public ArrayList<CoinConsumeItem> items;

	public CoinConsumeItemAdapter(Context context, ArrayList<CoinConsumeItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CoinConsumeItem item = items.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_coin_consume, null);
			holder.consumeText = (TextView) convertView.findViewById(R.id.consume); 
			holder.recordText = (TextView) convertView.findViewById(R.id.consume_records);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
					
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A zero or negative amount shows a fixed label instead of a number; otherwise 30 coins
		// reads as "-30 " followed by Constant.coinLabel.
		if(item.coins <= 0){
			holder.consumeText.setText("\u514d\u8d39");
		}else{
			holder.consumeText.setText("-" + item.coins +" " + Constant.coinLabel);
		}
		
		// Types 0 and 1 put the count inside a fixed phrase, type 2 shows the book name with a
		// chapter range such as 1-10, and type 3 the book name with a fixed suffix; types 2 and 3
		// share one color.
		switch (item.type) {
		case 0:
			holder.recordText.setTextColor(context.getResources().getColor(R.color.title_color));
			holder.recordText.setText("\u9c9c\u82b1 "+item.count+" \u6735");
			break;
		case 1:
			holder.recordText.setTextColor(context.getResources().getColor(R.color.green));
			holder.recordText.setText("\u7a7f\u8d8a\u7968 "+item.count+" \u5f20");
			break;
		case 2:
			holder.recordText.setTextColor(context.getResources().getColor(R.color.orangered));
			holder.recordText.setText("\u300a"+item.bookName+" \u300b"+item.startChapter+"-"+item.endChapter+"\u7ae0");
			break;
		case 3:
			holder.recordText.setTextColor(context.getResources().getColor(R.color.orangered));
			holder.recordText.setText("\u300a"+item.bookName+" \u300b\u5b8c\u672c");
			break;
		}
		// The time is stored in seconds
		holder.dateText.setText(DateUtils.formatDateTime(new Date(item.time * 1000L)));
		// The 1000L literal makes the multiplication long, so even an int seconds value above
		// about 2,147,483 cannot overflow.
		return convertView;
	}

	class ViewHolder {
		TextView consumeText;
		TextView recordText;
		TextView dateText;
	}
}
