/*
 * Dialog button handler with two modes fixed at construction: with dismissOnly set it only closes
 * the dialog, otherwise it asks the page to share with its info and leaves the dialog alone.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

class CompanyProductInfoDismissListener implements DialogInterface.OnClickListener {
    final PageCompanyProductInfo page;
    private final boolean dismissOnly;

    CompanyProductInfoDismissListener(PageCompanyProductInfo page, boolean dismissOnly) {
        this.page = page;
        this.dismissOnly = dismissOnly;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.dismissOnly) {
            dialog.dismiss();
        } else {
            this.page.shareWithInfo();
        }
    }
}
