/*
 * Handles result codes posted to PageLoginEntrance on the main thread. Codes 1001, 1002 and 1003
 * each dismiss the wait dialog, and 1001 and 1003 also show a failure toast. Any other code is
 * ignored, so the dialog stays up.
 */
package com.talrarel.evs.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talrarel.evs.util.AppUtils;

// Handler for PageLoginEntrance
class LoginEntranceHandler extends Handler {
    final PageLoginEntrance entrance;
    
    LoginEntranceHandler(PageLoginEntrance act) {
        super();
        entrance = act;
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1003:
            AppUtils.dismissWaitDialog();
            
            Toast.makeText(entrance, "未绑定账号", Toast.LENGTH_SHORT).show();
            break;
        case 1002:
            // 1002 only closes the dialog, with no toast.
            AppUtils.dismissWaitDialog();
            break;
        
        
        case 1001:
            AppUtils.dismissWaitDialog();
            Toast.makeText(entrance, "登陆失败,请检查用户名和密码是否正确", Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
