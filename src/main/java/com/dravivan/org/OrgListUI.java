/*
 * Hosts an OrgListFragment set to the created-organizations filter, under a title bar with back
 * and publish icons. The right icon opens CreateOrgActivity directly, or, when ProductConfig.isKCB
 * is true, toggles a drop-down PopupWindow that offers create and search. mPopupWindow holds the
 * popup only while it is showing: the dismiss listener clears it, the next tap builds a new one,
 * and onDestroy dismisses any popup still open.
 */
package com.dravivan.org;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleModule;

/**
 * 组织列表
 */

public class OrgListUI extends SecondaryActivity implements View.OnClickListener
{
    private OrgListFragment fragment;

    private TitleModule titleModule;

    /**
     * Both launchers build the intent from the base context and start it from the caller, whether
     * an Activity or a Fragment.
     */
    public static void actionLaunch(Activity activity)
    {
        Intent intent = new Intent(activity.getBaseContext(), OrgListUI.class);
        activity.startActivity(intent);
    }

    public static void actionLaunch(Fragment f)
    {
        Intent intent = new Intent(f.getActivity().getBaseContext(), OrgListUI.class);
        f.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_list);
        fragment = new OrgListFragment();
        // The list type is set before the transaction because the fragment reads it when it
        // creates its view.
        fragment.setListType(OrgListFragment.LIST_TYPE_USER);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_org_list, fragment).commit();

        initTitle();

    }

    private void initTitle()
    {
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true, false, true, false, true);
        titleModule.setActionTitle(getString(R.string.my_org));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setActionRightIcon(R.drawable.icon_publish);
        // This activity receives both title clicks, and onClick tells them apart by the
        // event-layout ids.
        titleModule.setEvent(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.left_img_event_layout)
        {
            finish();
        }
        else if(id == R.id.right_img_event_layout)
        {
            // In KCB mode the publish icon toggles a menu; otherwise it goes straight to creating
            // an organization.
            if(ProductConfig.isKCB())
            {
                showMenu();
            }
            else
            {
                CreateOrgActivity.actionLuanch(OrgListUI.this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    private PopupWindow mPopupWindow;

    @Override
    protected void onDestroy()
    {
        if(mPopupWindow != null)
        {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Works as a toggle: a tap while a popup exists dismisses it; otherwise a new popup is built
     * and shown under the right icon.
     */
    private void showMenu()
    {
        if(mPopupWindow != null)
        {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        else
        {
            if(mPopupWindow == null)
            {
                initPopuptWindow();
            }

            mPopupWindow.showAsDropDown(findViewById(R.id.img_right));

            // Clearing the field on every dismissal, including touches outside, means the next tap
            // builds a new popup instead of dismissing one that is already gone.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    mPopupWindow = null;
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    private void initPopuptWindow()
    {
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.search_add_windown_layout, null,
                                                                  false);
        // In KCB mode the create entry gets the organization icon and the create-organization
        // title.
        if(ProductConfig.isKCB())
        {
            TextView createOrgView = (TextView) popupWindow_view.findViewById(R.id.create_group);
            ImageView orgCreateIconView = (ImageView) popupWindow_view.findViewById(R.id.imageView2);
            orgCreateIconView.setImageResource(R.drawable.icon_pop_org_create);
            createOrgView.setText(getString(R.string.create_org_title));
        }

        // Only the create and search entries stay visible; the other rows and labels of the shared
        // layout are hidden.
        popupWindow_view.findViewById(R.id.relayout1).setVisibility(View.GONE);
        popupWindow_view.findViewById(R.id.textView1).setVisibility(View.GONE);

        popupWindow_view.findViewById(R.id.relayout3).setVisibility(View.GONE);
        popupWindow_view.findViewById(R.id.textView3).setVisibility(View.GONE);
        popupWindow_view.findViewById(R.id.textView4).setVisibility(View.GONE);

        popupWindow_view.findViewById(R.id.create_group).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CreateOrgActivity.actionLuanch(OrgListUI.this);
                // Each entry starts its activity and then closes the popup, which also clears
                // mPopupWindow through the dismiss listener.
                mPopupWindow.dismiss();
            }
        });

        popupWindow_view.findViewById(R.id.create_search_org).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SearchOrgActivity.actionLuanch(OrgListUI.this);
                mPopupWindow.dismiss();
            }
        });

        // A content-sized window. A background drawable is set together with outside touch, so a
        // touch outside the window dismisses it.
        mPopupWindow = new PopupWindow(popupWindow_view);
        mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
    }
}
