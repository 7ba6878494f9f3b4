/*
 * Holds the users picked in a selection screen and shows each one as a HeadView avatar in an
 * AdapterView. Clicks on an avatar go to the registered OnItemClickListener, with the position
 * taken from the avatar's tag. The add and remove methods change the list and then call
 * notifyDataSetChanged.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravivan.basePro.service.entity.IUserEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.baseui.R;
import com.dravivan.component.HeadView;

import java.util.ArrayList;
import java.util.List;

public class SelectedUserAdapter extends BaseAdapter {

    private Context mContext;
    private List<IUserEntity> list;

    MediaFileHelper mediaFileHelper;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The parent argument is null; the position comes from the tag that getView sets, and
            // the id is the clicked view's id.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(null, v, (Integer) v.getTag(), v.getId());
            }
        }
    };

    public SelectedUserAdapter(Context context) {
        mContext = context;
        mediaFileHelper = new MediaFileHelper(mContext);
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public List<Integer> getIds() {
        // Returns the user ids in list order; duplicates are kept.
        List<Integer> listId = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            listId.add(list.get(i).getUserId());
        }
        return listId;
    }

    @Override
    public IUserEntity getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id, so ids are not stable when the list changes.
        return position;
    }

    public void addObject(UserEntity obj) {
        list.add(obj);
        notifyDataSetChanged();
    }

    public void addObjects(List<UserEntity> obj) {
        list.addAll(obj);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int location, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.selected_user_icon, null);
            holder.head = (HeadView) view.findViewById(R.id.user_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        IUserEntity user = getItem(location);

        holder.head.updateHead(user.getUserId(), user.getUserName(),
                false, false);

        holder.head.setOnClickListener(mOnClickListener);
        // The tag is set again on each bind because a recycled row may now show another position.
        holder.head.setTag(location);

        return view;
    }

    private class ViewHolder {
        HeadView head;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void removeObject(UserEntity ue) {
        // Removes the first equal entry, if one exists, and then refreshes the view.
        list.remove(ue);
        notifyDataSetChanged();
    }

    public List<IUserEntity> getData() {
        // Returns the adapter's own list, so changes made through it do not refresh the view until
        // notifyDataSetChanged is called.
        return list;
    }

}
