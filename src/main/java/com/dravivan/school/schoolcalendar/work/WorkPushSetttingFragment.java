/*
 * Adapts the shared chat settings screen to a push category: it hides the member grid, background
 * option and delete button, and leaves the member, kick and delete hooks empty. initData must be
 * called before the toggles are used, since it stores the type and loads the pin and
 * do-not-disturb state keyed by an empty id and that type. Clearing deletes the category's chat
 * entries, broadcasts the clear-chat action that closes WorkPushActivity, and finishes the host
 * activity.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.coreBusi.talk.ChatSettingFragment;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

public class WorkPushSetttingFragment extends ChatSettingFragment {
    /**
     * Set only by initData and 0 until then; every service call below uses it.
     */
    private int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=super.onCreateView(inflater,container,savedInstanceState);
        resetViews(view);
        return view;
    }

    private void  resetViews(View view){
        // Called after super.onCreateView so the inherited views already exist.
        gridMember.setVisibility(View.GONE);
        ResourceUtil.findViewById(view,R.id.frame_set_chat_background).setVisibility(View.GONE);
        this.btnDelete.setVisibility(View.GONE);
    }

    public void initData(int type){
        this.type=type;
        isTop= ServiceManager.getInstance().getChatBoxService().isChatTop("",type);
        setTopMessageView();
        noBother = ServiceManager.getInstance().getChatBoxService().isNobother("",type);
        setNobotherView();
    }
    @Override
    protected void topMessage() {
        // Reads isTop before flipping it: a pinned entry is written an empty timestamp, an
        // unpinned one the current time, then the flag flips.
        ServiceManager.getInstance().getChatBoxService().updateTopTimestamp( isTop ? "" : DateUtil.currentTime()+"",type);
        isTop = !isTop;
        setTopMessageView();
    }

    @Override
    protected void noBother() {
        // Flips first, so the stored value is the new state.
        noBother = !noBother;
        ServiceManager.getInstance().getChatBoxService().updateNobother(noBother,"",getSettingType());
        setNobotherView();
    }

    @Override
    protected int adapterCount() {
        // Zero because the member grid is hidden.
        return 0;
    }

    @Override
    protected void setDeleteButton() {

    }

    @Override
    protected void kickMember(int id) {

    }

    @Override
    protected void clearChatRecord() {
        ServiceManager.getInstance().getChatBoxService().delChatByType(type);
        // WorkPushActivity listens for this action and finishes, so both screens close after a
        // clear.
        getActivity().sendBroadcast(new Intent("com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT"));
        getActivity().finish();
    }


    @Override
    protected void delete() {

    }

    @Override
    protected String getClearChatTip() {
        return getString(R.string.clear_schoolmsg_tip)  ;
    }

    @Override
    protected int getSettingType() {
        return type;
    }

    @Override
    protected String getDeleteTip() {
        return null;
    }
}
