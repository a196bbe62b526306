/*
 * On a tap in the message list, finds the row's title view and passes it with the position to
 * PageMessage.openMessage, so the page gets both the item index and that row's view.
 */
package com.talrarel.evs.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrarel.evs.R;

class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final PageMessage page;
    
    MessageItemClickListener(PageMessage act) {
        page = act;
    }
    
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView titleView = (TextView) view.findViewById(R.id.textViewTitle);
        page.openMessage(position, titleView);
    }
}
