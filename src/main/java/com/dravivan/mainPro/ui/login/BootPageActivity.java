/*
 * Shows the guide pages as a ViewPager of four full-screen images, with an indicator group whose
 * child matching the current page is marked selected. The button saves the current app version
 * under "boot_version" and opens LoginUI; WelcomeActivity compares this value to decide whether
 * the guide appears again.
 */
package com.dravivan.mainPro.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravivan.basePro.service.database.ConfigFile;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.mainPro.R;
import com.lanmenix.util.DeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class BootPageActivity extends Activity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    public static final String BOOT_PAGE_FLAG = "bootpage";
    private BootPageAdapter vpAdapter;
    private List<View> views;
    private ImageButton mButton;

    /**
     * Array order is page order, and each page index selects the indicator child with the same
     * index.
     */
    private static final int[] pics = { R.drawable.b1,
            R.drawable.b2, R.drawable.b3, R.drawable.b4 };

    private ViewPager vp;
    private ViewGroup pointers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootpage_layout);
        // Must run first, because the pager and indicator views it looks up are used below.
        initView();
        views = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // 初始化引导图片列表
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(mParams);
            iv.setImageResource(pics[i]);
            views.add(iv);
        }
        // 初始化Adapter
        vpAdapter = new BootPageAdapter(views);

        vp.setAdapter(vpAdapter);
        // 绑定回调
        vp.setOnPageChangeListener(this);
        
        // The first indicator is selected by hand, since the page-change callback does not report
        // the initial page.
        udpateCurPointer(0);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        udpateCurPointer(arg0);
    }

    private void initView() {
        mButton = (ImageButton) ResourceUtil.findViewById(this, R.id.button1);
        vp = (ViewPager) findViewById(R.id.viewpager);
        mButton.setOnClickListener(this);
        
        pointers = (ViewGroup) ResourceUtil.findViewById(this, R.id.pointers);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button1:
            // Once the version is saved, the guide is skipped until the app version name changes.
            ConfigFile.save(getApplicationContext(), "boot_version",
                    DeviceHelper.getAppVersionName(this));
            Intent intent = new Intent(getBaseContext(), LoginUI.class);
            startActivity(intent);
            finish();
            break;

        default:
            break;
        }
    }
    
    private void udpateCurPointer (int pos) {
        // The indicator group may be missing; a page index beyond its children leaves every
        // indicator unselected.
        if (pointers == null) {
            return;
        }
        
        for(int i = 0; i < pointers.getChildCount(); i++ ) {
            View child = pointers.getChildAt(i);
            if (pos == i) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }
}
