/*
 * Only dismisses the dialog. Unlike the positive listener it stores no setting, so showing the tip
 * again is left to the page.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

/**
 * Closes the shake tip for this time only.
 */
class ShakeTipsNegativeListener implements DialogInterface.OnClickListener {
    final PageApplyTheme page;

    ShakeTipsNegativeListener(PageApplyTheme page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
