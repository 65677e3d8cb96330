/*
 * Lists the user's withdrawal requests. onCreate builds the title bar and a ListView whose adapter
 * is backed by withdrawItems. loadWithdraws then shows a loading dialog and sends request 8980
 * with an int 0. onPacketReceived parses the 8981 reply into WithdrawItem entries, appends them
 * and notifies the adapter; any other result code is shown as the mapped error text. The dialog is
 * closed after every packet and every network event.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.adapter.WithdrawItemAdapter;
import com.app.MyApplication;
import com.bean.WithdrawItem;
import com.net.BytesReader;
import com.net.BytesWriter;

import java.util.ArrayList;

/**
 * 提现请求记录
 */
public class WithdrawRecordActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleTv = null;//标题
    public RelativeLayout backLayout = null;//返回按钮
    public RelativeLayout rightLayout = null;//右边按钮
    public TextView rightTv = null;//右边文字
    public TextView extraTv = null;//文字按钮
    private WithdrawItemAdapter withdrawAdapter = null;//适配器
    /**
     * Created in initViews and handed to withdrawAdapter; replies append to it, and nothing here
     * clears it.
     */
    public ArrayList<WithdrawItem> withdrawItems = null;//数据项
    private ListView withdrawListView = null;

// ----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        // initViews must come first, because the reply handler uses the list and adapter it
        // creates.
        initViews();//视图初始化
        loadWithdraws();//加载提现请求记录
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
        titleTv.setText("提现记录");
        // The right button is hidden and has no listener, so onClick only has to handle back.
        rightLayout.setVisibility(View.GONE);
    }



    /**
     * 视图初始化
     */
    public void initViews() {
        initTitleBar();
        withdrawListView = (ListView) findViewById(R.id.lv_item_lists);
        withdrawItems = new ArrayList<WithdrawItem>();
        withdrawAdapter = new WithdrawItemAdapter(this, withdrawItems);
        withdrawListView.setAdapter(withdrawAdapter);

    }


    /**
     * 加载提现请求记录
     */
    public void loadWithdraws() {
        loadingDialog.show("加载中...");
        BytesWriter writer = new BytesWriter();
        // The request body is a single int, always 0 here.
        writer.writeInt(0);
        sendRequest(writer.toByteArray(), 8980);
    }


// ----------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        if (v == backLayout) { //返回
            finish();
        }
    }


// ----------------------------------------------------------------------------------------------------

    @Override
    public void onPacketReceived(byte[] data, int msgId) {
        try {
            BytesReader reader = new BytesReader(data);
            short result = reader.readShort();
            if (msgId == 8981) {
                // Only 20055 leads to parsing records.
                if (result == 20055) {
                    // count is a signed short, so zero or a negative value skips the loop and
                    // shows the empty toast.
                    short count = reader.readShort();//获取数量
                    //获取数据
                    for (int i = 0; i < count; i++) {
                        WithdrawItem withdrawItem = new WithdrawItem();
                        // Each record is a 48-length string that is read and dropped, then a
                        // status byte, an amount long and a time long; the read order must match
                        // the packet.
                        reader.readString(48);//跳过未使用的字段
                        // The status byte is stored as its decimal text, so byte 2 becomes "2".
                        withdrawItem.status = String.valueOf(reader.readByte());
                        withdrawItem.amount = reader.readLong();
                        withdrawItem.time = reader.readLong();
                        withdrawItems.add(withdrawItem);//增加到数据列表
                    }

                    if (count <= 0) { // 没有数据
                        showToast("暂无提现记录");
                    } else { // 有数据
                        withdrawAdapter.notifyDataSetChanged();
                    }
                } else { // 错误
                    showToast(MyApplication.getInstance().getErrorMessage(result));
                }
            }
            reader.close();
        } catch (Exception e) {
            // On a parse failure, records read before the error stay in the list, but the adapter
            // is not notified.
            e.printStackTrace();
        }finally {
            // This always runs, so the dialog opened by loadWithdraws closes even after an error
            // or an unrelated packet.
            loadingDialog.dismiss();
        }
    }
    @Override
    public void onNetEvent(int msgId) {
        loadingDialog.dismiss();
    }
}
