/*
 * Reacts to social-login authorization callbacks for PageLoginEntrance by showing toasts and
 * dismissing the shared wait dialog on error, on cancel or on a missing uid. When the result
 * bundle carries a non-blank "uid", it asks page.umSocialService for WEIXIN data with a new
 * UserInfoListener that wraps this listener, and that listener carries the login on.
 */
package com.talrarel.evs.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

class LoginAuthListener implements SocializeListeners.UMAuthListener {
    final PageLoginEntrance page;
    
    LoginAuthListener(PageLoginEntrance act) {
        page = act;
    }
    
    @Override
    public void a(SHARE_MEDIA share_media) {
        // Only a toast here; the wait dialog is left up.
        Toast.makeText(page, "授权开始", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void a(com.umeng.socialize.a.a exception, SHARE_MEDIA share_media) {
        Toast.makeText(page, "授权错误  " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        AppUtils.dismissWaitDialog();
    }
    
    /**
     * 授权成功后获取微信用户信息
     * 
     * @param share_media 平台名称
     */
    @Override
    public void a(Bundle value, SHARE_MEDIA share_media) {
        // A null bundle and a blank uid both take the failure branch. On success the wait dialog
        // stays open for the chain that follows.
        if (value != null && !StringUtils.isBlank(value.getString("uid"))) {
            page.umSocialService.a(page, SHARE_MEDIA.WEIXIN, new UserInfoListener(this));
        }
        else {
            Toast.makeText(page, "授权失败", Toast.LENGTH_SHORT).show();
            AppUtils.dismissWaitDialog();
        }
        
    }
    
    @Override
    public void b(SHARE_MEDIA arg0) {
        Toast.makeText(page, "授权取消", Toast.LENGTH_SHORT).show();
        AppUtils.dismissWaitDialog();
    }
}
