/*
 * Lists the stored leave messages in a ListView. onCreate sets up the back-arrow title and then
 * reads the whole table into messages page by page, before the adapter is set. An empty view
 * covers the case of no rows. Each row shows the sender, the formatted time and the text, and
 * shows the reply line only when reply text exists.
 */
package com.lanmenix.coreBusi.talk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.database.LeaveMessageTable;
import com.dravivan.basePro.service.entity.LeaveMessage;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The leave messages (department push 33/11, stored in LeaveMessageTable), newest first: sender,
 * time, text and the reply once there is one.
 */
public class LeaveMessageActivity extends SecondaryActivity {

	/**
	 * Filled once in onCreate; its current size doubles as the offset for the next page read.
	 */
	private final List<LeaveMessage> messages = new ArrayList<LeaveMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);
		TitleModule title = new TitleModule(findViewById(R.id.title_container));
		title.setActionTitle(getString(R.string.leave_messge));
		title.showActionLeftIcon(true);
		title.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The table reads ten rows per call; keep reading until a short page.
		boolean fullPage;
		do {
			// Passing the current size as the offset pages through the table: with 23 rows the
			// calls read 10, 10 and 3, and the short third page ends the loop.
			fullPage = LeaveMessageTable.getInstance().queryLeaveMessages(messages, messages.size());
		} while (fullPage);
		ListView list = (ListView) findViewById(R.id.lv_leave_message);
		// The adapter's count of 0 makes the list show tv_empty instead of rows.
		list.setEmptyView(findViewById(R.id.tv_empty));
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public LeaveMessage getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(LeaveMessageActivity.this)
							.inflate(R.layout.leave_message_item, parent, false);
				}
				LeaveMessage m = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_name)).setText(m.getSenderName());
				((TextView) convertView.findViewById(R.id.tv_time)).setText(time(m.getTimestamp()));
				((TextView) convertView.findViewById(R.id.tv_content)).setText(m.getMessageContent());
				TextView reply = (TextView) convertView.findViewById(R.id.tv_reply);
				String text = m.getReplyContent();
				// A null or empty reply hides the reply line, so a message without an answer takes
				// no space.
				reply.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
				reply.setText(getString(R.string.leave_message_reply, text));
				return convertView;
			}
		});
	}

	/**
	 * A numeric timestamp is formatted by DateViewUtil. Long.parseLong throws
	 * NumberFormatException on null or non-numeric text, so the raw string, possibly null, is
	 * shown instead.
	 */
	private String time(String timestamp) {
		try {
			return DateViewUtil.getTimeString(Long.parseLong(timestamp), getResources());
		} catch (NumberFormatException e) {
			return timestamp;
		}
	}
}
