/*
 * Positive button handler for the edit-result dialog: when a company was required it first opens
 * the home page, then it always finishes the edit page and dismisses the dialog.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;
import android.content.Intent;

class LoginEditResultDialogListener implements DialogInterface.OnClickListener {
    final LoginEditResultHandler handler;

    LoginEditResultDialogListener(LoginEditResultHandler handler) {
        this.handler = handler;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.handler.page.companyRequired) {
            Intent intent = new Intent(this.handler.page, PageHome.class);
            this.handler.page.startActivity(intent);
        }
        this.handler.page.finish();
        dialog.dismiss();
    }
}
