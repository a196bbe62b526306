/*
 * On any dialog button, dismisses the dialog and then calls page.doLogin.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

// Dialog listener for weixin login
class WeixinExitDialogListener implements DialogInterface.OnClickListener {
    final PageLoginWithWeixin page;
    
    WeixinExitDialogListener(PageLoginWithWeixin act) {
        page = act;
    }
    
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        page.doLogin();
    }
}
