/*
 * Sends a password reset through the NavigationHelper instance, built from PageRegister's phone,
 * captcha and password fields. The field text is read on whatever thread runs this task.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.controller.NavigationHelper;

class RegisterSimpleRunnable implements Runnable {
    final PageRegister page;
    
    RegisterSimpleRunnable(PageRegister act) {
        page = act;
    }
    
    public void run() {
        // Like RegisterRunnable but without the company name, reporting to a
        // ModifyCallback.
        NavigationHelper.getInstance().resetPassword(page.phoneEdit.getText().toString(),
                page.captchaEdit.getText().toString(), page.passwordEdit.getText().toString(),
                page.new ModifyCallback());
    }
}
