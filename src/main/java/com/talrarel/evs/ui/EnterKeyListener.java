/*
 * Key listener that consumes every Enter key event, both press and release, and lets all other
 * keys through.
 */
package com.talrarel.evs.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Keeps Enter out of the single-line fields of the edit page.
 */
class EnterKeyListener implements View.OnKeyListener {
    final PageCompanyProductInfo page;

    EnterKeyListener(PageCompanyProductInfo page) {
        this.page = page;
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }
}
