/*
 * Shows the class module menu with work, activity, exam and contact-list entries, each one routed
 * through onClick to another screen. Teachers see all four entries, while other users have the
 * exam and contact-list entries and a divider removed. actionLunch is a static helper that starts
 * this activity from any Context.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.maillist.ClassChooseActivity;
import com.dravivan.school.schoolcalendar.notice.NoticeActivitiy;
import com.dravivan.school.schoolcalendar.work.WorkShowActivity;
import com.lanmenix.school.R;

/**
 * 我的班级模块
 */
public class ClassModuleActivity extends BaseActivity implements View.OnClickListener{

	private static final int REQ_CODE_CHOOSE_CLS = 1;
	private View viewWokr;
	private View viewActive;
	private View viewMaillist;
	private View viewExam;
	
	
	public static void actionLunch(Context context){
		Intent intent = new Intent(context,ClassModuleActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classmodule_layout);
		
		initTitle();
		viewWokr = ResourceUtil.findViewById(this, R.id.my_work);
		viewWokr.setOnClickListener(this);
		viewActive = ResourceUtil.findViewById(this, R.id.my_active);
		viewActive.setOnClickListener(this);
		viewExam = ResourceUtil.findViewById(this, R.id.my_exam);
		viewExam.setOnClickListener(this);
		viewMaillist = ResourceUtil.findViewById(this, R.id.my_maillist); 
		viewMaillist.setOnClickListener(this);
		
		// The self-info call has to return a user here, because the visibility of the entries
		// depends on isTeacher.
		if(ServiceManager.getInstance().getISchoolService().getSelfInfo().isTeacher()){
			viewMaillist.setVisibility(View.VISIBLE);
			viewExam.setVisibility(View.VISIBLE);
			
		}else{
			viewMaillist.setVisibility(View.GONE);
			viewExam.setVisibility(View.GONE);
			// The activity entry carries a view tagged "diver"; it is hidden when the entries
			// after it are gone, and findViewWithTag must find that tag or this line will throw.
			viewActive.findViewWithTag("diver").setVisibility(View.GONE);
		}
		
		
	}
	
	private void initTitle(){
		TitleModule titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getString(R.string.user_info_class));
		titlemodule.setActionLeftIcon(R.drawable.icon_back);
		// The activity is the title's event listener, so the back icon's click reaches onClick
		// through the left_img_event_layout id.
		titlemodule.setEvent(this);
	}
	
	@Override
	public void onClick(View v) {
		// Every clickable entry shares this one listener and is told apart only by its view id; an
		// unknown id does nothing.
		if(v.getId() == R.id.left_img_event_layout){
			finish();
		}else if(v.getId() == R.id.my_work){
			WorkShowActivity.actionLunch(
					this, ServiceManager.getInstance().getISchoolService().getSelfInfo().getUserId());
		}else if(v.getId()  == R.id.my_active){
			Intent intent = new Intent(this,NoticeActivitiy.class);
			// The notice screen is opened with type 5 and the IS_SHOW_ALL_ACTIVE flag set.
			intent.putExtra("type", 5);
			intent.putExtra("IS_SHOW_ALL_ACTIVE", true);
			startActivity(intent);
		}else if(v.getId() == R.id.my_exam){
			ClassChooseActivity.actionLunch(
					this, 0
					,ServiceManager.getInstance().getISchoolService().getCurSchooolId(), 3);
		}else if(v.getId() == R.id.my_maillist){
			ClassChooseActivity.actionLunch(
					this, 1
					,ServiceManager.getInstance().getISchoolService().getCurSchooolId());
		}
	}

}
