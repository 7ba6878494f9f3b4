/*
 * Renders organization search rows, each showing an organization's round logo, its name and, for
 * two organization types, a flag icon. Rows live in mSourceList, which setData replaces as a
 * whole. Positions below getTitleCount are reserved for fixed search-type rows labelled from the
 * search_type string array. Logos load through MediaFileHelper, whose download callback redraws
 * the list so finished images appear.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.HavePinEntry;

import java.util.ArrayList;
import java.util.List;

public class SearchOrgListAdapter extends BaseAdapter {

    /**
     * Labels for the title rows, indexed by list position.
     */
    private String[] msearchType;

    protected Context mContext;
    protected MediaFileHelper mediaFileHelper;
    protected LayoutInflater inflater;
    /**
     * Row data is typed as HavePinEntry, but getView casts each organization row to OrganizeEntry,
     * so it must hold OrganizeEntry instances.
     */
    protected List<HavePinEntry> mSourceList = new ArrayList<HavePinEntry>();


    public SearchOrgListAdapter(Context context, final ListView parentView) {
        this.mContext = context;
        // Sets a divider height of 1 on the list this adapter serves.
        parentView.setDividerHeight(1);

        msearchType = context.getResources().getStringArray(R.array.search_type);

        mediaFileHelper = new MediaFileHelper(mContext);
        inflater = LayoutInflater.from(mContext);
        mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
    }

    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(final MediaFileHelper.UiParams p) {
            // A finished logo download redraws every visible row, so the image is picked up when
            // the row is bound again.
            notifyDataSetChanged();
        }
    };

    /**
     * Copies the given entries into mSourceList, so later changes to the caller's list show only
     * after another setData; cleanDownError is called first.
     */
    protected synchronized void setData(final List<? extends HavePinEntry> userList) {
        mediaFileHelper.cleanDownError();
        this.mSourceList.clear();
        this.mSourceList.addAll(userList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Title rows come before the data rows, so the count adds them; with a title count of 0,
        // the count equals the data size.
        return mSourceList.size() + getTitleCount();
    }

    @Override
    public Object getItem(final int position) {
        // Indexes the data list only, so callers must subtract getTitleCount from a list position
        // first.
        return mSourceList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        Holder holder;
        // 如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            // Inflates search_org_list_item once per new view; recycled views reuse the Holder
            // stored in their tag.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.search_org_list_item, parent, false);
            holder = new Holder();
            holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
            holder.imgHeadFlag = (ImageView) convertView
                    .findViewById(R.id.icon_photo_flag);
            holder.tvNick = (TextView) convertView.findViewById(R.id.tv_nick);
            // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (position < getTitleCount()) {
            if (position == 0) {
                holder.imgHead.setImageResource(R.drawable.icon_search_im);
                holder.tvNick.setText(msearchType[position]);
            } else if (1 == position) {
                holder.imgHead.setImageResource(R.drawable.icon_search_content);
                holder.tvNick.setText(msearchType[position]);
            } else if (2 == position) {
                holder.imgHead.setImageResource(R.drawable.icon_search_friend);
                holder.tvNick.setText(msearchType[position]);
            }
        } else {
            //组织
            OrganizeEntry orgItem = (OrganizeEntry) getItem(position - getTitleCount());
            // The flag is hidden first because a recycled view may still show the previous row's
            // flag; only types 4 and 5 turn it back on, each with its own icon.
            holder.imgHeadFlag.setVisibility(View.GONE);
            if (null != orgItem) {
                // The placeholder logo depends on ProductConfig.isKCB(); the row position is
                // passed along with the logo id.
                if(!ProductConfig.isKCB()){
                    mediaFileHelper.showImgRoundDownload(orgItem.getLogoId(),
                            holder.imgHead, position, R.drawable.wdzz);
                }else {
                    mediaFileHelper.showImgRoundDownload(orgItem.getLogoId(),
                            holder.imgHead, position, R.drawable.org_default_logo);
                }
                holder.tvNick.setText(orgItem.getName());
                if (orgItem.getType() == 4) {
                    holder.imgHeadFlag.setImageResource(R.drawable.icon_act_flag);
                    holder.imgHeadFlag.setVisibility(View.VISIBLE);
                } else if (orgItem.getType() == 5) {
                    holder.imgHeadFlag.setImageResource(R.drawable.icon_offical_flag);
                    holder.imgHeadFlag.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }
    /**
     * Number of fixed rows placed above the organizations; getCount, getView and the fragment's
     * click handler all offset by it, and here it is 0.
     */
    public int getTitleCount() {
		return 0;
	}

    class Holder {
        ImageView imgHead;
        ImageView imgHeadFlag;
        TextView tvNick;
    }
}
