/*
 * A screen where the user types a company name and taps a button to add it. The click is handled
 * by AddCompanyClickListener. addCompany hands an AddCompanyTask for the name to the app-wide
 * executor, so the work runs off the UI thread. resultHandler is built around this activity.
 */
package com.talrarel.evs.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;

public class PageAddCompany extends BaseShareActivity {

	private static final String TAG = "PageAddCompany";

	static final int MSG_ADD_SUCCESS = 1001;
	static final int MSG_ADD_FAILURE = 1002;

	EditText companyNameEdit;
	private Button addButton;

	Handler resultHandler = new AddCompanyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_add_company);
		super.onCreate(savedInstanceState);

		addButton = (Button) findViewById(R.id.btn_add_company);
		addButton.setOnClickListener(new AddCompanyClickListener(this));
		companyNameEdit = (EditText) findViewById(R.id.company_name_et);
	}

	/**
	 * The name goes to the task unchecked; any validation must happen in the caller or the task.
	 */
	void addCompany(String enterpriseName) {
		EvsApp.getInstance().executor.execute(new AddCompanyTask(this,
				enterpriseName));
	}

}
