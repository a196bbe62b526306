/*
 * Handles the user-info result requested by LoginAuthListener. If the result carries a unionid, it
 * starts the union-id login on the app executor; every other outcome closes the wait dialog.
 */
package com.talrarel.evs.ui;

import android.util.Log;
import android.widget.Toast;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.StringUtils;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class UserInfoListener implements SocializeListeners.UMDataListener {
    final LoginAuthListener listener;
    
    UserInfoListener(LoginAuthListener l) {
        listener = l;
    }
    
    @Override
    public void a() {
        
    }
    
    /**
     * 获取用户信息后，用 unionid 登录
     * 
     * @param status 返回码，200 为成功
     * @param info 用户信息
     */
    @Override
    public void a(int status, Map<String, Object> info) {
        if (status == 200 && info != null) {
            // unionid and nickname are stored on PageLoginEntrance as strings, or as null when
            // absent. The nickname is kept even when the login does not go on.
            listener.page.unionId = info.get("unionid") == null ? null : info.get("unionid").toString();
            listener.page.nickname = info.get("nickname") == null ? null : info.get("nickname").toString();
            if (!StringUtils.isBlank(listener.page.unionId)) {
                // The login runs on EvsApp's executor, not on this callback's thread, and this
                // branch leaves the wait dialog up.
                EvsApp.getInstance().executor.execute(new UnionIdLoginRunnable(this));
            }
            else {
                Toast.makeText(listener.page, "获取微信unionuid失败", Toast.LENGTH_LONG).show();
                AppUtils.dismissWaitDialog();
            }
        }
        else {
            // A status other than 200, or a null map, closes the dialog and leaves only a debug
            // log, with no toast.
            AppUtils.dismissWaitDialog();
            Log.d("TestData", "发生错误：" + status);
        }
    }
}
