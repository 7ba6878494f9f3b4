/*
 * Provides the settings screen for a one-to-one chat, filling in the hooks of ChatSettingFragment.
 * Clearing the record removes both the chat box and its messages. Deleting the friend calls the
 * friend service asynchronously, and the callback later updates the UI.
 */
package com.lanmenix.coreBusi.talk;

import android.content.Intent;
import android.widget.Toast;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

public class SingleChatSettingFragment extends ChatSettingFragment implements JBusiCallback {

    /**
     * Appended to the self id and chat id to name the chat background file.
     */
    public final static String BG_SUFFIX = "_BG";

    @Override
    protected void setDeleteButton() {
        btnDelete.setText(R.string.del_friend);
    }

    @Override
    protected void kickMember(int name) {
    }


    @Override
    protected int getSettingType() {
        return 1;
    }


    @Override
    protected int adapterCount() {
        // One slot more than the member count.
        return members.size() + 1;
    }

    @Override
    protected void clearChatRecord() {
        // Removes the chat box and its messages, then broadcasts so any open chat screen closes.
        ServiceManager.getInstance().getChatBoxService().delChatById(chatId, 1);
        ServiceManager.getInstance().getIImService().delMessageByChatId(chatId, 1);
        getActivity().sendBroadcast(new Intent("com.dravivan.basePro.module.chat.ACTION_CLOSE_CHAT"));
        getActivity().finish();
    }


    @Override
    protected String getBgFileName() {
        // For example, self id "7" and chatId "42" give "742_BG".
        return ServiceManager.getInstance().getIAuthService().getSelfId() + chatId + BG_SUFFIX;
    }


    /**
     * 删除好友
     */
    @Override
    protected void delete() {

        showProgress(getString(R.string.del_friend_ing));
        // Assumes chatId is numeric. The result arrives later in callback, so the progress dialog
        // stays open until then.
        ServiceManager.getInstance().getIFriendService().delFriend(Integer.parseInt(chatId) , this);
    }

    @Override
    public void callback(Object obj, int serviceId, int funcId, final int errorDesc) {
        // Skips all UI work if the fragment no longer has an activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissProgress();

                    // Zero means success. Only the chat box is deleted here, not its messages.
                    if(errorDesc == 0) {

                        Toast.makeText(getActivity().getBaseContext(), R.string.del_friend_success, Toast.LENGTH_LONG).show();


                        ServiceManager.getInstance().getChatBoxService().delChatById(chatId, 1);
                        getActivity().sendBroadcast(new Intent("com.dravivan.basePro.module.chat.ACTION_CLOSE_CHAT"));

                        getActivity().finish();
                    }else {
                        Toast.makeText(getActivity(), R.string.del_friend_error, Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    @Override
    protected String getDeleteTip() {
        return getString(R.string.del_friend_tip);
    }
}
