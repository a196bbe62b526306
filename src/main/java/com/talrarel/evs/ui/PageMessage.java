/*
 * Lists messages held in the static messageList and shows unread ones with a red title. onCreate
 * connects MessageAdapter and the item listeners, starts a load through onRefreshingCache, and
 * registers under the message key in ListenerRegistry so that onChanged reloads. onDestroy removes
 * that registration. onRefreshingCache runs MessageLoadRunnable on the app executor, and
 * onRefreshData passes messageList to the adapter. Tapping a row through openMessage marks it read
 * and opens PageMessageDetail, and a long press offers a read-state toggle or delete.
 */
package com.talrarel.evs.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.database.ListenerRegistry;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.FileInfo;

import java.util.List;

/**
 * Message list backed by FileInfo. isRead 0 marks an unread item, and msgId identifies the item
 * for status updates.
 */
public class PageMessage extends BaseShareActivity {

	private ListView messagesList;
	
	/**
	 * The list is static, so every instance of this page shares it. getMessage guards against it
	 * being null or too short.
	 */
	static List<FileInfo> messageList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The layout is set before super.onCreate, so its views already exist while the base class
	    // runs.
	    setContentView(R.layout.page_messages);
		super.onCreate(savedInstanceState);
		messagesList = (ListView) findViewById(R.id.messages_list);

		adapter = new MessageAdapter(this);
		messagesList.setAdapter(adapter);
		messagesList.setOnItemClickListener(new MessageItemClickListener(this));
		messagesList.setOnItemLongClickListener(new MessageItemLongClickListener(this));
		
		onRefreshingCache();
        // From now on, changes under the message key reach onChanged.
        ListenerRegistry.addListener("message", this);
	}

    @Override
    protected void onDestroy() {
		super.onDestroy();
        // Removes the registration added in onCreate.
        ListenerRegistry.removeListener("message", this);
	}

    // lets the long-click listener reach the private item menu
    static void showItemMenuFor(PageMessage page, int position, TextView titleText) {
        page.showItemMenu(position, titleText);
    }
    
    private MessageAdapter adapter;

    private class MessageAdapter extends BaseAdapter {

        private Context context;
        private List<FileInfo> messages;

        public MessageAdapter(Context context) {
            this.context = context;
        }

        /**
         * Stores the list reference as given and asks the ListView to redraw.
         */
        public void setMessages(List<FileInfo> messages){
            this.messages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows.
            return messages == null ? 0 : messages.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row position, not the FileInfo, so callers look items up through
            // getMessage instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows reuse their ViewHolder, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.message_list_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.textViewTitle);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.textViewTime);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads from the list that onRefreshData passed in, which is messageList.
            holder.titleView.setText(messages.get(position).title);
            holder.timeView.setText(messages.get(position).time);

            // Unread items (isRead 0) have a red title; read items have a black one.
            if(messages.get(position).isRead == 0)
                holder.titleView.setTextColor(context.getResources().getColor(R.color.deep_red_color));
            else
                holder.titleView.setTextColor(context.getResources().getColor(R.color.black_color));

            return convertView;
        }

        private class ViewHolder {
            public TextView titleView;
            public TextView timeView;
        }
    }

    private void showItemMenu(int position, TextView titleText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final FileInfo fi = getMessage(position);
        if(fi == null)
            return;
        String [] menus;
        // The first menu entry flips the current read state. The second always deletes.
        if(fi.isRead == 0){
            menus = new String[] { "标为已读", "删除信息" };
        }
        else{
            menus = new String[] { "标为未读", "删除信息" };
        }
        builder.setItems(menus, new MessageDialogListener(this, fi, titleText));
        builder.create().show();
    }

    final void openMessage(int position, TextView titleText) {
		// open message detail
		
		final FileInfo fi = getMessage(position);
        
        if (fi == null) {
            return;
        }

        // Writes status 1 (read) to storage, then recolors the title at once without waiting for a
        // reload.
        LocalDataManager.updateMessageStatus(fi.msgId, 1);
        if (null != titleText) {
			titleText.setTextColor(getResources().getColor(R.color.black_color));
		}
        Intent intent = new Intent(this, PageMessageDetail.class);
        intent.putExtra("msg_title", fi.title);
        intent.putExtra("msg_time", fi.time);
        intent.putExtra("msg_content", fi.text);
        startActivity(intent);


	}
    
    private FileInfo getMessage(int position) {
		// An out-of-range position gives null. For example, with 3 messages, position 3 returns
		// null.
		return messageList != null && position < messageList.size() ? 
				messageList.get(position) : null;
	}
    
    @Override
    protected void onRefreshingCache() {
    	super.onRefreshingCache();
        // Loading happens on the app executor, not on the UI thread.
        EvsApp.getInstance().executor.execute(new MessageLoadRunnable(this));
    }

    @Override
    protected void onRefreshData() {
    	adapter.setMessages(messageList);
    }

    @Override
    protected void scheduleCacheRefresh(long delayMills) {
        // Removing pending 3002 messages first means only one delayed refresh is queued. Two calls
        // 100 ms apart leave just the later one.
        if(handler != null){
            handler.removeMessages(3002);
            handler.sendEmptyMessageDelayed(3002, delayMills);
        }
    }
    
    @Override
    public void onChanged(String key){
        super.onChanged(key); 
        // Any change reported under the registered key reloads the list.
        onRefreshingCache();
    }
}
