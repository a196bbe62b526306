/*
 * Dialog click listener for the product page that dismisses the dialog and does nothing else.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final PageCompanyProductInfo page;

    CancelDialogListener(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
