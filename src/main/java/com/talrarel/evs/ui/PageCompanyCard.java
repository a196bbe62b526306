/*
 * Shows the company's contact details (address, phone, email, weixin, qq) from the app config in
 * editable fields and returns the edited text to the caller as the activity result. The fields are
 * filled once in onCreate, and again each time the "icon_company" listener fires, which reloads
 * the config first. The listener is registered in onCreate and removed in finish, so the two calls
 * pair up over the screen's life.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talrarel.evs.R;
import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.util.AppUtils;

public class PageCompanyCard extends BaseShareActivity {
	private EditText addressInput;
	private EditText phoneInput;
	private EditText emailInput;
	private EditText weixinInput;
	private EditText qqInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view already exists when the
		// base class's onCreate runs.
		setContentView(R.layout.company_info_card);
		super.onCreate(savedInstanceState);
		addressInput = (EditText) findViewById(R.id.detail_company_address_et);
		weixinInput = (EditText) findViewById(R.id.detail_company_weixin_et);
		qqInput = (EditText) findViewById(R.id.detail_company_qq_et);
		emailInput = (EditText) findViewById(R.id.detail_company_email_et);
		phoneInput = (EditText) findViewById(R.id.detail_company_phone_et);
		showCompanyInfo();
		ListenerRegistry.addListener("icon_company", this);
	}

	/**
	 * 显示企业信息.
	 */
	private void showCompanyInfo() {
		// With no config loaded, the fields keep whatever text they already hold.
		if (AppUtils.getConfig() != null) {
			addressInput.setText(AppUtils.getConfig().address);
			emailInput.setText(AppUtils.getConfig().mail);
			phoneInput.setText(AppUtils.getConfig().phone);
			qqInput.setText(AppUtils.getConfig().qq);
			weixinInput.setText(AppUtils.getConfig().weixin);
		}
	}

	private void reloadCompanyInfo() {
		AppUtils.reloadConfig();
		showCompanyInfo();
	}

	@Override
	public void onChanged(String filter) {
		super.onChanged(filter);
		reloadCompanyInfo();
	}

	@Override
	public void finish() {
		// Every exit through finish reports RESULT_OK with all five current field texts, edited or
		// not, under the keys address, email, phone, qq and weixin.
		Intent returnIntent = new Intent();
		returnIntent.putExtra("address", addressInput.getText().toString());
		returnIntent.putExtra("email", emailInput.getText().toString());
		returnIntent.putExtra("phone", phoneInput.getText().toString());
		returnIntent.putExtra("qq", qqInput.getText().toString());
		returnIntent.putExtra("weixin", weixinInput.getText().toString());
		setResult(RESULT_OK, returnIntent);
		ListenerRegistry.removeListener("icon_company", this);
		super.finish();
	}
}
