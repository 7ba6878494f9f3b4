/*
 * Draws contact rows grouped by the first letter of each user's pinyin, using ContactListAdapter's
 * source list, inflater, style value and group start table. Each row shows the user's head and
 * name, a selection mark when stlye is 100, and a letter header with a member count on the first
 * row of its group. The user id is also stored on the row under a keyed tag.
 */
package com.dravivan.org.enterprise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.component.HeadView;
import com.dravivan.org.R;
import com.lanmenix.coreBusi.contact.ContactListAdapter;

public class LocalFriendsAdapter extends ContactListAdapter {
    /**
     * Kept for the resources used to format the group count.
     */
    private Context mContext;

    public LocalFriendsAdapter(Context cxt, int stlye) {
        super(cxt, stlye);
        mContext = cxt;
    }

    @Override
    public int getCount() {

        // Counts every entry in the inherited source list; getItem casts each one to UserEntity,
        // so the list must hold only users.
        return mSourceList.size();
    }

    @Override
    public UserEntity getItem(int position) {
        return (UserEntity) mSourceList.get(position);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_corebusi_contact, null);
            holder.lable = (LinearLayout) contentView.findViewById(R.id.lin_lable);
            holder.txtLable = (TextView) contentView.findViewById(R.id.txt_lable);
            holder.textView = (TextView) contentView.findViewById(R.id.name);
            holder.choose = (ImageView) contentView.findViewById(R.id.choose);
            holder.invite = (TextView) contentView.findViewById(R.id.tv_invite_unread);
            holder.headView = (HeadView) contentView.findViewById(R.id.head_view);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Always hidden here, including on recycled rows.
        holder.invite.setVisibility(View.GONE);

        // Style 100 shows the selection mark according to user.isSelected(); any other style hides
        // it.
        UserEntity user = getItem(position);

        //CHOOSE
        if (stlye == 100) {
            holder.choose.setVisibility(View.VISIBLE);
            if (user.isSelected()) {
                holder.choose.setBackgroundResource(R.drawable.icon_choosed);
            } else {
                holder.choose.setBackgroundResource(R.drawable.icon_choose_default);
            }
        } else {
            holder.choose.setVisibility(View.GONE);
        }

        // The uppercased first pinyin character picks this letter's entry in mStartIndexList; an
        // empty pinyin makes charAt throw here.
        int index = getStartIndex(user.getPinyin().toUpperCase().charAt(0));
        //首字母分组标签
        if (mStartIndexList.get(index).second == position) {
            holder.lable.setVisibility(View.VISIBLE);
            // The count is the next group's start minus this group's start. If B starts at 3 and
            // the next group at 7, the header reads B followed by 4 formatted through
            // org_member_count. This needs an entry at index + 1, even for the last group.
            holder.txtLable.setText(
                    user.getPinyin().toUpperCase().charAt(0)
                            + String.format(mContext.getResources().getString(R.string.org_member_count), (mStartIndexList.get(index + 1).second - mStartIndexList.get(index).second)));
        } else {
            holder.lable.setVisibility(View.GONE);
        }


        holder.textView.setText(user.getUserName());
        holder.headView.updateHead(user.getUserId(), user.getUserName(), false, false);

        //删除好友时使用的用户ID
        contentView.setTag(R.id.delet_friend_id_tag, user.getUserId());
        return contentView;
    }

    /**
     * Holds the row's child views so they are looked up only on inflation; the user id sits under
     * a separate keyed tag and does not replace this holder.
     */
    private class ViewHolder {
        HeadView headView;
        LinearLayout lable;
        TextView txtLable;
        TextView textView;
        ImageView choose;
        TextView invite;
    }
}
