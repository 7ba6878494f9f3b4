/*
 * Shows a single help image under a title bar whose back icon closes the screen. The image is
 * loaded from a drawable resource into a SubsamplingScaleImageView so that it can be zoomed and
 * panned.
 */
package com.dravivan.school.schoolcalendar;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.component.img.ImageSource;
import com.dravivan.component.img.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lanmenix.school.R;

public class HelpActivity extends SecondaryActivity {
	
	/**
	 * Shared Universal Image Loader options that cache images in memory and on disk, respect EXIF
	 * orientation and decode to RGB_565, which uses two bytes per pixel instead of four.
	 */
	public static DisplayImageOptions SCALE_DISPLAY_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.NONE_SAFE).build();
	private TitleModule	titleModule;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.help_note));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		final	SubsamplingScaleImageView	view	=	(SubsamplingScaleImageView) ResourceUtil.findViewById(this, R.id.imageView1);
		view.setImage(ImageSource.resource(R.drawable.app_help));
	}
	
}
