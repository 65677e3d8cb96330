/*
 * Drives the interactive story reader. It takes the book identity from the launching intent, lets
 * the shared BookManager walk the story, and mirrors that walk into bookItems, the list behind a
 * ListView whose last row is normally a placeholder with showState 100. onCreate must run
 * initBookState, then initViews, then initReadSettings, because each step reads views or the
 * adapter that the step before it created. Server traffic goes out through sendRequest as
 * BytesWriter packets and comes back through onPacketReceived, where every request code sent here
 * is handled at the next code up. Reading progress is a local record per user, book, branch
 * version and read type, kept in step with the server's copy, while events from elsewhere arrive
 * through EventBus as LoginMsgBean types.
 */
package com.activity.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.activity.register.RegisterActivity;
import com.activity.shop.BuyTicketActivity;
import com.adapter.BookItemNewStyleAdapter2;
import com.adapter.BuyBookAdapter;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.bean.LoginMsgBean;
import com.book.BookManager;
import com.book.BookPreRead;
import com.book.BookUtil;
import com.book.data.BookItem;
import com.book.data.BookStyleRead;
import com.book.data.Chapter;
import com.common.BookInfoConstant;
import com.common.Constant;
import com.common.Constant.PackageType;
import com.common.MiConstant;
import com.db.BookReadCountManager;
import com.db.BookRecord;
import com.db.BookShelf;
import com.db.BookShelfManager;
import com.db.MiInfoManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.utils.SoundHelper;
import com.utils.Util;
import com.widget.iosdialog.AlertDialog;
import com.widget.iosdialog.ShareDialog;
import com.widget.numberprogressbar.NumberProgressBar;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.io.DataInputStream;
import java.io.InputStream;
import com.zenranex.shucheng.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadStoryActivity extends BaseActivity implements View.OnClickListener,
		OnLoginProcessListener, OnPayProcessListener {

	/**
	 * No method in this class reads or writes these four; they are package-private, so other
	 * classes in this package can reach them.
	 */
	int touchStartX;
	int touchStartY;
	int touchEndX;
	int touchEndY;

	/**
	 * Created in initViews over bookItems. Its durations array holds the five auto-play intervals
	 * that initReadSettings and refreshThemeViews index from 0 to 4.
	 */
	public BookItemNewStyleAdapter2 adapter = null;

	/**
	 * Rows shown by the list. initViews, clearBookList and restartItemList seed it with one
	 * placeholder of showState 100. Auto mode inserts each new row just before the last entry, so
	 * the placeholder stays at the end until a stopping row removes it.
	 */
	public ArrayList<BookItem> bookItems = null;
	private int animDuration = 200;

	int selectedChapter = 0;
	int selectedPosition = 0;
	boolean isLoading = false;

	/**
	 * The BookManager singleton, set in initViews. It stays null when the platform package opens
	 * with no usable book id, and onCreate, onDestroy and onChapterReached test for that.
	 */
	public BookManager bookManager = null;

	/**
	 * Parsed from the book_id text in initBookState, or 0 when that text is not numeric. initViews
	 * then replaces it with the id in BookPreRead's book detail, and every packet and local record
	 * key uses that value.
	 */
	long bookId = 0;
	private int readPosition = 0;
	int bookCompress = 0;
	long bookCryptoId = 0;
	private String readFlag = "";
	String bookAccount = "";

	/**
	 * Key for local records and read counts. initDefaultBook may set it to the Mi account id or
	 * the literal notaccount, and event type 1 reloads it from BookUtil after a login.
	 */
	private String userId = "";
	/**
	 * The last version and time the server confirmed for an uploaded record, set in
	 * onRecordUploaded. The time is also set in onRestartResponse.
	 */
	private int recordVersion = 0;
	private long recordTime = 0;
	/**
	 * Becomes 1 once the book is owned, and loadBookData turns that into an unlimited free limit.
	 * It comes from the intent or from BookPreRead or Mi storage in initDefaultBook, and becomes 1
	 * after a successful buy or recharge reply.
	 */
	public byte isBought = 0;
	/**
	 * Intent flag. A value of 1 lets an offline platform restart run locally, and it also changes
	 * the labels chosen in showReadBuyPopup.
	 */
	public int isFree = 0;

	RelativeLayout topBar = null;
	private LinearLayout soundButton = null;
	private ImageView soundIcon = null;
	private View headerView = null;
	private View footerView = null;
	private RelativeLayout progressLayout = null;
	private NumberProgressBar progressBar = null;
	private TextView progressText = null;

	public ListView listView = null;

	/**
	 * Slide animations built in initBookState. The hide pair moves the top bar up by 44 dp and the
	 * bottom bar down by 50 dp over animDuration ms, and the show pair reverses them.
	 */
	TranslateAnimation menuHideAnim = null;
	TranslateAnimation bottomHideAnim = null;
	TranslateAnimation menuShowAnim = null;
	TranslateAnimation bottomShowAnim = null;

	RelativeLayout bottomBar = null;
	LinearLayout bottomMenu = null;

	private RelativeLayout payLayout = null;
	private RelativeLayout addShelfLayout = null;
	private RelativeLayout shareLayout = null;
	private RelativeLayout restartLayout = null;
	private RelativeLayout rechargeLayout = null;
	private RelativeLayout giftLayout = null;
	private RelativeLayout flowerLayout = null;
	TextView ticketText = null;
	private ImageView ticketIcon = null;
	private LinearLayout settingsLayout = null;

	LinearLayout bgLayout = null;
	LinearLayout speed1Layout = null;
	LinearLayout speed2Layout = null;
	LinearLayout speed3Layout = null;
	LinearLayout speed4Layout = null;
	LinearLayout speed5Layout = null;
	LinearLayout defaultModeLayout = null;

	private ImageView theme1Icon = null;
	private TextView theme1Text = null;
	private ImageView theme2Icon = null;
	private TextView theme2Text = null;
	private ImageView theme3Icon = null;
	private TextView theme3Text = null;
	private ImageView theme4Icon = null;
	private TextView theme4Text = null;
	private ImageView theme5Icon = null;
	private TextView theme5Text = null;
	private ImageView defaultIcon = null;
	private TextView defaultText = null;

	private LinearLayout shareTicketLayout = null;
	private LinearLayout shareGiftLayout = null;

	public int readerMode = 0;

	/**
	 * The last record JSON uploaded by sendRecordUpdate; an identical payload is not sent again.
	 */
	public String lastRecordJson = "";

	/**
	 * Checked by onKeyDown. While it is true, the back key is consumed without the shelf prompt.
	 */
	public boolean isPopupShown = false;

	/**
	 * The system screen-off timeout read in onResume and written back in onPause.
	 */
	private int savedScreenTimeout = 0;

	/**
	 * The BOOK_OPEN_TYPE extra. A value of 2 always posts the book to the server collection, 0
	 * checks the shelf first, and other values do neither.
	 */
	private int openType = 0;
	String bookIdText = "";
	private long bookPrice = 0;
	String bookName = "";
	String bookCover = "-1";
	private long originalPrice = 0;
	/**
	 * The number of chapters readable before purchase. loadBookData copies it into
	 * bookManager.freeLimit when isBought is not 1. It comes from BOOK_CHAPTER or, outside the
	 * platform package, from the read_free_chapters string.
	 */
	public int chapterIndex = 0;
	public int pageIndex = 0;

	/**
	 * Three parallel lists in the same order: the default mode, then speeds one to five.
	 * highlightTabButton relies on equal indexes to pair a layout with its icon and text.
	 */
	private ArrayList<LinearLayout> tabLayouts = null;
	private ArrayList<ImageView> tabIcons = null;
	private ArrayList<TextView> tabTexts = null;

	/**
	 * The user's setting word in net mode. Bit 23 is the default-mode flag and bits 18 to 22 are
	 * the five speed flags; no other bit is touched here.
	 */
	private long settingBits = 0l;
	private BitSet settingBitSet = null;
	/**
	 * selectReadMode leaves exactly one of these six true. Values read from the server bits are
	 * taken as they come, and refreshThemeViews and saveReadSettings read these flags.
	 */
	boolean isDefaultMode = false;
	boolean isThemeOne = false;
	boolean isThemeTwo = false;
	boolean isThemeThree = false;
	boolean isThemeFour = false;
	boolean isThemeFive = false;

	/**
	 * The number of choices made in this book. BookReadCountManager keeps it locally, and it is
	 * reconciled with the server's readnum by keeping the larger value.
	 */
	public int readCount = 0;
	public boolean isBuyDialogShown = false;

	/**
	 * The BOOK_READTYPE extra, part of every record key and record packet. In the platform
	 * package, 0 routes restarts and past-choice taps to the coin or ticket dialog, and other
	 * values send the restart straight to the server; server replies may overwrite it.
	 */
	public int readType = 0;

	long inputFlowers = 0;

	/**
	 * The reward scene, sent as the first byte of packet 8994. A value of 0 turns off the reward
	 * request and the Mi ticket bonus, while 1 or 3 picks the badge after the reward reply.
	 * Nothing in this class assigns it after initialisation.
	 */
	int shareScene = 1;
	String shareTitle = "";
	/**
	 * Thumbnail for WeChat shares, 72 by 72 outside the platform package, and recycled in
	 * onDestroy. When it is null, shareToWeixin uses the launcher icon.
	 */
	Bitmap shareThumb = null;
	String shareSubtitle = "";

	private ImageView coverView = null;

	/**
	 * The badge type waiting to be shown on resume after a share: 1 money, 2 ticket, 0 none.
	 * onResume passes it to showLevelBadge and resets it.
	 */
	private int pendingRefresh = 0;

	/**
	 * Carries delayed work for the activity and its callbacks. onDestroy and onRecordUpdate drop
	 * every pending message.
	 */
	public final MyHandler handler = new MyHandler(this);

	/**
	 * The server's latest record version as last learned. loadReadRecord compares it with
	 * bookManager.branchVersion to choose between uploading and downloading.
	 */
	public int currentRecordId = 0;

	/**
	 * The server's record time from the 8551 reply. loadReadRecord downloads when the local
	 * record's lasttime differs from it.
	 */
	public long lastRecordTime = 0;

	private LayoutInflater bookInflater = null;
	private View bookPopupView = null;
	PopupWindow bookPopup = null;
	private BuyBookAdapter buyAdapter = null;
	private ListView buyListView = null;
	private TextView buyTotalText = null;
	private TextView buyMoneyText = null;
	private LinearLayout buyTotalLayout = null;
	/**
	 * Quantity per chapter id, shared with every BuyBookAdapter built by refreshBuyBookList;
	 * updateBuyTotal sums its values.
	 */
	private Map<Integer, Integer> buyQuantities = new HashMap<Integer, Integer>();

	private LayoutInflater flowerInflater = null;
	private View flowerView = null;
	PopupWindow flowerPopup = null;
	private TextView flowerCountText = null;
	EditText flowerInput = null;

	private LayoutInflater ticketInflater = null;
	private View ticketView = null;
	PopupWindow ticketPopup = null;
	private TextView ticketHintText = null;
	private RelativeLayout ticketBuyLayout = null;

	private LayoutInflater buyPopupInflater = null;
	private View buyPopupView = null;
	PopupWindow buyPopup = null;

	private byte popupFlag = 0;
	private LayoutInflater popupInflater = null;
	private View popupView = null;
	PopupWindow buyBookPopup = null;
	private ImageView coverImage = null;
	private TextView popupCloseText = null;
	private TextView originalPriceText = null;
	private TextView bookPriceText = null;
	private TextView coinText = null;
	private TextView buyActionText = null;

	private TextView bookNameText = null;
	private TextView offerText = null;
	private ImageView badgeLeft = null;
	private ImageView badgeRight = null;
	LinearLayout hintLayout = null;

	/**
	 * True when the price is zero or the balance covers it. It is recomputed each time the buy
	 * popup or its money and ticket refreshers run.
	 */
	boolean canBuy = false;

	private LinearLayout unitLayout = null;
	private TextView unitText = null;
	private TextView giftMoneyText = null;
	private TextView shareDescText = null;

	/**
	 * The root FrameLayout that badge and flower overlays are added on top of.
	 */
	public FrameLayout rootFrame = null;

	/**
	 * Cover image options: the default cover for empty or failed loads, power-of-two downsampling,
	 * RGB_565, and caching in memory and on disk.
	 */
	private DisplayImageOptions displayOptions;

	public RelativeLayout overlayLayout = null;

	private static int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_read_story);

		// initBookState must run first, because it reads the intent and finds listView, soundIcon
		// and the speed layouts that initViews and initReadSettings use.
		initBookState();

		initViews();

		// bookManager is still null when the platform package got no usable book id, and
		// refreshThemeViews would dereference it.
		if (bookManager != null) {
			initReadSettings();
		}

		// The open time is stored under READ_OPEN; onDestroy stores READ_CLOSE the same way.
		MyApplication.getInstance().editor.putLong("READ_OPEN", System.currentTimeMillis());
		MyApplication.getInstance().editor.commit();
	}

	/**
	 * Applies the six mode flags to BookManager, BookUtil and the settings panel. The selected dot
	 * is 10 dp with 12 sp text, and the others are 8 dp with 10 sp. Each true speed flag sets the
	 * adapter's static interval from durations and stores a fixed millisecond value. If several
	 * flags are true the last one wins, and if none is true both intervals keep their old values.
	 */
	public void refreshThemeViews() {

		int selectedSize = DensityUtil.dip2px(ReadStoryActivity.this, 10);
		int normalSize = DensityUtil.dip2px(ReadStoryActivity.this, 8);

		// Mode 2 is stored for the default choice and mode 1 for any speed; appendBookItems and
		// onChapterReached branch on this value.
		if (isDefaultMode) {
			bookManager.mode = 2;
			BookUtil.setReadMode(bookManager.mode);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) defaultIcon.getLayoutParams();
			layoutParams.width = selectedSize;
			layoutParams.height = selectedSize;
			defaultIcon.setLayoutParams(layoutParams);
			defaultIcon.setBackgroundResource(R.drawable.read_dot_selected);
			defaultText.setTextSize(12);
			defaultText.setTextColor(getResources().getColor(R.color.read_tab_selected));
		} else {
			bookManager.mode = 1;
			BookUtil.setReadMode(bookManager.mode);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) defaultIcon.getLayoutParams();
			layoutParams.width = normalSize;
			layoutParams.height = normalSize;
			defaultIcon.setLayoutParams(layoutParams);
			defaultIcon.setBackgroundResource(R.drawable.read_dot_normal);
			defaultText.setTextSize(10);
			defaultText.setTextColor(getResources().getColor(R.color.read_tab_normal));
		}

		if (isThemeOne) {
			BookItemNewStyleAdapter2.interval = adapter.durations[0];
			// Each literal stored here must equal adapter.durations for the same slot.
			// initReadSettings finds the offline choice by comparing the stored interval with
			// durations, and falls back to the third speed when nothing matches.
			BookUtil.setAutoInterval(3500);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme1Icon.getLayoutParams();
			layoutParams.width = selectedSize;
			layoutParams.height = selectedSize;
			theme1Icon.setLayoutParams(layoutParams);
			theme1Icon.setBackgroundResource(R.drawable.read_dot_selected);
			theme1Text.setTextSize(12);
			theme1Text.setTextColor(getResources().getColor(R.color.read_tab_selected));
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme1Icon.getLayoutParams();
			layoutParams.width = normalSize;
			layoutParams.height = normalSize;
			theme1Icon.setLayoutParams(layoutParams);
			theme1Icon.setBackgroundResource(R.drawable.read_dot_normal);
			theme1Text.setTextSize(10);
			theme1Text.setTextColor(getResources().getColor(R.color.read_tab_normal));
		}

		if (isThemeTwo) {
			BookItemNewStyleAdapter2.interval = adapter.durations[1];
			BookUtil.setAutoInterval(2500);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme2Icon.getLayoutParams();
			layoutParams.width = selectedSize;
			layoutParams.height = selectedSize;
			theme2Icon.setLayoutParams(layoutParams);
			theme2Icon.setBackgroundResource(R.drawable.read_dot_selected);
			theme2Text.setTextSize(12);
			theme2Text.setTextColor(getResources().getColor(R.color.read_tab_selected));
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme2Icon.getLayoutParams();
			layoutParams.width = normalSize;
			layoutParams.height = normalSize;
			theme2Icon.setLayoutParams(layoutParams);
			theme2Icon.setBackgroundResource(R.drawable.read_dot_normal);
			theme2Text.setTextSize(10);
			theme2Text.setTextColor(getResources().getColor(R.color.read_tab_normal));
		}

		if (isThemeThree) {
			BookItemNewStyleAdapter2.interval = adapter.durations[2];
			BookUtil.setAutoInterval(1500);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme3Icon.getLayoutParams();
			layoutParams.width = selectedSize;
			layoutParams.height = selectedSize;
			theme3Icon.setLayoutParams(layoutParams);
			theme3Icon.setBackgroundResource(R.drawable.read_dot_selected);
			theme3Text.setTextSize(12);
			theme3Text.setTextColor(getResources().getColor(R.color.read_tab_selected));
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme3Icon.getLayoutParams();
			layoutParams.width = normalSize;
			layoutParams.height = normalSize;
			theme3Icon.setLayoutParams(layoutParams);
			theme3Icon.setBackgroundResource(R.drawable.read_dot_normal);
			theme3Text.setTextSize(10);
			theme3Text.setTextColor(getResources().getColor(R.color.read_tab_normal));
		}

		if (isThemeFour) {
			BookItemNewStyleAdapter2.interval = adapter.durations[3];
			BookUtil.setAutoInterval(1000);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme4Icon.getLayoutParams();
			layoutParams.width = selectedSize;
			layoutParams.height = selectedSize;
			theme4Icon.setLayoutParams(layoutParams);
			theme4Icon.setBackgroundResource(R.drawable.read_dot_selected);
			theme4Text.setTextSize(12);
			theme4Text.setTextColor(getResources().getColor(R.color.read_tab_selected));
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme4Icon.getLayoutParams();
			layoutParams.width = normalSize;
			layoutParams.height = normalSize;
			theme4Icon.setLayoutParams(layoutParams);
			theme4Icon.setBackgroundResource(R.drawable.read_dot_normal);
			theme4Text.setTextSize(10);
			theme4Text.setTextColor(getResources().getColor(R.color.read_tab_normal));
		}

		if (isThemeFive) {
			BookItemNewStyleAdapter2.interval = adapter.durations[4];
			BookUtil.setAutoInterval(500);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme5Icon.getLayoutParams();
			layoutParams.width = selectedSize;
			layoutParams.height = selectedSize;
			theme5Icon.setLayoutParams(layoutParams);
			theme5Icon.setBackgroundResource(R.drawable.read_dot_selected);
			theme5Text.setTextSize(12);
			theme5Text.setTextColor(getResources().getColor(R.color.read_tab_selected));
		} else {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) theme5Icon.getLayoutParams();
			layoutParams.width = normalSize;
			layoutParams.height = normalSize;
			theme5Icon.setLayoutParams(layoutParams);
			theme5Icon.setBackgroundResource(R.drawable.read_dot_normal);
			theme5Text.setTextSize(10);
			theme5Text.setTextColor(getResources().getColor(R.color.read_tab_normal));
		}
	}

	public void initReadSettings() {
		// Net mode reads the flags from the user's setting word. Offline mode rebuilds them from
		// the mode and interval stored by BookUtil.
		if (Util.isNetMode()) {
			settingBits = MyApplication.getInstance().userInfo.getSetting();
			// A missing or non-positive setting falls back to a fixed default word.
			if (settingBits <= 0) {
				settingBits = 2148532224l;
			}
			settingBitSet = Util.toBitSet(settingBits);
			// These bit numbers must match saveReadSettings, which writes the same six bits back.
			isDefaultMode = settingBitSet.get(23);
			isThemeOne = settingBitSet.get(18);
			isThemeTwo = settingBitSet.get(19);
			isThemeThree = settingBitSet.get(20);
			isThemeFour = settingBitSet.get(21);
			isThemeFive = settingBitSet.get(22);
		} else {
			// Mode 1 is auto play, so the stored interval is matched against durations. Example: a
			// stored 1000 equal to durations[3] selects speed four, and a value matching no slot
			// selects speed three.
			if (BookUtil.getReadMode() == 1) {
				int interval = BookUtil.getAutoInterval();
				if (interval == adapter.durations[0]) {
					isThemeOne = true;
				} else {
					isThemeOne = false;
				}
				if (interval == adapter.durations[1]) {
					isThemeTwo = true;
				} else {
					isThemeTwo = false;
				}
				if (interval == adapter.durations[2]) {
					isThemeThree = true;
				} else {
					isThemeThree = false;
				}
				if (interval == adapter.durations[3]) {
					isThemeFour = true;
				} else {
					isThemeFour = false;
				}
				if (interval == adapter.durations[4]) {
					isThemeFive = true;
				} else {
					isThemeFive = false;
				}
				if (!isThemeOne && !isThemeTwo && !isThemeThree && !isThemeFour && !isThemeFive) {
					isThemeThree = true;
				}
				isDefaultMode = false;
			} else {
				// Any other stored mode means the default mode with every speed flag cleared.
				isDefaultMode = true;
				isThemeOne = false;
				isThemeTwo = false;
				isThemeThree = false;
				isThemeFour = false;
				isThemeFive = false;
			}
		}

		// Listeners are bound here rather than in initBookState, so the speed choices stay inert
		// when onCreate skips this method for a missing book.
		refreshThemeViews();

		defaultModeLayout.setOnClickListener(new DefaultModeClickListener(this));

		speed1Layout.setOnClickListener(new Speed1ClickListener(this));

		speed2Layout.setOnClickListener(new Speed2ClickListener(this));

		speed3Layout.setOnClickListener(new Speed3ClickListener(this));

		speed4Layout.setOnClickListener(new Speed4ClickListener(this));

		speed5Layout.setOnClickListener(new Speed5ClickListener(this));

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Outside the platform package, the first stop that leaves the app in the background
		// records backRunTime. isBackRun keeps a later stop from overwriting it, and onResume uses
		// the pair to time the absence.
		if (Constant.packageType != PackageType.PLATFORM && Util.isAppInBackground(ReadStoryActivity.this)) {
			if (!MyApplication.getInstance().isBackRun) {
				MyApplication.getInstance().isBackRun = true;
				LogUtil.log("MyApplication.getInstance().isBackRun = " + MyApplication.getInstance().isBackRun);
				MyApplication.getInstance().backRunTime = DateUtils.currentTimeMillis();
				LogUtil.log("MyApplication.getInstance().backRunTime = " + MyApplication.getInstance().backRunTime);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every queued handler message and runnable, so none of them runs against the
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (bookManager != null && bookManager.soundOn) {
			SoundHelper.getInstance(ReadStoryActivity.this).stop();
		}
		// Stops event delivery to onEventMainThread.
		EventBus.getDefault().unregister(this);

		if (bookManager != null) {
			bookManager.release();
		}
		MyApplication.getInstance().editor.putLong("READ_CLOSE", System.currentTimeMillis());
		MyApplication.getInstance().editor.commit();
		LogReport.getInstance().reportSingleEvent("action", null, "single_read_page_end", -1l);
		LogReport.getInstance().reportSingleEvent("duration", null, "single_read_duration", -1l);
		LogReport.getInstance().reportSingleEvent("progress", null, null, -1l);

		// The thumbnail is recycled only if it is still live. Setting it to null afterwards keeps
		// later code from touching a recycled bitmap.
		if (shareThumb != null && !shareThumb.isRecycled()) {
			shareThumb.recycle();
			shareThumb = null;
		}
	}

	@Override
	public void onClick(View v) {

		// The top bar acts as back. The platform package may first offer to add the book to the
		// shelf; other packages just finish.
		if (v == topBar) {
			if (Constant.packageType == PackageType.PLATFORM) {
				addToShelfOrFinish();
			} else {
				finish();
				LogReport.getInstance().reportSingleEvent("action", null, "single_btn_back_tohome", -1l);
			}

		} else if (v == soundButton) {
			// Flips the sound flag, swaps the icon, pauses or resumes the player through
			// updateSoundState, and then persists the choice so initViews shows the same icon next
			// time.
			if (!bookManager.soundOn) { // 关闭声音变成播放声音
				bookManager.soundOn = true;

				soundIcon.setBackgroundResource(R.drawable.read_sound_on);

				updateSoundState();

				BookUtil.setSoundOn(bookManager.soundOn);

				LogReport.getInstance().reportSingleEvent("action", null, "single_btn_sound_on", -1l);

			} else if (bookManager.soundOn) { // 播放声音变成关闭声音
				bookManager.soundOn = false;

				soundIcon.setBackgroundResource(R.drawable.read_sound_off);

				updateSoundState();

				BookUtil.setSoundOn(bookManager.soundOn);

				LogReport.getInstance().reportSingleEvent("action", null, "single_btn_sound_off", -1l);
			}
			if (Util.isNetMode()) {
				LogReport.getInstance().reportEvent("action", null, "btn_game_setting", this.bookId);
			}
		}
	}

	private void addToShelfOrFinish() {
		// The shelf lookup uses flag 1 in net mode and 0 offline. A non-numeric bookIdText throws
		// inside the try, so isAdded stays false and the user is asked.
		String account = MyApplication.getInstance().preferences.getString("Account", "");
		boolean isAdded = false;
		if (Util.isNetMode()) {
			try {
				// 先判断书架中是否有此本书
				isAdded = BookShelfManager.getInstance().isInShelf(account, Integer.valueOf(bookIdText).intValue(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				isAdded = BookShelfManager.getInstance().isInShelf(account, Integer.valueOf(bookIdText).intValue(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (isAdded) { // 已在书架中
			finish();
		} else {
			// readType 1 leaves without asking.
			if (readType == 1) {
				finish();
			} else {
				// The dialog cannot be cancelled, so the user must pick one of the two buttons.
				// Both listeners receive this activity.
				AlertDialog dialog = new AlertDialog(ReadStoryActivity.this).builder().setTitle("加入书架").setMsg("喜欢这本书就加入书架吧?").setPositiveButton("确定", new AddShelfConfirmListener(this))
						.setNegativeButton("取消", new AddShelfCancelListener(this));
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	void addBookToShelf(boolean isFinish) {

		// Net mode posts the book to the server collection; offline mode writes a local BookShelf
		// row.
		if (Util.isNetMode()) {

			String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
			String account = MyApplication.getInstance().preferences.getString("Account", "");
			int webSrvPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
			String token = MyApplication.getInstance().preferences.getString("Token", "");
			// Without a known web server it only warns and asks SrvUtil for the server list, and
			// the activity stays open whatever isFinish says.
			if (TextUtils.isEmpty(webSrv) || webSrvPort == 0) {
				showToast(getResources().getString(R.string.no_server));
				SrvUtil.getInstance().requestSrvList();
				return;
			}

			String json_str;
			try {

				// The body has the shape {"data":[{"book_id":id,"state":"1"}]}, the same shape
				// fetchCollection sends.
				JSONObject jsonObj = new JSONObject();
				JSONArray mJSONArray = new JSONArray();

				JSONObject bookObj = new JSONObject();
				bookObj.put("book_id", bookIdText);
				bookObj.put("state", "1");
				mJSONArray.put(bookObj);
				jsonObj.put("data", mJSONArray);
				json_str = jsonObj.toString();
			} catch (Exception e) {
				e.printStackTrace();

				showToast("json数据有误");
				return;
			}
			LogUtil.log("json :" + json_str);
			// Uses five-second connect, read and write timeouts. AddToShelfCallback receives the
			// account and isFinish to act on the reply.
			OkHttpUtils.post()
					.url("http://" + webSrv + ":" + webSrvPort + "/book/collection/add")
					.addParams("account", MyApplication.getInstance().getAccount()).addParams("token", token).addParams("data", json_str)
					.build().connTimeOut(5000L).readTimeOut(5000L).writeTimeOut(5000L)
					.execute(new AddToShelfCallback(ReadStoryActivity.this, account, isFinish));

		} else {
			BookShelf bookShelf = new BookShelf();
			bookShelf.setBook_id(Integer.valueOf(bookIdText));
			bookShelf.setBookName(bookName);
			bookShelf.setBookCover(bookCover);
			bookShelf.setBook_account(bookAccount);
			bookShelf.setBook_cryptoid(bookCryptoId);
			bookShelf.setBook_compress(bookCompress);
			bookShelf.setChapter(chapterIndex);
			bookShelf.setIsUpdate(0);
			bookShelf.setVest(0);
			// The modify time is the current millis as text, and the last modify time starts at 0.
			bookShelf.setModifyTime(DateUtils.currentTimeMillis() + "");
			bookShelf.setLastModifyTime(0l);
			try {
				// addBook returns 1 for a new row; any other value is reported as already on the
				// shelf.
				if (BookShelfManager.getInstance().addBook(bookShelf) == 1) {
					showToast("加入本地书架");
				} else {
					showToast("已加入本地书架");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// On this local path, event type 3 goes out and the activity finishes regardless of
			// isFinish.
			EventBus.getDefault().post(new LoginMsgBean(3));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (Constant.packageType == PackageType.PLATFORM) {

			// In the platform package every key press first syncs the reading record, which also
			// queues another 1101 message.
			loadReadRecord();

			if (KeyEvent.KEYCODE_BACK == keyCode) {

				// Back is consumed either way. While a popup is flagged as shown, it does nothing
				// here.
				if (!isPopupShown) {
					addToShelfOrFinish();
				}

				return true;
			}
		} else {
			// Other packages log the back-to-home event on every key press and fall through to
			// default handling.
			LogReport.getInstance().reportSingleEvent("action", null, "single_btn_back_tohome", -1l);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initBookState() {

		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.read_cover_default)
				.showImageOnFail(R.drawable.read_cover_default).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// getExtras is used without a null check, so the launching intent must carry extras;
		// missing keys take the defaults given.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		openType = extras.getInt("BOOK_OPEN_TYPE", 0);
		bookIdText = extras.getString("book_id", "");
		bookCryptoId = extras.getLong("BOOK_CRYPTOID", 0);
		bookCompress = extras.getInt("BOOK_COMPRESS", 0);
		bookAccount = extras.getString("BOOK_ACCOUNT");

		isBought = (byte) extras.getInt("BOOK_IS_BUY", 0);
		bookPrice = extras.getLong("BOOK_PRICE", 0);
		bookName = extras.getString("bookname");
		bookCover = extras.getString("bookcover");
		originalPrice = extras.getLong("BOOK_ORIGINALPRICE", 0);
		readType = extras.getInt("BOOK_READTYPE", 0);
		chapterIndex = extras.getInt("BOOK_CHAPTER", 0);
		isFree = extras.getInt("BOOK_IS_FREE");

		// Integer.valueOf rejects non-numeric text, leaving bookId at 0, which initViews treats as
		// a missing book in the platform package.
		try {
			bookId = Integer.valueOf(bookIdText).intValue();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			bookId = 0;
		}

		userId = BookUtil.getUserId();

		listView = (ListView) findViewById(R.id.list_view);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.read_list_header, null);
		footerView = inflater.inflate(R.layout.read_list_footer, null);
		// Header and footer are added as non-selectable rows. ListView positions count the header,
		// so position n shows bookItems entry n-1.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);

		bottomBar = (RelativeLayout) findViewById(R.id.read_bottom_bar);
		bottomMenu = (LinearLayout) findViewById(R.id.read_bottom_menu);

		// Bar heights in pixels, 44 dp for the top bar and 50 dp for the bottom bar, used as the
		// slide distances.
		int topBarHeight = DensityUtil.dip2px(ReadStoryActivity.this, 44);
		int bottomBarHeight = DensityUtil.dip2px(ReadStoryActivity.this, 50);
		menuHideAnim = new TranslateAnimation(0, 0, 0, -topBarHeight);
		menuHideAnim.setDuration(animDuration);
		bottomHideAnim = new TranslateAnimation(0, 0, 0, +bottomBarHeight);
		bottomHideAnim.setDuration(animDuration);

		menuHideAnim.setAnimationListener(new MenuHideAnimationListener(this));

		menuShowAnim = new TranslateAnimation(0, 0, -topBarHeight, 0);
		menuShowAnim.setDuration(animDuration);
		bottomShowAnim = new TranslateAnimation(0, 0, +bottomBarHeight, 0);
		bottomShowAnim.setDuration(animDuration);

		menuShowAnim.setAnimationListener(new MenuShowAnimationListener(this));

		listView.setOnTouchListener(new ListTouchListener(this));

		topBar = (RelativeLayout) findViewById(R.id.back_layout);
		topBar.setOnClickListener(this);

		soundButton = (LinearLayout) findViewById(R.id.read_sound_button);
		soundButton.setOnClickListener(this);
		soundIcon = (ImageView) findViewById(R.id.read_sound_icon);

		progressLayout = (RelativeLayout) findViewById(R.id.read_progress_layout);
		progressBar = (NumberProgressBar) findViewById(R.id.read_progress_bar);
		progressText = (TextView) findViewById(R.id.read_progress_text);

		payLayout = (RelativeLayout) findViewById(R.id.read_pay);
		// The pay entry follows the book's vip flag here, but outside the platform package it is
		// hidden again below.
		if (BookPreRead.getInstance().bookDetail.vip == 0) {
			payLayout.setVisibility(View.GONE);
		} else {
			payLayout.setVisibility(View.VISIBLE);
		}
		addShelfLayout = (RelativeLayout) findViewById(R.id.read_shelf);
		shareLayout = (RelativeLayout) findViewById(R.id.read_share);
		restartLayout = (RelativeLayout) findViewById(R.id.read_restart);
		rechargeLayout = (RelativeLayout) findViewById(R.id.read_recharge);
		giftLayout = (RelativeLayout) findViewById(R.id.read_gift);
		flowerLayout = (RelativeLayout) findViewById(R.id.read_flower);
		ticketIcon = (ImageView) findViewById(R.id.read_ticket_icon);
		ticketText = (TextView) findViewById(R.id.read_ticket_text);

		// Logged-in users see their nickname in the ticket slot; other users see their ticket
		// count.
		if (Util.isLoggedIn()) {
			ticketText.setText(MyApplication.getInstance().userInfo.nickName);
			ticketIcon.setBackgroundResource(R.drawable.read_user);
		} else {
			ticketText.setText("穿越票(" + MyApplication.getInstance().userInfo.throughcard + ")张");
		}
		// Constant.mode 1 hides the flower entry.
		if (Constant.mode == 1) {
			flowerLayout.setVisibility(View.GONE);
		} else {
			flowerLayout.setVisibility(View.VISIBLE);
		}
		flowerLayout.setOnClickListener(new FlowerClickListener(this));
		payLayout.setOnClickListener(new PayClickListener(this));
		addShelfLayout.setOnClickListener(new ShelfClickListener(this));
		shareLayout.setOnClickListener(new ShareClickListener(this));
		restartLayout.setOnClickListener(new RestartClickListener(this));
		rechargeLayout.setOnClickListener(new RechargeClickListener(this));
		giftLayout.setOnClickListener(new GiftClickListener(this));
		// Non-platform packages show gift and restart, hide shelf, share and pay, and show flowers
		// only to users who are not logged in. The platform package hides recharge and gift, and
		// for readType 1 also hides shelf, share and restart.
		if (Constant.packageType != PackageType.PLATFORM) {
			if (Constant.mode == 1) {
				rechargeLayout.setVisibility(View.GONE);
			} else {
				rechargeLayout.setVisibility(View.VISIBLE);
			}

			giftLayout.setVisibility(View.VISIBLE);
			addShelfLayout.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
			restartLayout.setVisibility(View.VISIBLE);
			payLayout.setVisibility(View.GONE);

			if (Util.isLoggedIn()) {
				flowerLayout.setVisibility(View.GONE);
			} else {
				flowerLayout.setVisibility(View.VISIBLE);
			}
		} else {
			rechargeLayout.setVisibility(View.GONE);
			giftLayout.setVisibility(View.GONE);
			if (readType == 1) {
				addShelfLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
				restartLayout.setVisibility(View.GONE);
			} else {
				addShelfLayout.setVisibility(View.VISIBLE);
				restartLayout.setVisibility(View.VISIBLE);
			}
		}

		settingsLayout = (LinearLayout) findViewById(R.id.read_settings);
		settingsLayout.setOnClickListener(new SettingsClickListener(this));

		bgLayout = (LinearLayout) findViewById(R.id.read_settings_panel);
		speed1Layout = (LinearLayout) findViewById(R.id.read_speed1);
		speed2Layout = (LinearLayout) findViewById(R.id.read_speed2);
		speed3Layout = (LinearLayout) findViewById(R.id.read_speed3);
		speed4Layout = (LinearLayout) findViewById(R.id.read_speed4);
		speed5Layout = (LinearLayout) findViewById(R.id.read_speed5);
		defaultModeLayout = (LinearLayout) findViewById(R.id.read_default_mode);

		theme1Icon = (ImageView) findViewById(R.id.read_speed1_icon);
		theme1Text = (TextView) findViewById(R.id.read_speed1_text);
		theme2Icon = (ImageView) findViewById(R.id.read_speed2_icon);
		theme2Text = (TextView) findViewById(R.id.read_speed2_text);
		theme3Icon = (ImageView) findViewById(R.id.read_speed3_icon);
		theme3Text = (TextView) findViewById(R.id.read_speed3_text);
		theme4Icon = (ImageView) findViewById(R.id.read_speed4_icon);
		theme4Text = (TextView) findViewById(R.id.read_speed4_text);
		theme5Icon = (ImageView) findViewById(R.id.read_speed5_icon);
		theme5Text = (TextView) findViewById(R.id.read_speed5_text);

		defaultIcon = (ImageView) findViewById(R.id.read_default_icon);
		defaultText = (TextView) findViewById(R.id.read_default_text);

		tabLayouts = new ArrayList<LinearLayout>();
		tabLayouts.add(defaultModeLayout);
		tabLayouts.add(speed1Layout);
		tabLayouts.add(speed2Layout);
		tabLayouts.add(speed3Layout);
		tabLayouts.add(speed4Layout);
		tabLayouts.add(speed5Layout);

		tabIcons = new ArrayList<ImageView>();
		tabIcons.add(defaultIcon);
		tabIcons.add(theme1Icon);
		tabIcons.add(theme2Icon);
		tabIcons.add(theme3Icon);
		tabIcons.add(theme4Icon);
		tabIcons.add(theme5Icon);

		tabTexts = new ArrayList<TextView>();
		tabTexts.add(defaultText);
		tabTexts.add(theme1Text);
		tabTexts.add(theme2Text);
		tabTexts.add(theme3Text);
		tabTexts.add(theme4Text);
		tabTexts.add(theme5Text);

		// Takes the local read count first. In net mode an 8578 request follows, and its reply
		// keeps the larger of the two counts.
		readCount = BookReadCountManager.getInstance().getCount(userId, bookId);

		if (Util.isNetMode()) {
			sendReadNumRequest(bookId);
		}

		rootFrame = (FrameLayout) findViewById(R.id.read_root);

		coverView = (ImageView) findViewById(R.id.read_cover);

		// The platform package fetches book details over HTTP. Other packages use a bundled share
		// thumbnail scaled to 72 by 72 and a fixed subtitle.
		if (Constant.packageType == PackageType.PLATFORM) {
			loadBookDetail();
		} else {
			shareThumb = BitmapFactory.decodeResource(getResources(), R.drawable.read_share_thumb);
			if (shareThumb != null) {
				shareThumb = Util.scaleBitmap(shareThumb, 72.0, 72.0);
			}
			shareSubtitle = getResources().getString(R.string.read_share_subtitle);
		}
	}

	public boolean shareToQq(String key) {
		// Opens a deep link built from a fixed prefix plus key. It returns false when starting the
		// activity throws, for example when nothing handles the link.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {

		}

		return false;
	}

	public void showShareDialog() {
		ShareDialog shareDialog = new ShareDialog(this);

		// The friend and cancel entries each receive the dialog along with this activity before it
		// is shown.
		shareDialog.builder();
		shareDialog.friendView.setOnClickListener(new ShareDialogWeixinListener(
				ReadStoryActivity.this, shareDialog));

		shareDialog.cancelView.setOnClickListener(new ShareDialogCancelListener(
				ReadStoryActivity.this, shareDialog));

		shareDialog.show();
	}

	public void shareToWeixin(final int scene) {
		try {

			WXWebpageObject webpage = new WXWebpageObject();
			// The shared page is the server's h5 reader for this book id, built from the stored
			// WebSrv host and port.
			webpage.webpageUrl = "http://"
					+ MyApplication.getInstance().preferences.getString("WebSrv", "")
					+ ":"
					+ MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0) + "/book/h5/read?id="
					+ bookIdText;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			// The description is the book name alone when there is no subtitle. With a subtitle,
			// scene 0 uses the subtitle plus a tagline, and other scenes prefix the book name and
			// a colon.
			String content = bookName;
			if (!TextUtils.isEmpty(shareSubtitle)) {
				if (scene == 0) {
					content = shareSubtitle + " 隔壁大书-可以玩的小说!";
				} else {
					content = bookName + ":" + shareSubtitle + " 隔壁大书-可以玩的小说!";
				}

			}
			msg.description = content;
			Bitmap thumbBmp = null;
			// Falls back to the launcher icon when no thumbnail was prepared, as in the platform
			// package.
			if (shareThumb != null) {
				thumbBmp = shareThumb;
			} else {
				thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
			}
			msg.thumbData = Util.bmpToByteArray(thumbBmp, false);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the current millis, so each request is distinct.
			req.transaction = "" + System.currentTimeMillis();
			req.message = msg;

			// Scene 0 targets a chat with the book name as title, and scene 1 the timeline with
			// the description as title. Other values leave req.scene unset.
			if (scene == 0) {
				msg.title = bookName;
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (scene == 1) {
				msg.title = content;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}

			// The reward request is sent and shared is set to 1 before the share is handed to
			// WeChat. This depends on the shareScene field, not on the scene argument.
			if (Util.isNetMode()) {
				if (shareScene != 0) {
					sendShareRewardRequest();
					BookPreRead.getInstance().bookDetail.shared = 1;
				}
			}

			// Remembers which badge onResume should show after the user returns from the share.
			pendingRefresh = shareScene;

			if (Constant.packageType != PackageType.PLATFORM) {
				if (shareScene != 0) {
					// On the Mi channel the ticket badge is used instead. Three tickets are added
					// locally while ticketcount is below setticket, and both ticketcount and the
					// stored share count rise on every share. Example: 5 tickets with ticketcount
					// 0 and setticket 1 gives 8 tickets, and later shares add none.
					if (Util.isMiChannel()) {
						pendingRefresh = 2;
						if (BookPreRead.getInstance().activityInfo.ticketcount < BookPreRead.getInstance().activityInfo.setticket) {
							long ticketCount = MiInfoManager.getInstance().getTicket(
									BookInfoConstant.BOOK_ID);
							ticketCount += 3l;
							MiInfoManager.getInstance().setTicket(BookInfoConstant.BOOK_ID, ticketCount);
							MyApplication.getInstance().userInfo.throughcard = ticketCount;
							ticketText.setText("穿越票(" + MyApplication.getInstance().userInfo.throughcard + ")票");
						}
						BookPreRead.getInstance().activityInfo.ticketcount = BookPreRead.getInstance().activityInfo.ticketcount + 1;
						int molecule = MiInfoManager.getInstance().getShareCount(
								BookInfoConstant.BOOK_ID);
						molecule++;
						MiInfoManager.getInstance().setShareCount(BookInfoConstant.BOOK_ID, molecule);
					}
				}
			}

			// The request is sent last, so any exception above skips it and is only printed.
			MyApplication.getInstance().wxApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendShareRewardRequest() {
		// Packet 8994 holds the shareScene byte and then the book id as a long. Long.valueOf
		// throws for a non-numeric bookIdText, and that exception reaches the caller.
		BytesWriter writer = new BytesWriter();
		writer.writeByte((byte) shareScene);
		writer.writeLong(Long.valueOf(bookIdText).longValue());

		sendRequest(writer.toByteArray(), 8994);
	}

	public void onShareRewardResponse(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);
			int reponse = reader.readUnsignedShort();
			// 20151 means the reward was granted, and the three longs after it are skipped. 20149
			// means the share limit is reached.
			if (reponse == 20151) {
				reader.readLong();
				reader.readLong();
				reader.readLong();
				if (Constant.packageType != PackageType.PLATFORM) {
					notifyShareReward();
				}

				// pendingRefresh is set just before it is tested, so scene 1 always posts event 18
				// with extra 2 and scene 3 with extra 3. Other scenes post nothing.
				if (shareScene == 1) {
					pendingRefresh = 1;
					LoginMsgBean msg = new LoginMsgBean(18);
					if (pendingRefresh == 1) {
						msg.setExtra(2);
					} else if (pendingRefresh == 2) {
						msg.setExtra(3);
					}
					EventBus.getDefault().post(msg);
				} else if (shareScene == 3) {
					pendingRefresh = 2;
					LoginMsgBean msg = new LoginMsgBean(18);
					if (pendingRefresh == 1) {
						msg.setExtra(2);
					} else if (pendingRefresh == 2) {
						msg.setExtra(3);
					}
					EventBus.getDefault().post(msg);
				}

			} else if (reponse == 20149) {
				showToast("您已经超过分享赠送最大次数");
			} else {

				showToast("获取分享赠送钱财失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void highlightTabButton(LinearLayout layout) {
		// Marks the row whose layout is the argument as selected (26 dp dot, 12 sp text) and every
		// other row as normal (22 dp, 10 sp). An argument not in the list leaves all six rows
		// normal.
		for (int i = 0; i < tabLayouts.size(); i++) {
			if (tabLayouts.get(i) == layout) {
				LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) tabIcons.get(i)
						.getLayoutParams();
				tempParams.width = DensityUtil.dip2px(ReadStoryActivity.this, 26);
				tempParams.height = DensityUtil.dip2px(ReadStoryActivity.this, 26);
				tabIcons.get(i).setLayoutParams(tempParams);
				tabIcons.get(i).setBackgroundResource(R.drawable.read_dot_selected);
				tabTexts.get(i).setTextSize(12);
				tabTexts.get(i).setTextColor(
						ReadStoryActivity.this.getResources().getColor(R.color.read_tab_selected));
			} else {
				LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) tabIcons.get(i)
						.getLayoutParams();
				tempParams.width = DensityUtil.dip2px(ReadStoryActivity.this, 22);
				tempParams.height = DensityUtil.dip2px(ReadStoryActivity.this, 22);
				tabIcons.get(i).setLayoutParams(tempParams);
				tabIcons.get(i).setBackgroundResource(R.drawable.read_dot_normal);
				tabTexts.get(i).setTextSize(10);
				tabTexts.get(i).setTextColor(
						ReadStoryActivity.this.getResources().getColor(R.color.read_tab_normal));
			}
		}
	}

	public void saveReadSettings() {

		// Net mode writes the flags back into bits 18 to 23, stores the word on the user and sends
		// it as 8210. Offline mode stores the mode and interval through BookUtil.
		if (Util.isNetMode()) {
			settingBitSet.set(23, isDefaultMode);
			settingBitSet.set(18, isThemeOne);
			settingBitSet.set(19, isThemeTwo);
			settingBitSet.set(20, isThemeThree);
			settingBitSet.set(21, isThemeFour);
			settingBitSet.set(22, isThemeFive);
			settingBits = Util.toLong(settingBitSet);
			MyApplication.getInstance().userInfo.setSetting(settingBits);
			sendSettingRequest(settingBits);
		} else {
			if (isDefaultMode) { // 默认模式
				bookManager.mode = 2;
			} else {
				bookManager.mode = 1;
			}
			BookUtil.setReadMode(bookManager.mode);

			// The last true speed flag wins. With no speed flag, as in default mode, 0 is stored;
			// speed four, for example, stores 1000.
			int interval = 0;

			if (isThemeOne) {
				interval = 3500;
			}
			if (isThemeTwo) {
				interval = 2500;
			}
			if (isThemeThree) {
				interval = 1500;
			}
			if (isThemeFour) {
				interval = 1000;
			}
			if (isThemeFive) {
				interval = 500;
			}

			BookUtil.setAutoInterval(interval);
		}

	}

	public void sendSettingRequest(long settings) {
		// Packet 8210 carries the whole setting word. The 8211 reply with code 10252 stores the
		// server's copy.
		BytesWriter writer = new BytesWriter();
		writer.writeLong(settings);

		sendRequest(writer.toByteArray(), 8210);

	}

	@Override
	public void onPacketReceived(byte[] data, int type) {
		// Routes replies by packet type. Each type here is one above the request code that asked
		// for it, and unknown types are ignored.
		if (type == 8519) {
			onChapterListReceived(data, type);
		} else if (type == 8529) {
			onChargeInfoReceived(data, type);
		} else if (type == 8521) {
			onFlowersReceived(data, type);
		} else if (type == 8531) {
			onBuyBookResponse(data, type);
		} else if (type == 8551) {
			onRecordInfoReceived(data, type);
		} else if (type == 8583) {
			onRecordUpdate(data, type);
		} else if (type == 8593) {
			onRestartResponse(data, type);
		} else if (type == 8585) {
			onRecordUploaded(data, type);
		} else if (type == 8577) {
			onReadNumResponse(data, type);
		} else if (type == 8579) {
			onReadNumUpdated(data, type);
		} else if (type == 8211) {
			onSettingResponse(data, type);
		} else if (type == 8995) {
			onShareRewardResponse(data, type);
		} else if (type == 8997) {
			onOrderResponse(data, type);
		} else if (type == 8983) {
			onRechargeResponse(data, type);
		} else if (type == 8963) {
			onProfileResponse(data, type);
		}
	}

	@Override
	public void onNetEvent(int errCode) {
		// For requests sent here, the error code equals the failing request's code. Failures while
		// loading the book or its record close the reader, and the others only show a toast. The
		// loading dialog is dismissed for every code.
		if (errCode == 8504) {
			finish();
		} else if (errCode == 8518) {
			showToast("获取章节失败");
		} else if (errCode == 8520) {
			showToast("打赏失败");
		} else if (errCode == 8528) {
			showToast("获取书籍的收费信息失败");
		} else if (errCode == 8530) {
			showToast("购书失败");
		} else if (errCode == 8536) {
			finish();
			showToast("获取书籍失败，请重试");
		} else if (errCode == 8514) {
			finish();
			showToast("获取书籍失败，请重试");
		} else if (errCode == 8550) {
			showToast("获得读书版本失败,请重试");
			finish();
		} else if (errCode == 8582) {
			showToast("获得读书进度失败,请重试");
			finish();
		} else if (errCode == 8592) {
			showToast("重新开始或者穿越失败, 请检查网络设置");
		}

		loadingDialog.dismiss();
	}

	public BookItem getNextBookItem() {
		// Returns a deepCopy of the manager's current item, or null once the manager is finished
		// or the copy throws. Callers treat null as nothing more to show.
		BookItem bookItem = null;
		if (!bookManager.isFinished()) {
			try {
				bookItem = bookManager.currentItem.deepCopy();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}

		return bookItem;
	}

	public void loadMoreItems() {
		// Advances the manager only when it is not finished and the current item's showState is
		// not 2. An item in state 2 stays current until other calls move the manager on.
		if (!bookManager.isFinished() && bookManager.currentItem.showState != 2) {
			bookManager.dispatchCurrent();
		}
	}

	public void onChapterReached(int option, BookItem bookItem) {

		if (bookManager != null && bookManager.soundOn) {
			SoundHelper.getInstance(ReadStoryActivity.this).play(R.raw.chapter, this);
		}

		// option -1 means no choice has been made on this item yet. The choice is recorded, the
		// manager follows it, a placeholder row is appended, and message 1000 is queued after 500
		// ms in auto mode or at once otherwise.
		if (bookItem.option == -1) {

			bookItem.option = option;

			bookManager.selectOption(option);

			BookItem moreItem = new BookItem();
			moreItem.showState = 100;
			bookItems.add(moreItem);
			adapter.notifyDataSetChanged();

			listView.setSelection(bookItems.size() - 1);

			if (bookManager.mode == 1) {
				handler.sendEmptyMessageDelayed(1000, 500);
			} else {
				handler.sendEmptyMessage(1000);
			}

			// The read count is reloaded and incremented, so a stored 4 becomes 5. Net mode sends
			// it as 8576 and the reply keeps the larger value; offline mode saves it at once.
			readCount = BookReadCountManager.getInstance().getCount(userId, bookId);
			readCount++;

			if (Util.isNetMode()) {
				sendUnlockRequest(bookId, readCount);
			} else {
				BookReadCountManager.getInstance().setCount(userId, bookId, readCount);
			}

			if (Util.isNetMode()) {
				LogReport.getInstance().reportEvent("action", null, "btn_game_firt_choice", bookId);
			}
		} else {

			// The item already has a choice. Platform net mode with readType 0 shows the ticket
			// dialog. Other read types send restart type 1 with the manager's saved paths, or
			// reload when the index is negative. Platform offline opens registration, and other
			// packages show the ticket dialog.
			if (Constant.packageType == PackageType.PLATFORM) {

				if (Util.isNetMode()) { // 开启网络模式
					if (readType == 0) {
						// The isShowing check keeps a second ticket dialog from stacking on the
						// first.
						if (ticketPopup == null || !ticketPopup.isShowing()) {
							showBuyTicketDialog(bookItem);
						}
					} else {
						if (bookItem.index >= 0) {
							boolean result = bookManager.saveSelection(bookItem);
							if (result) {
								String jsonStr = MyApplication.getInstance().gson.toJson(bookManager.selectedPaths);
								sendRestartRequest((byte) 1, bookManager.selectedIndex, jsonStr);
							} else {
								showToast("穿越失败");
							}
						} else {
							showToast("穿越参数错误");
							refreshBookData();
						}
					}
				} else { // 没有网络模式
					openActivity(RegisterActivity.class);
				}
			} else {
				if (ticketPopup == null || !ticketPopup.isShowing()) {
					showBuyTicketDialog(bookItem);
				}
			}
		}
	}

	public void appendBookItems() {

		BookItem bookItem = getNextBookItem();

		if (bookItem != null) {
			int positionCount = 0;
			// Auto mode (1) adds at most one row per call and then asks the manager to advance.
			if (bookManager.mode == 1) {
				// actionType 3 ends the story. handleEnd runs, the ending row is inserted before
				// the placeholder, and the placeholder is removed. Example: [A, P] becomes [A, E,
				// P] and then [A, E].
				if (bookItem.actionType == 3) {
					bookManager.handleEnd();
					BookItem lastBookItem = getNextBookItem();
					bookItems.add(bookItems.size() - 1, lastBookItem);
					bookItems.remove(bookItems.size() - 1);
					adapter.notifyDataSetChanged();
				} else {
					if (bookItems.size() > 0) {
						bookItems.add(bookItems.size() - 1, bookItem);
					} else {
						bookItems.add(bookItem);
					}
					// Rows in showState 2, 3 or 4 stop the flow, so the placeholder is removed,
					// and state 4 also removes the row before the new one. Example: [A, P] plus X
					// in state 4 gives [A, X, P], then [A, X], then [X].
					if (bookItem.showState == 2 || bookItem.showState == 3
							|| bookItem.showState == 4) {
						bookItems.remove(bookItems.size() - 1);
						if (bookItem.showState == 4) {
							if ((bookItems.size() - 2) >= 0 && (bookItems.size() - 2) < bookItems.size()) {
								bookItems.remove(bookItems.size() - 2);
							}
						}
					}
					adapter.notifyDataSetChanged();
					loadMoreItems();
				}
			} else if (bookManager.mode == 2) {
				if (bookItems.get(bookItems.size() - 1).showState == 100) {
					bookItems.remove(bookItems.size() - 1);
				}
				boolean noMore = true;
				positionCount = bookItems.size();
				// Each plain row is marked selected, added, and followed by an advance. The loop
				// exits on null, state 2 or state 4, or after it handles and adds a row with
				// actionType 2, actionType 3, or a conditional 5 whose mcontinue is -1.
				while (noMore) {
					BookItem newItem = getNextBookItem();
					if (newItem == null || newItem.showState == 2 || newItem.showState == 4) {
						// A state-2 item after a state-1 row runs handleOptions and adds the
						// resulting item. After another state-2 row, a copy of the current item is
						// kept first; if handleOptions leads to the same index, nothing is added
						// and that copy becomes the current item again.
						if (newItem != null && newItem.showState == 2) {
							BookItem lastItem = null;
							if (bookItems != null && bookItems.size() > 0) {
								lastItem = bookItems.get(bookItems.size() - 1);
							}
							if (lastItem != null && lastItem.showState == 1) {
								bookManager.handleOptions();
								BookItem tempItem = getNextBookItem();
								tempItem.itemSelectState = true;
								bookItems.add(tempItem);
							} else if (lastItem != null && lastItem.showState == 2) {
								BookItem lastItemNew = getNextBookItem();
								bookManager.handleOptions();
								BookItem tempItem = getNextBookItem();
								if (tempItem.index != lastItem.index) {
									tempItem.itemSelectState = true;
									bookItems.add(tempItem);
								} else {
									bookManager.currentItem = lastItemNew;
								}
							}
						}
						break;
					} else if (newItem.actionType == 2) {
						bookItems.add(newItem);
						bookManager.handleOptions();
						newItem = getNextBookItem();
						if (newItem == null) { // past the free limit the walk ends: the locked row stays last
							break;
						}
						noMore = false;
					} else if (newItem.actionType == 3) {
						bookManager.handleEnd();
						newItem = getNextBookItem();
						noMore = false;
					} else if (newItem.actionType == 5 && newItem.mcontinue == -1) {
						bookManager.handleConditional();
						noMore = false;
					}

					newItem.itemSelectState = true;
					bookItems.add(newItem);

					if (noMore) {
						loadMoreItems();
					}

				}
				adapter.notifyDataSetChanged();

				listView.setSelection(positionCount);
				return;
			}
		}
	}

	public void restartItemList() {
		// Clears the rows and re-seeds the placeholder only when the manager still has an item,
		// then lets appendBookItems fill in from the current item.
		bookItems.clear();

		BookItem bookItem = getNextBookItem();
		if (bookItem != null) {
			BookItem moreItem = new BookItem();
			moreItem.showState = 100;
			bookItems.add(moreItem);
		}

		adapter.notifyDataSetChanged();
		listView.setSelection(bookItems.size() - 1);
		appendBookItems();
	}

	public void showPreviousItems() {

		// Rebuilds the list from the manager's pathList with every row marked selected. A trailing
		// state-1 row gets a placeholder after it, and message 1000 is queued after 800 ms when
		// the list ends in state 1 or a placeholder. A trailing state-4 row is scrolled to
		// instead.
		for (int i = 0; i < bookManager.pathList.size(); i++) {
			bookManager.pathList.get(i).itemSelectState = true;
		}
		bookItems.clear();
		bookItems.addAll(bookManager.pathList);
		if (bookItems != null && bookItems.size() > 0 && bookItems.get(bookItems.size() - 1).showState == 1) {
			BookItem moreItem = new BookItem();
			moreItem.showState = 100;
			bookItems.add(moreItem);
		}
		adapter.notifyDataSetChanged();
		listView.setSelection(bookItems.size() - 1);
		if (bookItems != null && bookItems.size() > 0
				&& (bookItems.get(bookItems.size() - 1).showState == 1 ||
				bookItems.get(bookItems.size() - 1).showState == 100)) {
			handler.sendEmptyMessageDelayed(1000, 800);
		}

		if (bookItems != null && bookItems.size() > 0 && bookItems.get(bookItems.size() - 1).showState == 4) {
			// Position size is the last item row, because the header occupies position 0.
			listView.smoothScrollToPosition(bookItems.size());
		}
	}

	public void onRestartReadClicked() {

		// Platform net mode with readType 0 shows the restart popup; other read types reset the
		// selection and send restart type 0. Platform offline restarts free books locally with no
		// server call and sends paid ones to registration. Other packages ask for confirmation
		// first.
		if (Constant.packageType == PackageType.PLATFORM) {
			if (Util.isNetMode()) { // 开启网络模式
				if (readType == 0) {
					if (buyPopup == null || !buyPopup.isShowing()) {
						showBuyCoinDialog();
					}
				} else {
					boolean result = bookManager.resetSelection();
					if (result) {
						String jsonStr = MyApplication.getInstance().gson.toJson(bookManager.selectedPaths);
						sendRestartRequest((byte) 0, bookManager.selectedIndex, jsonStr);
					}
				}
			} else { // 没有网络模式
				if (isFree == 1) {
					bookManager.resetSelectionQuietly();
					restartBookData();
				} else {
					openRegister();
				}
			}
		} else {
			AlertDialog dialog = new AlertDialog(ReadStoryActivity.this).builder().setTitle("确定重新开始吗？")
					.setMsg("为更好的阅读体验，您的读书记录将会被清除。").setPositiveButton("确定", new RestartConfirmListener(this))
					.setNegativeButton("取消", new RestartCancelListener(this));
			dialog.show();
			LogReport.getInstance().reportSingleEvent("action", null, "single_btn_read_restart", -1l);
		}
	}

	public void showUnfinishedDialog() {
		AlertDialog dialog = new AlertDialog(ReadStoryActivity.this).builder().setTitle("未完待续")
				.setMsg("您可以等待更新或者穿越到其他分支").setPositiveButton("确定", new UnfinishedConfirmListener(this));
		dialog.show();
	}

	public void updateSoundState() {
		if (bookManager.soundOn) {
			SoundHelper.getInstance(ReadStoryActivity.this).resume();
		} else {
			SoundHelper.getInstance(ReadStoryActivity.this).pause();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sound is paused whatever soundOn says; onResume resumes it only when soundOn is true.
		SoundHelper.getInstance(ReadStoryActivity.this).pause();

		// Puts back the timeout that onResume read.
		restoreScreenTimeout();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (bookManager != null && bookManager.soundOn) {
			SoundHelper.getInstance(ReadStoryActivity.this).resume();
		}

		// Keeps the screen from turning off for at least five minutes while reading.
		disableScreenTimeout();

		// The ticket count is redrawn on every resume for users who are not logged in.
		if (!Util.isLoggedIn()) {
			ticketText.setText("穿越票(" + MyApplication.getInstance().userInfo.throughcard + ")张");
		}

		// A badge queued by shareToWeixin is shown once and then cleared.
		if (pendingRefresh != 0) {
			showLevelBadge(pendingRefresh);
			pendingRefresh = 0;
		}

		// Returning after more than 60000 ms in the background posts event 22. Example:
		// backRunTime 10000 and foregRunTime 75000 give 65000, which posts it, while a gap of
		// 45000 would not.
		if (Constant.packageType != PackageType.PLATFORM && !Util.isAppInBackground(ReadStoryActivity.this)) {
			if (MyApplication.getInstance().isBackRun) {
				MyApplication.getInstance().isBackRun = false;
				LogUtil.log("MyApplication.getInstance().isBackRun = " + MyApplication.getInstance().isBackRun);
				MyApplication.getInstance().foregRunTime = DateUtils.currentTimeMillis();
				LogUtil.log("MyApplication.getInstance().foregRunTime = " + MyApplication.getInstance().foregRunTime);
				long subTime = MyApplication.getInstance().foregRunTime - MyApplication.getInstance().backRunTime;
				LogUtil.log("MyApplication.getInstance().backRunTotalTime = " + subTime);
				if (subTime > 60000) {
					EventBus.getDefault().post(new LoginMsgBean(22));
				}
			}
		}
	}

	/** 隐藏或显示状态栏 */
	private void setFullscreen(boolean isFullscreen) {
		if (isFullscreen) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	public void initViews() {

		// Non-platform packages set the bundled book's name, cover, free chapters, user and buy
		// state before the list and manager are built, because loadBookData reads them.
		if (Constant.packageType != PackageType.PLATFORM) {
			initDefaultBook();
		}

		bookItems = new ArrayList<BookItem>();
		BookItem bookItem = new BookItem();
		bookItem.showState = 100;
		bookItems.add(bookItem);

		// A loaded BookStyleRead skin is used only in the platform package; applyBackground reads
		// the same singleton.
		BookStyleRead bookStyle = null;
		if (BookStyleRead.getInstance().styleLoaded) {
			bookStyle = BookStyleRead.getInstance();
		}
		if (Constant.packageType != PackageType.PLATFORM) {
			bookStyle = null;
		}

		adapter = new BookItemNewStyleAdapter2(ReadStoryActivity.this, bookItems, 16, bookStyle);
		applyBackground();
		listView.setAdapter(adapter);

		// With no usable id in the platform package, message 1003 carries the error text and
		// bookManager stays null.
		if (bookId <= 0 && Constant.packageType == PackageType.PLATFORM) {
			Message message = handler.obtainMessage(1003);
			message.obj = "获取BOOK ID失败";
			handler.sendMessage(message);
		} else {
			// The stored sound preference only picks the icon here; bookManager.soundOn is not
			// changed.
			boolean soundOn = BookUtil.isSoundOn();
			bookManager = BookManager.getInstance();
			if (!soundOn) { // 静音
				soundIcon.setBackgroundResource(R.drawable.read_sound_off);
			} else { // 播放
				soundIcon.setBackgroundResource(R.drawable.read_sound_on);
			}
			bookManager.status = 1;
			if (Constant.packageType == PackageType.PLATFORM) {
				if (BookPreRead.getInstance().bookDetail.vip == 0) {
					payLayout.setVisibility(View.GONE);
				} else {
					payLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// Other packages start BackgroundLoadThread with this activity.
				Thread booksBackgroundLoadThread = new Thread(new BackgroundLoadThread(this));
				booksBackgroundLoadThread.start();
			}

			// openType 2 always posts to the collection. openType 0 posts only when net mode finds
			// the book already on the shelf; otherwise it updates the local read time and posts
			// event 14.
			if (openType == 2) {
				fetchCollection();
			} else if (openType == 0) {
				String account = MyApplication.getInstance().preferences.getString("Account", "");
				boolean isAdded = false;
				if (Util.isNetMode()) {
					try {
						// 先判断书架中是否有此本书
						isAdded = BookShelfManager.getInstance().isInShelf(account, Integer.valueOf(bookIdText),
								1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						isAdded = BookShelfManager.getInstance().isInShelf(account, Integer.valueOf(bookIdText),
								0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (isAdded && Util.isNetMode()) {
					fetchCollection();
				} else {
					try {
						BookShelfManager.getInstance().updateReadTime(account, Integer.valueOf(bookIdText),
								0);
						EventBus.getDefault().post(new LoginMsgBean(14));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The book identity from BookPreRead replaces the intent values before loadBookData
			// builds the manager's state from local records.
			bookId = BookPreRead.getInstance().bookDetail.bookId;
			bookCompress = BookPreRead.getInstance().bookDetail.compress;
			bookCryptoId = BookPreRead.getInstance().bookDetail.cryptoId;
			bookAccount = BookPreRead.getInstance().bookDetail.account;
			loadBookData();
		}

	}

	public void playBackgroundMusic() {
		// Only the STAY and DREAM packages have music. The matching book asset must be readable
		// before its track is looped and the sound state applied, and a missing asset closes the
		// reader.
		if (Constant.packageType == PackageType.STAY) {
			byte[] cryptoBytes = readAssetBytes("stay.book");
			if (cryptoBytes != null) {
				SoundHelper.getInstance(ReadStoryActivity.this).playMusic("music053_stay.mp3", true, true);
				updateSoundState();
			} else {
				showToast("解析单本书籍错误");
				finish();
			}
		} else if (Constant.packageType == PackageType.DREAM) {
			byte[] cryptoBytes = readAssetBytes("dream.book");
			if (cryptoBytes != null) {
				SoundHelper.getInstance(ReadStoryActivity.this).playMusic("music054_dream.mp3", true, true);
				updateSoundState();
			} else {
				showToast("解析单本书籍错误");
				finish();
			}
		}
	}

	public void initDefaultBook() {

		// read_free_chapters must hold an integer, because parseInt throws otherwise.
		chapterIndex = Integer.parseInt(getResources().getString(R.string.read_free_chapters));

		bookName = getResources().getString(R.string.read_book_name);
		bookCover = "drawable://R.drawable.read_single_cover";

		// This local bookId shadows the field, so the Mi lookups use BookPreRead's id.
		long bookId = BookPreRead.getInstance().bookDetail.bookId;
		// userId is the stored Mi account id when getLong finds one rather than its default, and
		// notaccount otherwise. A login then overrides it from BookUtil.
		long uid = MyApplication.getInstance().preferences.getLong("MIACCOUNT", -1);
		if (uid != -1) {
			userId = uid + "";
		} else {
			userId = "notaccount";
		}

		if (Util.isLoggedIn()) {
			userId = BookUtil.getUserId();
			isBought = BookPreRead.getInstance().bookPrice.isBuy;
		} else if (Util.isMiChannel()) {
			long throughcard = MiInfoManager.getInstance().getTicket(bookId);
			MyApplication.getInstance().userInfo.throughcard = throughcard;
			isBought = (byte) MiInfoManager.getInstance().getBuyState(bookId);
			MyApplication.getInstance().editor.putString("Account", "");
			MyApplication.getInstance().editor.commit();
		}
	}

	public byte[] readAssetBytes(String fileName) {
		byte[] data = null;
		// Sizes the buffer from available() and fills it with readFully, returning null when
		// opening or sizing fails. try-with-resources closes the stream.
		try (InputStream is = getResources().getAssets().open(fileName)) {
			int length = is.available();
			data = new byte[length];
			new DataInputStream(is).readFully(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	public void applyBackground() {
		RelativeLayout frame = (RelativeLayout) findViewById(R.id.read_frame);
		RelativeLayout separator = (RelativeLayout) findViewById(R.id.read_top_frame);

		BookStyleRead style = BookStyleRead.getInstance();
		// Without a loaded style, the bundled background and separator are used. With one, the
		// decoded images replace them, and the separator is hidden when there is no foreground. A
		// decode failure is printed and leaves the later steps undone.
		if (style == null || !style.styleLoaded) {
			frame.setBackgroundResource(R.drawable.read_bg);
			separator.setBackgroundResource(R.drawable.read_separator);
		} else {
			try {
				final Bitmap background = FileUtil.decodeBitmap(style.bgPath);
				frame.setBackgroundDrawable(new BitmapDrawable(background));
				if (style.hasForeground) {
					final Bitmap top = FileUtil.decodeBitmap(style.foregroundPath);
					separator.setVisibility(View.VISIBLE);
					separator.setBackgroundDrawable(new BitmapDrawable(top));
				} else {
					separator.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void loadReadRecord() {
		// Net mode only. Compares the local record for the current branch with the server state
		// last learned in onRecordInfoReceived.
		if (Util.isNetMode()) {// 开启网络模式
			try {
				BookRecord record = DbUtil.getRecord(userId, bookId,
						bookManager.branchVersion, readType);
				// No local record means nothing to sync, but the finally block still queues 1101.
				if (record == null) {
					return;
				}
				// With the same branch version as the server, the local position is uploaded, and
				// sendRecordUpdate skips an unchanged payload. With a different version, a
				// differing time downloads the server record and equal times do nothing.
				if (bookManager.branchVersion == this.currentRecordId) {
					sendRecordUpdate(record.getCurrent(), record.getPath(), record.getRead_flag());
				} else {
					if (record.lasttime > this.lastRecordTime) {
						requestRecordRefresh();
					} else if (record.lasttime < this.lastRecordTime) {
						requestRecordRefresh();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Message 1101 is queued 5000 ms later on every net-mode call, even after an early
				// return or an exception.
				handler.sendEmptyMessageDelayed(1101, 5000);
			}
		}
	}

	public void refreshBookData() {
		// Net mode posts PostRetryRunnable; offline mode queues message 1102.
		if (Util.isNetMode()) {
			postRetry();
		} else {
			handler.sendEmptyMessage(1102);
		}
	}

	public void openRegister() {
		openActivity(RegisterActivity.class);
	}

	public void loadBookData() {
		// The local branch version for this user, book and read type becomes both the manager's
		// branch and currentRecordId.
		bookManager.branchVersion = DbUtil.getBranchVersion(userId, bookId, readType);
		this.currentRecordId = bookManager.branchVersion;

		bookManager.setVersion(readType);
		bookManager.restoreRecord(DbUtil.getRecord(userId, bookId, bookManager.branchVersion, readType));

		// Owned books get no chapter limit; otherwise chapterIndex is the limit. Example:
		// chapterIndex 5 with isBought 0 gives freeLimit 5.
		bookManager.freeLimit = isBought == 1 ? Integer.MAX_VALUE : chapterIndex;

		// A record sitting on the start item re-enters it and queues 1002. Otherwise reading
		// begins from the start id and 1004 is queued.
		if (bookManager.loaded) {
			int startId = bookManager.getStartId();
			if (bookManager.recordData.currentItem == startId) {
				bookManager.enterItem(startId);
				handler.sendEmptyMessage(1002);
			} else {
				bookManager.beginReading(startId);
				handler.sendEmptyMessage(1004);
			}

			// Then syncs with the server record, which also starts the 1101 cycle.
			loadReadRecord();
		} else {
			// A parse failure reaches the handler one second later as 1003, with a text naming
			// this method.
			Message message = handler.obtainMessage(1003);
			message.obj = "解析书本失败 loadBookData";
			handler.sendMessageDelayed(message, 1000);
		}
	}
	
	public void restartBookData() {
		// Reloads the branch like loadBookData after a restart. First it clears the chapter names;
		// after restoring, it clears every item's selection, the adapter's animated position and
		// the manager's finished and limit flags. It does not touch currentRecordId or freeLimit
		// and does not sync with the server.
		if(bookManager.chapterNames != null) {
			bookManager.chapterNames.clear();
		}
		bookManager.branchVersion = DbUtil.getBranchVersion(userId, bookId, readType);

		bookManager.setVersion(readType);
		bookManager.restoreRecord(DbUtil.getRecord(userId, bookId, bookManager.branchVersion, readType));

		for (Integer key : bookManager.itemMap.keySet()) {
			bookManager.itemMap.get(key).itemSelectState = false;
			isBuyDialogShown = false;
		}

		adapter.animatedPosition = -1;
		bookManager.finished = false;
		bookManager.limitReached = false;
		
		if (bookManager.loaded) {
			int startId = bookManager.getStartId();
			if (bookManager.recordData.currentItem == bookManager.getStartId()) {
				bookManager.enterItem(startId);
				handler.sendEmptyMessage(1002);
			} else {
				bookManager.beginReading(startId);
				handler.sendEmptyMessage(1004);
			}
		} else {
			Message message = handler.obtainMessage(1003);
			message.obj = "解析书本失败 restartBookData";
			handler.sendMessageDelayed(message, 1000);
		}
	}

	public void onChapterListReceived(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			// 20062 carries the chapter list. The leading long is skipped, and up to 8192
			// characters of JSON give chapterid and chaptername pairs.
			int resp = reader.readUnsignedShort();
			if (resp == 20062) {
				bookManager.chapterList.clear();
				reader.readLong();
				String jsonStr = reader.readString(8192);
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONArray array = new JSONArray(jsonStr);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = new JSONObject(array.getString(i));
							int chapterId = object.getInt("chapterid");
							String chapterName = object.getString("chaptername");
							Chapter chapter = new Chapter();
							chapter.id = chapterId;
							chapter.name = chapterName;
							bookManager.chapterList.add(chapter);

						}
					}
				}

				// Prices come from chapterMap, which the 8529 reply fills. Only chapters already
				// present there get charge flag, mode and price.
				for (int i = 0; i < bookManager.chapterList.size(); i++) {
					Chapter temp = bookManager.chapterList.get(i);
					if (bookManager.chapterMap.containsKey(temp.id)) {
						bookManager.chapterList.get(i).chargeFlag = bookManager.chapterMap.get(temp.id).chargeFlag;
						bookManager.chapterList.get(i).chargeMode = bookManager.chapterMap.get(temp.id).chargeMode;
						bookManager.chapterList.get(i).price = bookManager.chapterMap.get(temp.id).price;
					}
				}

				refreshBuyBookList();
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(resp));
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The loading dialog shown by showBuyChapterPopup is closed here whatever happened.
			loadingDialog.dismiss();
		}
	}

	public void sendFlowers(long flowerCount) {
		// Packet 8520 holds the book id and the flower count, both as longs. The loading dialog
		// stays up until the reply or an error.
		loadingDialog.show("加载中...");

		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeLong(flowerCount);

		sendRequest(writer.toByteArray(), 8520);
	}

	public void onFlowersReceived(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int resp = reader.readUnsignedShort();
			// 20064 returns the new flower balance, plays the flower overlay and posts event 12.
			// 20063 shows the server's message, and other codes are silent.
			if (resp == 20064) {
				long flowers = reader.readLong();
				MyApplication.getInstance().userInfo.setFlowers(flowers);
				showFlowerAnimation();
				EventBus.getDefault().post(new LoginMsgBean(12));
			} else if (resp == 20063) {
				showToast(MyApplication.getInstance().getErrorMessage(resp));
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog.dismiss();
		}
	}

	public void clearBookList() {
		// Resets the list to the single placeholder row.
		bookItems.clear();
		BookItem item = new BookItem();
		item.showState = 100;
		bookItems.add(item);
		adapter.notifyDataSetChanged();
	}

	public void sendBuyBookRequest(long bookId, int chapterId, int count) {
		loadingDialog.show("加载中...");

		// Packet 8530 holds the book id, chapter id, count and BookPreRead's price id. Event 11
		// sends chapter 0 and count 0.
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeInt(chapterId);
		writer.writeInt(count);
		writer.writeLong(BookPreRead.getInstance().bookPrice.priceId);

		sendRequest(writer.toByteArray(), 8530);
	}

	public void onBuyBookResponse(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int resp = reader.readUnsignedShort();
			// For 20069, the book id, two ints and a 48-character string are skipped. Then money,
			// flowers and tickets replace the user's balances.
			if (resp == 20069) {
				reader.readLong();
				reader.readInt();
				reader.readInt();
				reader.readString(48);
				long money = reader.readLong();
				long flowers = reader.readLong();
				long through = reader.readLong();

				MyApplication.getInstance().userInfo.setMoney(money);
				MyApplication.getInstance().userInfo.setFlowers(flowers);
				MyApplication.getInstance().userInfo.setThroughcard(through);

				// isBought is set, but bookManager.freeLimit keeps its value until loadBookData
				// runs again.
				isBought = 1;
				isBuyDialogShown = false;

				showToast("订阅成功");

				// The book is added to the server shelf if it is missing there, without closing
				// the reader, and event 10 goes out.
				String account = MyApplication.getInstance().preferences.getString("Account", "");
				if (!BookShelfManager.getInstance().isInShelf(account, Integer.valueOf(bookIdText).intValue(), 1)) {
					addBookToShelf(false);
				}
				EventBus.getDefault().post(new LoginMsgBean(10));
			} else if (resp == 20139) {
				showToast("活动已过期");
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(resp));
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog.dismiss();
		}
	}

	public void refreshBuyBookList() {
		// Builds a fresh adapter over the current chapter list and the shared quantity map, then
		// refreshes the totals.
		buyAdapter = new BuyBookAdapter(ReadStoryActivity.this, bookManager.chapterList,
				buyQuantities);
		buyListView.setAdapter(buyAdapter);
		updateBuyTotal();
	}

	public void updateBuyTotal() {
		// Sums every non-null quantity; for example, {3:2, 7:1} shows 3. It also shows the
		// balance, and shows the totals row only when prices have been loaded into chapterMap.
		int total = 0;
		if (buyQuantities.size() > 0) {
			for (Map.Entry<Integer, Integer> entry : buyQuantities.entrySet()) {
				if (entry.getValue() != null) {
					total += entry.getValue();
				}
			}
		}
		buyTotalText.setText(total + "");
		buyMoneyText.setText(MyApplication.getInstance().userInfo.money + "");
		if (bookManager.chapterMap.size() > 0) {
			buyTotalLayout.setVisibility(View.VISIBLE);
		} else {
			buyTotalLayout.setVisibility(View.GONE);
		}
	}

	public void showFlowerDialog() {
		// Inflates a new flower popup on every call and rebinds flowerCountText and flowerInput to
		// it, so events 9 and 15 act on the latest popup. The popup fills the root and is
		// focusable, so it takes key input while open.
		flowerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flowerView = flowerInflater.inflate(R.layout.read_pop_flower, null);
		flowerView.setFocusable(true);
		flowerView.setFocusableInTouchMode(true);
		flowerView.setOnKeyListener(new FlowerKeyListener(this));
		RelativeLayout root = (RelativeLayout) flowerView.findViewById(R.id.popup_root);
		root.setOnKeyListener(new FlowerRootKeyListener(this));

		TextView confirm = (TextView) flowerView.findViewById(R.id.read_flower_send);
		TextView minus = (TextView) flowerView.findViewById(R.id.read_pop_cancel);
		flowerCountText = (TextView) flowerView.findViewById(R.id.read_flower_count);
		flowerInput = (EditText) flowerView.findViewById(R.id.read_flower_input);
		TextView plus = (TextView) flowerView.findViewById(R.id.read_flower_plus);

		flowerCountText.setText(MyApplication.getInstance().userInfo.flowers + "");

		confirm.setOnClickListener(new FlowerSendListener(ReadStoryActivity.this));
		minus.setOnClickListener(new FlowerMinusListener(ReadStoryActivity.this));
		plus.setOnClickListener(new FlowerPlusListener(ReadStoryActivity.this));

		flowerPopup = new PopupWindow(flowerView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		flowerPopup.setFocusable(true);
		flowerPopup.showAtLocation((View) findViewById(R.id.read_root),
				Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	public void showBuyTicketDialog(BookItem bookItem) {
		// Inflates a new ticket popup on every call. Its hint, share and close rows and
		// ticketHintText replace the fields from any earlier popup, and event 13 later updates
		// them.
		ticketInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ticketView = ticketInflater.inflate(R.layout.read_pop_ticket, null);
		ticketView.setFocusable(true);
		ticketView.setFocusableInTouchMode(true);
		ticketView.setOnKeyListener(new TicketKeyListener(this));
		RelativeLayout root = (RelativeLayout) ticketView.findViewById(R.id.popup_root);
		root.setOnKeyListener(new TicketRootKeyListener(this));

		ticketBuyLayout = (RelativeLayout) ticketView.findViewById(R.id.read_ticket_buy);
		TextView confirm = (TextView) ticketView.findViewById(R.id.read_pop_confirm);
		TextView cancel = (TextView) ticketView.findViewById(R.id.read_pop_cancel);
		hintLayout = (LinearLayout) ticketView.findViewById(R.id.read_pop_hint);
		shareGiftLayout = (LinearLayout) ticketView.findViewById(R.id.read_pop_hint_close);
		shareTicketLayout = (LinearLayout) ticketView.findViewById(R.id.read_pop_share);
		giftMoneyText = (TextView) ticketView.findViewById(R.id.read_pop_gift_text);
		shareDescText = (TextView) ticketView.findViewById(R.id.popup_message);
		// The share hint shows while ticketcount is below setticket.
		if (BookPreRead.getInstance().activityInfo != null) {
			if (BookPreRead.getInstance().activityInfo.ticketcount < BookPreRead.getInstance().activityInfo.setticket) {
				hintLayout.setVisibility(View.VISIBLE);
			} else {
				hintLayout.setVisibility(View.GONE);
			}
		}
		giftMoneyText.setText("免费领取" + BookPreRead.getInstance().activityInfo.ticket + "张穿越票");
		shareDescText.setText("现在分享此书给你的好友\n即可免费获得" + BookPreRead.getInstance().activityInfo.ticket + "张穿越票");
		shareTicketLayout.setOnClickListener(new TicketShareListener(ReadStoryActivity.this));
		shareGiftLayout.setOnClickListener(new TicketCloseListener(ReadStoryActivity.this));
		confirm.setOnClickListener(new TicketBuyListener(ReadStoryActivity.this, bookItem));
		cancel.setOnClickListener(new TicketCancelListener(ReadStoryActivity.this));
		// In the platform package, the buy-tickets row shows when fewer than one ticket is left.
		// Other packages hide that row and label the confirm button as a purchase when the count
		// is zero or less.
		if (Constant.packageType == PackageType.PLATFORM) {
			if (MyApplication.getInstance().userInfo.throughcard < 1) {
				ticketBuyLayout.setVisibility(View.VISIBLE);
			} else {
				ticketBuyLayout.setVisibility(View.GONE);
			}
		} else {
			ticketBuyLayout.setVisibility(View.GONE);
			if (MyApplication.getInstance().userInfo.throughcard <= 0) {
				LogReport.getInstance().reportSingleEvent("action", null, "single_btn_read_show_buy_ticket", -1l);
				confirm.setText("购买");
			} else {
				confirm.setText("确定");
			}
		}

		ticketBuyLayout.setOnClickListener(new TicketRootClickListener(this));

		ticketHintText = (TextView) ticketView.findViewById(R.id.read_ticket_hint);
		ticketHintText.setText("重新开始需要花费1张穿越票，" + "您的穿越票还有" + MyApplication.getInstance().userInfo.throughcard + "张");
		ticketPopup = new PopupWindow(ticketView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ticketPopup.setFocusable(true);
		ticketPopup.showAtLocation((View) findViewById(R.id.read_root),
				Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	public void onEventMainThread(LoginMsgBean event) {
		// EventBus delivers each LoginMsgBean on the main thread. The message type picks the
		// action, and unknown types are ignored.
		switch (event.getMsgType()) {
		// After a login, reloads the user id and asks for the record version and the read count.
		case 1:
			userId = BookUtil.getUserId();
			requestReadVersion();
			sendReadNumRequest(bookId);
			break;

		case 2:
			finish();
			break;

		// Sends restart type 1 with the manager's selected paths and index.
		case 8: {
			String jsonStr = MyApplication.getInstance().gson.toJson(bookManager.selectedPaths);
			sendRestartRequest((byte) 1, bookManager.selectedIndex, jsonStr);// 穿越操作
			break;
		}

		case 9:
			flowerCountText.setText(MyApplication.getInstance().userInfo.flowers + "");
			break;

		case 11:
			sendBuyBookRequest(Long.valueOf(bookId).longValue(), 0, 0);
			break;

		// Needs the ticket dialog to have been built at least once. It updates that dialog's hint
		// and hides its buy row once tickets are above zero.
		case 13: {
			long throughcard = MyApplication.getInstance().userInfo.throughcard;
			ticketHintText.setText("重新开始需要花费1张穿越票，" + "您的穿越票还有" + throughcard + "张");
			if (throughcard > 0) {
				ticketBuyLayout.setVisibility(View.GONE);
			}
			break;
		}

		// Sends the count typed in the flower popup; changeFlowerInput keeps that count at 1 or
		// more.
		case 15:
			if (flowerPopup != null && flowerPopup.isShowing()) {
				flowerPopup.dismiss();
			}
			inputFlowers = Long.valueOf(flowerInput.getText().toString());
			sendFlowers(inputFlowers);
			break;
		// Counts one more money share and refreshes the buy popup; case 21 does the same for
		// ticket shares.
		case 20:
			BookPreRead.getInstance().activityInfo.moneycount = BookPreRead.getInstance().activityInfo.moneycount + 1;
			updateMoneyUi();
			break;

		case 21: {
			BookPreRead.getInstance().activityInfo.ticketcount = BookPreRead.getInstance().activityInfo.ticketcount + 1;
			int ticketCount = BookPreRead.getInstance().activityInfo.ticketcount;
			updateTicketUi();
			break;
		}

		default:
			break;
		}
	}

	private void updateMoneyUi() {
		// The two visibility checks run in turn, so the ticket check decides the hint's final
		// state.
		if (BookPreRead.getInstance().activityInfo != null) {
			if (BookPreRead.getInstance().activityInfo.moneycount < BookPreRead.getInstance().activityInfo.setmoney) {
				hintLayout.setVisibility(View.VISIBLE);
			} else {
				hintLayout.setVisibility(View.GONE);
			}
		}

		if (BookPreRead.getInstance().activityInfo != null) {
			if (BookPreRead.getInstance().activityInfo.ticketcount < BookPreRead.getInstance().activityInfo.setticket) {
				hintLayout.setVisibility(View.VISIBLE);
			} else {
				hintLayout.setVisibility(View.GONE);
			}
		}

		// Needs the buy popup's views, which showReadBuyPopup creates.
		coinText.setText(MyApplication.getInstance().userInfo.getMoney() + "");

		if (Util.isNetMode()) {
			// A zero price is always buyable; otherwise the balance must cover it. Example: 30
			// coins against a price of 50 gives -20, so the button offers a recharge.
			if ((originalPrice == 0 && bookPrice == 0) || (originalPrice > 0 && bookPrice == 0)) {
				canBuy = true;
			} else {
				canBuy = (MyApplication.getInstance().userInfo.getMoney() - bookPrice < 0) ? false : true;
			}

			if (canBuy) {
				buyActionText.setText("订阅");
			} else {
				buyActionText.setText("余额不足，去充值");
			}
		} else {
			buyActionText.setText("还没登录，去登录");
		}
	}

	private void updateTicketUi() {
		// Same as updateMoneyUi, except that only the ticket check sets the hint.
		if (BookPreRead.getInstance().activityInfo != null) {
			if (BookPreRead.getInstance().activityInfo.ticketcount < BookPreRead.getInstance().activityInfo.setticket) {
				hintLayout.setVisibility(View.VISIBLE);
			} else {
				hintLayout.setVisibility(View.GONE);
			}
		}

		coinText.setText(MyApplication.getInstance().userInfo.getMoney() + "");

		if (Util.isNetMode()) {
			if ((originalPrice == 0 && bookPrice == 0) || (originalPrice > 0 && bookPrice == 0)) {
				canBuy = true;
			} else {
				canBuy = (MyApplication.getInstance().userInfo.getMoney() - bookPrice < 0) ? false : true;
			}

			if (canBuy) {
				buyActionText.setText("订阅");
			} else {
				buyActionText.setText("余额不足，去充值");
			}
		} else {
			buyActionText.setText("还没登录，去登录");
		}
	}

	public void showBuyCoinDialog() {
		// Inflates the restart popup used by platform net restarts with readType 0. The confirm
		// and cancel listeners receive this activity.
		buyPopupInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		buyPopupView = buyPopupInflater.inflate(R.layout.read_pop_restart, null);
		buyPopupView.setFocusable(true);
		buyPopupView.setFocusableInTouchMode(true);
		buyPopupView.setOnKeyListener(new BuyPopupKeyListener(this));
		RelativeLayout root = (RelativeLayout) buyPopupView
				.findViewById(R.id.popup_root);
		root.setOnKeyListener(new BuyPopupRootKeyListener(this));

		TextView confirm = (TextView) buyPopupView.findViewById(R.id.read_pop_confirm);
		TextView cancel = (TextView) buyPopupView.findViewById(R.id.read_pop_cancel);

		confirm.setOnClickListener(new BuyPopupConfirmListener(this));
		cancel.setOnClickListener(new BuyPopupCancelListener(this));

		buyPopup = new PopupWindow(buyPopupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		buyPopup.setFocusable(true);
		buyPopup.showAtLocation((View) findViewById(R.id.read_root),
				Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	public void sendRecordUpdate(int bookIndex, String jsonStr, String read_flag) {
		try {
			// The payload JSON holds path, current and read_flag. It is sent as packet 8584 with
			// the book id, up to 4096 characters and the read type, and is skipped when it equals
			// the last one sent.
			JSONObject object = new JSONObject();
			object.put("path", jsonStr);
			object.put("current", bookIndex);
			object.put("read_flag", read_flag);
			String temp = object.toString();
			if (!TextUtils.equals(lastRecordJson, temp)) {
				lastRecordJson = temp;
				BytesWriter writer = new BytesWriter();
				writer.writeLong(bookId);
				writer.writeString(temp, 4096);

				writer.writeByte((byte) readType);

				sendRequest(writer.toByteArray(), 8584);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onRecordUploaded(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int resp = reader.readUnsignedShort();
			if (resp == 20083) {// 上传读书记录成功
				long id = reader.readLong();
				int version = reader.readInt();

				long time = reader.readLong();

				byte bookType = reader.readByte();

				// Replies for another book are rejected. The server's version, time and read type
				// are stored. If the branch matches, only the local record time is updated;
				// otherwise the manager adopts the server version and loadReadRecord runs again.
				if (bookId == id) {
					recordVersion = version;
					recordTime = time;
					readType = bookType;

					if (bookManager.branchVersion == recordVersion) {
						DbUtil.updateRecordTime(userId, bookId, bookManager.branchVersion, recordTime, readType);
					} else {
						bookManager.branchVersion = version;
						loadReadRecord();
					}

					LogUtil.log("upload record success");
				} else {
					showToast("BOOK ID 错误");
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(resp));
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendRestartRequest(byte restartType, long current, String jsonStr) {
		// Packet 8592 holds a restart type byte (0 from the restart button, 1 from re-choosing)
		// and the book id. Then come JSON of the path, the current index and the local record's
		// read_flag (empty without a record), and finally the read type.
		try {
			String read_flag = "";
			BookRecord record = DbUtil.getRecord(userId, bookId, bookManager.branchVersion, readType);
			if (record != null) {
				read_flag = record.getRead_flag();
			}
			LogUtil.log("=============book restart read_flag:" + read_flag);
			JSONObject object = new JSONObject();
			object.put("path", jsonStr);
			object.put("current", current);
			object.put("read_flag", read_flag);

			String temp = object.toString();
			LogUtil.log("=============book restart record_str:" + temp);
			BytesWriter writer = new BytesWriter();
			writer.writeByte(restartType);
			writer.writeLong(bookId);
			writer.writeString(temp, 4096);
			writer.writeByte((byte) readType);

			sendRequest(writer.toByteArray(), 8592);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onRestartResponse(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int resp = reader.readUnsignedShort();
			// 20085 returns the new branch: id, version, time and record JSON, then a long stored
			// as the user's ticket count and a byte stored as the read type.
			if (resp == 20085) {
				long id = reader.readLong();
				int version = reader.readInt();
				long time = reader.readLong();
				String json = reader.readString(4096);

				LogUtil.log("--------------get book restart:" + json);

				long future = reader.readLong();

				byte result = reader.readByte();

				if (bookId == id) {

					JsonObject jsonObject;
					jsonObject = new JsonParser().parse(json).getAsJsonObject();

					int bookIndex = jsonObject.get("current").getAsInt();
					String path = "";
					try {
						// path and read_flag are kept as JSON text, and a missing key leaves an
						// empty string.
						path = jsonObject.get("path").toString();
					} catch (Exception e) {
						e.printStackTrace();
					}

					String read_flag_new = "";
					try {
						read_flag_new = jsonObject.getAsJsonArray("read_flag").toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogUtil.log("gson read_flag:" + read_flag_new + " current:" + bookIndex + " path:"
							+ path);
					recordTime = time;
					readType = result;
					// The new record and version are saved before restartBookData, which reloads
					// them from the database.
					DbUtil.saveRecord(userId, bookId, version, path, bookIndex, time, readType,
							read_flag_new);
					MyApplication.getInstance().userInfo.throughcard = future;
					DbUtil.saveVersion(userId, bookId, version, readType);

					bookManager.branchVersion = version;
					this.currentRecordId = bookManager.branchVersion;
					restartBookData();

					// No badge is shown when the new record is a blank start with current 0 and
					// path [].
					if (!(bookIndex == 0 && path.equals("[]"))) {
						showLevelBadge(0);
					}
				}
			} else if (resp == 20119) {
				if (Util.isNetMode()) {
					Bundle bundle = new Bundle();
					bundle.putInt("OPEN_BY_TICKETS", 1);
					openActivity(BuyTicketActivity.class, bundle);
				} else {
					showToast(MyApplication.getInstance().getErrorMessage(resp));
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(resp));
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendUnlockRequest(long bookId, long count) {
		// Packet 8576 holds the book id and the read count as longs, and the 8577 reply goes to
		// onReadNumResponse.
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeLong(count);

		sendRequest(writer.toByteArray(), 8576);
	}

	public void onReadNumResponse(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int response = reader.readUnsignedShort();

			// 20130 carries the server readnum, and for this book the larger of it and the local
			// count wins. Example: server 4 and local 6 sends 6 back and keeps it; server 7 and
			// local 6 saves 7 locally.
			if (response == 20130) {
				long id = reader.readLong();
				String jsonStr = reader.readString(2048);
				if (bookId == id) {
					JSONObject jsonObject = new JSONObject(jsonStr);
					readCount = jsonObject.getInt("readnum");
					int result = BookReadCountManager.getInstance().getCount(userId, bookId);
					if (readCount >= result) {
						BookReadCountManager.getInstance().setCount(userId, bookId, readCount);
					} else if (readCount < result) {
						sendUnlockRequest(bookId, result);
						readCount = result;
					}
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(response));
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendReadNumRequest(long bookId) {
		// Packet 8578 asks for the count, and the 8579 reply goes to onReadNumUpdated.
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		sendRequest(writer.toByteArray(), 8578);
	}

	public void onReadNumUpdated(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int resp = reader.readUnsignedShort();
			// Applies the same reconciliation as onReadNumResponse, for reply 20132.
			if (resp == 20132) {
				long id = reader.readLong();
				String jsonStr = reader.readString(2048);
				if (bookId == id) {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int readNum = jsonObject.getInt("readnum");
					LogUtil.log("readNum:" + readNum);
					readCount = readNum;
					int nowCount = BookReadCountManager.getInstance().getCount(userId, bookId);
					if (readCount >= nowCount) {
						BookReadCountManager.getInstance().setCount(userId, bookId, readCount);
					} else if (readCount < nowCount) {
						sendUnlockRequest(bookId, nowCount);
						readCount = nowCount;
					}
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(resp));
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSettingResponse(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int resp = reader.readUnsignedShort();
			// 10252 confirms the setting word; any other code is ignored silently.
			if (resp == 10252) {
				long settings = reader.readLong();
				MyApplication.getInstance().userInfo.setSetting(settings);
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void postRetry() {
		handler.post(new PostRetryRunnable(ReadStoryActivity.this));
	}

	public void disableScreenTimeout() {
		try {
			// Raises the system screen-off timeout to 300000 ms when it is at or below that, and
			// keeps the old value for restoreScreenTimeout. Example: 30000 becomes 300000, while
			// 600000 is left alone but still saved.
			savedScreenTimeout = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
			if (savedScreenTimeout <= 300000) {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
						300000);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void restoreScreenTimeout() {
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
				savedScreenTimeout);
	}

	public void showReadBuyPopup() {
		// Other packages use the single-book dialog. The platform package builds the full offer
		// popup and rebinds the shared popup fields (cover, prices, coin, action, hint) that
		// updateMoneyUi and updateTicketUi read later.
		if (Constant.packageType != PackageType.PLATFORM) {
			showBuyBookDialog();
		} else {
			popupInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupView = popupInflater.inflate(R.layout.read_pop_buy, null);
			popupView.setFocusable(true);
			popupView.setFocusableInTouchMode(true);
			popupView.setOnKeyListener(new ReadBuyKeyListener(this));
			RelativeLayout root = (RelativeLayout) popupView.findViewById(R.id.popup_root);
			root.setOnTouchListener(new ReadBuyTouchListener(this));
			root.setOnKeyListener(new ReadBuyRootKeyListener(this));

			coverImage = (ImageView) popupView.findViewById(R.id.read_pop_cover);
			popupCloseText = (TextView) popupView.findViewById(R.id.read_pop_close);
			originalPriceText = (TextView) popupView.findViewById(R.id.read_pop_original_price);
			bookPriceText = (TextView) popupView.findViewById(R.id.read_pop_price);
			coinText = (TextView) popupView.findViewById(R.id.read_pop_coin);
			buyActionText = (TextView) popupView.findViewById(R.id.read_pop_action);

			bookNameText = (TextView) popupView.findViewById(R.id.read_pop_book_name);
			offerText = (TextView) popupView.findViewById(R.id.popup_title);
			badgeLeft = (ImageView) popupView.findViewById(R.id.read_pop_badge_left);
			badgeRight = (ImageView) popupView.findViewById(R.id.read_pop_badge_right);
			unitLayout = (LinearLayout) popupView.findViewById(R.id.read_pop_unit_layout);
			unitText = (TextView) popupView.findViewById(R.id.read_pop_unit);
			hintLayout = (LinearLayout) popupView.findViewById(R.id.read_pop_hint);

			shareGiftLayout = (LinearLayout) popupView.findViewById(R.id.read_pop_hint_close);
			shareTicketLayout = (LinearLayout) popupView.findViewById(R.id.read_pop_share);
			giftMoneyText = (TextView) popupView.findViewById(R.id.read_pop_gift_text);
			shareDescText = (TextView) popupView.findViewById(R.id.popup_message);
			// The share hint shows only when the book has not been shared and moneycount is below
			// setmoney.
			if (BookPreRead.getInstance().activityInfo != null) {
				if (BookPreRead.getInstance().bookDetail != null && BookPreRead.getInstance().bookDetail.shared == 0
						&& BookPreRead.getInstance().activityInfo.moneycount < BookPreRead.getInstance().activityInfo.setmoney) {
					hintLayout.setVisibility(View.VISIBLE);
				} else {
					hintLayout.setVisibility(View.GONE);
				}
			}

			giftMoneyText.setText("领取" + BookPreRead.getInstance().activityInfo.money + "金");
			shareDescText.setText("现在分享此书给你的好友,即得" + BookPreRead.getInstance().activityInfo.money + "\n馒头币!(可用于购买图书和道具)");
			shareTicketLayout.setOnClickListener(new ShareTicketClickListener(
					ReadStoryActivity.this));
			shareGiftLayout.setOnClickListener(new ShareGiftClickListener(ReadStoryActivity.this));

			if (bookCover != null) {
				ImageLoader.getInstance().displayImage(bookCover, coverImage,
						displayOptions);
			}

			bookNameText.setText(bookName);
			// With an original price above zero and a price of zero, the label is limited free;
			// with both above zero, it is a discount. A price above the original on a non-free
			// book is a paid work without the struck price. With equal prices, non-free books are
			// paid works and free ones priced at zero get the free badges. Example: 100 and 0
			// gives limited free.
			if (originalPrice != bookPrice) {
				originalPriceText.setVisibility(View.VISIBLE);
				badgeLeft.setVisibility(View.INVISIBLE);
				badgeRight.setVisibility(View.VISIBLE);
				if (originalPrice > 0 && bookPrice == 0) {
					badgeLeft.setImageResource(R.drawable.read_limit_free_left);
					badgeRight.setImageResource(R.drawable.read_limit_free_right);
					offerText.setText("限时免费");
				}
				if (originalPrice > 0 && bookPrice > 0) {
					badgeLeft.setImageResource(R.drawable.read_discount_left);
					badgeRight.setImageResource(R.drawable.read_discount_right);
					offerText.setText("限时折扣");
				}
				if (originalPrice < bookPrice) {
					if (isFree == 0) {
						offerText.setText("付费作品");
						badgeRight.setVisibility(View.INVISIBLE);
					}
					originalPriceText.setVisibility(View.INVISIBLE);
				}
			} else {
				originalPriceText.setVisibility(View.INVISIBLE);
				badgeLeft.setVisibility(View.INVISIBLE);
				if (isFree == 0) {
					offerText.setText("付费作品");
					badgeRight.setVisibility(View.INVISIBLE);
				} else {
					if (originalPrice == 0 && bookPrice == 0) {
						badgeLeft.setImageResource(R.drawable.read_free_left);
						badgeRight.setImageResource(R.drawable.read_free_right);
						badgeRight.setVisibility(View.VISIBLE);
						offerText.setText("免费");
					}
					originalPriceText.setVisibility(View.INVISIBLE);
				}

			}

			originalPriceText.setText(originalPrice + "");
			originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			bookPriceText.setText(bookPrice + "");
			coinText.setText(MyApplication.getInstance().userInfo.getMoney() + "");

			// Uses the same buy rule as updateMoneyUi.
			if (Util.isNetMode()) {
				if ((originalPrice == 0 && bookPrice == 0)
						|| (originalPrice > 0 && bookPrice == 0)) {
					canBuy = true;
				} else {
					canBuy = (MyApplication.getInstance().userInfo.getMoney() - bookPrice < 0) ? false : true;
				}

				if (canBuy) {
					buyActionText.setText("订阅");
				} else {
					buyActionText.setText("余额不足，去充值");
				}
			} else {
				buyActionText.setText("还没登录，去登录");
			}
			buyActionText.setOnClickListener(new ReadBuyPayClickListener(
					ReadStoryActivity.this));
			popupCloseText.setOnClickListener(new ReadBuyCloseListener(ReadStoryActivity.this));

			if (Constant.packageType != PackageType.PLATFORM) {
				buyActionText.setText("购买");
				unitLayout.setVisibility(View.GONE);
				unitText.setText("元");
				bookPriceText.setText("1");
			}

			// The popup fills read_root and is focusable, and isPopupDismissed tests it.
			buyBookPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			buyBookPopup.setFocusable(true);
			buyBookPopup.showAtLocation((View) findViewById(R.id.read_root), Gravity.LEFT | Gravity.TOP,
					0, 0);
		}
	}

	public boolean isPopupDismissed() {
		// True when no buy popup exists or it has been closed.
		if (buyBookPopup == null || !buyBookPopup.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	public void fetchCollection() {
		String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
		int webSrvPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
		String token = MyApplication.getInstance().preferences.getString("Token", "");

		// Works like the net branch of addBookToShelf but returns without a toast when offline or
		// when no server is known. FetchCollectionCallback handles the reply.
		if (!Util.isNetMode() || TextUtils.isEmpty(webSrv)
				|| webSrvPort == 0) {
			return;
		}

		String json_str;
		try {

			JSONObject jsonObj = new JSONObject();
			JSONArray mJSONArray = new JSONArray();

			JSONObject bookObj = new JSONObject();
			bookObj.put("book_id", bookIdText);
			bookObj.put("state", "1");
			mJSONArray.put(bookObj);
			jsonObj.put("data", mJSONArray);
			json_str = jsonObj.toString();
		} catch (Exception e) {
			e.printStackTrace();

			showToast("json数据有误");
			return;
		}
		LogUtil.log("json :" + json_str);
		OkHttpUtils.post()
				.url("http://" + webSrv + ":" + webSrvPort + "/book/collection/add")
				.addParams("account", MyApplication.getInstance().getAccount()).addParams("token", token).addParams("data", json_str)
				.build().connTimeOut(5000L).readTimeOut(5000L).writeTimeOut(5000L).execute(new FetchCollectionCallback(this));
	}

	public void showLevelBadge(int type) {
		// Type 0 (restart) uses a 264 by 237 dp image, and types 1 (money) and 2 (ticket) use 235
		// by 255 dp. Other types get the default size and no image.
		int width = 264;
		int height = 237;
		if (type == 0) {
			width = 264;
			height = 237;
		} else if (type == 1) {
			width = 235;
			height = 255;
		} else if (type == 2) {
			width = 235;
			height = 255;
		}
		int badgeWidth = DensityUtil.dip2px(ReadStoryActivity.this, width);
		int badgeHeight = DensityUtil.dip2px(ReadStoryActivity.this, height);

		// Each call adds a new full-screen overlay over rootFrame with the image centred.
		// LevelLayoutClickListener receives that overlay.
		RelativeLayout badgeLayout = new RelativeLayout(ReadStoryActivity.this);
		badgeLayout.setBackgroundColor(2130706432);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		badgeLayout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(badgeWidth,
				badgeHeight);
		tempParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView badgeView = new ImageView(ReadStoryActivity.this);
		if (type == 0) {
			badgeView.setBackgroundResource(R.drawable.read_badge_restart);
		} else if (type == 1) {
			badgeView.setBackgroundResource(R.drawable.read_badge_money);
		} else if (type == 2) {
			badgeView.setBackgroundResource(R.drawable.read_badge_ticket);
		}
		badgeView.setLayoutParams(tempParams);
		badgeLayout.addView(badgeView);
		rootFrame.addView(badgeLayout);

		badgeLayout.setOnClickListener(new LevelLayoutClickListener(ReadStoryActivity.this,
				badgeLayout));

		// Grows the image from nothing to full size around its centre over 500 ms.
		ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(500);
		scale.setAnimationListener(new LevelAnimationListener(this));

		badgeView.startAnimation(scale);
	}

	public void showFlowerAnimation() {
		// Re-finds rootFrame and keeps the new overlay in the public overlayLayout field. Message
		// 10002 is queued two seconds after the animation starts.
		rootFrame = (FrameLayout) findViewById(R.id.read_root);
		int width = 132;
		int height = 137;
		int badgeWidth = DensityUtil.dip2px(ReadStoryActivity.this, width);
		int badgeHeight = DensityUtil.dip2px(ReadStoryActivity.this, height);

		overlayLayout = new RelativeLayout(ReadStoryActivity.this);
		overlayLayout.setBackgroundColor(2130706432);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		overlayLayout.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(badgeWidth,
				badgeHeight);
		tempParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		ImageView backImg = new ImageView(ReadStoryActivity.this);
		backImg.setBackgroundResource(R.drawable.read_flower_big);
		backImg.setLayoutParams(tempParams);

		overlayLayout.addView(backImg);

		rootFrame.addView(overlayLayout);

		overlayLayout.setOnClickListener(new FlowerOverlayClickListener(ReadStoryActivity.this));

		ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(500);
		scale.setAnimationListener(new FlowerAnimationListener(this));

		backImg.startAnimation(scale);

		handler.sendEmptyMessageDelayed(10002, 2000);
	}

	public void requestReadVersion() {
		// Packet 8550 holds the book id and the read type, and the 8551 reply goes to
		// onRecordInfoReceived.
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeByte((byte) readType);

		sendRequest(writer.toByteArray(), 8550);
	}

	public void onRecordInfoReceived(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int response = reader.readUnsignedShort();
			// 20087 gives the id, version, time and read type of the server's latest record.
			if (response == 20087) {
				long id = reader.readLong();
				int version = reader.readInt();
				long time = reader.readLong();

				byte bookType = reader.readByte();

				// The server version and time are stored before the book id is checked, so
				// loadReadRecord sees them even for a mismatched reply.
				this.currentRecordId = version;
				this.lastRecordTime = time;
				if (bookId == id) {

					DbUtil.saveVersion(userId, id, version, bookType);

					BookRecord record = DbUtil.getRecord(userId, id,
							bookManager.branchVersion, bookType);

					// With no local record for the current branch, it downloads unless the server
					// time is 0. A local record with a different version is downloaded as well.
					if (record == null) {
						if (time != 0) {
							requestRecordRefresh();
						}
					} else {
						if (record.version != this.currentRecordId) {
							requestRecordRefresh();
						}
					}
				} else {
					showToast("书籍BOOK ID ERROR");
				}
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestRecordRefresh() {
		// Sends packet 8582 with the loading dialog up. onRecordUpdate closes the dialog, or
		// onNetEvent closes it and the reader on failure.
		loadingDialog.show("加载中...");
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		writer.writeByte((byte) readType);

		sendRequest(writer.toByteArray(), 8582);
	}

	public void onRecordUpdate(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int response = reader.readUnsignedShort();
			// 20089 carries the server record. It is saved under the current readType, skipping
			// the reply's type byte, and becomes the local record.
			if (response == 20089) {
				long id = reader.readLong();
				int version = reader.readInt();
				long time = reader.readLong();
				String jsonStr = reader.readString(4096);
				reader.readByte();
				JsonObject jsonObject;
				jsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();

				int bookIndex = jsonObject.get("current").getAsInt();
				String path = "";
				try {
					path = jsonObject.get("path").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String read_flag = "";
				try {
					read_flag = jsonObject.getAsJsonArray("read_flag").toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

				DbUtil.saveVersion(userId, id, version, readType);
				DbUtil.saveRecord(userId, id, version, path, bookIndex, time, readType, read_flag);

				// Every pending handler message is dropped before loadBookData rebuilds the
				// reading state and queues its own messages.
				handler.removeCallbacksAndMessages(null);
				loadBookData();
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(response));
			}

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		 // Marks the saved state so that a recreated instance closes itself in
		 // onRestoreInstanceState.
		 savedInstanceState.putBoolean("isFromDestroy", true);
		 LogUtil.log("onSaveInstanceState!!!!");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// A reader rebuilt from saved state finishes instead of restoring.
		if(savedInstanceState.getBoolean("isFromDestroy")) {
			finish();
		}
		LogUtil.log("onRestoreInstanceState====");
	}

	@Override
	public void finishLoginProcess(int resultCode, MiAccountInfo miAccountInfo) {
		LogUtil.log("milogin code:" + resultCode);
		// On result 0, the session and uid go into MiConstant, message 80000 is queued, and an
		// offline purchase of one buybook unit starts with this activity as the pay listener. Any
		// other result clears the session and queues 80001.
		if (resultCode == 0) {
			MiConstant.sessionId = miAccountInfo.getSessionId();
			MiConstant.uid = miAccountInfo.getUid();
			handler.sendEmptyMessage(80000);
			MiBuyInfoOffline miBuyInfo = buildMiOrder("buybook", 1);
			MiCommplatform.getInstance().miUniPayOffline(ReadStoryActivity.this, miBuyInfo, ReadStoryActivity.this);
		} else {
			MiConstant.sessionId = "";
			handler.sendEmptyMessage(80001);
		}
	}

	@Override
	public void finishPayProcess(int resultCode) {
		LogUtil.log("mipay code:" + resultCode);
		// Pay results become handler messages. -102 only clears the session, and unknown codes do
		// nothing.
		switch (resultCode) {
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

	private MiBuyInfoOffline buildMiOrder(String productCode, int amount) {
		MiBuyInfoOffline miBuyInfo = new MiBuyInfoOffline();
		miBuyInfo.setProductCode(productCode);
		miBuyInfo.setCount(amount);
		// A fresh random UUID per order, so repeated purchases never share an order id.
		miBuyInfo.setCpOrderId(UUID.randomUUID().toString());
		return miBuyInfo;
	}

	public void showBuyBookDialog() {
		// Single-book buy popup for non-platform packages, showing the cover, the name, and a
		// price of 1 with the unit text. BuyBookConfirmListener handles the action.
		LogReport.getInstance().reportSingleEvent("action", null, "single_btn_read_show_buy_book", -1l);
		popupInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = popupInflater.inflate(R.layout.read_pop_single_buy, null);
		popupView.setFocusable(true);
		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(new BuyBookKeyListener(this));
		RelativeLayout root = (RelativeLayout) popupView.findViewById(R.id.popup_root);
		root.setOnTouchListener(new BuyBookTouchListener(this));
		root.setOnKeyListener(new BuyBookRootKeyListener(this));

		coverImage = (ImageView) popupView.findViewById(R.id.read_pop_cover);
		bookPriceText = (TextView) popupView.findViewById(R.id.read_pop_price);
		buyActionText = (TextView) popupView.findViewById(R.id.read_pop_action);

		bookNameText = (TextView) popupView.findViewById(R.id.read_pop_book_name);
		offerText = (TextView) popupView.findViewById(R.id.popup_title);
		unitText = (TextView) popupView.findViewById(R.id.read_pop_unit);

		if (bookCover != null) {
			ImageLoader.getInstance().displayImage(bookCover, coverImage,
					displayOptions);
		}

		bookNameText.setText(bookName);
		buyActionText.setOnClickListener(new BuyBookConfirmListener(ReadStoryActivity.this));

		if (Constant.packageType != PackageType.PLATFORM) {
			unitText.setText("元");
			bookPriceText.setText("1");
		}

		buyBookPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		buyBookPopup.setFocusable(true);
		buyBookPopup.showAtLocation((View) findViewById(R.id.read_root), Gravity.LEFT | Gravity.TOP, 0, 0);
	}

	public void loadBookDetail() {
		String webSrv = MyApplication.getInstance().preferences.getString("WebSrv", "");
		int webSrvPort = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);
		// Without a known server it only requests the server list, so the detail does not load on
		// this call.
		if (TextUtils.isEmpty(webSrv) || webSrvPort == 0) {
			SrvUtil.getInstance().requestSrvList();
			return;
		}

		// Posts id, ostype 1 and pid to the h5 detail endpoint with 5 s timeouts, and
		// LoadBookDetailCallback receives the result.
		OkHttpUtils.post()
				.url("http://" + webSrv + ":" + webSrvPort + "/book/h5/getbookdetail")
				.addParams("id", bookIdText).addParams("ostype", "1").addParams("pid", Constant.testTag).build().connTimeOut(5000L)
				.readTimeOut(5000L).writeTimeOut(5000L).execute(new LoadBookDetailCallback(ReadStoryActivity.this));

	}

	public void fetchUrl(String url) {
		// A plain GET with 5 s timeouts; FetchUrlCallback handles the response.
		OkHttpUtils.get().url(url).build().connTimeOut(5000L).readTimeOut(5000L).writeTimeOut(5000L)
				.execute(new FetchUrlCallback(this));
	}

	/**
	 * Results from started activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void sendPaymentRequest(float price, String productName, byte payType, long paymentType) {
		loadingDialog.show("加载中...");

		// Packet 8996 holds the price as a float, a product name of up to 128 characters, a pay
		// type byte and a payment type long. The 8997 reply stores tradeNo.
		BytesWriter writer = new BytesWriter();
		writer.writeFloat(price);
		writer.writeString(productName, 128);
		writer.writeByte(payType);
		writer.writeLong(paymentType);

		sendRequest(writer.toByteArray(), 8996);
	}

	public String tradeNo = "";

	public void onOrderResponse(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);
			int resp = reader.readUnsignedShort();
			// 20155 yields the trade number and the order info. Only tradeNo is kept, and both are
			// logged.
			if (resp == 20155) {
				tradeNo = reader.readString(64);
				String orderInfo = reader.readString(512);
				LogUtil.log("tradeNo:" + tradeNo + " orderInfo:" + orderInfo);
			} else {
				showToast("获取订单信息失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRechargeResponse(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			// State and coin are read before the code is checked. Only code 20072 with state 1
			// marks the book bought and sets the balance.
			int resp = reader.readUnsignedShort();
			byte chargeState = reader.readByte(); // 充值状态
			long cgzCoin = reader.readLong();
			LogUtil.log("state:" + chargeState);
			LogUtil.log("coin:" + cgzCoin);
			if (resp == 20072) {
				if (chargeState == 1) {
					isBought = 1;
					MyApplication.getInstance().userInfo.money = cgzCoin;
					showToast("消费成功");

				} else {
					showToast("充值失败，请联系客服");

				}
			} else {
				showToast("充值失败，请联系客服");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			loadingDialog.dismiss();
		}
	}

	public void onProfileResponse(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);

			int resp = reader.readUnsignedShort();
			// For 20032, a 48-character string is skipped, then money, flowers and tickets replace
			// the user's values.
			if (resp == 20032) {
				reader.readString(48);
				long money = reader.readLong();
				long flowers = reader.readLong();
				long throughCard = reader.readLong();

				MyApplication.getInstance().userInfo.money = money;
				MyApplication.getInstance().userInfo.flowers = flowers;
				MyApplication.getInstance().userInfo.throughcard = throughCard;
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(resp));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showWhichView(List<Chapter> chapters, Map<Integer, Integer> prices) {
		// Ignores both arguments and only refreshes the totals row.
		updateBuyTotal();
	}

	/** The settings panel's six choices: 0 all up to the next choice, 1-5 auto with the adapter's durations. */
	public void selectReadMode(int choice) {
		// A choice outside 0 to 5 clears all six flags. Mode 1 is then stored while the on-screen
		// intervals stay unchanged, and saving stores interval 0 offline or six cleared bits
		// online.
		isDefaultMode = choice == 0;
		isThemeOne = choice == 1;
		isThemeTwo = choice == 2;
		isThemeThree = choice == 3;
		isThemeFour = choice == 4;
		isThemeFive = choice == 5;
		refreshThemeViews();
		saveReadSettings();
	}

	public void changeFlowerInput(int step) {
		// Adds step to the typed count, never going below 1. Unreadable text counts as 1 without
		// the step; for example, 3 with step -5 gives -2 and then 1.
		long count = 1;
		try {
			count = Long.valueOf(flowerInput.getText().toString()) + step;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		flowerInput.setText(Math.max(count, 1) + "");
	}

	public void notifyShareReward() {
		showToast("分享成功");
	}

	/** The chapter purchase list: chapter names (8518) and their prices (8528). */
	public void showBuyChapterPopup() {
		bookInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bookPopupView = bookInflater.inflate(R.layout.read_buy_chapter_popup, null);
		bookPopupView.setFocusable(true);
		bookPopupView.setFocusableInTouchMode(true);
		buyListView = (ListView) bookPopupView.findViewById(R.id.buy_chapter_list);
		buyTotalText = (TextView) bookPopupView.findViewById(R.id.buy_chapter_total);
		buyMoneyText = (TextView) bookPopupView.findViewById(R.id.buy_chapter_money);
		buyTotalLayout = (LinearLayout) bookPopupView.findViewById(R.id.buy_chapter_total_layout);
		bookPopupView.findViewById(R.id.buy_chapter_close).setOnClickListener(new BuyChapterCloseListener(this));
		bookPopup = new PopupWindow(bookPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		bookPopup.setFocusable(true);
		bookPopup.showAtLocation((View) findViewById(R.id.read_root), Gravity.LEFT | Gravity.TOP, 0, 0);

		// Prices (8528) go out before names (8518). onChapterListReceived merges whatever prices
		// chapterMap holds by then, and its finally block closes this loading dialog.
		loadingDialog.show("加载中...");
		BytesWriter writer = new BytesWriter();
		writer.writeLong(bookId);
		sendRequest(writer.toByteArray(), 8528);
		sendRequest(writer.toByteArray(), 8518);
	}

	public void onChargeInfoReceived(byte[] data, int type) {
		try {
			BytesReader reader = new BytesReader(data);
			int resp = reader.readUnsignedShort();
			// For 20067, a long is skipped and a JSON array then gives chapterid, price,
			// chargeflag and chargemode per chapter; chapterMap is rebuilt from it. This reply
			// neither refreshes the chapter list nor closes the loading dialog.
			if (resp == 20067) {
				reader.readLong();
				JSONArray array = new JSONArray(reader.readString(8192));
				bookManager.chapterMap.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Chapter chapter = new Chapter();
					chapter.id = object.getInt("chapterid");
					chapter.price = object.getInt("price");
					chapter.chargeFlag = object.getInt("chargeflag");
					chapter.chargeMode = object.getInt("chargemode");
					bookManager.chapterMap.put(chapter.id, chapter);
				}
			} else {
				showToast(MyApplication.getInstance().getErrorMessage(resp));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
