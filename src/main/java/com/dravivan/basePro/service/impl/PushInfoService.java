/*
 * Singleton that handles server pushes. For module 100, command 1, it parses a user info push and
 * either updates the stored nickname and tells NOTIFY_ID_NICK listeners, or downloads that user's
 * new avatar. For module -2, command 2, it hands the content to the organize service and
 * acknowledges it. The avatar download reports back through callback(), which clears the image
 * caches and tells NOTIFY_ID_HEAD listeners, passing the file id, which is the user id string
 * given to download.
 */
package com.dravivan.basePro.service.impl;

import android.text.TextUtils;

import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.PushInfoEntity;
import com.dravivan.basePro.service.xml.PushInfoParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmenix.util.FileUtil;
import com.rm.sdk.RspParam;

import java.util.List;

public class PushInfoService extends BaseService implements JTcpNotifier,FHttpCallback{
	
	/*服务号ID*/
	public static final int SERVICE_ID = 100;
	
	/*通知ID*/
	public static final int NOTIFY_ID_NICK = 1;
	public static final int NOTIFY_ID_HEAD = 2;
	
	private static PushInfoService instance = null;
	
	private PushInfoService(){
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PushInfoService getInstance(){
		if(null == instance){
			instance = new PushInfoService();
		}
		return instance;
	}

	@Override
	public void notify(RspParam param) {
		if(param.getMid()==SERVICE_ID){
			switch(param.getCid()){
				case 1:	/*推送信息*/
					handlePushInfo(param.getParam());
					break;		
			}
		}
		if(param.getMid()==-2){
			switch(param.getCid()){
				case 2:	/*推送信息*/
					ServiceManager.getInstance().getIOrganizeService().handlePopPushOrgContent(param.getParam());
					ackMessage(param);
					break;		
			}
		}
	}
	
	
	private void handlePushInfo(String param){		
		if(!TextUtils.isEmpty(param)){			
			PushInfoEntity info = PushInfoParser.parseUser(param);
			if(info!=null){
				if(info.getType()==1){					
					UserTable.getInstance().updateNickname(info.getUserId(), info.getNickname());					
					List<JBusiNotifier> notifiers = getNotifierList(NOTIFY_ID_NICK);
					if(notifiers!=null){
						for(int i=0;i<notifiers.size();i++){
							notifiers.get(i).notify(info, SERVICE_ID, NOTIFY_ID_NICK);
						}
					}
				}else if(info.getType()==2){		/*头像*/					
					// The avatar is saved to the photo file named from the user id; caches are
					// cleared now and again when the download finishes.
					String downloadUrl = FileUpDownUtil.getDownloadUrl(String.valueOf(info.getUserId()), 1, "", 3);
					String fileName = FileUtil.getPhotoName(String.valueOf(info.getUserId()));
					String path = FileUtil.getFileByName(fileName).getAbsolutePath();
					FHttpUtil.getInstance().download(String.valueOf(info.getUserId()), path, downloadUrl, null, this,true);
					ImageLoader.getInstance().clearDiskCache();
					ImageLoader.getInstance().clearMemoryCache();
				}
			}
		}
	}



	@Override
	public void callback(boolean upload, String fileId, int errorDesc) {
		// A nonzero errorDesc skips the cache clearing and the listener notification.
		if(errorDesc==0){
			FileUtil.getPhotoName(fileId);
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			List<JBusiNotifier> notifiers = getNotifierList(NOTIFY_ID_HEAD);
			if(notifiers!=null){
				for(int i=0;i<notifiers.size();i++){
					notifiers.get(i).notify(fileId, SERVICE_ID, NOTIFY_ID_HEAD);
				}
			}
		}
	}
	
	
	
}
