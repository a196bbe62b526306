package com.talrarel.evs.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.FileInfo;

class MessageDialogListener implements DialogInterface.OnClickListener {
    final PageMessage page;
    private final FileInfo item;
    private final TextView titleView;
    
    MessageDialogListener(PageMessage act, FileInfo item, TextView titleView) {
        page = act;
        this.item = item;
        this.titleView = titleView;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        // Option 0 toggles the status: isRead 1 becomes 0, any other value becomes 1. Storage is
        // updated before the item, and the title turns black only when isRead is 1.
        if (which == 0) {
            LocalDataManager.updateMessageStatus(item.msgId, item.isRead == 1 ? 0 : 1);
            item.isRead = item.isRead == 1 ? 0 : 1;
            if (titleView != null) {
                titleView.setTextColor(page.getResources().getColor(
                        item.isRead == 1 ? R.color.black_color : R.color.deep_red_color));
            }
        }
        else if (which == 1) {
            // Option 1 deletes from storage only; the item and the list are not touched here.
            LocalDataManager.deleteMessage(item.msgId);
        }
    }
}
