/*
 * Opens PageRegister from the phone login page with MODIFY_PASSWORD_KEY set to true in the intent.
 * It starts the activity without waiting for a result.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.view.View;

import com.talrarel.evs.util.AppUtils;

class PhoneRegisterClickListener implements View.OnClickListener {
    final PageLoginWithPhone page;
    
    PhoneRegisterClickListener(PageLoginWithPhone act) {
        page = act;
    }
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(page, PageRegister.class);
        intent.putExtra(AppUtils.MODIFY_PASSWORD_KEY, true);
        page.startActivity(intent);
    }
}
