/*
 * Shows the user's organizations in a pinyin-grouped list hosted by a PinYingBaseFragment,
 * filtered to all, subscribed or created organizations. onCreateView wires the views, loads the
 * organization service's list, attaches an OrgListAdapter with a custom sort, and registers for
 * service notifications that onDestroy unregisters. Every reload runs loadFromDB into mOrgList and
 * then passes that list to the pinyin fragment's setData; the filter menu, service results,
 * notifications, the pin-to-top menu and re-showing an empty list all use that pair. addLogoHead
 * and setListType must be called before the view is created to affect the click target, headers
 * and first filter.
 */
package com.dravivan.org;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.PinYingBaseFragment;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.HavePinEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrgListFragment extends BaseFragment implements JBusiCallback, JBusiNotifier
{
    private static final String TAG = OrgListFragment.class.getSimpleName();
    private TextView tvTip;

    private PullToRefreshListView mOrgListView;

    private OrgListAdapter mOrgListAdapter;

    private List<OrganizeEntry> mOrgList = new ArrayList<>();

    PinYingBaseFragment mPinyingFragment;

    TextView mTitle;

    private LinearLayout mTitleClick;

    /**
     * These values are also indexes into the org_filter_menu string array, so their order must
     * match that array.
     */
    public static final int LIST_TYPE_ALL   = 0;
    public static final int LIST_TYPE_SUB   = 1;
    public static final int LIST_TYPE_USER  = 2;

    private final static int CONTEXTMENU_TOP = 1000;
    private ImageView mImgFlag;

    /**
     * The default filter; OrgListUI sets LIST_TYPE_USER before committing its transaction.
     */
    private int mListType = LIST_TYPE_SUB;

    /**
     * Set by addLogoHead and read in onCreateView and on item clicks, so it has to be set before
     * the view is created to change the layout.
     */
    boolean homeLogo;

    LinearLayout title_container;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_org_list, container, false);
        title_container = (LinearLayout)view.findViewById(R.id.title_container);
        mTitle = (TextView)view.findViewById(R.id.txt_title);
        mImgFlag = (ImageView)view.findViewById(R.id.img_flag);
        mTitleClick = (LinearLayout)view.findViewById(R.id.txt_title_click);
        mTitleClick.setOnClickListener(mTitleFilterClick);

        // Looks in the activity's fragment manager first and falls back to the child manager. The
        // result is used without a null check, so the layout must provide the fragment in one of
        // the two.
        mPinyingFragment = (PinYingBaseFragment)getActivity().getSupportFragmentManager().findFragmentById(
                R.id.id_org_sub_list);
        if(mPinyingFragment == null)
        {
            mPinyingFragment = (PinYingBaseFragment)getChildFragmentManager().findFragmentById(
                    R.id.id_org_sub_list);
        }

        mPinyingFragment.setOnItemClickListener(mOnItemClickListener);

        tvTip = (TextView) view.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.load_org_wait);

        tvTip.setOnClickListener(mOnClickListener);

        mOrgListView = (PullToRefreshListView)view.findViewById(R.id.list);

        // doLoad runs before the adapter exists: it only fills mOrgList and the labels, and the
        // list reaches the adapter through the setData call further down.
        doLoad();

        mOrgListAdapter = new OrgListAdapter(getActivity(),101);

        // A higher sortIndex sorts first, and equal indexes fall back to case-insensitive pinyin
        // order. For example, indexes 3 and 1 give 1 - 3 = -2, so the index-3 entry comes first;
        // two index-0 entries "beijing" and "Anhui" put "Anhui" first.
        mOrgListAdapter.setCompare(new Comparator<HavePinEntry>()
        {
            @Override
            public int compare(HavePinEntry lhs, HavePinEntry rhs)
            {
                OrganizeEntry lhsc, rhsc;
                lhsc = (OrganizeEntry)lhs;
                rhsc = (OrganizeEntry)rhs;
                return lhsc.getSortIndex()== rhsc.getSortIndex()? lhsc.getPinyin().compareToIgnoreCase(rhsc.getPinyin())
                                        :rhsc.getSortIndex()-lhsc.getSortIndex();
            }
        });

        mPinyingFragment.setPinyingAdapter(mOrgListAdapter);

        mPinyingFragment.setData(mOrgList);

        // Each registered id has a matching unRegistNotifier call in onDestroy, and notify checks
        // the same ids.
        ServiceManager.getInstance().getIOrganizeService()
                      .registNotifier(4194305, this);

        ServiceManager.getInstance().getIOrganizeService()
                      .registNotifier(4194331, this);

        ServiceManager.getInstance().getIOrganizeService()
                .registNotifier(2097177, this);
        // The fourth notification and the long-press pin menu exist only when isKCB is false, and
        // onDestroy uses the same condition.
        if(!ProductConfig.isKCB()) {
            ServiceManager.getInstance().getIOrganizeService()
                    .registNotifier(2097158, this);

            mOrgListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    DialogUtil.showMenuDialog(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrganizeEntry org = (OrganizeEntry) mOrgListAdapter.getItem(position - 1);
                            // Pinning writes the new index to both the entry and the table, then
                            // re-sorts through setData. Because the comparator puts the largest
                            // index first, the pinned entry moves to the top.
                            org.setSortIndex(OrganizeTable.getInstance().getMaxSortIndex()+1);//取出数据库最大值加自增1
                            OrganizeTable.getInstance().updateOrgSortIndex(org.getId(),org.getSortIndex());
                            mPinyingFragment.setData(mOrgList);
                        }
                    }, true, new String[]{getString(R.string.set_org_top)});
                    return true;
                }
            });
        }

        // In logo-header mode the pinyin side index is hidden, and the adapter drops its letter
        // headers and makes logos clickable.
        if(homeLogo)
        {
            inflater.inflate(R.layout.layout_home_logo, null, false);
            mPinyingFragment.hideAssortView();
            mOrgListAdapter.setHideDivider();
        }

        return view;
    }

    public void setListType(int listType)
    {
        mListType = listType;
    }


    public void addLogoHead(){
        homeLogo = true;
    }

    @Override
    public void onDestroy()
    {
        ServiceManager.getInstance().getIOrganizeService()
                .unRegistNotifier(4194305, this);

        ServiceManager.getInstance().getIOrganizeService()
                .unRegistNotifier(4194331, this);

        ServiceManager.getInstance().getIOrganizeService()
                .unRegistNotifier(2097177, this);

        if(!ProductConfig.isKCB()) {
            ServiceManager.getInstance().getIOrganizeService()
                    .unRegistNotifier(2097158, this);
        }

        // Besides the notifier ids, the fragment is also removed as a callback target, which
        // covers results from syncOrganizeList.
        ServiceManager.getInstance().getIOrganizeService().cleanCallBack(this);

        super.onDestroy();
    }

    private View.OnClickListener mTitleFilterClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The arrow points up while the menu is open, and the dismiss listener turns it back
            // down.
            mImgFlag.setImageResource(R.drawable.flag_up);
            DialogUtil.DialogParams param =  new DialogUtil.DialogParams(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    // A click on any other view leaves mListType unchanged but still reloads the
                    // current filter.
                    if (v.getId() == R.id.item1)
                    {
                        mListType = LIST_TYPE_ALL;
                    }
                    else if (v.getId() == R.id.item2)
                    {
                        mListType = LIST_TYPE_SUB;
                    }
                    else if (v.getId() == R.id.item3)
                    {
                        mListType = LIST_TYPE_USER;
                    }

                    mTitle.setText(getResources().getStringArray(R.array.org_filter_menu)[mListType]);
                    loadFromDB(mListType);
                    mPinyingFragment.setData(mOrgList);
                }
            }, new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    mImgFlag.setImageResource(R.drawable.flag_down);
                }
            }, getResources().getStringArray(R.array.org_filter_menu));
            DialogUtil.showMenuDialog(getActivity(), param, true);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Starts a service sync; its results arrive later through callback.
            ServiceManager.getInstance().getIOrganizeService().syncOrganizeList(OrgListFragment.this);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            OrganizeEntry orgItem = (OrganizeEntry) mOrgListAdapter.getItem(position);
            // Clearing the count here only hides the unread marker on the next redraw; nothing in
            // this code writes it back to the service.
            orgItem.setUnReadCount(0);
            mOrgListAdapter.notifyDataSetChanged();
            // homeLogo picks the destination: the content list, which gets the type, name and
            // true, or the detail screen.
            if(homeLogo) {
                OrgContentListActivity.actionLuanch(getActivity(), orgItem.getId(), orgItem.getType(), orgItem.getName(), true);
            }else {
                OrgDetailActivity.actionLuanch(getActivity(), orgItem.getId());
            }

        }
    };

    /**
     * Sets the empty-state text for the current filter, hides it, sets the title from the filter
     * menu array and reloads. LIST_TYPE_ALL leaves whatever tip text was already set. tvTip and
     * mTitle must already be found before this runs.
     */
    protected void doLoad()
    {
        if (mListType == LIST_TYPE_SUB)
        {
            tvTip.setText(R.string.no_org_sub);
        }
        else if(mListType == LIST_TYPE_USER)
        {
            if(ProductConfig.isKCB())
            {
                tvTip.setText(R.string.no_org_add);
            }
            else
            {

                tvTip.setText(R.string.no_org_create);
            }
        }
        tvTip.setVisibility(View.GONE);
        mTitle.setText(getResources().getStringArray(R.array.org_filter_menu)[mListType]);
        loadFromDB(mListType);
    }

    private void loadFromDB(int listType)
    {
        // Filtering happens in memory over the full list of valid organizations from the service.
        List<OrganizeEntry> orgList = ServiceManager.getInstance().getIOrganizeService().getALLVelidateOrgainzes();
        if (listType != LIST_TYPE_ALL)
        {
            // For SUB or USER the list is cleared and refilled in place, so it stays the same
            // object the pinyin fragment already holds.
            mOrgList.clear();
            for (OrganizeEntry organizeEntry : orgList)
            {
                if(isActor(listType, organizeEntry.getActor()))
                {
                    mOrgList.add(organizeEntry);
                }
            }
        }
        else
        {
            mOrgList = orgList;
        }
    }

    /**
     * Treats actor as a bit mask: bit value 1 for subscribed and 4 for created. For example, actor
     * 5 (binary 101) passes both SUB and USER, actor 2 passes neither, and LIST_TYPE_ALL or any
     * unknown type returns false.
     */
    private boolean isActor(int listType, int actor)
    {
        boolean flag = false;
        switch(listType)
        {
            case LIST_TYPE_SUB://我订阅的组织
                if(1 == (actor & 1))
                    flag = true;
                break;
            case LIST_TYPE_USER://我创建的组织
                if(4 == (actor & 4))
                    flag = true;
                break;
        }
        return flag;
    }


    @Override
    public void callback(Object object, int serviceId, int funcId, final int errorDesc)
    {
        // Only service 32 is handled, and nothing happens once isInvalid reports true.
        if(serviceId == 32)
        {
            if(isInvalid())
            {
                LogUtil.printInfo(TAG, "callback isInvalid");
                return;
            }

            if (funcId == 2097153)
            {
                // dismissProgress runs on the calling thread before the UI work is posted. On
                // error the failure text is set only when nothing has been loaded yet; success
                // needs no UI change here.
                dismissProgress();
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (errorDesc != 0)
                        {
                            if(mOrgList.isEmpty())
                                tvTip.setText(R.string.org_list_error);
                            return;
                        }
                    }
                });
            }
            else if(funcId == 2097154)
            {
                // A successful result reloads the list on the UI thread; a failure keeps the
                // current list.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (errorDesc == 0)
                        {
                            loadFromDB(mListType);
                            mPinyingFragment.setData(mOrgList);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId)
    {
        if(serviceId == 32)
        {
            if(isInvalid())
            {
                return;
            }

            // Each id registered in onCreateView triggers the same reload and setData on the UI
            // thread.
            if(notifyId == 4194331
                    ||notifyId == 2097177
                    ||notifyId == 4194305
                    ||notifyId == 2097158)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadFromDB(mListType);
                        mPinyingFragment.setData(mOrgList);
                    }
                });
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        LogUtil.printInfo(TAG, "onHiddenChanged:hidden->" + hidden);
        super.onHiddenChanged(hidden);
        // Reloads on becoming visible only when the list is missing or empty. The null check lets
        // this run even if onCreateView has not yet set the pinyin fragment.
        if(!hidden && (mOrgList == null || mOrgList.isEmpty())){
            loadFromDB(mListType);
            if(mPinyingFragment != null){
                mPinyingFragment.setData(mOrgList);
            }
        }
    }
}
