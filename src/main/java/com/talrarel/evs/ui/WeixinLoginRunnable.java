package com.talrarel.evs.ui;

import com.talrarel.evs.controller.NavigationHelper;

// Login task for weixin login
// 登录数据
class WeixinLoginRunnable implements Runnable {
    final PageLoginWithWeixin page;
    
    WeixinLoginRunnable(PageLoginWithWeixin act) {
        page = act;
    }
    
    public void run() {
        String phone = page.phoneEdit.getText().toString();
        String pwd = page.passwordEdit.getText().toString();
        
        // With bindStage 0 the nickname is also sent, through registerUnion with a
        // BindCallback. Any other value uses bindUnion with a BindCallback.
        if (page.bindStage == 0) {
            NavigationHelper.getInstance().registerUnion(page.unionUid, phone, page.nickname, pwd,
                    page.new BindCallback());
        }
        else {
            NavigationHelper.getInstance().bindUnion(page.unionUid, phone, pwd, page.new BindCallback());
        }
    }
}
