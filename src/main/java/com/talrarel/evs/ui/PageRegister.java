/*
 * Handles both registration and password reset on one form; the intent's modify flag hides the
 * company name field and relabels the password hint and the button. Captcha, register and reset
 * requests run as runnables on the app executor. Their callbacks pass result codes to the page's
 * RegisterHandler as messages with the code in obj. A countdown keeps the captcha button locked
 * for 120 seconds after each request.
 */
package com.talrarel.evs.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.controller.ResultListener;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.StringUtils;

public class PageRegister extends BaseActivity implements View.OnClickListener {
	private static final int msgModifyOk = 1001;
	private static final int msgRegisterFailed = 1004;
	private static final int msgModifyFailed = 2004;
	private static final int msgRegisterOk = 1005;
	private static final int msgCaptchaResult = 1002;
	EditText companyNameEdit;
	EditText passwordEdit;
	EditText phoneEdit;
	EditText captchaEdit;
	Button captchaButton;
	private Button registerButton;
	CaptchaTimer captchaTimer;
	boolean isModify;
	/**
	 * Receives the msg codes above from callbacks running off the main thread.
	 */
	Handler handler = new RegisterHandler(this);
	/**
	 * Counts 120 s in 1 s ticks. Each tick keeps the button disabled and shows the whole seconds
	 * left, so 119500 ms shows 119. When it finishes, the button label and state are restored.
	 */
	class CaptchaTimer extends CountDownTimer{
		public CaptchaTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			captchaButton.setText(getResources().getString(R.string.get_captcha));
			captchaButton.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			captchaButton.setEnabled(false);
			captchaButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_register);
		isModify = this.getIntent().getBooleanExtra(AppUtils.MODIFY_PASSWORD_KEY, false);
		
		initViews();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops ticks from touching views after the page is gone; the timer exists once initViews
		// has run.
		captchaTimer.cancel();
	}
	private void initViews() {
		companyNameEdit = (EditText) this.findViewById(R.id.write_company_name_edit);
		phoneEdit = (EditText) this.findViewById(R.id.phone_register_edit);
		captchaEdit = (EditText) this.findViewById(R.id.captcha_edit);
		passwordEdit = (EditText) this.findViewById(R.id.write_password);
		captchaButton = (Button)this.findViewById(R.id.get_captcha_btn);
		registerButton = (Button)this.findViewById(R.id.register_btn);
		captchaButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		phoneEdit.addTextChangedListener(new RegisterTextWatcher(this));
		// The button starts disabled and is enabled only through the phone text watcher.
		captchaButton.setEnabled(false);
		
		captchaTimer = new CaptchaTimer(120000, 1000);
		
		if(isModify){
			companyNameEdit.setVisibility(View.GONE);
			passwordEdit.setHint("设置重置密码");
			registerButton.setText(this.getResources().getString(R.string.confirm));
		}
		


	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register_btn:
			if (validateInput()) {
				if(isModify) modifyPassword();
				else register();
			}
			break;
		case R.id.get_captcha_btn:
			// The phone text must pass StringUtils.isPhoneNumber before a code is requested.
			if(!StringUtils.isPhoneNumber(phoneEdit.getText().toString())){
				phoneEdit.setError(this.getResources().getString(R.string.regphone_error_tip));
				return;
			}
			// The timer starts before the request, so the button locks at once whatever the
			// request returns.
			captchaTimer.start();
			sendCaptcha();
			break;
		}

	}
	static void runShowError(PageRegister register, String message) {
		register.showError(message);
	}
	/**
	 * The message must not be null. Three server codes get their own toast and a field error; any
	 * other code is shown raw in a toast.
	 */
	private void showError(String message) {
		if(message.equals("3002")){
			Toast.makeText(this, "该账号已被注册过", Toast.LENGTH_SHORT).show();
			phoneEdit.setError("该账号已被注册过");
		}
		else if(message.equals("3003")){   //公司名被占用
			Toast.makeText(this, "公司名已被使用", Toast.LENGTH_SHORT).show();
			companyNameEdit.setError("公司名已被使用");
		}
		else if(message.equals("2005")){   //验证码不正确
			Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
			captchaEdit.setError("验证码不正确");
		}
		else{
			Toast.makeText(this, "error code is " + message, Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Checks run in order and stop at the first failure: the company name (register only), then
	 * the captcha, a blank password, and a trimmed password shorter than 6. For example, " abc12 "
	 * trims to length 5 and is rejected.
	 */
	private boolean validateInput() {

		if (!isModify && StringUtils.isBlank(companyNameEdit.getText().toString())) {
			companyNameEdit.setError("公司名称不能为空");
			return false;
		} else if (StringUtils.isBlank(captchaEdit.getText().toString())) {
			captchaEdit.setError(this.getResources().getString(R.string.captcha_error_tip));
			return false;
		} else if(StringUtils.isBlank(passwordEdit.getText().toString())) {
			passwordEdit.setError("注册密码不能为空");
			return false;
		}else if (passwordEdit.getText().toString().trim().length() < 6) {
			passwordEdit.setError("注册密码不能少于6位");
			return false;
		}
		return true;
	}
	private void sendCaptcha(){
		EvsApp.getInstance().executor.execute(new CaptchaRequestRunnable(this));
	}
	/**
	 * Both submit paths show a wait dialog before the runnable starts.
	 */
	private void register(){
		AppUtils.showWaitDialog(this, this.getResources().getString(R.string.register), this.getResources().getString(R.string.registing));
		EvsApp.getInstance().executor.execute(new RegisterRunnable(this));
	}
	private void modifyPassword() {
		AppUtils.showWaitDialog(this, this.getResources().getString(R.string.modify), this.getResources().getString(R.string.modifing));
		EvsApp.getInstance().executor.execute(new RegisterSimpleRunnable(this));
	}
	/**
	 * On code "1000", authToken is taken from the stored user's password before the success
	 * message is sent; every other code goes to the handler as a failure.
	 */
	public class RegisterCallback implements ResultListener {

		@Override
		public void onMessage(String retcodeString) {
			if("1000".equals(retcodeString)){
				AppUtils.authToken = UserPrefs.loadUser().password;
				AppUtils.INVALID_INDEX = 2;
				handler.sendEmptyMessage(msgRegisterOk);
			} else {
				Message msg = handler.obtainMessage(msgRegisterFailed);
				msg.obj = retcodeString;
				msg.sendToTarget();
			}
		}

		@Override
		public void onResult(int code, String error) {

		}
		
	}
	public class ModifyCallback implements ResultListener {

		@Override
		public void onMessage(String retcodeString) {
			// On "1000" the wait dialog goes (msgModifyOk) and the page closes. Other codes reach the
			// handler as msgModifyFailed.
			if("1000".equals(retcodeString)){
				handler.sendEmptyMessage(msgModifyOk);
				PageRegister.this.finish();
			} else {
				Message msg = handler.obtainMessage(msgModifyFailed);
				msg.obj = retcodeString;
				msg.sendToTarget();
			}
		}

		@Override
		public void onResult(int code, String error) {
			
		}
	}
}
