/*
 * Click handler that submits the registration only when the page reports its input as valid;
 * invalid input submits nothing.
 */
package com.talrarel.evs.ui;

import android.view.View;

class LoginEditSubmitListener implements View.OnClickListener {
    final PageLoginEditCurrentUserInfo page;

    LoginEditSubmitListener(PageLoginEditCurrentUserInfo page) {
        this.page = page;
    }
    @Override
    public void onClick(View v) {
        if (this.page.validateInput()) {
            this.page.submitRegistration();
        }
    }
}
