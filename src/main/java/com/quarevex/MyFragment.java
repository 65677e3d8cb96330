/*
 * Shows the user's profile page: nickname, avatar, coin, flower and ticket balances, author stats,
 * and update and message badges. It also sends each tapped row to its screen. The host
 * MainActivity is stored in onAttach and must be set before initViews runs, because initViews uses
 * it for the package manager, balance requests and opening pages. Shared state lives in
 * MyApplication's userInfo and preferences, and refreshUserInfo redraws the page from them.
 * Changes arrive as LoginMsgBean events on the main thread and as binary replies through
 * handleResponse, which writes new balances into userInfo and then redraws.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.MainActivity;
import com.activity.advertisement.AdvertisementActivity;
import com.activity.bindphone.BindPhoneActivity;
import com.activity.login.LoginActivity;
import com.activity.personal.MyMessageActivity;
import com.activity.personal.MySettingActivity;
import com.activity.personal.MyWorksActivity;
import com.activity.personal.PersonalInfoActivity;
import com.activity.register.RegisterActivity;
import com.activity.shop.BuyCoinActivity;
import com.activity.shop.BuyFlowerActivity;
import com.activity.shop.BuyTicketActivity;
import com.activity.shop.CoinConsumeActivity;
import com.activity.shop.MyEarningsActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.common.Constant;
import com.db.MessageSaveManager;
import com.net.BytesReader;
import com.net.Connection;
import com.net.ResponseManager.ResourceManagement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.solvefen.UpdateChecker;
import com.utils.LogUtil;
import com.utils.Util;
import com.widget.iosdialog.AlertDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import com.zenranex.shucheng.R;

/**
 * Serves as the one click listener for the rows registered in initViews; onClick tells them apart
 * by comparing the view against the stored fields.
 */
public class MyFragment extends Fragment implements View.OnClickListener{
	public View rootView = null;
	private RelativeLayout coinLayout = null;
	private RelativeLayout flowerLayout = null;
	private RelativeLayout ticketLayout = null;
	private RelativeLayout consumeLayout = null;
	private RelativeLayout incomeLayout = null;
	private RelativeLayout worksLayout = null;
	private RelativeLayout advertisementLayout = null;
	private RelativeLayout bindPhoneLayout = null;
	private RelativeLayout updateLayout = null;
	private RelativeLayout settingLayout = null;
	
	RelativeLayout platformLayout = null;
	private RelativeLayout qqLayout = null;
	private LinearLayout authorInfoLayout = null;
	private TextView switchAccountText = null;
	private TextView coinText = null;
	private TextView flowerText = null;
	private TextView ticketText = null;
	private TextView incomeText = null;
	private TextView worksText = null;
	private TextView becomeAuthorText = null;
	/**
	 * Built once in initViews and reused for every avatar load; RGB_565 with power-of-two sampling
	 * keeps the decoded bitmaps small.
	 */
	private DisplayImageOptions displayOptions;
	private CircleImageView avatarImage = null;
	private TextView nicknameText = null;
	
	private RelativeLayout messageLayout = null;
	public ImageView messageBadge = null;
	public ImageView becomeAuthorIcon = null;
	private TextView versionText = null;
	private ImageView updateBadge = null;
	ImageView qqIcon = null;
	private TextView logoutText = null;
	
	/**
	 * Holds the extra of the last event 18; any value other than 1, 2 or 3 posts no follow-up
	 * event after a balance reply.
	 */
	private int purchaseType = 0;		//0表示没有购买类型
	/**
	 * Replaced by the parsed channel file in applyChannelConfig, and can become null when that
	 * file cannot be opened.
	 */
	private HashMap<String, Long> keyValueMap = new HashMap<String, Long>();
	/**
	 * Cast in onAttach, so a host that is not a MainActivity fails there with ClassCastException.
	 */
	MainActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, null);
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // views exist.
        EventBus.getDefault().register(this);
        // Needs rootView inflated first and activity already set by onAttach.
        initViews();
        return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity)activity;
	}
	
	/**
	 * Binds the views, wires the listeners and fills in the first state of the page.
	 */
	private void initViews(){
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.background_item_tips)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true).build();	
		
		coinLayout = (RelativeLayout)rootView.findViewById(R.id.layout_coin);
		flowerLayout = (RelativeLayout)rootView.findViewById(R.id.layout_flower);
		ticketLayout = (RelativeLayout)rootView.findViewById(R.id.layout_ticket);
		consumeLayout = (RelativeLayout)rootView.findViewById(R.id.layout_consume);
		incomeLayout = (RelativeLayout)rootView.findViewById(R.id.layout_income);
		worksLayout  = (RelativeLayout)rootView.findViewById(R.id.layout_works);
		advertisementLayout = (RelativeLayout)rootView.findViewById(R.id.layout_advertisement);
		updateLayout = (RelativeLayout)rootView.findViewById(R.id.layout_update);
		bindPhoneLayout = (RelativeLayout)rootView.findViewById(R.id.layout_bind_phone);
		messageLayout = (RelativeLayout)rootView.findViewById(R.id.layout_message);
		settingLayout = (RelativeLayout)rootView.findViewById(R.id.layout_setting);
		messageBadge = (ImageView)rootView.findViewById(R.id.image_message_badge);
		becomeAuthorIcon = (ImageView)rootView.findViewById(R.id.image_advertisement_icon);
		platformLayout = (RelativeLayout)rootView.findViewById(R.id.layout_platform);
		qqLayout = (RelativeLayout)rootView.findViewById(R.id.rlFindQQ);
		
		authorInfoLayout = (LinearLayout)rootView.findViewById(R.id.layout_author_info);
		switchAccountText = (TextView)rootView.findViewById(R.id.text_change_account);
		logoutText = (TextView)rootView.findViewById(R.id.text_logout);
		avatarImage = (CircleImageView)rootView.findViewById(R.id.image_avatar);
		nicknameText = (TextView)rootView.findViewById(R.id.text_nickname);
		
		coinText = (TextView)rootView.findViewById(R.id.tv_coin);
		flowerText = (TextView)rootView.findViewById(R.id.tv_flower);
		ticketText = (TextView)rootView.findViewById(R.id.tv_ticket);
		incomeText = (TextView)rootView.findViewById(R.id.tv_income);
		worksText = (TextView)rootView.findViewById(R.id.tv_works);	
		becomeAuthorText = (TextView)rootView.findViewById(R.id.tv_advertisement);
		versionText = (TextView)rootView.findViewById(R.id.tv_version);
		qqIcon = (ImageView)rootView.findViewById(R.id.qq_icon);
		
		String versionName = "";
		PackageManager manager;
		PackageInfo info = null;
		manager = this.activity.getPackageManager();
		try {
			// On NameNotFoundException versionName stays empty: the label then shows only its
			// prefix, and the empty name is what gets compared below.
			info = manager.getPackageInfo(this.activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = info.versionName;				
		}catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		versionText.setText("当前版本号" + " " + versionName);
		updateBadge = (ImageView)rootView.findViewById(R.id.image_update_badge);	
		
		// All of these share this fragment as listener; platformLayout gets its own listener
		// further down.
		coinLayout.setOnClickListener(this);
		flowerLayout.setOnClickListener(this);
		ticketLayout.setOnClickListener(this);
		consumeLayout.setOnClickListener(this);
		incomeLayout.setOnClickListener(this);
		worksLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		switchAccountText.setOnClickListener(this);
		logoutText.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		bindPhoneLayout.setOnClickListener(this);
		advertisementLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		// The branch for guests hides author info, switch account and logout; refreshUserInfo then
		// redraws the same views again from current state.
		if(Util.isLoggedIn() == true) {
			switchAccountText.setVisibility(View.VISIBLE);
			nicknameText.setText(MyApplication.getInstance().userInfo.getNickName());
		}else {
			authorInfoLayout.setVisibility(View.GONE);
			switchAccountText.setVisibility(View.GONE);
			logoutText.setVisibility(View.GONE);
			nicknameText.setText("登录隔壁大书，同步云书架");
		}
		refreshUserInfo();
		
		// Guests get no balance request.
		if(Util.isLoggedIn()) {
			activity.requestBalance();
		}
		// The update badge shows only when the stored APP_VERSION parses to a strictly larger code
		// than the installed version; equal codes or no stored value hide it.
		String appVersion = MyApplication.getInstance().preferences.getString("APP_VERSION", "");
		if(!TextUtils.isEmpty(appVersion)) {
			long serverVersionNum = UpdateChecker.getInstance().parseVersionCode(appVersion);
			long localVersionNum = UpdateChecker.getInstance().parseVersionCode(versionName);
			if(serverVersionNum > localVersionNum) {
				updateBadge.setVisibility(View.VISIBLE);
			}else {
				updateBadge.setVisibility(View.GONE);
			}
		}else {
			updateBadge.setVisibility(View.GONE);
		}
		
		// The platform row is visible only for the PLATFORM package type.
		if(Constant.packageType != Constant.PackageType.PLATFORM) {
			platformLayout.setVisibility(View.GONE);
		}else {
			platformLayout.setVisibility(View.VISIBLE);
		}
		
		platformLayout.setOnClickListener(new MyFragmentMoreGameListener(this));
		// Looks up Constant.testTag in channel.txt; a matching row's number becomes the id passed
		// to openMoreGame.
		applyChannelConfig(Constant.testTag, "channel.txt");
	}

	/**
	 * Dispatches on which stored view was tapped. For paid rows, a guest is sent to
	 * RegisterActivity after REGIST_SUCCESS_FROM is committed with the entry point, while a
	 * logged-in user gets an analytics event and the target page.
	 */
	@Override
	public void onClick(View v) {
		if(v == coinLayout) {
			if(Util.isLoggedIn() == true){
				LogReport.getInstance().reportEvent("action", null, "btn_money", -1);
				Bundle bundle = new Bundle();
				bundle.putInt("OPEN_BY_COIN", 0);
				activity.openActivity(BuyCoinActivity.class, bundle);
			}else {
				// commit writes synchronously, so the entry point is saved before the registration
				// screen opens.
				MyApplication.getInstance().editor.putString("REGIST_SUCCESS_FROM", "regist_success_from_recharge");
				MyApplication.getInstance().editor.commit();
				activity.openActivity(RegisterActivity.class);		
				LogReport.getInstance().reportEvent("regist", "regist_from_recharge", null, -1);
			}
		}else if(v == flowerLayout) {
			if(Util.isLoggedIn() == true){
				LogReport.getInstance().reportEvent("action", null, "btn_flower", -1 );
				Bundle bundle = new Bundle();
				bundle.putInt("OPEN_BY_TIPS", 0);
	    		activity.openActivity(BuyFlowerActivity.class, bundle);		
			}else{
				MyApplication.getInstance().editor.putString("REGIST_SUCCESS_FROM", "regist_success_from_buy_flower");
				MyApplication.getInstance().editor.commit();
	    		activity.openActivity(RegisterActivity.class);	
	    		LogReport.getInstance().reportEvent("regist", "regist_from_buy_flower", null, -1);
			}
		}else if(v == ticketLayout){	
			if(Util.isLoggedIn() == true){
				LogReport.getInstance().reportEvent("action", null, "btn_tickets", -1);
				Bundle bundle = new Bundle();
				bundle.putInt("OPEN_BY_TICKETS", 0);
	    		activity.openActivity(BuyTicketActivity.class, bundle);
			}else{	
				MyApplication.getInstance().editor.putString("REGIST_SUCCESS_FROM", "regist_success_from_buy_ticket");
				MyApplication.getInstance().editor.commit();
	    		activity.openActivity(RegisterActivity.class);	
	    		LogReport.getInstance().reportEvent("regist", "regist_from_buy_ticket", null, -1);
			}
		}else if(v == consumeLayout){
			if(Util.isLoggedIn() == true){
				LogReport.getInstance().reportEvent("action", null, "btn_consume", -1);
				activity.openActivity(CoinConsumeActivity.class);	
			}else{
				MyApplication.getInstance().editor.putString("REGIST_SUCCESS_FROM", "regist_success_from_consume_record");
				MyApplication.getInstance().editor.commit();
				activity.openActivity(RegisterActivity.class);			
				LogReport.getInstance().reportEvent("regist", "regist_from_consume_record", null, -1);
			}
		}else if(v == incomeLayout) {
			if(Util.isLoggedIn() == true){
				LogReport.getInstance().reportEvent("action", null, "btn_income", -1 );			
				activity.openActivity(MyEarningsActivity.class);
			}else{
	    		// Unlike the other paid rows, a guest here gets no REGIST_SUCCESS_FROM entry and
	    		// no registration event.
	    		activity.openActivity(RegisterActivity.class);	
			}
		}else if(v == switchAccountText){
			if(Util.isLoggedIn() == true){
				LogReport.getInstance().reportEvent("action", null, "btn_change_account", -1);
			}
			// Login opens for guests and users alike; only the analytics event depends on being
			// logged in.
			activity.openActivity(LoginActivity.class);	
		}else if(v == logoutText) {
			 // logout runs only from the positive button; the negative button just closes the
			 // dialog.
			 new AlertDialog(activity).builder().setMsg("确定退出当前账号?")
			 .setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			 }).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			 }).show();
		}else if(v == avatarImage){
			if(Util.isLoggedIn() == true){
				activity.openActivity(PersonalInfoActivity.class);
				if(Util.isLoggedIn() == true){
					LogReport.getInstance().reportEvent("action", null, "btn_head", -1);
				}
			}else{
				activity.openActivity(RegisterActivity.class);	
			}
		}else if(v == messageLayout) {
			if(Util.isLoggedIn() == true){
				activity.openActivity(MyMessageActivity.class);
				messageBadge.setVisibility(View.GONE);
				activity.badgeView.setVisibility(View.GONE);
				if(Util.isLoggedIn() == true){
					LogReport.getInstance().reportEvent("action", null, "btn_message", -1);
				}
			}else{
				activity.openActivity(RegisterActivity.class);	
			}
			// The badge is hidden and the stored Account's messages are marked read even when a
			// guest is sent to registration; a failure in markRead is logged and ignored.
			messageBadge.setVisibility(View.GONE);
			try {
				String account = MyApplication.getInstance().preferences.getString("Account", "");
				MessageSaveManager.getInstance().markRead(account);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else if(v == bindPhoneLayout) {
			activity.openActivity(BindPhoneActivity.class);
		}else if(v == updateLayout){	
			UpdateChecker.getInstance().checkUpdate(activity, true);
		} else if (v == worksLayout) {
			activity.openActivity(MyWorksActivity.class);
			if(Util.isLoggedIn()){
				LogReport.getInstance().reportEvent("action", null, "btn_works", -1);
			}
		}else if(v == advertisementLayout) {
			Bundle bundle = new Bundle();
			bundle.putString("adUrl", "http://www.novelsite.example/intro/");
		    bundle.putInt("adType", 4);
			activity.openActivity(AdvertisementActivity.class,bundle);
			if(Util.isLoggedIn()){
				LogReport.getInstance().reportEvent("action", null, "btn_as_author", -1);
			}
		}else if(v == settingLayout){
			activity.openActivity(MySettingActivity.class);
		}else if(v == qqLayout){
			// A false return means the deep link could not be launched, so a toast is shown
			// instead.
			if(!openQq(Constant.apiKey)){
				activity.showToast("未安装手Q或安装的版本不支持");
			}
		}
	}

	/****************
	 * 发起添加群流程，呼起手Q客户端申请加群
	 *
	 * @param key 加群key
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public boolean openQq(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		try {
			// startActivity throws ActivityNotFoundException when no app handles the scheme;
			// catching any Exception turns that and other launch failures into false.
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
	
	/**
	 * EventBus calls this on the main thread for each posted LoginMsgBean while registered. Codes
	 * 1 and 16 refetch the balance for a logged-in user; 2 redraws for the current login state and
	 * zeroes the cached balances; 12 and 1001 redraw from userInfo. Code 18 stores the extra as
	 * purchaseType and always refetches, 10002 recomputes the update badge, and other codes are
	 * ignored.
	 */
	public void onEventMainThread(LoginMsgBean event) {
		switch (event.getMsgType()) {
		case 1:
			if(Util.isLoggedIn()) {
				activity.requestBalance();
			}
			LogUtil.log("LoginMsgBean LOGIN_SUCCESS");
			break;
		case 2:	
			if(Util.isLoggedIn() == true ){
				authorInfoLayout.setVisibility(View.VISIBLE);
				switchAccountText.setVisibility(View.VISIBLE);
				logoutText.setVisibility(View.VISIBLE);
				nicknameText.setText(MyApplication.getInstance().userInfo.getNickName());
			}else{
				authorInfoLayout.setVisibility(View.GONE);
				switchAccountText.setVisibility(View.GONE);
				logoutText.setVisibility(View.GONE);
				nicknameText.setText("登录隔壁大书，同步云书架");
				avatarImage.setImageResource(R.drawable.default_avatar_logo);
			}
			// Balances are zeroed in both states, so after a switch the labels read 0 until
			// handleResponse stores new values.
			MyApplication.getInstance().userInfo.money = 0;
			MyApplication.getInstance().userInfo.flowers = 0;
			MyApplication.getInstance().userInfo.throughcard = 0;
			coinText.setText("我的"+"馒头币"+"("+MyApplication.getInstance().userInfo.getMoney()+")");
			flowerText.setText("我的"+"鲜花("+MyApplication.getInstance().userInfo.getFlowers()+")");
			ticketText.setText("我的"+"穿越票("+MyApplication.getInstance().userInfo.getThroughcard()+")");
			break;
		case 12:
			refreshUserInfo();
			break;
		case 16:
			if(Util.isLoggedIn()) {
				activity.requestBalance();
			}
			break;
		case 18:
			// Unlike case 16, this refetches with no login check.
			purchaseType = event.getExtra();
			activity.requestBalance();
			break;
		case 1001:
			refreshUserInfo();
			break;
		case 10002:
			String appVersionName = "";
			try {
				appVersionName = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}			
			String newAppVersionName = MyApplication.getInstance().preferences.getString(
					"APP_VERSION", "");
			// As in initViews, only a stored version newer than the installed one shows the badge.
			if (!TextUtils.isEmpty(newAppVersionName)
					&& UpdateChecker.getInstance().parseVersionCode(newAppVersionName)
					> UpdateChecker.getInstance().parseVersionCode(appVersionName)) {
				updateBadge.setVisibility(View.VISIBLE);
			} else {
				updateBadge.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Order matters: user data is cleared before requestLoginStatus, whose CONNECT goes out only
	 * if Util.isLoggedIn still reports true. Preferences then drop auto-login, Token and Account,
	 * and event 2 is posted to every registered subscriber, this fragment included, so they redraw
	 * for the logged-out state.
	 */
	public void logout(){
		MyApplication.getInstance().clearUserData();
		if(MyApplication.getInstance().connection != null) {
			// Closed only when a connection exists.
			MyApplication.getInstance().connection.close();
		}
		requestLoginStatus();
		MyApplication.getInstance().editor.putBoolean("isAutoLogin", false);
		MyApplication.getInstance().editor.putString("Token", "");
		MyApplication.getInstance().editor.putString("Account", "");
		MyApplication.getInstance().editor.commit();
		EventBus.getDefault().post(new LoginMsgBean(2));	
	}

	public void requestLoginStatus(){
		if(Util.isLoggedIn() == true){
			activity.sendRequest(null, Connection.CONNECT);
		}
	}
	
	/**
	 * Redraws everything from userInfo and preferences without fetching anything; it runs after
	 * balance replies, events 12 and 1001, and at the end of initViews.
	 */
	public void refreshUserInfo(){
		String imgsrv = MyApplication.getInstance().preferences.getString("ImageSrv", "");
		int imgsrv_port = MyApplication.getInstance().preferences.getInt("ImageSrv_Port", 0);
		String account = MyApplication.getInstance().preferences.getString("Account", "");
		String token = MyApplication.getInstance().preferences.getString("Token", "");
		long coin = 0;
		long flower = 0;
		long ticket = 0;
		long income = 0;
		long works = 0;
		
		if(Util.isLoggedIn() == true ){
			nicknameText.setVisibility(View.VISIBLE);
			nicknameText.setText(MyApplication.getInstance().userInfo.getNickName());
		}else{
			nicknameText.setVisibility(View.VISIBLE);
			nicknameText.setText("登录隔壁大书，同步云书架");
		}
		
		String strImgUrl = "";
		if(Util.isLoggedIn() == true){
			strImgUrl = "http://"+imgsrv+":"+imgsrv_port+"/"+MyApplication.getInstance().userInfo.imgUrl;
		   if(!TextUtils.isEmpty(MyApplication.getInstance().userInfo.imgUrl)){
				ImageLoader.getInstance().displayImage(strImgUrl, avatarImage, displayOptions);
		    }else{
		    	avatarImage.setImageResource(R.drawable.background_item_tips);
		    }
		}else{
			avatarImage.setImageResource(R.drawable.default_avatar_logo);
		}
	       
		// The bind-phone row is shown only to a logged-in user who is not yet authed.
		if(Util.isLoggedIn() == true){
			if(MyApplication.getInstance().userInfo.authed == true){
				bindPhoneLayout.setVisibility(View.GONE);
			}else{
				bindPhoneLayout.setVisibility(View.VISIBLE);
			}
		}else{
			bindPhoneLayout.setVisibility(View.GONE);
		}
		
		// A value of -1 or below leaves the previous label text in place; the ticket label further
		// down has no such check.
		if(MyApplication.getInstance().userInfo.getMoney() > -1){
			coin = MyApplication.getInstance().userInfo.getMoney();
			coinText.setText("我的"+"馒头币"+"("+coin+")");
		}
		
		if(MyApplication.getInstance().userInfo.getFlowers() > -1){
			flower = MyApplication.getInstance().userInfo.getFlowers();
			flowerText.setText("我的"+"鲜花("+flower+")");
		}
		
		works = MyApplication.getInstance().userInfo.getWorks();
		
		// A positive isauthor shows income and works and hides the become-author row; zero or
		// below reverses that.
		if(MyApplication.getInstance().userInfo.getIsauthor() > 0){  //作者
			authorInfoLayout.setVisibility(View.VISIBLE);
			advertisementLayout.setVisibility(View.GONE);
			becomeAuthorIcon.setVisibility(View.GONE);
			if(MyApplication.getInstance().userInfo.getIncome() > -1){
				income = MyApplication.getInstance().userInfo.getIncome();
				incomeText.setText("我的收入"+"("+income+")");
			}
			if(MyApplication.getInstance().userInfo.getWorks() > -1){
			    worksText.setText("我的"+"作品"+"("+works+")");
			}
		}else{ //非作者
			authorInfoLayout.setVisibility(View.GONE);
			becomeAuthorIcon.setVisibility(View.VISIBLE);
			advertisementLayout.setVisibility(View.VISIBLE);
			becomeAuthorText.setText("成为作者");
		}
		
		ticket = MyApplication.getInstance().userInfo.getThroughcard();
		ticketText.setText("我的"+"穿越票("+ticket+")");
		
		if(Util.isLoggedIn() == true){
			switchAccountText.setVisibility(View.VISIBLE);
			logoutText.setVisibility(View.VISIBLE);
		}else{
			switchAccountText.setVisibility(View.GONE);
			logoutText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Parses a binary reply: a short result flag comes first. For session 8963 with flag 20032, a
	 * 48-character string is skipped and three longs are read in order: coin, flower, ticket. Any
	 * other flag on that session shows its error message, other session ids are read no further,
	 * and the loading dialog is dismissed in every case, parse failures included.
	 */
	public void handleResponse(byte[] message,int nSessionID){
		
		BytesReader wraper;
		try {
			
			wraper = new BytesReader(message);
			short nRspFlag = wraper.readShort();
			
			switch(nSessionID){
			case 8963:
				switch(nRspFlag){
				case 20032:
					wraper.readString(48);
					long coin = wraper.readLong();
					long flower = wraper.readLong();
					long ticket = wraper.readLong();
					
					LogUtil.log("coin:"+coin);
					LogUtil.log("flower:"+flower);
					LogUtil.log("ticket:"+ticket);
					
					// Stored into userInfo before refreshUserInfo, so the labels show the new
					// numbers.
					MyApplication.getInstance().userInfo.flowers = flower;
					MyApplication.getInstance().userInfo.throughcard = ticket;
					MyApplication.getInstance().userInfo.money = coin;
					
					refreshUserInfo();
					
					// purchaseType 1, 2 and 3 post events 19, 20 and 21; for example, after event
					// 18 with extra 2, this reply posts LoginMsgBean(20).
					if(purchaseType == 1) {
						EventBus.getDefault().post(new LoginMsgBean(19));
					}else if(purchaseType == 2) {
						EventBus.getDefault().post(new LoginMsgBean(20));
					}else if(purchaseType == 3) {
						EventBus.getDefault().post(new LoginMsgBean(21));
					}
					break;
				default:
					activity.showToast(MyApplication.getInstance().getErrorMessage(nRspFlag));
					break;
				}
				break;
			}
			wraper.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			activity.loadingDialog.dismiss();
		}
	}

	/**
	 * Redraws only the three balance labels, with Constant.coinLabel as the coin name, plus the
	 * unread badge. It calls requestPersonalInfo when a logged-in user has no nickname cached.
	 */
	@Override
	public void onResume() {
		super.onResume();
		coinText.setText("我的"+Constant.coinLabel+"("+MyApplication.getInstance().userInfo.getMoney()+")");
		flowerText.setText("我的"+"鲜花("+MyApplication.getInstance().userInfo.getFlowers()+")");
		ticketText.setText("我的"+"穿越票("+MyApplication.getInstance().userInfo.getThroughcard()+")");
		try {
			String account = MyApplication.getInstance().preferences.getString("Account", "");
			// If the unread check throws, the error is logged and the badge keeps its previous
			// state.
			boolean hasChat = MessageSaveManager.getInstance().hasUnreadMessages(account);
			if(hasChat == true) {
				messageBadge.setVisibility(View.VISIBLE);
			}else {
				messageBadge.setVisibility(View.GONE);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		if(Util.isLoggedIn() && TextUtils.isEmpty(MyApplication.getInstance().userInfo.getNickName())) {
			activity.requestPersonalInfo();
		}
	}
	
	/**
	 * Replaces keyValueMap with the parsed file and, if testTag is a key, passes its number to
	 * openMoreGame; the return value is always 0.
	 */
	private long applyChannelConfig(String testTag,String file){
		keyValueMap = loadKeyValueFile(file);
		if(keyValueMap != null && keyValueMap.size() > 0 && keyValueMap.containsKey(testTag)){
			openMoreGame(keyValueMap.get(testTag));
		}
		return 0;
	}
	
	/**
	 * Opens the file through ResourceManagement first and falls back to the bundled asset of the
	 * same name. Each line after the first that is non-empty and has no '#' is split on tabs; the
	 * second field is the key and the third is parsed as a long, so a line "a\tgame\t42" maps game
	 * to 42. A repeated key keeps its last value.
	 */
	private HashMap<String, Long> loadKeyValueFile(String file){
		
		InputStream is = null;
		InputStreamReader inputReader = null;
		BufferedReader bufReader = null;
		HashMap<String, Long> map = null;
	
		try {	
			is = ResourceManagement.getInstance().openFile(file);
			if(is == null){
				is = activity.getAssets().open(file);
			}
			if(is == null){
				return null;
			}
			
			inputReader = new InputStreamReader(is);
			bufReader = new BufferedReader(inputReader);
			String line = "";
			int i = 0;
			map = new HashMap<String, Long>();
			while((line = bufReader.readLine()) != null){
				i++;
				//第一行、空行和含#的行不进行解析
				if(line.contains("#") || TextUtils.isEmpty(line) || i == 1){
					continue;
				}else{
					String[] fields = line.split("\t");			
					// A line with fewer than three fields or a non-numeric third field throws and
					// ends the read; the entries parsed so far are still returned.
					map.put(fields[1], Long.parseLong(fields[2]));
				}
			}
		
			is.close();
			inputReader.close();
			bufReader.close();
		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// A malformed line skips the closes above: the asset stream is closed here.
			try {
				if(is != null){
					is.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return map;
	}
	
	Handler handler = new Handler(){
		
	};
	boolean isLoaded = false;
	
	/**
	 * Requests the page only for a logged-in user with a non-empty WebSrv and a non-zero port,
	 * though the URL itself is built from Constant.moreGameSrv. For example, version 1.0.0 and id
	 * 42 give moreGameSrv/204/1.0.0/42/index.html.
	 */
	public void openMoreGame(long id){
		
		String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
		int webSrvPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
		String account = MyApplication.getInstance().preferences.getString("Account", "");
		String token = MyApplication.getInstance().preferences.getString("Token", "");
		// Overwrites the field on each call, with 1.0.0 when the preference is absent.
		moreGameVersion = MyApplication.getInstance().preferences.getString("MoreGameVersion", "1.0.0");
		
		if(Util.isLoggedIn() == true && !TextUtils.isEmpty(webSrv) && webSrvPort != 0){
			String strUrl = Constant.moreGameSrv + "/204/" + moreGameVersion + "/" + id + "/index.html";
			
			// Connect, read and write each time out after 5000 ms; the result goes to
			// MyFragmentMoreGameCallback, which is given this fragment.
			OkHttpUtils.get()
			.url(strUrl)
			.build()
			.connTimeOut(5000L)
			.readTimeOut(5000L)
			.writeTimeOut(5000L)
			.execute(new MyFragmentMoreGameCallback(this));
		}
	}
	
	String moreGameUrl = "http://testweb.example/moregame/?appid=YOUR_APP_ID";
	/**
	 * Holds the last version read by openMoreGame.
	 */
	String moreGameVersion = "1.0.0";
}
