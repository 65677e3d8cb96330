/*
 * Shows the book home page in a web view loaded from a server whose host and port come from app
 * preferences. Unlike the ranking pages it extends a plain Fragment and has no visibility check:
 * initViews wires the JS bridge, its clients, pull-to-refresh and click listeners, then calls
 * loadBookHome(0) directly on every view creation. Retry clicks repeat that call, and the static
 * UIHandler references the fragment weakly.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.utils.Util;
import com.widget.popupmenu.RecommendPopupMenu;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.zenranex.shucheng.R;

/**
 * 从网络获取内容的类。
 */

public class RecommendFragment extends Fragment implements View.OnClickListener
{

	MainActivity activity;

	public View view = null;

	public BridgeWebView webView = null;

	private ImageView imageView = null;

	private RelativeLayout moreLayout = null;
	private RelativeLayout reloadLayout = null;

	private ArrayList<String> titles = new ArrayList<String>();

	RelativeLayout emptyLayout = null;
	private TextView retryText = null;

	public PtrFrameLayout refreshLayout = null;
	public ProgressBar progressBar = null;

	boolean pendingLoad = false;

	private LayoutInflater inflater = null;
	private View contentView = null;
	private PopupWindow popupWindow = null;

	/**
	 * No code in this class sets or reads it; other classes receive this fragment and can reach
	 * the public field.
	 */
	public boolean isLoaded = false;
	public boolean isRefreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// A null parent leaves the root's layout_ attributes unresolved.
		view = inflater.inflate(R.layout.fragment_recommend, null);
		initViews();

		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a MainActivity; showToast and the popup
		// menu need it.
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

		// Both layouts start hidden; onClick handles their clicks.
		reloadLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);

		emptyLayout = (RelativeLayout) view
				.findViewById(R.id.history_empty_view);
		retryText = (TextView) view.findViewById(R.id.retry_txt);
		retryText.setOnClickListener(this);

		webView = (BridgeWebView) view
				.findViewById(R.id.bookHomeWebView);
		WebSettings settings = webView.getSettings();
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// With app cache off and LOAD_DEFAULT, ordinary HTTP cache rules apply.
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);

		webView.setDefaultHandler(new DefaultHandler());
		webView.setWebChromeClient(new RecommendChromeClient(this));
		webView.setWebViewClient(new RecommendWebViewClient(this, webView));
		// Page JavaScript calls these handler names through the bridge, so renaming them breaks
		// those calls.
		webView.registerHandler("gotoBookDetails", new RecommendBookHandler(this));
		webView.registerHandler("gotoAdInfo", new RecommendAdHandler(this));

		refreshLayout = (PtrFrameLayout) view.findViewById(R.id.history_listview);
		// The header serves as the header view and as a UI handler that follows the pull.
		CustomPtrHeader header = new CustomPtrHeader(activity);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		// The refresh handler gets this fragment to reach loadBookHome and the public fields.
		refreshLayout.setPtrHandler(new RecommendPtrHandler(this));

		// Loads at once, with no lazy check, so the request is sent whenever this view is created.
		loadBookHome(0);
	}

	@Override
	public void onClick(View target)
	{
		// Clicks are told apart by view identity against the fields from initViews.
		if (target == moreLayout)
		{
			if (Util.isReportEnabled())
			{
				LogReport.getInstance().reportEvent("action", null, "btn_more", -1);
			}

			final RecommendPopupMenu popupMenu = new RecommendPopupMenu(activity);
			popupMenu.show(R.id.fragment_lately_id);
			popupMenu.setOnItemClickListener(new RecommendMenuListener(this));
		}
		else if (target == reloadLayout)
		{
			loadBookHome(0);
		}
		else if (target == retryText)
		{
			// The web view is hidden and the empty view dismissed while the page is requested
			// again.
			webView.setVisibility(View.INVISIBLE);
			this.loadBookHome(0);
			emptyLayout.setVisibility(View.GONE);

		}
	}

	public void loadBookHome(int bookType)
	{
		// An empty host or a zero port means no server is configured.
		String webSrv = MyApplication.getInstance().preferences.getString("WebSrv",
				"");
		int port = MyApplication.getInstance().preferences.getInt("WebSrv_Port", 0);

		if (!TextUtils.isEmpty(webSrv) && port != 0)
		{
			String url = "http://" + webSrv + ":" + port + "/bookhome"
					+ "?booktype=" + bookType + "&ostype=1&pid="
					+ Constant.testTag;
			webView.loadUrl(url);
		}
		else
		{
			// Nothing is loaded here beyond a toast and a server-list request; another call is
			// needed to show the page.
			activity.showToast(getResources().getString(
					R.string.no_server));

			SrvUtil.getInstance().requestSrvList();
		}
	}

	private Runnable loadTask = new Runnable()
	{
		public void run()
		{
			loadBookHome(0);
		}
	};

	public int retryCount = 0;
	public int errorCount = 0;
	/**
	 * Created at field initialisation, before onAttach.
	 */
	public final UIHandler uiHandler = new UIHandler(this);

	/**
	 * Static with a WeakReference, so queued messages do not keep the fragment reachable.
	 */
	static public class UIHandler extends Handler
	{
		WeakReference<RecommendFragment> mFragment = null;

		UIHandler(RecommendFragment fragment)
		{
			mFragment = new WeakReference<RecommendFragment>(fragment); // 构造一个对自身类的弱引用
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Null after collection; the message then goes only to the base Handler.
			RecommendFragment fragment = mFragment.get(); // 获取该类的实例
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
