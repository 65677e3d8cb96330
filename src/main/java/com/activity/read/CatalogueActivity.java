/*
 * Shows a book's chapter list: onCreate sends the book id, onPacketReceived fills names from the
 * reply and refreshes the ArrayAdapter built over that same list, and onNetEvent shows a toast
 * when the request fails.
 */
package com.activity.read;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.BaseActivity;
import com.activity.bookInfo.PreReadStoryActivity;
import com.app.MyApplication;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.zenranex.shucheng.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The chapters the server names for the book (8518 → 8519); a chapter opens the book as the details page's read button does. */
public class CatalogueActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * This is the adapter's own backing list, so rows appear only by adding here and then calling
	 * notifyDataSetChanged.
	 */
	private final List<String> names = new ArrayList<String>();
	private long bookId = 0;
	public ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalogue);
		// Without a book_id extra the id is 0, and that 0 is still sent.
		bookId = getIntent().getLongExtra("book_id", 0);
		listView = (ListView) findViewById(R.id.catalogue_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
		findViewById(R.id.title_back_layout).setOnClickListener(this);
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		sendRequest(writer.toByteArray(), 8518);
	}

	@Override
	public void onPacketReceived(byte[] data, int cmd) {
		if (cmd != 8519) {
			return;
		}
		BytesReader reader = new BytesReader(data);
		// 20062 is the success status; any other value is shown as its mapped error message and
		// the rest of the body is ignored.
		int resp = reader.readUnsignedShort();
		if (resp != 20062) {
			showToast(MyApplication.getInstance().getErrorMessage(resp));
			return;
		}
		// The long after the status is read only to reach the JSON string that follows.
		reader.readLong();
		try {
			JSONArray array = new JSONArray(reader.readString(8192));
			for (int i = 0; i < array.length(); i++) {
				// Each element needs a chaptername; a bad element throws, keeping the names read
				// before it, and the list is still refreshed.
				names.add(array.getJSONObject(i).getString("chaptername"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onNetEvent(int cmd) {
		if (cmd == 8518) {
			showToast("获取章节失败");
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putLong("book_id", bookId);
		bundle.putString("bookname", getIntent().getStringExtra("bookname"));
		bundle.putInt("BOOK_READTYPE", 0);
		bundle.putInt("BOOK_CHAPTER", getIntent().getIntExtra("BOOK_CHAPTER", 0));
		openActivity(PreReadStoryActivity.class, bundle);
		finish();
	}
}
