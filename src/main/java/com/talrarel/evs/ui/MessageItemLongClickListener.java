/*
 * A long press finds the row's title view and passes it with the position to
 * PageMessage.showItemMenuFor. Returning true marks the long press as handled, so the list does
 * not also report a normal item click.
 */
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
    
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TextView titleView = (TextView) view.findViewById(R.id.textViewTitle);
        PageMessage.showItemMenuFor(page, position, titleView);
        return true;
    }
}
