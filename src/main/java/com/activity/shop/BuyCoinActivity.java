/*
 * Shows the coin recharge screen. The user types an amount watched by CoinAmountWatcher, and the
 * recharge button passes coinCount, moneyAmount, openedByCoin and activityId to
 * SelectPayModeActivity. On create it requests recharge activity data, whose activity id and
 * discount tiers are stored in fields. On resume it requests account data and shows the cached
 * balance. Both kinds of reply arrive in onPacketReceived, which updates views and the global user
 * info; its finally block dismisses the loading dialog.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.common.Constant;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.LogUtil;
import com.widget.MarqueeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCoinActivity extends BaseActivity implements View.OnClickListener{
    public TextView titleText = null;
	public RelativeLayout backLayout = null;
	public RelativeLayout recordLayout = null;
	public TextView recordText = null; 
	
	public TextView rechargeButton = null;
	
	public EditText amountInput = null;
	public TextView currencyText = null;
	public TextView balanceText = null;
	
	public ScrollView scrollView = null;
	public TextView tipText = null;
	public LinearLayout costLayout = null;
	public TextView descriptionText = null;
	public TextView hintText = null;
	/**
	 * These values are forwarded to SelectPayModeActivity on recharge. activityId comes from the
	 * activity reply and keeps its old value if no reply arrives or parsing fails before it.
	 */
	public float moneyAmount = 0;
	public int coinCount = 0;
	public long activityId = 0;
	/**
	 * Forwarded unchanged to the pay-mode screen.
	 */
	private int openedByCoin = 0;
    private MarqueeView marqueeView;	
	private RelativeLayout activityLayout; 	
	private List<String> data=new ArrayList<String>();	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_coin);
        
        this.initViews();
        this.requestRechargeInfo();
	}
	
	public void initViews() {
		// getExtras() returns null when the intent has no extras, so that case defaults to 0.
		openedByCoin = this.getIntent().getExtras() != null ? this.getIntent().getExtras().getInt("OPEN_BY_COIN", 0) : 0;

		this.initTitleBar();
		balanceText = (TextView) findViewById(R.id.coin_remain);
		amountInput = (EditText) findViewById(R.id.coin_num_input);
		currencyText = (TextView) findViewById(R.id.money_num);
		hintText = (TextView) findViewById(R.id.coin_num_label);
		// Starts at zero before any amount is typed.
		currencyText.setText("0"+Constant.coinLabel);
		amountInput.addTextChangedListener(new CoinAmountWatcher(this));
			
		
		tipText = (TextView) findViewById(R.id.register_tip);
		tipText.setText(Html.fromHtml("如果您的充值金额48小时仍未到账，请联系客服<font color=\"#24c8e0\">QQ：123456789</font>"));

		rechargeButton = (TextView) findViewById(R.id.recharge);
		rechargeButton.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root);
		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.container);
		// The listener gets the root and footer layouts and is registered on the root's tree
		// observer.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, rootLayout, footerLayout));
		activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
		marqueeView = (MarqueeView) findViewById(R.id.activity_content);
		data.add("示例阅读充值大返利");
		data.add("示例阅读你值得拥有");
		// The marquee block starts hidden even though its texts are set on every resume.
		// costLayout below also starts hidden.
		activityLayout.setVisibility(View.GONE);
        
        
		costLayout = (LinearLayout) findViewById(R.id.cost_layout);
		descriptionText = (TextView) findViewById(R.id.description);
		costLayout.setVisibility(View.GONE);
	}

	public void initTitleBar() {
		titleText = (TextView) findViewById(R.id.main_title_name);
		recordText = (TextView) findViewById(R.id.right_img);
		backLayout = (RelativeLayout) findViewById(R.id.back_name_layout);
		recordLayout = (RelativeLayout) findViewById(R.id.right_layout);

		backLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);

		titleText.setText("充值");
		recordText.setTextColor(this.getResources().getColor(R.color.withdraw_gray));
		recordText.setText("充值记录");
	}

    @Override
    public void onClick(View v) {
    	// Views are matched by identity against the fields assigned in initTitleBar and initViews,
    	// so those must run before any click is handled.
    	if(v==backLayout){
			this.finish();
		}else if(v==recordLayout){
			LogReport.getInstance().reportEvent("action", null, "btn_recharge_record", -1L);
			this.openActivity(RechargeRecordActivity.class);
		}else if(v==rechargeButton){
			// Hides the soft keyboard using the focused view's window token before opening the
			// pay-mode screen.
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// coinCount and moneyAmount are sent as they are at click time, and are 0 if nothing
			// has changed them.
			Bundle bundle = new Bundle();
			bundle.putInt("coin", coinCount);
			bundle.putFloat("money", moneyAmount);
			bundle.putInt("OPEN_BY_COIN", openedByCoin);
			bundle.putLong("activityId", activityId);
			this.openActivity(SelectPayModeActivity.class,bundle);
			LogReport.getInstance().reportEvent("action", null, "btn_recharge", -1L);
		}
    }
	
	public void requestRechargeInfo() {
		// The body is a long 0 followed by the activity key in a fixed field of length 64, sent as
		// command 8516. The 8517 branch of onPacketReceived reads the same layout back: a long, a
		// 64-length key, then the content.
		BytesWriter bw = new BytesWriter();
		System.currentTimeMillis();

		bw.writeLong(0L);
		bw.writeString("buy_money_RMB_android", 64);
		byte[] outputBytes = bw.toByteArray();
		this.sendRequest(outputBytes, 8516);
	}

	@Override
	public void onPacketReceived(byte[] body, int optCmd) {
		try {
			BytesReader reader = new BytesReader(body);
			// Every reply starts with a short response code, which is read before branching on the
			// command.
			short respCode = reader.readShort();
			if (optCmd == 8963) {
				// Only 20032 counts as success. The 48-length field is skipped, then money,
				// flowers and throughcard are read in that order.
				if (respCode == 20032) {
					reader.readString(48);
					long money = reader.readLong();
					long flowers = reader.readLong();
					long throughcard = reader.readLong();
					balanceText.setText("" + money);
					MyApplication.getInstance().userInfo.money = money;
					MyApplication.getInstance().userInfo.flowers = flowers;
					MyApplication.getInstance().userInfo.throughcard = throughcard;
					// Posted after the global user info is updated, so subscribers see the new
					// values.
					EventBus.getDefault().post(new LoginMsgBean(1001));
				} else {
					String errorString = MyApplication.getInstance().getErrorMessage(respCode);
					showToast(errorString);
				}
			} else if (optCmd == 8517) {
				if (respCode == 20060) {
					reader.readLong();
					// The content field holds up to 1024 characters of JSON.
					String activityKey = reader.readString(64);
					String activityContent = reader.readString(1024);
					LogUtil.log("key:" + activityKey);
					LogUtil.log("content:" + activityContent);
					try {
						JSONObject json = new JSONObject(activityContent);
						json.getString("name");
						activityId = json.getLong("activityId");
						JSONArray costArray = null;
						// A missing or null cost key leaves costArray null, so the loop below adds
						// nothing and discountTiers ends up empty.
						if (!json.isNull("cost")) {
							costArray = json.getJSONArray("cost");
						}
						// Cleared before refilling, so a repeated reply replaces the tiers instead
						// of appending duplicates.
						discountTiers.clear();
						for (int i = 0; costArray != null && i < costArray.length(); i += 1) {
							JSONObject tierJson = costArray.getJSONObject(i);
							// Each tier is stored as from, to and discount. For example, from 100,
							// to 500 and discount "0.9" become 100.0, 500.0 and 0.9, with the ints
							// widened to float.
							float[] tier = new float[] { tierJson.getInt("from"), tierJson.getInt("to"),
									Float.parseFloat(tierJson.getString("discount")) };
							LogUtil.log("cost[0]:" + tier[0]);
							LogUtil.log("cost[1]:" + tier[1]);
							LogUtil.log("cost[2]:" + tier[2]);
							discountTiers.add(tier);
						}

					} catch (JSONException e) {
						// Parsing stops where the error occurs. discountTiers then holds only the
						// tiers read before the failure, and activityId keeps its old value if the
						// error came first.
						e.printStackTrace();
					}
				} else {
					showToast("获取活动信息失败");
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs for every reply, including replies for other commands and ones that throw while
			// reading.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onNetEvent(int resp) {
		// Any network event also closes the loading dialog.
		loadingDialog.dismiss();
	}

	
	
	public void scheduleScroll(View scrollTarget, View contentView) {
		// Defers the scroll by 300 ms through the activity handler.
		handler.postDelayed(
				new ScrollRunnable(this,scrollTarget, contentView),300);
	}
	
	long unitPrice = 100;
	/**
	 * Discount tiers stored as from, to and discount, rebuilt from each activity reply.
	 */
	ArrayList<float[]> discountTiers = new ArrayList<float[]>();
	
	InputFilter amountFilter = new AmountInputFilter(this);
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks for fresh account data on each resume while the cached balance is shown at once.
		// The 8963 branch later writes the received money into the same view.
		requestAccountInfo();
		balanceText.setText("" + MyApplication.getInstance().userInfo.money);
        marqueeView.setTexts(data);
	}
	
  
}
