/*
 * Handles every link a WebView tries to follow by removing all '#' characters, e.g. "a#b" becomes
 * "ab", and passing any non-empty result to SelvetraPublicFunction.getQRInfo.
 */
package cn.selvetra.travel.util;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.yohoutils.Logger;
import cn.yohoutils.StringUtil;

public class YeawaiWebViewClient extends WebViewClient {

	private Context mContext;

	public YeawaiWebViewClient(Context context) {
		mContext = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.d("ssss", "url:" + url);
		if (url != null) {
			url = url.replaceAll("#", "");
			if (!StringUtil.isEmpty(url)) {
				SelvetraPublicFunction.getQRInfo(mContext, url);
			}
		}
		// Returning true means the WebView itself never loads the link, even when the URL is null
		// or empty.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
}
