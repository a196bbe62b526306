/*
 * Login starts on the UI thread with a wait dialog and runs PhoneLoginRunnable on the executor.
 * The reply comes back to LoginCallback, which either moves on through openAfterLogin or sends a
 * failure code to PhoneLoginHandler. hasPhone and hasPassword let the click listener check the
 * form first. openAfterLogin is static and takes any Activity, so the entrance page shares the
 * same post-login step.
 */
package com.talrarel.evs.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.controller.NavigationHelper;
import com.talrarel.evs.controller.ResultListener;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.model.Customer;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.StringUtils;

/**
 * Login by phone and password. On success the first login (no nickname yet) goes to the profile
 * page, any other to home; the forgotten-password link opens PageRegister in reset mode.
 */
public class PageLoginWithPhone extends BaseActivity {
	EditText phoneEdit, passwordEdit;
	private Handler handler = new PhoneLoginHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login2);
		phoneEdit = (EditText) findViewById(R.id.phone_register_edit);
		passwordEdit = (EditText) findViewById(R.id.fill_password_edit);
		findViewById(R.id.confirm_register).setOnClickListener(new PhoneLoginClickListener(this));
		findViewById(R.id.forget_password_tv).setOnClickListener(new PhoneRegisterClickListener(this));
	}

	boolean hasPhone() {
		// Only an empty phone field fails; unlike the password, the phone is not run through
		// isBlank.
		return !TextUtils.isEmpty(phoneEdit.getText());
	}

	boolean hasPassword() {
		return !StringUtils.isBlank(passwordEdit.getText().toString());
	}

	void login() {
		AppUtils.showWaitDialog(this, getResources().getString(R.string.login),
				getResources().getString(R.string.loginning));
		EvsApp.getInstance().executor.execute(new PhoneLoginRunnable(this));
	}

	/** On after a login, as PageLoginWithWeixin.LoginCallback goes: the profile on a first login, else home. */
	static void openAfterLogin(Activity page) {
		Customer.CustomerUser u = UserPrefs.loadUser();
		AppUtils.authToken = u.password;
		// A positive groupId gives 2, anything else gives 1; for example, groupId 5 gives 2 and 0
		// gives 1.
		if (u.groupId > 0) AppUtils.INVALID_INDEX = 2;
		else AppUtils.INVALID_INDEX = 1;
		// A null or empty nickname counts as a first login.
		if (TextUtils.isEmpty(u.nickname)) {
			page.startActivity(new Intent(page, PageLoginEditCurrentUserInfo.class));
		} else {
			NavigationHelper.getInstance().openHome(page);
		}
		// The login page closes in both cases, so Back does not return to it.
		page.finish();
	}

	class LoginCallback implements ResultListener {
		@Override
		public void onMessage(String retcodeString) {
			if ("1000".equals(retcodeString)) {
				openAfterLogin(PageLoginWithPhone.this);
				// The next page is started before the handler gets 1002, both from the thread
				// onMessage runs on.
				handler.sendEmptyMessage(1002);
			} else {
				handler.sendEmptyMessage(1001);
			}
		}

		@Override
		public void onResult(int result, String data) {
		}
	}
}
