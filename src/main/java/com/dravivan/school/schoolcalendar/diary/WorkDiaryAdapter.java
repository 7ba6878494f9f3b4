/*
 * Backs the diary list with entries kept unique and sorted newest first, plus one blank trailing
 * row counted in getCount. setDataSource merges incoming pages; remove and updateId edit the
 * stored list in place and leave notifyDataSetChanged to the caller. The trailing row is disabled
 * through isEnabled, returns null from getItem and is drawn empty by loadItemData, and the
 * activity relies on this extra row when it computes paging timestamps.
 */
package com.dravivan.school.schoolcalendar.diary;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkDiaryAdapter extends BaseAdapter{

	private Context context;
	private List<DiaryEntity> diaryList;
	private static final class ViewHolder{
		RelativeLayout fontLayout;
		TextView content;
		TextView time;
		Button del;
		View diver;
	}

	public WorkDiaryAdapter(Context context){
		this.context = context;
	}

	/**
	 * Creates the list on first use; null or empty data changes nothing, even when isClear is
	 * true.
	 */
	public void setDataSource(List<DiaryEntity> data,boolean isClear){
		if(null==diaryList){
			diaryList = new ArrayList<DiaryEntity>();
		}
		if(null != data && !data.isEmpty()){
			if(isClear){
				diaryList.clear();
			}
			checkRepeatData(data);
			sortData();
		}
	}
	
	/**
     * 去除重复
     * @param data
     */
    private void checkRepeatData(List<DiaryEntity> data){
        for(DiaryEntity entity:data){
            if(!diaryList.contains(entity)){
            	diaryList.add(entity);
            }
        }
    }
    
	/**
	 * 按照时间降序排序，时间越大，越在上方
	 */
	private void sortData(){
		Collections.sort(diaryList, new Comparator<DiaryEntity>() {
			@Override
			public int compare(DiaryEntity lhs, DiaryEntity rhs) {
				if(lhs!=null&&rhs!=null){
					return Long.compare(rhs.getDisposeTime(), lhs.getDisposeTime());
				}
				return 0;
			}
		});
	}

    /**
     * 更新唯一标识符
     * @param initId
     * @param rspId
     */
    public void updateId(String initId,String rspId){
        if(TextUtils.isEmpty(initId)||TextUtils.isEmpty(rspId)){
            return;
        }
        if(null==diaryList){
            return;
        }
        for(int i=0;i<diaryList.size();i++){
        	DiaryEntity entity = diaryList.get(i);
            if(initId.equals(entity.getId())){
                entity.setId(rspId);
                return;
            }
        }
    }

    /**
     * Drops only the first entry with this id, skipping null slots.
     */
    public void remove(String id){
        if(null==diaryList){
            return;
        }
        for(int i=0;i<diaryList.size();i++){
        	DiaryEntity item = diaryList.get(i);
        	if(null!=item){
	        	if(id.equals(item.getId())){
	        		diaryList.remove(i);
	        		return;
	        	}
        	}
        }
    }
    
	@Override
	public int getCount() {
		// The extra one is the blank trailing row, so an empty but created list still reports 1.
		return null == diaryList ? 0 : diaryList.size()+1;
	}

	@Override
	public DiaryEntity getItem(int position) {
		// Any position at or past the entry count, such as the trailing row, returns null.
		return position < diaryList.size() ? diaryList.get(position) : null;
	}
	
	public boolean isNoData(){
		return null == diaryList || diaryList.isEmpty();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The last position is the trailing row and cannot be clicked or long-pressed.
		return position==(getCount()-1)?false:super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_diaryshow, parent, false);
			holder.fontLayout = (RelativeLayout) convertView.findViewById(R.id.front);
			holder.content = (TextView) convertView.findViewById(R.id.item_diary_text);
			holder.time = (TextView) convertView.findViewById(R.id.item_diary_time);
			holder.del = (Button) convertView.findViewById(R.id.del);
			holder.diver = convertView.findViewById(R.id.diver);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		loadItemData(position, holder);

		return convertView;
	}

	private void loadItemData(final int position,ViewHolder holder) {
		// The trailing row is cleared, its divider hidden and its click removed, since a recycled
		// view may still hold an entry's text and listener.
		if(position==(getCount()-1)){
			holder.content.setText("");
			holder.time.setText("");
			holder.diver.setVisibility(View.GONE);
			holder.fontLayout.setOnClickListener(null);
		}else{
			holder.diver.setVisibility(View.VISIBLE);
			DiaryEntity item = getItem(position);
			String diaryName = item.getName();
			// An entry without a name shows a fixed string resource instead.
			if(TextUtils.isEmpty(diaryName)){
				diaryName = ResourceUtil.getString(R.string.str_diary_multi_type);
			}
			holder.content.setText(diaryName);
			holder.time.setText(DateUtil.getDiaryDate(Long.valueOf(item.getDisposeTime())));
			
			holder.fontLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position is checked again at click time because the list may have
					// changed since the row was bound.
					if(isEnabled(position)){
						DiaryEntity item = getItem(position);
						notifyDataSetChanged();
						Intent intent = new Intent(context,WorkDiaryDetailActivity.class);
						intent.putExtra("diary_id", item.getId());
						context.startActivity(intent);
					}
				}
			});
			holder.fontLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
	}

}
