/*
 * Click listener that holds the themes page and finishes it on any click.
 */
package com.talrarel.evs.ui;

import android.view.View;

/**
 * The themes page's back view: closes the page.
 */
class BackClickListener implements View.OnClickListener {
    final PageApplyTheme page;

    BackClickListener(PageApplyTheme page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        this.page.finish();
    }
}
