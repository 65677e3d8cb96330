/*
 * Shows an ad or promo page in an in-app web view under a title bar. onCreate inflates the layout
 * and calls initViews. initViews reads the URL, type and title from the launching intent, picks
 * the title text by type, configures the web view and loads the page. Network callbacks are
 * ignored, and tapping the title back area closes the screen.
 */
package com.activity.advertisement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.widget.shapeloading.ShapeLoadingDialog;
import com.zenranex.shucheng.R;

/**
 * 广告activity
 */
public class AdvertisementActivity extends BaseActivity implements View.OnClickListener{
	
	private BridgeWebView webView = null;
	private RelativeLayout titleBackLayout = null;
	private TextView titleView = null;
	private ShapeLoadingDialog loadingDialog = null;
	private String adUrl = "";
	private int adType = 0;
	private String adTitle = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement_activity);
		initViews();
	}
	
	@Override
	public void onPacketReceived(byte[] buf, int flag) {
		
	}

	@Override
	public void onNetEvent(int errorcode) {
		
	}
	
	/**
	 * The suppression covers setAppCacheEnabled, which is a deprecated WebSettings call.
	 */
	@SuppressWarnings("deprecation")
	public void initViews(){
		ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
		adUrl = getIntent().getStringExtra("adUrl");
		// A missing adType extra becomes -1. That falls to the default branch and leaves the title
		// blank.
		adType = getIntent().getIntExtra("adType", -1);
		adTitle = getIntent().getStringExtra("adTitle");
		if(TextUtils.isEmpty(adTitle))
			adTitle = "推荐";
		titleBackLayout = (RelativeLayout) findViewById(R.id.titleBackLayout);
		titleView = (TextView) findViewById(R.id.titleView);
		titleBackLayout.setOnClickListener(this);
		
		String title = "";
		// Only type 2 shows the caller's title, or the fallback when that title was empty. Type 4
		// also replaces the caller's URL with a fixed one.
		switch (adType) {
		case 2:
			title = adTitle;
			break;
		case 3:
			title = "书籍推荐";
			break;
		case 4:
			title = "我要当作者";
			adUrl = "http://www.readingsite.example/intro/";
			break;
		default:
			break;
		}
		
		titleView.setText(title);
		
		webView = (BridgeWebView) findViewById(R.id.webView);
		webView.setVisibility(View.VISIBLE);
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		settings.setDisplayZoomControls(false);
		// The progress bar found at the start of initViews is handed to the chrome client here.
		webView.setWebChromeClient(new ProgressChromeClient(this, bar));
		webView.setDownloadListener(new AdDownloadListener(this));
		webView.loadUrl(adUrl);
	}
	
	@Override
	public void onClick(View v) {
		if(v == titleBackLayout)
			finish();
	}
	
	
	
}
