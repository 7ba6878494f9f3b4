/*
 * Fills school-message rows for exam result notices. For each notice, loadItem sets the time, a
 * fixed title, icon and divider colour. It builds the text from the user's nickname, exam name,
 * score and average. Flag value 1 hides the per-subject panel; flag value 2 shows it, and
 * loadSubjectScore lays out the subject scores two per row. Rows inside the panel are kept between
 * binds and reused, so a recycled row only inflates rows beyond those it already has.
 */
package com.dravivan.school.schoolcalendar.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.school.ExamResultNotify;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.school.schoolcalendar.SchoolMsgAdapter;
import com.lanmenix.school.R;
import com.lanmenix.util.CharacterUtil;
import com.lanmenix.util.DateUtil;

import java.util.Map;

public class AchievementNotifyAdapter extends SchoolMsgAdapter<ExamResultNotify> {


    public AchievementNotifyAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected ViewHolder newHolder() {
        // Supplies the subclass holder so the casts in loadItemView and loadItem hold.
        return new Holder();
    }

    @Override
    public int obtainItemLayout() {
        return R.layout.item_achievement_layout;
    }

    @Override
    public void loadItemView(View convertView, ViewHolder holder) {
        Holder examHolder = (Holder) holder;
        // Looked up once per new row; later binds reuse it through the holder.
        examHolder.sujectScoreContainer = (LinearLayout) ResourceUtil.findViewById(convertView, R.id.flexsinglescore_container);
    }

    @Override
    public void loadItem(int position, ViewHolder holder) {
        ExamResultNotify data = getItem(position);
        // The nickname is looked up from the notice's user id through the school service on every
        // bind.
        String userName = ServiceManager.getInstance().getISchoolService()
                .getUserNick(data.getUserId()).trim();

        holder.timeTxt.setText(DateUtil.getDateByteTime(data.getTimestamp()));
        holder.titleTxt.setText(ResourceUtil.getString(R.string.str_achievement_msg));
        holder.titleImg.setImageResource(R.drawable.icon_school_msg_exam);
        holder.diver.setBackgroundResource(R.color.color_1ab2f3);

        Holder examHolder = (Holder) holder;
        if (data.getFlagInfo() == 1) {
            holder.contentTxt.setText(mContext.getString(R.string.str_achievement_tip_single, userName,
                    data.getExamName(), CharacterUtil.getAccuracyValue(data.getScore()), CharacterUtil.getAccuracyValue(data.getAverScore())));
            examHolder.sujectScoreContainer.setVisibility(View.GONE);
        } else if (data.getFlagInfo() == 2) {
            holder.contentTxt.setText(mContext.getString(R.string.str_achievement_tip_flex, userName,
                    data.getExamName(), CharacterUtil.getAccuracyValue(data.getScore()), CharacterUtil.getAccuracyValue(data.getAverScore())));
            examHolder.sujectScoreContainer.setVisibility(View.VISIBLE);
            loadSubjectScore(examHolder.sujectScoreContainer, data);

        }
    }

    /**
     * Reuses the rows already in the container, inflates any extra rows it needs, and hides the
     * rows it does not use. A null or empty map hides all the rows.
     */
    private void loadSubjectScore(ViewGroup subjectScoreContainer, ExamResultNotify data) {
        int childCount = subjectScoreContainer.getChildCount();
        Map<String, String> subjectScores = data.getSubjectScores();
        if (subjectScores != null && !subjectScores.isEmpty()) {
            // Subjects follow the map's key iteration order, so their placement depends on the map
            // the notice returns.
            Object[] keys = subjectScores.keySet().toArray();
            // Rows needed, rounded up: 5 subjects give (5+1)/2 = 3 rows, and 4 give 2.
            int dataPage = (keys.length + 1) / 2;
            String subject;
            String score;
            View subjectScoreItem;
            TextView subjectTxt1, subjectTxt2;
            int firstIndex, secIndex;
            for (int i = 0; i < dataPage; i++) {
                // When a row is missing, i already equals the container's current child count,
                // because each new row is appended after the last one; this keeps row i at child
                // i.
                if (i < childCount) {
                    subjectScoreItem = subjectScoreContainer.getChildAt(i);
                } else {
                    subjectScoreItem = obtainSubjectItemView(subjectScoreContainer);
                }

                // A row hidden by an earlier bind with fewer subjects must be shown again.
                subjectScoreItem.setVisibility(View.VISIBLE);

                firstIndex = i * 2;
                subject = keys[firstIndex].toString();
                score = subjectScores.get(subject);
                subjectTxt1 = (TextView) ResourceUtil.findViewById(subjectScoreItem, R.id.scoretxt1);
                subjectTxt1.setVisibility(View.VISIBLE);
                subjectTxt1.setText(mContext.getString(R.string.str_subject_score, subject, score));

                subjectTxt2 = (TextView) ResourceUtil.findViewById(subjectScoreItem, R.id.scoretxt2);

                secIndex = firstIndex + 1;
                // With an odd count the last row has only a first entry: for 5 subjects, row 2
                // shows keys[4] and hides its second text.
                if (secIndex < keys.length) {
                    subject = keys[secIndex].toString();
                    score = subjectScores.get(subject);

                    subjectTxt2.setVisibility(View.VISIBLE);
                    subjectTxt2.setText(mContext.getString(R.string.str_subject_score, subject, score));
                } else {
                    subjectTxt2.setVisibility(View.GONE);
                }
            }

            // Rows left over from a notice with more subjects are hidden, not removed, so later
            // binds can reuse them.
            if (childCount > dataPage) {
                for (int i = dataPage; i < childCount; i++) {
                    subjectScoreContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        } else {
            // With no subject scores every existing row is hidden, while the panel itself stays
            // visible.
            for (int i = 0; i < childCount; i++) {
                subjectScoreContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    private View obtainSubjectItemView(ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_subjectscore_layout, parent, false);
        // Appends to the end of the container, which keeps loadSubjectScore's row index in line
        // with child order.
        parent.addView(itemView);
        return itemView;
    }

    class Holder extends SchoolMsgAdapter.ViewHolder {
        /**
         * The per-subject panel, shown only for flag value 2.
         */
        LinearLayout sujectScoreContainer;

        Holder() {
            super();
        }
    }
}
