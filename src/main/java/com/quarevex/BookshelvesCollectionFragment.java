/*
 * Shows a ranking list of twenty placeholder Book rows in a ListView. onAttach stores the host
 * MainActivity. onCreateView then calls initList, which finds the list inside rootView, fills
 * books and binds a RankingBangAdapter with rank index 0.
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
import com.adapter.RankingBangAdapter;
import com.bean.Book;

import java.util.ArrayList;
import com.zenranex.shucheng.R;

public class BookshelvesCollectionFragment extends Fragment {
	private MainActivity mainActivity;
	public View rootView = null;

	// 列表视图
	private ListView listView = null;
	// 适配器
	private RankingBangAdapter adapter = null;
	// 数据
	private ArrayList<Book> books = new ArrayList<Book>();
	// 排行榜索引
	private int rankIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initList reads rootView, so rootView must already hold a view containing
		// lv_ranking_bang; the inflater and container are not used.
		initList();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means only a MainActivity can host this fragment, and this reference later
		// serves as the adapter's context.
		mainActivity = (MainActivity) activity;
	}

	/**
	 * 初始化适配器设置
	 */
	public void initList() {
		listView = (ListView) rootView.findViewById(R.id.lv_ranking_bang);
		rankIndex = 0;// 这里值为0
		Book book = new Book();
		// The same Book instance is added each time, so all 20 rows share one object.
		for (int i = 0; i < 20; i++) {
			books.add(book);
		}

		adapter = new RankingBangAdapter(mainActivity, books, rankIndex);
		listView.setAdapter(adapter);
	}

}
