/*
 * The stored flag is true for "don't show again", so whoever reads show_shake_tips must treat true
 * as hiding the tip.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

import com.talrarel.evs.util.AppUtils;

/**
 * "Don't show again": stores show_shake_tips, so the themes page opens without the tip from now on.
 */
class ShakeTipsPositiveListener implements DialogInterface.OnClickListener {
    final PageApplyTheme page;

    ShakeTipsPositiveListener(PageApplyTheme page) {
        this.page = page;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.saveBoolean("show_shake_tips", true);
        dialog.dismiss();
    }
}
