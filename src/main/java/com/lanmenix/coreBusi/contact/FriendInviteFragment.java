/*
 * Shows the stored friend invites in a list and keeps it current: the list is reloaded from the
 * invite table when the fragment starts, when a service callback reports success, and when the
 * friend service sends a notification. Building the view marks stored invites as read with the
 * value 1 and registers this fragment as a notifier. Tearing the view down unregisters it under
 * the same id. Tapping a row opens the contact screen for that invite unless its status is 1.
 */
package com.lanmenix.coreBusi.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

public class FriendInviteFragment extends BaseFragment implements JBusiCallback,JBusiNotifier {

    private static final int CONTEXTMENU_DELETEITEM = 1000;

    private ListView eListView;

    private NotifyInviteAdapter mListAdapter;

    /**
     * Assigned only inside loadData and handed to the adapter there, so list positions match the
     * row positions the click listener receives.
     */
    List<FriendInvite> mListFriendInvite;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.add_friend_msg_fragment, container, false);

        eListView = (ListView) rootView.findViewById(R.id.msg_list_view);
        mListAdapter = new NotifyInviteAdapter(getActivity(), this);
        eListView.setAdapter(mListAdapter);
        eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendInvite invite = mListFriendInvite.get(position);
                // Invites whose status is 1 do nothing on tap; any other status opens the contact
                // screen with the invite's user id and name.
                if(invite.getStatus() != 1){
                    ContactInfoActivity.actionLuanch(getActivity(), invite.getUserId(), invite.getUserName());
                }
            }
        });

        // Runs each time the view is built, so showing this screen updates the read status of the
        // stored invites with the value 1.
        FriendInviteTable.getInstance().updateInviteReadStatus(1);
        addNotifier();
        return rootView;
    }

    private void addNotifier() {
        // The id 6492162 must match the one passed in delNotifier, or this fragment stays
        // registered after its view is gone.
        ServiceManager.getInstance().getIFriendService().registNotifier(6492162, this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops further notify calls from reloading a
        // list whose view no longer exists.
        delNotifier();
        super.onDestroyView();
    }

    private void delNotifier() {
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6492162, this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        boolean ret = true;
        switch (aItem.getItemId()) {
            case CONTEXTMENU_DELETEITEM:
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    private void loadData() {
        // Skips the reload when the fragment is detached, since getActivity would then be null and
        // the adapter's view gone.
        if (getActivity() != null && isAdded()) {
            // Callbacks and notifications may arrive off the UI thread, so the query and adapter
            // update are posted to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new list replaces the old reference each time, so the click listener reads
                    // the same list the adapter was just given.
                    mListFriendInvite = new ArrayList<>();
                    FriendInviteTable.getInstance().queryInvites(mListFriendInvite);
                    mListAdapter.setData(mListFriendInvite);
                }
            });
        }
    }

    @Override
    public void callback(Object object, int aServiceId, int aType, int errorCode) {
        // An error code of 0 counts as success; any other value is shown as an error tip.
        boolean result = (errorCode == 0);
        // Callbacks from any service other than 99 are ignored.
        if (aServiceId != 99) {
            return;
        }
        switch (aType) {
            // Only type 6488071 is handled: success reloads the list, failure shows the text
            // ResourceUtil gives for the error code.
            case 6488071:
                if (result) {
                    String data = (String) object;
                    loadData();
                } else {
                    showTip(ResourceUtil.getErrorString(errorCode));
                }
                break;
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the list each time the fragment becomes visible
        // again.
        loadData();
    }

    @Override
    public void notify(Object object, int aServiceId, int aNotifyId) {
        // Any notification reloads the whole list, whatever its id.
        loadData();
    }
}
