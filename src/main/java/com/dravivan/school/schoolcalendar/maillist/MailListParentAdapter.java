/*
 * Binds StUser rows as parent entries with their nickname and head image, and shows a letter
 * header at the first row and wherever the pinyin letter differs from the row above.
 */
package com.dravivan.school.schoolcalendar.maillist;

import android.content.Context;

import com.dravivan.basePro.service.entity.school.StUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.school.R;

public class MailListParentAdapter extends MailListAdapter<StUser> {

    public MailListParentAdapter(Context contxt) {
        super(contxt);
    }

    @Override
    protected void loadItemData(ViewHolder holder, int position) {
        // The footer row has no user to bind.
        if (position == getCount() - 1) return;

        StUser user = getItem(position);
        // The nickname is looked up by user id on each bind and trimmed.
        String userName = ServiceManager.getInstance().getISchoolService().getUserNick(user.getUserId()).trim();

        holder.nameTxt.setText(mContext.getString(R.string.str_maillist_item_parent, userName));
        holder.headImg.updateHead(user.getUserId(), user.getUserName(), true, true);
    }

    @Override
    protected boolean isNeedShowTitle(int position) {
        if(position == 0){
            return true;
        }
        String lastChar = getTitleByPosition(position - 1);
        String curChar = getTitleByPosition(position);
        // E.g. "li" then "liu" both give "L", so no header; "wang" after them gives "W" and shows
        // one.
        return !lastChar.equals(curChar);
    }

    @Override
    protected String getPinyinByPosition(int position) {
        StUser user = getItem(position);
        return user != null ? user.getPinyin() : "";
    }
}
