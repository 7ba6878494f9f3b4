/*
 * Search screen for campus content: each edit to the input box runs a keyword search through the
 * school service and replaces the shared result list. CampusSearchAdapter reads that list in
 * place, so every change is followed by notifyDataSetChanged. Tapping a result opens its detail
 * screen and closes the search. The cancel text or the background closes it too; the background
 * also hides the keyboard first.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园搜索
 */
public class CampusSearchActivitiy extends FragmentActivity implements View.OnClickListener{
	

    private  String condition = null;
	private CampusSearchAdapter adapter;
	private ListView listResult;//结果
	private EditText etCondition;//搜索条件输入框
	protected boolean isSoftShowing = false;
	
	/**
	 * Shared with the adapter and mutated in place; the list object is never replaced.
	 */
	private List<CampusEntity> data = new ArrayList<CampusEntity>();
	
	public static void actionLuanch(Activity activity){
		// Uses the caller's base context to build the intent.
		Intent intent = new Intent(activity.getBaseContext(), CampusSearchActivitiy.class);
		activity.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	LogUtil.d(this.getClass().getSimpleName()," onCreate..");
    	setContentView(R.layout.activity_campussearch_layout);
    	// Clears the window background so the layout's own background view (bg) is what shows.
    	getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        ResourceUtil.findViewById(this, R.id.tv_cancel).setOnClickListener(this);
    	ResourceUtil.findViewById(this, R.id.bg).setOnClickListener(this);
    	etCondition = (EditText) ResourceUtil.findViewById(this, R.id.et_condition);
    	etCondition.setHint(R.string.search_sub_hint);
    	etCondition.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text is the keyword, but the length check uses the untrimmed text,
				// so input of only spaces still searches with an empty keyword.
				condition = s.toString().trim();
				if(s.length() >=1 ){
				    // The adapter is created further down in onCreate; this watcher relies on it
				    // existing by the time the user types.
				    List<CampusEntity> sr = ServiceManager.getInstance().getISchoolService().searchCampusContentByKeyword(condition);
                    data.clear();
                    data.addAll(sr);
                    adapter.notifyDataSetChanged();
                }else{
                    // Empty input shows an empty list instead of keeping the last results.
                    data.clear();
                    adapter.notifyDataSetChanged();
                }
			}});
    	
    	listResult = (ListView) ResourceUtil.findViewById(this, R.id.lv_result);
    	
    	adapter = new CampusSearchAdapter();
    	listResult.setAdapter(adapter);
        listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions map directly onto data because getCount returns data.size().
                CampusEntity en = CampusSearchActivitiy.this.data.get(position);
                if(null != en){
                    CampusDetailActivity.actionLunch(CampusSearchActivitiy.this,en.getUrl(),en.getType());
                    // Finishing here means going back from the detail screen skips the search
                    // screen.
                    CampusSearchActivitiy.this.finish();
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_cancel){
			this.finish();
		}else if(v.getId() == R.id.bg){
			// The keyboard is hidden before finishing, using the currently focused view's window
			// token.
			hideSoftKeyboard();
			this.finish();
		}
	}
	
	
	public void hideSoftKeyboard(){
        // The flag is cleared even when no view has focus and nothing is hidden.
        isSoftShowing = false;
        View view = getCurrentFocus();
        if(view != null){
            InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 显示软键盘
     */
    protected void showSoftKeyboard(){
        View view = getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            // Set only when a focused view exists to receive input.
            isSoftShowing = true;
        }
    }

    protected int getStatusbarHeigth(){
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Top edge, in px, of the window's visible display frame.
        return rect.top;
    }

    class CampusSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CampusEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder2 holder;
            // Row views are recycled: the holder is built once per new view and read back from its
            // tag afterwards.
            if(convertView == null){
                holder = new ViewHolder2();
                // Passing the parent with attachToRoot false keeps the row's layout params without
                // adding it to the list directly.
                convertView =  LayoutInflater.from(getBaseContext()).inflate(R.layout.msg_item, parent, false);
                holder.headView = (HeadView) convertView.findViewById(R.id.head_view);
                holder.tvDivider = (TextView) convertView.findViewById(R.id.tv_divider);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.txtChatTime = (TextView) convertView.findViewById(R.id.chat_time);
                holder.textInfo = (TextView) convertView.findViewById(R.id.title_desc);
                holder.tvUnread = (TextView) convertView.findViewById(R.id.tv_unread);
                holder.tvUnreadRss = (TextView) convertView.findViewById(R.id.tv_new_rss);
                convertView.setTag(holder);
            }

            holder = (ViewHolder2) convertView.getTag();
            loadHolderData(holder, position);

            return convertView;
        }

        private void loadHolderData(ViewHolder2 holder, int position){
            // msg_item is a general message row, so every field except the time and the title text
            // is hidden, and this is reset on each bind because rows are reused.
            holder.title.setVisibility(View.GONE);
            holder.tvUnreadRss.setVisibility(View.GONE);
            holder.tvUnread.setVisibility(View.GONE);
            holder.tvDivider.setVisibility(View.GONE);
            holder.headView.setVisibility(View.GONE);
            holder .textInfo.setVisibility(View.VISIBLE);
            CampusEntity data = getItem(position);
            // The publish time is shown as a date only, through DateUtil.formatYMD.
            holder.txtChatTime.setText(DateUtil.formatYMD(data.getPubTime()));
            holder.textInfo.setText(data.getNoticeTitle());
        }

        public final class ViewHolder2 {
            public HeadView headView;
            public  TextView title;
            public TextView textInfo;
            public TextView tvUnread;
            public TextView tvUnreadRss;
            public TextView tvDivider;
            public TextView txtChatTime;

        }



    }


}
