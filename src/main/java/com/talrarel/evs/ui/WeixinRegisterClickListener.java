/*
 * Opens PageRegister from the weixin page with MODIFY_PASSWORD_KEY set to true, the same extra the
 * phone login page sends. No result is awaited.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.view.View;

import com.talrarel.evs.util.AppUtils;

// Click listener for weixin login
// 监听注册
class WeixinRegisterClickListener implements View.OnClickListener {
    final PageLoginWithWeixin page;
    
    WeixinRegisterClickListener(PageLoginWithWeixin act) {
        page = act;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(page, PageRegister.class);
        intent.putExtra(AppUtils.MODIFY_PASSWORD_KEY, true);
        page.startActivity(intent);
    }
}
