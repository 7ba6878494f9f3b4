/*
 * Base adapter for contact lists grouped under letter headers taken from each item's pinyin.
 * Subclasses bind each row in loadItemData and decide in isNeedShowTitle where a header appears.
 * The adapter keeps its own copy of the items and reports one extra footer row showing the item
 * count, using two view types: data rows with a cached holder and a footer text inflated fresh
 * each time. While rows are bound, showTitle records where each header letter appears, and
 * getAssortIndex looks positions up from that record.
 */
package com.dravivan.school.schoolcalendar.maillist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.lanmenix.school.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MailListAdapter<T> extends BaseFileListAdapter {

    /**
     * View type ids; TYPE_DATA_COUNT also marks the footer, and plus one gives the type count of
     * 2.
     */
    protected static final int TYPE_DATA = 0x00;
    protected static final int TYPE_DATA_COUNT = 0x01;

    private List<T> data;

    /**
     * Header letter to the position where showTitle last showed it; filled only as rows are bound,
     * so letters not yet bound are absent.
     */
    private Map<String, Integer> pinyinIndexs;

    public MailListAdapter(Context contxt) {
        super(contxt);
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show. A null argument clears the old items.
     */
    public void setDataSource(List<T> data) {
        if (this.data != null) {
            this.data.clear();
        }

        if (data != null) {
            if (this.data == null) {
                this.data = new ArrayList<T>();
            }

            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Redraws all rows once a file download finishes.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null or empty data gives 0, so no footer shows; otherwise items plus one footer, e.g. 5
        // items give 6.
        return data == null || data.isEmpty() ? 0 : data.size() + 1;
    }

    @Override
    public T getItem(int position) {
        // Valid only below getCount() - 1; the footer position has no item.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer row cannot be clicked.
        return position == getCount() - 1 ? false : super.isEnabled(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_DATA_COUNT + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCount() - 1 ? TYPE_DATA_COUNT : TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        View contentView = null;
        if (type == TYPE_DATA) {
            contentView = convertView;
            // A recycled view without a tag is dropped and a new row is inflated.
            if (contentView == null || (contentView != null && contentView.getTag() == null)) {
                ViewHolder holder = new ViewHolder();
                contentView = LayoutInflater.from(mContext).inflate(R.layout.item_maillist, parent, false);
                holder.titleTxt = (TextView) ResourceUtil.findViewById(contentView, R.id.title);
                holder.headImg = (HeadView) ResourceUtil.findViewById(contentView, R.id.head_img);
                holder.nameTxt = (TextView) ResourceUtil.findViewById(contentView, R.id.name_txt);
                contentView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) contentView.getTag();
            // The header is set before the subclass binds the row.
            showTitle(holder, position);
            loadItemData(holder, position);

        } else {
            // The footer ignores convertView and is inflated anew; getCount() - 1 is the item
            // count.
            TextView countTxt = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_empty_txt, parent, false);
            countTxt.setText(mContext.getString(R.string.str_count_maillist, getCount() - 1));
            contentView = countTxt;
        }
        return contentView;
    }

    protected String getTitleByPosition(int position){
        String pinyin = getPinyinByPosition(position);
        String tagStr = getItemTitle(pinyin);
        return tagStr;
    }

    /**
     * Returns empty by default, so getItemTitle yields "#" unless a subclass overrides this.
     */
    protected String getPinyinByPosition(int position){
        return "";
    }

    protected void showTitle(ViewHolder holder, int position) {
        if (isNeedShowTitle(position)) {
            holder.titleTxt.setVisibility(View.VISIBLE);
            String title = getTitleByPosition(position);
            holder.titleTxt.setText(title);
            if (pinyinIndexs == null) {
                pinyinIndexs = new HashMap<String, Integer>();
            }
            // If one letter is bound at several positions, the last one bound wins.
            pinyinIndexs.put(title, position);
        } else {
            holder.titleTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Returns -1 when the letter is null, nothing was recorded yet, or the letter was never shown.
     */
    public int getAssortIndex(String pChar) {
        int resultInt = -1;
        if (pChar != null && pinyinIndexs != null && pinyinIndexs.containsKey(pChar)) {
            resultInt = pinyinIndexs.get(pChar);
        }
        return resultInt;
    }

    /**item按照拼音首字母分类*/
    protected String getItemTitle(String pinying) {
        if (TextUtils.isEmpty(pinying)) {
            return "#";
        }
        char item = pinying.charAt(0);
        // E.g. "zhang" gives 'z' - 32 = 'Z', "Li" stays 'L', and "3ab" or an empty string gives
        // "#".
        if ('a' <= item && item <= 'z') {// 小写字母 就 转换成 大写
            item -= 32;
        }
        return (item >= 'A' && item <= 'Z') ? String.valueOf(item) : "#";
    }

    protected abstract boolean isNeedShowTitle(int position);

    protected abstract void loadItemData(ViewHolder holder, int position);

    class ViewHolder{
        TextView titleTxt;
        HeadView headImg;
        TextView nameTxt;
        ImageView arrowImg;
    }
}
