/*
 * Lets the user buy through-tickets by one of three paths, chosen by package type and channel. On
 * the platform package it sends a buy request priced by an activity config fetched at start. On
 * the Mi channel it logs in through MiCommplatform when there is no session and then pays offline,
 * and on the open-login channel it sends a priced order. Server replies arrive in
 * onPacketReceived, which parses each by request type and updates the views and the shared
 * MyApplication user info. Mi SDK callbacks become MyHandler messages, and the bought count
 * travels between them in the static pendingTicketCount.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.common.Constant.PackageType;
import com.common.MiConstant;
import com.common.ZhangYueConstant;
import com.db.MiInfoManager;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.DensityUtil;
import com.utils.LogUtil;
import com.utils.Util;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyTicketActivity extends BaseActivity implements View.OnClickListener, OnLoginProcessListener,
		OnPayProcessListener {

	public TextView titleView = null;
	public RelativeLayout backButton = null;
	public RelativeLayout actionLayout = null;
	public TextView subtitleView = null;


	public RelativeLayout popupContainer = null;
	public TextView ticketBalanceView = null;
	public TextView buyButton = null;
	public EditText quantityInput = null;
	public TextView balanceView = null;
	public TextView rechargeButton = null;
	public TextView costView = null;
	long lastRequestTime = 0L;
	/**
	 * 1 makes a successful platform purchase close the screen, 0 shows the success overlay
	 * instead; read from the launching intent's extras.
	 */
	private int openByTickets = 0;
	public long activityId = 0L;
	/**
	 * Reward sections from the activity config, each {from, to, reward}, with a to of -1 meaning
	 * no upper bound; they are checked in list order, so the first matching section wins.
	 */
	ArrayList<int[]> sectionRewards = new ArrayList<int[]>();
	public TextView rewardView = null;
	public TextView descriptionView = null;
	public ImageView rewardIcon = null;
	public TextView tipView = null;
	public String tradeNo = "";
	/**
	 * Price of one ticket in coins; 50 until the activity config reply replaces it.
	 */
	long ticketPrice = 50L;
	public DecimalFormat priceFormat = null;
	/**
	 * Built with the activity, so its messages run on the looper of the thread that constructs the
	 * activity, not on the SDK callback's thread.
	 */
	public final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_tickets_activity);
		initViews();
		// Platform packages load both the account and the activity config; the open-login channel
		// needs only the account, and other channels load nothing here.
		if (Constant.packageType == Constant.PackageType.PLATFORM) {
			requestAccountInfo();
			requestActivityInfo();
		} else if (Util.isOpenLoginChannel()) {
			requestAccountInfo();
		} 
	}

	public void initTitleBar() {
		titleView = (TextView) findViewById(R.id.tt_title);
		subtitleView = (TextView) findViewById(R.id.tt_subtitle);
		backButton = (RelativeLayout) findViewById(R.id.tt_back);
		actionLayout = (RelativeLayout) findViewById(R.id.tt_action);

		backButton.setOnClickListener(this);
		actionLayout.setVisibility(View.GONE);

		titleView.setText("穿越票购买");
	}

	public void initViews() {
		priceFormat = new DecimalFormat("0.00");
		// getExtras() is null when the launching intent carries no extras, so this screen must
		// always be opened with a bundle; OPEN_BY_TICKETS defaults to 0.
		openByTickets = getIntent().getExtras().getInt("OPEN_BY_TICKETS", 0);
		initTitleBar();
		ticketBalanceView = (TextView) findViewById(R.id.tv_ticket_balance);
		buyButton = (TextView) findViewById(R.id.tv_buy);
		quantityInput = (EditText) findViewById(R.id.buy_ticket_et);
		balanceView = (TextView) findViewById(R.id.tv_balance);
		rechargeButton = (TextView) findViewById(R.id.tv_recharge);
		costView = (TextView) findViewById(R.id.tv_ticket_price);
		rewardView = (TextView) findViewById(R.id.tv_tickets);
		rewardView.setText("");
		rewardIcon = (ImageView) findViewById(R.id.buy_ticket_svip);
		rewardIcon.setVisibility(View.GONE);

		tipView = (TextView) findViewById(R.id.tv_tip);

		if (Constant.packageType != Constant.PackageType.PLATFORM && Util.isOpenLoginChannel()) {
			tipView.setVisibility(View.VISIBLE);
		}

		buyButton.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);
		quantityInput.addTextChangedListener(new QuantityTextWatcher(this));

		popupContainer = (RelativeLayout) findViewById(R.id.buy_ticket_layout);

		// Open-login channels default to one ticket, the platform to ten.
		String defaultTickets = "10";
		if (Constant.packageType != Constant.PackageType.PLATFORM && Util.isOpenLoginChannel()) {
			defaultTickets = "1";
		}
		quantityInput.setText(defaultTickets);
		quantityInput.setSelection(defaultTickets.length());
		// Uses the default price before any config arrives: 10 × 50 shows 500 coins until the
		// config reply recomputes it.
		costView.setText("消耗 " + (10L * ticketPrice) + " " + Constant.coinLabel);
		buyButton.setEnabled(true);
		descriptionView = (TextView) findViewById(R.id.tv_activity_name);
		// Off the platform there is no coin balance or recharge button, the cost is a fixed 1.00,
		// and the ticket balance comes from the cached user info rather than from a server reply.
		if (Constant.packageType != Constant.PackageType.PLATFORM) {
			balanceView.setVisibility(View.GONE);
			costView.setText("消耗 " + priceFormat.format(1.0) + " "
					+ Constant.coinLabel);
			rechargeButton.setVisibility(View.GONE);
			if (Util.isOpenLoginChannel()) {
				descriptionView
						.setText("1元=10穿越票，10张打包价，任意节点重选一次仅需一张票，只要一毛钱，畅享穿越体验。");
			} else {
				descriptionView
						.setText("1穿越票=0.1元，使用穿越票可以穿越到作品的任意已阅节点重置选择~1张穿越票可以重选一次，适用于全部作品。");
			}
			ticketBalanceView.setText("" + MyApplication.getInstance().userInfo.throughcard);
		}
	}

	@Override
	public void onPacketReceived(byte[] data, int reqType) {
		try {
			BytesReader reader = new BytesReader(data);

			// Every reply starts with a short result code, and the remaining fields must be read
			// in exactly the order the reply lays them out, since the reader has no field names.
			short result = reader.readShort();
			if (reqType == 8963) {
				if (result == 20032) {
					// Reads and drops a string field of length 48 that comes ahead of the three
					// balances.
					reader.readString(48);
					long balance = reader.readLong();
					long love = reader.readLong();
					long throughCard = reader.readLong();
					ticketBalanceView.setText("" + throughCard);

					// The coin balance label is visible only on the platform package, so it is
					// updated only there; the cached user info is updated for every package.
					if (Constant.packageType == Constant.PackageType.PLATFORM) {
						balanceView.setText(Constant.coinLabel + "余额："
								+ balance);
					}
					MyApplication.getInstance().userInfo.money = balance;
					MyApplication.getInstance().userInfo.flowers = love;
					MyApplication.getInstance().userInfo.throughcard = throughCard;

				} else {
					showToast(MyApplication.getInstance().getErrorMessage(
							result));
				}
			} else if (reqType == 8965) {
				if (result == 20034) {
					reader.readString(48);
					long balance = reader.readLong();
					long love = reader.readLong();
					long throughCard = reader.readLong();
					ticketBalanceView.setText("" + throughCard);
					balanceView.setText(Constant.coinLabel + "余额："
							+ balance);
					// After a successful purchase the input is cleared, the cost reset to 0 and
					// the buy button disabled.
					quantityInput.setText("");
					costView.setText("消耗 0 " + Constant.coinLabel);
					buyButton.setEnabled(false);
					MyApplication.getInstance().userInfo.money = balance;
					MyApplication.getInstance().userInfo.flowers = love;
					MyApplication.getInstance().userInfo.throughcard = throughCard;
					// openByTickets 1 posts event 8 and closes the screen, 0 posts event 13 and
					// plays the success overlay, and any other value only updates the views.
					if (openByTickets == 1) {
						showToast("购买成功");
						EventBus.getDefault().post(new LoginMsgBean(8));
						finish();
					}
					if (openByTickets == 0) {
						EventBus.getDefault().post(new LoginMsgBean(13));
						showSuccessAnimation();
					}
				} else if (result == 20144) {
					showToast("活动不存在");
				} else {
					showToast(MyApplication.getInstance().getErrorMessage(
							result));
				}
			} else if (reqType == 8517) {
				if (result == 20060) {
					reader.readLong();
					String name = reader.readString(64);

					String infoStr = reader.readString(1024);
					LogUtil.log("key:" + name);
					LogUtil.log("content:" + infoStr);
					try {
						// A missing key throws JSONException, which stops parsing and keeps the
						// fields set so far. A non-numeric quantity makes the Integer.valueOf
						// below throw NumberFormatException, which reaches the outer catch
						// instead.
						JSONObject cfgJson = new JSONObject(infoStr);
						cfgJson.getString("name");
						activityId = cfgJson.getLong("activityId");
						ticketPrice = cfgJson.getLong("price");
						descriptionView.setText("1穿越票=" + ticketPrice
								+ "馒头币，使用穿越票可以穿越到作品的任意已阅节点重置选择~1张穿越票可以重选一次，适用于全部作品。");
						// The int quantity times the long price gives a long; for example, 10
						// tickets at price 50 show 500.
						costView.setText("消耗 "
								+ (Integer.valueOf(quantityInput.getText()
										.toString()) * ticketPrice) + " "
								+ Constant.coinLabel);
						JSONArray sectionSpend = null;
						if (!cfgJson.isNull("sectioncost")) {
							sectionSpend = cfgJson.getJSONArray("sectioncost");
						}

						// Cleared first, so a repeated config reply replaces the sections instead
						// of appending to them.
						sectionRewards.clear();
						for (int i = 0; sectionSpend != null
								&& i < sectionSpend.length(); i++) {
							JSONObject spend = sectionSpend.getJSONObject(i);
							int[] reward = new int[3];
							reward[0] = spend.getInt("from");
							reward[1] = spend.getInt("to");
							reward[2] = spend.getInt("reward");
							LogUtil.log("reward[0]:" + reward[0]);
							LogUtil.log("reward[1]:" + reward[1]);
							LogUtil.log("reward[2]:" + reward[2]);
							sectionRewards.add(reward);
						}
						// The reward is picked for whatever quantity is in the box when the config
						// reply arrives.
						int ticketCount = Integer.parseInt(quantityInput
								.getText().toString());
						// an upper bound of -1 means the section is open-ended
						for (int i = 0; i < sectionRewards.size(); i++) {
							int[] reward = sectionRewards.get(i);
							// With sections {1,9,0}, {10,49,2}, {50,-1,10} and 20 tickets, the
							// first fails its upper bound and the second matches, showing "+ 2";
							// with 60 tickets the open-ended third shows "+ 10". A match with
							// reward 0 ends the search showing nothing, and when nothing matches
							// the previous text stays.
							if (ticketCount >= reward[0]) {
								if (!(ticketCount <= reward[1] || (reward[1] == -1))) {
									continue;
								}
								if (reward[2] != 0) {
									rewardView.setText("+ " + reward[2]);
									rewardIcon.setVisibility(View.VISIBLE);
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
			} else if (reqType == 8997) {
				if (result == 20155) {
					tradeNo = reader.readString(64);
					String orderInfo = reader.readString(512);
					LogUtil.log("tradeNo:" + tradeNo + " orderInfo:" + orderInfo);
				} else {
					showToast("获取订单信息失败");
				}
			} else if (reqType == 8983) {
				// Both fields are read whatever the result code. The balance is stored only when
				// the result is 20072 and isOk is 1, and that case then refreshes the account.
				byte isOk = reader.readByte();
				long balance = reader.readLong();
				LogUtil.log("state:" + isOk);
				LogUtil.log("coin:" + balance);
				if (result == 20072) {
					if (isOk == 1) {
						MyApplication.getInstance().userInfo.money = balance;
						showToast("消费成功");
						requestAccountInfo();
					} else {
						showToast("充值失败，请联系客服");
					}
				} else {
					showToast("充值失败，请联系客服");
				}
			} else if (reqType == 8993) {
				LogUtil.log("result:" + result);
				if (result == 20105) {
					LogUtil.log("取消成功");
				} else {
					LogUtil.log("取消失败");
				}
			}

			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs after every reply, even one that failed to parse, so the loading dialog never
			// stays up after a packet arrives.
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onNetEvent(int reqType) {
		// Also dismisses the loading dialog when a network event is reported instead of a packet.
		loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			return;
		}
		if (v == buyButton) {
			String ticketXStr = quantityInput.getText().toString();

			long ticketCount = 0;
			try {
				ticketCount = Long.parseLong(ticketXStr);
				// Zero or negative quantities return without any message, while non-numbers show a
				// toast.
				if (ticketCount <= 0) {
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showToast("请输入正确的数量");
				return;
			}
			if (Constant.packageType != Constant.PackageType.PLATFORM) {
				if (Util.isMiChannel()) {
					LogUtil.log("mi islogin:"
							+ MiCommplatform.getInstance()
									.isMiAccountLogin());

					// Kept in the static field because the payment result arrives later through
					// MyHandler, which adds it to the stored ticket count; the cast to int wraps
					// quantities beyond int range.
					pendingTicketCount = (int) ticketCount;

					// With a saved session the offline payment starts at once; otherwise miLogin
					// runs first, and finishLoginProcess starts the same payment after a
					// successful login.
					if (!TextUtils.isEmpty(MiConstant.sessionId)) {
						MiBuyInfoOffline mBuyInfo = buildBuyInfo("jump",
								pendingTicketCount);
						MiCommplatform.getInstance().miUniPayOffline(
								this, mBuyInfo, this);
					} else {

						MiCommplatform.getInstance()
								.miLogin(this, this);
					}

				} else if (Util.isOpenLoginChannel()) {
					pendingTicketCount = (int) ticketCount;

					// The amount is 0.1 times ten per ticket, so one unit per ticket: 3 tickets
					// send 3.0.
					sendTicketOrder(0.1f * (pendingTicketCount * 10),
							ZhangYueConstant.payMethod, (byte) 1,
							BookInfoConstant.BOOK_ID);

				}

				// Reported for every non-platform package, including channels that are neither Mi
				// nor open-login and so sent nothing.
				LogReport.getInstance().reportSingleEvent(
						"action",
						null,
						"single_btn_read_click_buy_ticket", -1L);

			} else {
				LogReport.getInstance().reportEvent(
						"action",
						null, "btn_tickets_buy",
						-1L);
				// activityId stays 0 until the activity config reply has set it.
				requestBuy(1, ticketCount, activityId);

			}
			return;

		}

		if (v == rechargeButton) {
			LogReport.getInstance().reportEvent(
					"action",
					null, "btn_tickets_recharge",
					-1L);
			Bundle bundleData = new Bundle();
			bundleData.putInt("OPEN_BY_COIN", 0);
			openActivity(BuyCoinActivity.class, bundleData);
			return;
		}

	}

	public void showSuccessAnimation() {
		// Builds a half-transparent black full-screen layer in popupContainer with the ticket
		// image centred at 247×223 dp, which scales from nothing to full size around its centre
		// over 500 ms.
		int animationWidth = DensityUtil.dip2px(this, 247f);
		int animationHeight = DensityUtil.dip2px(this, 223f);
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(0x7f000000);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams ticketLayoutParams = new RelativeLayout.LayoutParams(animationWidth,
				animationHeight);
		ticketLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView ticketImage = new ImageView(this);
		ticketImage.setBackgroundResource(R.drawable.ticket_success);
		ticketImage.setLayoutParams(ticketLayoutParams);
		rootLayout.addView(ticketImage);
		popupContainer.addView(rootLayout);
		// Clicks on the overlay go to TicketEffectDismissListener, which is given the overlay
		// view, and the image's animation events go to TicketAnimationListener.
		rootLayout.setOnClickListener(new TicketEffectDismissListener(this, rootLayout));
		ScaleAnimation ceremonyScaleAnimation = new ScaleAnimation(0f, 1.0f,
				0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		ceremonyScaleAnimation.setDuration(500L);
		ceremonyScaleAnimation
				.setAnimationListener(new TicketAnimationListener(this));
		ticketImage.startAnimation(ceremonyScaleAnimation);

	}

	public void requestActivityInfo() {

		BytesWriter requestWriter = new BytesWriter();
		System.currentTimeMillis();
		// Request body: a long 0 followed by the config key written with length 64, sent as
		// request type 8516.
		requestWriter.writeLong(0L);
		requestWriter.writeString("buy_activity_ticket", 64);
		sendRequest(requestWriter.toByteArray(), 8516);

	}

	@Override
	public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
		LogUtil.log("milogin code:" + code);

		// On success the session and uid are saved for later purchases and the payment starts at
		// once with pendingTicketCount. On failure the session is cleared, so the next buy tap
		// tries logging in again.
		if (code == 0) {

			MiConstant.sessionId = miAccountInfo.getSessionId();
			MiConstant.uid = miAccountInfo.getUid();

			handler.sendEmptyMessage(80000);

			MiBuyInfoOffline mBuyInfo = buildBuyInfo("jump", pendingTicketCount);
			MiCommplatform.getInstance().miUniPayOffline(this, mBuyInfo, this);
		} else {
			MiConstant.sessionId = "";
			handler.sendEmptyMessage(80001);
		}

	}

	@Override
	public void finishPayProcess(int code) {
		LogUtil.log("mipay code:" + code);
		// Each SDK pay code becomes a handler message. -102 only clears the saved session, so the
		// next purchase logs in again, and unknown codes are ignored.
		switch (code) {
		case -18006:
			handler.sendEmptyMessage(80005);
			break;
		case -18004:
			handler.sendEmptyMessage(80003);
			break;
		case -18003:
			handler.sendEmptyMessage(80004);
			break;
		case -102:
			MiConstant.sessionId = "";
			break;
		case 0:
			handler.sendEmptyMessage(80002);
			break;

		default:
			break;
		}

	}

	private MiBuyInfoOffline buildBuyInfo(String productCode, int count) {
		MiBuyInfoOffline miBuyInfo = new MiBuyInfoOffline();
		miBuyInfo.setProductCode(productCode);
		miBuyInfo.setCount(count);
		// Each call gets a fresh random order id, so a retried purchase does not reuse an earlier
		// one.
		miBuyInfo.setCpOrderId(UUID.randomUUID().toString());

		return miBuyInfo;
	}

	// ticket count of the purchase in progress, read back once the payment succeeds
	static int pendingTicketCount = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void sendTicketOrder(float price, String payMethod,
			byte buyCategory, long bookId) {
		// The dialog is dismissed later by onPacketReceived or onNetEvent.
		loadingDialog.show("加载中...");
		BytesWriter requestWriter = new BytesWriter();
		// Body layout: float amount, payment method string of length 128, one category byte, then
		// the book id, sent as request type 8996.
		requestWriter.writeFloat(price);
		requestWriter.writeString(payMethod, 128);
		requestWriter.writeByte(buyCategory);
		requestWriter.writeLong(bookId);
		sendRequest(requestWriter.toByteArray(), 8996);

	}

	public static class MyHandler extends Handler {
		/**
		 * Held weakly so a queued message does not keep a finished activity alive; messages that
		 * arrive after it has been collected are dropped.
		 */
		private final WeakReference<BuyTicketActivity> activityRef;

		public MyHandler(BuyTicketActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			BuyTicketActivity activity = activityRef.get();
			if (activity == null) return;
			long bookId;
			long finalCount;
			switch (msg.what) {
			case 80000:
				activity.showToast("登录成功");
				break;
			case 80001:
				activity.showToast("登录失败,请稍后重试");
				break;
			case 80002:
				bookId = BookInfoConstant.BOOK_ID;
				// Adds the bought count to the ticket total that MiInfoManager stores per book and
				// mirrors the sum into the user info; for example, a stored 5 plus a pending 10
				// becomes 15.
				finalCount = MiInfoManager.getInstance().getTicket(bookId)
						+ BuyTicketActivity.pendingTicketCount;
				MiInfoManager.getInstance().setTicket(bookId,
						finalCount);

				MyApplication.getInstance().userInfo.throughcard = finalCount;
				activity.ticketBalanceView.setText("" + MyApplication.getInstance().userInfo.throughcard);
				activity.showSuccessAnimation();
				LogReport.getInstance().reportSingleEvent("action",
						null,
						"single_btn_read_buy_ticket_success", -1L);
				break;
			case 80003:
				activity.showToast("支付取消");
				break;
			case 80004:
				activity.showToast("支付失败,请稍后重试");
				break;
			case 80005:
				activity.showToast("支付正在进行,请勿重复操作 ");
				break;

			default:
				break;
			}
		}
	}
}
