/*
 * Reads the phone, captcha, company name and password fields from PageRegister and calls register
 * on NavigationHelper. A new RegisterCallback lets the page receive the outcome.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.controller.NavigationHelper;

class RegisterRunnable implements Runnable {
    final PageRegister page;
    
    RegisterRunnable(PageRegister act) {
        page = act;
    }
    
    public void run() {
        NavigationHelper.getInstance().register(page.phoneEdit.getText().toString(),
                page.captchaEdit.getText().toString(), page.companyNameEdit.getText().toString(),
                page.passwordEdit.getText().toString(), page.new RegisterCallback());
    }
}
