package com.dravivan.basePro.service.entity;

/**
 * Smallest user identity: a numeric id and a display name.
 */
public interface IUserEntity {
   /**
    * 用户ID
    * @return
    */
   public int getUserId();
   /**
    * 用户姓名
    * @return
    */
   public String getUserName();


}
