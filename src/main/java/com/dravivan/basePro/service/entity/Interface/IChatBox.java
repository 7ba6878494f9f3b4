/*
 * Declares what a chat target exposes, an id string and an int chat type, alongside int chat-type
 * constants numbered 1 through 12.
 */
package com.dravivan.basePro.service.entity.Interface;

import java.io.Serializable;

public interface IChatBox extends Serializable {
	 public final static int TYPE_NORMAL = 1;// 正常
     public final static int TYPE_S = 2;// 系统消息
     public final static int TYPE_T = 3;// 系统消息
     public final static int TYPE_RSS = 4;//订阅消息
     public final static int TYPE_LEAVE_MESSAGE = 5;//留言消息
     public final static int TYPE_HOMEWORK = 6;//作业消息
     public final static int TYPE_NOTICE = 7;//通知消息
     public final static int TYPE_ACTIVE = 8;//活动消息
     public final static int TYPE_REMIND = 9;//提醒消息
     public final static int TYPE_ACHIEVEMENT = 10;//成绩消息
     public final static int TYPE_ORG_POP = 11;//组织内容
     public final static int TYPE_APP_HELP = 12;


     /**
      * As an interface field this is implicitly public static final, but only the array reference
      * is fixed; it groups types 6 through 11.
      */
     static int []otherTypes = {TYPE_HOMEWORK,TYPE_NOTICE,TYPE_ACTIVE,TYPE_REMIND,TYPE_ACHIEVEMENT,TYPE_ORG_POP};
	
	public String getChatId();

	public int getChatType();
}
