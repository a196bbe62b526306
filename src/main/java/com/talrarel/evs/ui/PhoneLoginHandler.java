/*
 * Handles login results for PageLoginWithPhone on the main thread. Code 1001 closes the wait
 * dialog and shows a failure toast, 1002 only closes the dialog, and any other code leaves the
 * dialog open.
 */
package com.talrarel.evs.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talrarel.evs.util.AppUtils;

// Handler for PageLoginWithPhone
class PhoneLoginHandler extends Handler {
    final PageLoginWithPhone page;
    
    PhoneLoginHandler(PageLoginWithPhone act) {
        super();
        page = act;
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1001:
            AppUtils.dismissWaitDialog();
            Toast.makeText(page, "登陆失败,请检查用户名和密码是否正确", Toast.LENGTH_SHORT).show();
            break;
        case 1002:
            AppUtils.dismissWaitDialog();
            break;
        }
    }
}
