/*
 * Checks the weixin bind form on click. A missing phone puts an error on the phone field;
 * otherwise an invalid password marks the password field. Only a form passing both checks reaches
 * confirmBind, so each click sets at most one error.
 */
package com.talrarel.evs.ui;

import android.view.View;

import com.talrarel.evs.R;

// Click listener for weixin login
// 监听登录
class WeixinLoginClickListener implements View.OnClickListener {
    
    final PageLoginWithWeixin page;
    
    WeixinLoginClickListener(PageLoginWithWeixin act) {
        page = act;
    }
    
    @Override
    public void onClick(View v) {
        // Check for a valid phone number.
        
        if (!page.hasPhoneInput()) {
            page.phoneEdit.setError(page.getResources().getString(R.string.regphone_error_tip));
        }
        else if (!page.isPasswordValid()) {
            page.passwordEdit.setError(page.getResources().getString(R.string.password_error_tip));
        }
        else {
            page.confirmBind();
        }
    }
}
