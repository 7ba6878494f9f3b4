package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

/**
 * Picks one employee of the enterprise's departments (DepartmentPickerFragment). The chosen
 * user comes back to the caller as the extras "username" and "userid"; with none chosen the
 * result carries no data.
 */
public class DepartmentPicker extends SecondaryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_host);
		TitleSecondModule title = new TitleSecondModule(findViewById(R.id.title_container), this, null);
		title.setActionTitle(getString(R.string.department_picker_title));
		title.setRightLabel(getString(R.string.app_comple));
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.contact_host_container, new DepartmentPickerFragment()).commit();
		}
	}

	/** Called by the fragment on each pick; null when the pick is undone. */
	public void setArgument(Bundle bundle) {
		setResult(Activity.RESULT_OK, bundle == null ? null : new Intent().putExtras(bundle));
	}

	public void onTitleRightClick(View view) {
		finish();
	}
}
