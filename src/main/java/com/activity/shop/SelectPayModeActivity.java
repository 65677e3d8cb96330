/*
 * Carries out an app recharge through Alipay. Intent extras supply the coin count, the amount and
 * an activity id. The user picks one of three payment options, and requestPay sends the amount and
 * activity id as message 8976. A successful 8977 reply carries a trade number, order info,
 * signature and sign type; these are joined into payInfo and passed to PayRequestRunnable on a new
 * thread. The payment result returns as a LoginMsgBean to onEventMainThread, which either queries
 * the order (8982), cancels tradeNo (8992) or posts a result runnable. The server's 8983 message
 * sets the user's balance. Every result runnable goes through handler with a 500 ms delay, and
 * onDestroy clears those pending posts.
 */
package com.activity.shop;

import com.zenranex.shucheng.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.utils.DensityUtil;
import com.utils.LogUtil;
import com.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * APP充值. 支付宝付款页面
 */
public class SelectPayModeActivity extends BaseActivity implements View.OnClickListener {

//---------- 类变量定义  ------------------------------------------------------------------------------------------

    public TextView titleTv = null;//标题
    public RelativeLayout backLayout = null;//返回按钮
    public RelativeLayout rightLayout = null;//右边按钮
    public TextView rightTv = null;//右边文字

    public TextView payButton = null;//支付按钮
    // 动画容器
    public RelativeLayout animContainer = null;
    /**
     * Only shown on screen; it is not part of the payment request.
     */
    private int coinCount = 0;//金币数量
    /**
     * Rounded to two decimals in initViews, then both displayed and sent as a double in
     * requestPay.
     */
    private double money = 0;//人民币金额(元)
    private long activityId = 0;//活动的ID

//---------- 页面控件定义  ------------------------------------------------------------------------------------------
    private TextView coinCountTv = null;//金币数量
    private TextView moneyTv = null;//应付的人民币
    private RelativeLayout option0Layout = null;
    private RelativeLayout option1Layout = null;
    private RelativeLayout option2Layout = null;
    private ImageView option0Check = null;
    private ImageView option1Check = null;
    private ImageView option2Check = null;

    /**
     * Starts at 0, so tapping pay without choosing an option goes straight to requestPay.
     */
    private int selectedMode = 0;//支付方式(0:支付宝)
    /**
     * Stays empty until an 8977 reply fills it; cancelOrder ignores an empty value, so a cancel
     * before any order sends nothing.
     */
    private String tradeNo = "";
    int openByCoin = 0;
    // 商户私钥，pkcs8格式
    private String privateKey = "YOUR_RSA_PRIVATE_KEY";
    /**
     * Every delayed result runnable is posted here, which lets onDestroy drop the ones still
     * pending.
     */
    private PayDelayHandler handler = new PayDelayHandler(SelectPayModeActivity.this);


//---------- 类方法定义  ------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pay_mode);
        initViews();//视图初始化
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes all pending callbacks and messages, so no delayed runnable runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 视图初始化
     */
    public void initViews() {
        initTitleBar();//标题初始化

        //获取补充的信息
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            openByCoin = bundle.getInt("OPEN_BY_COIN", 0);
            coinCount = bundle.getInt("coin", 0);//金币数量
            // getFloat reads the extra only if it was stored as a float; a missing key, or one
            // stored under another type, leaves the default 0.
            money = bundle.getFloat("money", 0);//人民币金额(元)
            // If the extra is missing, getLong returns 0.
            activityId = bundle.getLong("activityId");//活动的ID
        }
        // For example, a float extra of 9.999 becomes about 999.9 after multiplying by 100, rounds
        // to 1000, and divides back to 10.0.
        money = Math.round((money*100))/100.0;//四舍五入为小数点后两位

        payButton = (TextView) findViewById(R.id.tv_select_pay_button); //支付按钮
        payButton.setOnClickListener(this);

        //其他信息填充
        coinCountTv = (TextView) findViewById(R.id.tv_coin_count);//金币数量
        moneyTv = (TextView) findViewById(R.id.tv_mount);//应付的人民币
        coinCountTv.setText(coinCount + "");//设置数量
        // Joining a double to text drops trailing zeros, so 10.0 is shown as "¥ 10.0" rather than
        // "¥ 10.00".
        moneyTv.setText("¥ " + money);//设置金额

        //控件获取
        option0Layout = (RelativeLayout) findViewById(R.id.rl_pay_mode_option_0);
        option1Layout = (RelativeLayout) findViewById(R.id.rl_pay_mode_option_1);
        option2Layout = (RelativeLayout) findViewById(R.id.rl_pay_mode_option_2);
        option0Check = (ImageView) findViewById(R.id.iv_check_0);
        option1Check = (ImageView) findViewById(R.id.iv_check_1);
        option2Check = (ImageView) findViewById(R.id.iv_check_2);
        option0Layout.setOnClickListener(this);
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);

        //动画容器
        animContainer = (RelativeLayout) findViewById(R.id.rl_bg_anim_container);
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
        titleTv.setText("充值");
    }


    @Override
    public void onClick(View v) {
        if (v == payButton) { //跳转支付宝支付页面
            // Only option 0 sends a request; options 1 and 2 just show a toast.
            if (selectedMode == 0) { //支付宝支付方式
                //支付宝支付
                requestPay();
            } else { //其他支付方式
                showToast("暂时只开通支付宝支付功能");
            }
        } else if (v == backLayout) { //返回
            finish();//结束当前的Activity
        } else if (v == option0Layout) { //支付方式0
            // Each option sets selectedMode and shows only its own check image, so exactly one
            // mark is visible after any tap.
            selectedMode = 0;
            option0Check.setVisibility(View.VISIBLE);
            option1Check.setVisibility(View.GONE);
            option2Check.setVisibility(View.GONE);
        } else if (v == option1Layout) { //支付方式1
            selectedMode = 1;
            option0Check.setVisibility(View.GONE);
            option1Check.setVisibility(View.VISIBLE);
            option2Check.setVisibility(View.GONE);
        } else if (v == option2Layout) { //支付方式2
            selectedMode = 2;
            option0Check.setVisibility(View.GONE);
            option1Check.setVisibility(View.GONE);
            option2Check.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求支付
     */
    public void requestPay(){
        // The dialog is closed by onPacketReceived's finally block or by onNetEvent.
        loadingDialog.show("加载中...");//阻塞
        BytesWriter writer = new BytesWriter();
        // The body is the double amount followed by the long activity id.
        writer.writeDouble(money);
        writer.writeLong(activityId);

        LogUtil.log("money:"+money);
        LogUtil.log("activityId"+activityId);

        sendRequest(writer.toByteArray(), 8976);//发起充值请求
    }

// ---------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onPacketReceived(byte[] data, int msgId) {
        try {
            BytesReader reader = new BytesReader(data);
            // The result short is read first for every message, including 8983, before any of its
            // payload.
            short result = reader.readShort();
            if (msgId == 8977) { //支付请求
                // 20045 is followed by four fixed-length strings of 64, 512, 512 and 64, which
                // must be read in exactly this order.
                if (result == 20045){//支付产生有效的订单号
                    tradeNo = reader.readString(64);//订单号
                    String orderInfo = reader.readString(512);//订单信息
                    String sign = reader.readString(512);
                    String signType = reader.readString(64);

                    LogUtil.log("tradeNo:"+tradeNo);
                    LogUtil.log("orderInfo:"+orderInfo);
                    LogUtil.log("sign:"+sign);
                    LogUtil.log("signType:"+signType);
                    // An empty trade number stops here before any payment thread starts; the
                    // finally block still closes the dialog.
                    if (TextUtils.isEmpty(tradeNo)){
                        showToast("服务异常,订单号为空");
                        return;
                    }

                    // 本地签名
                    String sign_new = SignUtils.sign(orderInfo,privateKey);
                    try {
                        sign_new = URLEncoder.encode(sign_new, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    LogUtil.log("sign_new:"+sign_new);

                    // The server's signature and sign type are added as quoted pairs, giving
                    // orderInfo + &sign="S"&sign_type="T".
                    String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"" + signType + "\"";
                    LogUtil.log("payInfo:"+payInfo);

                    PayRequestRunnable payRequestRunnable = new PayRequestRunnable(SelectPayModeActivity.this,payInfo);
                    // The payment call runs off the main thread, and its outcome comes back later
                    // through onEventMainThread.
                    Thread payThread = new Thread(payRequestRunnable);
                    payThread.start();
                }else {//支付请求失败
                    showToast(MyApplication.getInstance().getErrorMessage(result));
                }
            }else if(msgId == 8983){//充值完成发来的更新信息
                // The 8983 payload is a status byte and then a long; the local money shadows the
                // field and is stored as the user's balance.
                byte payResult = reader.readByte();
                long money = reader.readLong();

                LogUtil.log("state:"+payResult);
                LogUtil.log("coin:"+money);

                // If the result is not 20072, the retry runnable is posted whatever payResult
                // says. With 20072, only payResult 1 counts as success, and any other value posts
                // the pending runnable.
                if (result == 20072) {//服务器处理充值请求成功
                    if (payResult == 1) { //充值的结果(1:充值成功)
                        MyApplication.getInstance().userInfo.money = money;//设置最新的金币数量
                        handler.postDelayed(new PaySuccessRunnable(SelectPayModeActivity.this), 500);//支付成功
                    } else { //充值失败
                        handler.postDelayed(new PayPendingRunnable(SelectPayModeActivity.this), 500);
                    }
                }else {
                    handler.postDelayed(new PayRetryRunnable(SelectPayModeActivity.this), 500);
                }
            }else if (msgId == 8993){//取消订单的返回结果
                // The cancel reply is only logged; nothing on screen changes.
                LogUtil.log("result:"+result);
                if (result == 20105) {
                    LogUtil.log("取消成功");
                }else {
                    LogUtil.log("取消失败");
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onNetEvent(int msgId) {
        loadingDialog.dismiss();
    }

    /**
     * 请求订单查询
     */
    public void requestOrderCheck(String order) {
        loadingDialog.show("加载中...");//阻塞
        BytesWriter writer = new BytesWriter();
        // The order string is written at a fixed length of 64, the same length the 8977 reply used
        // for tradeNo.
        writer.writeString(order,64);
        sendRequest(writer.toByteArray(), 8982);//发起订单查询
    }

    /**
     * 取消订单
     * @param tradeNo
     */
    public void cancelOrder(String tradeNo){
        // TextUtils.isEmpty covers both null and "", and in either case no cancel request is sent.
        if (!TextUtils.isEmpty(tradeNo)){
            BytesWriter writer = new BytesWriter();
            writer.writeString(tradeNo,64);
            sendRequest(writer.toByteArray(), 8992);//发起取消订单请求
        }
    }

    /**
     * 在主线程处理支付后回调的内容
     */
    public void onEventMainThread(LoginMsgBean msg) {
        // Only message type 10001 is handled, and every other type is ignored.
        switch (msg.getMsgType()) {
            case 10001:
                PayResult payResult = new PayResult(msg.getData());
                if (payResult != null){
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    LogUtil.log("resultStatus:"+resultStatus);

                    // For "9000", the order number is cut from resultInfo between out_trade_no="
                    // and "&subject=; for example, ...out_trade_no="A1"&subject=... yields A1. If
                    // the end marker is missing, indexOf returns -1 and substring throws.
                    if (TextUtils.equals(resultStatus, "9000")) {

                        LogUtil.log("resultInfo:"+resultInfo);

                        String start_str = "out_trade_no=\"";
                        String end_str = "\"&subject=";
                        String order = resultInfo.substring(resultInfo.indexOf(start_str)+start_str.length(),resultInfo.indexOf(end_str));//获取订单号

                        LogUtil.log("order:"+order);

                        // The query uses the order number taken from the payment result, not the
                        // tradeNo field.
                        requestOrderCheck(order);//发起订单查询
                    }else if (TextUtils.equals(resultStatus, "8000")){
                        // "8000" only posts the confirming runnable; no query or cancel is sent.
                        handler.postDelayed(new PayConfirmingRunnable(SelectPayModeActivity.this),500);
                    }else if (TextUtils.equals(resultStatus, "6001")){
                        // "6001" cancels the stored tradeNo on the server before the cancelled
                        // runnable is posted.
                        cancelOrder(tradeNo);//取消已经生成的订单
                        handler.postDelayed(new PayCancelledRunnable(SelectPayModeActivity.this,payResult),500);
                    }else {
                        // Any other status, including a null one, posts the error runnable with
                        // the full result.
                        handler.postDelayed(new PayErrorRunnable(SelectPayModeActivity.this,payResult),500);
                    }
                }
                break;
        }
    }

// ---------------------------------------------------------------------------------------------------------------------------

    /**
     * 充值成功后的动画
     */
    public void showPaySuccessAnimation() {
        // 图片尺寸
        int width = DensityUtil.dip2px(this, 235);
        // The image is 235 by 255 dp, converted to pixels for this screen.
        int height = DensityUtil.dip2px(this, 255);

        RelativeLayout container = new RelativeLayout(this);
        // In ARGB, 0x7f000000 is black at about half opacity, which dims the page behind the
        // image.
        container.setBackgroundColor(0x7f000000);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT); //高和宽为最大
        container.setLayoutParams(layoutParams);
        //容器生成
        RelativeLayout.LayoutParams cParam = new RelativeLayout.LayoutParams(width, height); //高和宽
        cParam.addRule(RelativeLayout.CENTER_IN_PARENT); //在父亲中心
        ImageView img = new ImageView(this); //使用ImageView填充
        img.setBackgroundResource(R.drawable.pay_item_selected);
        img.setLayoutParams(cParam);
        // The full-screen container holds only the centered image. A new container is added to
        // animContainer on each call, and PayEffectDismissListener receives that container to
        // remove it.
        container.addView(img);
        //容器附加
        animContainer.addView(container); //将容器添加到动画帧中

        //动画设定
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The image grows from size 0 to full size over 500 ms; the 0.5 pivots make it scale from
        // its own center.
        animation.setDuration(500);// 设置动画显示时间
        animation.setAnimationListener(new PayAnimationEndListener(this));
        img.startAnimation(animation);//执行动画

        //容器的点击事件
        container.setOnClickListener(new PayEffectDismissListener(this,container));
    }


}
