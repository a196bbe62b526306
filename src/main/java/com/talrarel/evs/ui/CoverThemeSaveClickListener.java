/*
 * Click handler that tells the edit cover page to save its cover each time the view is clicked.
 */
package com.talrarel.evs.ui;

import android.view.View;

class CoverThemeSaveClickListener implements View.OnClickListener {
    final PageEditCoverTheme page;

    CoverThemeSaveClickListener(PageEditCoverTheme page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        this.page.saveCover();
    }
}
