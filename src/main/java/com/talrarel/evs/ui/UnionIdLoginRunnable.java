/*
 * Runs the union-id login off the main thread. It reaches PageLoginEntrance through
 * UserInfoListener and then LoginAuthListener, and passes the page's unionId and the page itself
 * to unionLogin.
 */
package com.talrarel.evs.ui;

import com.talrarel.evs.controller.NavigationHelper;

class UnionIdLoginRunnable implements Runnable {
    final UserInfoListener listener;
    
    UnionIdLoginRunnable(UserInfoListener l) {
        listener = l;
    }
    
    public void run() {
        NavigationHelper.getInstance().unionLogin(listener.listener.page.unionId, listener.listener.page);
    }
}
