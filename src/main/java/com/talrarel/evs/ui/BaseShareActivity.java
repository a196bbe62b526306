/*
 * Base activity for pages with a share board. It owns a main-looper handler that turns message
 * codes from worker threads into calls on overridable hooks. It also holds a progress dialog, made
 * on first use and shown or hidden through showProgress, and the share service created in
 * onCreate, which shareContent uses. Subclasses override only the empty hooks they need, and a
 * static field records the page class last marked active.
 */
package com.talrarel.evs.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.talrarel.evs.database.DataListener;
import com.talrarel.evs.util.AppUtils;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Base of the pages with a share board. Work threads post to handler: 3001 refreshes the data
 * shown, 3002 refreshes the cache behind it, 3003 reports a saved flag (obj a Boolean), 5001
 * shows the text in obj. onCreate works before or after setContentView and calls no hook.
 */
public class BaseShareActivity extends Activity implements DataListener {

	/**
	 * Static, so every page shares it, and it holds a class rather than an instance.
	 */
	private static Class<?> activePage;

	/** The page's list or grid, set by the page. */
	AbsListView listView;
	/** Shown behind the share board while it is open; pages may leave it null. */
	View maskView;
	boolean shareVisible;
	UMSocialService shareService;
	private ProgressDialog progressDialog;

	/**
	 * Bound to the main looper explicitly, so messages sent from any thread run their hooks on the
	 * UI thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3001:
				onRefreshData();
				break;
			case 3002:
				onRefreshingCache();
				break;
			case 3003:
				// obj must be a non-null Boolean, because it is unboxed into onFlagChanged's
				// parameter.
				onFlagChanged((Boolean) msg.obj);
				break;
			case 5001:
				// arg1 is used as the toast duration, so senders that leave it at 0 get
				// Toast.LENGTH_SHORT.
				showToast((String) msg.obj, msg.arg1);
				break;
			}
		}
	};

	/** What a page shares; title, url and image may be null. */
	public class ShareInfo {
		public String title;
		public String content;
		public String targetUrl;
		public Bitmap image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareService = new UMSocialService();
	}

	/** The page now in front. */
	static void setActivePage(Class<?> page) {
		activePage = page;
	}

	/** Drops a pending cache refresh and asks for one after the delay; any thread may call it. */
	protected void scheduleCacheRefresh(long delayMillis) {
		// Removing first merges a burst of calls into one refresh that runs delayMillis after the
		// last call.
		handler.removeMessages(3002);
		handler.sendEmptyMessageDelayed(3002, delayMillis);
	}

	/** Shows (with the text) or hides the progress dialog; any thread may call it. */
	void showProgress(final boolean show, final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					// Created once and reused, so later shows only change the message.
					if (progressDialog == null) {
						progressDialog = AppUtils.newProgressDialog(BaseShareActivity.this);
						progressDialog.setCancelable(false);
					}
					progressDialog.setMessage(text);
					progressDialog.show();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The handler calls these hooks on the UI thread; by default they do nothing.
	 */
	protected void onRefreshingCache() {
	}

	protected void onRefreshData() {
	}

	protected void onFlagChanged(boolean flag) {
	}

	protected void showToast(String text, int duration) {
		Toast.makeText(this, text, duration).show();
	}

	/** Called on the thread that changed the data; touches no view. */
	@Override
	public void onChanged(String dataType) {
	}

	/** Opens the share board for the content. */
	void shareContent(ShareInfo info) {
		// The board callback and the result listener each receive this page.
		shareService.openShareBoard(this, info.title, info.content, info.targetUrl, info.image,
				new ShareBoardCallback(this), new ShareResultListener(this));
	}

	/** Asks, then clears the stored user and leaves. */
	void showLogoutConfirm() {
		AppUtils.newAlertDialogBuilder(this).setMessage("确定要退出登录吗？")
				.setPositiveButton("确定", new LogoutConfirmListener(this))
				.setNegativeButton("取消", null).create().show();
	}
}
