/*
 * Supplies the expandable exam list: each group row is one pupil's ExamResultEntity with name,
 * score and rank, and its children are that entity's subject results. setDataSource copies the
 * list, sorts it and assigns ranks through getRanking, which relies on each earlier row's rank
 * already being set. Group and child rows share one layout and one ItemHolder kept in the view's
 * tag, so each load method resets the parts the other kind changes. updateUserInfos fills in names
 * that arrive after the first load.
 */
package com.dravivan.school.schoolcalendar.achievement;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.ExamResultEntity;
import com.dravivan.basePro.service.entity.school.ExamSubjectResultEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.AnimatedExpandableListView;
import com.lanmenix.school.R;
import com.lanmenix.util.CharacterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExamResultAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter{

    private Context                     context;
    private List<ExamResultEntity>      results;

    public ExamResultAdapter(Context context){
        this.context = context;
    }

    /**
     * Copies the given list into results, so later changes to the caller's list do not alter the
     * rows, though the entities themselves are shared. The copy is sorted by ExamResultEntity's
     * natural order, and ranks are then assigned in index order, because each rank reads the
     * previous row's rank. Null items give an empty list.
     */
    public void setDataSource(List<ExamResultEntity> items){
        if(results == null){
            results = new ArrayList<ExamResultEntity>();
        }
        results.clear();
        if(items != null){
            results.addAll(items);
        }
        if(results != null){
            Collections.sort(results);
            for(int i = 0; i < results.size(); i++){
                results.get(i).setRanking(getRanking(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Fills names only for rows that still lack one, reading the friend service cache; rows that
     * are still not cached stay blank until a later call.
     */
    public void updateUserInfos(){
        for(ExamResultEntity item:results){
            if(item.isUserNameEmpty()){
                UserEntity userInfo = ServiceManager.getInstance().getIFriendService().getUserInfo(item.getUserId());
                if(userInfo != null){
                    item.setUserName(userInfo.getUserName());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        List<ExamSubjectResultEntity> subjectResults = results.get(groupPosition).getSubjectResults();
        // A group with no subject list has no children.
        return subjectResults == null?0:subjectResults.size();
    }

    @Override
    public ExamSubjectResultEntity getChild(int groupPosition, int childPosition) {
        List<ExamSubjectResultEntity> subjectResults = results.get(groupPosition).getSubjectResults();
        return subjectResults != null?subjectResults.get(childPosition):null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Groups and children inflate the same row layout, so a recycled view of either kind
        // already carries an ItemHolder in its tag.
        if(convertView == null){
            ItemHolder itemHolder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_examresultchild_layout,parent,false);
            loadItemHolder(itemHolder,convertView);
        }
        ItemHolder holder = (ItemHolder) convertView.getTag();
        loadChildItem(groupPosition, childPosition,holder);
        return convertView;
    }

    private void loadChildItem(int groupPosition,int childPosition,ItemHolder holder){
        // Resets the background and hides the arrow, because a recycled view may come from a group
        // row.
        holder.itemRoot.setBackgroundColor(Color.TRANSPARENT);
        holder.iconArrow.setVisibility(View.GONE);
        //set text value
        ExamSubjectResultEntity subjectData = getChild(groupPosition,childPosition);
        if(subjectData != null){
            holder.txtName.setText(String.valueOf(subjectData.getUserName()));
            holder.txtScore.setText(String.valueOf(subjectData.getScore()));
            holder.txtRanking.setText(String.valueOf(subjectData.getRanking()));
        }
    }

    @Override
    public int getGroupCount() {
        return results == null?0:results.size();
    }

    @Override
    public ExamResultEntity getGroup(int groupPosition) {
        return results.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            ItemHolder itemHolder = new ItemHolder();
            convertView =LayoutInflater.from(context).inflate(R.layout.item_examresultchild_layout,parent,false);
            loadItemHolder(itemHolder,convertView);
        }
        ItemHolder holder = (ItemHolder) convertView.getTag();
        loadGroupItem(groupPosition,holder);
        return convertView;
    }

    private void loadGroupItem(int groupPosition,ItemHolder holder){
        // Only the last group shows the padding view.
        if(groupPosition != getGroupCount()-1){
            holder.paddingView.setVisibility(View.GONE);
        }else{
            holder.paddingView.setVisibility(View.VISIBLE);
        }
        // Tags the arrow as "group"+position so the activity's expand and collapse listeners can
        // find it.
        holder.iconArrow.setTag("group"+groupPosition);
        holder.iconArrow.setVisibility(View.GONE);
        holder.itemRoot.setBackgroundColor(context.getResources().getColor(R.color.white));
        //load value data
        ExamResultEntity groupData = getGroup(groupPosition);
        if(groupData != null){
            // Recomputes the rank from the previous group's stored rank, giving the same value
            // that setDataSource assigned.
            groupData.setRanking(getRanking(groupPosition));
            holder.txtName.setText(String.valueOf(groupData.getUserName()));
            holder.txtScore.setText(CharacterUtil.getAccuracyValue(groupData.getScore()));
            holder.txtRanking.setText(String.valueOf(groupData.getRanking()));
        }
    }

    /**
     * Dense ranking over the sorted list: rows whose scores format to the same text share a rank,
     * and the next distinct score takes the following number. Example: scores 95, 90, 90, 85 get
     * ranks 1, 2, 2, 3. Ties are found only between neighbours, so equal scores must sit next to
     * each other after sorting.
     */
    private int getRanking(int position){
        // equal scores share the previous ranking
        int ranking;
        if(position == 0){
            ranking = 1;
        }else{
            ExamResultEntity lastData = getGroup(position-1);
            ExamResultEntity curData = getGroup(position);
            String lastScore = CharacterUtil.getAccuracyValue(lastData.getScore());
            String curScore = CharacterUtil.getAccuracyValue(curData.getScore());
            if(curScore.equals(lastScore)){
                ranking = lastData.getRanking();
            }else{
                ranking = lastData.getRanking()+1;
            }
        }
        return ranking;
    }

    /**
     * Looks the row's views up once and stores the holder in the view's tag, so recycled rows skip
     * the lookups.
     */
    private void loadItemHolder(ItemHolder holder,View convertView){
        holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
        holder.txtScore = (TextView) convertView.findViewById(R.id.txt_score);
        holder.txtRanking = (TextView) convertView.findViewById(R.id.txt_ranking);
        holder.itemRoot = convertView.findViewById(R.id.item_root);
        holder.iconArrow = convertView.findViewById(R.id.icon_arrow);
        holder.paddingView = ResourceUtil.findViewById(convertView,R.id.view_padding);
        convertView.setTag(holder);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ItemHolder{
        TextView    txtName;
        TextView    txtScore;
        TextView    txtRanking;
        View        itemRoot;
        View        iconArrow;
        View        paddingView;
    }
}
