/*
 * Shows a swipeable, full-screen gallery of file ids passed in the launching Intent, with one
 * PhotoDisplayFragment per page and an "n/total" counter. The ArrayList files is the shared state:
 * the adapter reads it for page count and content, the delete button removes from it, and
 * finishActivity returns it as the "files" result extra so the caller learns which entries remain.
 * currentIndex tracks the page on screen and is restored from saved state in preference to the
 * Intent values.
 */
package com.dravivan.basePro.module.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.baseui.R;
import com.dravivan.component.ViewPagerFixed;

import java.util.ArrayList;

public class PhotoDisplayActivity extends SecondaryActivity {
  /**
   * Sentinel for the share-from extra; the fragment uses it as its default and hides the forward
   * icon while it holds this value.
   */
  public static final int SHARE_FROM_INVALID = -1;
    /**
     * Request code for the startActivityForResult launches; the result Intent carries the
     * remaining "files" list.
     */
    public static final int REQ_CODE = 100;
    //是否可以被编辑
    private static final String EDIT_ABLE = "editAble";
    public static final String SHARE_FROM = "SHARE_FROM";

    /**
     * Replaced by the Intent's list in initData and by the saved copy on restore; the adapter, the
     * counter and the delete button all read this one list.
     */
    private ArrayList<String> files = new ArrayList<String>();
    /**
     * Zero-based position of the page on screen, kept in step by the page listener and the delete
     * handler.
     */
    private int currentIndex = 0;
    private TextView tvIndex;
    private ViewPagerFixed pager = null;
    private PictureAdapter adapter = null;
    private Handler handler = new Handler();
    private boolean mEditAble;
    private Button mBtnDelete;


    /**
     * Each launch overload puts "index", "files" and "u"; overloads without an editAble argument
     * leave the delete button hidden, and those without shareFrom send TYPE_PERSON.
     */
    public static void actionLuanch(Activity ac, int index, ArrayList<String> files, String u) {
        ac.startActivityForResult(new Intent(ac.getBaseContext(), PhotoDisplayActivity.class)
                .putExtra("index", index)
                .putStringArrayListExtra("files", files)
                .putExtra("u", u)
                .putExtra(SHARE_FROM, ShareCircleEntity.ShareFromType.TYPE_PERSON), REQ_CODE);
    }
    public static void actionLuanch(Activity ac, int index, ArrayList<String> files, String u,
                                    int shareFrom) {
        ac.startActivityForResult(new Intent(ac.getBaseContext(), PhotoDisplayActivity.class)
                .putExtra("index", index)
                .putStringArrayListExtra("files", files)
                .putExtra("u", u)
                .putExtra(SHARE_FROM, shareFrom), REQ_CODE);
    }
    
    /**
     * Started with startActivity, so the list set by finishActivity is not delivered to any
     * requester.
     */
    public static void actionLuanch(Context c, int index, ArrayList<String> files, String u) {
    	c.startActivity(new Intent(c, PhotoDisplayActivity.class)
         .putExtra("index", index)
         .putStringArrayListExtra("files", files)
         .putExtra("u", u)
         .putExtra(SHARE_FROM, ShareCircleEntity.ShareFromType.TYPE_PERSON));
    }
    

    public static void actionLuanch(Activity ac, int index, ArrayList<String> files, String u, boolean editAble) {
        ac.startActivityForResult(new Intent(ac.getBaseContext(), PhotoDisplayActivity.class)
                .putExtra("index", index)
                .putStringArrayListExtra("files", files)
                .putExtra("u", u)
                .putExtra(EDIT_ABLE, editAble)
                .putExtra(SHARE_FROM, ShareCircleEntity.ShareFromType.TYPE_PERSON), REQ_CODE);
    }

    public static void actionLuanch(Fragment ac, int index, ArrayList<String> files, String u, boolean editAble, int shareFrom) {
        ac.startActivityForResult(new Intent(ac.getActivity(), PhotoDisplayActivity.class)
                .putExtra("index", index)
                .putStringArrayListExtra("files", files)
                .putExtra("u", u)
                .putExtra(EDIT_ABLE, editAble)
                .putExtra(SHARE_FROM, shareFrom), REQ_CODE);
    }

    public static void actionLuanch(Activity ac, int index, ArrayList<String> files, String u, boolean editAble, int shareFrom) {
        ac.startActivityForResult(new Intent(ac.getBaseContext(), PhotoDisplayActivity.class)
                .putExtra("index", index)
                .putStringArrayListExtra("files", files)
                .putExtra("u", u)
                .putExtra(EDIT_ABLE, editAble)
        .putExtra(SHARE_FROM, shareFrom), REQ_CODE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read first, then a saved bundle holding "files" overrides both the
        // list and the index, so a recreated screen keeps its state after deletions instead of the
        // original list.
        initData();
        if (savedInstanceState != null && savedInstanceState.containsKey("files")) {
            files = savedInstanceState.getStringArrayList("files");
            currentIndex = savedInstanceState.getInt("index", 0);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        tvIndex = (TextView) findViewById(R.id.tv_index);
        pager = (ViewPagerFixed) findViewById(R.id.pager_picture);
        mBtnDelete = (Button) findViewById(R.id.btn_delete_pic);
        // The button is only made visible here, when the editAble extra was true.
        if (mEditAble) {
            mBtnDelete.setVisibility(View.VISIBLE);
        }
        adapter = new PictureAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // onPageSelected keeps currentIndex and the 1-based counter in line with swipes.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                setIndexText(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager starts at page 0, so only a later start page needs an explicit jump.
        if (currentIndex > 0) {
            pager.setCurrentItem(currentIndex);
        }
        setIndexText(currentIndex + 1);
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the visible entry, then steps back one page; removing the first entry
                // would leave -1, so it is reset to 0. Example: with 3 files on index 2, deleting
                // leaves 2 files and shows index 1 as "2/2"; on index 0 it stays at 0 and shows
                // "1/2". Deleting the last file closes the screen with an empty list as the
                // result.
                files.remove(currentIndex);
                int lastIndex = currentIndex;
                currentIndex--;
                if (0 == files.size()) {
                    finishActivity();
                } else {
                    // With getItemPosition returning POSITION_NONE this rebuilds every page, so
                    // pages shift onto the shortened list.
                    adapter.notifyDataSetChanged();
                    if (lastIndex == 0) {
                        currentIndex = 0;
                    }
                    pager.setCurrentItem(currentIndex);
                    setIndexText(currentIndex + 1);
                }

            }
        });

    }

    /**
     * Takes a 1-based number; for example 2 with four files shows "2/4".
     */
    private void setIndexText(int index) {
        tvIndex.setText(index + "/" + files.size());
    }

    /**
     * The back button, the back key, a tap on a picture and deleting the last file all end here,
     * returning RESULT_OK with the current list so the caller sees deletions.
     */
    protected void finishActivity() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("files", files);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back is consumed and routed through finishActivity so the result list is set before
            // closing.
            case KeyEvent.KEYCODE_BACK:
                result = true;
                finishActivity();
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Defaults are index 0 and not editable; "files" has no default.
     */
    private void initData() {
        currentIndex = getIntent().getIntExtra("index", 0);
        files = getIntent().getStringArrayListExtra("files");
        mEditAble = getIntent().getBooleanExtra(EDIT_ABLE, false);
    }

    /**
     * Supplies one PhotoDisplayFragment per entry of files, handing each the Intent's "u" extra.
     */
    class PictureAdapter extends FragmentStatePagerAdapter {

        public PictureAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public PhotoDisplayFragment getItem(int position) {
            return PhotoDisplayFragment.newInstance(files.get(position), getIntent().getStringExtra("u"));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof PhotoDisplayFragment) {
                PhotoDisplayFragment frg = (PhotoDisplayFragment) obj;
                String fileId = files.get(position);
                String u = getIntent().getStringExtra("u");
                frg.updateArgs(fileId, u);
            }
            return obj;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return files.size();
        }
    }

    @Override
    protected void onDestroy() {
        files.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves a copy of the list and the index under the keys onCreate reads back.
        outState.putStringArrayList("files", new ArrayList<String>(files));
        outState.putInt("index", currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up a fragment by a tag built from a view id and position; returns null when no
     * fragment carries that tag.
     */
    public PhotoDisplayFragment getActiveFragment(int id, int position) {
        String name = makeFragmentName(id, position);
        PhotoDisplayFragment frg = (PhotoDisplayFragment) getSupportFragmentManager().findFragmentByTag(name);

        if (frg != null) {
            return (PhotoDisplayFragment) frg;
        }
        return null;
    }

    /**
     * Example: viewId 7 and index 2 give "android:switcher:7:2".
     */
    private String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
