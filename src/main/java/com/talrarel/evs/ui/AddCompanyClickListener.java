/*
 * Click listener for the add-company button; it reads the name field each time it is clicked.
 */
package com.talrarel.evs.ui;

import android.view.View;

import com.talrarel.evs.util.StringUtils;

/**
 * Adds the company named in the field; a blank name is flagged on the field instead.
 */
class AddCompanyClickListener implements View.OnClickListener {
    final PageAddCompany page;

    AddCompanyClickListener(PageAddCompany page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // Read at click time; addCompany gets the text as typed, without trimming.
        String name = page.companyNameEdit.getText().toString();
        if (StringUtils.isBlank(name)) {
            page.companyNameEdit.setError("公司名称不能为空");
        } else {
            page.addCompany(name);
        }
    }
}
