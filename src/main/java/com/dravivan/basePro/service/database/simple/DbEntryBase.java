package com.dravivan.basePro.service.database.simple;

/**
 * Base of the rows kept through DbUtils (ReqTimeLog, ChatBuffer): id is the row's auto-increment
 * key, which DbUtils assigns when the row is saved.
 */
public abstract class DbEntryBase {

	private int id;

}
