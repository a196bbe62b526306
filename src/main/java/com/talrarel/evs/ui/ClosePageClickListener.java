/*
 * Click handler that closes the given share page by calling its finish method on every click.
 */
package com.talrarel.evs.ui;

import android.view.View;

class ClosePageClickListener implements View.OnClickListener {
    final BaseShareActivity page;

    ClosePageClickListener(BaseShareActivity page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        this.page.finish();
    }
}
