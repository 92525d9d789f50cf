/*
 * Shows a web page in a WebView whose URL arrives through the shared SelvetraApplication.mHashMap
 * under key "id". The entry is removed once read, so opening the screen again without setting it
 * loads nothing.
 */
package cn.selvetra.travel.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.selvetra.travel.R;
import cn.selvetra.travel.SelvetraApplication;
import cn.selvetra.travel.util.YeawaiWebViewClient;

/**
 * h5页面展示
 */
public class UrlActivity extends BaseActivity {
	private WebView vWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public UrlActivity() {
		super(R.layout.activity_url);
	}

	@Override
	protected void findViews() {
		vWebView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void init() {
		setTitle("返回");
		WebSettings webSetting = vWebView.getSettings();
		// Single-column layout, overview mode and a wide viewport together fit the page to the
		// screen width.
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setBuiltInZoomControls(true);
		// Cached copies are used even when expired; the network is used only when no cached copy
		// exists.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		vWebView.setWebViewClient(new YeawaiWebViewClient(getApplicationContext()));
		if (SelvetraApplication.mHashMap.containsKey("id")) {
			String url = (String) SelvetraApplication.mHashMap.get("id");
			SelvetraApplication.mHashMap.remove("id");
			vWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setListeners() {
	}
}
