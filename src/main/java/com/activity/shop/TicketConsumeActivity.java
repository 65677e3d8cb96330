/*
 * Shows the user's reward consumption records a page at a time. loadConsumes sends the page number
 * as message 8968, and onPacketReceived appends the records from the 8969 reply to consumeItems,
 * which backs consumeAdapter. page starts at 0 and only moves forward when a reply carries
 * records, so it always names the next page to request. Pull gestures are handed to
 * ConsumeRefreshHandler along with this activity and the frame.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.adapter.DashangConsumeItemAdapter;
import com.app.MyApplication;
import com.bean.DashangConsumeItem;
import com.quarevex.CustomPtrHeader;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.LogUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 打赏记录
 */
public class TicketConsumeActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleTv = null;//标题
    public RelativeLayout backLayout = null;//返回按钮
    public RelativeLayout rightLayout = null;//右边按钮
    public TextView rightTv = null;//右边文字
    /**
     * Public; onPacketReceived increments it after each non-empty reply, and its value decides
     * whether the list keeps its scroll position.
     */
    public int page = 0;
    private DashangConsumeItemAdapter consumeAdapter = null;//适配器
    public ArrayList<DashangConsumeItem> consumeItems = null;//数据项
    private ListView consumeListView = null;

// -------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_consume);
        initViews();//视图初始化
        // Resets page before the first request even though the field already starts at 0.
        page = 0;
        loadConsumes(page);//加载打赏记录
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
        rightLayout.setVisibility(View.GONE);
        titleTv.setText("打赏记录");
    }


    /**
     * 视图初始化
     */
    public void initViews() {
        initTitleBar();
        consumeListView = (ListView) findViewById(R.id.lv_item_lists);
        consumeItems = new ArrayList<DashangConsumeItem>();
        consumeAdapter = new DashangConsumeItemAdapter(this, consumeItems);
        consumeListView.setAdapter(consumeAdapter);

        //下拉组件
        PtrFrameLayout frame = (PtrFrameLayout) findViewById(R.id.ticket_list_frame);
        // The same CustomPtrHeader serves as both the header view and the frame's UI handler
        // below.
        CustomPtrHeader header = new CustomPtrHeader(TicketConsumeActivity.this);
        // 刷新后自动关闭头部的间隔时间
        frame.setDurationToCloseHeader(1000);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        // Pull-to-refresh is handed to ConsumeRefreshHandler, which receives the activity and the
        // frame.
        frame.setPtrHandler(new ConsumeRefreshHandler(TicketConsumeActivity.this, frame));
    }


    /**
     * 加载打赏记录
     */
    public void loadConsumes(int page) {
        // The blocking dialog appears only for the first page; later pages load without it,
        // although the finally block still calls dismiss.
        if(page == 0) {
            loadingDialog.show("加载中...");
        }
        BytesWriter writer = new BytesWriter();
        // The page number is the whole request body.
        writer.writeInt(page);
        sendRequest(writer.toByteArray(), 8968);
    }

// -------------------------------------------------------------------------------------------------------------

    @Override
    public void onPacketReceived(byte[] data, int msgId) {
        try {
            BytesReader reader = new BytesReader(data);
            short result = reader.readShort();
            if (msgId == 8969) {
                if (result == 20039) {
                    short count = reader.readShort();//获取数量
                    LogUtil.log("打赏记录："+count);
                    // The size before appending is where the first new record lands; for example,
                    // with 20 old rows, the new ones start at index 20.
                    int last_index = consumeItems.size();
                    //获取数据
                    for (int i = 0; i < count; i++) {
                        DashangConsumeItem diamondConsumeItem = new DashangConsumeItem();
                        // Each record is a 64-length title, a time long and an amount long, read
                        // in the packet's order.
                        diamondConsumeItem.title = reader.readString(64);
                        diamondConsumeItem.time = reader.readLong();
                        diamondConsumeItem.amount = reader.readLong();
                        consumeItems.add(diamondConsumeItem);//增加到数据列表
                    }
                    // An empty reply leaves page unchanged, so the next request asks for the same
                    // page again.
                    if (count <= 0) { // 没有数据
                        showToast("没有新的消费记录");
                    } else { // 有数据
                        consumeAdapter.notifyDataSetChanged();
                        // This is checked before the increment, so the first reply (page 0) leaves
                        // the list at the top, and later replies scroll to the first new row.
                        if (page > 0) { //使用之前的位置
                            consumeListView.setSelection(last_index);//保持之前看到的位置
                        }
                        page++;
                    }
                } else { // 错误
                    // Any code other than 20039 shows the mapped error text and leaves page as it
                    // was.
                    showToast(MyApplication.getInstance().getErrorMessage(result));
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // This always runs, which also closes a dialog left open by the first page's request.
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onNetEvent(int msgId) {
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == backLayout) { //返回
            finish();
        }
    }
}
