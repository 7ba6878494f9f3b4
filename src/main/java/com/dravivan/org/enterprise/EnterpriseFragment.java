/*
 * Lets the user pick an enterprise and hands it back to the calling activity as a result. onCreate
 * reads the enterprises once from the local EnterpriseTable, before the view exists. They are
 * shown in a pull-to-refresh list with pulling turned off, and each row marks unread pushes found
 * in two tables. A tap sets RESULT_OK with the chosen enterprise's fields and closes the activity.
 */
package com.dravivan.org.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.database.department.DemandHandlePushTable;
import com.dravivan.basePro.service.database.department.DemandPushTable;
import com.dravivan.basePro.service.database.department.EnterpriseTable;
import com.dravivan.basePro.service.entity.department.EnterpriseEntity;
import com.dravivan.org.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择企业
 */
public class EnterpriseFragment extends BaseFragment {

    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Filled once in onCreate; nothing here reloads it, so the list shows the enterprises stored
     * when the fragment was created.
     */
    List<EnterpriseEntity> enterprises = new ArrayList<>();

    private EnterpriseAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData(){
        enterprises.clear();
        EnterpriseTable.getInstance().queryEnterprises(enterprises);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise, container, false);
        mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.list_enterprise);
        // Pulling is disabled; the widget serves only as a plain list.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setShowIndicator(false);
        adapter = new EnterpriseAdapter();
        mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
        // The listener goes on the inner ListView, whose positions run one higher than the index
        // in enterprises.
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(onItemClickListener);
        return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 1 maps to enterprises index 0.
            position -= 1;
            Intent intent = new Intent();
            // Returns the id, name and point under enterprise_id, enterprise_name,
            // enterprise_longitude and enterprise_latitude with RESULT_OK, then closes the picker.
            intent.putExtra("enterprise_id", enterprises.get(position).getEnterpriseId());
            intent.putExtra("enterprise_name", enterprises.get(position).getEnterpriseName());
            intent.putExtra("enterprise_longitude", enterprises.get(position).getLongitude());
            intent.putExtra("enterprise_latitude", enterprises.get(position).getLatitude());
            // The result goes to the activity that started this one for a result.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    @Override
    public void onDestroyView() {
        // Adds nothing beyond the base class.
        super.onDestroyView();
    }

    class EnterpriseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return enterprises.size();
        }

        @Override
        public EnterpriseEntity getItem(int position) {
            return enterprises.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions.
            return position;
        }

        /**
         * Recycled rows reuse the ViewHolder kept in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.enterprise_item, null);
                holder = new ViewHolder();
                holder.tvEnterpriseName = (TextView) convertView.findViewById(R.id.tv_enterprise_name);
                holder.img_has_new = (ImageView) convertView.findViewById(R.id.img_has_new);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both unread counts are queried on every bind, and either one above zero shows
            // img_has_new. Both branches set visibility because a recycled row keeps the previous
            // row's state.
            holder.tvEnterpriseName.setText(getItem(position).getEnterpriseName());
            // 有未读推送时显示新消息标记
            if (DemandPushTable.getInstance().queryNotReadCount
                    (enterprises.get(position).getEnterpriseId()) > 0
                    || DemandHandlePushTable.getInstance().queryNotReadCount
                    (enterprises.get(position).getEnterpriseId()) > 0) {
                holder.img_has_new.setVisibility(View.VISIBLE);
            } else {
                holder.img_has_new.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the row's child views, so findViewById runs only when a row is inflated.
         */
        class ViewHolder {
            TextView tvEnterpriseName;
            ImageView img_has_new;
        }
    }

}
