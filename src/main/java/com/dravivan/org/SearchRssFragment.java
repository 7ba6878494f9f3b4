/*
 * Searches organization content as the user types and lists the matches. Each text change runs a
 * direct lookup through the organize service, replaces data and refreshes RssAdapter. RssAdapter
 * draws each match with the organization's logo, name and content text. Tapping a match opens
 * either a link view or the organization's content list, depending on whether the match has a
 * timestamp, and both the cancel text and the background close the host activity.
 */
package com.dravivan.org;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.HeadView;

import java.util.ArrayList;
import java.util.List;

public class SearchRssFragment extends BaseFragment implements View.OnClickListener {

    /***查询的关键词***/
    private String condition = null;

    /**
     * Current matches, read by RssAdapter and the click handler and replaced in full on each text
     * change.
     */
    private List<SearchOrgEntry> data = new ArrayList<SearchOrgEntry>();

    RssAdapter adapter;
    private EditText etCondition;
    private ListView listResult;

    public SearchRssFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.bg).setOnClickListener(this);

        etCondition = (EditText)view.findViewById(R.id.et_condition);
        etCondition.setHint(R.string.search_sub_hint);
        etCondition.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is stored, but the length check uses the untrimmed text, so a
                // single space still runs a lookup with an empty keyword.
                condition = s.toString().trim();
                if (s.length() >= 1) {
                    // The lookup returns its results directly instead of through a callback, so it
                    // runs inside the text watcher on every change.
                    List<SearchOrgEntry> sr = ServiceManager.getInstance()
                            .getIOrganizeService().searchOrgContentByKeyword(condition);
                    data.clear();
                    data.addAll(sr);
                    adapter.notifyDataSetChanged();
                } else {
                    // Empty text clears the list.
                    data.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listResult = (ListView)view.findViewById(R.id.lv_result);
        adapter = new RssAdapter();
        listResult.setAdapter(adapter);
        listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchOrgEntry en = data.get(position);
                // A match with no timestamp opens the link view, passing the organization name as
                // title and source name, plus its logo, link and organization id; a match with a
                // timestamp opens that organization's content list instead.
                if (TextUtils.isEmpty(en.getTimestamp())) {
                    getActivity().startActivity(
                            new Intent(getActivity().getBaseContext(),
                                    OrgContentDetailLinkActivity.class)
                                    .putExtra("TITLE", en.getOrgName())
                                    .putExtra("LOGO", en.getLogoId())
                                    .putExtra("LINK_URL", en.getLinkUrl())
                                    .putExtra("SRC_FROM_ID", en.getOrgId())
                                    .putExtra("SRC_FROM_NAME", en.getOrgName()));
                } else {
                    OrgContentListActivity.actionLuanch(getActivity(),
                            en.getOrgId(), false);
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both the cancel text and the background close the screen; a background tap hides the
        // keyboard first.
        if (v.getId() == R.id.tv_cancel) {
            getActivity().finish();
        } else if (v.getId() == R.id.bg) {
            hideSoftKeyboard();
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Single-type adapter over data whose rows reuse the msg_item layout and hide the parts a
     * match does not fill.
     */
    class RssAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public SearchOrgEntry getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewtype = this.getItemViewType(position);

            // A new holder is filled only when a view is inflated; recycled views carry theirs in
            // the tag.
            ViewHolder2 holder2 = null;
            if (convertView == null) {
                holder2 = new ViewHolder2();
                convertView = loadConvertView2(convertView, holder2, viewtype, parent);
            } else {
                holder2 = (ViewHolder2)convertView.getTag();
            }

            loadHolderData2(holder2, position, parent);
            return convertView;
        }

        /**
         * Inflates msg_item, binds its views into holder and stores the holder as the tag; the
         * tv_new_rss badge is hidden either way.
         */
        private View loadConvertView2(View convertView, ViewHolder2 holder, int type, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity().getBaseContext()).inflate(
                        R.layout.msg_item, parent, false);
                holder.headView = (HeadView) convertView.findViewById(R.id.head_view);
                holder.tvDivider = (TextView) convertView.findViewById(R.id.tv_divider);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.txtChatTime = (TextView) convertView.findViewById(R.id.chat_time);
                holder.textInfo = (TextView) convertView.findViewById(R.id.title_desc);
                holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
                holder.tvUnreadRss = (TextView) convertView.findViewById(R.id.tv_new_rss);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            holder.tvUnreadRss.setVisibility(View.GONE);

            return convertView;
        }

        /**
         * Binds one match: the organization name becomes the title, the content becomes the
         * description, and the logo and name go to the head view. The unread badges, the divider
         * and the time end up hidden.
         */
        private void loadHolderData2(ViewHolder2 holder, int position, ViewGroup parent) {
            SearchOrgEntry data = this.getItem(position);
            holder.tvUnreadRss.setVisibility(View.GONE);
            holder.tvUnread.setVisibility(View.GONE);
            holder.txtChatTime.setVisibility(View.VISIBLE);
            holder.textInfo.setVisibility(View.VISIBLE);

            holder.title.setText(data.getOrgName());
            holder.tvDivider.setVisibility(View.GONE);
            holder.txtChatTime.setVisibility(View.GONE);
            holder.textInfo.setText(data.getContent());
            holder.headView.updateHead(data.getLogoId(), data.getOrgName(), false, false);
        }

        /**
         * Holds the msg_item views for one row.
         */
        public final class ViewHolder2 {
            public HeadView headView;
            public TextView title;
            public TextView textInfo;
            public TextView txtChatTime;
            public TextView tvUnread;
            public TextView tvUnreadRss;
            public TextView tvDivider;
        }
    }

}
