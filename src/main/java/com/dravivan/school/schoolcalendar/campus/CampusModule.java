/*
 * Builds the campus page from four sections found under one root view: a headline pager, a dynamic
 * list, a notice list and a scrolling row of teacher/student cards. The constructor fills the
 * shared contents map first, then each section's loader reads it through getItemByType, which
 * turns an entity type into a map key with getContentKey. Headline pages are served by
 * HeadlineAdapter, and a page change rewrites the headline tip. The dynamic and notice sections
 * fill three fixed slots each, and the teacher row is inflated once per entity. TeacherTask steps
 * the teacher row's scroll position on the main thread, and stopTeacherTask cancels the shared
 * timer.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CampusModule {
	
	private static final String TAG = CampusAdapter.class.getSimpleName();
	//view type 
	private static final int ITEM_VIEW_HEADLINE  = 0;
	private static final int ITEM_VIEW_ITEM  = 1;
	private static final int ITEM_VIEW_TEACHERSTUDENTS  = 2;
	private static final int ITEM_VIEW_COUNT = 3;
	
	//每个项最大显示条目数量
	private static final int MAX_CONTENT_COUNT = 3;
	
	//老师风采每屏显示条目数量
	private int contentItemCountPerScreen = 3;
	//老师风采每个item 宽度dp
	private int contentItemWidth = 51;
	//老师风采item 与item外边距
	private int contentMargin = 73;
	
	//每个label(item1 item2)显示内容
	private Map<Integer, List<CampusEntity>> contents;
	
	//老师风采item 之间的间距(px)
	private int itemSpacing;
	
	/**
	 * Only read and cleared here; stopTeacherTask nulls it after cancelling.
	 */
	private Timer teacherTimer;
	
	private View headlineView;
	
	private View dynamicView;
	
	private View noticeView;
	
	private View teacherstuView;
	
	Context mContext;
	/**
	 * Section views are looked up before test() and showCampusData() run, because every loader
	 * reads these fields.
	 */
	public CampusModule(Context context, View root){
		this.mContext = context;
		this.headlineView = root.findViewById(R.id.root_headline);
		this.dynamicView = root.findViewById(R.id.root_dynamic);
		this.noticeView = root.findViewById(R.id.root_notice);
		this.teacherstuView = root.findViewById(R.id.root_teacherstu);
		//将dp转换为px
		itemSpacing = (int) (context.getResources().getDisplayMetrics().widthPixels - (contentMargin
				                + contentItemWidth*contentItemCountPerScreen) * context.getResources().getDisplayMetrics().density)
		                / (contentItemCountPerScreen - 1);
		
		// contents must be filled before showCampusData, or every getItemByType call returns null.
		test();
		
		showCampusData();
	}
	
	
	/**
	 * Fills contents with new, empty entities: 4 of type 4, 3 of type 1, 2 of type 2 and 10 of
	 * type 3, each list stored under its getContentKey key.
	 */
	void test(){
		contents = new HashMap<Integer, List<CampusEntity>>();
		List<CampusEntity> type1 = new ArrayList<>();
		CampusEntity h;
		for(int i = 0; i < 4; i++){
			h = new CampusEntity();
			h.setType(4);
			type1.add(h);
		}
		
		List<CampusEntity> type2 = new ArrayList<>();
		for(int i = 0; i < 3; i++){
			h = new CampusEntity();
			h.setType(1);
			type2.add(h);
		}
		
		List<CampusEntity> type3 = new ArrayList<>();
		for(int i = 0; i < 2; i++){
			h = new CampusEntity();
			h.setType(2);
			type3.add(h);
		}
		
		List<CampusEntity> type4 = new ArrayList<>();
		for(int i = 0; i < 10; i++){
			h = new CampusEntity();
			h.setType(3);
			type4.add(h);
		}
		contents.put(getContentKey(4), type1);
		contents.put(getContentKey(1), type2);
		contents.put(getContentKey(2), type3);
		contents.put(getContentKey(3), type4);
		
	}
	
	/**
	 * set data source
	 * @param type
	 * @param data
	 */
	public void setDataSource(int type, List<CampusEntity> data){
		
	}
	
	
	/**
	 * Order only matters in that each loader reads contents, which is already set; the four
	 * sections do not depend on each other.
	 */
	private void showCampusData(){
		loadHeadlineItemView();
		loadCommonItemView(1);
		loadCommonItemView(2);
		loadTeacherItemView();
	}
	
	/**
	 * Example: 4 maps to 0, 1 to 1, 2 to 2; 3 and every other value fall through to 3.
	 */
	private int getContentKey(int type){
		return type == 4? 
				0:(type == 1? 1:(type == 2 ? 2 : 3));
	}
	
	/**
	 * Uses position directly as a map key, not a type, and falls back to 2 when that key has no
	 * list or an empty one.
	 */
	private int getTypeByPosition(int position){
		List<CampusEntity> data = contents.get(position);
		return data != null && !data.isEmpty() ? data.get(0).getType(): 2;
	}
	
	/**
	 * Null when contents is unset or has no list for the type's key.
	 */
	private List<CampusEntity> getItemByType(int type){
		type = getContentKey(type);
		return contents == null ? null : (contents.containsKey(type)?contents.get(type):null);
	}
	
	private int getItemCountByType(int type){
		List<CampusEntity> data = getItemByType(type);
		return data == null ? 0 : data.size();
	}
	
	private CampusEntity getItemByTypePosition(int type, int position){
		List<CampusEntity> data = getItemByType(type);
		// Returns null when the list is missing or position is at or past its end; a non-negative
		// in-range position returns that entity.
		return data != null && (data == null || position < data.size()) ? data.get(position):null;
	}
	
	
	/**
	 * Both common sections share one layout, so the same ids are read from whichever root matches
	 * itemType (1 dynamic, anything else notice).
	 */
	private View loadCommonItemView(int itemType){
		ViewHolder holder = new ViewHolder();
		View convertView = itemType == 1? dynamicView:noticeView;
		holder.iconImg = (ImageView) convertView.findViewById(R.id.icon_view);
		holder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
		holder.statusImg = (ImageView) convertView.findViewById(R.id.status_icon);
		//content
		holder.contentTxt1 = (TextView) convertView.findViewById(R.id.content_txt1);
		holder.contentTxt2 = (TextView) convertView.findViewById(R.id.content_txt2);
		holder.contentTxt3 = (TextView) convertView.findViewById(R.id.content_txt3);
		
		holder.timeTxt1 = (TextView) convertView.findViewById(R.id.time_txt1);
		holder.timeTxt2 = (TextView) convertView.findViewById(R.id.time_txt2);
		holder.timeTxt3 = (TextView) convertView.findViewById(R.id.time_txt3);
	
		holder.conLayout1 = (RelativeLayout) convertView.findViewById(R.id.content_layout1);
		holder.conLayout2 = (RelativeLayout) convertView.findViewById(R.id.content_layout2);
		holder.conLayout3 = (RelativeLayout) convertView.findViewById(R.id.content_layout3);
		
		//title layout
		holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
		holder.diver = convertView.findViewById(R.id.diver);
		
		convertView.setTag(holder);
		loadCommonItemData(holder, itemType);
		return convertView;
	}
	
	private void loadHeadlineItemView(){
		HeadlineViewHolder holder = new HeadlineViewHolder();
		holder.pager = (ViewPager) ResourceUtil.findViewById(headlineView, R.id.viewpager);
		holder.tipContainer = ResourceUtil.findViewById(headlineView, R.id.headline_tip_container);
		
		loadHeadlineItemData(holder);
	}
	
	private void loadTeacherItemView(){
		TeacherStudentHolder holder = new TeacherStudentHolder();
		holder.iconImg = (ImageView) teacherstuView.findViewById(R.id.icon_view);
		holder.titleTxt = (TextView) teacherstuView.findViewById(R.id.title_txt);
		holder.statusImg = (ImageView) teacherstuView.findViewById(R.id.status_icon);
		
		//title layout
		holder.titleLayout = (RelativeLayout) teacherstuView.findViewById(R.id.title_layout);
		holder.horizontalListView = (LinearLayout) ResourceUtil.findViewById(teacherstuView, R.id.gallery);
		loadTeacherItemData(holder);
	}
	
	
	/**
	 * Shows page 0's tip immediately, since onPageSelected does not fire for the first page.
	 */
	private void loadHeadlineItemData(HeadlineViewHolder holder){
		holder.pager.setAdapter(new HeadlineAdapter());
		holder.pager.setOnPageChangeListener(new HeadlinePageListener());
		showHeadLineInfos(0);
	}
	
	private void showHeadLineInfos(int position){
		// Type 4 is the headline list; the entity at the selected page index supplies the tip
		// text.
		CampusEntity data = getItemByTypePosition(4, position);
		
		ImageView headlineIcon = (ImageView) ResourceUtil.findViewById(headlineView, R.id.headline_icon);
		TextView headlineTip = (TextView) ResourceUtil.findViewById(headlineView, R.id.headline_tip);
		LinearLayout pointerContainer = (LinearLayout) ResourceUtil.findViewById(headlineView, R.id.pointer_container);
		if(headlineTip != null){
			headlineTip.setText(data.getNoticeTitle());
		}
	}
	
	/**
	 * Size and right margin are raw pixels, not dp; selected pointers use the light drawable.
	 */
	private ImageView obtainHeadlinePointer(boolean isSelected){
		ImageView iv = new ImageView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
		params.rightMargin = 20;
		if(!isSelected){
			iv.setImageResource(R.drawable.shape_circlepointer);
		}else{
			iv.setImageResource(R.drawable.shape_circlepointer_light);
		}
		
		iv.setLayoutParams(params);
		return iv;
	}
	
	/**
	 * Nothing is filled when the list is missing or empty; the section title comes from the first
	 * entity's type.
	 */
	private void loadCommonItemData(ViewHolder holder, int type){
		List<CampusEntity> data = getItemByType(type);
		if(data == null){
			return;
		}
		
		if(!data.isEmpty()){
			CampusEntity entity = data.get(0);
			showTitle(holder, entity);
			showContent(holder, type);
		}
		
	}
	
	private void showContent(ViewHolder holder, int type){
		TextView timeTxt = null;
		TextView contentTxt = null;
		RelativeLayout contentLayout = null;
		List<CampusEntity> subContents = getItemByType(type);
		// Walks the three fixed slots; a slot whose index is beyond the list is hidden instead of
		// filled. Example: notice has 2 entities, so slots 0 and 1 show and slot 2 hits the catch
		// below.
		for(int i = 0; i < MAX_CONTENT_COUNT; i++){
			if(i == 0){
				timeTxt = holder.timeTxt1;
				contentTxt = holder.contentTxt1;
				contentLayout = holder.conLayout1;
			}else if(i == 1){
				timeTxt = holder.timeTxt2;
				contentTxt = holder.contentTxt2;
				contentLayout = holder.conLayout2;
			}else if(i == 2){
				timeTxt = holder.timeTxt3;
				contentTxt = holder.contentTxt3;
				contentLayout = holder.conLayout3;
			}
			
			try{
				// Throws IndexOutOfBoundsException when i is past the list end, which is how short
				// lists hide their unused slots.
				CampusEntity con = subContents.get(i);
				if(contentLayout != null){
					contentLayout.setVisibility(View.VISIBLE);
					// Each visible slot reports its own type and slot index when clicked.
					contentLayout.setOnClickListener(new ItemListener(type, i));
				}
				if(contentTxt != null){
					contentTxt.setText(con.getNoticeTitle());
				}
				
				if(timeTxt != null){
					timeTxt.setText(DateUtil.getCommentDate(con.getPubTime()));
				}
			}catch(IndexOutOfBoundsException e){
				if(contentLayout != null){
					contentLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void showTitle(ViewHolder holder, CampusEntity content){
		// -1 marks "no resource chosen", so types other than 1, 2 and 3 leave the existing icon
		// and title untouched.
		int icon = -1;
		int title = -1;
		int type = content.getType();
		switch (type) {
		case 1:
			icon = R.drawable.icon_schoolmsg_dynamic;
			title = R.string.str_schoolmsg_dynamic;
			break;
		case 2:
			icon = R.drawable.icon_schoolmsg_notice;
			title = R.string.str_schoolmsg_notice;
			break;
		case 3:
			icon = R.drawable.icon_schoolmsg_teacherstudent;
			title = R.string.str_schoolmsg_teacherstudent;
			break;
		}
		
		if(icon != -1){
			holder.iconImg.setImageResource(icon);
		}
		
		if(title != -1){
			holder.titleTxt.setText(title);
		}
		
		// INVISIBLE keeps the status icon's space in the title row.
		holder.statusImg.setVisibility(View.INVISIBLE);
		// Position -1 marks a click on the section title rather than on an entry.
		holder.titleLayout.setOnClickListener(new ItemListener(type, -1));
	}
	
	private void loadTeacherItemData(TeacherStudentHolder holder){
		getItemByTypePosition(3, 0);
		List<CampusEntity> datas = getItemByType(3);
		// One card per type-3 entity, so the row's width grows with the list (10 cards for the
		// sample data).
		for(int i = 0; i < datas.size(); i++){
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_teacherstudents, null);
			View item1 = ResourceUtil.findViewById(itemView, R.id.item1);
			// The cast requires item1's parent in item_teacherstudents to be a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item1.getLayoutParams();
			// Same gap computed in the constructor, placed to the right of every card.
			params.rightMargin = itemSpacing;
			item1.setLayoutParams(params);
			holder.horizontalListView.addView(itemView);
			TeacherViewHolder itemHolder = new TeacherViewHolder();
			itemHolder.img = (ImageView) ResourceUtil.findViewById(itemView, R.id.item_img1);
			itemHolder.txt = (TextView) ResourceUtil.findViewById(itemView, R.id.item_txt1);
			itemHolder.item = item1;
			loadTeacherStuItemData(itemHolder, i);
		}
		
	}
	
	public void startTeacherTask(){
	}
	
	/**
	 * Cancel stops future runs, purge drops cancelled tasks from the queue, and nulling lets a
	 * second call do nothing.
	 */
	public void stopTeacherTask(){
		if(teacherTimer != null){
			teacherTimer.cancel();
			teacherTimer.purge();
			teacherTimer = null;
		}
		
	}
	
	
	class TeacherStudentAdapter extends BaseAdapter{
		List<CampusEntity> data = null;
		TeacherStudentAdapter(List<CampusEntity> data){
			this.data = data;
		}
		
		void setDataSource(List<CampusEntity> data){
			this.data = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports 0 items when no list has been given.
			return data == null ? 0:data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
		
		
		private void loadItem(TeacherViewHolder holder,int position){
			CampusEntity data = getItemByTypePosition(3, position);
			if(data != null){
				holder.item.setOnClickListener(new ItemListener(3, position));
				if(data.getLogo() != null){
					FileParam file = new FileParam();
					file.setFileId(data.getLogo());
					file.setFileType(1);
				}
				holder.txt.setText(data.getNoticeTitle());
			}
		}
	}
	
	
	class HeadlineAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Always three pages, whatever the headline list holds; positions past that list's end
			// give a null entity in instantiateItem.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		/**
		 * Every page starts with the b1 image, cropped to fill, and is added to the container
		 * before being returned.
		 */
		@Override
		public Object instantiateItem(ViewGroup container,
				int position) {
			CampusEntity data = getItemByTypePosition(4, position);
	        ImageView iv = new ImageView(mContext);
	        iv.setImageResource(R.drawable.b1);
	        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        container.addView(iv);
	        if(data != null && data.getLogo() != null){
				FileParam file = new FileParam();
				file.setFileType(1);
				file.setFileId(data.getLogo());
	        }
	        // The view itself is the page key, which is why isViewFromObject compares by identity.
	        return iv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			if(object instanceof View){
				container.removeView((View) object);
			}
		}
		
	}
	
	class HeadlinePageListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tip text in step with the page the user lands on.
			showHeadLineInfos(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
	}
	
	class ViewHolder{
		ImageView iconImg;
		TextView titleTxt;
		ImageView statusImg;
		
		TextView contentTxt1;
		
		TextView contentTxt2;
		
		TextView contentTxt3;
		
		TextView timeTxt1;
		
		TextView timeTxt2;
		
		TextView timeTxt3;
		
		RelativeLayout conLayout1;
		
		RelativeLayout conLayout2;
		
		RelativeLayout conLayout3;
		
		RelativeLayout titleLayout;
		View diver;
	}
	
	
	class HeadlineViewHolder{
		ViewPager pager;
		View tipContainer;
	}
	
	/**
	 * Reuses the icon, title, status and title-layout fields; only the card row container is
	 * added.
	 */
	class TeacherStudentHolder extends ViewHolder{
		LinearLayout horizontalListView;
	}
	
	class TeacherViewHolder{
		View item;
		ImageView img;
		TextView txt;
	}
	
	class ItemListener implements View.OnClickListener{
		
		int type;
		
		int position;
		
		ItemListener(int type, int position){
			this.type = type;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// -1 is the title-row marker from showTitle, so no entity is looked up for it.
			if(position != -1){
				getItemByTypePosition(type, position);
			}
			Toast.makeText(mContext, "onclick  type:" + type + " position:"+ position, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs on the Timer's thread, so the scroll work is posted to the main handler, where view
	 * calls must happen.
	 */
	class TeacherTask extends TimerTask{
		int position = 0;
		TeacherTask(int position){
			this.position = position;
		}
		@Override
		public void run() {
			HandlerUtil.getMainHandler().post(new Runnable() {
				
				@Override
				public void run() {
					LogUtil.printInfo(TAG, "startTeacherTask run:" + teacherTimer + " task:" + TeacherTask.this);
					//scroll to position
			    	scrollToPosition(position);
					// Advances after scrolling and wraps at the list size. Example: with 10 cards
					// the positions go 0..9, then back to 0.
					position++;
					List<CampusEntity> data = getItemByType(3);
					if(data != null && position == data.size()){
						position = 0;
					}
				}
			});
			
		}
	}
	
	
	/**
	 * Only binds when an entity exists at that position; the card's click reports type 3 and the
	 * card index.
	 */
	private void loadTeacherStuItemData(TeacherViewHolder holder, int position){
		CampusEntity data = getItemByTypePosition(3, position);
		if(data != null){
			holder.item.setOnClickListener(new ItemListener(3, position));
			if(data.getLogo() != null){
				FileParam file = new FileParam();
				file.setFileId(data.getLogo());
				file.setFileType(1);
			}
			holder.txt.setText(data.getNoticeTitle());
		}
	}
	
	private void scrollToPosition(int position){
		LogUtil.printInfo(TAG, "startTeacherTask scroll:" + teacherTimer+ " position:" + position );
		// Positions 0 to 2 fit on the first screen, so they leave the scroll offset as it is.
		if(position >= contentItemCountPerScreen){
			// Each step is one card width in px plus one gap. Example: density 3 and a 201px gap
			// give 153 + 201 = 354px per card, so position 4 scrolls to 1416px.
			int xDistance = position*((int) (contentItemWidth * mContext.getResources().getDisplayMetrics().density) + itemSpacing);
			LinearLayout hv = (LinearLayout) ResourceUtil.findViewById(teacherstuView, R.id.gallery);
			if(hv != null){
				hv.scrollTo(xDistance, 0);
				LogUtil.printInfo(TAG, "startTeacherTask scroll:" + teacherTimer + " xdistance:"+xDistance );
			}
		}
	}

}
