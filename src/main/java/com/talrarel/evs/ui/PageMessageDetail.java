/*
 * Shows one message's title, time and content, read from the msg_title, msg_time and msg_content
 * extras that the message list page puts into the intent.
 */
package com.talrarel.evs.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.talrarel.evs.R;

public class PageMessageDetail extends BaseShareActivity {


	private TextView titleView;
	private TextView timeView;
	private TextView contentView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The layout is set before super.onCreate, as in PageMessage.
	    setContentView(R.layout.page_message_detail);
	    super.onCreate(savedInstanceState);
	    String title = getIntent().getStringExtra("msg_title");
	    String time = getIntent().getStringExtra("msg_time");
	    String text = getIntent().getStringExtra("msg_content");
        titleView = (TextView)findViewById(R.id.messageTitle);
        timeView = (TextView)findViewById(R.id.messageTime);
        contentView = (TextView)findViewById(R.id.messageContent);

        titleView.setText(title);
        timeView.setText(time);
        // indent the first line with two ideographic spaces
        contentView.setText("\u3000\u3000" +text);

	}
}
