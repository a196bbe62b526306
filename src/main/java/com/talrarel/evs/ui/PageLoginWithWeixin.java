/*
 * Shows a phone-number form that binds the WeChat identity passed in the intent to an account and
 * then logs the user in. Server return codes reach the page in two ways: through BindCallback and
 * LoginCallback, which post numbered messages to WeixinLoginHandler, and through handleErrorCode,
 * which lets that handler call the private showErrorCode. The page's state is the bindStage field.
 * It starts at 0, which makes confirmBind ask for confirmation in a dialog. Code 3002 from the
 * server sets it to 1, reveals the password field and makes later confirmations go straight to
 * doLogin, which runs WeixinLoginRunnable on the app executor.
 */
package com.talrarel.evs.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.controller.NavigationHelper;
import com.talrarel.evs.controller.ResultListener;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.model.Customer;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.StringUtils;

public class PageLoginWithWeixin extends BaseActivity {
	private static final String TAG = "PageLoginWithWeixin";

	EditText phoneEdit, passwordEdit;
	private Button confirmButton;
	private TextView forgetPasswordText;
	String unionUid, nickname;
	
	/**
	 * Numbered handler message codes. Only the bind-failure message carries a payload, which is
	 * the server return code in msg.obj.
	 */
	private static final int MSG_LOGIN_SUCCESS = 1002;
	private static final int MSG_LOGIN_FAILED = 1003;
	private static final int MSG_BIND_SUCCESS = 1005;
	private static final int MSG_BIND_FAILED = 1004;
	/**
	 * One handler per page, built with a reference to this page. Both callback classes post to it
	 * rather than acting on the result alone.
	 */
	private Handler handler = new WeixinLoginHandler(this);

	// lets WeixinLoginHandler reach the private error display
	static void handleErrorCode(PageLoginWithWeixin page, String retcode) {
		page.showErrorCode(retcode);
	}

	/**
	 * retcode must be non-null, since equals is called on it. 3002 switches the form to its
	 * password stage, while the other codes only show a toast.
	 */
	private void showErrorCode(String retcode) {
		if (retcode.equals("3002")) {
			forgetPasswordText.setVisibility(View.VISIBLE);
			passwordEdit.setVisibility(View.VISIBLE);
			// With bindStage at 1, the next confirmBind skips the binding dialog and calls doLogin
			// directly.
			bindStage = 1;
			Toast.makeText(this, "手机号已经注册过，需要输入密码进行绑定", Toast.LENGTH_SHORT).show();
		} else if (retcode.equals("3003")) {
			Toast.makeText(this, "公司名已被使用", Toast.LENGTH_SHORT).show();
		} else if (retcode.equals("2005")) {
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "error code is " + retcode, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * bindStage is 0 until the server reports the phone as already registered. Nothing shown here
	 * sets it back to 0.
	 */
	int bindStage = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login2);
		initViews();
		// unionUid and nickname are null if the launching intent lacks these extras.
		unionUid = getIntent().getStringExtra("unionuid");
		nickname = getIntent().getStringExtra("nickname");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.phone_register_edit);
		passwordEdit = (EditText) findViewById(R.id.fill_password_edit);
		confirmButton = (Button) findViewById(R.id.confirm_register);
		forgetPasswordText = (TextView) findViewById(R.id.forget_password_tv);
		findViewById(R.id.tips).setVisibility(View.VISIBLE);
		// The password row starts hidden and is revealed only by showErrorCode for code 3002.
		forgetPasswordText.setVisibility(View.GONE);
		passwordEdit.setVisibility(View.GONE);
		confirmButton.setText("下一步");

		confirmButton.setOnClickListener(new WeixinLoginClickListener(this));
		
		forgetPasswordText.setOnClickListener(new WeixinRegisterClickListener(this));
	}

	boolean hasPhoneInput()
	{
		return !TextUtils.isEmpty(phoneEdit.getText());
	}
	
	boolean isPasswordValid()
	{
		// While the password field is hidden, any password counts as valid, so the first step
		// needs only a phone number. Once the field is visible it must hold non-blank text.
		return passwordEdit.getVisibility() != View.VISIBLE
				|| !StringUtils.isBlank(passwordEdit.getText().toString());
	}

	class BindCallback implements ResultListener{
		@Override
		public void onMessage(String retcodeString) {
			// 1000 is the success code. Putting the constant first means a null retcode takes the
			// failure branch instead of throwing.
			if("1000".equals(retcodeString))
			{
				// The auth token is taken from the password field of the stored user record.
				AppUtils.authToken = UserPrefs.loadUser().password;
				// A successful bind always sets the index to 2, whereas login picks it from
				// groupId.
				AppUtils.INVALID_INDEX = 2;
				handler.sendEmptyMessage(MSG_BIND_SUCCESS);
			}
			else
			{
				Message msg = handler.obtainMessage(MSG_BIND_FAILED);
				msg.obj = retcodeString;
				handler.sendMessage(msg);
			}
		}
		@Override
		public void onResult(int result, String data) {}
	}
	class LoginCallback implements ResultListener{
		@Override
		public void onMessage(String retcodeString) {
			if("1000".equals(retcodeString))
			{
				Customer.CustomerUser u = UserPrefs.loadUser();
				AppUtils.authToken = UserPrefs.loadUser().password;
				// For example, groupId 5 gives 2, while groupId 0 or any negative value gives 1.
				if(u.groupId > 0)AppUtils.INVALID_INDEX = 2;
				else AppUtils.INVALID_INDEX = 1;
				// An empty nickname sends a first-time user to the profile edit page; otherwise
				// the user goes straight home.
				if (TextUtils.isEmpty(u.nickname)) {
					Log.d(TAG, "PageLoginWithOtherWay: first login, step to edit info page!");
					startActivity(new Intent(PageLoginWithWeixin.this, PageLoginEditCurrentUserInfo.class));
				} else {
					Log.d(TAG, "PageLoginWithOtherWay: first login, step pagehome page!");
					NavigationHelper.getInstance().openHome(PageLoginWithWeixin.this);
				}

				Log.d(TAG, "PageLoginWithOtherWay: login end!");
				// The page finishes after starting the next screen, and the success message is
				// posted after that.
				finish();
				handler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
			}
			else
			{
				Log.e(TAG, "PageLoginWithOtherWay: login failed");
				handler.sendEmptyMessage(MSG_LOGIN_FAILED);
			}
		}
		@Override
		public void onResult(int result, String data) {}
	}
	
	final void doLogin() {
		// With no network the user only sees a toast: no wait dialog appears and no login task is
		// queued.
		if (!AppUtils.isNetworkConnected(PageLoginWithWeixin.this)) {
			Logger.logDebug(TAG, "current net is not available");
			Toast.makeText(PageLoginWithWeixin.this, "当前网络不可用",
					Toast.LENGTH_SHORT).show();
		} else {

			AppUtils.showWaitDialog(PageLoginWithWeixin.this, getResources()
					.getString(R.string.login), getResources().getString(
					R.string.loginning));
			// Cached images are cleared before each login attempt.
			LocalDataManager.clearImageCache();

			EvsApp.getInstance().executor.execute(new WeixinLoginRunnable(this));
		}
	}
	
	final void confirmBind()
	{
		// Stage 0 asks the user to confirm, because the bound number cannot be changed later. The
		// two buttons are handled by WeixinExitDialogListener and WeixinResetDialogListener.
		if(bindStage == 0)
		{
			AlertDialog.Builder builder = AppUtils.newAlertDialogBuilder(this);
	        builder.setTitle("账号绑定")
	               .setMessage("绑定成功后，微信登录绑定的手机号不能修改和撤消的，您确定要绑定此号码吗？")
	               .setPositiveButton("立即绑定", new WeixinExitDialogListener(this))
	               .setNegativeButton("换一个手机号", new WeixinResetDialogListener(this))
	               .show();
		}
		else
		{
			doLogin();
		}
	}
}
