/*
 * Adapts a list of OrganizeContent to rows that show the organization logo, name, relative time, a
 * title line and an unread marker. setDataSource keeps the caller's list itself, so
 * deletePushContent removes from that same list. Rows reuse their views through a tagged
 * ViewHolder. Logos load through the base adapter's download helper, and each finished download
 * redraws the whole list.
 */
package com.dravivan.org;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.UrlEntry;
import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.DateViewUtil;

import java.util.List;

public class OrganizationAdatper extends BaseFileListAdapter {
    private static final String TAG = OrganizationAdatper.class.getSimpleName();
    private List<OrganizeContent> data;
    private Context context;

    public OrganizationAdatper(Context context) {
        super(context);
        this.context = context;
    }

    public void setDataSource(List<OrganizeContent> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first entry whose id matches and redraws only if one was removed; a null id
     * or an unset list does nothing.
     */
    public void deletePushContent(String contentId) {
        if (data != null && contentId != null) {
            boolean isNeedRefresh = false;
            for (int i = 0; i < data.size(); i++) {
                OrganizeContent content = data.get(i);
                if (contentId.equals(content.getContentId())) {
                    data.remove(i);
                    isNeedRefresh = true;
                    break;
                }
            }
            if (isNeedRefresh) {
                notifyDataSetChanged();
            }
        }

    }

    @Override
    public int getCount() {
        // An unset list counts as zero rows, which keeps getItem from being reached before
        // setDataSource.
        return data == null ? 0 : data.size();
    }

    @Override
    public OrganizeContent getItem(int position) {
        // There is no null or range check here; it relies on positions staying below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The layout is inflated only for a new view; recycled views get their holder back from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflation uses the base class's mContext, while the time text uses this class's
            // context field.
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_organization, parent, false);
            holder.rootView = convertView.findViewById(R.id.title_layout);
            holder.iconPhoto = (ImageView) convertView.findViewById(R.id.icon_photo);
            holder.msgTip = (ImageView) convertView.findViewById(R.id.msg_tip);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        loadItemData(position, holder);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        final OrganizeContent milepostEntity = getItem(position);
        // The logo id serves as the file id, with the default organization logo as the
        // placeholder.
        showUserHeadRoundDownload(milepostEntity.getLogoId(), holder.iconPhoto, position, R.drawable.org_default_logo);
        holder.name.setText(milepostEntity.getOrgnizeName());
        holder.time.setText(DateViewUtil.getAgoTime(milepostEntity.getTimeStamp(), context.getResources()));
        String title = milepostEntity.getName();
        int style = milepostEntity.getStyle();
        //如果是链接没有正文，就设置为链接的标题
        if (TextUtils.isEmpty(title) && style == 2
                && milepostEntity.getUrlList() != null && !milepostEntity.getUrlList().isEmpty()) {
            // For example, with an empty name, style 2 and links A and B, the row shows A's title.
            title = milepostEntity.getUrlList().get(0).getTitle();
        }
        holder.contentView.setText(title);//名称
        //设置消息数目提示
        if (milepostEntity.getUnReadCount() != 0) {
            holder.msgTip.setVisibility(View.VISIBLE);
        } else {
            holder.msgTip.setVisibility(View.GONE);
        }
    }

    private void showPhoto(int userId, ImageView img, int index, int defaultRes) {
        String photoId = String.valueOf(userId);
        showUserHeadRoundDownload(photoId, img, index, defaultRes);
    }

    private FileParam getFirstFile(OrganizeContent work) {
        List<FileParam> att = work.getAttachs();
        if (att != null && !att.isEmpty()) {
            return att.get(0);
        }
        return null;
    }


    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Redraws every row so the one that was waiting picks up its downloaded logo.
        notifyDataSetChanged();
    }


    class ViewHolder {
        View rootView;
        ImageView iconPhoto;
        ImageView msgTip;
        TextView name;

        TextView time;

        TextView contentView;
    }

}
