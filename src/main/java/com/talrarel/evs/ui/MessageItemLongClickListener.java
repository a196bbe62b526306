package com.talrarel.evs.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrarel.evs.R;

class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final PageMessage page;
    
    MessageItemLongClickListener(PageMessage act) {
        page = act;
    }
    
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        TextView titleView = (TextView) arg1.findViewById(R.id.textViewTitle);
        PageMessage.showItemMenuFor(page, arg2, titleView);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
