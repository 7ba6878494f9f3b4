/*
 * Hosts the sign-in screen, whose layout holds the fragment that does the work, and reads the
 * class id from an intent extra. A right title click asks that fragment to create a group when no
 * class id was passed, or to update members when one was. The activity is passed in as the
 * callback and closes itself once any callback reports success.
 */
package com.dravivan.school.schoolcalendar.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.lanmenix.coreBusi.talk.CreateGroupFragment;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;

public class SignInActivity extends SecondaryActivity implements JBusiCallback {

	private static final String TAG = SignInActivity.class.getSimpleName();
    
    public static final String CLASS_ID="CLASS_ID";
    
    String mClassId;
	
    /**
     * The intent is built from the caller's base context but started from the caller activity, so
     * no new-task flag is needed.
     */
    public static void actionLuanch(Activity context,String classId){
        Intent intent = new Intent(context.getBaseContext(),SignInActivity.class);
        intent.putExtra(CLASS_ID, classId);
        context.startActivity(intent);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_layout);
        mClassId = getIntent().getStringExtra(CLASS_ID);
    }
    public void onTitleRightClick(View view){
        CreateGroupFragment pubFragment = (CreateGroupFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_ceate_group);
        if (TextUtils.isEmpty(mClassId)){
            pubFragment.createGroup(SignInActivity.this);
        }else{
            pubFragment.updateMembers(SignInActivity.this);
        }
        
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return true;
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.d(TAG, "callback errorDesc " + errorDesc);
        // Any serviceId or funcId closes the screen when errorDesc is 0. The finish is posted with
        // runOnUiThread, so it does not rely on the callback running on the main thread.
        if (errorDesc == 0) {
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    SignInActivity.this.finish();
                }
            });

        }
    }
}
