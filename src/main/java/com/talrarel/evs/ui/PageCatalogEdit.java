/*
 * Lets the user rename a catalog. onCreate reads the catalog id, its current name and the company
 * id from the intent, with -1 for missing ids, and fills the name field before attaching the text
 * watcher, so the initial text fires no change. Each edit disables the save button when the
 * trimmed text equals the original name and enables it otherwise. Saving queues
 * SaveCatalogNameTask on the app executor when online.
 */
package com.talrarel.evs.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.util.Logger;
import com.talrarel.evs.util.AppUtils;

public class PageCatalogEdit extends BaseShareActivity  implements TextWatcher, OnClickListener {


    private static final String TAG = "PageCatalogEdit";

    EditText nameEdit;
    int catalogId;
    private String originalName;
    private Button saveButton;
    int companyId;

   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.page_catalog_name_edit);
        super.onCreate(savedInstanceState);
        nameEdit = (EditText) findViewById(R.id.catalog_name_et);
        saveButton = (Button) findViewById(R.id.btn_save_catalog);
        catalogId = getIntent().getIntExtra("current_catalog_id", -1);
        originalName = getIntent().getStringExtra("current_catalog_name");
        companyId = getIntent().getIntExtra("current_company_id", -1);
        nameEdit.setText(originalName);
        nameEdit.addTextChangedListener(this);
        saveButton.setOnClickListener(this);
    }
   

    @Override
    public void onClick(View view) {
        if (view == saveButton) {
            if (!AppUtils.isNetworkConnected(this)) {
                Logger.logDebug(TAG, "current net is not available");
                Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
            } else {
            	EvsApp.getInstance().executor.execute(new SaveCatalogNameTask(this));
            }
        }
    }

    /**
     * Level 1 messages go only to the base class; any other level also shows a short toast here.
     */
    protected void showToast(String message, int level) {
        super.showToast(message, level);
        if (level != 1) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
    

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming means "Shoes " counts as unchanged for an original "Shoes"; a missing original
		// name never matches, so any edit enables saving.
		if (s.toString().trim().equals(originalName)) {
			saveButton.setEnabled(false);
			saveButton.setTextColor(getResources().getColorStateList(R.color.light_white_color));
		} else {
			saveButton.setEnabled(true);
			saveButton.setTextColor(getResources().getColorStateList(R.color.white_color));
		}		
	}

}
