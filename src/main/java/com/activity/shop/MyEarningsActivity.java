/*
 * Shows the user's earnings records in a list. onCreate first builds the title bar, the list and
 * its adapter. Then loadEarnings shows a loading dialog and sends request 8978. onPacketReceived
 * parses the 8979 reply into FeedItem objects appended to earningsItems, the list the adapter was
 * built over. The title bar's right button opens WithdrawRecordActivity. The loading dialog is
 * closed in onPacketReceived's finally block and in onNetEvent.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.adapter.FeedItemAdapter;
import com.app.MyApplication;
import com.bean.FeedItem;
import com.net.BytesReader;
import com.net.BytesWriter;

import java.util.ArrayList;

/**
 * 我的收入
 */
public class MyEarningsActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleTv = null;//标题
    public RelativeLayout backLayout = null;//返回按钮
    public RelativeLayout rightLayout = null;//右边按钮
    public TextView rightTv = null;//右边文字
    public TextView extraTv = null;//文字按钮
    private FeedItemAdapter earningsAdapter = null;//适配器
    /**
     * Created empty in initViews and handed to earningsAdapter; onPacketReceived only appends to
     * it, and nothing here clears it first.
     */
    public ArrayList<FeedItem> earningsItems = null;//数据项
    private ListView earningsListView = null;

// -------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earnings);
        // initViews has to run before loadEarnings, because the reply handler writes into
        // earningsItems and notifies earningsAdapter, which are both created there.
        initViews();//视图初始化
        loadEarnings();//加载收入记录
    }


    /**
     * 标题栏初始化
     */
    public void initTitleBar() {
        titleTv = (TextView) findViewById(R.id.tv_title_bar);
        rightTv = (TextView) findViewById(R.id.tv_title_right);
        backLayout = (RelativeLayout) findViewById(R.id.title_bar_back_button);
        rightLayout = (RelativeLayout) findViewById(R.id.title_bar_right_button);
        backLayout.setOnClickListener(this);
        // Both title bar buttons share this activity as their listener, and onClick tells them
        // apart by comparing view references.
        rightLayout.setOnClickListener(this);
        titleTv.setText("我的收入");
        rightTv.setTextColor(getResources().getColor(R.color.comm_btn_text_28c4ac_color));
        rightTv.setText("提现记录");
    }


    /**
     * 视图初始化
     */
    public void initViews() {
        initTitleBar();
        earningsListView = (ListView) findViewById(R.id.lv_item_lists);
        earningsItems = new ArrayList<FeedItem>();
        earningsAdapter = new FeedItemAdapter(this, earningsItems);
        earningsListView.setAdapter(earningsAdapter);
    }


    /**
     * 加载收入记录
     */
    public void loadEarnings() {
        loadingDialog.show("加载中...");
        BytesWriter writer = new BytesWriter();
        // The request body is a single int, always 0 here.
        writer.writeInt(0);
        sendRequest(writer.toByteArray(), 8978);
    }


// -------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        if (v == backLayout) { //返回
            finish();
        } else if (v == rightLayout) {
            openActivity(WithdrawRecordActivity.class);//提现记录
        }
    }


// -------------------------------------------------------------------------------------------------------------

    @Override
    public void onPacketReceived(byte[] data, int msgId) {
        try {
            BytesReader reader = new BytesReader(data);
            // Every reply begins with a short result code, which is read before msgId is checked;
            // replies with other ids are read no further.
            short result = reader.readShort();
            if (msgId == 8979) {
                // Only 20053 leads to parsing records; any other code is passed to
                // MyApplication.getErrorMessage and shown as a toast.
                if (result == 20053) {
                    // count is a signed short, so a zero or negative value skips the loop and
                    // shows the no-records toast.
                    short count = reader.readShort();//获取数量
                    //获取数据
                    for (int i = 0; i < count; i++) {
                        // Each record has a fixed layout: a 48-length string, a long, a 64-length
                        // userId, another 48-length string, a 64-length title, and then the amount
                        // and time longs. The discarded reads keep the reader aligned, so dropping
                        // one would shift every later field.
                        FeedItem diamondItem = new FeedItem();

                        //跳过未使用的字段
                        reader.readString(48);
                        reader.readLong();
                        diamondItem.userId = reader.readString(64);
                        reader.readString(48);
                        diamondItem.title = reader.readString(64);
                        diamondItem.amount = reader.readLong();
                        diamondItem.time = reader.readLong();
                        earningsItems.add(diamondItem);//增加到数据列表
                    }
                    if (count <= 0) { // 没有数据
                        showToast("暂无收入记录");
                    } else { // 有数据
                        earningsAdapter.notifyDataSetChanged();
                    }
                } else { // 错误
                    showToast(MyApplication.getInstance().getErrorMessage(result));
                }
            }

            reader.close();
        } catch (Exception e) {
            // A short or malformed packet ends here: the trace is printed, items parsed before the
            // failure stay in the list, and the adapter is not notified.
            e.printStackTrace();
        }finally {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onNetEvent(int msgId) {
        loadingDialog.dismiss();
    }

}
