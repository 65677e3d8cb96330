/*
 * Fills a ranking list with one row per Book, showing the row's rank number and a rank icon that
 * topRank picks once for the whole list. Rows from item_rankingbang are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Book;

import java.util.ArrayList;
import com.zenranex.shucheng.R;

public class RankingBangAdapter extends BaseAdapter{
	private static final String logTag = RankingBangAdapter.class.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Selects the icon used on every row: 0, 1 and 2 each map to their own drawable, and other
	 * values set none.
	 */
	private int topRank;
	public ArrayList<Book> books;

	public RankingBangAdapter(Context context, ArrayList<Book> books, int topRank) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.books = books;
		this.topRank = topRank;
	}

	@Override
	public int getCount() {
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (books != null && position < books.size()) {
			return books.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Book book = books.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_rankingbang, null);
			holder.rankText = (TextView) convertView
					.findViewById(R.id.listitem_ranking_number);
			holder.rankIcon = (ImageView) convertView
					.findViewById(R.id.listitem_ranking_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The rank is position plus one, so position 0 shows 1; concatenating with an empty string
		// passes a String, because setText with a bare int would look up a string resource id.
		holder.rankText.setText(""+(position + 1));
		if(topRank == 0){
			holder.rankIcon.setBackgroundResource(R.drawable.ic_mawang);
		}else if (topRank == 1) {
			holder.rankIcon.setBackgroundResource(R.drawable.ic_tuhao);
		}else if (topRank == 2) {
			holder.rankIcon.setBackgroundResource(R.drawable.ic_dabao);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView rankText;
		ImageView rankIcon;
	}
}
