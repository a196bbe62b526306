/*
 * Dialog button handler that, on any button, tells the product info page to save its edits with
 * argument true.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

class CompanyProductInfoYesListener implements DialogInterface.OnClickListener {
    final PageCompanyProductInfo page;

    CompanyProductInfoYesListener(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.page.saveEdits(true);
    }
}
