/*
 * Shows a list of demand entries for one approval status, filtered by type, sort order, member
 * name and keyword, and opens a detail screen for a tapped entry. Subclasses supply the status, a
 * tag sent to the detail screen and the highlighting of the two tab buttons. onCreate reads the
 * host activity and the type labels, onCreateView builds the list, the two popups and the search
 * bar, and each onResume reloads entries and member names on a worker thread. Results land in
 * mCurrentDataList, which starts as mDataList and, after any filter action, points at mDataSearch,
 * so later reloads also use the filter query.
 */
package com.dravivan.org.demand;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.database.department.DemandPushTable;
import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.entity.department.NameIdPair;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.org.R;
import com.lanmenix.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 同事，处理结果的基类
 *
 */

public abstract class MyApproveFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Type labels from the demand_type array, loaded in onCreate and read by TypeAdapter; being
     * static, the most recently created fragment sets it for every instance.
     */
    private static String[] mDemandTypes;

    /**
     * Values for mCurrentMode; this class only assigns NORMAL_MODE and KEY_SEARCH_MODE, and
     * queryDataInto picks its query from the mode.
     */
    public static final int NORMAL_MODE = 0;
    public static final int EDIT_MODE = 1;
    public static final int KEY_SEARCH_MODE = 2;

    /**
     * Status codes passed to every query; UnapprovedFragment returns DEMAND_STATUS_UNAPPROVED from
     * getStatus.
     */
    public static final int DEMAND_STATUS_UNAPPROVED = 0;
    public static final int DEMAND_STATUS_APPROVED = 1;

    private static final int DEMAND_TYPE_ALL = 0;
    private static final int DEMAND_TYPE_LEAVE = 1;
    private static final int DEMAND_TYPE_USE = 2;
    private static final int DEMAND_TYPE_REPAY = 3;
    private static final int DEMAND_TYPE_REQUEST = 4;
    private static final int DEMAND_TYPE_TRAVEL = 5;
    private static final int DEMAND_TYPE_REPORT = 6;

    protected int mCurrentMode = NORMAL_MODE;

    protected ListView mListView;
    protected IApprovedActivity mActivity;

    protected List<DemandPushEntry> mDataSearch = new ArrayList<>(); //  模糊查询数据
    protected List<DemandPushEntry> mDataList = new ArrayList<>();
    /**
     * The list the adapter shows and loadData refills; it is a reference to either mDataList or
     * mDataSearch, so clearing it clears whichever list it points at.
     */
    protected List<DemandPushEntry> mCurrentDataList = mDataList;
    private IApprovedAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;

    private TextView tvSearchType;
    private TextView tvSearchOrder;
    private TextView tvSearchName;

    private View searchTypeLayout;
    private View searchNameLayout;
    private PopupWindow pwSearchType;
    private PopupWindow pwSearchName;

    private TypeAdapter typeAdapter;
    private NameAdapter nameAdapter;
    protected List<NameIdPair> userNames = new ArrayList<>();
    private int mSearchType;  // 查询时选择的类型（全部，请假，...）
    private String mKeyword; // 模糊查询关键字
    /**
     * The default 0 gives descending order until the order label is tapped.
     */
    private int mSearchOrder;  // 排序规则 0:降序 1:升序
    /**
     * Stays 0 until a name is chosen from the member popup.
     */
    private int mSearchUserId; // 查询时所选用户的ID
    private String mEnterpriseId;

    private View titleMoudle;
    private View searchLayout;
    private TextView tvCancel;
    private EditText edSearch;
    private ImageButton btnSearch;

    protected Button mApprovedButton;
    protected Button mUnapprovedButton;
    private ImageView mBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement IApprovedActivity, or this cast throws
        // ClassCastException.
        mActivity = (IApprovedActivity) getActivity();
        mDemandTypes = getResources().getStringArray(R.array.demand_type);
        mEnterpriseId = ((IApprovedActivity) getActivity()).getEnterpriseId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_demand_approved, container, false);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_approved);
        // With pulling disabled, the list changes only through loadData and the filter actions.
        mPullToRefreshListView.setShowIndicator(false);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The inner ListView carries a header row, which is why onItemClick subtracts one from the
        // position.
        mListView = mPullToRefreshListView.getRefreshableView();
        // 设置 分割线
        mListView.setDividerHeight(dp2px(1));
        mListView.setOnItemClickListener(this);
        mAdapter = new IApprovedAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        tvSearchType = (TextView) view.findViewById(R.id.search_type);
        tvSearchOrder = (TextView) view.findViewById(R.id.search_order);
        tvSearchName = (TextView) view.findViewById(R.id.search_name);
        tvSearchType.setOnClickListener(this);
        tvSearchOrder.setOnClickListener(this);
        tvSearchName.setOnClickListener(this);

        // Popup contents are inflated without a parent because each PopupWindow below hosts its
        // layout.
        searchNameLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_search_name, null);
        searchTypeLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_search_type, null);
        GridView gvType = (GridView) searchTypeLayout.findViewById(R.id.type_gridview);
        typeAdapter = new TypeAdapter();
        gvType.setAdapter(typeAdapter);
        gvType.setOnItemClickListener(mOnTypeItemClick);

        GridView gvName = (GridView) searchNameLayout.findViewById(R.id.name_gridview);
        nameAdapter = new NameAdapter();
        gvName.setAdapter(nameAdapter);
        gvName.setOnItemClickListener(mOnNameItemClick);
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        pwSearchName = new PopupWindow(searchNameLayout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        pwSearchName.setTouchable(true);
        pwSearchName.setBackgroundDrawable(new ColorDrawable(0xffEBECED));

        pwSearchType = new PopupWindow(searchTypeLayout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        pwSearchType.setBackgroundDrawable(new ColorDrawable(0xffEBECED));
        pwSearchType.setTouchable(true);

        titleMoudle = view.findViewById(R.id.title_module);
        searchLayout = titleMoudle.findViewById(R.id.search_layout);
        tvCancel = (TextView) searchLayout.findViewById(R.id.tv_cancel);
        edSearch = (EditText) searchLayout.findViewById(R.id.et_condition);
        tvCancel.setOnClickListener(this);
        edSearch.addTextChangedListener(mTextWatcher);
        btnSearch = (ImageButton) titleMoudle.findViewById(R.id.ibtn_search);
        btnSearch.setOnClickListener(this);

        mApprovedButton = (Button) view.findViewById(R.id.approved_demand);
        mUnapprovedButton = (Button) view.findViewById(R.id.unapproved_demand);
        mBack = (ImageView) view.findViewById(R.id.img_left);

        mApprovedButton.setOnClickListener(this);
        mUnapprovedButton.setOnClickListener(this);
        mBack.setOnClickListener(this);

        // Must run after both tab buttons are bound above, because subclasses style them in
        // setButton.
        setButton();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including on return from DemandDetailActivity.
        loadData();
    }

    protected void loadData() {
        // Both queries run off the UI thread into fresh lists, and the shared lists and adapters
        // are updated back on it.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                final List<DemandPushEntry> data = new ArrayList<>();
                final List<NameIdPair> names = new ArrayList<>();
                queryDataInto(data);
                // 查询成员
                ServiceManager.getInstance().getIDepartmentService().queryUserNamesByStatus(names, getStatus(), mEnterpriseId);
                // getActivity returns null once the fragment is detached; the query results are
                // then dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Contents are copied into whichever list mCurrentDataList points at, so
                        // that list keeps its identity and the reference checks in queryDataInto
                        // keep working.
                        mCurrentDataList.clear();
                        mCurrentDataList.addAll(data);
                        userNames.clear();
                        userNames.addAll(names);
                        mAdapter.setData(mCurrentDataList);
                        // userNames is filled in place and the grid reads that same list, so it
                        // is told to redraw here.
                        nameAdapter.setData(userNames, true);
                    }
                });
            }
        });
    }

    /**
     * Tag placed in the from_fragment extra of the detail intent; UnapprovedFragment returns its
     * simple class name.
     */
    protected abstract String getFromFragment();

    /**
     * Status code passed to both the local table query and every queryByConditions call.
     */
    protected abstract int getStatus();

    /**
     * A fresh fragment in NORMAL_MODE still on mDataList reads DemandPushTable.queryMyApproved;
     * after, say, a sort tap mCurrentDataList is mDataSearch, so queryByConditions runs with the
     * current keyword, type, order and member. When neither branch matches, as in EDIT_MODE while
     * still on mDataList, the target stays empty.
     */
    private void queryDataInto(List<DemandPushEntry> target) {
        if (mCurrentMode == NORMAL_MODE && mCurrentDataList == mDataList) {
            // Filtered results are used while mCurrentDataList refers to mDataSearch.
            DemandPushTable.getInstance().queryMyApproved(target, getStatus());
        } else if (mCurrentMode == KEY_SEARCH_MODE || mCurrentDataList == mDataSearch) {
            ServiceManager.getInstance().getIDepartmentService().queryByConditions(target, mKeyword, getStatus(), mSearchType, mSearchOrder, mSearchUserId, mEnterpriseId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // header view
        Intent intent = createIntent(position - 1);

        // Closes any keyboard left open by the search box before the detail screen starts.
        hideSoftKeyboard();

        startActivity(intent);
    }

    /**
     * Copies five fields of the chosen entry plus the subclass tag into extras that
     * DemandDetailActivity reads by key.
     */
    @NonNull
    private Intent createIntent(int position) {
        Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
        intent.putExtra("originator", mCurrentDataList.get(position).getOriginator());
        intent.putExtra("content", mCurrentDataList.get(position).getDesc());
        intent.putExtra("handler_id", mCurrentDataList.get(position).getHandlerId());
        intent.putExtra("demandId", mCurrentDataList.get(position).getDemandId());
        intent.putExtra("demand_type", mCurrentDataList.get(position).getDemandType());
        intent.putExtra("from_fragment", getFromFragment());

        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_type) {
            // 分类 PopupWindow，显示 选择分类的 GridView
            pwSearchType.showAsDropDown(v);
        } else if (id == R.id.search_order) {
            // Toggles between 0 and 1: from the initial 0 the first tap gives 1 and ascending, the
            // next gives 0 and descending. The query runs on the UI thread and fills mDataSearch
            // directly.
            if (mSearchOrder == 1) {
                mSearchOrder = 0;
                tvSearchOrder.setText(R.string.descending_order);
            } else {
                mSearchOrder = 1;
                tvSearchOrder.setText(R.string.ascending_order);
            }
            ServiceManager.getInstance().getIDepartmentService().queryByConditions(mDataSearch, mKeyword, getStatus(), mSearchType, mSearchOrder, mSearchUserId, mEnterpriseId);
            // From here on the adapter shows the filtered list and loadData uses the filter query.
            mCurrentDataList = mDataSearch;
            mAdapter.setData(mCurrentDataList);
        } else if (id == R.id.search_name) {
            // 显示成员姓名列表
            pwSearchName.showAsDropDown(v);
        } else if (id == R.id.ibtn_search) {  // 初始，搜索按钮
            switchToSearchMode();
        } else if (id == R.id.tv_cancel) {
            // setText on the next line fires mTextWatcher with empty text, which runs one more
            // query with a null keyword before switchToNormalMode queries again.
            mKeyword = null;  // 查询数据时用到
            edSearch.setText("");
            switchToNormalMode();
        } else if (id == R.id.unapproved_demand) {
            mActivity.switchToUnhandled();
        } else if (id == R.id.approved_demand) {
            mActivity.switchToHandled();
        } else if (id == R.id.img_left) {
            hideSoftKeyboard();
            mActivity.finish();
        }
    }

    /**
     * Leaves the mode unchanged in any mode other than KEY_SEARCH_MODE.
     */
    public void onBackPressed() {
        if (mCurrentMode == KEY_SEARCH_MODE) {
            switchToNormalMode();
        }
    }

    /**
     * Hides the search bar and shows the search button again, but keeps mDataSearch as the shown
     * list and queries with a null keyword, so the type, order and member filters stay in force.
     */
    private void switchToNormalMode() {
        mCurrentMode = NORMAL_MODE;
        searchLayout.setVisibility(View.GONE);
        btnSearch.setVisibility(View.VISIBLE);
        titleMoudle.setBackgroundColor(getResources().getColor(R.color.color_schoolcalenweek_bg));
        mCurrentDataList = mDataSearch;
        mKeyword = null;
        ServiceManager.getInstance().getIDepartmentService().queryByConditions(mCurrentDataList, mKeyword, getStatus(), mSearchType, mSearchOrder, mSearchUserId, mEnterpriseId);
        mAdapter.setData(mCurrentDataList);
        hideSoftKeyboard();
    }

    /**
     * Opens the search bar with a null-keyword query, so until text is typed the list is filtered
     * only by type, order and member.
     */
    private void switchToSearchMode() {
        mCurrentMode = KEY_SEARCH_MODE;
        searchLayout.setVisibility(View.VISIBLE);
        btnSearch.setVisibility(View.GONE);
        mCurrentDataList = mDataSearch;
        mKeyword = null;
        ServiceManager.getInstance().getIDepartmentService().queryByConditions(mCurrentDataList, mKeyword, getStatus(), mSearchType, mSearchOrder, mSearchUserId, mEnterpriseId);
        mAdapter.setData(mCurrentDataList);
        edSearch.requestFocus();
        showSoftKeyboard();
    }

    // 搜索关键字 输入框 监听
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() > 0) {
                mKeyword = s.toString();
                ServiceManager.getInstance().getIDepartmentService().queryByConditions(mDataSearch, mKeyword, getStatus(), mSearchType, mSearchOrder, mSearchUserId, mEnterpriseId);
                mAdapter.setData(mCurrentDataList);
            } else {
                mKeyword = null;
                ServiceManager.getInstance().getIDepartmentService().queryByConditions(mDataSearch, mKeyword, getStatus(), mSearchType, mSearchOrder, mSearchUserId, mEnterpriseId);
                mAdapter.setData(mCurrentDataList);
            }
        }
    };

    // 选择分类时的 监听
    private AdapterView.OnItemClickListener mOnTypeItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid position indexes the demand_type array and is stored as the search type;
            // the label below is read from the same array with the same index.
            mSearchType = position;
            ServiceManager.getInstance().getIDepartmentService().queryByConditions(mDataSearch, mKeyword, getStatus(), mSearchType, mSearchOrder, mSearchUserId, mEnterpriseId);
            mCurrentDataList = mDataSearch;
            mAdapter.setData(mCurrentDataList);
            tvSearchType.setText(getResources().getStringArray(R.array.demand_type)[mSearchType]);
            pwSearchType.dismiss();
        }
    };

    // 选择 成员全部列表的 姓名 时，传递参数 userId 的监听
    private AdapterView.OnItemClickListener mOnNameItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid positions match indexes in userNames because NameAdapter shows that very list.
            mSearchUserId = userNames.get(position).getUserId();
            ServiceManager.getInstance().getIDepartmentService().queryByConditions(mDataSearch, mKeyword, getStatus(), mSearchType, mSearchOrder, mSearchUserId, mEnterpriseId);
            mCurrentDataList = mDataSearch;
            mAdapter.setData(mCurrentDataList);
            tvSearchName.setText(userNames.get(position).getName());
            pwSearchName.dismiss();
        }
    };

    /**
     * Called once from onCreateView; UnapprovedFragment calls resetButton first and then
     * setUnhandledButton.
     */
    protected abstract void setButton();

    /**
     * Gives both buttons the default background and white text; a set*Button call must come after
     * this one, or this reset would undo its highlight.
     */
    protected void resetButton() {
        mApprovedButton.setBackgroundResource(R.drawable.right_button_default);
        mApprovedButton.setTextColor(getResources().getColor(android.R.color.white));
        mUnapprovedButton.setBackgroundResource(R.drawable.left_button_default);
        mUnapprovedButton.setTextColor(getResources().getColor(android.R.color.white));
    }

    protected void setUnhandledButton() {
        // 未审批按钮设置
        mUnapprovedButton.setBackgroundResource(R.drawable.left_button_pressed);
        mUnapprovedButton.setTextColor(getResources().getColor(R.color.contact_switch_text_color));
    }

    protected void setHandledButton() {
        // 已审批按钮设置
        mApprovedButton.setBackgroundResource(R.drawable.right_button_pressed);
        mApprovedButton.setTextColor(getResources().getColor(R.color.contact_switch_text_color));
    }

    /**
     * 选择 分类 PopupWindow 中GridView的适配器
     */
    private class TypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDemandTypes.length;
        }

        @Override
        public Object getItem(int position) {
            return mDemandTypes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated once and its TextView cached as the view tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_name, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tvName.setText(mDemandTypes[position]);
            return convertView;
        }
    }

    /**
     * 选择 查询人 PopupWindow 中GridView的适配器
     */
    private class NameAdapter extends BaseAdapter {

        List<NameIdPair> nameIdPairs = new ArrayList<>();

        /**
         * With false the reference is swapped but the grid is not redrawn until the next change
         * notification.
         */
        public void setData(List<NameIdPair> nameIdPairs, boolean notifyDatasetChanged) {
            this.nameIdPairs = nameIdPairs;
            if (notifyDatasetChanged)
                notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return nameIdPairs.size();
        }

        @Override
        public Object getItem(int position) {
            return nameIdPairs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_name, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.tvName = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.tvName.setText(nameIdPairs.get(position).getName());
            return convertView;
        }
    }

    /**
     * Row holder shared by TypeAdapter and NameAdapter, both of which inflate item_search_name and
     * fill its single name view.
     */
    class ViewHolder {
        TextView tvName;
    }

}
