/*
 * Shows the contact-information screen. It is started through one of two actionLuanch overloads:
 * one passes a UserEntity under USER, the other an invite id and name under INVITE_ID and
 * INVITE_NAME. onCreate sets the layout and a title bar whose left icon finishes the activity. A
 * right "more" icon is added only if setRightClick has stored a listener before onCreate runs.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.LogUtil;

public class ContactInfoActivity extends BaseActivity {

    /** The Constant TAG. */
    private static final String TAG = ContactInfoActivity.class.getSimpleName();

    public static final String USER = "USER";
    public static final String INVITE_ID = "INVITE_ID";
    public static final String INVITE_NAME = "INVITE_NAME";
    TitleModule titleModule;

    private View.OnClickListener mListener;

    public static void actionLuanch(Activity activity, UserEntity user) {
        LogUtil.print(TAG, "ContactInfoActivity luanch", false);
        // The UserEntity goes into the intent as an extra, so it has to be Serializable or
        // Parcelable for putExtra to accept it.
        activity.startActivity(new Intent(activity.getBaseContext(), ContactInfoActivity.class).putExtra(USER, user));
    }

    public static void actionLuanch(Activity activity, int id, String name) {
        LogUtil.print(TAG, "ContactInfoActivity luanch 2", false);
        activity.startActivity(new Intent(activity.getBaseContext(), ContactInfoActivity.class).putExtra(INVITE_ID, id)
                .putExtra(INVITE_NAME, name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_contact_information);

        titleModule = new TitleModule(findViewById(R.id.title_container), true);
        titleModule.setActionTitle(getString(R.string.contact_info_title));
        titleModule.showActionLeftIcon(true);
        titleModule.setLeftEvent(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // mListener is read only here, so a listener set after onCreate never reaches the title
        // bar.
        if (null != mListener) {
            titleModule.setActionRightIcon(R.drawable.more);
            titleModule.setRightEvent(mListener);
        }

    }

    public void setRightClick(View.OnClickListener listener){
        mListener = listener;
    }

}
