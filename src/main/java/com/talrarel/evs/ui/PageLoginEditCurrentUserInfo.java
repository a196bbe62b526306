/*
 * validateInput checks the form on the UI thread, and submitRegistration hands the page to
 * LoginEditSubmitTask on the executor; the submit listener links the two. companyRequired is fixed
 * once in onCreate from the stored user. It both hides the company field and decides whether that
 * field is checked.
 */
package com.talrarel.evs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.database.UserPrefs;
import com.talrarel.evs.util.StringUtils;

/**
 * First login: the user sets a nickname and a password and, with no company yet, names the first
 * company. LoginEditSubmitTask does the work and reports to the handler.
 */
public class PageLoginEditCurrentUserInfo extends BaseActivity {
	EditText nameEdit, passwordEdit, companyNameEdit;
	boolean companyRequired;
	Handler handler = new LoginEditResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login_edit_info);
		nameEdit = (EditText) findViewById(R.id.nickname_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		companyNameEdit = (EditText) findViewById(R.id.company_name_edit);
		// groupId 0 or less makes the company name required; any positive id hides the field.
		companyRequired = UserPrefs.loadUser().groupId <= 0;
		if (!companyRequired) {
			companyNameEdit.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_submit).setOnClickListener(new LoginEditSubmitListener(this));
	}

	/**
	 * Checks stop at the first blank field, so only one field shows an error at a time.
	 */
	boolean validateInput() {
		if (StringUtils.isBlank(nameEdit.getText().toString())) {
			nameEdit.setError("昵称不能为空");
			return false;
		} else if (StringUtils.isBlank(passwordEdit.getText().toString())) {
			passwordEdit.setError(getResources().getString(R.string.password_error_tip));
			return false;
		} else if (companyRequired && StringUtils.isBlank(companyNameEdit.getText().toString())) {
			companyNameEdit.setError("公司名称不能为空");
			return false;
		}
		return true;
	}

	void submitRegistration() {
		EvsApp.getInstance().executor.execute(new LoginEditSubmitTask(this));
	}
}
