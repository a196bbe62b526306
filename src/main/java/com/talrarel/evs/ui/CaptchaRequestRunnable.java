package com.talrarel.evs.ui;

import android.os.Message;

import com.talrarel.evs.controller.NavigationHelper;

class CaptchaRequestRunnable implements Runnable {
    final PageRegister page;
    
    CaptchaRequestRunnable(PageRegister act) {
        page = act;
    }
    
    public void run() {
        // Whatever sendCaptcha returns is put in the obj of a 1002 message, which RegisterHandler
        // checks for empty.
        String info = NavigationHelper.sendCaptcha(page.phoneEdit.getText().toString(), page.isModify);
        Message msg = page.handler.obtainMessage(1002);
        msg.obj = info;
        msg.sendToTarget();
    }
}
