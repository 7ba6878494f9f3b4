/*
 * Hosts one publishing form, chosen by an integer type passed in the launching intent, and places
 * the matching fragment into a single container under a title bar. The action bar home item and
 * the hardware back key both go through onTitleLeftClick, which asks the hosted fragment whether
 * it holds input and asks for confirmation before closing. The send menu item goes through
 * onTitleRightClick, which hands sending to that fragment. Both handlers look the fragment up from
 * the container on each call, so they act on whichever fragment the manager currently holds.
 */
package com.dravivan.mainPro.ui.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.baseUI.PublishBaseFragmentCache;
import com.dravivan.circle.CircleCommnetPubFragment;
import com.dravivan.circle.CirclePubFragment;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.mainPro.R;
import com.dravivan.org.CreateOrgFragment;
import com.dravivan.org.PubOrgContentFragment;
import com.dravivan.school.schoolcalendar.act.PubActFragment;
import com.dravivan.school.schoolcalendar.act.PubImgFragment;
import com.dravivan.school.schoolcalendar.diary.WorkDiaryPublishFragment;
import com.dravivan.school.schoolcalendar.foot.FootPublishFragment;
import com.dravivan.school.schoolcalendar.milepost.PubMilepostFragment;
import com.dravivan.school.schoolcalendar.notice.NoticePubFragment;
import com.dravivan.school.schoolcalendar.work.PublishWorkFragment;
import com.dravivan.school.schoolcalendar.work.WorkCommandFragment;
import com.lanmenix.util.DialogUtil;

/**
 * 创建界面
 */
public class PublishActivity extends SecondaryActivity{

    /**
     * Intent extra key for the form type. A missing extra is read as 0, and 0 or any other
     * unmatched value shows the default work form.
     */
    public final static String PUB_TYPE="PUB_TYPE";

    /**
     * Intent extra key for a work id, set only by the three-argument launcher.
     */
    public final static String WORK_ID="strWorkId";

    private TitleSecondModule titleModule;

    /**
     * Starts this screen for the given form type. The intent is built on the caller's base
     * context, while the launch itself goes through the calling activity.
     */
    public static void actionLuanch(Activity activity, int pubType){
        activity.startActivity(new Intent(activity.getBaseContext(),PublishActivity.class)
        .putExtra(PUB_TYPE,pubType));
    }
    /**
     * Works like the two-argument launcher but also passes a work id under WORK_ID.
     */
    public static void actionLuanch(Activity activity, int pubType,String workId){
        activity.startActivity(new Intent(activity.getBaseContext(),PublishActivity.class)
                .putExtra(PUB_TYPE,pubType)
                .putExtra(WORK_ID,workId));
    }

    /**
     * Form type read from the intent. The initial 0 is the fallback when the extra is absent, and
     * it selects the default branch of the switch.
     */
    int mPubType=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPubType=getIntent().getIntExtra(PUB_TYPE,mPubType);

        setContentView(R.layout.activity_work_pub_layout);

        // The title bar is built over the title container. Its labels and background are set for
        // every type, and only some branches below also set a title text.
        titleModule=new TitleSecondModule(findViewById(R.id.title_container),this,null);
        titleModule.setLeftLabel(getString(R.string.cancel));
        titleModule.setRightLabel(getString(R.string.app_write));
        titleModule.setBackGround(getResources().getColor(R.color.pub_title_bg));

        // The switch picks one fragment per type and, for some types, a title. For example, type
        // 50 shows PubImgFragment with the image title, while an unknown type such as 0 shows
        // PublishWorkFragment and sets no title here.
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        switch (mPubType){

            case 30:
                ft.replace(R.id.fragment_pub_container,new FootPublishFragment());
                break;
            case 40:
                ft.replace(R.id.fragment_pub_container,new PubActFragment());
                break;
            case 11:
                ft.replace(R.id.fragment_pub_container,new WorkCommandFragment());
                break;
            case 50:
                ft.replace(R.id.fragment_pub_container,new PubImgFragment());
                titleModule.setActionTitle(getString(R.string.act_img_title));
                break;
            case 21:
                ft.replace(R.id.fragment_pub_container,new NoticePubFragment());
                break;
            case 60:
                ft.replace(R.id.fragment_pub_container,new PubMilepostFragment());
                titleModule.setActionTitle(getString(R.string.pub_milepost_title));
                break;
            case 70:
                ft.replace(R.id.fragment_pub_container,new CirclePubFragment());
                titleModule.setActionTitle(getString(R.string.myinfo_item_title));
                break;
            case 71:
                ft.replace(R.id.fragment_pub_container,new CircleCommnetPubFragment());
                titleModule.setActionTitle(getString(R.string.str_comment));
                break;
            case 80:
                ft.replace(R.id.fragment_pub_container,new CreateOrgFragment());
                titleModule.setActionTitle(getString(R.string.myinfo_item_title));
                break;
            case 81:
                ft.replace(R.id.fragment_pub_container,new PubOrgContentFragment());
                titleModule.setActionTitle(getString(R.string.myinfo_orgnization_title));
                break;
            case 91:
                ft.replace(R.id.fragment_pub_container,new WorkDiaryPublishFragment());
                titleModule.setActionTitle(getString(R.string.publish_type_diary));
                break;
            default:
                ft.replace(R.id.fragment_pub_container,new PublishWorkFragment());
                break;
        }

        // On recreation the fragment manager restores the fragment that was shown before, so the
        // new transaction is committed only on first creation. The title text chosen above is
        // still applied each time, because the activity's views are rebuilt.
        if(savedInstanceState==null){
            ft.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()){

            // The home item acts like cancel, so it gets the same check for unsaved input.
            case android.R.id.home:

                onTitleLeftClick(null);
                return true;
            case R.id.action_send:
                onTitleRightClick(null);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onTitleLeftClick(View view) {

        // Every fragment placed in the container must be a PublishBaseFragmentCache, because this
        // cast assumes it. isHaveData decides whether leaving needs confirmation.
        PublishBaseFragmentCache pubFragment= (PublishBaseFragmentCache) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_container);
        if(pubFragment.isHaveData()){

            // The listener receives clicks from both dialog buttons, so only the confirm button id
            // finishes the activity. Any other button leaves the form open.
            DialogUtil.showTwoButtonDialog(this,
                    new DialogUtil.DialogParams(null,
                            getString(R.string.publish_exit_confirm)
                            ,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(v.getId()==R.id.dialog_sure_btn){
                                finish();
                            }
                        }
                    }));
        }else{
            finish();
        }

    }

    /**
     * Sending is delegated entirely to the hosted fragment. The activity neither finishes nor
     * checks the data here.
     */
    public void onTitleRightClick(View view) {
        PublishBaseFragmentCache pubFragment= (PublishBaseFragmentCache) getSupportFragmentManager().findFragmentById(R.id.fragment_pub_container);
        pubFragment.send();
    }

    PublishBaseFragmentCache pubFragment;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and routed through the same confirmation as cancel, so the default back
        // handling never closes the form directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
