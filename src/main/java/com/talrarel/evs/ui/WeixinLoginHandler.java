/*
 * Handles bind and login results for PageLoginWithWeixin on the main thread. Every code dismisses
 * the wait dialog, including unlisted ones through the default branch.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talrarel.evs.util.AppUtils;

// Handler for weixin login
class WeixinLoginHandler extends Handler {
    final PageLoginWithWeixin page;
    
    WeixinLoginHandler(PageLoginWithWeixin act) {
        super();
        page = act;
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1003:
            AppUtils.dismissWaitDialog();
            Toast.makeText(page, "登陆失败,请检查用户名和密码是否正确", Toast.LENGTH_SHORT).show();
            break;
        case 1005:
            AppUtils.dismissWaitDialog();
            // 1005 opens PageHome and finishes this page, so the back button does not return to
            // the bind form.
            Intent intent = new Intent(page, PageHome.class);
            page.startActivity(intent);
            page.finish();
            break;
        case 1004:
            AppUtils.dismissWaitDialog();
            // A null obj becomes the empty string before it reaches handleErrorCode.
            String errorcode = msg.obj == null ? "" : msg.obj.toString();
            PageLoginWithWeixin.handleErrorCode(page, errorcode);
            break;
        case 1002:
            AppUtils.dismissWaitDialog();
            break;
        default:
            AppUtils.dismissWaitDialog();
            break;
        }
    }
}
