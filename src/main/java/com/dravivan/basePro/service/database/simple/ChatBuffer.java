package com.dravivan.basePro.service.database.simple;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

/**
 * The unsent text (draft) of one chat: chatto is unique, so saving a draft for the same chat
 * replaces the earlier one.
 */
@Table(name = "ChatBuffer")
public class ChatBuffer extends DbEntryBase {

	@Column(column = "chatto")
	@Unique
	private String chatto;
	@Column(column = "content")
	private String content;

	public void setChatto(String chatto) {
		this.chatto = chatto;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
