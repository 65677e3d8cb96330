/*
 * Shows a ListView of twenty placeholder entries, all built from one blank Book and passed to
 * BookListAdapter with ranking type 0. onAttach stores the host MainActivity before onCreateView
 * inflates the layout and calls loadList, which needs both values.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activity.MainActivity;
import com.adapter.BookListAdapter;
import com.bean.Book;
import com.zenranex.shucheng.R;

import java.util.ArrayList;

/**
 * 连载榜
 */
public class RankingLianZaiFragment extends Fragment {

	public View rootView = null;
	private MainActivity activity;
	private ListView listView = null;
	private BookListAdapter adapter = null;
	private ArrayList<Book> books = new ArrayList<Book>();
	private int rankingType = -1;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_ranking_lianzaibang,null);
		
		loadList();
		
		return rootView;
	}

	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		// The cast throws ClassCastException if the host is not a MainActivity.
		activity = (MainActivity)_activity;
	}
	
	/**
	 * 加载列表
	 */
	public void loadList() {
		
		listView = (ListView) rootView.findViewById(R.id.listview);
		rankingType = 0;
		
		Book book = new Book();
		// Clearing first keeps the list at exactly 20 items if loadList runs again, for example
		// when the view is recreated.
		books.clear();
		for (int i = 0; i < 20; i++) {
			books.add(book);
		}
		adapter = new BookListAdapter(activity, books,rankingType);
		listView.setAdapter(adapter);
	}
}
