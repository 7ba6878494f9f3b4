/*
 * setDataSource copies the given list and redraws. getView inflates a row only when no recycled
 * one is given, keeps its views in a ViewHolder stored as the row's tag, and fills every field
 * again for each position. firstPicture picks the attachment to show, and the MediaFileHelper
 * created in the constructor loads it and also stops voice playback on request.
 */
package com.dravivan.org;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构内容列表的适配器
 * One row per content: time, title, head text and the first picture among its attachments.
 * hideFirst hides the time of the first row (the front page shows the list under its logo).
 */
public class OrgConListCivilAdapter extends BaseAdapter {

    protected Context mContext;
    protected ListView mListView;
    protected String mOrgName;
    protected List<OrganizeContent> mData = new ArrayList<OrganizeContent>();
    protected MediaFileHelper mMediaFileHelper;
    public boolean hideFirst;

    public OrgConListCivilAdapter(Context context, ListView listView, String orgName) {
        mContext = context;
        mListView = listView;
        mOrgName = orgName;
        mMediaFileHelper = new MediaFileHelper(context);
    }

    /**
     * Keeps a copy, so the caller may go on changing its list.
     */
    public void setDataSource(List<OrganizeContent> data) {
        // The given list must not be null, since the ArrayList copy constructor throws on null.
        mData = new ArrayList<OrganizeContent>(data);
        notifyDataSetChanged();
    }

    /** Stops the voice attachment that is playing, if any. */
    public void stopAudioPlay() {
        mMediaFileHelper.stopAudioPlay();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public OrganizeContent getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the data source changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached; the ListView
            // adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_org_content, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.plain = convertView.findViewById(R.id.content_plain);
            holder.title = (TextView) convertView.findViewById(R.id.txt_name);
            holder.text = (TextView) convertView.findViewById(R.id.txt_content);
            holder.picture = (ImageView) convertView.findViewById(R.id.img_picture);
            holder.links = convertView.findViewById(R.id.content_links);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrganizeContent content = getItem(position);
        // A recycled row keeps the state of its last item, so every field and visibility below is
        // set on each call, including links hidden and plain shown.
        holder.time.setText(DateUtil.getDateByteTime(content.getTimeStamp()));
        // Only position 0 is affected: with hideFirst true, row 0 has no time, while row 1 and
        // later rows show it.
        holder.time.setVisibility(hideFirst && position == 0 ? View.GONE : View.VISIBLE);
        holder.links.setVisibility(View.GONE);
        holder.plain.setVisibility(View.VISIBLE);
        holder.title.setText(content.getName());
        holder.text.setText(content.getContent());
        // The text view is hidden when the content is null or empty.
        holder.text.setVisibility(TextUtils.isEmpty(content.getContent()) ? View.GONE : View.VISIBLE);
        FileParam picture = firstPicture(content);
        // Visibility is set even when there is no picture, so a recycled row does not keep showing
        // the previous item's image.
        holder.picture.setVisibility(picture == null ? View.GONE : View.VISIBLE);
        if (picture != null) {
            // The helper gets the row position and org_default_logo as the drawable to use
            // alongside the download.
            mMediaFileHelper.showFileParamDownload(picture, holder.picture, position,
                    R.drawable.org_default_logo, true);
        }
        return convertView;
    }

    /**
     * Returns the first attachment of file type 1 that has a non-empty file id, or null when the
     * attachment list is null or nothing in it matches.
     */
    private FileParam firstPicture(OrganizeContent content) {
        if (content.getAttachs() != null) {
            for (FileParam file : content.getAttachs()) {
                if (file.getFileType() == 1 && !TextUtils.isEmpty(file.getFileId())) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Filled once per inflated row and reused through the row's tag.
     */
    protected static class ViewHolder {
        TextView time, title, text;
        View plain, links;
        ImageView picture;
    }
}
