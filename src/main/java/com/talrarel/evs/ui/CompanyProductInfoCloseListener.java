/*
 * Dialog button handler that finishes the product info page on any click, whichever button index
 * or dialog it receives.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

class CompanyProductInfoCloseListener implements DialogInterface.OnClickListener {
    final PageCompanyProductInfo page;

    CompanyProductInfoCloseListener(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.page.finish();
    }
}
