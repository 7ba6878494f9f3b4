/*
 * Lists the classes of one school from the local class table and forwards the chosen class id to
 * the mail list, sign-in or exam list screen, picked by the "use" extra. Callers start it through
 * actionLunch with school_id, the mail list type and optionally use. initParam runs before the
 * layout is set, and when the school has exactly one class it forwards at once without waiting for
 * a tap. Every forward finishes this activity, so the chooser does not stay on the back stack.
 */
package com.dravivan.school.schoolcalendar.maillist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.database.school.ClassTable;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.school.schoolcalendar.achievement.ExamListActivity;
import com.dravivan.school.schoolcalendar.sign.SignInActivity;
import com.lanmenix.school.R;

import java.util.ArrayList;
import java.util.List;

/**@desc 班级选择*/
public class ClassChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Values of the "use" extra read by toNextAk; any other value launches nothing and only
     * finishes.
     */
    public static final int USE_MAILLIST = 0x01;
    public static final int USE_SIGN = 0x02;
    public static final int USE_EXAM = 0x03;

    private PullToRefreshListView listView;
    private ClsAdapter adapter;
    private String schoolId;
    /**
     * Mail list type, passed unchanged to MaillistActivity and nothing else; defaults to 1 when
     * the extra is absent.
     */
    private int type;
    private int use = USE_MAILLIST;

    /**
     * Filled by queryClasses in initParam and shared by reference with ClsAdapter, so the adapter
     * shows this same list.
     */
    private List<ClassEntity> data = new ArrayList<ClassEntity>();

    /**
     * Without a "use" extra, initParam falls back to USE_MAILLIST.
     */
    public static void actionLunch(Activity activity, int maillistType, String schoolId) {
        activity.startActivity(new Intent(activity, ClassChooseActivity.class).putExtra("school_id", schoolId)
                .putExtra("type", maillistType));
    }

    public static void actionLunch(Activity activity, int maillistType, String schoolId, int use) {
        activity.startActivity(new Intent(activity, ClassChooseActivity.class).putExtra("school_id", schoolId)
                .putExtra("type", maillistType).putExtra("use", use));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the adapter is built, because it loads data and handles the single-class
        // shortcut.
        initParam();

        setContentView(R.layout.activity_class_choose_layout);

        initTitle();

        listView = (PullToRefreshListView) ResourceUtil.findViewById(this, R.id.list);
        // Pull-to-refresh is turned off; the view serves as a plain list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        listView.getRefreshableView().setOnItemClickListener(this);
        listView.setShowIndicator(false);

        adapter = new ClsAdapter(data);
        listView.setAdapter(adapter);
    }

    private void initParam() {
        schoolId = getIntent().getStringExtra("school_id");
        type = getIntent().getIntExtra("type", 1);
        use = getIntent().getIntExtra("use", USE_MAILLIST);

        // queryClasses receives the data list; the size check right after reads what it put there.
        ClassTable.getInstance().queryClasses(data, schoolId);

        // 只有一个班级时直接进入下一页
        if (data.size() == 1) {
            // With one class, e.g. a school with only "Class 1", its id goes straight to the next
            // screen.
            toNextAk(data.get(0).getClassId());
        }
    }

    private void initTitle() {
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        title.setActionTitle(getString(R.string.str_choose_class_title));
        title.setActionLeftIcon(R.drawable.icon_back);
        title.setEvent(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_img_event_layout) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item comes from the list's adapter; a null item is ignored.
        ClassEntity cls = (ClassEntity) parent.getAdapter().getItem(position);
        if (cls != null) {
            toNextAk(cls.getClassId());
        }
    }

    private void toNextAk(String clsId) {
        if (use == USE_MAILLIST) {
            MaillistActivity.actionLunch(this, type, clsId);
        } else if (use == USE_SIGN) {
            SignInActivity.actionLuanch(this, clsId);
        }else if(use == USE_EXAM){
            ExamListActivity.actionLunch(this,clsId);
        }
        // Runs for every use value, so the chooser closes even when nothing was launched.
        finish();
    }

    class ClsAdapter extends BaseAdapter {

        List<ClassEntity> data;

        public ClsAdapter(List<ClassEntity> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // Null-safe count, so an absent list shows as empty.
            return data == null ? 0 : data.size();
        }

        @Override
        public ClassEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a fresh row is inflated and given a holder; recycled rows keep the holder in
            // their tag.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(ClassChooseActivity.this).inflate(R.layout.item_class_choose, parent, false);
                holder.classNameTxt = (TextView) ResourceUtil.findViewById(convertView, R.id.name_txt);
                holder.diver = ResourceUtil.findViewById(convertView, R.id.diver);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            ClassEntity cls = getItem(position);
            if (cls != null) {
                holder.classNameTxt.setText(cls.getClassName());
            }
            // Visibility is set on every bind because rows are recycled; with three classes,
            // positions 0 and 1 show the divider and position 2 hides it.
            if (position == getCount() - 1) {
                holder.diver.setVisibility(View.GONE);
            } else {
                holder.diver.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView classNameTxt;
            View diver;
        }
    }
}
