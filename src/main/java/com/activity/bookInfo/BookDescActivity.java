/*
 * Shows a book's detail page and drives subscribing, shelving, sharing, flower gifts and opening
 * the reader for that book. A pull-to-refresh web view shows the detail page, with four JavaScript
 * bridge handlers registered on it. Binary requests go out through sendRequest with a numeric id,
 * and their replies come back through onPacketReceived, which routes each one by connection id.
 * HTTP calls go through OkHttpUtils, and EventBus messages arrive in onEventMainThread. State is
 * kept in fields here and in the BookPreRead singleton, which holds bookPrice, bookDetail and
 * activityInfo. The price, detail and activity replies fill that singleton, and the buy dialog,
 * the decrypt step and the reader launch all read from it.
 */
package com.activity.bookInfo;

import com.zenranex.shucheng.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.read.ReadStoryActivity;
import com.activity.register.RegisterActivity;
import com.activity.shop.BuyFlowerActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.book.BookPreRead;
import com.book.BookUtil;
import com.book.info.BookDetail;
import com.book.info.BookPrice;
import com.common.Constant;
import com.db.BookRecord;
import com.db.BookShelf;
import com.db.BookShelfManager;
import com.quarevex.CustomPtrHeader;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.net.BytesReader;
import com.net.BytesWriter;
import com.net.SrvUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.utils.DateUtils;
import com.utils.DbUtil;
import com.utils.DensityUtil;
import com.utils.FileUtil;
import com.utils.LogUtil;
import com.utils.Util;
import com.widget.iosdialog.ShareDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.RSAHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own clicks, the activity is handed to many small listener and callback objects,
 * which act back on its package-visible fields and public methods.
 */
public class BookDescActivity extends BaseActivity implements View.OnClickListener{
		BridgeWebView webView = null;
		private RelativeLayout backLayout = null;
		private RelativeLayout shareLayout = null;
		private RelativeLayout readLayout = null;
		private LinearLayout collectLayout = null;
		private TextView readText = null;
		TextView shelfText = null;
		private LinearLayout subscribeLayout = null;
		private LinearLayout shareRewardButton = null;
		private LinearLayout tipButton = null;
		private TextView subscribeText = null;
		private ImageView subscribeIcon = null;
		/**
		 * bookAccount, bookCryptoId and bookCompress come from the launching intent and are used
		 * only to build the local BookShelf record in addToShelf.
		 */
		String bookAccount = "";
		long bookCryptoId = 0;
		private long bookReadType = 0;
		int bookCompress = 0;
		private byte priceType = 0;
		private int spareState = 0;
		/**
		 * bookId is kept as a string, but it is parsed with Long.valueOf or Integer.valueOf
		 * wherever it is sent or stored, so it must hold a number. A null or non-numeric id
		 * throws, starting as early as onResume.
		 */
		String bookId = "";
		private int spareCounter = 0;
		/**
		 * bookPrice and originalPrice are copied from the latest onPriceReply. showBuyDialog and
		 * refreshBuyDialog compare them to choose the badges, the label and canBuy.
		 */
		private long bookPrice = 0;
		String bookName = "";
		/**
		 * This default is overwritten in initView by the "bookcover" extra, which may be null.
		 * showBuyDialog loads the cover only when the value is non-null.
		 */
		String bookCover = "-1";
		private long originalPrice = 0;
		int chapter = 0;
		/**
		 * openType comes from BOOK_OPEN_TYPE. Values 3 and 4 change the read button's label in
		 * onResume and its action in onClick, and other values leave both alone.
		 */
		private int openType = 0;
		/**
		 * This is the flower count that the LoginMsgBean case 7 passes to sendFlowers.
		 */
		long pendingFlowerCount = 0;
		RelativeLayout errorLayout = null;
		private TextView retryButton = null;
		boolean webReady = false;
		/**
		 * detailsUrl is loaded into the web view at start-up and again by the retry button.
		 */
		String detailsUrl = null;
		/**
		 * serverHost, serverPort, account and token are read once in initView. addCollection uses
		 * them from the collect button and after a purchase.
		 */
		private String serverHost = null;
		private int serverPort = 0;
		private String account = null;
		private String token = null;
		String spareText = "";
		Bitmap coverBitmap = null;
		String shareText = "";
		/**
		 * A badge type that waits to be shown the next time the activity resumes. onResume shows
		 * it once and resets it to 0, and 0 means nothing is pending.
		 */
		private int pendingShowType = 0;
		/**
		 * shareType starts at 1. It is copied into pendingShowType by shareToWeChat, and
		 * onShareRewardReply branches on it.
		 */
		int shareType = 1;
		private LayoutInflater shareInflater = null;
		private View sharePopupView = null;
		PopupWindow sharePopup = null;
		private TextView flowerCountText = null;
		/**
		 * This handler receives message 1002, which showFlowerAnim posts two seconds after the
		 * overlay appears.
		 */
		final BookDescHandler handler = new BookDescHandler(this);
		private LayoutInflater buyInflater = null;
		private View buyView = null;
		PopupWindow buyPopup = null;
		private ImageView buyCover = null;
		private TextView buyCloseText = null;
		private TextView originalPriceText = null;
		private TextView bookPriceText = null;
		private TextView balanceText = null;
		private TextView buyActionText = null;
		private TextView buyBookNameText = null;
		private TextView priceLabelText = null;
		private TextView rewardText = null;
		private TextView shareHintText = null;
		private ImageView leftBadge = null;
		private ImageView rightBadge = null;
		private LinearLayout rewardLayout = null;
		/**
		 * canBuy is set by showBuyDialog and refreshBuyDialog from the price and the balance, and
		 * BuyActionClickListener is built alongside it.
		 */
		boolean canBuy = false;
		/**
		 * priceId comes from the last price reply and is appended to every payment request. It
		 * stays 0 until a price reply arrives.
		 */
		private long priceId = 0;
		public RelativeLayout rootLayout = null;
		public RelativeLayout animOverlay = null;
		public RelativeLayout badgeOverlay = null;
		private DisplayImageOptions displayOptions;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.book_details);
			// initView reads the intent extras, including bookId, before loadBookDetailByHttp
			// sends bookId. Reversing these two calls would post a null id.
			initView();
			loadBookDetailByHttp();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// The branch version is looked up first because the reading record is keyed by
			// account, book id, that version and the read type.
			int branchVersion = DbUtil.getBranchVersion(account, Long.valueOf(bookId), (int)bookReadType);
			BookRecord bookRecord = DbUtil.getRecord(account, Long.valueOf(bookId), branchVersion, (int)bookReadType);
			// For openType 3 the label always reads "继续阅读". For openType 4 it depends on whether a
			// record with a positive book id exists, and other open types keep the layout's text.
			if(openType == 3){
				readText.setText("继续阅读");
			} else if(openType == 4){
				if(bookRecord != null && bookRecord.getBookid() > 0){
					readText.setText("继续阅读");
				} else{
					readText.setText("开始阅读");
				}
			}
			// A pending badge is shown here rather than when the share request is sent, so it
			// appears once the user comes back to this screen. Clearing it afterwards stops it
			// from showing again on the next resume.
			if(pendingShowType != 0){
				showBadgeOverlay(pendingShowType);
				pendingShowType = 0;
			}
		}

		/************************init UI and Values**********************/
		public void initView(){
			// The image options show default_icon while loading and on failure, decode RGB_565
			// bitmaps sampled down by powers of two, and cache images in memory and on disk.
			// showBuyDialog uses them for the cover.
			displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_icon)
			.showImageOnFail(R.drawable.default_icon)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
			// The HTTP host and port default to "" and 0. Every HTTP caller treats an empty host
			// or a port of 0 as no server.
			serverHost = MyApplication.getInstance().preferences.getString("WebSrv","");
			serverPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port",0);
			account = MyApplication.getInstance().preferences.getString("Account", "");
			token = MyApplication.getInstance().preferences.getString("Token", "");
			errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
			retryButton = (TextView) findViewById(R.id.retry_button);
			retryButton.setOnClickListener(this);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			detailsUrl = getIntent().getStringExtra("book_details");
			bookId = getIntent().getStringExtra("book_id");
			bookName = getIntent().getStringExtra("bookname");
			bookCover = getIntent().getStringExtra("bookcover");
			bookAccount = getIntent().getStringExtra("BOOK_ACCOUNT");
			bookCryptoId = getIntent().getLongExtra("BOOK_CRYPTOID", 0);
			bookCompress = getIntent().getIntExtra("BOOK_COMPRESS", 0);
			bookReadType = getIntent().getLongExtra("BOOK_READTYPE", 0);
			chapter = getIntent().getIntExtra("BOOK_CHAPTER", 0);
			openType = getIntent().getIntExtra("BOOK_OPEN_TYPE", 0);
			backLayout = (RelativeLayout) findViewById(R.id.back_layout);
			shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
			readText = (TextView) findViewById(R.id.book_read);
			shelfText = (TextView) findViewById(R.id.book_shelf_add);
			readLayout = (RelativeLayout) findViewById(R.id.book_read_layout);
			collectLayout = (LinearLayout) findViewById(R.id.book_collects_layout);
			subscribeLayout = (LinearLayout) findViewById(R.id.book_subscribe_layout);
			subscribeText = (TextView) findViewById(R.id.book_subscribe);
			subscribeIcon = (ImageView) findViewById(R.id.subscribe_icon);
			refreshShelfState();
			// The shared price is replaced with a fresh BookPrice, so the subscribe label shows
			// that object's isBuy until onPriceReply stores the server's values.
			BookPreRead.getInstance().bookPrice = new BookPrice();
			if(BookPreRead.getInstance().bookPrice.isBuy != 0){
				subscribeText.setText("已订阅");
				subscribeText.setTextColor(getResources().getColor(R.color.comm_two_text));
			} else{
				subscribeText.setText("订阅");
				subscribeText.setTextColor(getResources().getColor(R.color.comm_text_selected));
			}
			backLayout.setOnClickListener(this);
			shareLayout.setOnClickListener(this);
			readLayout.setOnClickListener(this);
			collectLayout.setOnClickListener(this);
			subscribeLayout.setOnClickListener(this);
			webView = (BridgeWebView) findViewById(R.id.webView);
			WebSettings ws = webView.getSettings();  
			ws.setTextSize(WebSettings.TextSize.NORMAL);  
		    ws.setBuiltInZoomControls(true);                  
	        ws.setSupportZoom(true);                          
	        ws.setAppCacheEnabled(false);                    
	        ws.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
	        ws.setDomStorageEnabled(true);
	        // Network images are blocked from the moment the settings are applied.
	        ws.setBlockNetworkImage(true);
	        webReady = true;
	        // The default handler answers bridge messages that name none of the four handlers
	        // registered below.
	        webView.setDefaultHandler(new DefaultHandler());
	        webView.setWebChromeClient(new BookDescChromeClient(this, progressBar, ws));
	        webView.setWebViewClient(new BookDescWebViewClient(this, webView));
	        webView.registerHandler("gotoBookReply", new GotoBookReplyHandler(this));
	        webView.registerHandler("gotoBookLove", new LikeBridgeHandler(this));
	        webView.registerHandler("gotoTip", new TipsBridgeHandler(this));
	        webView.registerHandler("gotoChapter", new CatalogueBridgeHandler(this));
	        // The page is loaded only when a URL came with the intent. Without one, the web view
	        // stays empty until the retry button reloads the same empty value.
	        if(!TextUtils.isEmpty(detailsUrl)){
	        	webView.loadUrl(detailsUrl);
	        }
	        // The account request is sent only when logged in. Its reply (8963) fills the money,
	        // flower and ticket counts used by the buy dialog and the flower popup.
	        if(Util.isLoggedIn()){
	        	requestAccountInfo();
			}
	        // The price is requested whether or not the user is logged in, because the subscribe
	        // label depends on it.
	        requestBookPrice(bookId);
	        final PtrFrameLayout frame = (PtrFrameLayout)findViewById(R.id.ptr_webview);
	        final CustomPtrHeader header = new CustomPtrHeader(this);
	        // The pull-to-refresh header takes 1000 ms to close, and PtrRefreshHandler receives
	        // the frame so it can finish the refresh itself.
	        frame.setDurationToCloseHeader(1000);
	        frame.setHeaderView(header);
	        frame.addPtrUIHandler(header);
	        frame.setPtrHandler(new PtrRefreshHandler(this, frame));
	        if(Util.isLoggedIn()){
	        	// Only logged-in users fetch the binary book detail. bookDetail in BookPreRead
	        	// stays unset otherwise, and the buy dialog hides the reward row when it is
	        	// missing.
	        	requestBookDetail(Integer.parseInt(bookId));
	        }
		}
		
		/**
		 * Logged-in users are checked against the account's shelf with flag 1, and guests against
		 * the local shelf with flag 0. A parse or lookup failure leaves isInShelf false, so the
		 * label falls back to "加入书架".
		 */
		public void refreshShelfState(){
			String account = MyApplication.getInstance().preferences.getString("Account", "");
			boolean isInShelf = false;
			try {
				if(Util.isLoggedIn()){
					isInShelf = BookShelfManager.getInstance().isInShelf(account, Integer.valueOf(bookId), 1);
				} else {
					isInShelf = BookShelfManager.getInstance().isInLocalShelf(Integer.valueOf(bookId), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(isInShelf){
				shelfText.setText("已在书架");
				shelfText.setTextColor(getResources().getColor(R.color.comm_two_text));
			} else{
				shelfText.setText("加入书架");
				shelfText.setTextColor(getResources().getColor(R.color.comm_text_selected));
			}
		}
		
		@Override
		public void onDestroy(){
			super.onDestroy();
			// The unregister here pairs with the EventBus registration that lets onEventMainThread
			// receive LoginMsgBean messages.
			EventBus.getDefault().unregister(this);
			// The shared cover bitmap is recycled only if it has not been already. It is then set
			// to null so shareToWeChat would use the launcher icon rather than a recycled bitmap.
			if(coverBitmap != null && !coverBitmap.isRecycled()){
				coverBitmap.recycle();
				coverBitmap = null;
			}
		}
		
		/************************RspCallBacks*********************/
		@Override
		public void onPacketReceived(byte[] bytes, int connId) {
			// Each reply id is one more than the id of its request where the request is built
			// here: 8520/8521 flowers, 8568/8569 price, 8530/8531 purchase, 8536/8537 detail,
			// 8514/8515 content, 8516/8517 activity info and 8994/8995 share reward. Any other
			// connection id is ignored.
			if(connId == 8963){
				onUserInfoReply(bytes, connId);
			} else if(connId == 8521){
				onFlowerReply(bytes, connId);
			} else if(connId == 8569){
				onPriceReply(bytes, connId);
			} else if(connId == 8531){
				onBuyReply(bytes, connId);
			} else if(connId == 8537){
				onDetailReply(bytes, connId);
			} else if(connId == 8505){
				onCryptoKeyReply(bytes, connId);
			} else if(connId == 8515){
				onBookContentReply(bytes, connId);
			} else if(connId == 8517){
				onActivityInfoReply(bytes, connId);
			} else if(connId == 8995){
				onShareRewardReply(bytes, connId);
			}
		}

		@Override
		public void onNetEvent(int errorCode) {
			// Any network error closes the loading dialog, so a request that fails never leaves
			// the spinner showing.
			loadingDialog.dismiss();
		}

		/**
		 * The request carries two longs, the book id and the flower count. The loading dialog
		 * opened here is closed by onFlowerReply or onNetEvent.
		 */
		public void sendFlowers(long count){
			loadingDialog.show("加载中...");
			BytesWriter writer = new BytesWriter();
			writer.writeLong(Long.valueOf(bookId));
			writer.writeLong(count);
			sendRequest(writer.toByteArray(), 8520);
		}
		
		
		/*****LoginMsg********/
		public void onEventMainThread(LoginMsgBean loginMsg){
			// Only the message types listed here do anything. Every other type falls through to
			// default and is ignored.
			switch (loginMsg.getMsgType()) {
			case 9:
				// flowerCountText is assigned only in showSendFlowerPopup, so case 9 needs that
				// popup to have been built.
				flowerCountText.setText(""+context.userInfo.flowers);
				break;
			case 5:
				// Case 5 asks the web page to reload its replies, and JsReturnLogger receives the
				// page's answer. onFlowerReply posts this same message after a successful gift.
				webView.callHandler("RefreshReply", bookId, new JsReturnLogger(this));
				break;
			case 10:
				requestBookPrice(bookId);
				break;
			case 3:
				refreshShelfState();
				break;
			case 1001:
				if(Util.isLoggedIn()){
					requestAccountInfo();
				}
				break;
			case 7:
				// Case 7 closes the flower popup before sending, so the popup is gone by the time
				// the loading dialog appears.
				if(sharePopup != null && sharePopup.isShowing()){
					sharePopup.dismiss();
				}
				sendFlowers(pendingFlowerCount);
				break;
			case 19:
				// Case 19 counts one more claimed share reward locally and then redraws the reward
				// row, which is hidden once moneycount reaches setmoney.
				BookPreRead.getInstance().activityInfo.moneycount = BookPreRead.getInstance().activityInfo.moneycount + 1;
				// refreshBuyDialog writes to the buy dialog's views, which exist only after
				// showBuyDialog has run.
				refreshBuyDialog();
				break;
			default:
				break;
			}
		}
		
		public void showShareDialog(){
			final ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.builder();
			// The friend and moments buttons each get their own listener, and each listener is
			// given the dialog so it can close it.
			shareDialog.friendView.setOnClickListener(new WeChatFriendShareListener(this, shareDialog));
			shareDialog.momentsView.setOnClickListener(new WeChatMomentsShareListener(this, shareDialog));
			shareDialog.show();
		}
		
		public void shareToWeChat(int type){
			try {
				
				WXWebpageObject webpage = new WXWebpageObject();
	           	// The shared link points at the book's H5 detail page on the same host and port
	           	// that the HTTP calls use.
	           	webpage.webpageUrl = "http://" + MyApplication.getInstance().preferences.getString("WebSrv","") + ":" + MyApplication.getInstance().preferences.getInt("WebSrv_Port",0) + "/book/h5/detail?id=" + bookId;
	          
	  			WXMediaMessage msg = new WXMediaMessage(webpage);
	  			String title = bookName;
	  			// With shareText "X" and bookName "B", type 0 produces "X" plus the fixed suffix,
	  			// and type 1 produces "B:X" plus the suffix. An empty shareText leaves the title
	  			// as the book name.
	  			if(!TextUtils.isEmpty(shareText)){
	  				if(type == 0){
	  					title = shareText + " 隔壁大书-可以玩的小说!";
	  				} else {
	  					title = bookName + ":"+ shareText + " 隔壁大书-可以玩的小说!";
	  				}
				}
	  			msg.description = title;
	  			Bitmap thumb = null;
	  			// The cover bitmap is used as the thumbnail when one was set, and the launcher
	  			// icon is decoded otherwise.
	  			if(null == coverBitmap){
	  				thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
	  			} else {
	  				thumb = coverBitmap;
	  			}
	  			msg.thumbData = Util.bmpToByteArray(thumb, false);
	  			SendMessageToWX.Req req = new SendMessageToWX.Req();
	  			// The current time in milliseconds, as a string, tags the request.
	  			req.transaction = "" + System.currentTimeMillis();
	  			req.message = msg;
	  			// Type 0 sends to a chat session with the plain book name as the title. Type 1
	  			// sends to the timeline with the composed title. Any other type sets no scene.
	  			if(type == 0){
	  				msg.title = bookName;
	  				req.scene = SendMessageToWX.Req.WXSceneSession;
	  			} else if(type == 1){
	  				msg.title = title;
	  				req.scene = SendMessageToWX.Req.WXSceneTimeline;
	  			}
	  			// The share reward is requested, and the book marked as shared, before sendReq is
	  			// called. Marking it shared makes showBuyDialog hide the reward row from then on.
	  			if(Util.isLoggedIn()){
	  				if(shareType != 0){
	  					requestShareReward();
	  					BookPreRead.getInstance().bookDetail.shared = 1;
	  				}
	  			}
	  			// Recording the badge type here lets onResume show it once the user returns from
	  			// the share.
	  			pendingShowType = shareType;
	  			MyApplication.getInstance().wxApi.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/************************CallBacks*********************/
		@Override
		public void onClick(View v) {
			if(v == backLayout){
				finish();
			} else if(v == shareLayout){
				showShareDialog();
			} else if(v == readLayout){
				// isFastDoubleClick drops repeated taps, so a double tap opens only one reader.
				if(!Util.isFastDoubleClick()){
					// openType 4 opens PreReadStoryActivity at the chapter from the intent, with
					// read type 0, and reports a "btn_play" event. openType 3 just closes this
					// screen and goes back to whatever opened it.
					if(openType == 4){
						Bundle bundle = new Bundle();
						bundle.putLong("book_id", Long.parseLong(bookId));
						bundle.putString("bookname", bookName);
						bundle.putInt("BOOK_READTYPE", 0);
						bundle.putInt("BOOK_CHAPTER", chapter);
						openActivity(PreReadStoryActivity.class, bundle);
						LogReport.getInstance().reportEvent("action", null, "btn_play", Integer.parseInt(bookId));
					} else if(openType == 3){
						finish();
					}
				}
			} else if(v == collectLayout){
				LogReport.getInstance().reportEvent("action", null, "btn_collect", Integer.parseInt(bookId));
				// Logged-in users add the book through the server's collection API, which needs a
				// known host and port. When there is none, a toast is shown and a fresh server
				// list is requested. Guests get a local shelf entry instead.
				if(Util.isLoggedIn()){
					if(!TextUtils.isEmpty(serverHost) && serverPort != 0){
						addCollection(serverHost, serverPort, account, token);
					} else {
						showToast(getResources().getString(R.string.str_serverstopped));
						SrvUtil.getInstance().requestSrvList();
					}
				} else {
					addToShelf();
				} 
			} else if(v == subscribeLayout){
				// The subscribe button works only while the book is unbought. Logged-in users see
				// the buy dialog, and guests are sent to registration.
				if(BookPreRead.getInstance().bookPrice.isBuy == 0){
					if(Util.isLoggedIn()){
						showBuyDialog();
					} else {
						openActivity(RegisterActivity.class);
					}
				}
			} else if(v == retryButton){
				// The web view is hidden before the reload and the error layout is removed, so the
				// page can show again once loading succeeds.
				webView.setVisibility(View.INVISIBLE);
		        webView.loadUrl(detailsUrl);
		        errorLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * The posted data is {"data":[{"book_id":bookId,"state":"1"}]}. If the JSON cannot be
		 * built, the method returns without sending. The request's account comes from
		 * MyApplication.getAccount(), while the account argument is passed on to
		 * BookDescAddShelfCallback. The connect, read and write timeouts are all 5000 ms.
		 */
		private void addCollection(String server, int port, final String account, String token){
			JSONObject obj=new JSONObject();
			String requestString = "";
			try {
			JSONArray data=new JSONArray();
			JSONObject detail_order=new JSONObject();
			detail_order.put("book_id",bookId);
			detail_order.put("state", "1");
			data.put(detail_order);
			obj.put("data",data);
			requestString = obj.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}  
			LogUtil.log("json :" + requestString);
			OkHttpUtils.post().url("http://" + server + ":" + port + "/book/collection/add")
			.addParams("account", MyApplication.getInstance().getAccount())
			.addParams("token", token)
			.addParams("data", requestString)
			.build()
			.connTimeOut(5000)
			.readTimeOut(5000)
			.writeTimeOut(5000)
			.execute(new BookDescAddShelfCallback(this, account));
		}

		/**
		 * The guest path builds a local shelf record from the intent's values and the current
		 * time.
		 */
		private void addToShelf(){
			BookShelf bookShelf = new BookShelf();
			bookShelf.setBook_id(Integer.valueOf(bookId));
			bookShelf.setBookName(bookName);
			bookShelf.setBookCover(bookCover);
			bookShelf.setBook_account(bookAccount);
			bookShelf.setBook_cryptoid(bookCryptoId);
			bookShelf.setBook_compress(bookCompress);
			bookShelf.setChapter(chapter);
			bookShelf.setIsUpdate(0);
			bookShelf.setVest(0);
			bookShelf.setModifyTime(DateUtils.getNowTime());
			bookShelf.setLastModifyTime(0);
			try {
				long ret = BookShelfManager.getInstance().addBook(bookShelf);
				// The label changes only when addBook returns 1. Exceptions are logged and leave
				// the label alone.
				if(ret == 1){
					shelfText.setText("已在书架");
					shelfText.setTextColor(getResources().getColor(R.color.comm_two_text));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message 3 is posted even if adding fails. Any listener, this activity's
			// refreshShelfState among them, then rechecks the shelf instead of trusting the label
			// set above.
			EventBus.getDefault().post(new LoginMsgBean(3));
		}
		
		/**
		 * The server, port and token are read fresh from preferences rather than from the fields
		 * cached in initView. Guests are sent to registration, and a missing server leads to a
		 * server-list request, as on the collect button.
		 */
		public void requestLove(){
			String server = MyApplication.getInstance().preferences.getString("WebSrv","");
			int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port",0);
			String token = MyApplication.getInstance().preferences.getString("Token", "");
			if(Util.isLoggedIn()){
				if(!TextUtils.isEmpty(server) && port != 0){
					OkHttpUtils.post().url("http://" + server + ":" + port + "/book/love")
					.addParams("account", MyApplication.getInstance().getAccount())
					.addParams("token", token)
					.addParams("book_id", bookId)
					.addParams("love", "1")
					.build()
					.connTimeOut(5000)
					.readTimeOut(5000)
					.writeTimeOut(5000)
					.execute(new LoveCallback(this));
				} else {
					showToast(getResources().getString(R.string.str_serverstopped));
					SrvUtil.getInstance().requestSrvList();
				} 
			} else{
				openActivity(RegisterActivity.class);
			}
		}
		
		/**
		 * A new inflater, view and PopupWindow are created on every call, and sharePopup and
		 * flowerCountText are pointed at the newest ones.
		 */
		public void showSendFlowerPopup(){
			shareInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sharePopupView = shareInflater.inflate(R.layout.pop_send_flower, null);
			RelativeLayout bottomBar = (RelativeLayout) sharePopupView.findViewById(R.id.bottom_action_bar);
			bottomBar.setOnKeyListener(new PopupKeyListener(this));
			TextView buyFlowerBtn = (TextView) sharePopupView.findViewById(R.id.buy_flower);
			TextView sendFlowerBtn = (TextView) sharePopupView.findViewById(R.id.send_flower);
			flowerCountText = (TextView) sharePopupView.findViewById(R.id.flower_count);
			flowerCountText.setText(""+context.userInfo.flowers);
			EditText messageEdit = (EditText) sharePopupView.findViewById(R.id.message_editText);
			// The cursor is moved to the end of any preset message text.
			messageEdit.setSelection(messageEdit.length());
			TextView cancelBtn = (TextView) sharePopupView.findViewById(R.id.action_cancle);
			cancelBtn.setOnClickListener(new PopupDismissListener(this));
			buyFlowerBtn.setOnClickListener(new FlowerSendClickListener(this, messageEdit));
			sendFlowerBtn.setOnClickListener(new FlowerCancelClickListener(this));
			// The popup fills the screen and is anchored at the top-left of book_outter_root.
			// Being focusable lets it take key events such as the back key handled by
			// PopupKeyListener.
			sharePopup = new PopupWindow(sharePopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sharePopup.setFocusable(true);
			sharePopup.setOutsideTouchable(true); 
			sharePopup.update();
			sharePopup.showAtLocation((View) findViewById(R.id.book_outter_root), Gravity.LEFT|Gravity.TOP, 0, 0);
		}
		
		/**
		 * The request body is the book id as a long, the byte 1, and Constant.PID in a 32-wide
		 * string field. The reply is handled by onPriceReply.
		 */
		public void requestBookPrice(String bookId){
			BytesWriter writer = new BytesWriter();
			writer.writeLong(Long.valueOf(bookId));
			writer.writeByte((byte) 1);
			writer.writeString(Constant.PID, 32);
			sendRequest(writer.toByteArray(), 8568);
		}
		
		/**
		 * The views are rebuilt on every call, so refreshBuyDialog always updates the dialog shown
		 * most recently.
		 */
		public void showBuyDialog(){
			buyInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			buyView = buyInflater.inflate(R.layout.pop_book_buy, null);
			buyView.setFocusable(true);
			buyView.setFocusableInTouchMode(true);
			buyView.setOnKeyListener(new BuyPopupKeyListener(this));
			RelativeLayout bottomBar = (RelativeLayout) buyView.findViewById(R.id.bottom_action_bar);
			bottomBar.setOnTouchListener(new BuyPopupTouchListener(this));
			bottomBar.setOnKeyListener(new BuyLayoutKeyListener(this));
			buyCover = (ImageView) buyView.findViewById(R.id.book_cover);
			buyCloseText = (TextView) buyView.findViewById(R.id.buy_cancle);
			originalPriceText = (TextView) buyView.findViewById(R.id.original_price);
			bookPriceText = (TextView) buyView.findViewById(R.id.book_price);
			balanceText = (TextView) buyView.findViewById(R.id.buy_balance);
			buyActionText = (TextView) buyView.findViewById(R.id.buy_book_button);
			buyBookNameText = (TextView) buyView.findViewById(R.id.buy_book_name);
			priceLabelText = (TextView) buyView.findViewById(R.id.buy_book_price);
			rewardText = (TextView) buyView.findViewById(R.id.buy_reward_text);
			shareHintText = (TextView) buyView.findViewById(R.id.buy_book_reward);
			rewardLayout = (LinearLayout) buyView.findViewById(R.id.buy_book_reward_layout);
			leftBadge = (ImageView) buyView.findViewById(R.id.left_badge);
			rightBadge = (ImageView) buyView.findViewById(R.id.right_badge);
			shareRewardButton = (LinearLayout) buyView.findViewById(R.id.share_reward_layout);
			tipButton = (LinearLayout) buyView.findViewById(R.id.tip_layout);
			// The share reward row is shown only when activity info and book detail are both
			// loaded, the book has not been shared, and moneycount is below setmoney. With
			// setmoney 3, moneycount 2 shows the row and moneycount 3 hides it.
			if(BookPreRead.getInstance().activityInfo != null){
				if(BookPreRead.getInstance().bookDetail != null){
					if(BookPreRead.getInstance().bookDetail.shared == 0){
						if(BookPreRead.getInstance().activityInfo.moneycount < BookPreRead.getInstance().activityInfo.setmoney){
							rewardLayout.setVisibility(View.VISIBLE);
						} else {
							rewardLayout.setVisibility(View.GONE);
						}
					} else {
						rewardLayout.setVisibility(View.GONE);
					}
				} else {
					rewardLayout.setVisibility(View.GONE);
				}
			}
			rewardText.setText("领取"+BookPreRead.getInstance().activityInfo.money+"金");
			shareHintText.setText("现在分享此书给你的好友,即得"+BookPreRead.getInstance().activityInfo.money+"\n馒头币!(可用于购买图书和道具)");
			tipButton.setOnClickListener(new BuyCoinClickListener(this));
			shareRewardButton.setOnClickListener(new BuyGiftClickListener(this));
			if(bookCover != null){
				ImageLoader.getInstance().displayImage(bookCover, buyCover, displayOptions);
			}
			buyBookNameText.setText(bookName);
			// Different prices mean a promotion. For original 100 and price 0 the label reads
			// "限时免费" with free badges. For 100 and 60 it reads "限时折扣". For 50 and 80, the discount
			// branch runs first, and then the original price is hidden and, if priceType is 0, the
			// label becomes "付费作品" with no right badge.
			if(originalPrice != bookPrice){
				originalPriceText.setVisibility(View.VISIBLE);
				leftBadge.setVisibility(View.INVISIBLE);
				rightBadge.setVisibility(View.VISIBLE);
				if(originalPrice > 0 && bookPrice == 0){
					leftBadge.setImageResource(R.drawable.ic_comm_limit_free_left);
					rightBadge.setImageResource(R.drawable.ic_comm_limit_free_right);
					priceLabelText.setText("限时免费");
				}
				if(originalPrice > 0 && bookPrice > 0){
					leftBadge.setImageResource(R.drawable.ic_book_title_limit_free_left);
					rightBadge.setImageResource(R.drawable.ic_book_title_limit_free_right);
					priceLabelText.setText("限时折扣");
				}
				if(originalPrice < bookPrice){
					if(priceType == 0){
						priceLabelText.setText("付费作品");
						rightBadge.setVisibility(View.INVISIBLE);
					}
					originalPriceText.setVisibility(View.INVISIBLE);
				}
			} else {
				originalPriceText.setVisibility(View.INVISIBLE);
				leftBadge.setVisibility(View.INVISIBLE);
				if(priceType == 0){
					if(originalPrice == 0 && bookPrice == 0){
						leftBadge.setImageResource(R.drawable.ic_book_title_free_left);
						rightBadge.setImageResource(R.drawable.ic_book_title_free_right);
						rightBadge.setVisibility(View.VISIBLE);
						priceLabelText.setText("免费");
					} else {
						priceLabelText.setText("付费作品");
						rightBadge.setVisibility(View.INVISIBLE);
					}
					
				} else {
					if(originalPrice == 0 && bookPrice == 0){
						leftBadge.setImageResource(R.drawable.ic_book_title_free_left);
						rightBadge.setImageResource(R.drawable.ic_book_title_free_right);
						rightBadge.setVisibility(View.VISIBLE);
						priceLabelText.setText("免费");
					} 
					originalPriceText.setVisibility(View.INVISIBLE);
				}
			}
			originalPriceText.setText(""+originalPrice);
			originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			bookPriceText.setText(""+bookPrice);
			balanceText.setText(""+context.userInfo.getMoney());
			if(Util.isLoggedIn()){
				// The book counts as buyable when the current price is 0, whatever the original
				// price, or when the balance covers the price. A balance of 50 against a price of
				// 60 gives -10, so canBuy is false and the button asks for a top-up.
				if((originalPrice == 0 && bookPrice == 0) || (originalPrice > 0 && bookPrice == 0)){
					canBuy = true;
				} else {
					if(context.userInfo.getMoney() - bookPrice >= 0){
						canBuy = true;
					} else {
						canBuy = false;
					}
				}
				if(canBuy){
					buyActionText.setText("订阅");
				} else{
					buyActionText.setText("余额不足，去充值");
				}
			} else{
				buyActionText.setText("还没登录，去登录");
			}
			buyActionText.setOnClickListener(new BuyActionClickListener(this));
			buyCloseText.setOnClickListener(new BuyCloseClickListener(this));
			buyPopup = new PopupWindow(buyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			buyPopup.setFocusable(true);
			// Unlike the flower popup, this popup is not set outside-touchable. Closing it is left
			// to its key, touch and close listeners.
			buyPopup.showAtLocation((View) findViewById(R.id.book_outter_root), Gravity.LEFT|Gravity.TOP, 0, 0);
		}
		
		/**
		 * The fields go out as long book id, int payment type, int price, then the priceId from
		 * the last price reply, under id 8530.
		 */
		public void requestPayment(long bookId, int paymentType, int price){
			BytesWriter writer = new BytesWriter();
			writer.writeLong(bookId);
			writer.writeInt(paymentType);
			writer.writeInt(price);
			writer.writeLong(priceId);
			sendRequest(writer.toByteArray(), 8530);
		}
		
		
		/**********************Network************************/
		public void onUserInfoReply(byte[] bytes, int connId){
			try {
				BytesReader byteReader = new BytesReader(bytes);
				// The status code is read first. Only 20032 carries the account fields, and any
				// other code is shown as a toast through getErrorMessage.
				short nRet = byteReader.readShort();
				if (nRet == 20032) {
					// A 48-wide string comes before the balances and is skipped. Money, flowers
					// and tickets must then be read as three longs in that order.
					byteReader.readString(48);
					long money = byteReader.readLong();
					long flower = byteReader.readLong();
					long ticket = byteReader.readLong();
					context.userInfo.flowers = flower;
					context.userInfo.throughcard = ticket;
					context.userInfo.money = money;
				} else{
					showToast(MyApplication.getInstance().getErrorMessage(nRet));
				}
				byteReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// The loading dialog is closed whether or not parsing succeeds.
				loadingDialog.dismiss();
			}
		}
		
		public void onFlowerReply(byte[] bytes, int connId){
			try {
				BytesReader byteReader = new BytesReader(bytes);
				short nRet = byteReader.readShort();
				// Only 20064, 20065 and 20063 do anything. Any other status just closes the
				// loading dialog.
				if (nRet == 20064) {
					// This long must be read to move the reader past it, even though only the
					// status decides what happens next.
					long worksType = byteReader.readLong();
					// After a successful gift, the page's flower count is refreshed, the reply
					// list is reloaded through message 5, the popup is closed, the account is
					// fetched again when logged in, and the flower overlay plays.
					webView.callHandler("RefreshFlower", bookId, new FlowerRefreshCallback(this));
					EventBus.getDefault().post(new LoginMsgBean(5));
					if(sharePopup != null && sharePopup.isShowing()){
						sharePopup.dismiss();
					}
					if(Util.isLoggedIn()){
						requestAccountInfo();
					}
					showFlowerAnim();
				} else if(nRet == 20065){
					// Status 20065 opens the flower purchase screen with OPEN_BY_TIPS set to 1.
					Bundle bundle = new Bundle();
					bundle.putInt("OPEN_BY_TIPS", 1);
					openActivity(BuyFlowerActivity.class, bundle);
				} else if(nRet == 20063){
					showToast(MyApplication.getInstance().getErrorMessage(nRet));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				loadingDialog.dismiss();
			}
		}
		
		public void onPriceReply(byte[] bytes, int connId){
			try {
				BytesReader byteReader = new BytesReader(bytes);
				short nRet = byteReader.readShort();
				// Only status 20127 is parsed, with the fields read in this fixed order: book id,
				// price and original price as longs, isBuy and priceType as bytes, then priceId as
				// a long. Other codes are ignored, apart from closing the loading dialog.
				if (nRet == 20127) {
					BookPrice bookPrice = new BookPrice();
					bookPrice.bookId = byteReader.readLong();
					bookPrice.price = byteReader.readLong();
					bookPrice.originalPrice = byteReader.readLong();
					bookPrice.isBuy = byteReader.readByte();
					bookPrice.priceType = byteReader.readByte();
					bookPrice.priceId = byteReader.readLong();
					priceId = bookPrice.priceId;
					BookPreRead.getInstance().bookPrice = bookPrice;
					originalPrice = bookPrice.originalPrice;
					// this. is required because the local BookPrice named bookPrice hides the
					// field of the same name.
					this.bookPrice = bookPrice.price;
					this.priceType = bookPrice.priceType;
					if(Util.isLoggedIn()){
						// Activity info is fetched only after a price has arrived and only when
						// logged in. This keeps the reward row's counts current for the next buy
						// dialog.
						requestShareRewardInfo();
					}
					if(BookPreRead.getInstance().bookPrice.isBuy != 0){
						subscribeText.setText("已订阅");
						subscribeText.setTextColor(getResources().getColor(R.color.comm_two_text));
					} else{
						subscribeText.setText("订阅");
						subscribeText.setTextColor(getResources().getColor(R.color.comm_text_selected));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				loadingDialog.dismiss();
			}
		}
		
		public void onBuyReply(byte[] bytes, int connId){
			try {
				BytesReader byteReader = new BytesReader(bytes);
				// A long and two ints follow the status and are read before the status is checked.
				// The success fields therefore always start after them.
				short nRet = byteReader.readShort();
				byteReader.readLong();
				byteReader.readInt();
				byteReader.readInt();
				if (nRet == 20069) {
					// On success the reply holds a 48-wide string, followed by the new money,
					// flower and ticket balances as longs.
					String cardId = byteReader.readString(48);
					long money = byteReader.readLong();
					long flowers = byteReader.readLong();
					long throughcard = byteReader.readLong();
					context.userInfo.setMoney(money);
					context.userInfo.setFlowers(flowers);
					context.userInfo.setThroughcard(throughcard);
					// Setting isBuy here makes the subscribe button inactive without waiting for a
					// fresh price reply.
					BookPreRead.getInstance().bookPrice.isBuy = 1;
					if(BookPreRead.getInstance().bookPrice.isBuy != 0){
						showToast("订阅成功");
						subscribeText.setText("已订阅");
						subscribeText.setTextColor(getResources().getColor(R.color.comm_two_text));
						// A bought book is also added to the server collection, with the 48-wide
						// string from the reply passed as the callback's account.
						addCollection(serverHost, serverPort, cardId, token);
						EventBus.getDefault().post(new LoginMsgBean(12));
					} else{
						subscribeText.setText("订阅");
						subscribeText.setTextColor(getResources().getColor(R.color.comm_text_selected));
					}
					// Message 1001 makes this activity, and any other listener, fetch the account
					// info again.
					EventBus.getDefault().post(new LoginMsgBean(1001));
				} else if(nRet == 20070){
					// Codes 20070 and 20139 get their own toasts, and every other failure gets the
					// generic "购书失败".
					showToast("购书金钱不足");
				} else if(nRet == 20139){
					showToast("活动已过期");
				} else{
					showToast("购书失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				loadingDialog.dismiss();
			}
		}
		
		public void requestBookDetail(long bookId){
			BytesWriter writer = new BytesWriter();
			writer.writeLong(bookId);
			sendRequest(writer.toByteArray(), 8536);
		}
		
		public void onDetailReply(byte[] bytes, int connId){
			try {
				BytesReader byteReader = new BytesReader(bytes);
				// The status is read as an unsigned short and compared with 20091. Any other code
				// is shown as an error toast.
				int nRet = byteReader.readUnsignedShort();
				if (nRet == 20091) {
					BookDetail book = new BookDetail();
					// The widths are fixed. The account is 48, the nickname, name, tag and music
					// 64, the head URL, cover and style 128, and the intro 32 × 64 = 2048. The
					// reads must stay in this exact order, because each one starts where the one
					// before it ended.
					book.account = byteReader.readString(16 * 3);
					book.nickName = byteReader.readString(32 * 2);
					book.headUrl = byteReader.readString(32 * 4);
					book.bookId = byteReader.readLong();
					book.bookName = byteReader.readString(32 * 2);
					book.state = byteReader.readByte();
					book.category = byteReader.readByte();
					book.cover = byteReader.readString(32 * 4);
					book.intro = byteReader.readString(32 * 64);
					book.tag = byteReader.readString(32 * 2);
					book.style = byteReader.readString(32 * 4);
					book.wordCount = byteReader.readInt();
					book.version = byteReader.readInt();
					book.vip = byteReader.readByte();
					book.readCount = byteReader.readInt();
					book.likeCount = byteReader.readInt();
					book.flowerCount = byteReader.readInt();
					book.replyCount = byteReader.readInt();
					book.collectCount = byteReader.readInt();
					book.finished = byteReader.readByte();
					book.createTime = byteReader.readInt();
					book.updateTime = byteReader.readInt();
					book.price = byteReader.readLong();
					book.cryptoId = byteReader.readLong();
					book.compress = byteReader.readByte();
					book.music = byteReader.readString(32 * 2);
					book.shared = byteReader.readByte();
					LogUtil.log("eid:" + book.cryptoId);
					LogUtil.log("compress:" + book.compress);
					LogUtil.log("bookStyle:" + book.style);
					LogUtil.log("bookMusic:" + book.style); 
					// Only a complete parse replaces the shared detail. A parse exception leaves
					// the old detail in place and shows the error message for code 20090.
					BookPreRead.getInstance().bookDetail = book;
				} else {
					showToast(MyApplication.getInstance().getErrorMessage(nRet));
				}
				if(byteReader != null){
					byteReader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast(MyApplication.getInstance().getErrorMessage(20090));
			}
		}
		
		public void onCryptoKeyReply(byte[] bytes, int connId){
			BytesReader reader = null;
			try {
				reader = new BytesReader(bytes);
				int result = reader.readUnsignedShort();
				// On 20051 the crypto id and a 64-wide key are written into the shared detail.
				// bookDetail must already hold a value from onDetailReply. If it does not, the
				// exception is caught and the message for 20050 is shown.
				if (result == 20051) {
					BookPreRead.getInstance().bookDetail.cryptoId = reader.readLong();
					BookPreRead.getInstance().bookDetail.cryptoKey = reader.readString(32 * 2);//bookCryptoKey 
					LogUtil.log("cryptoKey received");
					// The book content is loaded only once the key is stored, because
					// decryptAndOpen reads cryptoKey from the detail.
					loadBookContent();
				} else{
					showToast(MyApplication.getInstance().getErrorMessage(result));
				}
				if (reader != null) {
					reader.close();
				}
			} catch(Exception e){
				e.printStackTrace();
				showToast(MyApplication.getInstance().getErrorMessage(20050));
			}
		}
		
		public void loadBookContent(){
			String account = BookUtil.getAccount();
			long cryptoId = BookPreRead.getInstance().bookDetail.cryptoId;
			byte compress = BookPreRead.getInstance().bookDetail.compress;
			long localBookId = BookPreRead.getInstance().bookDetail.bookId;
			int localBookVersion = BookPreRead.getInstance().bookDetail.version;
			// The cache path is BOOK_PATH/account/bookId/version.xml. For account "a", book 12 and
			// version 3 it is BOOK_PATH/a/12/3.xml, the same path saveBookFile writes to. A new
			// version therefore misses the cache and is downloaded.
			File localBookFile = new File(Constant.BOOK_PATH + "/" + account + "/" + localBookId + "/" + localBookVersion + ".xml");
			if(localBookFile.exists()){
				LogUtil.log("本地已存在bookId:" + localBookId + " bookVersion:" + localBookVersion);
				byte[] localBook = null;
				localBook = FileUtil.readBytes(localBookFile);
				// A cached file is used only if reading it returned bytes. Otherwise the content
				// is requested from the server as if there were no cache.
				if(localBook != null){
					decryptAndOpen(cryptoId, compress, localBook, false);
				} else {
					requestBookContent(localBookId, localBookVersion);
				}
			} else {
				requestBookContent(localBookId, localBookVersion);
			}
		}
		
		/**
		 * The request carries the book id as a long and the version as an int. The reply is
		 * handled by onBookContentReply.
		 */
		public void requestBookContent(long bookId, int bookVersion){
			BytesWriter writer = new BytesWriter();
			writer.writeLong(bookId);
			writer.writeInt(bookVersion);
			sendRequest(writer.toByteArray(), 8514);
		}
		
		public void onBookContentReply(byte[] bytes, int connId){
			BytesReader reader = null;
			try {
				reader = new BytesReader(bytes);
				int result = reader.readUnsignedShort();
				// Both 20058 and 20015 are treated as success. The reply's book id, crypto id and
				// compress flag overwrite the shared detail before the content is passed to
				// decryptAndOpen.
				if (result == 20058 || result == 20015) {
					long bookId = reader.readLong();
					BookPreRead.getInstance().bookDetail.bookId = bookId;
					BookPreRead.getInstance().bookDetail.cryptoId = reader.readLong();//cryptoId
					BookPreRead.getInstance().bookDetail.compress = reader.readByte();//is compress
					// The content is read with a length argument of 16 × 1024 × 1024 = 16,777,216.
					byte[] bookContent = reader.readBytes(16 * 1024 * 1024);
					decryptAndOpen(BookPreRead.getInstance().bookDetail.cryptoId, BookPreRead.getInstance().bookDetail.compress, bookContent, true);
				} else{
					showToast(MyApplication.getInstance().getErrorMessage(result));
				}
				if (reader != null) {
					reader.close();
				}
			} catch(Exception e){
				e.printStackTrace();
				showToast(MyApplication.getInstance().getErrorMessage(20057));
			}
		}
		
		/**
		 * The bytes are decrypted when cryptoId is positive and inflated when compress is 1. The
		 * result is stored as bookDetail.content, the reader is opened, and the bytes as received
		 * are saved on a new thread. Because the file holds the encrypted, compressed form, a
		 * later cache hit in loadBookContent goes through this same path.
		 */
		public void decryptAndOpen(long bookCryptoId, int compress, byte[] bookContent, final boolean isFromNet){
			final long localBookId = BookPreRead.getInstance().bookDetail.bookId;
			final String key = BookPreRead.getInstance().bookDetail.cryptoKey;
			final String account = BookPreRead.getInstance().bookDetail.account;
			final int version = BookPreRead.getInstance().bookDetail.version;
			byte[] finalBook = null;
			byte[] decryptBook = null;
			if(bookCryptoId > 0){
				String keyTemp = null;
				// The key source is "bookId-cryptoId-cryptoKey-account", for example "12-7-k-a"
				// for book 12 and crypto id 7. The account is bookDetail.account, the one from the
				// detail reply, not the current user's. The MD5 string of that text is then used
				// as the key bytes.
				String keyString = localBookId +"-"+bookCryptoId+"-"+key+"-"+account;
				LogUtil.log("key generated");
				keyTemp = Util.md5(keyString);
				try{
			    	SecretKeySpec skc = new SecretKeySpec(keyTemp.getBytes(),"Blowfish/ECB/NOPADDING");
			    	Cipher dcc = Cipher.getInstance("Blowfish/ECB/NOPADDING");
			        dcc.init(Cipher.DECRYPT_MODE, skc);
			        decryptBook = dcc.doFinal(bookContent);
			    } catch(Exception e){
			    	e.printStackTrace();
			    }
				// The steps run in a fixed order: decrypt first, then decompress. The text is
				// built with the platform default charset, both here and in the other three
				// branches.
				if(compress == 1){
					try {
						decryptBook = RSAHelper.uncompress(decryptBook);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String bookString = new String(decryptBook);
					BookPreRead.getInstance().bookDetail.content = bookString;
					openReadActivity();
					// Saving is started only after openReadActivity, so the disk write runs on a
					// separate thread and does not hold up the reader.
					new Thread(new SaveBookFileTask(this, isFromNet, localBookId, version, bookContent)).start();
				} else {
					final String bookString = new String(decryptBook);
					BookPreRead.getInstance().bookDetail.content = bookString;
					openReadActivity();
					new Thread(new SaveBookFileTask(this, isFromNet, localBookId, version, bookContent)).start();
				}
			} else {
				// Unencrypted content, where cryptoId is 0 or less, skips the cipher and is only
				// inflated when compress is 1.
				if(compress == 1){
					try {
						finalBook = RSAHelper.uncompress(bookContent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String bookString = new String(finalBook);
					BookPreRead.getInstance().bookDetail.content = bookString;
					openReadActivity();
					new Thread(new SaveBookFileTask(this, isFromNet, localBookId, version, bookContent)).start();
				} else {
					final String bookString = new String(bookContent);
					BookPreRead.getInstance().bookDetail.content = bookString;
					openReadActivity();
					new Thread(new SaveBookFileTask(this, isFromNet, localBookId, version, bookContent)).start();
				}
			}
		}
		
		/**
		 * The book directory is created if it is missing, and any existing file for the version is
		 * deleted before the bytes are written. Failures are only logged, and both streams are
		 * closed in the finally block. The start and end times are logged to measure the write.
		 */
		public void saveBookFile(long localBookId, int version, byte[] bookBytes){
			long startTime = System.currentTimeMillis();
			LogUtil.log("save book start time:" + startTime);
			BufferedOutputStream bStream = null;
			FileOutputStream fileOutputStream = null;
			try{
				String account = BookUtil.getAccount();
				File filePath = new File(Constant.BOOK_PATH + "/" + account + "/" + localBookId);
				if(!filePath.exists()){
					filePath.mkdirs();
				}
				File localBookFile = new File(Constant.BOOK_PATH + "/" + account + "/" + localBookId + "/" + version + ".xml");
				if(localBookFile.exists()){
					localBookFile.delete();
				}
				fileOutputStream = new FileOutputStream(localBookFile);     
				bStream = new BufferedOutputStream(fileOutputStream);
				bStream.write(bookBytes);
				bStream.flush();
				fileOutputStream.flush();
				long endTime = System.currentTimeMillis();
				LogUtil.log("save book end time:" + endTime);
				LogUtil.log("save book total time:" + (endTime - startTime) + "ms");
			} catch(Exception e){
				e.printStackTrace();
			} finally{
				if(bStream != null){
					try{
						bStream.close();
					}catch(IOException e1){
						e1.printStackTrace();
					}
				}
				if(fileOutputStream != null){
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * The share-reward request carries the byte 1 followed by the book id as a long, under id
		 * 8994.
		 */
		public void requestShareReward(){
			BytesWriter writer = new BytesWriter();
			writer.writeByte((byte)1);
			writer.writeLong(Long.valueOf(bookId));
			sendRequest(writer.toByteArray(), 8994);
		}
		
		public void onShareRewardReply(byte[] bytes, int connId){
			try {
				BytesReader byteReader = new BytesReader(bytes);
				int result = byteReader.readUnsignedShort();
				// On 20151 the time, game id and money are read in order. Only shareType decides
				// the result: 1 queues badge type 1, 3 queues badge type 2, and 2 does nothing.
				// The queued type is also sent out as the extra of message 18.
				if(result == 20151){
					long time = byteReader.readLong();
					long gameId = byteReader.readLong();
					long money = byteReader.readLong();
					if(shareType == 1){
						pendingShowType = 1;
						LoginMsgBean msgBean = new LoginMsgBean(18);
						msgBean.setExtra(pendingShowType);
						EventBus.getDefault().post(msgBean);
					} else if(shareType == 2){
						
					} else if(shareType == 3){
						pendingShowType = 2;
						LoginMsgBean msgBean = new LoginMsgBean(18);
						msgBean.setExtra(pendingShowType);
						EventBus.getDefault().post(msgBean);
					}
				} else if(result == 20149){
					// 20149 gets the share-limit toast, and every other code gets the generic
					// failure toast.
					showToast("您已经超过分享赠送最大次数");
				} else{
					showToast("获取分享赠送钱财失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The request is a long 0 followed by the activity key "share_reward" in a 64-wide string,
		 * under id 8516.
		 */
		public void requestShareRewardInfo(){
			BytesWriter writer = new BytesWriter();
			long curTime = System.currentTimeMillis();
			writer.writeLong(0L);
			writer.writeString("share_reward", 64);
			sendRequest(writer.toByteArray(), 8516);
		}
		
		public void onActivityInfoReply(byte[] bytes, int connId){
			try {
				BytesReader byteReader = new BytesReader(bytes);
				int result = byteReader.readUnsignedShort();
				// On 20060 the reply holds an activity id, a 64-wide key, and a 1024-wide JSON
				// string that fills the shared activityInfo.
				if(result == 20060){
					long actId = byteReader.readLong();
					String actMod = byteReader.readString(64);
					String actData = byteReader.readString(1024);
					LogUtil.log("key:"+actMod);
					LogUtil.log("content:"+actData);
					try{
						// getLong and getInt throw when a key is missing or not a number. The
						// fields assigned before that point keep their new values, so activityInfo
						// can end up partly updated.
						JSONObject data=new JSONObject(actData);
						BookPreRead.getInstance().activityInfo.money	= data.getLong("money");
						BookPreRead.getInstance().activityInfo.flower	= data.getLong("flower");
						BookPreRead.getInstance().activityInfo.ticket	= data.getLong("ticket");
						BookPreRead.getInstance().activityInfo.moneycount	= data.getInt("moneycount");
						BookPreRead.getInstance().activityInfo.setmoney	= data.getInt("setmoney");
						BookPreRead.getInstance().activityInfo.flowercount	= data.getInt("flowercount");
						BookPreRead.getInstance().activityInfo.setflower	= data.getInt("setflower");
						BookPreRead.getInstance().activityInfo.ticketcount	= data.getInt("ticketcount");
						BookPreRead.getInstance().activityInfo.setticket	= data.getInt("setticket");
					}catch (JSONException e){
						e.printStackTrace();
					}
				} else {
					showToast("获取活动信息失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The reward row visibility and the buy button are recomputed with the same rules as
		 * showBuyDialog, so they can change without rebuilding the popup. These rules do not check
		 * the shared flag or whether the detail is missing.
		 */
		private void refreshBuyDialog(){
			if(BookPreRead.getInstance().activityInfo != null){
				if(BookPreRead.getInstance().activityInfo.moneycount < BookPreRead.getInstance().activityInfo.setmoney){
					rewardLayout.setVisibility(View.VISIBLE);
				} else {
					rewardLayout.setVisibility(View.GONE);
				}
			}
			balanceText.setText(""+context.userInfo.getMoney());
			if(Util.isLoggedIn()){
				if((originalPrice == 0 && bookPrice == 0) || (originalPrice > 0 && bookPrice == 0)){
					canBuy = true;
				} else {
					if(context.userInfo.getMoney() - bookPrice >= 0){
						canBuy = true;
					} else {
						canBuy = false;
					}
				}
				if(canBuy){
					buyActionText.setText("订阅");
				} else{
					buyActionText.setText("余额不足，去充值");
				}
			} else{
				buyActionText.setText("还没登录，去登录");
			}
		}
		
		
		/***********************Tools**********************/
		public void openReadActivity(){
			// The reader gets its price and purchase state from the shared bookPrice, and its
			// name, crypto id, compress flag, account and cover from the shared bookDetail. Only
			// the book id comes from this activity's field, and the read type is always 0.
			Bundle bundle = new Bundle();
			bundle.putString("book_id", bookId);
			bundle.putLong("BOOK_PRICE", BookPreRead.getInstance().bookPrice.price);
			bundle.putString("bookname", BookPreRead.getInstance().bookDetail.bookName);
			bundle.putLong("BOOK_CRYPTOID", BookPreRead.getInstance().bookDetail.cryptoId);
			bundle.putInt("BOOK_COMPRESS", BookPreRead.getInstance().bookDetail.compress);
			bundle.putString("BOOK_ACCOUNT", BookPreRead.getInstance().bookDetail.account);
			bundle.putString("bookcover", BookPreRead.getInstance().bookDetail.cover);
			bundle.putLong("BOOK_ORIGINALPRICE", BookPreRead.getInstance().bookPrice.originalPrice);
			bundle.putInt("BOOK_IS_BUY", BookPreRead.getInstance().bookPrice.isBuy);
			bundle.putInt("BOOK_READTYPE", 0);
			Intent intent = new Intent(BookDescActivity.this,ReadStoryActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		public void showFlowerAnim(){
			// The overlay is kept in fields so it can be removed later. It fills the root with
			// half-transparent black (ARGB 0x7F000000) and centres an image sized by
			// DensityUtil.dip2px from 132 and 137.
			rootLayout = (RelativeLayout) findViewById(R.id.book_outter_root);
			int width = DensityUtil.dip2px(this, 132);
			int height = DensityUtil.dip2px(this, 137);
			animOverlay = new RelativeLayout(this);
			animOverlay.setBackgroundColor(0x7F000000);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT); 
			animOverlay.setLayoutParams(layoutParams);
			LayoutParams params = new LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView back = new ImageView(this);
			back.setBackgroundResource(R.drawable.ic_book_send_flower);
			back.setLayoutParams(params);
			animOverlay.addView(back);
			rootLayout.addView(animOverlay);
			// Tapping the overlay hands it to WelcomeOverlayClickListener. The same overlay is
			// also removed by the delayed message posted below.
			animOverlay.setOnClickListener(new WelcomeOverlayClickListener(this));
			float pivotX = 0.5f;
			float pivotY = 0.5f;
			// The image grows from zero to full size around its own centre (pivot 0.5, 0.5) over
			// 500 ms.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, pivotX,Animation.RELATIVE_TO_SELF, pivotY);
			scaleAnimation.setDuration(500);
			scaleAnimation.setAnimationListener(new WelcomeAnimListener(this));
			back.startAnimation(scaleAnimation);
			// message 1002 removes the overlay again
			handler.sendEmptyMessageDelayed(1002, 2000);
		}
		
		/***********************Network loadInfo By Http**********************/
		
		public void loadBookDetailByHttp(){
			String server = MyApplication.getInstance().preferences.getString("WebSrv","");
			int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port",0);
			// The details are posted with the book id, ostype "1" and the PID. Without a
			// configured server nothing is loaded, and a new server list is requested instead.
			if(!TextUtils.isEmpty(server) && port != 0){
				OkHttpUtils.post().url("http://" + server+":"+port+"/book/h5/getbookdetail")
				.addParams("id", bookId)
				.addParams("ostype", "1")
				.addParams("pid", Constant.PID)
				.build()
				.connTimeOut(5000)
				.readTimeOut(5000)
				.writeTimeOut(5000)
				.execute(new BookDetailCallback(this));
			} else {
				SrvUtil.getInstance().requestSrvList();
			}
		}
		
		/**
		 * The URL is fetched exactly as given, with 5000 ms timeouts, and RequestByUrlCallback
		 * handles the response.
		 */
		public void requestByUrl(String url){
			OkHttpUtils.get().url(url)
			.build()
			.connTimeOut(5000)
			.readTimeOut(5000)
			.writeTimeOut(5000)
			.execute(new RequestByUrlCallback(this));
		}
		
		/*******************BadgeAnim********************/
		public void showBadgeOverlay(int type){
			// badgeOverlay holds the root layout that the badge view is added to, not the badge
			// itself.
			badgeOverlay = (RelativeLayout) findViewById(R.id.book_outter_root);
			int width = DensityUtil.dip2px(this, 264);
			int height = DensityUtil.dip2px(this, 237);
			RelativeLayout badgeAnimLayout = new RelativeLayout(this);
			badgeAnimLayout.setBackgroundColor(0x7F000000);
			// FrameLayout.LayoutParams fills the root with the dimmed layer. The badge image
			// inside it is centred and sized by dip2px from 264 and 237.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
					LayoutParams.MATCH_PARENT); 
			badgeAnimLayout.setLayoutParams(layoutParams);
			LayoutParams params = new LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView back = new ImageView(this);
			// Types 0, 1 and 2 each pick a badge drawable. Any other type still adds the dimmed
			// layer, but with an empty image.
			if(type == 0){
				back.setBackgroundResource(R.drawable.ic_book_badge_book);
			} else if(type == 1){
				back.setBackgroundResource(R.drawable.ic_book_badge_switch);
			} else if(type == 2){
				back.setBackgroundResource(R.drawable.ic_book_badge_shelf);
			}
			back.setLayoutParams(params);
			badgeAnimLayout.addView(back);
			badgeOverlay.addView(badgeAnimLayout);
			// Tapping the layer removes it through BookDescRemoveViewListener. Each call adds a
			// new layer and stores no reference to it, so each layer has its own listener.
			badgeAnimLayout.setOnClickListener(new BookDescRemoveViewListener(this, badgeAnimLayout));
			float pivotX = 0.5f;
			float pivotY = 0.5f;
			// The badge uses the same 500 ms centred zoom as the flower overlay, but with its own
			// listener, BadgeAnimListener.
			ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, pivotX,Animation.RELATIVE_TO_SELF, pivotY);
			scaleAnimation.setDuration(500);
			scaleAnimation.setAnimationListener(new BadgeAnimListener(this));
			back.startAnimation(scaleAnimation);
		}
}
