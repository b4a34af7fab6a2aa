/*
 * Opens a page inside the app from the "url" extra; with no extra the view stays blank.
 */
package com.ixvero.activity;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import global.IxveRo.R;

/**
 * Shows the page at the "url" extra; links followed inside stay in this view.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view);

		WebView webView = (WebView) findViewById(R.id.webView);
		// Without a client, WebView hands clicked links to the default browser app.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
