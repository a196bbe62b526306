/*
 * The no-argument a() sets page.shareVisible to true and shows maskView. b() sets the flag to
 * false and hides the mask with GONE, which also frees its layout space. A null mask is skipped in
 * both.
 */
package com.talrarel.evs.ui;

import android.view.View;

import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareBoardCallback implements SocializeListeners.UMShareBoardListener {
    final BaseShareActivity page;
    
    ShareBoardCallback(BaseShareActivity act) {
        page = act;
    }
    
    @Override
    public void a() {
        page.shareVisible = true;
        if (page.maskView != null) {
            page.maskView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void b() {
        page.shareVisible = false;
        if (page.maskView != null) {
            page.maskView.setVisibility(View.GONE);
        }
    }
}
