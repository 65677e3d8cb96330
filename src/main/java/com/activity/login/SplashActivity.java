/*
 * Entry screen that picks the splash artwork for each package type, requests the server list, and
 * then moves on after delays posted to a weak-reference Handler. For PLATFORM builds, the SrvBean
 * event from the server-list request starts a resource update check and, two seconds later,
 * checkAutoLogin. That method logs in with a stored phone and token or with stored third-party
 * ids, or opens MainActivity directly. Login and profile replies come back through
 * onPacketReceived, and the login result handler ends by opening MainActivity and finishing. Other
 * package types open SingleBookActivity four seconds after creation.
 */
package com.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.MainActivity;
import com.zenranex.shucheng.R;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.bean.SrvBean;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.common.Constant.PackageType;
import com.db.MiInfoManager;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.net.SrvUtil;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.solvefen.UpdateChecker;
import com.utils.LogUtil;
import com.utils.SharedManager;
import com.utils.Util;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
public class SplashActivity  extends BaseActivity {
    public RelativeLayout      rootLayout = null;
    public ImageView           logoImage = null;
    public TextView            versionText = null;
    public ImageView           platformImage = null;
    public ImageView           shoumuImage = null;
    /**
     * Drives the timed steps: 5 runs checkAutoLogin, 6 opens SingleBookActivity, and 7 swaps in
     * the default splash background.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // If the task already exists and the launcher starts this activity again, it finishes at
        // once, so the existing task is shown instead of a second splash.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        initView();

        // PLATFORM builds wait for the server-list event before going on; other builds move to
        // SingleBookActivity after a fixed 4 seconds, whatever the list request returns.
        if(Constant.packageType == Constant.PackageType.PLATFORM){
            SrvUtil.getInstance().requestSrvList();
        }else{
            if(!Util.isOpenLoginChannel()){
                // Without the login channel, any stored account is cleared at every launch.
                MyApplication.getInstance().editor.putString("Account", "");
                MyApplication.getInstance().editor.commit();
                // First-install bonus: the flag defaults to true and is written false at once, so
                // the ticket count of 30 for the configured book is set only on the first launch.
                if(context.preferences.getBoolean("single_book_install", true)){
                    LogUtil.log("单本首次安装,奖励10穿越票");
                    context.editor.putBoolean("single_book_install", false).commit();
                    MiInfoManager.getInstance().setTicket(BookInfoConstant.BOOK_ID, 30L);
                }
            }
            SrvUtil.getInstance().requestSrvList();
            handler.sendEmptyMessageDelayed(6, 4000);
        }
        // Launch time, the counterpart of APP_CLOSE, which SingleBookActivity writes on back
        // press.
        MyApplication.getInstance().editor.putLong("APP_OPEN", System.currentTimeMillis());
        MyApplication.getInstance().editor.commit();
    }

    public void initView(){
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        logoImage = (ImageView) findViewById(R.id.logo_image);
        versionText = (TextView) findViewById(R.id.app_version);
        platformImage = (ImageView) findViewById(R.id.platform_image);
        shoumuImage = (ImageView) findViewById(R.id.shoumu_logo);

        // Visuals depend on the package type; SHOUMU, JINDI and SIWANG also schedule message 7,
        // which replaces them with the default background after 2 seconds.
        if(Constant.packageType == Constant.PackageType.PLATFORM){
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

            // The platform image is shown only for the h_mi tag.
            if(TextUtils.equals(Constant.testTag, "h_mi")){
                platformImage.setVisibility(View.VISIBLE);
            }else{
                platformImage.setVisibility(View.GONE);
            }
        }else if(Constant.packageType == Constant.PackageType.STAY){
            rootLayout.setBackgroundResource(R.mipmap.stay_splash);
            logoImage.setVisibility(View.GONE);
            versionText.setVisibility(View.GONE);
        }else if(Constant.packageType == Constant.PackageType.DREAM){
            rootLayout.setBackgroundResource(R.mipmap.stay_splash);
            logoImage.setVisibility(View.GONE);
            versionText.setVisibility(View.GONE);
        }else if(Constant.packageType == Constant.PackageType.SHOUMU){
            if(Util.isOpenLoginChannel()){
                shoumuImage.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.GONE);
                versionText.setVisibility(View.GONE);
            }
            handler.sendEmptyMessageDelayed(7, 2000);
		}else if(Constant.packageType == Constant.PackageType.JINDI || Constant.packageType == Constant.PackageType.SIWANG){
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));

            platformImage.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(7, 2000);
        }
        // Cancels and clears any task the application still holds as pending.
        if(MyApplication.getInstance().pendingTask != null){
            MyApplication.getInstance().pendingTask.cancel();
            MyApplication.getInstance().clearPendingTask();
        }

    }

    @Override
    public void onPacketReceived(byte[] response, int operType) {
        try {
            // Both handlers read from this reader after any bytes already consumed; it is closed
            // only when no exception occurs.
            BytesReader reader = new BytesReader(response);
            if(operType == 4097){
                // The status short is read here, so handleLoginResult starts at the account field.
                int status = reader.readShort();
                handleLoginResult(reader, status);
            }else if(operType == 8193){
                handleUserProfile(reader);
            }
            reader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onNetEvent(int operType) {
        // 4096 comes from checkAutoLogin and 4113 from sendAuthRequest; a network event on either
        // ends the login attempt and opens MainActivity.
        if(operType == 4096 || operType == 4113){
            openActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);   //用于防止内存泄漏
    }

    /**
     * Empty override: back presses are ignored while the splash is up.
     */
    @Override
    public void onBackPressed() {
    }

    public void onEventMainThread(SrvBean srvBean) {
        switch (srvBean.getCode()) {
            // Success unregisters this activity, so later server-list events are not handled here,
            // and the firstStart flag limits the install reports to one launch.
            case 0:
                EventBus.getDefault().unregister(this);
                if(context.preferences.getBoolean("firstStart", true)){
                    LogUtil.log("首次安装");
                    context.editor.putBoolean("firstStart", false).commit();
                    LogReport.getInstance().reportEvent("install", "2", null, -1);
                    LogReport.getInstance().reportSingleEvent("install", "2", null, -1);
                }
                LogReport.getInstance().reportSingleEvent("action", null, "single_open_app", -1);
                if(Util.isLoggedIn()){
                    LogReport.getInstance().reportEvent("action", null, "btn_open_app", -1);
                }
                break;

            // Error codes show a toast only on PLATFORM builds; other builds stay silent and rely
            // on message 6.
            case -1:
                if(Constant.packageType == Constant.PackageType.PLATFORM){
                    showToast("获取服务器列表失败");
                }
                break;

            case -2:
                if(Constant.packageType == Constant.PackageType.PLATFORM){
                    showToast("获取服务器列表错误");
                }
                break;
        }

        // Runs for every code, success or failure, so PLATFORM builds still reach checkAutoLogin 2
        // seconds later.
        if(Constant.packageType == Constant.PackageType.PLATFORM){
            UpdateChecker.getInstance().checkResUpdate();
            handler.sendEmptyMessageDelayed(5, 2000);
        }
        return;
    }

    public void checkAutoLogin(){
        // Reads the phone number that handleLoginResult stored under the same key; the phone login
        // needs all three values to be non-empty.
        String phoneNum = MyApplication.getInstance().preferences.getString("", "");
        String token = MyApplication.getInstance().preferences.getString("Token", "");
        String account = MyApplication.getInstance().preferences.getString("Account", "");
        if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(account)){
            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            short soft_ver = 0;
            if(versionName.length() > 0){
                // Same version conversion as sendAuthRequest, e.g. 2.0.1 becomes 201.
                soft_ver = Short.parseShort(versionName.replaceAll("\\.", ""));
            }
            BytesWriter writer = new BytesWriter();
            writer.writeShort(soft_ver);
            writer.writeShort(1);
            writer.writeString(MyApplication.osVersion, 8);
            writer.writeString(MyApplication.deviceModel, 64);
            writer.writeString(MyApplication.deviceId, 64);
            // The stored number lost its +86 prefix when it was saved, so the prefix is added back
            // here; the empty 256-wide string and the type byte 1 fill fixed slots before the
            // token.
            writer.writeString("+86"+phoneNum,48);
            writer.writeString("",256);
            writer.writeByte((byte) 1);
            writer.writeString(token, 32);
            writer.writeString(Util.getAndroidId(), 32);
            writer.writeString(Constant.testTag, 32);
            sendRequest(writer.toByteArray(), 4096);
        }else{
            String openId = MyApplication.getInstance().preferences.getString("OpenID", "");
            String openToken = MyApplication.getInstance().preferences.getString("OpenToken", "");
            // Third-party login is tried only when the saved login type is 1 and both open values
            // exist; otherwise the user reaches MainActivity without logging in.
            byte loginType = (byte)SharedManager.getInstance().getLoginType();
            if(loginType == 1 && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openToken)){
                sendAuthRequest(loginType, openId, openToken);
            }else{
                openActivity(MainActivity.class);
                finish();
            }
        }
        return;
    }

    public void handleLoginResult(BytesReader reader, int status){
        String accountId;
        String token;
        String phoneNum;

        // 10000 means success, 10008 means the account was signed out by another login, and any
        // other value clears account and token and shows the error. Every branch ends by opening
        // MainActivity and finishing.
        if(status == 10000){
            accountId = reader.readString(48);
            token = reader.readString(32);
            phoneNum = reader.readString(16);
            if(phoneNum.contains("+86")){
                phoneNum = phoneNum.replace("+86", "");
            }

            MyApplication.getInstance().editor.putBoolean("isAutoLogin", true);
            MyApplication.getInstance().editor.putString("Account", accountId);
            MyApplication.getInstance().editor.putString("Token", token);
            MyApplication.getInstance().editor.putString("", phoneNum);
            MyApplication.getInstance().editor.commit();

            // The service is bound only on success, before the user-info request.
            context.serviceBound = context.bindService(context.serviceIntent, context.serviceConnection,
                    Context.BIND_AUTO_CREATE);
            requestUserInfo();

            TalkingDataAppCpa.onLogin(accountId);
        }else if(status == 10008){
            //账号被踢下线
            long kickLoginTime = reader.readLong();
            // The remaining kick fields are read and thrown away in order: a 64-wide string, a
            // short, an 8-wide string and a 64-wide string.
            reader.readString(64);
            reader.readShort();
            reader.readString(8);
            reader.readString(64);

            // Despite the variable name, this holds the stored account id, which is added to the
            // kick keys so each account keeps its own kick record.
            token = MyApplication.getInstance().preferences.getString("Account", "");

            MyApplication.getInstance().editor.putBoolean("isFromKick" + token, true);
            MyApplication.getInstance().editor.putLong("kickLoginTime" + token, kickLoginTime);
            MyApplication.getInstance().editor.putInt("kickType" + token, 10267);
            // Auto-login is turned off and the credentials are cleared, so the next launch takes
            // the third-party or no-login path in checkAutoLogin.
            MyApplication.getInstance().editor.putBoolean("isAutoLogin", false);
            MyApplication.getInstance().editor.putString("Account", "");
            MyApplication.getInstance().editor.putString("Token", "");
            MyApplication.getInstance().editor.commit();

            showToast(MyApplication.getInstance().getErrorMessage(status));
        }else{
            MyApplication.getInstance().editor.putString("Account", "");
            MyApplication.getInstance().editor.putString("Token", "");
            MyApplication.getInstance().editor.commit();
            showToast(MyApplication.getInstance().getErrorMessage(status));
        }
        openActivity(MainActivity.class);
        // KickTipActivity is started after MainActivity, so it opens on top of it.
        if(status == 10008){
            openActivity(KickTipActivity.class);
        }
        finish();

        return;
    }
    public void requestUserInfo(){     //获取用户信息
        BytesWriter writer = new BytesWriter();
        // Sends an empty body as operation 8192.
        sendRequest(writer.toByteArray(), 8192);
    }

    public void handleUserProfile(BytesReader reader){
        // Fields are read in a fixed order. An exception partway through leaves userInfo partly
        // updated and ends in onPacketReceived's catch.
        short status = reader.readShort();
        long works;
        byte authTag,isauthor;

        // Unlike the SingleBookActivity handler, a status other than 14017 shows its error text
        // here.
        if(status == 14017){
            MyApplication.getInstance().userInfo.setAccount(reader.readString(48));
            MyApplication.getInstance().userInfo.setNickName(reader.readString(64));
            MyApplication.getInstance().userInfo.setImgUrl(reader.readString(128));
            authTag = reader.readByte();
            if(authTag == 1){
                MyApplication.getInstance().userInfo.setAuthed(true);
            }else {
                MyApplication.getInstance().userInfo.setAuthed(false);
            }
            MyApplication.getInstance().userInfo.setMoney(reader.readLong());
            MyApplication.getInstance().userInfo.setFlowers(reader.readLong());
            MyApplication.getInstance().userInfo.setThroughcard(reader.readLong());
            MyApplication.getInstance().userInfo.setIncome(reader.readLong());
            works = reader.readLong();
            MyApplication.getInstance().userInfo.setWorks(works);
            isauthor = reader.readByte();
            MyApplication.getInstance().userInfo.setIsauthor(isauthor);
            MyApplication.getInstance().userInfo.setSetting(reader.readLong());

            // The same completion event that SingleBookActivity listens for as case 1001.
            EventBus.getDefault().post(new LoginMsgBean(1001));
        }else{
            showToast(MyApplication.getInstance().getErrorMessage(status));
        }
        return;
    }

    /**
     * 第三方账号授权登录
     */
    public void sendAuthRequest(byte loginType, String openID, String openToken) {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        short soft_ver = 0;
        if (versionName.length() > 0){
            soft_ver = Short.parseShort(versionName.replaceAll("\\.", ""));
        }
        BytesWriter writer = new BytesWriter();

        writer.writeShort(soft_ver);
        writer.writeShort(1);
        writer.writeString(MyApplication.osVersion, 8);
        writer.writeString(MyApplication.deviceModel, 64);
        writer.writeString(MyApplication.deviceId, 64);
        writer.writeByte(loginType);
        writer.writeString(openID,						256);
        writer.writeString(openToken,						256);
        writer.writeString(Constant.testTag, 32);

        // Same layout and operation code as SingleBookActivity.sendAuthRequest; the code is also
        // logged in hex, which gives 1011.
        sendRequest(writer.toByteArray(), 4113);
        LogUtil.log("sendId:" + Integer.toHexString(4113));
    }

    /**
     * Each message first checks the weak reference, so a collected activity drops it; onDestroy
     * also removes every pending message.
     */
    static class MyHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        public MyHandler(SplashActivity activity) {
            super();
            this.activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 5: {
                        activity.checkAutoLogin();
                        break;
                    }
                    case 6: {
                        activity.openActivity(SingleBookActivity.class);
                        activity.finish();
                        break;
                    }
                    case 7: {
                        // Message 7 hides every logo image and the version text and sets the
                        // default splash background, whatever the package-specific setup chose.
                        activity.platformImage.setVisibility(View.GONE);
                        activity.shoumuImage.setVisibility(View.GONE);
                        activity.rootLayout.setBackgroundResource(R.drawable.splash_bg);
                        activity.logoImage.setVisibility(View.GONE);
                        activity.versionText.setVisibility(View.GONE);
                        break;
                    }
                }
            }

            return;
        }
    }
}
