/*
 * Holds one shared set of service objects for the app and wires them into JBusiService.
 * getInstance lazily creates the single ServiceManager, and its construction instantiates each
 * service. registeNotify then registers those services with JBusiService under numeric module
 * codes, and the getters hand the same objects to callers. release clears JBusiService callbacks,
 * releases BaseDataService and drops the instance, so the next getInstance builds fresh services
 * that must be registered again. The Context set by init is static and outlives release.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;

import com.dravivan.basePro.service.ConnectObserver;
import com.dravivan.basePro.service.Interface.IAuthService;
import com.dravivan.basePro.service.Interface.IChatBoxService;
import com.dravivan.basePro.service.Interface.ICircleService;
import com.dravivan.basePro.service.Interface.IDepartmentService;
import com.dravivan.basePro.service.Interface.IFriendService;
import com.dravivan.basePro.service.Interface.IGroupService;
import com.dravivan.basePro.service.Interface.IImService;
import com.dravivan.basePro.service.Interface.IMessageExternHandle;
import com.dravivan.basePro.service.Interface.IOrganizeService;
import com.dravivan.basePro.service.Interface.ISchoolService;
import com.dravivan.basePro.service.JBusiService;

public class ServiceManager {
	IAuthService mIAuthService=new AuthService();
	ICircleService mICircleService=new CircleService();
	IImService mIImService=new ImService();
	IOrganizeService iOrganizeService = new OrganizeService();
	IFriendService mIFriendService=new FriendService();
	IGroupService mIGroupService=new GroupService();
	ISchoolService mISchoolService = new SchoolService();
	IDepartmentService mIDepartmentService = new DepartmentService();
	/**
	 * Built in the constructor rather than inline so that messageExternHandle can be set to the
	 * very same object.
	 */
	IChatBoxService chatBoxService;
	private static ServiceManager instance;
	private static Context mContext;
	private ServiceManager(){
		chatBoxService=new ChatBoxService();
		// The cast requires ChatBoxService to also implement IMessageExternHandle; otherwise
		// construction fails with ClassCastException.
		messageExternHandle = (IMessageExternHandle) chatBoxService;
	}
	/**
	 * Synchronized so two threads calling at once cannot each build a separate set of services.
	 */
	public synchronized static ServiceManager getInstance(){
		if(instance==null){
			instance=new ServiceManager();
		}
		return instance;
	}
	/**
	 * Each call pairs a service with a module code; PushInfoService is registered under two codes,
	 * 100 and -2, so the one object receives notifications for both.
	 */
	public void registeNotify(){
		JBusiService.getInstance().registNotifier(mIAuthService, 96);
		JBusiService.getInstance().registNotifier(mIFriendService, 99);
		JBusiService.getInstance().registNotifier(mIGroupService, 98);
		JBusiService.getInstance().registNotifier(mIImService, 97);
        JBusiService.getInstance().registNotifier(PushInfoService.getInstance(), 100);
        JBusiService.getInstance().registNotifier(PushInfoService.getInstance(), -2);
		JBusiService.getInstance().registNotifier(mICircleService, 34);
        JBusiService.getInstance().registNotifier(iOrganizeService, 32);
		JBusiService.getInstance().registNotifier(mISchoolService, -127);
		JBusiService.getInstance().registNotifier(mIDepartmentService, 33);
	}
	public ICircleService getICircleService(){
		return this.mICircleService;
	}
	public IImService getIImService(){
		return this.mIImService;
	}
	public IOrganizeService getIOrganizeService(){
		return this.iOrganizeService;
	}

	public ISchoolService getISchoolService(){
		return this.mISchoolService;
	}

	public IFriendService getIFriendService(){
		return this.mIFriendService;
	}
	public IGroupService getIGroupService(){
		return this.mIGroupService;
	}
	public IAuthService getIAuthService(){
		return this.mIAuthService;
	}
	public IDepartmentService getIDepartmentService() { return this.mIDepartmentService; }
	public void init(Context context){
		mContext=context;
	}
	/**
	 * Returns null until init has been called.
	 */
	public Context getContext(){
		return mContext;
	}
	public com.dravivan.basePro.service.Interface.IChatBoxService getChatBoxService() {
		return chatBoxService;
	}
	protected IMessageExternHandle getMessageExternHandle() {
		return messageExternHandle;
	}
	IMessageExternHandle messageExternHandle;
	public synchronized static void release(){
		JBusiService.getInstance().cleanCallBack();
		BaseDataService.releaseInstance();
		// Clearing the reference makes the next getInstance construct new service objects.
		instance=null;
	}
	public boolean isConnected(){
		return JBusiService.getInstance().isConnected();
	}
	public void setNetStatus(boolean netStatus) {
		JBusiService.getInstance().setNetStatus(netStatus);
	}
	public void setConnectObser(ConnectObserver connectObser) {
		JBusiService.getInstance().setConnectObser(connectObser);
	}
}
