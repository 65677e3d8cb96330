package com.activity.read;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.BaseActivity;
import com.activity.bookInfo.PreReadStoryActivity;
import com.book.BookManager;
import com.book.data.BookData;
import com.book.data.Chapter;
import com.zenranex.shucheng.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The chapters of the book the app holds (the one last opened); a chapter opens the book there. */
public class CatalogueActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private final List<Chapter> chapters = new ArrayList<Chapter>();
	private long bookId = 0;
	private int readType = 0;
	private String bookName = "";
	public ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalogue);
		bookId = getIntent().getLongExtra("book_id", 0);
		readType = getIntent().getIntExtra("BOOK_READTYPE", 0);
		BookData bookData = BookManager.getInstance().bookData;
		List<String> names = new ArrayList<String>();
		if (bookData != null && bookData.bookId == bookId) {
			bookName = bookData.name;
			List<Integer> indexes = new ArrayList<Integer>(bookData.chapters.keySet());
			Collections.sort(indexes);
			for (Integer index : indexes) {
				chapters.add(bookData.chapters.get(index));
				names.add(bookData.chapters.get(index).name);
			}
		}
		listView = (ListView) findViewById(R.id.catalogue_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putLong("book_id", bookId);
		bundle.putString("bookname", bookName);
		bundle.putInt("BOOK_READTYPE", readType);
		bundle.putInt("BOOK_CHAPTER", chapters.get(position).index);
		openActivity(PreReadStoryActivity.class, bundle);
		finish();
	}
}
