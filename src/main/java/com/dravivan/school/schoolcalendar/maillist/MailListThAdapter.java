/*
 * Binds UserEntity rows as teacher entries with name and head image, and never shows letter
 * headers.
 */
package com.dravivan.school.schoolcalendar.maillist;

import android.content.Context;

import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.school.R;

public class MailListThAdapter extends MailListAdapter<UserEntity> {

    public MailListThAdapter(Context contxt) {
        super(contxt);
    }

    @Override
    protected void loadItemData(ViewHolder holder, int position) {
        // The footer row has no user to bind.
        if (position == getCount() - 1) return;

        UserEntity user = getItem(position);

        holder.nameTxt.setText(mContext.getString(R.string.str_maillist_item_teacher, user.getUserName()));
        holder.headImg.updateHead(user.getUserId(), user.getUserName(), true, true);
    }

    @Override
    protected boolean isNeedShowTitle(int position) {
        // With no headers, showTitle never fills its letter map, so getAssortIndex returns -1 for
        // every letter here.
        return false;
    }
}
