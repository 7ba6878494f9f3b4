/*
 * Single-chat variant of the chat screen. It reports chat type 1 and takes its id from the host
 * activity's "EXTRA_ID" extra. It saves and restores unsent input under the key "i" plus the chat
 * id.
 */
package com.lanmenix.coreBusi.talk;

import com.dravivan.basePro.service.impl.ServiceManager;

public class ChatFragment extends BaseChatFragment{

	int chatId;

	@Override
	public int getChatType() {
		return 1;
	}

	@Override
	public String getChatId() {
		// Zero means the id has not been read yet, so the extra is read again on each call until
		// it is nonzero.
		if(0 == chatId){
			chatId = getActivity().getIntent().getIntExtra("EXTRA_ID", 0);
		}
		return String.valueOf(chatId);
	}

	@Override
	String getBackgroundPhotoName() {
		return myId + String.valueOf(getChatId() + "_BG");
	}

	@Override
	public void onDestroyView() {
		String content = etContent.getText().toString();
		String str = "i" + getChatId();
		ServiceManager.getInstance().getIImService().saveChatBuffer(str, content);
		super.onDestroyView();
	}

	@Override
	protected void setInputBuffer() {
		etContent.setText(ServiceManager.getInstance().getIImService().getChatBuffer("i" + getChatId()));
	}
}
