/*
 * Handles messages for PageProducts on the looper it is given. Only MSG_SAVE_ORDER does anything:
 * it calls saveProductOrder on that looper's thread. All other codes are ignored.
 */
package com.talrarel.evs.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ProductHandler extends Handler {
    final PageProducts page;
    
    ProductHandler(PageProducts act, Looper looper) {
        super(looper);
        page = act;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case PageProducts.MSG_SAVE_ORDER:
            page.saveProductOrder();
            break;
        default:
            break;
        }
    }
}
