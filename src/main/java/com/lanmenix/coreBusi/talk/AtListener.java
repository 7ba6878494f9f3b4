package com.lanmenix.coreBusi.talk;

/**
 * Told by BaseChatFragment when "@" is typed in a group chat; the host opens the member picker and
 * hands the picked nick back through BaseChatFragment.onAtBack.
 */
public interface AtListener {
	void atAction();
}
