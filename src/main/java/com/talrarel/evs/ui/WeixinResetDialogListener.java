/*
 * On any dialog button, resets page.bindStage to 0 so the next WeixinLoginRunnable takes the
 * registerUnion path, then dismisses the dialog.
 */
package com.talrarel.evs.ui;

import android.content.DialogInterface;

class WeixinResetDialogListener implements DialogInterface.OnClickListener {
    final PageLoginWithWeixin page;
    
    WeixinResetDialogListener(PageLoginWithWeixin act) {
        page = act;
    }
    
    public void onClick(DialogInterface dialog, int whichButton) {
        page.bindStage = 0;
        dialog.dismiss();
    }
}
