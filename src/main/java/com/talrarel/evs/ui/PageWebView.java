/*
 * Shows a web page given by intent extras, such as the catalog preview from PageProducts, and
 * keeps share fields for the share button's listener. The URL passes through
 * FileDownloader.toServerUrl before loading, with JavaScript and DOM storage turned on. WebClient
 * shows a progress dialog when each load starts and cancels it when the load finishes or fails.
 */
package com.talrarel.evs.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrarel.evs.R;
import com.talrarel.evs.friend.FileDownloader;
import com.talrarel.evs.util.AppUtils;

public class PageWebView extends BaseShareActivity {
	private ImageButton shareButton;
	private WebView webView;
	private ProgressDialog loadingDialog;
	String url;
	private String title;
	/**
	 * Left package-visible with the url, for the listener classes given this page.
	 */
	String shareTitle, shareContent, shareIconPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_webview);
		super.onCreate(savedInstanceState);
		
		url = this.getIntent().getStringExtra("url");
		title = this.getIntent().getStringExtra("title");
		shareTitle = this.getIntent().getStringExtra("sharetitle");
		shareContent = this.getIntent().getStringExtra("sharecontent");
		shareIconPath = this.getIntent().getStringExtra("share_icon_path");
		
		webView = (WebView) this.findViewById(R.id.webView);
		webView.loadUrl(FileDownloader.toServerUrl(url));
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(webClient);
		
		((TextView)this.findViewById(R.id.textViewTitle)).setText(title);
		
		shareButton = (ImageButton)this.findViewById(R.id.btn_share);
		shareButton.setOnClickListener(new ShareButtonClickListener(this));
		
		this.findViewById(R.id.back).setOnClickListener(new ClosePageClickListener(this));
	}
	
	private WebClient webClient = new WebClient();
	
	private class WebClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A redirect starts the page again before it finishes: the one dialog is shown again.
			if (loadingDialog == null) loadingDialog = AppUtils.newProgressDialog(PageWebView.this);
			loadingDialog.setMessage("精彩需要您的耐心等待。。。");
			loadingDialog.show();
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Cancelling on both finish and error keeps the dialog from staying up after a failed
			// load.
			if(loadingDialog != null)loadingDialog.cancel();
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(loadingDialog != null) loadingDialog.cancel();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog and WebView are released with the page so neither outlives its window.
		if (loadingDialog != null) loadingDialog.dismiss();
		webView.destroy();
	}
	
}
