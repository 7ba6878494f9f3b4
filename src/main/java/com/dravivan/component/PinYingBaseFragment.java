package com.dravivan.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.baseui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanmenix.util.HavePinEntry;

import java.util.List;

/**
 * A list grouped by the first pinyin letter, with the letter index strip at its side and a tip
 * shown while the list is empty. The screens place it in their layouts and hand it a
 * GroupListStyleAdapter and the data.
 */
public class PinYingBaseFragment extends BaseFragment {

    private PullToRefreshListView mListView;
    private TextView mTip;
    private TextView mLetter;
    private AssortView mAssortView;
    private GroupListStyleAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pinyin_list, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pinyin_list);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mTip = (TextView) view.findViewById(R.id.pinyin_tip);
        mLetter = (TextView) view.findViewById(R.id.pinyin_letter);
        mAssortView = (AssortView) view.findViewById(R.id.pinyin_assort);
        mAssortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchAssortListener(String letter) {
                mLetter.setText(letter);
                mLetter.setVisibility(View.VISIBLE);
                if (mAdapter == null) {
                    return;
                }
                int dataIndex = mAdapter.getDataIndexByPYIndex(mAdapter.indexOfKey(letter.charAt(0)));
                if (dataIndex >= 0) {
                    ListView list = mListView.getRefreshableView();
                    list.setSelection(list.getHeaderViewsCount() + mAdapter.getTitleCount() + dataIndex);
                }
            }

            @Override
            public void onTouchAssortUP() {
                mLetter.setVisibility(View.GONE);
            }
        });
        return view;
    }

    public void setPinyingAdapter(GroupListStyleAdapter adapter) {
        mAdapter = adapter;
        mListView.getRefreshableView().setAdapter(adapter);
    }

    /**
     * Sorts and groups the entries into the adapter. The tip shows while there are none.
     */
    public void setData(List<? extends HavePinEntry> list) {
        mAdapter.setData(list);
        mTip.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void setTipText(int resId) {
        mTip.setText(resId);
    }

    /**
     * The listener gets adapter positions: the list's own header rows are taken off.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headers = mListView.getRefreshableView().getHeaderViewsCount();
                if (position >= headers) {
                    listener.onItemClick(parent, view, position - headers, id);
                }
            }
        });
    }

    public PullToRefreshListView getListView() {
        return mListView;
    }

    public void hideAssortView() {
        mAssortView.setVisibility(View.GONE);
    }

    /**
     * Turns on pull-down refresh.
     *
     * @param labels the release, refreshing and pull labels, in that order
     */
    public void enableRefresh(String[] labels, PullToRefreshBase.OnRefreshListener<ListView> listener) {
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getLoadingLayoutProxy().setReleaseLabel(labels[0]);
        mListView.getLoadingLayoutProxy().setRefreshingLabel(labels[1]);
        mListView.getLoadingLayoutProxy().setPullLabel(labels[2]);
        mListView.setOnRefreshListener(listener);
    }

    public void endRefresh() {
        mListView.onRefreshComplete();
    }
}
