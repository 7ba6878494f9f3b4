/*
 * A standalone BaseAdapter for organization rows that keeps its own list. setData replaces the
 * list's contents, getView binds the logo, name and one badge through a cached Holder, and a
 * MediaFileHelper download callback calls notifyDataSetChanged so rows redraw once a logo has
 * loaded. setData does not notify the list itself, so callers refresh it afterwards.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.util.MediaFileHelper;

import java.util.ArrayList;
import java.util.List;

public class OrgListAdapter_bak extends BaseAdapter
{


    Context mContext;

    /**
     * Owned by the adapter: setData copies entries into this list instead of keeping the caller's
     * list.
     */
    private List<OrganizeEntry> mOrgViewList = new ArrayList<>();

	MediaFileHelper mediaFileHelper;


	OrgListAdapter_bak(Context context)
    {
        mContext = context;
		mediaFileHelper = new MediaFileHelper(context);
		// The callback is registered before any getView call, so logo loads started from getView
		// can trigger a redraw.
		mediaFileHelper.setFileDownLoadCallback(fileDownLoadCallback);

    }

    @Override
    public int getCount()
    {
        return mOrgViewList.size();
    }

    /**
     * Clearing first means an empty input leaves the adapter with zero rows.
     */
    public void setData(List<OrganizeEntry> list)
    {
        mOrgViewList.clear();
        mOrgViewList.addAll(list);
    }

    @Override
    public OrganizeEntry getItem(int position)
    {
        return mOrgViewList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are plain positions, so the same entry gets a new id whenever setData changes
        // the order.
        return position;
    }

    class Holder
    {
        ImageView imgHead;
        ImageView imgHeadFlag;
        TextView  tvNick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.org_list_item, parent, false);
            holder = new Holder();
            holder.imgHead = (ImageView)convertView.findViewById(R.id.img_head);
            holder.imgHeadFlag = (ImageView)convertView.findViewById(R.id.icon_photo_flag);
            holder.tvNick = (TextView)convertView.findViewById(R.id.tv_nick);

            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }

        OrganizeEntry orgItem = getItem(position);

        // A null entry leaves the recycled row's previous logo, name and badge in place.
        if(orgItem != null)
        {

			mediaFileHelper.showImgRoundDownload(orgItem.getLogoId(), holder.imgHead, position,
					R.drawable.org_default_logo);

            holder.tvNick.setText(orgItem.getName());

            // Both branches set the visibility, so a recycled row never keeps the previous entry's
            // badge.
            if(orgItem.getType() == 4)
            {
                holder.imgHeadFlag.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.imgHeadFlag.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

	MediaFileHelper.FileDownLoadCallback fileDownLoadCallback=new MediaFileHelper.FileDownLoadCallback() {
		@Override
		public void onFileDownload(MediaFileHelper.UiParams obj) {
			// Redraws every visible row, whichever logo finished loading.
			notifyDataSetChanged();
		}
	};
}
