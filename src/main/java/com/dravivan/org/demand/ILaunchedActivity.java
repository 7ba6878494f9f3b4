/*
 * Lists demands the user launched, split into handled and unhandled fragments declared in the
 * layout and toggled by two buttons. onClick routes to the switch methods. Each switch updates
 * curIndex, restyles both buttons, and shows the chosen fragment while hiding the other in one
 * transaction. The screen opens on the unhandled list. It exposes the enterprise id passed by
 * actionLuanch as the "enterprise_id" extra.
 */
package com.dravivan.org.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.org.R;

import java.util.List;

/**
 * @ 名称: 我发起的界面类
 */
public class ILaunchedActivity extends SecondaryActivity
        implements View.OnClickListener {

    private static int INDEX_HANDLED = 0;
    private static int INDEX_UNHANDLED = 1;
    /**
     * Index of the visible list; the switch methods compare against it, so tapping the current tab
     * does nothing.
     */
    private int curIndex = INDEX_HANDLED;

    private String mEnterpriseId;

    private ImageView mBack;
    private Button mHandledButton;
    private Button mUnhandledButton;
    private ILaunchedHandledFragment fargmentDemandHandled;
    private ILaunchedUnhandledFragment fargmentDemandUnhandled;
    private boolean isGetFromChild=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ilaunched_layout);

        initView();

        mEnterpriseId = getIntent().getStringExtra("enterprise_id");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mHandledButton = (Button) findViewById(R.id.handled_demand);
        mUnhandledButton = (Button) findViewById(R.id.unhandled_demand);
        mBack = (ImageView) findViewById(R.id.img_left);
        mHandledButton.setOnClickListener(this);
        mUnhandledButton.setOnClickListener(this);
        mBack.setOnClickListener(this);

        fargmentDemandHandled = (ILaunchedHandledFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_demand_handled);
        fargmentDemandUnhandled = (ILaunchedUnhandledFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_demand_unhandled);
        // Starting from the handled index lets switchToUnhandled's guard pass, so the unhandled
        // list is shown first.
        curIndex = INDEX_HANDLED;
        switchToUnhandled();
    }


    /**
     * 跳转页面
     */
    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity.getBaseContext(),ILaunchedActivity.class)
        .putExtra("enterprise_id",enterpriseId));
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.unhandled_demand) {
            switchToUnhandled();
        } else if (i == R.id.handled_demand) {
            switchToHandled();
        } else if (i == R.id.img_left) {
            // The image view at img_left closes the screen.
            finish();
        }
    }

    private void switchToUnhandled() {
        if (curIndex != INDEX_UNHANDLED) {
            curIndex = INDEX_UNHANDLED;
            // Both buttons are reset to the default look before the selected one is highlighted,
            // so only one of them looks pressed.
            resetButton();
            setUnhandledButton();
            showFragment(fargmentDemandUnhandled);
        }
    }

    private void switchToHandled() {
        if (curIndex != INDEX_HANDLED) {
            curIndex = INDEX_HANDLED;
            resetButton();
            setHandledButton();
            showFragment(fargmentDemandHandled);
        }
    }

    private void resetButton() {
        // The handled button uses the right-hand drawables, and the unhandled button uses the
        // left-hand ones.
        mHandledButton.setBackgroundResource(R.drawable.right_button_default);
        mHandledButton.setTextColor(getResources().getColor(android.R.color.white));

        mUnhandledButton.setBackgroundResource(R.drawable.left_button_default);
        mUnhandledButton.setTextColor(getResources().getColor(android.R.color.white));
    }

    private void setUnhandledButton() {
        mUnhandledButton.setBackgroundResource(R.drawable.left_button_pressed);
        mUnhandledButton.setTextColor(getResources().getColor(R.color.contact_switch_text_color));
    }

    private void setHandledButton() {
        mHandledButton.setBackgroundResource(R.drawable.right_button_pressed);
        mHandledButton.setTextColor(getResources().getColor(R.color.contact_switch_text_color));
    }


    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getTrans();
        // Only the two demand list fragments are hidden; any other fragment in the manager is left
        // as it is.
        List<Fragment> list = getFragments();
        for (int i = 0; i < list.size(); i++) {
            Fragment frag = list.get(i);
            if (R.id.fragment_demand_handled == frag.getId() || R.id.fragment_demand_unhandled == frag.getId()) {
                fragmentTransaction.hide(frag);
            }
        }
        fragmentTransaction.show(fragment).commit();
    }

    /**
     * Returns a new transaction from the activity's support fragment manager; showFragment commits
     * it.
     */
    private FragmentTransaction getTrans(){
        if(isGetFromChild){

        }
        return getSupportFragmentManager().beginTransaction();
    }

    /**
     * Lists the fragments held by the activity's support fragment manager, which showFragment
     * scans.
     */
    private List<Fragment> getFragments(){
        if(isGetFromChild){

        }
        return getSupportFragmentManager().getFragments();
    }

    /**
     * 获取企业id
     */
    public String getEnterpriseId(){
        // Null if the launching intent carried no "enterprise_id" extra.
        return this.mEnterpriseId;
    }
}
