/*
 * Official-account list built on the base fragment: it creates one OrgConListOfficialAdapter and
 * reuses it, pushes each sorted load into it, and opens a detail screen when an item of style 1 or
 * 3 is tapped. It also scrolls to the last row on the delayed move-to-bottom message and redraws
 * rows after a media download.
 */
package com.dravivan.org;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.util.MediaFileHelper;

import java.util.List;

/**
 * Description
 * 公众号机构列表
 */
public class OrgContentListOfficialFragment extends OrgContentListBaseFragment
        implements  AdapterView.OnItemClickListener{


    private static final String TAG = OrgContentListOfficialFragment.class.getSimpleName();

    /**
     * Created lazily in obtainAdapter and returned on every later call, so the base class always
     * sees this instance.
     */
    private OrgConListOfficialAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setItemEvent() {
        listView.setOnItemClickListener(this);
    }

    /**
     * The base sort runs first, so setDataSource receives mData already ordered.
     */
    @Override
    protected void onDataLoadOk(List<OrganizeContent> datas) {
        super.onDataLoadOk(datas);
        if (adapter != null) {
            adapter.setDataSource(datas);
        }
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * hideFirst is set only when the adapter is first made, so setInFrontPage has to be called
     * earlier.
     */
    @Override
    protected BaseAdapter obtainAdapter() {
        if (adapter == null) {
            adapter = new OrgConListOfficialAdapter(getActivity(), listView, orgName);
            if (mIsInFrontPage) {
                adapter.hideFirst = true;
            }
        }
        return adapter;
    }

    /**
     * position counts header rows, so the item comes from the parent's adapter; a header added
     * with addHeaderView(View) has null data and returns early.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        OrganizeContent guide = (OrganizeContent) parent.getAdapter().getItem(position);

        if (guide == null) {
            return;
        }

        // Items of any other style do nothing when tapped.
        if (guide.getStyle() == 1 || guide.getStyle() == 3) {
            int style = guide.getStyle();
            String id1 = guide.getContentId();
            int publisherId = guide.getPublishUserId();
            OrgContentDetailActivitiy.actionLuanch(getActivity(), id1, orgName, style, publisherId);
        }
    }

    /**
     * Scrolls to the end only when the adapter has rows.
     */
    @Override
    protected void moveToBottom() {
        if (adapter != null && adapter.getCount() > 0) {
            pullToRefreshListView.getRefreshableView().setSelection(pullToRefreshListView.getRefreshableView().getCount());
        }
    }
}
