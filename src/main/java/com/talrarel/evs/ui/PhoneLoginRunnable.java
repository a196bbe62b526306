/*
 * Reads the phone and password fields and calls login on the NavigationHelper instance. A new
 * LoginCallback bound to the page receives the result.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.controller.NavigationHelper;

// Login task for PageLoginWithPhone
// 登录数据
class PhoneLoginRunnable implements Runnable {
    final PageLoginWithPhone page;
    
    PhoneLoginRunnable(PageLoginWithPhone act) {
        page = act;
    }
    
    public void run() {
        NavigationHelper.getInstance().login(page.phoneEdit.getText().toString(),
                page.passwordEdit.getText().toString(), page.new LoginCallback());
    }
}
