/*
 * Builds the four rows of a campus screen inside a ListView: row 0 is a paging headline carousel
 * that also carries the school title bar, rows 1 and 2 each show the first three entries of their
 * type, and row 3 is a horizontally auto-scrolling gallery of type 3 entries. setDataSource fills
 * a map keyed by row index, getView picks a row layout through getTypeByPosition and
 * getItemViewType, and each row's bind method reads its list back from that map. Clicks go through
 * ItemListener, which marks entries read in memory and in CampusPushTable before starting a detail
 * or list screen. Image downloads finish in onFileDownload, which re-binds the rows, while
 * startTeacherTask and stopTeacherTask drive the gallery steps through a Handler message.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.service.database.school.CampusPushTable;
import com.dravivan.basePro.service.database.school.SchoolTable;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HorizontalListView;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园界面
 */
public class CampusAdapter extends BaseFileListAdapter {
    private static final String TAG = CampusAdapter.class.getSimpleName();


    /**
     * Row indexes in the ListView; getTypeByPosition turns them into entity types 4, 1, 2 and 3,
     * and getContentKey maps those types back to the same indexes, so contents is keyed by row.
     */
    private static final int POSITION_ONE = 0;
    private static final int POSITION_TWO = 1;
    private static final int POSITION_THREE = 2;
    private static final int POSITION_FOUR = 3;
    /**
     * Passed as the UiParams position when a gallery logo is downloaded, so onFileDownload can
     * tell those downloads apart from headline downloads, which pass the non-negative pager
     * position.
     */
    private static final int POSITION_TS_PIC=-5;

    // 资源类型
    private static final int ITEM_VIEW_HEADLINE = 0;
    private static final int ITEM_VIEW_ITEM = 1;
    private static final int ITEM_VIEW_TEACHERSTUDENTS = 2;
    private static final int ITEM_VIEW_NULL = 3;
    private static final int TYPE_NULL = 6;
    /**
     * Serves both as the row count from getCount and as the number of view types, matching the
     * values 0 to 3 that getItemViewType can return.
     */
    private static final int ITEM_VIEW_COUNT = 4;

    private static final int MSG_SCROLL_NEXT = 1;
    /**
     * Delay between gallery scroll steps in milliseconds, five seconds.
     */
    public static final long SCROLL_DELAY_TIME = 5 * 1000;

    private static final int MAX_CONTENT_COUNT = 3; // 对item显示的内容条数
    /**
     * Duration in milliseconds of one animated gallery step.
     */
    private static final int SCROLL_TIME = 700;
    /**
     * Gallery layout figures in dp: three items of 72 dp fit across the screen after 93 dp of
     * total margin, and the constructor spreads the remaining width into itemSpacing pixels.
     */
    private int contentItemCountPerScreen = 3;
    private int contentItemWidth = 72;
    private int contentMargin = 93;
    private int itemSpacing;
    /**
     * Entity lists keyed by row index 0 to 3 (see getContentKey); null until setDataSource
     * receives a non-empty map.
     */
    private Map<Integer, List<CampusEntity>> contents;

    private ListView parentView;
    /**
     * Scroller of the latest gallery step; stopTeacherTask aborts it while it is still running.
     */
    private HorizontalListView.MyScroller scroller;
    /**
     * Direction of the gallery auto-scroll: true moves curScrollPosition forward, false moves it
     * back.
     */
    private boolean isOrder = true;
    /**
     * Set by onFileDownload after a gallery logo arrives so the next
     * TeacherStudentAdapter.setDataSource notifies even when its entries are unchanged; that
     * method clears it again.
     */
    private boolean isTSPicRefresh = false;
    /**
     * Title bar found inside the headline row; stays null until that row has been bound once, and
     * upateSchoolName does nothing while it is null.
     */
    private View titleModule;

    // Maps an entity type to its key in contents
    protected static int getContentKey(int type) {
        // Example: type 4 gives key 0 and type 2 gives key 2; any type other than 1, 2 or 4 falls
        // into key 3.
        int key = 0;
        if (type == 1) {
            key = 1;
        } else if (type == 4) {
            key = 0;
        } else if (type == 2) {
            key = 2;
        } else {
            key = 3;
        }
        return key;
    }

    /**
     * Inverse of getContentKey for rows: row 0 holds type 4, row 1 type 1, row 2 type 2, and every
     * later index type 3.
     */
    private int getTypeByPosition(int position) {
        int type = 1;
        if (position == POSITION_ONE) {
            type = 4;
        } else if (position == POSITION_TWO) {
            type = 1;
        } else if (position == POSITION_THREE) {
            type = 2;
        } else {
            type = 3;
        }
        return type;
    }

    private int curScrollPosition; // 当前显示teacherStudents所在的位置(position)

    /**
     * Click handler from the constructor for the title bar's right-hand area, and also for the
     * title text when more than one school exists.
     */
    private View.OnClickListener titleEvent;

    public CampusAdapter(Context context,ListView parentView,View.OnClickListener titleEvent,HorizontalListView.ScrollerEvent scrollerEvent) {
        super(context);
        this.parentView = parentView;
        this.titleEvent = titleEvent;
        this.scrollerEventListener = scrollerEvent;
        // Spare width split into the two gaps between three items, in pixels: on a 1080-pixel
        // screen at density 3, 1080 - (93 + 72 * 3) * 3 is 153, and integer division by 2 gives
        // 76.
        itemSpacing = (int) (context.getResources().getDisplayMetrics().widthPixels - (contentMargin + contentItemWidth * contentItemCountPerScreen)
                * context.getResources().getDisplayMetrics().density)/(contentItemCountPerScreen-1);
    }

    /**
     * Null or empty input is ignored and the previous map kept; otherwise its entries replace the
     * earlier ones. No change notification is sent here, so callers refresh the list themselves.
     */
    public void setDataSource(Map<Integer, List<CampusEntity>> data) {
        if(data!=null&&!data.isEmpty()) {
            if (contents == null) {
                contents = new HashMap<Integer, List<CampusEntity>>();
            }
            contents.clear();
            contents.putAll(data);
        }
    }

    /**
     * Marks entities of the given type as read in memory only: with a notice id, just the first
     * entity whose id matches; with a null id, every entity of that type. Nothing happens before
     * data has been set.
     */
    public void updateReadStatus(int type,String noticeId){
        if(contents!=null) {
            List<CampusEntity> data=getItemByType(type);
            if (data != null) {
                if(noticeId!=null){
                    for(CampusEntity entity:data){
                        if(entity!=null&&noticeId.equals(entity.getNoticeId())){
                            entity.setRead(1);
                            break;
                        }
                    }
                }else {
                    for (CampusEntity entity : data) {
                        if (entity != null) {
                            entity.setRead(1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return ITEM_VIEW_COUNT;
    }

    @Override
    public List<CampusEntity> getItem(int position) {
        // The position doubles as the contents key, so a row without a list yields null.
        return contents != null&&contents.containsKey(position) ? contents.get(position) : null;
    }

    public List<CampusEntity> getItemByType(int type) {
        int typeKey = getContentKey(type);
        // Converts the type to its row key first, so type 4 reads row 0's list.
        return contents != null && contents.containsKey(typeKey) ? getItem(typeKey) : null;
    }

    private int getItemCountByType(int type){
        List<CampusEntity> data=getItemByType(type);
        return data==null?0:data.size();
    }

    /**
     * Returns null when the type has no list or the index is past its end.
     */
    private CampusEntity getItemByTypePosition(int type,int position) {
       List<CampusEntity> data=getItemByType(type);
        if(data!=null&&(data==null||position<data.size())){
            return data.get(position);
        }
        return null;
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 1 and 2 share the common item layout; row 0 gets the headline layout and row 3 the
        // gallery layout.
        int type=getTypeByPosition(position);
        if(type==TYPE_NULL){
            return ITEM_VIEW_NULL;
        }
        return type==4?ITEM_VIEW_HEADLINE:
                (type==3?ITEM_VIEW_TEACHERSTUDENTS:ITEM_VIEW_ITEM);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType=getItemViewType(position);
        View view;
        if(itemType==ITEM_VIEW_NULL){
            view=new View(mContext);
        }else {
            if (itemType == ITEM_VIEW_HEADLINE) {
                convertView=loadHeadlineItemView(convertView, parent, position);
            } else if (itemType == ITEM_VIEW_ITEM) {
                convertView=loadCommonItemView(convertView, parent, position);
            } else if (itemType == ITEM_VIEW_TEACHERSTUDENTS) {
                convertView=loadTeacherItemView(convertView, parent, position);
            }
            view=convertView;
        }
        return view;
    }

    private View loadCommonItemView(View convertView, ViewGroup parent, int position) {
        // Inflates the common row once and caches its views in a ViewHolder tag; a recycled view
        // is reused with its cached holder.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_campuscommon_item, parent, false);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_view);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_icon);
            holder.statusImg1 = (ImageView) convertView.findViewById(R.id.content_icon1);
            holder.statusImg2 = (ImageView) convertView.findViewById(R.id.content_icon2);
            holder.statusImg3 = (ImageView) convertView.findViewById(R.id.content_icon3);
            holder.contentTxt1 = (TextView) convertView.findViewById(R.id.content_txt1);
            holder.contentTxt2 = (TextView) convertView.findViewById(R.id.content_txt2);
            holder.contentTxt3 = (TextView) convertView.findViewById(R.id.content_txt3);
            holder.timeTxt1 = (TextView) convertView.findViewById(R.id.time_txt1);
            holder.timeTxt2 = (TextView) convertView.findViewById(R.id.time_txt2);
            holder.timeTxt3 = (TextView) convertView.findViewById(R.id.time_txt3);
            holder.conLayout1 = (RelativeLayout) convertView.findViewById(R.id.content_layout1);
            holder.conLayout2 = (RelativeLayout) convertView.findViewById(R.id.content_layout2);
            holder.conLayout3 = (RelativeLayout) convertView.findViewById(R.id.content_layout3);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
            holder.diver = convertView.findViewById(R.id.diver);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        loadCommonItemData(holder, position);
        return convertView;
    }

    private View loadHeadlineItemView(View convertView, ViewGroup parent, int position) {
        Object tag=convertView==null?null:convertView.getTag();
        // A recycled view carrying another holder type is replaced with a freshly inflated
        // headline row.
        if (convertView == null||(tag!=null&&!(tag instanceof HeadlineViewHolder))) {
            HeadlineViewHolder holder = new HeadlineViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_campusheadline_item, parent, false);
            holder.pager = (ViewPager) ResourceUtil.findViewById(convertView, R.id.viewpager);
            holder.tipContainer = ResourceUtil.findViewById(convertView, R.id.headline_tip_container);
            convertView.setTag(holder);
        }
        HeadlineViewHolder holder = (HeadlineViewHolder) convertView.getTag();
        loadHeadlineItemData(holder, position);
        //更新标题栏
        updateTitle(convertView);
        return convertView;
    }

    private void updateTitle(View root){
        // Keeps a reference to this row's title bar so later upateSchoolName calls can reach it.
        titleModule = root.findViewById( R.id.title_container );
        // Shows the generic tab string first; it is replaced below once a current school id
        // resolves to a name.
        upateSchoolName(mContext.getString(R.string.str_school_tab));
        View downArrow = ResourceUtil.findViewById( titleModule, R.id.img_down_arrow );
        ResourceUtil.findViewById( titleModule, R.id.right_img_event_layout ).setOnClickListener(titleEvent);

        //是否多学校，显示下拉框
        if( ServiceManager.getInstance().getISchoolService().hasMultiSchools() ){
            downArrow.setVisibility(View.VISIBLE);
            ResourceUtil.findViewById( titleModule, R.id.txt_title ).setOnClickListener(titleEvent);
        }
        else{
            downArrow.setVisibility(View.GONE);
        }

        String curSchoolId = ServiceManager.getInstance().getISchoolService().getCurSchooolId();
        if( curSchoolId != null) {
            String schoolName = SchoolTable.getInstance().querySchoolName(curSchoolId);
            upateSchoolName(schoolName);
        }
    }

    public void upateSchoolName(String schoolName){
        if( titleModule != null ){
            TextView titleView = (TextView)titleModule.findViewById( R.id.txt_title );
            titleView.setText( schoolName );
        }
    }

    private View loadTeacherItemView(View convertView, ViewGroup parent, int position) {
        Object tag=convertView==null?null:convertView.getTag();
        if (convertView == null||(tag!=null&&!(tag instanceof TeacherStudentHolder))) {
            TeacherStudentHolder holder = new TeacherStudentHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_campusteacherstu_item, parent, false);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_view);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
            holder.statusImg = (ImageView) convertView.findViewById(R.id.status_icon);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
            holder.horizontalListView = (HorizontalListView) ResourceUtil.findViewById(convertView, R.id.gallery);
            convertView.setTag(holder);
        }
        TeacherStudentHolder holder = (TeacherStudentHolder) convertView.getTag();
        loadTeacherItemData(holder, position);
        return convertView;
    }

    private void loadHeadlineItemData(HeadlineViewHolder holder, int position) {
        // Nothing is bound while the headline list is empty, which also keeps showHeadLineInfos
        // from taking a modulo by zero.
        int count=getItemCountByType(4);
        if( count!= 0) {
            HeadlineAdapter adapter = (HeadlineAdapter) holder.pager.getAdapter();
            // The pager keeps its adapter across rebinds; a later bind only asks it to rebuild
            // pages, and HeadlineAdapter rebuilds every page because getItemPosition returns
            // POSITION_NONE.
            if (adapter == null) {
                holder.pager.setAdapter(new HeadlineAdapter());
                holder.pager.setOnPageChangeListener(new HeadlinePageListener());
            } else {
                adapter.notifyDataSetChanged();
            }
            // Refreshes the caption and dots for the page currently showing, looked up in this
            // row's tip container.
            showHeadLineInfos(holder.tipContainer, holder.pager.getCurrentItem());
        }
    }

    /**
     * Updates the caption and dots on each page change, searching from the outer ListView given to
     * the constructor rather than from a holder.
     */
    class HeadlinePageListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if(getItemCountByType(4)!=0) {
                showHeadLineInfos(parentView,position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Precondition: the headline list is non-empty, because position is wrapped with a modulo.
     * Example: pager page 7 with three headlines shows headline 1 and draws three dots with the
     * second one lit.
     */
    private void showHeadLineInfos(View parentView,int position){
        int count=getItemCountByType(4);
        int actualPosition =position%count;
        CampusEntity data=getItemByTypePosition(4,actualPosition);
        ImageView headlineIcon=(ImageView) ResourceUtil.findViewById(parentView,R.id.headline_icon);
        TextView headlineTip=(TextView) ResourceUtil.findViewById(parentView,R.id.headline_tip);
        LinearLayout pointerContainer=(LinearLayout) ResourceUtil.findViewById(parentView,R.id.pointer_container);
        if(headlineTip!=null){
            headlineTip.setText(data.getNoticeTitle());
        }
        if(pointerContainer!=null){
            pointerContainer.removeAllViews();
            // Every dot except the last gets a right margin, so the gaps sit only between dots.
            for (int i=0;i<count;i++){
                boolean isNeedMargin;
                if(i==count-1){
                    isNeedMargin=false;
                }else{
                    isNeedMargin=true;
                }
                if(i==actualPosition){
                    pointerContainer.addView(obtainHeadlinePointer(true,isNeedMargin));
                }else{
                    pointerContainer.addView(obtainHeadlinePointer(false,isNeedMargin));
                }
            }
        }
    }

    private ImageView obtainHeadlinePointer(boolean isSelected,boolean isNeedMargin){
        ImageView iv=new ImageView(mContext);
        LinearLayout.LayoutParams params;
        if(!isSelected){
            iv.setImageResource(R.drawable.shape_circlepointer);
            // Sizes and the 12 margin are raw pixel values, not scaled by density: 10 by 10 for
            // the current page, 6 by 6 otherwise.
            params=new LinearLayout.LayoutParams(6,6);
        }else{
            iv.setImageResource(R.drawable.shape_circlepointer_light);
            params=new LinearLayout.LayoutParams(10,10);
        }
        if(isNeedMargin){
            params.rightMargin=12;
        }
        iv.setLayoutParams(params);
        return iv;
    }

    /**
     * Listener from the constructor, told each time a gallery step ends or is stopped.
     */
    private HorizontalListView.ScrollerEvent scrollerEventListener;
    /**
     * Called when a gallery step finishes or is stopped: moves the gallery to the exact offset of
     * curScrollPosition (index times one item step), then forwards the event to
     * scrollerEventListener.
     */
    private HorizontalListView.ScrollerEvent scrollEvent = new HorizontalListView.ScrollerEvent() {
        @Override
        public void onScrollerEnd() {
            int curX = curScrollPosition * ((int) (contentItemWidth * mContext.getResources().getDisplayMetrics().density) + itemSpacing);
            HorizontalListView hv = (HorizontalListView) ResourceUtil.findViewById(parentView, R.id.gallery);
            if(hv!=null) {
                hv.scrollTo(curX);
            }
            if(scrollerEventListener!=null){
                scrollerEventListener.onScrollerEnd();
            }
        }
    };

    private void loadCommonItemData(ViewHolder holder, int position) {
        List<CampusEntity> data = getItem(position);
        CampusEntity entity;
        // An empty row still shows its icon and title: a blank entity carrying only the row's type
        // is passed to showTitle.
        if(data==null||data.isEmpty()){
            entity=new CampusEntity();
            entity.setType(getTypeByPosition(position));
        }else{
            entity=data.get(0);
        }
        showTitle(holder,entity);
        showContent(holder,position);
    }

    private void showContent(ViewHolder holder,int position){
        TextView timeTxt;
        TextView contentTxt;
        ImageView statusImg;
        RelativeLayout contentLayout;
        int type=getTypeByPosition(position);
        List<CampusEntity> subContents = getItem(position);
        // Fills up to three slots from the row's list; a null list or a missing index throws
        // inside the try, and the catch makes that slot INVISIBLE so the row keeps its space.
        for (int i = 0; i < MAX_CONTENT_COUNT; i++) {
            timeTxt=null;
            contentTxt=null;
            statusImg=null;
            contentLayout=null;
            if (i == 0) {
                timeTxt = holder.timeTxt1;
                contentTxt = holder.contentTxt1;
                statusImg = holder.statusImg1;
                contentLayout = holder.conLayout1;
            } else if (i == 1) {
                timeTxt = holder.timeTxt2;
                contentTxt = holder.contentTxt2;
                statusImg = holder.statusImg2;
                contentLayout = holder.conLayout2;
            } else if (i == 2) {
                timeTxt = holder.timeTxt3;
                contentTxt = holder.contentTxt3;
                statusImg = holder.statusImg3;
                contentLayout = holder.conLayout3;
            }
            try {
                CampusEntity con = subContents.get(i);
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                    // The listener keeps the type and slot index, which are used to look the entry
                    // up again at click time.
                    contentLayout.setOnClickListener(new ItemListener(type, i));
                }
                contentTxt.setText(con.getNoticeTitle());
                // A read value of 1 greys the dot and texts; any other value uses the unread blue
                // colour.
                if (con.getRead() == 1) {
                    statusImg.setImageResource(R.drawable.shape_circlepointer_999999);
                    contentTxt.setTextColor(mContext.getResources().getColor(R.color.bind_cancel));
                    timeTxt.setTextColor(mContext.getResources().getColor(R.color.bind_cancel));
                } else {
                    statusImg.setImageResource(R.drawable.shape_circlepointer_5c80a9);
                    contentTxt.setTextColor(mContext.getResources().getColor(R.color.color_5c80a9));
                    timeTxt.setTextColor(mContext.getResources().getColor(R.color.color_5c80a9));
                }
                if(timeTxt!=null){
                    timeTxt.setText(DateUtil.formatMD(String.valueOf(con.getPubTime())));
                }
            } catch (Exception e) {
                if(contentLayout!=null){
                    contentLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void showTitle(ViewHolder holder,CampusEntity content){
        int iconRes=-1;
        int titleRes=-1;
        int type=content.getType();
        // Only types 1, 2 and 3 set an icon and title; any other type leaves the holder's views as
        // they were.
        switch (type){
            case 1:
                iconRes= R.drawable.icon_schoolmsg_dynamic;
                titleRes=R.string.str_schoolmsg_dynamic;
                break;
            case 2:
                iconRes=R.drawable.icon_schoolmsg_notice;
                titleRes=R.string.str_schoolmsg_notice;
                break;
            case 3:
                iconRes=R.drawable.icon_schoolmsg_teacherstudent;
                titleRes=R.string.str_schoolmsg_teacherstudent;
                break;
        }
        if(iconRes!=-1){
            holder.iconImg.setImageResource(iconRes);
        }
        if(titleRes!=-1){
            holder.titleTxt.setText(titleRes);
        }
        holder.statusImg.setVisibility(View.INVISIBLE);
        // Index -1 tells ItemListener the header was clicked rather than an entry.
        holder.titleLayout.setOnClickListener(new ItemListener(type,-1));
    }

    /**
     * Opens the tapped entry or, for index -1, the full list of its type; both paths mark read
     * state in memory through updateReadStatus and in CampusPushTable before starting the screen.
     */
    class ItemListener implements View.OnClickListener {
        int type;
        int position;

        ItemListener(int type, int position) {
            this.type = type;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (position != -1) {
                // The entry is looked up at click time, so a click after the list shrank below
                // this index does nothing.
                CampusEntity data=getItemByTypePosition(type,position);
                if(data!=null){
                    updateReadStatus(type,data.getNoticeId());
                    CampusPushTable.getInstance().updateRead( data.getNoticeId());
                    CampusDetailActivity.actionLunch(mContext, data.getUrl(), type);
                }
            } else {
                updateReadStatus(type,null);
                CampusPushTable.getInstance().updateListRead();
                CampusSubDynamicActivity.actionLunch(mContext, type);
            }

        }
    }

    private void loadTeacherItemData(TeacherStudentHolder holder, int position) {
        List<CampusEntity> data = getItem(position);
        CampusEntity campusEntity;
        // With no entries only the title is shown, and any gallery adapter already set keeps its
        // previous data.
        if(data==null||data.isEmpty()){
            campusEntity=new CampusEntity();
            campusEntity.setType(3);
        }else{
            campusEntity=data.get(0);
            Adapter adapter = holder.horizontalListView.getAdapter();
            if (adapter == null) {
                // The divider width equals itemSpacing, which scrollToNext also adds to each step
                // so offsets line up with items.
                holder.horizontalListView.setDividerWidth(itemSpacing);
                holder.horizontalListView.setAdapter(new TeacherStudentAdapter(getItem(position)));
            } else {
                TeacherStudentAdapter teacherStudentAdapter = (TeacherStudentAdapter) adapter;
                teacherStudentAdapter.setDataSource(getItem(position));
            }
        }
        showTitle(holder,campusEntity);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams obj) {
        // Gallery logo downloads set the flag so TeacherStudentAdapter refreshes even when its
        // data did not change; the full notify then re-binds every row, including headline pages
        // whose download finished.
        if(obj!=null&&obj.position==POSITION_TS_PIC){
            isTSPicRefresh=true;
        }
        notifyDataSetChanged();
    }

    /**
     * Backs the gallery with a very large item count and wraps each position onto the real list,
     * so the gallery can keep scrolling in one direction.
     */
    class TeacherStudentAdapter extends BaseAdapter {
        List<CampusEntity> data = null;
        TeacherStudentAdapter(List<CampusEntity> data) {
            this.data = data;
        }

        /**
         * Treats the data as unchanged when both lists have the same size and each new entry is
         * contained in the old list by equals; order is ignored, so old [A, B, C] and new [C, A,
         * B] do not notify. The new list is stored either way.
         */
        void setDataSource(List<CampusEntity> data){
            boolean isChaged=true;
            if(data!=null&&this.data!=null&&data.size()==this.data.size()) {
                int count = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (this.data.contains(data.get(i))) {
                        count++;
                    } else {
                        break;
                    }
                }
                if (count == data.size()) {
                    isChaged = false;
                }
            }
            this.data=data;
            if(isChaged||isTSPicRefresh) {
                notifyDataSetChanged();
            }
            isTSPicRefresh=false;
        }

        @Override
        public int getCount() {
            // Ten million positions when there is data, zero otherwise; getActualPos wraps them,
            // so position 7 of a three-item list shows entry 1.
            return data != null&&!data.isEmpty() ? 10000000 : 0;
        }

        @Override
        public CampusEntity getItem(int position) {
            return data.get(getActualPos(position));
        }

        /**
         * Only valid for a non-empty list, which getCount ensures by reporting no positions
         * otherwise.
         */
        private int getActualPos(int position){
            return position%data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TeacherViewHolder holder = new TeacherViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_teacherstudents, parent, false);
                holder.img = (ImageView) ResourceUtil.findViewById( convertView, R.id.item_img1 );
                holder.icon = (ImageView) ResourceUtil.findViewById( convertView, R.id.item_icon1 );
                holder.txt = (TextView) ResourceUtil.findViewById( convertView, R.id.item_txt1 );
                holder.item = ResourceUtil.findViewById( convertView, R.id.item1 );
                convertView.setTag(holder);
            }

            TeacherViewHolder holder=(TeacherViewHolder) convertView.getTag();
            loadItem(holder,position);

            return convertView;
        }


        private void loadItem(TeacherViewHolder holder, int position) {
            // The click index is the wrapped position, matching the entry's index in the type 3
            // list.
            holder.item.setOnClickListener(new ItemListener(3,getActualPos(position)));
            refrehDataByPosition(position, holder.img, holder.icon, holder.txt);
        }

        private void refrehDataByPosition(int position, ImageView img, ImageView icon, TextView nameTxt) {
            CampusEntity data = getItem( position );
            if( data != null ) {
                img.setTag("img"+position);
                icon.setTag("icon"+position);
                nameTxt.setTag("txt"+position);
                // Each cell gets a background from ResourceUtil.getOccupyRes based on its
                // position, with the image drawn on top of it.
                img.setBackgroundResource(ResourceUtil.getOccupyRes(position));
                if( data.getLogo() != null ) {
                    // A logo already on disk is shown and the fallback icon hidden; otherwise the
                    // icon shows and a download starts tagged with POSITION_TS_PIC, whose
                    // completion reaches onFileDownload and re-binds the gallery.
                    if (FileUtil.photoExist(data.getLogo())) {
                        icon.setVisibility(View.GONE);
                        mMediaFileHelper.showImgFile( data.getLogo(), 1, img,false );

                    } else {
                        img.setImageResource(R.color.transparent);
                        icon.setVisibility(View.VISIBLE);
                        mMediaFileHelper.downloadFile( data.getLogo(), 1, POSITION_TS_PIC,false );
                    }
                }
                else{
                    img.setImageResource(R.color.transparent);
                    icon.setVisibility(View.VISIBLE);
                }
                nameTxt.setText(data.getNoticeTitle());
            }
        }

        class TeacherViewHolder {
            ImageView img;
            ImageView icon;
            TextView txt;
            View item;
        }
    }

    /**
     * Runs only when there are more type 3 entries than fit on one screen (more than three); it
     * first stops any running step and pending message so only one timer message is queued.
     */
    public void startTeacherTask() {
        List<CampusEntity> data=getItemByType(3);
        if (data!=null&&data.size()>contentItemCountPerScreen) {
            stopTeacherTask();
            timerHandler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY_TIME);
        }
    }

    public void stopTeacherTask() {
        // A running step is aborted and moved straight to curScrollPosition's offset through
        // scrollEvent, which also notifies the outer listener.
        if (scroller != null && !scroller.isFinish()) {
            scroller.abortAnimation();
            scroller.setFinish(true);
            scrollEvent.onScrollerEnd();
        }

        timerHandler.removeMessages(MSG_SCROLL_NEXT);
    }

    /**
     * Created with the Looper of the thread that builds the adapter, so scrollToNext runs on that
     * thread.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_NEXT:
                    scrollToNext();
                    break;
            }
        }
    };

    /**
     * When the gallery or its adapter is not found, the step is retried after SCROLL_DELAY_TIME;
     * otherwise one step is animated and this method posts no further message.
     */
    private void scrollToNext() {
        HorizontalListView hv = (HorizontalListView) ResourceUtil.findViewById(parentView, R.id.gallery);
        TeacherStudentAdapter adapter = hv == null ? null : (TeacherStudentAdapter) hv.getAdapter();
        if (hv == null || adapter == null) {
            timerHandler.sendEmptyMessageDelayed(MSG_SCROLL_NEXT, SCROLL_DELAY_TIME);
            return;
        }

        // One step is an item width in pixels plus itemSpacing; at density 3 with 76 pixels of
        // spacing a step is 292, so position 2 starts at 584.
        int startX = curScrollPosition * ((int) (contentItemWidth * mContext.getResources().getDisplayMetrics().density) + itemSpacing);
        if (isOrder) {// 顺序
            curScrollPosition++;
            int count = adapter.getCount();
            // Past count minus three the direction flips and the position drops by two, landing
            // one below where it started; with the adapter's ten million positions this bound lies
            // far away.
            if (curScrollPosition > (count - MAX_CONTENT_COUNT)) {
                isOrder = false;
                curScrollPosition -= MAX_CONTENT_COUNT -1;
            }
        } else { // 逆序
            curScrollPosition--;
            // Going below zero flips back to forward and lands at 1, since -1 plus two is 1.
            if (curScrollPosition < 0) {
                curScrollPosition += MAX_CONTENT_COUNT -1;
                isOrder = true;
            }
        }
        // xDistance is the target offset and dx one step; the scroller animates from 0 to dx over
        // SCROLL_TIME while setScrollXParams gives the gallery the start and target offsets.
        int xDistance = curScrollPosition * ((int) (contentItemWidth * mContext.getResources().getDisplayMetrics().density) + itemSpacing);
        int dx = (int) (contentItemWidth * mContext.getResources().getDisplayMetrics().density) + itemSpacing;
        scroller = new HorizontalListView.MyScroller(mContext);
        hv.setScrollXParams(startX, xDistance);
        hv.setScroller(scroller, scrollEvent);
        scroller.startScroll(0, 0, dx, 0, SCROLL_TIME);
        hv.invalidate();
    }

    /**
     * Holder for the common rows: a header with icon, status and title, plus three entry slots,
     * each with layout, dot, text and time.
     */
    static class ViewHolder {
        // 1分类图标
        ImageView iconImg;
        ImageView statusImg;
        // 2标题
        TextView titleTxt;
        // 3通知
        RelativeLayout conLayout1;
        RelativeLayout conLayout2;
        RelativeLayout conLayout3;
        ImageView statusImg1;
        TextView contentTxt1;
        TextView timeTxt1;
        ImageView statusImg2;
        TextView contentTxt2;
        TextView timeTxt2;
        ImageView statusImg3;
        TextView contentTxt3;
        TextView timeTxt3;
        RelativeLayout titleLayout;
        // 分割线
        View diver;
    }

    class HeadlineViewHolder{
        ViewPager pager;
        View tipContainer;
    }

    /**
     * Extends ViewHolder so showTitle can fill the gallery row's header; only the header fields
     * and the gallery are set for this row.
     */
    static class TeacherStudentHolder extends ViewHolder {
        HorizontalListView horizontalListView;
    }

    /**
     * Pages for the headline carousel: a large fixed count with each position wrapped onto the
     * headline list.
     */
    class HeadlineAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return 100000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
            // refreshed data and downloaded logos appear.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int count=getItemCountByType(4);
            // With no headlines an empty page layout is returned, so the pager still gets a view.
            if(count==0){
                View emptyView= LayoutInflater.from(mContext).inflate(R.layout.item_headline_layout,container,false);
                container.addView(emptyView);
                return emptyView;
            }
            int actualPosition =position%count;
            final CampusEntity data=getItemByTypePosition(4,actualPosition);
            View view= LayoutInflater.from(mContext).inflate(R.layout.item_headline_layout,container,false);
            ImageView img=(ImageView)ResourceUtil.findViewById(view,R.id.img);
            ImageView icon=(ImageView)ResourceUtil.findViewById(view,R.id.icon);
            img.setOnClickListener(new ItemListener(4,actualPosition));
            if(!TextUtils.isEmpty(data.getLogo())){
                boolean exist= FileUtil.photoExist(data.getLogo());
                if(exist){
                    showImgFile(data.getLogo(), 1, img,false);
                    icon.setVisibility(View.GONE);
                }else{
                    // The download passes the pager position, so onFileDownload leaves the gallery
                    // flag alone and re-binds the list, which rebuilds these pages.
                    mMediaFileHelper.downloadFile(data.getLogo(), 1, position,false);
                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object instanceof View){
                container.removeView((View)object);
            }
        }
    }

}
