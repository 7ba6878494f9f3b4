/*
 * Shows the contact list as header rows followed by one row per user from the inherited source
 * list. The number and kind of header rows depend on the product and on a class group chat flag
 * set by the caller. getHeadCount fixes that number, and getCount, getItem and getView all offset
 * positions by it. User rows get a letter label on the first user of each pinyin group, and
 * finished media downloads redraw the whole list through the download callback.
 */
package com.lanmenix.coreBusi.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.database.FriendInviteTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.GroupListStyleAdapter;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

/**
 * 联系人列表适配器
 */
public class ContactListAdapter extends GroupListStyleAdapter {

    /**
     * Row mode returned by getType; the value 100 shows the selection icon on user rows, and any
     * other value hides it.
     */
    protected int stlye ;

    private Context mContext;

    MediaFileHelper mediaFileHelper;

    private boolean mIsHaveClassGroupChatRight;

    /**
     * Redraws the whole list when a download reports a downloadStatus of 10; other statuses do
     * nothing.
     */
    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            if (obj.downloadStatus == 10) {
                notifyDataSetChanged();
            }

        }
    };

    protected LayoutInflater inflater;

    /**
     * Keeps the style for getType and points the media helper's download callback at this adapter,
     * so a finished download refreshes the rows.
     */
    public ContactListAdapter(Context context, int pnStyle) {
        super(context, pnStyle);
        mContext = context;
        mediaFileHelper = new MediaFileHelper(context);
        stlye = pnStyle ;
        inflater = LayoutInflater.from(context);

        mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
    }
    @Override
    public int getType() {
        return stlye;
    }
    @Override
    public void setType(int pnstlye) {
        stlye=pnstlye;
    }

    /**
     * Header rows come before the users, so two headers and 5 users give 7 rows.
     */
    @Override
    public int getCount() {
        return mSourceList.size() + getHeadCount();
    }

    /**
     * Gives 3 only for KCB with class group chat right, then 1 for Zijin and 2 for every other
     * case, including KCB without the right. The header branches in getView must follow the same
     * count, or user rows shift.
     */
    private int getHeadCount(){
        return ProductConfig.isKCB() && mIsHaveClassGroupChatRight ? 3 : ProductConfig.isZijin() ? 1 : 2;
    }

    /**
     * 设置是否有显示班群聊的权限。
     */
    public void setIsHaveClassGroupChatRight(boolean isHaveClassGroupChatRight) {
        // Changes getHeadCount, so rows only move to match once the list is redrawn.
        mIsHaveClassGroupChatRight = isHaveClassGroupChatRight;
    }

    /**
     * Skips the header rows: with 2 headers, position 3 returns source element 1. A header
     * position gives a negative index, so only user rows may be passed.
     */
    @Override
    public Object getItem(int arg0) {
        return mSourceList.get(arg0 - getHeadCount());
    }

    /**
     * Builds header rows for the first getHeadCount positions with a fixed icon and text, and user
     * rows for the rest from getItem.
     */
    @Override
    public View getView(final int position, View contentView, ViewGroup arg2) {
        final ViewHolder holder;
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

        // Recycled views may still show a badge, so it is hidden first and only the invite
        // branches show it again.
        holder.invite.setVisibility(View.GONE);

        if(position == 0){
            holder.lable.setVisibility(LinearLayout.GONE);
            if(ProductConfig.isKCB()){
                holder.headView.setDefaultImage(R.drawable.cl_icon_group_5);
                holder.textView.setText(R.string.contect_group);
            }else if(ProductConfig.isZijin()){
                holder.lable.setVisibility(View.GONE);
                holder.headView.setDefaultImage(R.drawable.icon_friend_invite);
                holder.textView.setText(R.string.friend_invite);

                if(ProductConfig.isZijin()){
                    // The badge caps the pending invite count: 4 shows "4", 12 shows "9+".
                    int invite = FriendInviteTable.getInstance().queryInviteCount();
                    if(invite > 0){
                        holder.invite.setVisibility(View.VISIBLE);
                        holder.invite.setText(String.valueOf(invite));
                        if(invite > 9){
                            holder.invite.setText("9+");
                        }
                    }
                }
            }else{
                holder.headView.setDefaultImage(R.drawable.icon_enterprise_dept);
                holder.textView.setText(R.string.department);
            }
        }else if(1 == position && !ProductConfig.isZijin()){
            holder.lable.setVisibility(LinearLayout.GONE);
            holder.headView.setDefaultImage(R.drawable.icon_friend_invite);
            holder.textView.setText(R.string.friend_invite);

            if(ProductConfig.isKCB()){
                int invite = FriendInviteTable.getInstance().queryInviteCount();
                if(invite > 0){
                    holder.invite.setVisibility(View.VISIBLE);
                    holder.invite.setText(String.valueOf(invite));
                    if(invite > 9){
                        holder.invite.setText("9+");
                    }
                }
            }
        }else if(2 == position && mIsHaveClassGroupChatRight && ProductConfig.isKCB()){
            // 专属功能
            holder.lable.setVisibility(LinearLayout.GONE);
            // Reached only when getHeadCount is 3, which needs both KCB and the class group chat
            // flag.
            holder.headView.setDefaultImage(R.drawable.class_group_chat);
            holder.textView.setText(R.string.class_group_chat);
        }else{
            // Every position past the headers is a user row.
            final UserEntity user = (UserEntity) getItem(position);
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

            // 位置调整，获取组织切换向量集合中的点
            int indexStart = getStartIndex(user.getPinyin().toUpperCase().charAt(0));
            // The label appears only on the first user of a letter group, where the group's start
            // index (second) equals the row's source index. The count is the next group's start
            // minus this one, so starts 4 and 9 give 5 members.
            if (mStartIndexList.get(indexStart).second == position - getHeadCount()) {
                holder.lable.setVisibility(LinearLayout.VISIBLE);
                holder.txtLable.setText(
                        user.getPinyin().toUpperCase().charAt(0) +
                                String.format(mContext.getResources().getString(R.string.org_member_count),
                                        mStartIndexList.get(indexStart + 1).second
                                                - mStartIndexList.get(indexStart).second));

            } else {

                holder.lable.setVisibility(LinearLayout.GONE);

            }


            holder.textView.setText(user.getUserName());

            holder.headView.updateHead(user.getUserId(), user.getUserName(), false, false);

            // Stores the user id on the row under its own tag key, apart from the ViewHolder tag.
            contentView.setTag(R.id.delet_friend_id_tag, user.getUserId());
        }
        return contentView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {

        LinearLayout lable ;

        TextView txtLable ;

        TextView textView ;
        ImageView choose ;

        TextView invite ;

        HeadView headView ;

    }
}
