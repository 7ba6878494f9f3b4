/*
 * Shows one of two static screens, chosen by the intent's type extra. Type 0 is the about page
 * with the product version appended; any other value is the personal-app page with its own title.
 * Both screens share a title bar whose left icon closes the activity. Both also attach a tap
 * counter to an image, when the layout has one, which opens a build info dialog after five taps.
 */
package com.dravivan.mainPro.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.mainPro.R;
import com.lanmenix.util.DialogUtil;

public class AboutActivity extends SecondaryActivity {

	private TitleModule titleModule;

	/**
	 * The type extra selects the layout in onCreate, where 0 means the about page.
	 */
	public static void actionLuanch(Activity activity, int type) {
		activity.startActivity(new Intent(activity.getBaseContext(),
				AboutActivity.class).putExtra("type", type));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			setContentView(R.layout.activity_about);
			if (ProductConfig.isKCB()) {
				findViewById(R.id.product_support_line)
						.setVisibility(View.GONE);
			}
			titleModule = new TitleModule(findViewById(R.id.title_container));
			titleModule.setActionTitle(getString(R.string.str_about_info));
			// The operate line is made visible only when the operate_cp string resource is
			// non-empty. If that resource is empty, the line keeps the state set by the layout.
			if (!TextUtils.isEmpty(getString(R.string.operate_cp))) {
				findViewById(R.id.product_operate_line).setVisibility(
						View.VISIBLE);
			}
		}else {
			setContentView(R.layout.activity_make_app);
			titleModule = new TitleModule(findViewById(R.id.title_container));
			titleModule.setActionTitle(getString(R.string.create_person_app));
		}
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		openMultiTouchTip();
		// The version view is looked up in both layouts, but the version name is appended only on
		// the about page.
		TextView productVersion = (TextView) ResourceUtil.findViewById(this,
				R.id.product_version);
		if (type == 0) {
			productVersion.append(" " + getString(R.string.version_name));
		}
	}

	/**
	 * A listener is attached only when the current layout contains imageView1, so layouts without
	 * it skip this feature.
	 */
	private void openMultiTouchTip() {
		View mTopRight = findViewById(R.id.imageView1);
		if (mTopRight != null) {
			mTopRight.setOnClickListener(new View.OnClickListener() {
				// Tap counter kept in the listener instance. On the fifth tap it resets to 0 and
				// shows a one-button dialog, so taps 5, 10 and 15 each open it.
				int i = 0;

				@Override
				public void onClick(View view) {
					i++;
					if (i == 5) {
						i = 0;
						DialogUtil.showOneButtonDialog(
								AboutActivity.this,
								new DialogUtil.DialogParams(null,
										"relese_time:2016-01-18-18-03-59",
										null));
					}
				}
			});
		}
	}

}
