/*
 * Shows the chat-box list limited to group chats. It reuses the parent list fragment's view, hides
 * its title bar and search view, and overrides the parent's extra-item hooks with empty bodies so
 * they add nothing. doInitData fills the shared mListData.
 */
package com.lanmenix.coreBusi.talk;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

public class GroupMessageListFragment extends MessageListFragment implements
		View.OnClickListener, JBusiCallback, JBusiNotifier {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		View v = rootView.findViewById(R.id.title_container) ;
		rootView.findViewById(R.id.search_view).setVisibility(View.GONE);
		v.setVisibility(View.GONE);
		mListAdapter.setStlyType(110);
		// Clearing this listener, together with the empty onCreateContextMenu, means a long press
		// on a row opens no context menu.
		eListView.setOnCreateContextMenuListener(null);
		return rootView;
	}

	@Override
	protected void addRssBox() {
	}

	@Override
	protected void addLeavemessage() {

	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
	}
    
    protected void addSchoolMsgData(){
        
    }

	@Override
	protected void doInitData() {
		// 2 = group chat type
		ServiceManager.getInstance().getChatBoxService()
				.queryChatbox(mListData, 2);
	}
}
