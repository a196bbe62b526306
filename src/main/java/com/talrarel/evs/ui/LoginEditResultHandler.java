/*
 * Main-thread handler for the user info edit page. Message 1001 carries an error code and shows a
 * failure toast. Message 1002 carries the new phone, password and shop name and shows them in a
 * dialog.
 */
package com.talrarel.evs.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LoginEditResultHandler extends Handler {
    final PageLoginEditCurrentUserInfo page;

    LoginEditResultHandler(PageLoginEditCurrentUserInfo page) {
        this.page = page;
    }
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {
            String errorCode = (String) msg.obj;
            String message;
            // Error code 1001 gets a fixed shop-name-taken text; any other code is shown as it
            // came, so a null code reads as null after the prefix.
            if ("1001".equals(errorCode)) {
                message = "修改失败:" + "您输入的店名已经有人注册，换一个试试";
            } else {
                message = "修改失败:" + errorCode;
            }
            Toast.makeText(this.page, message, Toast.LENGTH_SHORT).show();
        } else if (msg.what == 1002) {
            Bundle data = msg.getData();
            if (data != null) {
                String phone = data.getString("phone");
                String password = data.getString("password");
                String shopName = data.getString("companyname");
                String value = String.format("您的登陆手机号是：%s，密码%s，以后可依此登录E入凡掌;", phone, password);
                if (this.page.companyRequired) {
                    value = value + "您的店名为：" + shopName;
                }
                // Pressing the button passes control to the dialog listener, which may open the
                // home page and then finishes this page.
                new AlertDialog.Builder(this.page).setTitle("友情提示").setMessage(value).setPositiveButton("确定", new LoginEditResultDialogListener(this)).show();
            }
        }
    }
}
