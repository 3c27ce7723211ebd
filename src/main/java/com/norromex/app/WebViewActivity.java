/*
 * Callers go through switchActivity, which stores the URL under EXTRA_URL on their intent and
 * starts it either normally or for a result. onCreate reads that extra back and loads it into the
 * layout's WebView.
 */
package com.norromex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norromex.utility.R;

/**
 * Shows the page at the URL it was started for.
 */
public class WebViewActivity extends Activity {
	static final String EXTRA_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	public static void switchActivity(Activity from, Intent intent, String url, int requestCode,
			boolean forResult) {
		intent.putExtra(EXTRA_URL, url);
		if (forResult) {
			from.startActivityForResult(intent, requestCode);
		} else {
			from.startActivity(intent);
		}
	}
}
