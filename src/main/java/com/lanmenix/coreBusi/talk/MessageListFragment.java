/*
 * Builds the conversation list screen: chat boxes are read from the chat box service into
 * mListData, sorted, optionally topped with a synthetic subscription entry, and handed to
 * MsgAdapter inside a pull-to-refresh list. onCreateView registers this fragment as a notifier
 * with several services and as connection and status listener, and onDestroyView removes each of
 * these again. Service notifications and status changes arrive through notify,
 * onConnectStatusChanged and onStatusChanged, are moved onto the UI thread, and mostly end in
 * updateListData or a title update. Taps open a screen chosen by the chat type, and long presses
 * open a delete menu.
 */
package com.lanmenix.coreBusi.talk;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.ConnectObserver;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.ConfigFile;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.database.LeaveMessageTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.impl.BaseDataService;
import com.dravivan.basePro.service.impl.PushInfoService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ComponentUtil;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleFragment;
import com.dravivan.component.TitleModule;
import com.dravivan.config.ConfigRuntime;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DeviceHelper;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话消息列表
 */
public class MessageListFragment extends TitleFragment implements View.OnClickListener, JBusiCallback, JBusiNotifier, BaseDataService.StatusListener
{
    /**
     * Title text view that also shows connection and sync state; setStatusTitle does nothing while
     * it is null.
     */
    private TextView mStatusView;
    private View searchView;
    protected PullToRefreshListView eListView;
    private ImageView imgAddView;
    /**
     * Backing list shared with the adapter through setData; updateListData clears and rebuilds it,
     * and click positions are mapped back to indexes in it.
     */
    List<ChatBox> mListData = new ArrayList<ChatBox>();
    protected MsgAdapter mListAdapter;
    private PopupWindow mPopupWindow;

    private TextView tvNetStatus;
    private static final String TAG = MessageListFragment.class.getSimpleName();
    private TitleModule titleModule;
    View layoutView;
    /**
     * Overridable refresh hook that just reloads the list from storage.
     */
    protected void doRefresh(){
        updateListData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_msg_list, container, false);

        rootView.findViewById(R.id.search_view).setOnClickListener(this);

        titleModule = new TitleModule(rootView.findViewById(R.id.title_container));
        // In the KCB product the one-time help entry is inserted before any list query, so the
        // first load already contains it; the two branches differ only in the last action-mode
        // flag.
        if(ProductConfig.isKCB()){
        	checkHelp(); 
        	titleModule.initActionMode(false, false, true, false, true);
        }else{
        	titleModule.initActionMode(false, false, true, false, false);
        }
        
        titleModule.setFullScreen(true);
        titleModule.setActionTitle(getString(R.string.tab_message));
        mStatusView = (TextView)getViewInstance(rootView, R.id.txt_title);
        // Clicks on the title's right action reach onClick, which matches them by the
        // right_img_event_layout id.
        titleModule.setRightEvent(this);
        
        
        imgAddView = (ImageView)rootView.findViewById(R.id.img_right);
        imgAddView.setOnClickListener(this);

        eListView = (PullToRefreshListView)rootView.findViewById(R.id.msg_list_view);
        eListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_2_refresh_message));
        eListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.relese_refresh_message));
        eListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refresh_message_ing));
        eListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        eListView.setShowIndicator(false);
        // Pull-to-refresh asks BaseDataService for offline data only when connected, with this
        // fragment as callback; otherwise it only calls setNetStatus(true).
        eListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
            	if (ServiceManager.getInstance().isConnected())
    			{
    				BaseDataService.getInstance().refreshOfflineData(MessageListFragment.this);
    			}
    			else
    			{
    				ServiceManager.getInstance().setNetStatus(true);
    			}
            	
                // The pull indicator is closed as soon as the request is issued, without waiting
                // for any result.
                eListView.onRefreshComplete();
            }
        });
        
        eListView.getRefreshableView().setOnItemLongClickListener(itemMenuListener);
        // The search row is a list header, so it takes a list position ahead of the adapter rows
        // and every position-to-index mapping below must subtract it.
        searchView = inflater.inflate(R.layout.include_search_layout, null, false);
        TextView tvSearchHint = (TextView)searchView.findViewById(R.id.search_hint);
        tvSearchHint.setText(R.string.search_chat_hint);
        searchView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchActivity.actionLuanch(getActivity());
            }
        });
        eListView.getRefreshableView().addHeaderView(searchView);
        mListAdapter = new MsgAdapter(getActivity());
        // Fills mListData before the adapter gets it; updateListData further down clears and
        // reloads it again, this time sorted.
        doInitData();
        mListAdapter.setData(mListData);
        eListView.setAdapter(mListAdapter);
        eListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	
                // Removes two leading list rows from the clicked position, one of them the search
                // header, so a tap on the first adapter row gives 0.
                position = position - 2;
                // Positions below getTitleCount are fixed title rows; only title row 1 does
                // anything, opening the share activity by class name if that class exists in the
                // app.
                if (position < mListAdapter.getTitleCount())
                {
                    if (position == 1) {
                        String aname = "com.dravivan.circle.ShareMainActivity";
                        Class<?> pushlist = null;
                        try {
                            pushlist = Class.forName(aname);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (null != pushlist) {
                            Intent intent = new Intent(getActivity().getBaseContext(), pushlist);
                            getActivity().startActivity(intent);
                        }
                    }
                }
                else
                {
                    // Chat rows follow the title rows, so with 1 title row a tap on list position
                    // 4 becomes position 2 and data index 1.
                    ChatBox u = mListAdapter.getData(position - mListAdapter.getTitleCount());
                    // 设置标志未读-->已读
                    u.setUnreadCounte(0);
                    mListAdapter.notifyDataSetChanged();
                    
                    // Type 4 is the subscription box from obtainRssBox, 11 opens the same list
                    // with the pop flag, 5 is the leave-message box, and 12 is the help box from
                    // checkHelp.
                    if (u.getChatType() == 4)
                    {

                    	launchPushList();
                    }
                    else if (u.getChatType() == 11)
                    {
                    	launchPopPushList();
                    }
                    else if (u.getChatType() == 5)
                    {
                    	
                        getActivity().startActivity(new Intent(getActivity().getBaseContext(), LeaveMessageActivity.class));
                    }
                    else if (u.getChatType() == 6 
                    		||u.getChatType() == 7 
							||u.getChatType() == 8
							||u.getChatType() == 9
                            ||u.getChatType() == 10) {
                    	ComponentUtil.startSchoolPushComponent(getActivity(), u.getChatType());
					} else if (u.getChatType() == 1) // 人与人聊天
                    {
                        ServiceManager.getInstance().getIImService().setMessageReadByChatId(u.getChatId(), 1);
                        // Person chats need a numeric chat id, because Integer.parseInt throws on
                        // any other text.
                        ChatUI.actionLuanch(getActivity(), Integer.parseInt(u.getChatId()), u.getChatTitle());
                    } else if (u.getChatType() == 12) {
                        try {
                            Intent intent = new Intent(getActivity()
                                , Class.forName("com.dravivan.school.schoolcalendar.HelpActivity"));
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else // 群聊
                    {
                        // Every chat type not matched above is handled as a group chat.
                        ServiceManager.getInstance().getIImService().setMessageReadByChatId(u.getChatId(), 2);
                        GroupEntity group = GroupTable.getInstance().queryGroupEntry(u.getChatId());
                        // Nothing opens if the group is not in the local group table.
                        if (group != null)
                        	GroupChatUI.actionLuanch(getActivity(), group.getGroupId(), group.getGroupName(), group.getSponsorId());
                    }
                }
            }
        });
        // Registrations made here must be matched one for one in unregistNotifier, which
        // onDestroyView calls.
        initData(); // 注册各个服务
        updateListData();

        tvNetStatus = (TextView)rootView.findViewById(R.id.tv_net_status);
        // Connection observer and status listener are global slots cleared again in onDestroyView;
        // registering another fragment replaces this one.
        ServiceManager.getInstance().setConnectObser(connectObserver);
        setStatusTitle(BaseDataService.getInstance().getCurStatus());
        BaseDataService.getInstance().setStatusListener(this);
        return rootView;
    }

    /**
     * May be called off the UI thread, so the title change is posted with runOnUiThread and
     * skipped when isInvalid reports the fragment unusable.
     */
    private ConnectObserver connectObserver = new ConnectObserver()
    {
        @Override
        public void onConnectStatusChanged(final boolean ret)
        {
            if (!isInvalid())
            {
            	getActivity().runOnUiThread(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                    setStatusTitle(BaseDataService.getInstance().getCurStatus());
	                }
	            });
            }
        }
    };
    
    
  
    /**
     * Runs only while the stored help_version is empty: inserts a type 12 help chat with id s_12,
     * dated 300000 before DateUtil.currentTime(), then stores the app version name so later starts
     * skip the insert.
     */
    private void checkHelp(){
    	String str = (String)ConfigFile.getData(getActivity(), "help_version", "");
		if (TextUtils.isEmpty(str)) {
			//插入一条数据
			ChatBox chatbox = new ChatBox();
			chatbox.setChatId("s_12");
			chatbox.setChatTitle(getString(R.string.help_note));
			chatbox.setChatType(12);
			chatbox.setChatContent(getString(R.string.help_note_content,DeviceHelper.getAppName(getActivity())));
			chatbox.setTimestamp(DateUtil.currentTime()-300000L);
			ChatboxTable.getInstance().insertChatbox(chatbox);
			ConfigFile.save(getActivity(), "help_version", DeviceHelper.getAppVersionName(getActivity()));
		}
    }
    
    
    /**
     * Resolves the subscription list activity by class name; if the class is not in the build, the
     * stack trace is printed and nothing opens.
     */
    private void launchPushList()
    {
        String aname = "com.dravivan.org.OrgPushListActivity";
        Class<?> pushlist = null;
        try
        {
            pushlist = Class.forName(aname);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        if (null != pushlist)
        {
            Intent intent = new Intent(getActivity().getBaseContext(), pushlist);
            getActivity().startActivity(intent);
        }
    }
    
    /**
     * Same lookup as launchPushList for the content list activity, adding IS_POP_PUSH=true so the
     * target can tell this entry apart.
     */
    private void launchPopPushList()
    {
        String aname = "com.dravivan.org.OrgContentListActivity";
        Class<?> pushlist = null;
        try
        {
            pushlist = Class.forName(aname);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        if (null != pushlist)
        {
            Intent intent = new Intent(getActivity().getBaseContext(), pushlist);
            intent.putExtra("IS_POP_PUSH", true);
            getActivity().startActivity(intent);
        }
    }
    /**
     * Lets a host point status text at a different view than the title text found in onCreateView.
     */
    public void setStatusView(TextView view)
    {
        this.mStatusView = view;
    }

    /**
     * Only rows past the threshold get the delete menu: getTitleCount, or a fixed 2 in KCB, so
     * with count 2 list positions 0 to 2 are ignored and position 3 opens the menu.
     */
    private AdapterView.OnItemLongClickListener itemMenuListener = new AdapterView.OnItemLongClickListener()
    {
		@Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            int count = mListAdapter.getTitleCount();
            if(ProductConfig.isKCB()){
            	count = 2;
            }
            if (position > count)
            {
                // 显示操作menu选择--删除会话
                showItemMenu(position);
            }

            // Returning true consumes the long press, so the normal item click does not also fire.
            return true;
        }
    };

    private void showItemMenu(final int position)
    {
        final DialogUtil.DialogParams params = new DialogUtil.DialogParams(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Uses the same mapping as the click handler, title rows plus two leading rows;
                // with 0 title rows, position 3 deletes mListData index 1.
                ChatBox chatBox = mListData.get(position - mListAdapter.getTitleCount() - 2);
                ServiceManager.getInstance().getIGroupService().delGroupById(chatBox.getChatId());
                // Removes the chat box and its messages by id and type, then reloads the list and
                // broadcasts so the main screen recounts unread messages.
                ServiceManager.getInstance().getChatBoxService().delChatById(chatBox.getChatId(), chatBox.getChatType());
                ServiceManager.getInstance().getIImService().delMessageByChatId(chatBox.getChatId(), chatBox.getChatType());
                if (chatBox.getChatType() == 2) {
                    ServiceManager.getInstance().getIGroupService().delGroupById(chatBox.getChatId());
                }
                updateListData();
                // 刷新消息总数
                getActivity().getApplicationContext().sendBroadcast(new Intent("com.dravivan.mainPro.ui.main.MainActivity"));
            }
        }, getString(R.string.delete_chat));
        DialogUtil.showMenuDialog(getActivity(), params, true);
    }

    /**
     * Undoes every registration made in onCreateView before the view is destroyed, so services
     * stop calling back into a dead view.
     */
    @Override
    public void onDestroyView()
    {
        unregistNotifier();
        ServiceManager.getInstance().setConnectObser(null);
        BaseDataService.getInstance().setStatusListener(null);
        super.onDestroyView();
    }

    /**
     * Mirror of initData; each service and id pair registered there has an unregister here, and a
     * new registration needs an entry in both places.
     */
    private void unregistNotifier()
    {
        ServiceManager.getInstance().getIImService().unRegistNotifier(6361856, this);
        ServiceManager.getInstance().getIImService().unRegistNotifier(6362112, this);
        ServiceManager.getInstance().getIGroupService().unRegistNotifier(6426625, this);
        ServiceManager.getInstance().getIGroupService().unRegistNotifier(6426626, this);
        ServiceManager.getInstance().getIGroupService().unRegistNotifier(6426627, this);
        ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(2, this);

        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6492165, this);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6492162, this);
        ServiceManager.getInstance().getIImService().unRegistNotifier(6488066, this);

        PushInfoService.getInstance().unRegistNotifier(1, this);

        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097158, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2098689, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097177, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097166, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097163, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097168, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097181, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097169, this);
        ServiceManager.getInstance().getIOrganizeService().unRegistNotifier(2097180, this);
        
        //School的消息刷新
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8318972, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323050, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323044, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323020, this);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8318911, this);
        
        ServiceManager.getInstance().getICircleService().unRegistNotifier(3, this);
    }

    /**
     * Overridable data source; appends the stored chat boxes to mListData, and callers that need a
     * fresh list must clear it first as updateListData does.
     */
    protected void doInitData()
    {
        ServiceManager.getInstance().getChatBoxService().queryChatbox(mListData, 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reload, broadcast and status update run on every resume, so changes made in other
        // screens show up when the user returns.
        updateListData();
        // 刷新消息总数
        try
        {

            // The broadcast action is the main activity's class name, looked up by reflection; if
            // that class is missing only a stack trace is printed.
            Class<?> cls = Class.forName("com.dravivan.mainPro.ui.main.MainActivity");
            this.getActivity().sendBroadcast(new Intent(cls.getName()));
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        setStatusTitle(BaseDataService.getInstance().getCurStatus());
        updateCircleTip();
    }

    /**
     * Registers this fragment for IM, friend, group, department, push, organize, school and circle
     * notifications; all of them are handled in notify.
     */
    private synchronized void initData()
    {
        // 注册各个服务的回调
        ServiceManager.getInstance().getIImService().registNotifier(6362112, this);
        ServiceManager.getInstance().getIImService().registNotifier(6361856, this);

        ServiceManager.getInstance().getIFriendService().registNotifier(6492165, this);
        ServiceManager.getInstance().getIFriendService().registNotifier(6492162, this);
        ServiceManager.getInstance().getIImService().registNotifier(6488066, this);
        ServiceManager.getInstance().getIGroupService().registNotifier(6426625, this);
        ServiceManager.getInstance().getIGroupService().registNotifier(6426626, this);
        ServiceManager.getInstance().getIGroupService().registNotifier(6426627, this);
        ServiceManager.getInstance().getIDepartmentService().registNotifier(2, this);

        // 注册推送消息回调监听
        PushInfoService.getInstance().registNotifier(1, this);
     // 注册公众号消息回调监听
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097158, this);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2098689, this);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097177, this);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097166, this);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097163, this);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097168, this);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097181, this);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097169, this);
        ServiceManager.getInstance().getIOrganizeService().registNotifier(2097180, this);
       
        //School的消息刷新
        ServiceManager.getInstance().getISchoolService().registNotifier(-8318972, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323050, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323044, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323020, this);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8318911, this);
        //聊天圈的消息推送
        ServiceManager.getInstance().getICircleService().registNotifier(3, this);
    }

    /**
     * Only the add-friend result is handled: errorDesc 0 shows the success toast and any other
     * value the error toast, posted to the main handler because the callback thread is not known.
     */
    @Override
    public void callback(final Object object, int serviceId, int funcId, final int errorDesc)
    {
    	if (isInvalid())
        {
            return;
        }
        
        if (serviceId == 99 && funcId == 6488085)
        {
            // 提示添加好友结果
            HandlerUtil.getMainHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(getActivity(), errorDesc == 0 ? R.string.add_friend_success_pass
                        : R.string.add_friend_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The add image and the title's right action share one toggle; the search_view id opens search
     * like the list header does.
     */
    @Override
    public void onClick(View v) {
        if (v == imgAddView || v.getId() == R.id.right_img_event_layout) {
            showSearchAddPop();
        } else if (v.getId() == R.id.search_view) {
            SearchActivity.actionLuanch(getActivity());
        }
    }

    /**
     * Toggles the popup: a showing popup is dismissed and dropped, otherwise it is prepared if
     * absent and shown under the add image.
     */
    private void showSearchAddPop () {
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        else
        {
            if (mPopupWindow == null)
            {
                initPopuptWindow();
            }
            mPopupWindow.showAsDropDown(imgAddView);
        }
    }

    private void initPopuptWindow()
    {
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
    }

    /**
     * Service events may arrive on any thread; after the isInvalid check everything runs on the UI
     * thread, so mListData is only touched there.
     */
    @Override
    public void notify(final Object object, final int serviceId, final int notifyId)
    {
        LogUtil.d(TAG, "notify..");
        if (isInvalid())
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A group rename patches the matching title in place; if no row has that group id,
                // the list is reloaded instead.
                if (serviceId == 98 && notifyId == 6426627)
                {
                    // 更新群名称
                    GroupEntity gp = (GroupEntity)object;
                    boolean ret = false;
                    for (int i = 0; i < mListData.size(); i++)
                    {
                        if (gp.getGroupId().equals(mListData.get(i).getChatId()))
                        {
                            mListData.get(i).setChatTitle(gp.getGroupName());
                            ret = true;
                            break;
                        }
                    }

                    if (ret)
                    {
                        mListAdapter.notifyDataSetChanged();
                    }
                    else{
                    	updateListData();
                    }
                    return;
                }

                // Any notification from service 99 resets the adapter data; only a nickname change
                // also renames the first chat whose numeric id equals the user id.
                if (serviceId == 99)
                {
                    if (notifyId == 6492165)
                    {
                        // 更新用户昵称
                        UserEntity ue = (UserEntity)object;
                        for (int i = 0; i < mListData.size(); i++)
                        {
                            ChatBox chatBox = mListData.get(i);
                            if (TextUtils.isDigitsOnly(chatBox.getChatId()) && chatBox.getChatId() != null
                                && ue.getUserId() == Integer.parseInt(chatBox.getChatId()))
                            {
                                mListData.get(i).setChatTitle(ue.getUserName());
                                break;
                            }
                        }
                    }

                    mListAdapter.setData(mListData);
                    mListAdapter.notifyDataSetChanged();
                }
                else if (serviceId == 32)
                {
                    if (notifyId == 2097158)
                    {
                        // 跟新RSS项
                        updateRss();
                    }
                    else if(notifyId == 2098689){
                    	updateListData();
                    }
                }
                else if (serviceId == -127) {
                	if (notifyId == -8318972 || notifyId == -8323050
							|| notifyId == -8323044 || notifyId == -8323020 ||
							notifyId == -8318911) {
                		updateListData();
					}
                }
                else if (serviceId == 32 && (notifyId == 2097177 
                			||notifyId == 2097166     		
                    		||notifyId == 2097163 
                    		||notifyId == 2097168 
                    		||notifyId == 2097181
                    		||notifyId == 2097169 
                    		||notifyId == 2097180)) {
                	mListAdapter.notifyDataSetChanged();
				}
                else if (serviceId == 34 && notifyId == 3) {
                    updateCircleTip();
				}
                else
                {
                    // 收到消息或发送消息后更新主界面
                    if (serviceId == 97 && notifyId == 6362112)
                    {
                        titleModule.setActionTitle(getString(R.string.tab_message));
                    }
                    updateListData();
                }
            }
        });
    }

    /**
     * 更新界面数据
     */
    private void updateListData()
    {
        mListData.clear();
        doInitData();
        // Larger top timestamp sorts first; with equal top timestamps unread chats come before
        // read ones, then newer timestamp first.
        Collections.sort(mListData, new Comparator<ChatBox>() {
            @Override
            public int compare(ChatBox lhs, ChatBox rhs)
            {
                int ret = -1;
                if (null == lhs || null == rhs) {
                    return 0;
                }

                // 先按置顶时间比较
                if (lhs.getTopTimestamp() == rhs.getTopTimestamp()) {
                    if ((lhs.getUnreadCounte() != 0 && rhs.getUnreadCounte () == 0)
                            || (lhs.getUnreadCounte() == 0 && rhs.getUnreadCounte() != 0)) {
                        // Only one side has unread messages here, so rhs minus lhs puts it first,
                        // e.g. lhs 3 and rhs 0 gives -3 and lhs leads; two unread chats fall
                        // through to the time comparison.
                        return rhs.getUnreadCounte() - lhs.getUnreadCounte();
                    }

                    if (rhs.getTimestamp() >= lhs.getTimestamp()) {
                        // Default -1 puts lhs first when it is newer; rhs newer gives 1, equal
                        // times give 0.
                        ret = (rhs.getTimestamp() == lhs.getTimestamp()) ? 0 : 1;
                    }

                } else {
                    // Same pattern on top timestamps: rhs larger gives 1 and rhs smaller keeps -1.
                    if (rhs.getTopTimestamp() >= lhs.getTopTimestamp()) {
                        ret = (rhs.getTopTimestamp() == lhs.getTopTimestamp()) ? 0 : 1;
                    }
                }
                return ret;
            }
        });

        if (ProductConfig.isKCB())
        {
            addRssBox();
        }
        mListAdapter.setData(mListData);
        mListAdapter.notifyDataSetChanged();

    }

    /**
     * Puts the leave-message entry at index 0, ahead of all sorted chats.
     */
    protected void addLeavemessage()
    {
        mListData.add(0, leavemessagebox());
    }

    protected void addRssBox()
    {
        mListData.add(0, obtainRssBox());
    }

    /**
     * 更新RSS数据列
     */
    private void updateRss()
    {
        if (!ProductConfig.isKCB() || null == mListData || mListData.isEmpty())
        {
            return;
        }

        if (null == mListAdapter || mListAdapter.isEmpty())
        {
            return;
        }

        ChatBox newBox = obtainRssBox();

        ChatBox cacheRssBox = mListData.get(0);
        // Both the cached index-0 box and the adapter's index-0 box are reset, so the row is
        // current whichever object the adapter draws from.
        resetRssValues(cacheRssBox, newBox);

        ChatBox showRssBox = mListAdapter.getData(0);

        resetRssValues(showRssBox, newBox);

        mListAdapter.notifyDataSetChanged();

    }

    /**
     * 获取一个RSS项
     * 
     * @return
     */
    private ChatBox obtainRssBox()
    {
        ChatBox chatbox = new ChatBox();
        chatbox.setChatId("0");
        chatbox.setChatTitle(getString(R.string.rss_no));
        chatbox.setChatType(4);

        OrganizeContent content = ServiceManager.getInstance().getIOrganizeService().queryLastPushContent();

        if (content != null)
        {
            chatbox.setChatContent(content.getName().trim());
            chatbox.setTimestamp(content.getTimeStamp());
        }

        boolean hasUnread = ServiceManager.getInstance().getIOrganizeService().hasUnReadContent();
        // Stores a flag rather than a count: 1 whenever any organize content is unread, else 0.
        chatbox.setUnreadCounte(hasUnread ? 1 : 0);
        return chatbox;
    }

    /**
     * Type 5 row whose unread count is the number of unhandled left messages, so the badge shows
     * that number.
     */
    private ChatBox leavemessagebox()
    {
        ChatBox chatbox = new ChatBox();
        chatbox.setChatId("1");
        chatbox.setChatTitle(getString(R.string.leave_messge));
        chatbox.setChatType(5);
        // 查询未处理数目 更新
        chatbox.setUnreadCounte(LeaveMessageTable.getInstance().queryUnHandledMessageCount());
        return chatbox;
    }

    /**
     * 重置ChatBox项属性值
     * 
     * @param oldBox
     *            被重置ChatBox
     * @param newBox
     *            数据源ChatBox
     */
    private void resetRssValues(ChatBox oldBox, ChatBox newBox)
    {
        oldBox.setChatContent(newBox.getChatContent());
        oldBox.setTimestamp(newBox.getTimestamp());
        oldBox.setUnreadCounte(newBox.getUnreadCounte());
    }

    /**
     * Handles a scanned code passed back as the result extra; with no data or empty text nothing
     * happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 识别用qrCode 好友添加
        if (data != null)
        {
            String text = data.getStringExtra("result");
            if (!TextUtils.isEmpty(text))
            {
                // A positive id from the text is a friend id: a known user opens contact info, an
                // unknown one gets an addFriendPass request whose result comes back through
                // callback.
                int id = ResourceUtil.getFriendId(getActivity(), text);
                if (id > 0)
                {
                    UserEntity user = UserTable.getInstance().queryUserDetail(id);

                    if (user != null)
                    {
                    	ContactInfoActivity.actionLuanch(getActivity(), user);
                    }
                    else
                    {
                        ServiceManager.getInstance().getIFriendService().addFriendPass(id, this);
                    }
                }
                else 
                {
                    // Text that is not a friend id opens in a viewer when it is a URL, otherwise
                    // it is shown in a confirm dialog whose click handler does nothing.
                    if (StringCommonUtil.isUrl(text))
					{
						Uri uri = Uri.parse(text);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					
					}
                    else
                    {
						showAlertConfirmTip(text, new DialogListener() {
							
							@Override
							public void onDialogClick(View v) {
								
								
							}
						});
					}
				}
            }
        }
    }

    /**
     * Status events from BaseDataService may come off the UI thread; like the connection observer,
     * this posts the title change and skips it when invalid.
     */
    @Override
    public void onStatusChanged(final int curStatus)
    {
        if (!isInvalid())
        {
        	getActivity().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    setStatusTitle(curStatus);
                }
            });
        }
    }

    /**
     * While disconnected the title always shows the no-connection text; when connected 0 shows the
     * tab name, 20 receiving, 10 refreshing, and any other value leaves the text unchanged.
     */
    private void setStatusTitle(int curStatus)
    {
        if (mStatusView == null)
            return;
        if (ServiceManager.getInstance().isConnected())
        {
            if (curStatus == 0)
            {
                mStatusView.setText(getString(R.string.tab_message));
            }
            else if (curStatus == 20)
            {
                mStatusView.setText(getString(R.string.message_receive_ing));
            }
            else if (curStatus == 10)
            {
                mStatusView.setText(getString(R.string.message_refresh_ing));
            }
        }
        else
            mStatusView.setText(getString(R.string.no_connet));
    }

    /**
     * Called when this tab becomes current, so the list is rebuilt from storage.
     */
    public void onCurrentSelected()
    {
        updateListData();
    }


    /**
     * Reads the circle unread flag, passes it to the adapter for its badge and broadcasts so the
     * main screen updates its own count.
     */
    private void updateCircleTip() {
        boolean hasUnread = ConfigRuntime.getInstance().getCirclePush(getActivity());
        mListAdapter.setHasCircleUnread(hasUnread);
        getActivity().getApplicationContext().sendBroadcast(new Intent("com.dravivan.mainPro.ui.main.MainActivity"));
    }

    /**
     * Runs the offline refresh on a background thread and closes the pull indicator on the UI
     * thread when it returns.
     */
    class RefreshTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
        	BaseDataService.getInstance().refreshOfflineData(MessageListFragment.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            eListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
