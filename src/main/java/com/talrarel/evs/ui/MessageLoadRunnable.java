/*
 * Loads the stored messages into the static PageMessage.messageList on the running thread, then
 * posts code 3001 to the page's handler.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.database.LocalDataManager;

class MessageLoadRunnable implements Runnable {
    final PageMessage page;
    
    MessageLoadRunnable(PageMessage act) {
        page = act;
    }
    
    public void run() {
        PageMessage.messageList = LocalDataManager.getMessages();
        page.handler.sendEmptyMessage(3001);
    }
}
