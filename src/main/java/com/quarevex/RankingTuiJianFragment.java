/*
 * Shows the recommendation list as a web page from a server whose host and port come from app
 * preferences. initViews configures the web view with network images blocked, wires the JS bridge,
 * a touch listener and pull-to-refresh, then marks the view as created and calls lazyLoad.
 * lazyLoad requests the page only when the view exists, isVisibleToUser from LazyFragment is true,
 * and isLoaded is false. Retry clicks reload with booktype 0, and the static UIHandler holds the
 * fragment weakly.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.MainActivity;
import com.analytics.LogReport;
import com.app.MyApplication;
import com.common.Constant;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.net.SrvUtil;
import com.utils.DensityUtil;
import com.utils.Util;
import com.widget.popupmenu.RecommendPopupMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.zenranex.shucheng.R;

/**
 * 从网络获取内容的类。
 */

public class RankingTuiJianFragment extends LazyFragment implements View.OnClickListener
{

	MainActivity activity;
	/**
	 * Set only at the end of initViews, so lazyLoad ignores calls made before the widgets exist.
	 */
	private boolean viewCreated;

	public View view = null;

	public BridgeWebView webView = null;

	private ImageView imageView = null;

	private RelativeLayout moreLayout = null;
	private RelativeLayout reloadLayout = null;

	private ArrayList<String> titles = new ArrayList<String>();

	RelativeLayout emptyLayout = null;
	private TextView retryText = null;

	/**
	 * A NoScrollPtrFrameLayout is used here, while the other ranking pages use a plain
	 * PtrFrameLayout.
	 */
	public NoScrollPtrFrameLayout refreshLayout = null;
	public ProgressBar progressBar = null;
	/**
	 * The value 200 is only a start; initViews replaces it with 220 dp converted to pixels.
	 */
	private int headerHeight = 200;
	/**
	 * Set to true in initViews once the web settings are applied; it is package-visible for
	 * related classes.
	 */
	boolean webReady = false;

	private LayoutInflater inflater = null;
	private View contentView = null;
	private PopupWindow popupWindow = null;

	/**
	 * This class never sets it to true; once it is true, lazyLoad returns without loading.
	 */
	public boolean isLoaded = false;
	public boolean isRefreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// A null parent leaves the root's layout_ attributes unresolved.
		view = inflater.inflate(R.layout.fragment_ranking_tuijian, null);
		initViews();

		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a MainActivity; the toast and the popup
		// menu need this reference.
		this.activity = (MainActivity) activity;
	}

	public void initViews()
	{
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

		reloadLayout = (RelativeLayout) view.findViewById(R.id.fragment_lately_no_data_id);
		moreLayout = (RelativeLayout) view.findViewById(R.id.fragment_lately_id);
		imageView = (ImageView) view.findViewById(R.id.history_image);

		moreLayout.setOnClickListener(this);
		reloadLayout.setOnClickListener(this);

		// Both layouts start hidden; clicks on them are handled in onClick.
		reloadLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);

		emptyLayout = (RelativeLayout) view.findViewById(R.id.history_empty_view);
		retryText = (TextView) view.findViewById(R.id.retry_txt);
		retryText.setOnClickListener(this);

		webView = (BridgeWebView) view.findViewById(R.id.bookHomeWebView);
		WebSettings settings = webView.getSettings();
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// With app cache off and LOAD_DEFAULT, pages follow normal HTTP cache rules.
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		// Images from the network are not fetched while this is true.
		settings.setBlockNetworkImage(true);

		webReady = true;

		webView.setDefaultHandler(new DefaultHandler());
		// The chrome client holds this same settings object, so it can change the image blocking
		// after creation.
		webView.setWebChromeClient(new RankingTuiJianChromeClient(this, settings));
		webView.setWebViewClient(new RankingTuiJianWebViewClient(this, webView));
		// Page JavaScript calls these handler names through the bridge, so renaming them breaks
		// those calls.
		webView.registerHandler("gotoBookDetails", new RankingTuiJianBookHandler(this));
		webView.registerHandler("gotoAdInfo", new RankingTuiJianAdHandler(this));

		refreshLayout = (NoScrollPtrFrameLayout) view
				.findViewById(R.id.history_listview);

		// Converts 220 dp to pixels using getActivity() as context.
		headerHeight = DensityUtil.dip2px(getActivity(), 220);

		// The touch listener gets this fragment, so it sees the public fields such as
		// refreshLayout and webView.
		webView.setOnTouchListener(new RankingTuiJianTouchListener(this));
		CustomPtrHeader header = new CustomPtrHeader(activity);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		// The refresh handler receives this fragment to reach loadRecommendList and the state
		// fields.
		refreshLayout.setPtrHandler(new RankingTuiJianPtrHandler(this));

		// The flag must be set before lazyLoad, or the first visible creation would not load.
		viewCreated = true;
		lazyLoad();
	}

	@Override
	public void onClick(View target)
	{
		// Clicks are told apart by comparing identity with the views found in initViews.
		if (target == moreLayout)
		{
			if (Util.isReportEnabled())
			{
				LogReport.getInstance().reportEvent("action", null, "btn_more", -1);
			}

			final RecommendPopupMenu popupMenu = new RecommendPopupMenu(activity);
			popupMenu.show(R.id.fragment_lately_id);
			popupMenu.setOnItemClickListener(new RankingTuiJianMenuListener(this));
		}
		else if (target == reloadLayout)
		{
			loadRecommendList(0);
		}
		else if (target == retryText)
		{
			// The web view is hidden and the empty view dismissed around the new request.
			webView.setVisibility(View.INVISIBLE);
			this.loadRecommendList(0);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	public void loadRecommendList(int bookType)
	{
		// An empty host or a zero port means no server is configured.
		String webSrv = MyApplication.getInstance().preferences.getString("WebSrv",
				"");
		int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);

		if (!TextUtils.isEmpty(webSrv) && port != 0)
		{
			String url = "http://" + webSrv + ":" + port + "/bookrecommend"
					+ "?booktype=" + bookType + "&ostype=1&pid=" + Constant.testTag;
			webView.loadUrl(url);
		}
		else
		{
			// Nothing is loaded on this path; only a toast and a server-list request, so loading
			// must be triggered again later.
			activity.showToast(getResources().getString(
					R.string.no_server));

			SrvUtil.getInstance().requestSrvList();
		}
	}

	private Runnable loadTask = new Runnable()
	{
		public void run()
		{
			loadRecommendList(0);
		}
	};

	@Override
	protected void lazyLoad()
	{
		if (!viewCreated || !isVisibleToUser || isLoaded)
		{
			return;
		}

		loadRecommendList(0);
	}

	public int pageIndex = 0;
	public int errorCount = 0;
	/**
	 * Exists from field initialisation, before onAttach.
	 */
	public final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Static with a WeakReference, so queued messages do not hold the fragment in memory.
	 */
	static public class UIHandler extends Handler
	{
		WeakReference<RankingTuiJianFragment> mFragment = null;

		UIHandler(RankingTuiJianFragment fragment)
		{
			mFragment = new WeakReference<RankingTuiJianFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Null after the fragment is collected; the message then goes only to the base
			// Handler.
			RankingTuiJianFragment fragment = mFragment.get();
			if (fragment != null)
			{
				switch (msg.what)
				{
					case 1:

						break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
