/*
 * Lets the user buy flowers with coins. The typed amount and a per-flower price give the displayed
 * cost, and the buy button sends a purchase with the amount and activityId. Replies arrive in
 * onPacketReceived: account data refreshes the flower count and balance; a purchase reply updates
 * the global user info and then either finishes or plays an overlay animation, depending on how
 * the screen was opened; activity data sets the price and reward sections. The loading dialog is
 * dismissed after every reply and network event.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.common.Constant;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.DensityUtil;
import com.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyFlowerActivity extends BaseActivity implements View.OnClickListener{
	public TextView titleText = null;
	public RelativeLayout backLayout = null;
	public RelativeLayout recordLayout = null;
	public TextView recordText = null; 
	
	public RelativeLayout effectContainer = null;
	public TextView flowerCountText = null;
	
	public TextView buyButton = null;
	public EditText countInput = null;
	public TextView balanceText = null;
	public TextView rechargeButton = null;
	
	public TextView costText = null;
	public TextView descriptionText = null;
	long pendingValue = 0;
	/**
	 * Read from OPEN_BY_TIPS. The values 1 and 2 make a successful purchase post a message and
	 * finish; any other value shows the buy effect.
	 */
	private int openedByTips = 0;
	public long activityId = 0;
	/**
	 * Reward sections stored as from, to and reward, where a to of -1 has no upper bound.
	 */
	ArrayList<int[]> rewardSections = new ArrayList<int[]>();
	public TextView rewardText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_flower);

		this.initViews();
		requestAccountInfo();
		this.requestFlowerInfo();
	}
	
	public void initTitleBar() {
		titleText = (TextView) findViewById(R.id.main_title_name);
		recordText = (TextView) findViewById(R.id.right_img);
		backLayout = (RelativeLayout) findViewById(R.id.back_name_layout);
		recordLayout = (RelativeLayout) findViewById(R.id.right_layout);

		backLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);

		titleText.setText("鲜花购买");
		recordText.setTextColor(this.getResources().getColor(R.color.withdraw_gray));
		recordText.setText("打赏记录");
	}


	public void initViews() {
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, because getExtras() is used here without a null
		// check.
		openedByTips = bundle.getInt("OPEN_BY_TIPS",0);

		this.initTitleBar();
		flowerCountText = (TextView) findViewById(R.id.flower_remain);
		buyButton = (TextView) findViewById(R.id.flower_buy);
		countInput = (EditText) findViewById(R.id.flower_num_input);
		balanceText = (TextView) findViewById(R.id.coin_balance);
		rechargeButton = (TextView) findViewById(R.id.coin_recharge);
		costText = (TextView) findViewById(R.id.flower_cost);
		rewardText = (TextView) findViewById(R.id.description);
		descriptionText = (TextView) findViewById(R.id.right_img_context);
		rewardText.setText("");
		
	
		
		buyButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);

		countInput.addTextChangedListener(new FlowerAmountWatcher(this));
		effectContainer = (RelativeLayout) findViewById(R.id.content_layout);

		// Starts at 10 flowers. At the default flowerPrice of 100 the cost line reads 1000 until
		// an activity reply replaces the price.
		countInput.setText("10");
		countInput.setSelection("10".length());
		costText.setText("消耗 " + 10 * flowerPrice + " "+ Constant.coinLabel);
		buyButton.setEnabled(true);
	}
	
	public void requestFlowerInfo() {
		BytesWriter bw = new BytesWriter();
		System.currentTimeMillis();

		// Same layout as the coin screen's activity request, with a different key, sent as command
		// 8516.
		bw.writeLong(0L);
		bw.writeString("buy_activity_flower", 64);
		byte[] outputBytes = bw.toByteArray();
		this.sendRequest(outputBytes, 8516);
	}

	@Override
	public void onPacketReceived(byte[] body, int optCmd) {
		try {
			BytesReader reader = new BytesReader(body);
			// Every reply begins with a short response code.
			short respCode = reader.readShort();

			if (optCmd == 8963) {
				// 20032 carries the account values after a skipped 48-length field: money,
				// flowers, then throughcard.
				if (respCode == 20032) {
					reader.readString(48);
					long money = reader.readLong();
					long flowers = reader.readLong();
					long throughcard = reader.readLong();
					flowerCountText.setText("" + flowers);
					balanceText.setText(Constant.coinLabel+"余额：" + money);
					MyApplication.getInstance().userInfo.money = money;
					MyApplication.getInstance().userInfo.flowers = flowers;
					MyApplication.getInstance().userInfo.throughcard = throughcard;
				} else {
					String errorString = MyApplication.getInstance().getErrorMessage(respCode);
					showToast(errorString);
				}
			} else if (optCmd == 8965) {
				// 20034 is the purchase success code. Its body has the same layout as the account
				// reply.
				if (respCode == 20034) {
					reader.readString(48);
					long money = reader.readLong();
					long flowers = reader.readLong();
					long throughcard = reader.readLong();
					flowerCountText.setText("" + flowers);
					balanceText.setText(Constant.coinLabel+"余额：" + money);

					// After a purchase, the input is cleared, the cost shows zero and the buy
					// button is disabled.
					countInput.setText("");
					costText.setText("消耗 0 "+ Constant.coinLabel);
					buyButton.setEnabled(false);
					MyApplication.getInstance().userInfo.money = money;
					MyApplication.getInstance().userInfo.flowers = flowers;
					MyApplication.getInstance().userInfo.throughcard = throughcard;
					
			
					// openedByTips picks the follow-up. 1 posts code 7 and finishes, 2 posts code
					// 15 and finishes, and anything else posts code 9 and stays with the overlay
					// animation.
					if (openedByTips == 1) {
						this.showToast("购买成功");
						EventBus.getDefault().post(new LoginMsgBean(7));
						this.finish();
					} else if (openedByTips == 2) {

						this.showToast("购买成功");
						EventBus.getDefault().post(new LoginMsgBean(15));

						this.finish();
					} else {
						EventBus.getDefault().post(new LoginMsgBean(9));
						this.showBuyEffect();
					}
				} else if (respCode == 20144) {
					// 20144 gets its own fixed message; every other code goes through the shared
					// error lookup.
					showToast("活动不存在");
				} else {
					String errorString = MyApplication.getInstance().getErrorMessage(respCode);
					showToast(errorString);
				}
			} else if (optCmd == 8517) {
				if (respCode == 20060) {
					reader.readLong();
					String activityKey = reader.readString(64);
					String activityContent = reader.readString(1024);
					LogUtil.log("key:" + activityKey);
					LogUtil.log("content:" + activityContent);
					try {
						JSONObject json = new JSONObject(activityContent);
						json.getString("name");
						activityId = json.getLong("activityId");

						// Replaces the default price, then recomputes the cost from the current
						// input. For example, 10 flowers at 50 gives 500. Empty input counts as 0.
						flowerPrice = json.getLong("price");
						descriptionText.setText("1朵鲜花=" + flowerPrice + "馒头币；鲜花可以给喜欢的作品打赏~鲜花越多，人气越高，还能帮助心爱的作品提升曝光率。");
						// Non-numeric input throws NumberFormatException, which the inner catch
						// does not take. The outer catch then handles it, and the reward sections
						// are skipped.
						int amount = countInput.length() == 0 ? 0 : Integer.parseInt(countInput.getText().toString());
						costText.setText("消耗 " + amount * flowerPrice + " "+ Constant.coinLabel);

						JSONArray rewardArray = null;
						// A missing or null sectioncost leaves rewardArray null, so no sections
						// are added.
						if (!json.isNull("sectioncost")) {
							rewardArray = json.getJSONArray("sectioncost");
						}
						// Cleared before refilling, so a repeated reply does not append
						// duplicates.
						rewardSections.clear();
						for (int i = 0; rewardArray != null && i < rewardArray.length(); i += 1) {
							JSONObject rewardJson = rewardArray.getJSONObject(i);
							int[] reward = new int[] { rewardJson.getInt("from"), rewardJson.getInt("to"),
									rewardJson.getInt("reward") };
							LogUtil.log("reward[0]:" + reward[0]);
							LogUtil.log("reward[1]:" + reward[1]);
							LogUtil.log("reward[2]:" + reward[2]);
							rewardSections.add(reward);
						}

						// Takes the first section that contains the amount. For example, with
						// sections 1 to 9 reward 0 and 10 to -1 reward 5, an amount of 10 skips
						// the first and shows "+ 5".
						for (int i = 0; i < rewardSections.size(); i += 1) {
							int[] reward = rewardSections.get(i);
							// an upper bound of -1 means the section has no upper limit
							if (amount >= reward[0] && (amount <= reward[1] || reward[1] == -1)) {
								// A zero reward, or no matching section, leaves rewardText as it
								// was.
								if (reward[2] != 0) {
									rewardText.setText("+ " + reward[2]);
								}
								break;
							}
						}

					} catch (JSONException e) {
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
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onNetEvent(int resp) {
		loadingDialog.dismiss();
	}

	
	@Override
	public void onClick(View v) {
		if(v==backLayout){
			this.finish();
		}else if(v==buyButton){
			
			// Empty or non-numeric text shows a toast. Zero or negative amounts return without a
			// toast or a request.
			String amountStr = countInput.getText().toString();
			long amountInt = 0;
			try {
				amountInt = Long.parseLong(amountStr);
				if (amountInt <= 0) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("请输入正确的数量");
				return;
			}
			LogReport.getInstance().reportEvent("action", null, "btn_flower_buy", -1L);
			// activityId is still 0 if no activity reply has set it.
			this.requestBuy((long) 0, amountInt, activityId);
		}else if(v==recordLayout){
			LogReport.getInstance().reportEvent("action", null, "btn_flower_record", -1L);
			this.openActivity(TicketConsumeActivity.class);
		}else if(v==rechargeButton){
			LogReport.getInstance().reportEvent("action", null, "btn_flower_recharge", -1L);
			Bundle bundle = new Bundle();
			// BuyCoinActivity only forwards this value to its pay-mode screen.
			bundle.putInt("OPEN_BY_COIN", 0);
			this.openActivity(BuyCoinActivity.class,bundle);
		}
	}
	
	public void showBuyEffect() {
		// The image is fixed at 247 by 223 dp, converted to pixels for this screen.
		int width = DensityUtil.dip2px(this, 247);
		int height = DensityUtil.dip2px(this, 223);

		final RelativeLayout maskLayout = new RelativeLayout(this);
		// A half-transparent black mask fills the container, with the image centered in it.
		maskLayout.setBackgroundColor(0x7f000000);
		maskLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		final ImageView expandingView = new ImageView(this);
		expandingView.setBackgroundResource(R.drawable.tips_pic_flower);
		expandingView.setLayoutParams(params);
		maskLayout.addView(expandingView);
		effectContainer.addView(maskLayout);

		// EffectDismissListener receives the mask itself, so a tap on it can remove this overlay.
		maskLayout.setOnClickListener(new EffectDismissListener(this,maskLayout));	
		// Scales from nothing to full size around the image's center over 500 ms.
		ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setAnimationListener(new EffectAnimationListener(this));
		expandingView.startAnimation(anim);
	}
	

	/**
	 * Default price per flower. It is set at construction, so initViews can use it before an
	 * activity reply replaces it.
	 */
	long flowerPrice = 100;
	
}
