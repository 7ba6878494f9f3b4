/*
 * Lets the user search organizations by name and shows recommended organizations when no valid
 * search is active. A keyword of two or more characters, submitted with the search key or the
 * search icon, runs searchImpl. searchImpl resets the state and asks the organize service for page
 * 1. Replies come back through callback, are posted to mHandle and merged into mList, and a fresh
 * adapter is attached each time. mViewPageIndex records which pages have arrived so
 * getNextPageIndex can pick the page for a pull-up load, and isRecommondMode decides which adapter
 * class renders mList and whether pull-up paging is offered.
 */
package com.dravivan.org;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.contact.AddContactFrontPageActivity;
import com.lanmenix.coreBusi.talk.SearchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchOrgFragment extends BaseFragment implements View.OnClickListener,
        JBusiCallback ,JBusiNotifier{

    private static final String TAG = SearchOrgFragment.class.getSimpleName();

    EditText keyword;
    ImageView searchAction;
    /**
     * Trimmed keyword of the last submitted search; pull-up loads reuse it, so later pages match
     * page 1 even if the box text has changed since.
     */
    String strKeyWord;

    SearchOrgListAdapter adapter;

    private PullToRefreshListView eListView;
    private TextView hit_text;
    private TextView tv_title_text;
    /**
     * Rows currently shown, accumulated across pages and passed to whichever adapter is attached;
     * entries enter only through addData, which drops duplicates.
     */
    List<OrganizeEntry> mList = new ArrayList<>();
    /**
     * Page numbers already received, kept sorted by the handler and cleared with mList on each new
     * search.
     */
    private List<Integer> mViewPageIndex = new ArrayList<>();

    /**
     * Message codes for mHandle: UPDATE_DATA carries search results, and UPDATE_RE_DATA carries
     * recommended organizations and also makes the title row visible.
     */
    private static final int UPDATE_DATA = 10000;
    private static final int UPDATE_RE_DATA = 10010;
    /**
     * True while mList holds recommendations; it selects RecomendOrgListAdapter over
     * SearchOrgListAdapter and keeps pull-up paging off.
     */
    private boolean isRecommondMode = false;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_org_front_page_fragment, container,
                false);
        keyword = (EditText) rootView.findViewById(R.id.search);
        keyword.setOnEditorActionListener(mOnEditorActionListener);
        searchAction = (ImageView) rootView.findViewById(R.id.search_action);
        searchAction.setOnClickListener(mOnClickListener);

        eListView = (PullToRefreshListView) rootView.findViewById(R.id.msg_list_view);

        adapter = new SearchOrgListAdapter(getActivity(), eListView.getRefreshableView());
        eListView.setAdapter(adapter);
        eListView.setShowIndicator(false);
        // Paging stays off until a full page of search results arrives.
        eListView.setMode(PullToRefreshBase.Mode.DISABLED);
        eListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position is shifted down by one before it is matched against the
                // adapter's rows, so list position 1 maps to index 0.
                int index = position - 1;
                //搜索项
                if (index < adapter.getTitleCount()) {
                    // With a nonzero title count, the first indexes open the other search screens
                    // in this fixed order; indexes past the titles map to organizations.
                    if (index == 0) {
                        //进入快速搜索
                        SearchActivity.actionLuanch(getActivity());
                    } else if (index == 1) {
                        //进入文章搜索
                        SearchRssActivity.actionLuanch(getActivity());
                    } else if (index == 2) {
                        //进入好友搜索
                        AddContactFrontPageActivity.actionLuanch(getActivity());
                    }else if (index == 3){
                        SearchOrgActivity.actionLuanch(getActivity());
                    }
                } else {
                    // getItem indexes the organization list directly, so the title count is
                    // subtracted first; the entry's id opens its detail screen.
                    OrganizeEntry entry = (OrganizeEntry) adapter.getItem(index - adapter.getTitleCount());
                    OrgDetailActivity.actionLuanch(getActivity(), entry.getId());
                }
            }
        });
        eListView.setOnRefreshListener(pullListener);
        hit_text = (TextView)rootView.findViewById(R.id.hit_text);
        tv_title_text = (TextView)rootView.findViewById(R.id.tv_title_text);
        // Fills the list with recommendations at once if the service already holds them; otherwise
        // they arrive later through callback.
        showRecommand();
        return rootView;
    }

    private void showRecommand() {
        // Null or empty means no recommendations are held yet and they must be fetched.
        List<OrganizeEntry> centerDatas = ServiceManager.getInstance().getIOrganizeService().getRecommendOrg();
        if (null == centerDatas || centerDatas.size() == 0) {
            // The product id string resource is parsed as an integer for the request; the reply
            // reaches callback and is posted as UPDATE_RE_DATA.
            ServiceManager.getInstance().getIOrganizeService().reqGetRecommendOrg(
                    Integer.parseInt(getString(R.string.product_id)), this);
        } else {
            // This path shows the title, merges the entries into mList and swaps in a
            // RecomendOrgListAdapter with paging off, which is what the handler does for a fetched
            // recommendation.
            tv_title_text.setVisibility(View.VISIBLE);
            addData(mList, centerDatas);
            isRecommondMode = true;
            adapter = new RecomendOrgListAdapter(getActivity(), eListView.getRefreshableView());
            eListView.setAdapter(adapter);
            eListView.setMode(PullToRefreshBase.Mode.DISABLED);
            adapter.setData(mList);
        }
    }

    /**
     * Chooses the page to request next from the sorted received pages. For each adjacent pair, the
     * candidate becomes the lower page when the two are not consecutive and the higher page
     * otherwise, so only the last pair decides, and the result is that candidate plus one.
     * Examples: [] gives 1, [1] gives 2, [1,2,3] gives 4, [1,3] gives 2.
     */
    private int getNextPageIndex() {
        int currentIndex = 0;
        if (mViewPageIndex.size() > 1) {
            for (int i = 1; i < mViewPageIndex.size(); i++) {
                if (mViewPageIndex.get(i) - mViewPageIndex.get(i - 1) > 1) {
                    currentIndex = mViewPageIndex.get(i - 1);
                } else {
                    currentIndex = mViewPageIndex.get(i);
                }
            }
        } else if (mViewPageIndex.size() > 0) {
            currentIndex = mViewPageIndex.get(0);
        }
        return ++currentIndex;
    }

    @Override
    public void onClick(View v) {
    }
    /**
     * Only pull-up is used: the list mode is only ever DISABLED or PULL_FROM_END, so the pull-down
     * hook is empty.
     */
    PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Requests the next page for the last submitted keyword; the result returns through
            // callback like page 1 does.
            ServiceManager.getInstance().getIOrganizeService().searchOrgByName(strKeyWord,
                    getNextPageIndex(), SearchOrgFragment.this);
        }
    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId,
                                      final KeyEvent event) {
            // Only the keyboard's search action is consumed; for any other action false is
            // returned, so the editor keeps its default handling.
            boolean handled = false;
            switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchImpl();
                handled = true;
            default:
                break;
            }
            return handled;
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            searchImpl();
        }
    };

    /**
     * Clears rows and loaded pages so numbering restarts at page 1 for the new keyword. The new
     * empty adapter is attached here; the handler attaches another when results arrive.
     */
    protected void searchImpl() {
        // Paging is switched off until the first page of the new search shows whether more pages
        // exist.
        eListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.clear();
        mViewPageIndex.clear();
        isRecommondMode = false;
        adapter = new SearchOrgListAdapter(getActivity(), eListView.getRefreshableView());
        eListView.setAdapter(adapter);
        adapter.setData(mList);
        strKeyWord = keyword.getText().toString().trim();
        // A keyword shorter than two characters after trimming is rejected: a toast is shown and
        // the recommendations are restored in place of the cleared list.
        if (!TextUtils.isEmpty(strKeyWord) && strKeyWord.length() >= 2) {
            this.hideSoftKeyboard();
            ServiceManager.getInstance().getIOrganizeService().searchOrgByName(strKeyWord, 1, this);
        } else {
            Toast.makeText(getActivity(), R.string.search_key_error, Toast.LENGTH_LONG).show();
            showRecommand();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards replies from service 32 to mHandle, carrying the error code in arg1 and the payload
     * in obj, so the view updates run on the handler's thread; replies are dropped while
     * isInvalid() is true.
     */
    @Override
    public void callback(Object object, int serviceId, int funcId,
            final int errorDesc) {
        if (!isInvalid() && serviceId == 32) {
            // funcId 2097170 is posted as search results and 2097195 as recommendations; any other
            // funcId is ignored.
            if (funcId == 2097170) {
                Message msg = mHandle.obtainMessage(UPDATE_DATA);
                msg.arg1 = errorDesc;
                msg.obj = object;
                msg.sendToTarget();
            } else if (funcId == 2097195) {
                Message msg = mHandle.obtainMessage(UPDATE_RE_DATA);
                msg.arg1 = errorDesc;
                msg.obj = object;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and all list updates run there.
     */
    @SuppressWarnings("unchecked")
    Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The title row is hidden by default and shown again only for recommendations, because
            // UPDATE_RE_DATA falls through into the UPDATE_DATA handling.
            tv_title_text.setVisibility(View.GONE);
            switch (msg.what) {
            case UPDATE_RE_DATA:
                tv_title_text.setVisibility(View.VISIBLE);
            case UPDATE_DATA:
                // An arg1 of 0 means success; the payload is then a Pair of the page number and
                // that page's organizations.
                if (msg.arg1 == 0) {
                    Pair<Integer, List<OrganizeEntry>> pair = (Pair<Integer, List<OrganizeEntry>>) msg.obj;
                    // Each page is recorded once and the list is kept sorted, which
                    // getNextPageIndex relies on when it compares neighbours.
                    if (!mViewPageIndex.contains(pair.first)) {
                        mViewPageIndex.add(pair.first);
                    }
                    Collections.sort(mViewPageIndex);
                    // New entries are appended to the existing rows, so pages accumulate instead
                    // of replacing each other.
                    addData(mList, pair.second);
                    // A new adapter is built for each result so the row class matches the mode,
                    // and it is then given the whole accumulated list.
                    isRecommondMode = msg.what == UPDATE_RE_DATA;
                    if (!isRecommondMode) {
                        adapter = new SearchOrgListAdapter(getActivity(), eListView.getRefreshableView());
                    }else {
                        adapter = new RecomendOrgListAdapter(getActivity(), eListView.getRefreshableView());
                    }
                    eListView.setAdapter(adapter);
                    adapter.setData(mList);
                    // With no rows, the hint text replaces the list.
                    if(mList.size() == 0){
                    	hit_text.setVisibility(View.VISIBLE);
                    	eListView.setVisibility(View.GONE);
                    } else {
                    	hit_text.setVisibility(View.GONE);
                    	eListView.setVisibility(View.VISIBLE);
                    }
                    // Ends any running pull-up animation and resets paging. Paging is turned back
                    // on only for search results whose page had 20 or more entries: a 20-entry
                    // page allows another pull, while a 7-entry page ends paging.
                    eListView.onRefreshComplete();
                    eListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    if (!isRecommondMode) {
                        if (pair.second.size() < 20) {
                            eListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }else {
                            eListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }
                    }

                } else {
                    // Ends any running pull-up animation after a failed load.
                    eListView.onRefreshComplete();
                }
            // When arg1 is nonzero, the title visibility changes and any pull-up animation ends.
            default:
                break;
            }
        }
    };

    /**
     * Appends each entry of second that is not already in mList, as judged by contains, keeping
     * its order; an entry repeated within second is also added only once.
     */
    private void addData(List<OrganizeEntry> mList, List<OrganizeEntry> second) {
        for(OrganizeEntry entry : second){
            if(!mList.contains(entry)){
                mList.add(entry);
            }
        }

    }

    /**
     * Service notifications are accepted and ignored.
     */
    @Override
    public void notify(Object object, int serviceId, int notifyId) {
    }
}
