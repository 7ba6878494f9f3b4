/*
 * Hosts the organization-creation screen and passes every title-bar action and the back key to the
 * CreateOrgFragment declared in its layout. The right button submits through the fragment's
 * doSend. The left button and back both go to the fragment's discard check.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;

public class CreateOrgActivity extends SecondaryActivity {
	CreateOrgFragment createOrgFragment;
	private TitleModule titlemodule;
	
	/**
	 * Starts this screen from any activity, with the intent built on the caller's base context.
	 */
	public static void actionLuanch(Activity activity) {
		Intent intent = new Intent(activity.getBaseContext(),CreateOrgActivity.class);
		activity.startActivity(intent);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_org_create_layout);

        titlemodule = new TitleModule(findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.create_org_title));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setRightEvent(new View.OnClickListener() {
            public void onClick(View view) {
                onTitleRightClick(view);
            }
        });
        titlemodule.setActionRightText(getString(R.string.app_comple));
        titlemodule.setLeftEvent(new View.OnClickListener() {
            public void onClick(View view) {
            	onTitleLeftClick(view);
            }
        });
        // The fragment is looked up by the fragment_chat id. It must exist in the layout, because
        // the click and back handlers call it without a null check.
        createOrgFragment = (CreateOrgFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
    }

    public void onTitleLeftClick(View v){
    	createOrgFragment.onTitleLeftClick(v);
	}

    public void onTitleRightClick(View v) {
        // Looks the fragment up again instead of using the cached field; both use the same id.
        final CreateOrgFragment pubFragment = (CreateOrgFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        pubFragment.doSend();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the fragment alone decides whether the activity
        // finishes.
        createOrgFragment.onBackPressed();
    }


}
