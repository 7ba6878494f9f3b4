/*
 * Lets the user pick what to publish from four options and then closes. Teachers get every option;
 * parents and students keep only the diary button, and other roles have nothing disabled. Notices,
 * homework and diary go to the publish screen with a type code, and payments go to the class
 * chooser.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.school.schoolcalendar.maillist.ClassChooseActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

public class WorkPublishTypeActivity extends SecondaryActivity {

	private Button btCancel;
	private View btNotify,btWork,btPay,btDiary;
	private SchoolUser self;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_type_layout);
		TitleSecondModule module = new TitleSecondModule(findViewById(R.id.title_container),this,null);
		module.setActionTitle("发布类型");
		btCancel = (Button)findViewById(R.id.cancel);
		// Only recolors the button and finishes on release; returning false leaves the event to
		// the button's own handling.
		btCancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_UP) {
					
					btCancel.setTextColor(0xFFDB3716);
					finish();
				}
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					btCancel.setTextColor(0xffffffff);
				}
				return false;
			}
		});
		
		
		btNotify = findViewById(R.id.btnotify);
		btWork = findViewById(R.id.btwork);
		btPay = findViewById(R.id.btpay);
		btDiary = findViewById(R.id.btdiary);
		
        btNotify.setOnClickListener(listener);
        btWork.setOnClickListener(listener);
        btPay.setOnClickListener(listener);
        btDiary.setOnClickListener(listener);
        
        self = ServiceManager.getInstance().getISchoolService().getSelfInfo();
        if(self.isTeacher()){
        	//所有都可以使用
        	LogUtil.d(this, "1111111");
        }else if(self.isParent()||self.isStudent()){
        	LogUtil.d(this, "222222");
        	btNotify.setEnabled(false);
        	btWork.setEnabled(false);
        	btPay.setEnabled(false);
        }
		
		
	}
	
	/**
	 * Loads the publish screen by class name and closes this chooser after starting it; any
	 * failure only prints the trace and leaves the chooser open.
	 */
	private void toPublish(int type){
		Class<?> cls;
		try {
			cls = Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity");
			Intent intent = new Intent(this,cls);
			intent.putExtra("PUB_TYPE", type);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Buttons are told apart by identity against the fields set in onCreate.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v==btNotify){
				//发布通知
				toPublish(21);
			}else if(v==btWork){
				//发布作业
				toPublish(10);
			}else if(v==btPay){
				//缴费发布
				ClassChooseActivity.actionLunch(WorkPublishTypeActivity.this, 0, ServiceManager.getInstance().
						getISchoolService().getCurSchooolId(),2);
				// The payment path hands the current school id to the class chooser and then
				// closes this screen, as toPublish does.
				finish();
			}else if(v==btDiary){
				//写日记
				toPublish(40);
			}
		}
	};
}
