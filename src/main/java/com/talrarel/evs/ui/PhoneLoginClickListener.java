/*
 * Validates the phone login form before logging in. A bad phone number puts an error on the phone
 * field; otherwise a bad password marks the password field. Only when both checks pass is
 * page.login called, so each click sets at most one error.
 */
package com.talrarel.evs.ui;

import android.view.View;

import com.talrarel.evs.R;

// Click listener for PageLoginWithPhone
// 监听登录
class PhoneLoginClickListener implements View.OnClickListener {
    final PageLoginWithPhone page;
    
    PhoneLoginClickListener(PageLoginWithPhone act) {
        page = act;
    }
    
    @Override
    public void onClick(View v) {
        // Check for a valid phone number.
        if (!page.hasPhone()) {
            page.phoneEdit.setError(page.getResources().getString(R.string.regphone_error_tip));
        }
        else if (!page.hasPassword()) {
            page.passwordEdit.setError(page.getResources().getString(R.string.password_error_tip));
        }
        else {
            page.login();
        }
    }
}
