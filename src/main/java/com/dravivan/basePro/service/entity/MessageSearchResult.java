package com.dravivan.basePro.service.entity;

/**
 * One chat found by a chat history search: the chat id and how many of its messages match.
 */
public class MessageSearchResult {

	public String chatId;
	public int resultCount;
}
