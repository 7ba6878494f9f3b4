/*
 * Specialises the base chat screen for a group, whose chat id is the EXTRA_ID intent extra. It
 * adds two group-service notifications and some service error codes that close the screen with a
 * toast. It is closed when the group is reported deleted or the current user is kicked. On
 * creation it requests the member list when GroupMemberTable does not have it. The unsent draft is
 * kept in the IM service under "g" plus the group id.
 */
package com.lanmenix.coreBusi.talk;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivan.basePro.service.database.GroupMemberTable;
import com.dravivan.basePro.service.entity.GroupStatus;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.lanmenix.coreBusi.R;

/**
 * 群聊天界面
 */
public class GroupChatFragment extends BaseChatFragment{
    
    /**
     * Filled lazily by getChatId.
     */
    private String groupId;
    @Override
    public String getChatId() {
        
        // Read from the intent on the first call and reused afterwards. An empty value makes the
        // next call read it again.
        if(TextUtils.isEmpty(groupId)){
            groupId = getActivity().getIntent().getStringExtra("EXTRA_ID");
        }
        
        return groupId;
    }
    
    @Override
    protected void registNotify() {
       super.registNotify();
       // The same two ids are matched in notify and removed in unRegistNotifier, so the three
       // places must stay in step.
       ServiceManager.getInstance().getIGroupService().registNotifier(6422532, this);
       ServiceManager.getInstance().getIGroupService().registNotifier(6426626, this);
        
    }
    
    @Override
    protected void unRegistNotifier() {
        super.unRegistNotifier();
        ServiceManager.getInstance().getIGroupService().unRegistNotifier(6422532, this);
        ServiceManager.getInstance().getIGroupService().unRegistNotifier(6426626, this);   
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Members are requested only when memberExist returns false. The request passes no
        // callback.
        boolean memberExist = GroupMemberTable.getInstance().memberExist(getChatId());
        if(!memberExist){
          ServiceManager.getInstance().getIGroupService().getGroupMembers(getChatId(), null);  
        }
        
    }

    @Override
    String getBackgroundPhotoName() {
        // With myId 7 and group "g1" the name is "7g1_GBG".
        return myId+String.valueOf(getChatId()+"_GBG");
    }
    private void handleGroupClose(String groupId){
    	// Checked before posting, so no toast is shown once the screen is invalid.
    	if(isInvalid()){
    		return;
    	}
    	getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getActivity().getBaseContext(), R.string.group_not_exist , Toast.LENGTH_LONG).show();
	    		getActivity().finish();
			}
		});
    }
    
    @Override
    public void notify(Object object, int serviceId, int notifyId) {
    	if (isInvalid()) {
    		return;
		}
    	
    	// Only these pairs of service id and notify id are handled here. Every other notification
    	// goes to the base class.
    	if(98==serviceId&&6426626==notifyId){
    		handleMemberChange(object);
    	}else if(98==serviceId&&6422532==notifyId){
    		handleGroupClose((String)object);
    	}else{
    		super.notify(object, serviceId, notifyId);
    	}
    }
    
    private void handleMemberChange(Object obj) {
    	GroupStatus status = (GroupStatus)obj;
    	// 5: group deleted
    	if(status.getStatus()==5){
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity().getBaseContext(), R.string.group_not_exist , Toast.LENGTH_LONG).show();
		    		getActivity().finish();
				}
			});
    		return;
    	}
		
    	// 4: member kicked out
    	if(status.getStatus()==4&&status.getUserId()==myId){
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity().getBaseContext(), R.string.self_kick_group , Toast.LENGTH_LONG).show();
		    		getActivity().finish();
				}
			});
    		return;
    	}
    }
    
    @Override
    public void callback(Object object, int serviceId, int methodId,
    		int errorCode) {
    	
    	if (isInvalid()) {
    		return;
		}
    	
    	// Only these two error codes from this service close the screen. All other results,
    	// successes included, go to the base class.
    	if(97==serviceId
    			&&(errorCode==33
    					||errorCode==19)){
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity().getBaseContext(), R.string.kick_or_close_group , Toast.LENGTH_LONG).show();
		    		getActivity().finish();
				}
			});
    	}else{
    		super.callback(object, serviceId, methodId, errorCode);
    	}
    }
    
    @Override
    protected void onAt(int userId) {
        // Appends at the end of the text, not at the cursor.
        etContent.append("@"+ServiceManager.getInstance().getIFriendService().getUserNick(userId));
    }

    @Override
    protected int getChatType() {
        return 2;
    }
    
    @Override
    public void onDestroyView() {
        // The draft is read before super.onDestroyView runs. setInputBuffer restores it with the
        // same "g"-prefixed key.
        String content=etContent.getText().toString();
        String chatBufferKey="g"+getChatId();
        ServiceManager.getInstance().getIImService().saveChatBuffer(chatBufferKey, content);
        super.onDestroyView();
    }
    @Override
    protected void setInputBuffer() {
        etContent.setText(ServiceManager.getInstance().getIImService().getChatBuffer("g"+getChatId()));
    }
}
