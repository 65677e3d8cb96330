/*
 * Shows a single-book landing screen with a fixed cover, author, price and status, and starts
 * reading through PreReadStoryActivity. When the login channel is open, reading requires login. A
 * tap without a login starts the external account login. Binary replies arriving through
 * onPacketReceived are sent by operation code to the login, auto-login and user-profile parsers,
 * which store credentials in the shared application preferences. A parsed profile posts
 * LoginMsgBean 1001 through EventBus back to this screen. onStop and onResume together time how
 * long the app stayed in the background, and a gap over one minute posts LoginMsgBean 22 to open
 * the popup advert.
 */
package com.activity.login;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.advertisement.PopupAdverActivity;
import com.activity.bookInfo.PreReadStoryActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.common.Constant;
import com.common.ZhangYueConstant;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.standin.zhangyue.ZhangYueAccount;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.utils.DateUtils;
import com.utils.LogUtil;
import com.utils.Util;
import com.zenranex.shucheng.R;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
public class SingleBookActivity extends BaseActivity implements View.OnClickListener {
    private TextView			readButton 	= null;
    private ImageView           coverImage      = null;
    private TextView            authorText      = null;
    private TextView            priceText       = null;
    private TextView            statusText      = null;
    private LinearLayout        adLayout        = null;

    /**
     * Book extras are copied from the launching Intent in initView, which replaces these initial
     * values: null when a string extra is absent, and 0 for the two numeric extras.
     */
    private String 				bookDetails 	= "";
    private String 				bookId 			= "-1";
    private String 				bookName 		= "-1";
    private String 				bookCover 		= "-1";
    private String 				bookAccount		= "";
    private long 				bookCryptoId 	= 0;
    private int 				bookCompress 	= 0;
    private String  pendingAccount = "";
    private String  pendingToken = "";

    /**
     * Public, so code outside this class can post messages 1000 and 1001 to it; MyHandler decides
     * what each one does.
     */
    public final MyHandler handler = new MyHandler(this);


    /**
     * Counts the retries after a 10121 login reply. handleLoginResponse retries while the count is
     * 0 or 1, so at most two retries happen.
     */
    public int loginRetryCount = 0;

    private LayoutInflater layoutInflater = null;
    private View popupView = null;
    /**
     * Only checked for null and isShowing when LoginMsgBean 22 arrives; while it is showing, the
     * popup advert activity is not opened.
     */
    private PopupWindow popupWindow = null;
    private ImageView adImage = null;
    private LinearLayout popupLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_book);
        initView();
    }

    public void initView() {
        bookDetails     = this.getIntent().getStringExtra("book_details");
        bookId          = this.getIntent().getStringExtra("book_id");
        bookName        = this.getIntent().getStringExtra("bookname");
        bookCover       = this.getIntent().getStringExtra("bookcover");
        bookAccount     = this.getIntent().getStringExtra("BOOK_ACCOUNT");
        bookCryptoId    = this.getIntent().getLongExtra("BOOK_CRYPTOID", 0);
        bookCompress    = this.getIntent().getIntExtra("BOOK_COMPRESS", 0);

        readButton = (TextView) findViewById(R.id.read_button);
        readButton.setOnClickListener(this);
        coverImage = (ImageView) findViewById(R.id.zy_cover);
        authorText = (TextView) findViewById(R.id.author_text);
        priceText = (TextView) findViewById(R.id.price_text);
        statusText = (TextView) findViewById(R.id.status_text);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        // Mode 1 hides the ad strip and any other mode shows it; the same check gates the popup
        // advert in onEventMainThread.
        if(Constant.mode == 1){
            adLayout.setVisibility(View.GONE);
        }else{
            adLayout.setVisibility(View.VISIBLE);
        }
        adLayout.setOnClickListener(new HomeMoreClickListener(this));

        // Cover and texts come from fixed resources, not from the Intent extras read above.
        coverImage.setImageResource(R.mipmap.ysc_cover);
        authorText.setText(getResources().getString(R.string.zy_author));
        priceText.setText(getResources().getString(R.string.zy_price));
        statusText.setText(getResources().getString(R.string.zy_status));

        new Thread(new PromptRunnable(this)).start();

        // Each HTTP request goes out only when a web server host and a non-zero port are already
        // stored in preferences.
        requestAdvertisement();
        requestConfig();
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPacketReceived(byte[] result, int operType) {
        // Sends the reply on by operation code; any code other than 4097, 4099 and 8193 is
        // ignored.
        if(operType == 4097){
            handleLoginResponse(result, operType);
        }else if(operType == 4099){
            handleAutoLoginResponse(result, operType);
        }else if(operType == 8193){
            handleUserProfile(result, operType);
        }
    }

    @Override
    public void onNetEvent(int operType) {
        // Every network event for this screen only dismisses the loading dialog, so a failed
        // request leaves the user on this page.
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == readButton) {
            // With the login channel open, reading needs the login flag; without the channel,
            // reading opens directly. Both paths report the same start event.
            if (Util.isOpenLoginChannel()) {
                if (ZhangYueConstant.isLoggedIn) {
                    openActivity(PreReadStoryActivity.class);
                } else {
                    // Not logged in: starts the external account login instead of reading, and
                    // reading begins later from handleLoginResponse on a 10000 reply.
                    retryLogin(false);
                }
                LogReport.getInstance().reportSingleEvent("action", null, "single_read_page_start", -1);
            } else {
                openActivity(PreReadStoryActivity.class);
                LogReport.getInstance().reportSingleEvent("action", null, "single_read_page_start", -1);
            }

        }
    }

    public void onEventMainThread(LoginMsgBean lmb) {
        switch (lmb.getMsgType()) {
            // Posted by onResume after more than a minute in the background.
            case 22:
                if(Constant.mode != 1){
                    // If there is no popup window, or one that is not showing, the advert opens; a
                    // showing popup suppresses it.
                    if(popupWindow != null){
                        if(!popupWindow.isShowing()){
                            openActivity(PopupAdverActivity.class);
                            LogReport.getInstance().reportSingleEvent("action", null, "single_ad_open", 0);
                        }
                    }else{
                        openActivity(PopupAdverActivity.class);
                        LogReport.getInstance().reportSingleEvent("action", null, "single_ad_open", 0);
                    }
                }
                break;
            case 1001:
                // Posted by handleUserProfile after a 14017 profile reply; the refresh hook runs
                // only if Util still reports a login.
                if(Util.isLoggedIn()){
                    onUserInfoRefreshed();
                }
                break;
        }
        return;
    }

    @Override
    public void onBackPressed() {
        // Stores the close time in preferences before exiting; SplashActivity writes APP_OPEN the
        // same way at launch.
        MyApplication.getInstance().editor.putLong("APP_CLOSE", System.currentTimeMillis());
        MyApplication.getInstance().editor.commit();
        LogReport.getInstance().reportSingleEvent("duration", null, "single_online_duration", -1);
        exitApp();
    }

    /** The user's profile has come (8193): this screen shows none of it. */
    public void onUserInfoRefreshed() {
    }

    private void retryLogin(boolean isAuth){
        // Starts the external account login with a listener that is given this activity.
        ZhangYueAccount.login(this, new ZhangYueLoginListener(this));
    }

    /**
     * 第三方账号授权登录
     */
    public void sendAuthRequest(byte loginType, String openID, String openToken) {
        // Falls back to an empty name when the package lookup fails, which leaves soft_ver at 0.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        short soft_ver = 0;
        if (versionName.length() > 0){
            // Strips the dots and parses the rest as a short, e.g. 1.2.3 becomes 123. A name with
            // non-digit characters, or a result above 32767, makes parseShort throw.
            soft_ver = Short.parseShort(versionName.replaceAll("\\.", ""));
        }
        BytesWriter writer = new BytesWriter();

        // Fixed-width layout: version, a constant 1, OS version (8), device model (64), device id
        // (64), login type byte, open id (256), open token (256), channel tag (32). The order and
        // the widths together define the message.
        writer.writeShort(soft_ver);
        writer.writeShort(1);
        writer.writeString(MyApplication.osVersion, 8);
        writer.writeString(MyApplication.deviceModel, 64);
        writer.writeString(MyApplication.deviceId, 64);
        writer.writeByte(loginType);
        writer.writeString(openID,						256);
        writer.writeString(openToken,						256);
        writer.writeString(Constant.testTag, 32);

        // Sent as operation 4113; SplashActivity.onNetEvent treats a network event on this code as
        // the end of the login attempt.
        sendRequest(writer.toByteArray(), 4113);
    }

    public void handleLoginResponse(byte[] response, int operType) {
        try {
            BytesReader reader = new BytesReader(response);
            if (operType == 4097) {
                // The status is a short here. 10000 means success, 10121 triggers a limited retry,
                // and any other value is turned into an error toast.
                short status = reader.readShort();
                if (status == 10000) {
                    loadingDialog.dismiss();
                    // Fields follow the status at fixed widths: account 48, token 32, phone 16.
                    String accountId = reader.readString(48);
                    String token = reader.readString(32);
                    String phoneNum = reader.readString(16);
                    // Drops the country prefix; SplashActivity.checkAutoLogin adds +86 back when
                    // it sends the stored number.
                    if(phoneNum.contains("+86")){
                        phoneNum = phoneNum.replace("+86", "");
                    }
                    LogUtil.log("userID: " + accountId + " phone:" + phoneNum);

                    // Stores the account, token, phone and the current open id and token, which
                    // SplashActivity.checkAutoLogin reads at the next launch.
                    MyApplication.getInstance().editor.putBoolean("isAutoLogin", true);
                    MyApplication.getInstance().editor.putString("Account", accountId);
                    MyApplication.getInstance().editor.putString("Token", token);
                    MyApplication.getInstance().editor.putString("", phoneNum);
                    MyApplication.getInstance().editor.putString("OpenID", ZhangYueConstant.openId);
                    MyApplication.getInstance().editor.putString("OpenToken", ZhangYueConstant.openToken);
                    MyApplication.getInstance().editor.commit();
                    TalkingDataAppCpa.onLogin(accountId);

                    // Setting the flag lets the next read tap open PreReadStoryActivity directly.
                    ZhangYueConstant.isLoggedIn = true;
                    requestUserInfo();
                    openActivity(PreReadStoryActivity.class);
                }else if(status == 10121){
                    // Clears the stored open credentials so the third-party branch of
                    // checkAutoLogin finds them empty.
                    MyApplication.getInstance().editor.putString("OpenID", "");
                    MyApplication.getInstance().editor.putString("OpenToken", "");
                    MyApplication.getInstance().editor.commit();

                    showToast(MyApplication.getInstance().getErrorMessage(status));
                    loadingDialog.dismiss();

                    // Example: the first 10121 reply with count 0 retries and sets it to 1, the
                    // second retries and sets it to 2, and a third shows only the toast.
                    if(loginRetryCount <=1){
                        retryLogin(true);
                        loginRetryCount++;
                    }
                }else {
                    MyApplication.getInstance().editor.putString("OpenID", "");
                    MyApplication.getInstance().editor.putString("OpenToken", "");
                    MyApplication.getInstance().editor.commit();

                    showToast(MyApplication.getInstance().getErrorMessage(status));
                    loadingDialog.dismiss();
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            MyApplication.getInstance().editor.putString("OpenID", "");
            MyApplication.getInstance().editor.putString("OpenToken", "");
            MyApplication.getInstance().editor.commit();
        }
    }

    public void handleAutoLoginResponse(byte[] response, int operType) {
        try {
            BytesReader reader = new BytesReader(response);
            // This reply's status is a 4-byte int, unlike the short status of the 4097 reply;
            // 10100 means success.
            int status = reader.readInt();
            if(status == 10100){
                String userId = reader.readString(48);
                String token = reader.readString(32);
                LogUtil.log("UserID:" + userId);
                MyApplication.getInstance().editor.putBoolean("isAutoLogin", true);
                MyApplication.getInstance().editor.putString("Account", userId);
                MyApplication.getInstance().editor.putString("Token", token);
                MyApplication.getInstance().editor.putString("OpenID", ZhangYueConstant.openId);
                MyApplication.getInstance().editor.putString("OpenToken", ZhangYueConstant.openToken);
                MyApplication.getInstance().editor.commit();
                // Also updates the in-memory user record, resetting the nickname to empty until a
                // profile reply fills it.
                MyApplication.getInstance().userInfo.account = userId;
                MyApplication.getInstance().userInfo.nickName = "";

                openActivity(PreReadStoryActivity.class);
            }else{
                showToast(MyApplication.getInstance().getErrorMessage(status));
            }
            if(reader != null){
                reader.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The loading dialog is dismissed on success, on failure and on exceptions alike.
            loadingDialog.dismiss();
        }
    }

    public void requestUserInfo() {
        // Sends an empty body as operation 8192.
        BytesWriter writer = new BytesWriter();
        sendRequest(writer.toByteArray(), 8192);
    }

    public void handleUserProfile(byte[] response, int operType) {
        try {
            BytesReader reader = new BytesReader(response);
            // Only status 14017 is parsed; this handler ignores other statuses without any
            // message.
            short status = reader.readShort();
            if(status == 14017){
                // Reads in a fixed order: account 48, nickname 64, image URL 128, auth byte,
                // money, flowers, throughcard, income and works longs, author byte, setting long.
                // Changing the order breaks every later field.
                MyApplication.getInstance().userInfo.setAccount(reader.readString(48));
                MyApplication.getInstance().userInfo.setNickName(reader.readString(64));
                LogUtil.log("nickname:" + MyApplication.getInstance().userInfo.nickName);
                MyApplication.getInstance().userInfo.setImgUrl(reader.readString(128));
                int authTag = reader.readByte();
                // Only a byte of 1 marks the user authenticated; every other value clears the
                // flag.
                if(authTag == 1){
                    MyApplication.getInstance().userInfo.setAuthed(true);
                }else {
                    MyApplication.getInstance().userInfo.setAuthed(false);
                }
                MyApplication.getInstance().userInfo.setMoney(reader.readLong());
                MyApplication.getInstance().userInfo.setFlowers(reader.readLong());
                MyApplication.getInstance().userInfo.setThroughcard(reader.readLong());
                MyApplication.getInstance().userInfo.setIncome(reader.readLong());
                MyApplication.getInstance().userInfo.setWorks(reader.readLong());
                MyApplication.getInstance().userInfo.setIsauthor(reader.readByte());
                MyApplication.getInstance().userInfo.setSetting(reader.readLong());

                // Broadcasts completion, which onEventMainThread here receives as case 1001.
                EventBus.getDefault().post(new LoginMsgBean(1001));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the foreground, only the first onResume after onStop set isBackRun computes
        // the gap, and it clears the flag first.
        if(!Util.isAppInBackground(SingleBookActivity.this)){
            if(MyApplication.getInstance().isBackRun){
                MyApplication.getInstance().isBackRun = false;
                LogUtil.log("MyApplication.getInstance().isBackRun = " + MyApplication.getInstance().isBackRun);
                MyApplication.getInstance().foregRunTime = DateUtils.currentTimeMillis();
                LogUtil.log("MyApplication.getInstance().foregRunTime = " + MyApplication.getInstance().foregRunTime);
                // Example: backRunTime 100000 and foregRunTime 170000 give 70000 ms, which is over
                // 60000, so event 22 is posted.
                long backRunTotalTime = MyApplication.getInstance().foregRunTime - MyApplication.getInstance().backRunTime;
                LogUtil.log("MyApplication.getInstance().backRunTotalTime = " + backRunTotalTime);
                // 后台停留超过一分钟后回到前台时弹出广告
                if (backRunTotalTime > (60 * 1000)) {
                    EventBus.getDefault().post(new LoginMsgBean(22));
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records the time only once per trip to the background; later onStop calls while
        // isBackRun is set keep the first timestamp.
        if(Util.isAppInBackground(SingleBookActivity.this)){
            if(!MyApplication.getInstance().isBackRun){
                MyApplication.getInstance().isBackRun = true;
                LogUtil.log("MyApplication.getInstance().isBackRun = " + MyApplication.getInstance().isBackRun);
                MyApplication.getInstance().backRunTime = DateUtils.currentTimeMillis();
                LogUtil.log("MyApplication.getInstance().backRunTime = " + MyApplication.getInstance().backRunTime);
            }
        }
    }

    public void requestAdvertisement(){
        // Host and port come from preferences; if either is missing the request is skipped and no
        // callback runs.
        String basicSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
        int basicPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
        MyApplication.getInstance().preferences.getString("Token", "");
        if(!TextUtils.isEmpty(basicSrv) && basicPort != 0){
            // Posts ostype 1 and the channel tag as pid, with 5-second connect, read and write
            // timeouts.
            String adUrl = "http://" + basicSrv + ":"+ basicPort + "/book/single/advertisement";
            OkHttpUtils.post()
                    .url(adUrl)
                    .addParams("ostype", "1")
                    .addParams("pid", Constant.testTag)
                    .build()
                    .connTimeOut(5000)
                    .readTimeOut(5000)
                    .writeTimeOut(5000)
                    .execute(new AdInfoCallback(this));
        }

        return;
    }

    public void requestConfig(){
        String basicSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
        int basicPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
        MyApplication.getInstance().preferences.getString("Account", "");
        MyApplication.getInstance().preferences.getString("Token", "");
        if(!TextUtils.isEmpty(basicSrv) && basicPort != 0){
            // Asks for the app_config key; the reply goes to QqInfoCallback with the same 5-second
            // timeouts.
            String configUrl = "http://" + basicSrv + ":"+ basicPort + "/book/single/config";
            OkHttpUtils.post()
                    .url(configUrl)
                    .addParams("key", "app_config")
                    .build()
                    .connTimeOut(5000)
                    .readTimeOut(5000)
                    .writeTimeOut(5000)
                    .execute(new QqInfoCallback(this));
        }

        return;
    }

    /**
     * Holds the activity weakly so queued messages do not keep it reachable; a message that
     * arrives after the activity is collected is dropped.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<SingleBookActivity> activityRef;

        public MyHandler(SingleBookActivity activity) {
            super();
            this.activityRef = new WeakReference<SingleBookActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SingleBookActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1000: {
                        activity.loadingDialog.show("加载中...");
                        // Message 1000 shows the loading dialog, then sends an auth request with
                        // login type 4 and the open id and token held in the constants class.
                        activity.sendAuthRequest(((byte) 4), ZhangYueConstant.openId, ZhangYueConstant.openToken);
                        break;
                    }
                    case 1001: {
                        activity.showToast("登录失败");
                        break;
                    }
                }
            }

            return;
        }
    }
}
