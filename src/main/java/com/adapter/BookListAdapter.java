/*
 * Adapter that fills each row from the item_rankingbang layout and writes only its place number.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bean.Book;
import com.zenranex.shucheng.R;

import java.util.ArrayList;

/**
 * A ranking list: each book with its place.
 */
public class BookListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The caller's list is kept, not copied, so the caller's changes show up after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<Book> books;
	private final int rankingType;

	public BookListAdapter(Context context, ArrayList<Book> books, int rankingType) {
		this.inflater = LayoutInflater.from(context);
		this.books = books;
		this.rankingType = rankingType;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its view and only has its number rewritten.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_rankingbang, null);
		}
		((TextView) convertView.findViewById(R.id.listitem_ranking_number)).setText("" + (position + 1));
		return convertView;
	}
}
