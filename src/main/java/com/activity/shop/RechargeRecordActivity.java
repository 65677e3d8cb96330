/*
 * Lists the user's recharge records, with pull-to-refresh. onCreate sets up the title bar, a
 * LoadMoreListView backed by rechargeItems, and a PtrFrameLayout with a MaterialHeader. It then
 * calls loadRecharges, which sends request 8960 with no body. onPacketReceived parses the 8961
 * reply into RechargeItem entries, sorts the whole list with RechargeTimeComparator and notifies
 * the adapter. RechargeRefreshHandler and RechargeLoadMoreHandler both receive this activity and
 * the frame.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.adapter.RechargeItemAdapter;
import com.app.MyApplication;
import com.bean.RechargeItem;
import com.net.BytesReader;
import com.utils.DensityUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 充值记录
 */
public class RechargeRecordActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleTv = null;//标题
    public RelativeLayout backLayout = null;//返回按钮
    public RelativeLayout rightLayout = null;//右边按钮
    public TextView rightTv = null;//右边文字
    private RechargeItemAdapter rechargeAdapter = null;//适配器
    /**
     * Backs rechargeAdapter; replies append to it, and each reply re-sorts the whole list.
     */
    public ArrayList<RechargeItem> rechargeItems = null;//数据项
    LoadMoreListView rechargeListView = null;//下拉加载的ListView

// ----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        initViews();//视图初始化
        loadRecharges();//加载充值记录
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
        titleTv.setText("充值记录");
        // The right button is hidden and never gets a click listener, so onClick only has to
        // handle the back button.
        rightLayout.setVisibility(View.GONE);
    }

    /**
     * 视图初始化
     */
    public void initViews() {
        initTitleBar();
        rechargeListView = (LoadMoreListView) findViewById(R.id.lv_item_lists);
        rechargeItems = new ArrayList<RechargeItem>();
        rechargeAdapter = new RechargeItemAdapter(this, rechargeItems);
        rechargeListView.setAdapter(rechargeAdapter);

        // 下拉刷新组件
        PtrFrameLayout frame = (PtrFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        final MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants, so the header spans
        // the full width and wraps its height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        // The 15dp top and bottom padding is turned into pixels for the current screen density.
        header.setPadding(0, DensityUtil.dip2px(this, 15), 0, DensityUtil.dip2px(this, 15));
        header.setPtrFrameLayout(frame);
        // 刷新后自动关闭头部的间隔时间
        frame.setDurationToCloseHeader(1000);
        frame.setHeaderView(header);
        // Registering the header as a UI handler lets it follow the pull and refresh states of the
        // frame it was linked to just above.
        frame.addPtrUIHandler(header);
        // Refresh gestures are handed to RechargeRefreshHandler, which gets this activity and the
        // frame it has to complete.
        frame.setPtrHandler(new RechargeRefreshHandler(this, frame));

        //设置XListView
        rechargeListView.setPullLoadEnable(false);//设置不可加载
        // The load-more listener is attached even though pull loading was disabled on the line
        // before.
        rechargeListView.setXListViewListener(new RechargeLoadMoreHandler(this, frame));//设置下拉监听
    }

    /**
     * 加载充值记录
     */
    public void loadRecharges() {
        loadingDialog.show("加载中...");
        // Passing null sends the request with no body; the answer arrives as message 8961.
        sendRequest(null, 8960);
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
            if (msgId == 8961) {
                // 20030 is the only code that leads to parsing records; any other code shows the
                // mapped error text.
                if (result == 20030) {
                    short count = reader.readShort();//获取数量
                    //获取数据
                    for (int i = 0; i < count; i++) {
                        RechargeItem rechargeItem = new RechargeItem();
                        // Each record is read as a time long, a status byte and an amount long, in
                        // that order, and the order must match the packet layout.
                        rechargeItem.time = reader.readLong();
                        rechargeItem.status = reader.readByte();
                        rechargeItem.amount = reader.readLong();
                        rechargeItems.add(rechargeItem);//增加到数据列表
                    }

                    //排序
                    Collections.sort(rechargeItems, new RechargeTimeComparator(this));

                    // The sort just before this reorders the entire list, including entries from
                    // earlier replies, so the rows appear in RechargeTimeComparator's order rather
                    // than the order they arrived in.
                    rechargeAdapter.notifyDataSetChanged();
                    // Only a count of exactly zero shows the toast; a negative count skips the
                    // loop and shows nothing.
                    if (count == 0) {//没有数据
                        showToast("暂无充值记录");
                    }
                } else { // 错误
                    showToast(MyApplication.getInstance().getErrorMessage(result));
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs for every packet, even those with other ids or a parse failure, so the dialog
            // opened by loadRecharges is always closed.
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onNetEvent(int msgId) {
        loadingDialog.dismiss();
    }


}
