/*
 * Fills a ListView with twenty placeholder Book rows through a RankingBangAdapter in ranking type
 * 0. onAttach stores the host activity, and onCreateView later runs initList, which hands that
 * activity to the adapter. The fragment lifecycle calls onAttach before onCreateView, which is the
 * order this needs.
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

/**
 * Drawer 2  游戏 
 * A simple {@link Fragment} subclass.
 */
public class BookshelvesGameListFragment extends Fragment {
	private MainActivity mainActivity;
	
	public View rootView=null;
	
	private ListView listView=null;
	private RankingBangAdapter adapter=null;
	
	private  ArrayList<Book> books=new ArrayList<Book>();
	
	private int rankingType=-1;
	
	
    public BookshelvesGameListFragment() {
        // Required empty public constructor
    }



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initList();
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, because any other activity makes this cast throw
		// ClassCastException.
		mainActivity=(MainActivity)activity;

		
	}
	
	
	public void initList(){
		
		listView=(ListView)rootView.findViewById(R.id.bangListVIEW);
		
		rankingType=0;
		
		
		// One Book is created and added twenty times, so every row refers to the same object.
		Book book=new Book();
		for(int i=0;i<20;i++){
			books.add(book);
		}
		
		
		adapter=new RankingBangAdapter(mainActivity, books, rankingType);
		listView.setAdapter(adapter);
	}

}
