/*
 * The Weixin path spans several listener objects that all hold this page. unionId and nickname
 * must be set before a 3001 reply arrives, because the binding page is opened with them. onMessage
 * runs off the UI thread, so dialog work goes through LoginEntranceHandler as message codes, while
 * pages are started directly.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.talrarel.evs.R;
import com.talrarel.evs.controller.ResultListener;
import com.talrarel.evs.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * The launcher: Weixin login, phone login and registration. The Weixin login goes
 * LoginAuthListener, UserInfoListener, UnionIdLoginRunnable and comes back through onMessage on
 * the worker thread: "1000" goes on as PageLoginWithWeixin.LoginCallback does, "3001" (no account
 * for the union id) opens the binding page, anything else fails.
 */
public class PageLoginEntrance extends BaseActivity implements ResultListener, View.OnClickListener {
	private static final String CODE_NOT_BOUND = "3001";

	UMSocialService umSocialService = new UMSocialService();
	String unionId, nickname;
	private Handler handler = new LoginEntranceHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login_entrance);
		findViewById(R.id.btn_login_weixin).setOnClickListener(this);
		findViewById(R.id.btn_login_phone).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_weixin:
			// The wait dialog is shown before authorizing. Nothing in this class hides it; that is
			// left to the handler's codes.
			AppUtils.showWaitDialog(this, getResources().getString(R.string.login),
					getResources().getString(R.string.loginning));
			umSocialService.authorize(this, SHARE_MEDIA.WEIXIN, new LoginAuthListener(this));
			break;
		case R.id.btn_login_phone:
			startActivity(new Intent(this, PageLoginWithPhone.class));
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, PageRegister.class));
			break;
		}
	}

	@Override
	public void onMessage(String retcodeString) {
		// Success reuses the phone login's next step, which reads the stored user, so that user
		// must already be saved when 1000 arrives.
		if ("1000".equals(retcodeString)) {
			PageLoginWithPhone.openAfterLogin(this);
			handler.sendEmptyMessage(1002);
		} else if (CODE_NOT_BOUND.equals(retcodeString)) {
			// The handler gets 1003 before the binding page opens. The union id and nickname
			// travel as extras under AppUtils' keys.
			handler.sendEmptyMessage(1003);
			Intent intent = new Intent(this, PageLoginWithWeixin.class);
			intent.putExtra(AppUtils.UNION_UID_KEY, unionId);
			intent.putExtra(AppUtils.NICKNAME_KEY, nickname);
			startActivity(intent);
		} else {
			handler.sendEmptyMessage(1001);
		}
	}

	@Override
	public void onResult(int code, String result) {
	}
}
