/*
 * Shows a web page in a WebView. The URL comes from the intent extra "url" and the header text
 * from the optional "title". A progress overlay is visible from the first load until a page
 * finishes. Links followed inside the page load in the same WebView, a tap on the back area closes
 * the screen, and resume and pause are reported to MobclickAgent.
 */
package com.cyteza.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyteza.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 打开网页：extra "url"，可选 "title"
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_back;
	private TextView tv_head;
	private WebView webview;
	RelativeLayout rl_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");

		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		rl_back.setOnClickListener(this);
		tv_head = (TextView) findViewById(R.id.tv_head);
		// Without a title extra, the header keeps the text given in the layout.
		if (title != null) {
			tv_head.setText(title);
		}
		webview = (WebView) findViewById(R.id.webview_content);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for each finished page, including pages reached through links, but only
				// onCreate makes the overlay visible.
				rl_progress.setVisibility(View.GONE);
			}
		});
		webview.loadUrl(url);
		// Loading is asynchronous, so showing the overlay after loadUrl still comes before
		// onPageFinished hides it.
		rl_progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
