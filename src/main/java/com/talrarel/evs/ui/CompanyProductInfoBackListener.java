/*
 * Dialog button handler that finishes the product info page on any button, without dismissing the
 * dialog itself.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

class CompanyProductInfoBackListener implements DialogInterface.OnClickListener {
    final PageCompanyProductInfo page;

    CompanyProductInfoBackListener(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.page.finish();
    }
}
