/*
 * Main-thread handler for PageRegister that turns result codes into dialog dismissal, navigation
 * and toasts. Code 1002 carries the captcha reply that CaptchaRequestRunnable puts in obj.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.talrarel.evs.R;
import com.talrarel.evs.util.AppUtils;

class RegisterHandler extends Handler {
    final PageRegister page;
    
    RegisterHandler(PageRegister act) {
        super();
        page = act;
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1004:
            AppUtils.dismissWaitDialog();
            // A null obj becomes the empty string before it reaches runShowError.
            String errorcode = msg.obj == null ? "" : msg.obj.toString();
            PageRegister.runShowError(page, errorcode);
            break;
        case 1005:
            AppUtils.dismissWaitDialog();
            // Starting PageHome and finishing this page removes the register form from the back
            // stack.
            Intent intent = new Intent(page, PageHome.class);
            page.startActivity(intent);
            page.finish();
            break;
        case 1002:
            String info = (String) msg.obj;
            // A null or empty reply counts as failure. The captcha countdown is cancelled and the
            // button is re-enabled with its original label so the user can ask again. Neither
            // branch touches the wait dialog.
            if (TextUtils.isEmpty(info)) {
                Toast.makeText(page, "获取验证码失败， 请检查手机号是否注册过", Toast.LENGTH_LONG).show();
                page.captchaTimer.cancel();
                page.captchaButton.setEnabled(true);
                page.captchaButton.setText(page.getResources().getString(R.string.get_captcha));
            }
            else {
                Toast.makeText(page, "请到短信中查看", Toast.LENGTH_LONG).show();
            }
            break;
        case 1001:
            AppUtils.dismissWaitDialog();
            break;
        case 2004:
            
            AppUtils.dismissWaitDialog();
            String error = msg.obj != null ? msg.obj.toString() : "";
            // "3001" gets the account-missing toast. Any other value is shown as a raw error code,
            // and that includes the empty string when obj is null.
            if (error.equals("3001")) {
                Toast.makeText(page, "账户不存在", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(page, "错误码： " + error, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
    
}
