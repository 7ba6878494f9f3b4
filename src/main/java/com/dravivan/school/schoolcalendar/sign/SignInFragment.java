/*
 * Runs the roll-call screen for one class. It loads the class's students, lets the user pick some,
 * and sends a roll-call request for either the whole class or the picked students. Students come
 * first from the local database and then from a service request. Each list goes through
 * updateMembers, which fills in names and pinyin from the friend service, batch-requests the
 * unknown ones, and hands the named students to the embedded pinyin list. A title button switches
 * the list into choose mode, where taps toggle selection and mirror it in a horizontal gallery.
 * Every service reply comes back through callback and is applied on the UI thread.
 */
package com.dravivan.school.schoolcalendar.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.module.baseUI.SelectedUserAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.StUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.PinYingBaseFragment;
import com.dravivan.component.SelectedUserLayout;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.contact.FilterUserAdapter;
import com.lanmenix.school.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SignInFragment extends BaseFragment implements JBusiCallback {

    protected static final String TAG = SignInFragment.class.getSimpleName();

    private SelectedUserAdapter     mSelectedAdapter;

    private HorizontalScrollView    mHorizontalScrollView;

    private SelectedUserLayout      mGallery;

    private FilterUserAdapter       adapter;

    /**
     * It shows the student list and is given adapter as its adapter.
     */
    protected PinYingBaseFragment   mPinyingFragment;

    /**
     * Holds the latest student list for the class. doLoad replaces it with the database copy, but
     * only while it is empty, and callback replaces it with a service reply.
     */
    private List<StUser>            mSrcList = new ArrayList<StUser>();

    /**
     * Holds the students whose name and pinyin are filled in, which is what the pinyin list shows.
     * The contains check keeps a student from being added twice, using whatever equality StUser
     * defines.
     */
    private List<StUser> friends = new ArrayList<StUser>();

    private PullToRefreshListView   eListView;
    
    private String mClassId;

    /**
     * Set once by the title button. Until then, taps in the pinyin list are ignored.
     */
    private boolean isChooseMode = false;
    
    private TitleModule titlemodule;
    
    private TextView tvTip;
    
    private LinearLayout mAllComeLayout,mUnComeLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_sign_in_layout, container, false);

        initTitle(rootView);
        mAllComeLayout = (LinearLayout) getViewInstance(rootView, R.id.all_come);
        mUnComeLayout = (LinearLayout) getViewInstance(rootView,R.id.choose_un_come);
        mGallery = (SelectedUserLayout) rootView.findViewById(R.id.selected_use_gallery);
        mSelectedAdapter = new SelectedUserAdapter(getActivity());
        mPinyingFragment = (PinYingBaseFragment) getActivity().getSupportFragmentManager().findFragmentById(
                R.id.fragment_group_style_list);
        // The pinyin list may sit in the activity layout or be nested in this fragment, so both
        // managers are searched. It must be found in one of them, because it is used below without
        // a check.
        if(mPinyingFragment==null){
            mPinyingFragment = (PinYingBaseFragment) getChildFragmentManager().findFragmentById(
                    R.id.fragment_group_style_list);
        }
        
        // Type 101 is the starting mode. The title button acts only while the type is 101, and it
        // switches the type to 100 when choose mode begins.
        adapter = new FilterUserAdapter(getActivity(), 101);

        mPinyingFragment.setPinyingAdapter(adapter);

        mHorizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.selected_user);
        
        mPinyingFragment.setTipText(R.string.loading);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        tvTip.setText(R.string.loading);
        eListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        mPinyingFragment.setOnItemClickListener(mOnItemClickListener);
        mPinyingFragment.setPinyingAdapter(adapter);
        mGallery.setAdapter(mSelectedAdapter);
        mSelectedAdapter.setOnItemClickListener(onItemClickListener);
        mClassId = getActivity().getIntent().getStringExtra(SignInActivity.CLASS_ID);
        // The local copy is shown at once. The request below replaces it when its reply arrives
        // through callback.
        doLoad();
        ServiceManager.getInstance().getISchoolService().reqStudentList(mClassId, this);
        
        mAllComeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送全部到校提醒
                DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null,
                        ResourceUtil.getString(R.string.send_all_come_tip),new View.OnClickListener() {                    
                    @Override
                    public void onClick(View v) {
                        // The dialog listener gets every button click, so only the confirm button
                        // sends.
                        if(v.getId()==R.id.dialog_sure_btn){
                            // A null id list is passed for the whole class. The per-student send
                            // passes the selected ids instead.
                            ServiceManager.getInstance().getISchoolService().callRoll(mClassId, null, SignInFragment.this);
                        }
                    }
                }));
            }
        });
        return rootView;
    }

    private void initTitle(View rootView){
        titlemodule = new TitleModule(
                rootView.findViewById(R.id.title_container));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        titlemodule.setActionRightText(getString(R.string.select));
        titlemodule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the type becomes 100, later clicks here do nothing, and the handler is
                // cleared anyway. The send text stays inert until setSeletedUserVisiable installs
                // a handler on the first selection.
                if (101 == adapter.getType()) {
                    mAllComeLayout.setVisibility(View.GONE);
                    mHorizontalScrollView.setVisibility(View.VISIBLE);
                    mUnComeLayout.setVisibility(View.VISIBLE);
                    titlemodule.setActionRightText(getString(R.string.send));  
                    titlemodule.setRightEvent(null);
                    adapter.setType(100);
                    isChooseMode = true;
                }
            }
        });
    }
    
    /**
     * Keeps the send button in step with the selection. With at least one student in the gallery,
     * it opens a confirmation that calls roll for the selected ids. With none, it removes the
     * handler.
     */
    private void setSeletedUserVisiable() {
        if (mSelectedAdapter.getCount() > 0) {
            titlemodule.setRightEvent(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null,
                            ResourceUtil.getString(R.string.send_un_come_tip),new View.OnClickListener() {                    
                        @Override
                        public void onClick(View v) {
                            if(v.getId()==R.id.dialog_sure_btn){
                                ServiceManager.getInstance().getISchoolService().callRoll(mClassId, mSelectedAdapter.getIds(), SignInFragment.this);
                            }
                        }
                    }));
                }
            });
        } else {
            titlemodule.setRightEvent(null);
        }
    }
    /**
     * 加载数据
     */
    protected void doLoad() {
        // Reads the database only while no list has been loaded yet.
        if (mSrcList.isEmpty()) {
            mSrcList = ServiceManager.getInstance().getISchoolService().getStudentFromDB(mClassId);
            updateMembers(mSrcList);
            // An empty database result replaces the loading text with the no-students tip.
            if(mSrcList.isEmpty()){
                tvTip.setText(R.string.sch_no_student_data);
            }
        }
    }

    /**
     * Skips students already in friends. A student whose user the friend service knows gets that
     * user's name and pinyin and joins friends; an unknown user's id goes into a batch request.
     * For example, three students, one already listed, one known and one unknown, add one student
     * to friends and ask for one id.
     */
    public void updateMembers(List<StUser> list) {
        List<String> addList = new ArrayList<String>();
        for(StUser userEntity : list){
            if(!friends.contains(userEntity)){
                UserEntity entry = ServiceManager.getInstance().getIFriendService().getUserInfo(userEntity.getUserId());
                if(entry!=null){
                    userEntity.setUserName(entry.getUserName());
                    userEntity.setPinyin(entry.getPinyin());
                    friends.add(userEntity);
                }else{
                    addList.add(String.valueOf(userEntity.getUserId()));
                }
            }
        }
        ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(addList, false, this);
        
        // The whole friends list is passed on each call, so the view shows every student named so
        // far, not only this call's input.
        mPinyingFragment.setData(friends);
    }
    
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isChooseMode) {
                // This StUser object is both flipped here and added to or removed from the
                // gallery. Its selected flag is the same one the gallery listener clears.
                StUser u = (StUser) adapter.getItem(position);
                u.setSelected(!u.isSelected());
                adapter.notifyDataSetChanged();
                if (u.isSelected())
                {
                    mSelectedAdapter.addObject(u);
                    // The scroll waits 5 ms so the new gallery child can be laid out. The offset
                    // is the selected count times the first child's measured width: 4 selected at
                    // 80 px scrolls to 320, which the scroll view clamps to its end.
                    mHorizontalScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int i = mGallery.getChildAt(0).getMeasuredWidth();
                            LogUtil.d(TAG, "i=" + i);
                            mHorizontalScrollView.scrollTo(mSelectedAdapter.getCount()
                                    * i, 0);
                        }

                    }, 5);
                }
                else
                {
                    mSelectedAdapter.removeObject(u);
                }
                setSeletedUserVisiable();
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.d(TAG, "onItemClick =" + position);

            // A gallery tap deselects the student and rechecks the send handler. The pinyin list
            // is then redrawn because it shows the same object and must drop its mark.
            StUser entry = (StUser) mSelectedAdapter.getItem(position);

            entry.setSelected(false);
            mSelectedAdapter.removeObject(entry);
            setSeletedUserVisiable();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void callback(final Object object, final int serviceId, final int funcId, final int errorDesc) {
        // Only replies from services -127 and 99 are handled. They are handled only while
        // isInvalid reports false, because the posted Runnable calls getActivity.
        if (-127 == serviceId || 99 == serviceId) {
            if (!isInvalid())
            {
                getActivity().runOnUiThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        // For -8323019, the reply object becomes the new student list, replacing
                        // the database copy. For 6488074, updateMembers runs again on the current
                        // list, so students skipped earlier get another lookup. For -8323021, a
                        // confirmation appears whose button closes the screen. A non-zero
                        // errorDesc leaves the screen unchanged in every branch.
                        if (-8323019 == funcId) {
                            if (errorDesc == 0) {
                                dismissProgress();
                                mSrcList = (List<StUser>) object;
                                updateMembers(mSrcList);
                            }
                            
                        }else if(6488074==funcId){
                            if (errorDesc == 0) {
                                updateMembers(mSrcList);
                            }
                        }else if (-8323021 == funcId){
                            if (errorDesc == 0) {
                                DialogUtil.showOneButtonDialog(getActivity(), new DialogUtil.DialogParams(null, ResourceUtil.getString(R.string.sign_ok), new View.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                        getActivity().finish();                                        
                                    }
                                }));
                                
                            } 
                        }

                    }
                });

            }
        }
    }
}
