/*
 * Searches chat messages as the user types and lists one row per matching chat. onCreate first
 * loads the existing chat boxes into a local cache. Each non-empty text change queries messages by
 * the typed condition and builds result rows. Titles, timestamps and chat types for those rows are
 * copied from the cache. Tapping a row opens either a single chat or a group chat with the
 * condition passed along, then closes the host activity.
 */
package com.lanmenix.coreBusi.talk;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.MessageSearchResult;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener{

	private EditText etCondition;

	private ListView listResult;

	/**
	 * Cache of the current chat boxes, filled in onCreate and read only by setChatContent to
	 * decorate search results.
	 */
	private List<ChatBox> boxes = new ArrayList<ChatBox>();

	private String condition = null;

	MsgAdapter adapter;

	public SearchFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any search, because result rows take their title and type from this
		// list.
		ServiceManager.getInstance().getChatBoxService().queryChatbox(boxes, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
		view.findViewById(R.id.bg).setOnClickListener(this);
		etCondition = (EditText) view.findViewById(R.id.et_condition);
		etCondition.setHint(R.string.search_chat_hint);
		etCondition.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field does nothing, so the list keeps showing the last results.
				if(s.length() > 0){
					condition = s.toString();
					List<ChatBox> boxs = new ArrayList<ChatBox>();
					List<MessageSearchResult> rt = new ArrayList<MessageSearchResult>();
					// Stays -1 unless the text exactly equals one of four resource strings, in
					// which case that string's type code is sent with the query.
					int messageType = -1;
					if(getString(R.string.search_video).equals(condition)){
						messageType = 3;
					}else if(getString(R.string.search_audio).equals(condition)){
						messageType = 1;
					}else if(getString(R.string.search_picture).equals(condition)){
						messageType = 2;
					}else if(getString(R.string.search_location).equals(condition)){
						messageType = 5;
					}
					// The service fills rt, with one MessageSearchResult per matching chat.
					ServiceManager.getInstance().getIImService()
							.queryMessageByCondition(condition, rt, messageType);
					for (int i=0;i<rt.size();i++){
						ChatBox chatbox = new ChatBox();
						MessageSearchResult result = rt.get(i);
						chatbox.setChatId(result.chatId);
						setChatContent(chatbox);
						// Replaces the content with a formatted string built from the match count
						// and the typed condition.
						chatbox.setChatContent(getString(R.string.contains_content,result.resultCount,condition));
						chatbox.setMsgType(0);
						boxs.add(chatbox);
					}
					// Each keystroke replaces the whole adapter data set, so results never
					// accumulate across searches.
					adapter.setData(boxs);
					adapter.notifyDataSetChanged();
				}
			}
		});
		listResult = (ListView) view.findViewById(R.id.lv_result);
		// The adapter is created here, after the watcher is attached but before any typing can
		// fire it.
		adapter = new MsgAdapter(getActivity().getBaseContext());
		adapter.setStlyType(MsgAdapter.STLY_TYPE_NO_TITLE);
		listResult.setAdapter(adapter);
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts the adapter's title rows so the list position maps onto the data
				// index.
				ChatBox box = adapter.getData(position - adapter.getTitleCount());
				hideSoftKeyboard();
				// Chat type 1 treats the chat id as an integer user id for a single chat. Any
				// other type is looked up as a group by its id.
				if (box.getChatType() == 1) {
					ChatUI.actionLuanch(getActivity(), Integer.parseInt(box.getChatId())
							, box.getChatTitle(),condition);
				} else {
					GroupEntity group = GroupTable.getInstance().queryGroupEntry(box.getChatId());
					GroupChatUI.actionLuanch(getActivity(), group.getGroupId(), group.getGroupName()
							, group.getSponsorId(),condition);
				}
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			getActivity().finish();
		} else  if (v.getId() == R.id.bg) {
			hideSoftKeyboard();
			getActivity().finish();
		}
	}

	/**
	 * Does a linear scan of the cached boxes and copies fields from the first one with an equal
	 * chat id. If none matches, the box is left without a title, timestamp or type.
	 */
	private void setChatContent(ChatBox box) {
		for (int i=0;i<boxes.size();i++) {
			if (boxes.get(i).getChatId().equals(box.getChatId())) {
				box.setChatTitle(boxes.get(i).getChatTitle());
				box.setTimestamp(boxes.get(i).getTimestamp());
				box.setChatType(boxes.get(i).getChatType());
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		boxes.clear();
		super.onDestroy();
	}
}
