/*
 * Handles a share result for BaseShareActivity. It first calls page.shareService.a() and hides the
 * mask, ignoring any exception, and then shows a toast only for WEIXIN_CIRCLE results. Other
 * platforms get no message.
 */
package com.talrarel.evs.ui;

import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareResultListener implements SocializeListeners.SnsPostListener {
    final BaseShareActivity page;
    
    ShareResultListener(BaseShareActivity act) {
        page = act;
    }
    
    @Override
    public void a() {
        
    }
    
    /**
     * 分享的回调接口
     * 
     * @param platform
     *            平台类型
     * @param st
     *            返回码: 200 分享成功 其他，分享失败
     * @param entity
     *            分享的内容实体
     */
    @Override
    public void a(SHARE_MEDIA platform, int st, SocializeEntity entity) {
        String showText = "";
        
        try {
            page.shareService.a();
            if (page.maskView != null) {
                page.maskView.setVisibility(View.GONE);
            }
        }
        catch (Exception e1) {
        }
        
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            if (st == 200) {
                showText = "已成功分享到您朋友圈里";
            }
            else {
                // Status 200 means success. -101 gets its own message and other codes a generic
                // one, and every failure text ends with the code: for 500, the generic text
                // followed by "错误码500".
                showText = st == -101 ? "没有授权，请检查版本。" : "很抱歉，共享失败！ ";
                showText += "错误码" + st;
            }
            
            // Status 40000 shows no toast at all. Exceptions thrown while showing the toast are
            // ignored.
            if (st != 40000) {
                try {
                    Toast.makeText(page, showText, Toast.LENGTH_SHORT).show();
                }
                catch (Exception e) {
                }
            }
        }
    }
}
