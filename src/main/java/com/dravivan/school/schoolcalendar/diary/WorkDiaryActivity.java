/*
 * Shows the user's work diary entries in a pull-to-refresh list, first from local storage on a
 * background thread and then from the school service. onCreate builds the views, starts the local
 * load, registers for change notices and asks the server for entries newer than the newest stored
 * sent time. Server replies arrive in callback and are merged into the shared WorkDiaryAdapter,
 * which also backs the paging timestamps and the long-press delete menu. Change notices and the
 * publish screen's result both trigger a fresh local load, and the notice registration made in
 * onCreate is released in onDestroy.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.MyNoteTable;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;

import java.util.List;

/**
 * 日志管理界面
 * @Flow
 *      1.首先调用本地接口显示全部数据
 *      2.之后通过接口服务获取最新数据
 *
 */
public class WorkDiaryActivity extends BaseActivity implements
		    JBusiCallback ,View.OnClickListener, JBusiNotifier{

	/**
	 * Starts this screen from any Context without extras.
	 */
	public static void actionLuanch(Context context){
		Intent intent = new  Intent(context,WorkDiaryActivity.class);
		context.startActivity(intent);
	}
	
	private PullToRefreshListView listView;//显示列表
	
	private TextView emptyView;//空数据提示
	
	private View newDiaryView;//新建日记入口
	
	private WorkDiaryAdapter adatper;//数据适配器
	
	/**
	 * Views must exist before initData, since its UI-thread step writes to the adapter and list;
	 * the notifier is registered before the first request is sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_diary_layout);
		initTitle();
		initView();
		initData();
		ServiceManager.getInstance().getISchoolService().registNotifier(-8323035, this);
		sendReqestForDiaryList();//启动服务拉取最新数据
	}
	
	private void initTitle(){
		TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getString(R.string.str_diary_list));
		titlemodule.setActionLeftIcon(R.drawable.icon_back); 
		titlemodule.setEvent(this);
	}
	
	private void initView(){
		emptyView = (TextView) ResourceUtil.findViewById(this, R.id.empty_tip_txt);
		newDiaryView = ResourceUtil.findViewById(this, R.id.new_diary_view);
		ImageView iconView = (ImageView) ResourceUtil.findViewById(this, R.id.new_diary_icon);
		newDiaryView.setOnClickListener(this);
		iconView.setOnClickListener(this);
		listView = (PullToRefreshListView) ResourceUtil.findViewById(this, R.id.act_list);
		// Only pull-down is allowed until setDataSource sees entries and switches to BOTH, so an
		// empty list cannot page upward.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setShowIndicator(false);
		adatper = new WorkDiaryAdapter(this);
		listView.setAdapter(adatper);
		// Pull-down sends type 1 with the newest shown time and pull-up sends type 2 with the
		// oldest, both answered through callback.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ServiceManager.getInstance().getISchoolService().reqMyNoteListJson(1, obtainTimeStamp(1), WorkDiaryActivity.this);
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ServiceManager.getInstance().getISchoolService().reqMyNoteListJson(2, obtainTimeStamp(2), WorkDiaryActivity.this);
			}
		});
		listView.getRefreshableView().setOnItemLongClickListener(longEventMenu);
	}

	/**
	 * Reads stored entries on the single-thread pool and hands them to the UI thread, clearing the
	 * adapter first; called at start, on a change notice and when the publish screen returns.
	 */
	private void initData(){
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			@Override
			public void run() {
				final List<DiaryEntity> data = ServiceManager.getInstance().getISchoolService().loadMyNoteListJson();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setDataSource(data,true,true);
					}
				});
			}
		});
	}
	
	/**
	 * 更新通知唯一标识符
	 * @param initId
	 * @param rspId
	 */
	private void updateNoticeId(String initId,String rspId){
		if(null!=adatper){
			adatper.updateId(initId, rspId);
		}
	}
	
	/**
	 * 设置数据适配器
	 * @param data
	 * @param isClear
	 */
	private void setDataSource(List<DiaryEntity> data,boolean isClear,boolean isFromLocal){
		// Passing true for isFromLocal keeps the empty tip hidden, so it is shown only after a
		// server reply also finds nothing.
		adatper.setDataSource(data,isClear);
		adatper.notifyDataSetChanged();
		// Null or empty data leaves the adapter list and the refresh mode as they were.
		if(null!=data&&!data.isEmpty()){
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		if(adatper.isNoData()){
			if(!isFromLocal){
				emptyView.setVisibility(View.VISIBLE);
			}
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取列表请求
	 */
	private void sendReqestForDiaryList(){
		long maxTimestamp = MyNoteTable.getInstance().queryMaxSentTimeStmp(17);
		ServiceManager.getInstance().getISchoolService().reqMyNoteListJson(1, maxTimestamp, this);
	}
	
	@Override
	public void onClick(View v) {
		// The title bar's back icon reports its clicks here through setEvent(this).
		if(v.getId()==R.id.left_img_event_layout){
			finish();
		}else if(v.getId()==R.id.new_diary_view||v.getId()==R.id.new_diary_icon){
		    try {
                // The publish screen is loaded by class name, so a missing class is only logged
                // and no screen opens.
                Intent intent = new Intent(this, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                intent.putExtra("PUB_TYPE", 91);
                startActivityForResult(intent, 91);
            } catch (Exception e) {
                LogUtil.d(WorkDiaryActivity.class.getSimpleName(), "new diary error:"+e.toString());
            }
		}
	}
	
	private AdapterView.OnItemLongClickListener longEventMenu = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Subtracts the list's header rows to get the adapter index; the trailing blank row is
			// disabled, so it opens no menu.
			final int actualPos = position - ((ListView)listView.getRefreshableView()).getHeaderViewsCount();
			if(adatper.isEnabled(actualPos)){
				View.OnClickListener onClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final DiaryEntity entity = adatper.getItem(actualPos);
						if(null!=entity){
							// Entries with status 10 are removed from local storage and the list
							// directly; any other status first needs a successful server delete.
							if(entity.getStatus()==10){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										//本地删除
				                        ServiceManager.getInstance().getISchoolService().deleteMyNote(entity.getId());
				                        adatper.remove(entity.getId());
				                        adatper.notifyDataSetChanged();
									}
								});
							}else{//远程删除
								int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
			                    ServiceManager.getInstance().getISchoolService().reqDeleteMyNoteJson(entity.getId(), userId, new JBusiCallback(){
									
									@Override
									public void callback(Object object, int serviceId, int funcId,final int errorDesc) {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												// A zero error code means the server accepted the
												// delete; otherwise the error text is shown and the
												// entry stays.
												if(errorDesc==0){
					                                //本地删除
					                                ServiceManager.getInstance().getISchoolService().deleteMyNote(entity.getId());
					                                adatper.remove(entity.getId());
					                                adatper.notifyDataSetChanged();
					                            }else{
					                                showTip(ResourceUtil.getErrorString(errorDesc));
					                            }
											}
										});
									}
								});
							}
						}
					}
				};
				DialogUtil.showMenuDialog(WorkDiaryActivity.this, new DialogUtil.DialogParams(onClickListener,getString(R.string.str_dialog_frompicures)),true);
			}
			// Returning true consumes the long press even when no menu was shown.
			return true;
		}
	};
	
	/**
	 * Picks the paging time from the adapter, whose count includes one trailing blank row. With
	 * five entries the count is 6, so pull-down uses item 0 and pull-up uses item 4, the oldest
	 * entry after the descending sort. A count of 1 means no entries and gives 0.
	 */
	private long obtainTimeStamp(int upOrDown){
		long timeStamp = 0;
		if(adatper.getCount()-1==0){
			return timeStamp;
		}
		if(1==upOrDown){//下拉刷新，拿第一项的时间戳当作参数
			if(adatper.getCount()>1){
				timeStamp = adatper.getItem(0).getDisposeTime();
			}
		}else if(2==upOrDown){//上拉加载，获取最后一条数据的时间戳作为参数
			if(adatper.getCount()>2){
				timeStamp = adatper.getItem(adatper.getCount()-2).getDisposeTime();
			}
		}
		return timeStamp;
	}

	/**
	 * 接口服务回调
	 */
	@Override
	public void callback(final Object object, int serviceId,final int funcId,final int errorDesc) {
		// Handles only function -8323016 and ends the refresh indicator first; on error the data
		// stays null, so the list is unchanged and the empty tip shows if there are no entries.
		runOnUiThread(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				if(funcId==-8323016){
					listView.onRefreshComplete();
					List<DiaryEntity> data = null;
					if(errorDesc==0){
						data = (List<DiaryEntity>)object;
					}else{
						showTip(ResourceUtil.getErrorString(errorDesc));
					}
					setDataSource(data,false,false);
				}
			}
		});
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		// Reloads from local storage for notice -8323035, the same id registered in onCreate.
		if(notifyId==-8323035){
			initData();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any return from request 91 reloads local data, whatever the result code.
		if (requestCode == 91) {//发布日记返回
            initData();
        }
	}
	
	@Override
	protected void onDestroy() {
	    ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323035, this);
	    super.onDestroy();
	}
}
