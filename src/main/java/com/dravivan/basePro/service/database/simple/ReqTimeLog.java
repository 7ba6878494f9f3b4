/*
 * Maps one row of the ReqTimeLog table through xUtils annotations, holding a request command code,
 * a time and a key parameter. The unique reqCmd column allows at most one row per command.
 */
package com.dravivan.basePro.service.database.simple;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.util.Date;

@Table(name = "ReqTimeLog")
public class ReqTimeLog extends DbEntryBase{

	@Column(column = "reqCmd")
	@Unique
	public short reqCmd;
	@Column(column = "reqTime")
	private long reqTime;
	@Column(column = "keyParam")
	private String keyParam;
	
	
	public short getReqCmd() {
		return reqCmd;
	}
	public void setReqCmd(short reqCmd) {
		this.reqCmd = reqCmd;
	}
	public long getReqTime() {
		return reqTime;
	}
	public void setReqTime(long reqTime) {
		this.reqTime = reqTime;
	}
	public String getKeyParam() {
		return keyParam;
	}
	public void setKeyParam(String keyParam) {
		this.keyParam = keyParam;
	}
	@Override
	public String toString() {
		// new Date(reqTime) reads the stored value as milliseconds since the epoch, so the time
		// prints both raw and as a date.
		return "reqCmd="+reqCmd+
				"reqTime="+reqTime+
				 " datetime = "+new Date(reqTime)+
				 " keyparam"+keyParam;
	}
	
	
}
