/*
 * Shows the user's coin consumption records as a paged list. requestRecords sends a page index,
 * and onPacketReceived appends the decoded records to the list the adapter was built on, then
 * advances pageIndex. The pull-to-refresh frame's RefreshHandler is given this activity and the
 * frame.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.adapter.CoinConsumeItemAdapter;
import com.app.MyApplication;
import com.bean.CoinConsumeItem;
import com.quarevex.CustomPtrHeader;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.LogUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class CoinConsumeActivity extends BaseActivity implements View.OnClickListener {


	public TextView titleView = null;
	public RelativeLayout backButton = null;
	public RelativeLayout actionLayout = null;
	public TextView subtitleView = null;
	
	/**
	 * Index of the next page to request; it advances only after a non-empty page arrives.
	 */
	public int pageIndex = 0;
	private CoinConsumeItemAdapter adapter = null;
	public ArrayList<CoinConsumeItem> items = null;

	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coin_expenses_activity);
		initViews();
		pageIndex = 0;
		requestRecords(pageIndex);
	}

	public void initTitleBar() {
		titleView = (TextView) findViewById(R.id.tt_title);
		subtitleView = (TextView) findViewById(R.id.tt_subtitle);
		backButton = (RelativeLayout) findViewById(R.id.tt_back);
		actionLayout = (RelativeLayout) findViewById(R.id.tt_action);

		backButton.setOnClickListener(this);
		actionLayout.setVisibility(View.GONE);

		titleView.setText("消费记录");

	}

	public void initViews() {
		initTitleBar();
		listView = (ListView) findViewById(R.id.coinconsume_lv);
		items = new ArrayList<CoinConsumeItem>();
		// The adapter shares the items list, so appending to items and notifying the adapter is
		// enough to show new rows.
		adapter = new CoinConsumeItemAdapter(this, items);
		listView.setAdapter(adapter);
		final PtrFrameLayout mPtrFrame = (PtrFrameLayout) findViewById(R.id.coinconsume_ptr_frame);
		final CustomPtrHeader ptrHeader = new CustomPtrHeader(this);

		// ptrHeader is both the header view and a UI handler, so it draws the pull state; the
		// header takes 1000 ms to close.
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setHeaderView(ptrHeader);
		mPtrFrame.addPtrUIHandler(ptrHeader);
		mPtrFrame.setPtrHandler(new RefreshHandler(this,
				mPtrFrame));

	}

	

	public void requestRecords(int index) {
		// Only the first page shows the loading dialog.
		if (index == 0)
			loadingDialog.show("加载中...");
		BytesWriter requestWriter = new BytesWriter();
		requestWriter.writeInt(index);
		sendRequest(requestWriter.toByteArray(), 8966);

	}

	@Override
	public void onPacketReceived(byte[] data, int reqType) {
		try {
			BytesReader reader = new BytesReader(data);

			short result = reader.readShort();
			if (reqType == 8967) {
				if (result == 20037) {
					// Each record's fields are read in fixed order: type byte, id, coins, book
					// name of length 64, count, status, balance, time.
					short size = reader.readShort();
					LogUtil.log("消费记录：" + size);
					int oldSize = items.size();
					for (int i = 0; i < size; i++) {
						CoinConsumeItem item = new CoinConsumeItem();
						item.type = reader.readByte();
						item.recordId = reader.readLong();
						item.coins = reader.readLong();
						item.bookName = reader.readString(64);
						item.count = reader.readInt();
						item.status = reader.readInt();
						item.balance = reader.readLong();
						item.time = reader.readLong();
						items.add(item);
					}
					// An empty page shows a toast and leaves pageIndex unchanged, so the next
					// request asks for the same page again.
					if (size <= 0) {
						showToast("没有新的消费记录");
					} else {
						adapter.notifyDataSetChanged();
						// On later pages the list jumps to the first new row: with 20 rows loaded
						// and 15 arriving, selection goes to position 20 and pageIndex moves from
						// 1 to 2.
						if (pageIndex > 0)
							listView.setSelection(oldSize);
						pageIndex++;
					}
				} else {
					showToast(MyApplication.getInstance().getErrorMessage(
							result));
				}
			}
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Always dismissed, even when parsing throws.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onNetEvent(int reqType) {
		loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}

	}

}
