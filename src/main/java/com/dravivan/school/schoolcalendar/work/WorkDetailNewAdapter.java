/*
 * Backs a ListView that shows one homework followed by its comments. Position 0 is a header built
 * from the Homework passed to the constructor, and each later position i shows comment i-1 from
 * the adapter's own list. Each row shows at most the first picture, video and audio attachment. A
 * file already on disk is shown directly; otherwise a download starts, and its callback goes
 * through refreshHandler to redraw the row found by a type-plus-id view tag. Clicks open the video
 * player or photo viewer, or toggle audio on one shared PlayerWrapper, and the header adds time
 * statistics read from two homework time tables.
 */
package com.dravivan.school.schoolcalendar.work;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.photo.PhotoService;
import com.dravivan.basePro.module.video.VideoPlayActivity;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.service.database.school.HomeWorkTimeLogTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeTable;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkDetailNewAdapter extends BaseAdapter implements MediaFileHelper.FileDownLoadCallback {

    /**
     * Position 0 always gets TYPE_WORKINFO and every other position TYPE_COMMENTINFO, matching the
     * header-plus-comments layout of getCount.
     */
    private final static int TYPE_WORKINFO = 0;
	private final static int TYPE_COMMENTINFO = 1;
    private static final String TAG = WorkDetailNewAdapter.class.getSimpleName();

    private Context context;
    /**
     * Owned by the adapter: setDataSource copies entries into it, so later changes to the caller's
     * list object do not show here.
     */
    private List<HomeworkComment> data = new ArrayList<>();
    private Homework homeWork;
    private MediaFileHelper mediaFileHelper;
	/**
	 * A single player serves every row, so starting audio in one row replaces whatever another row
	 * was playing.
	 */
	private PlayerWrapper playWrapper = new PlayerWrapper();
	/**
	 * Used with findViewWithTag to reach a row's attachment frame after a download finishes or
	 * when audio is clicked.
	 */
	private ListView listView;
	private int width;   //列表宽带

    /**
     * Registers this adapter as the MediaFileHelper download callback, so finished downloads reach
     * onFileDownload and redraw the list.
     */
    public WorkDetailNewAdapter(Context ctx, ListView lv, int width, Homework hw) {
        mediaFileHelper = new MediaFileHelper(ctx);
		mediaFileHelper.setFileDownLoadCallback(this);
        context = ctx;
		listView = lv;
		this.width = width;
		homeWork = hw;
    }

    public void setDataSource(List<HomeworkComment> tzs) {
        // The old list is cleared even when tzs is null, but only the non-null branch calls
        // notifyDataSetChanged.
        data.clear();
        if (null != tzs){
            data.addAll(tzs);
            refreNickName();
            notifyDataSetChanged();
        }
    }

    /**
     * Writes the looked-up nickname into each comment object, so the entries shared with the
     * caller are changed; showCommentInfo later reads this name for the row's name text.
     */
    public void refreNickName(){
        if (null != data){
            for (int i=0;i<data.size();i++){
                HomeworkComment comment = data.get(i);
                comment.setPubUserName(ServiceManager.getInstance().getISchoolService().getUserNick(comment.getPubUserId()));
            }
        }
    }

    @Override
    public int getCount() {
        // One extra row for the header: with 3 comments the count is 4.
        return data.size() + 1;
    }

    @Override
    public HomeworkComment getItem(int i) {
		// Shifts by one for the header, e.g. position 3 returns data.get(2); position 0 returns
		// null.
		if (i == 0)
			return null;
		else
        	return data.get(i - 1);
    }

	protected void stopAudioPlay() {
		if(playWrapper != null) {
			playWrapper.stopPlay();
		}
	}

    @Override
    public long getItemId(int i) {
        return i;
    }

	@Override
	public int getItemViewType(int position) {

		if (position == 0)
			return TYPE_WORKINFO;
		else
			return TYPE_COMMENTINFO;
	}

	/**
	 * Timestamps are stored as strings and parsed here, so a non-numeric value throws
	 * NumberFormatException; an empty list gives 0.
	 */
	public long getFirstTimestamp() {
		return data.isEmpty()?0:Long.parseLong(data.get(0).getTimestamp());
	}

	public long getLastTimestamp() {
		return data.isEmpty()?0:Long.parseLong(data.get(data.size()-1).getTimestamp());
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		int viewType = getItemViewType(position);
		// The header is inflated and fully rebuilt on every call, so its database queries in
		// loadTimeCountInfo run each time the header row is bound.
		if (viewType  == TYPE_WORKINFO ){
			convertView = LayoutInflater.from(context).inflate(R.layout.head_workdetailnew,viewGroup,false);
			loadHomeWorkInfo(convertView);
			loadTimeCountInfo(convertView);
		}else if (viewType == TYPE_COMMENTINFO){
			Object tag = null;
			if (convertView != null)
				tag = convertView.getTag();
			// A recycled view without a holder tag is not reused for a comment row; a fresh item
			// layout is inflated so the cast to ViewHolder below never sees a missing tag.
			if (convertView == null
					|| (convertView != null && tag == null))
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_workdetail_new,viewGroup,false);
				holder.photoIcon = (HeadView)convertView.findViewById(R.id.icon);
				holder.name = (TextView)convertView.findViewById(R.id.txt_name);
				holder.time = (TextView)convertView.findViewById(R.id.txt_work_time);
				holder.content = (TextView)convertView.findViewById(R.id.txt_content);
				holder.picFrame = (ViewGroup)convertView.findViewById(R.id.pic_frame);
				holder.videoFrame = (ViewGroup)convertView.findViewById(R.id.video_frame);
				holder.audioFrame = (ViewGroup)convertView.findViewById(R.id.audio);
				convertView.setTag(holder);
			}else
				holder = (ViewHolder)convertView.getTag();
			loadItem(position, holder);
		}
        return convertView;
    }

	private void loadItem(int position, ViewHolder holder) {
		HomeworkComment comment = getItem(position);
		// Only position 0 yields null, and getView sends that position to the header branch
		// instead.
		if (comment == null)
			return;
		showCommentInfo(holder, comment, position);
	}

	/**
	 * @function 加载家庭作业的发布信息  内容
	 *
	 * */
	private void loadHomeWorkInfo(View workHeaderView){
		HeadView photoIcon = (HeadView)workHeaderView.findViewById(R.id.icon);
		photoIcon.updateHead(homeWork.getPublisherId(),ServiceManager.getInstance().getISchoolService().getUserNick(
				homeWork.getPublisherId()), true, false);
		TextView tipComment = (TextView)workHeaderView.findViewById(R.id.diver_tip);
		// The divider text depends only on whether any comments are loaded.
		if (data.isEmpty())
			tipComment.setText(context.getString(R.string.str_tip_no_workcomment));
		else
			tipComment.setText(context.getString(R.string.str_tip_has_workcomment));

		TextView name = (TextView)workHeaderView.findViewById(R.id.txt_name);
		TextView time = (TextView)workHeaderView.findViewById(R.id.txt_work_time);
		TextView exceptTime = (TextView)workHeaderView.findViewById(R.id.txt_propose_time);
		final TextView content = (TextView)workHeaderView.findViewById(R.id.txt_content);

		ViewGroup picFrame = (ViewGroup)workHeaderView.findViewById(R.id.pic_frame);
		ViewGroup videoFrame = (ViewGroup)workHeaderView.findViewById(R.id.video_frame);
		ViewGroup audioFrame = (ViewGroup)workHeaderView.findViewById(R.id.audio);
		ViewGroup accountingFreame = (ViewGroup)workHeaderView.findViewById(R.id.accounting);
		// The "more" link opens the per-homework time details; refreshShowMore decides whether it
		// is visible.
		accountingFreame.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WorkAccounInfoActivity.class);
				intent.putExtra("workid",homeWork.getHomeworkId());
				context.startActivity(intent);
			}
		});

		name.setText(ServiceManager.getInstance().getISchoolService().getUserNick(
				homeWork.getPublisherId()));
		time.setText(DateUtil.formatHM(Long.parseLong(homeWork.getPublishTimestamp())));
		content.setText(TextLinkHelper.obtainShowText(homeWork.getWordContent()));
		content.setMovementMethod(LinkMovementMethod.getInstance());   //使textview中的链接可以点击
		content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				DialogUtil.showCopyDialog(context, content.getText().toString(), true);
				return true;
			}
		});
		int expTime = homeWork.getExpectTime();
		// Zero or a negative expected time is shown as "no time limit".
		if (expTime <= 0)
			exceptTime.setText(context.getString(R.string.str_time_no_limit));
		else
			exceptTime.setText(context.getString(R.string.str_will_except_time, homeWork.getExpectTime()));
		List<FileParam> sfs = homeWork.getAttachs();
		// Attachment type codes used throughout: 1 is a picture, 2 audio and 3 video.
		List<FileParam> pics = getPics(sfs);
		if (pics != null && !pics.isEmpty()) {
			picFrame.setVisibility(View.VISIBLE);
			FileParam firstFP = pics.get(0);
			picFrame.setOnClickListener(new AttatchListener(firstFP, 0));
			ImageView picImg = (ImageView)picFrame.findViewById(R.id.pic);
			// The header shows only the first picture and loads it through showFileParamDownload
			// rather than loadAttach.
			mediaFileHelper.showFileParamDownload(firstFP, picImg, 0, ResourceUtil.getOccupyRes(0), false);
			TextView tv = (TextView)picFrame.findViewById(R.id.pic_num);
			// The count badge appears only with more than one picture, e.g. 3 pictures show "3".
			if (pics.size() > 1) {
				tv.setText(String.valueOf(pics.size()));
			} else {
				tv.setVisibility(View.GONE);
			}
		}
		FileParam videoFile = getVideo(sfs);
		if (videoFile != null) {
			videoFrame.setVisibility(View.VISIBLE);
			videoFrame.setOnClickListener(new AttatchListener(videoFile, 0));
			ImageView videoImg = (ImageView)videoFrame.findViewById(R.id.video);
			mediaFileHelper.showFileParamDownload(videoFile, videoImg, 0, ResourceUtil.getOccupyRes(0), false);
		}

		FileParam audioFile = getAudio(sfs);
		if (audioFile != null) {
			audioFrame.setVisibility(View.VISIBLE);
			// The tag is the file type followed by the file id, the key AttatchListener and
			// refreAttach use to find this frame in the list.
			audioFrame.setTag(String.valueOf(audioFile.getFileType()) + audioFile.getFileId());
			TextView durationView = (TextView) audioFrame.findViewById(R.id.tv_duration);
			String showDuration = getAudioDuration(audioFile.getDuration());
			durationView.setText(showDuration);
			ImageView playView = (ImageView) audioFrame.findViewById(R.id.ibtn_play_pause);
			playView.setOnClickListener(new AttatchListener(audioFile, 0));
			audioFrame.setOnClickListener(new AttatchListener(audioFile, 0));
			// Audio never reaches showPicture inside loadAttach, so the null holder is not used.
			loadAttach(audioFile, null);
		}
	}

	private void loadTimeCountInfo(View workHeaderView){
		// Order matters: refreMyTime runs second and sets the accounting frame and its title
		// visible again, so the personal time can show even when refrehCountTime hid the frame for
		// having no records.
		refrehCountTime(workHeaderView);
		refreMyTime(workHeaderView);
	}
	private void refreMyTime(View workHeaderView){
		ViewGroup accountingFreame = (ViewGroup)workHeaderView.findViewById(R.id.accounting);
		accountingFreame.setVisibility(View.VISIBLE);
		TextView titleView = (TextView)accountingFreame.findViewById(R.id.item0);
		TextView timeMe = (TextView)accountingFreame.findViewById(R.id.item1);
		List<WorkTimerEntity> results = new ArrayList<>();
		HomeWorkTimeTable.getInstance().queryHomeWorkOperationLog(results,homeWork.getHomeworkId());
		// At least two log entries are needed, since the time spent is the span between the first
		// and last operation.
		if (!results.isEmpty() && results.size()>=2){
			timeMe.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			// Milliseconds to whole minutes, e.g. 150000 ms gives 2; any span under 60000 ms gives
			// 0 and is raised to 1 below.
			long time = (Math.abs(results.get(results.size()-1).getOperationTime()-results.get(0).getOperationTime()))/1000/60;
			if (time < 1)
				time = 1;
			timeMe.setText(context.getString(R.string.str_accounting_me,time+""));
		}else{
			timeMe.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}

	}

	private void refrehCountTime(View workHeaderView){
		List<WorkTimeUseEntity> results = HomeWorkTimeLogTable.getInstance().queryHomeWorkUseTimeLog(homeWork.getHomeworkId());
		int averTime = 0;   //平均时间
		int max_time = 0;   //最快时间
		int min_time = 0;   //最慢时间
		int size = 0;
		// The query gives the longest time first, so the last entry is the fast value and the first
		// the slow value.
		if (results != null && !results.isEmpty()){
			int count = 0;
			size = results.size();
			for (WorkTimeUseEntity item : results){
				count += item.getUseTime();
			}
			// Integer average, e.g. use times 30, 20 and 10 give 60/3 = 20; with the order noted
			// above max_time becomes 10 and min_time 30.
			averTime = count/results.size();
			max_time = results.get(size-1).getUseTime();
			min_time = results.get(0).getUseTime();
		}

		ViewGroup accountingFreame = (ViewGroup)workHeaderView.findViewById(R.id.accounting);
		accountingFreame.setVisibility(View.VISIBLE);


		// Zeros are raised to 1, so no shown statistic is ever 0 minutes.
		if (averTime == 0)
			averTime = 1;
		if (max_time == 0)
			max_time = 1;
		if (min_time == 0)
			min_time = 1;

		TextView titleView = (TextView)accountingFreame.findViewById(R.id.item0);

		TextView timeAverTime = (TextView)accountingFreame.findViewById(R.id.item2);
		timeAverTime.setText(context.getString(R.string.str_accounting_av,averTime+""));
		TextView timeMaxTime = (TextView)accountingFreame.findViewById(R.id.item3);
		timeMaxTime.setText(context.getString(R.string.str_accounting_fast,max_time+""));
		TextView timeSlowTime = (TextView)accountingFreame.findViewById(R.id.item4);
		timeSlowTime.setText(context.getString(R.string.str_accounting_slow,min_time+""));
		TextView timePersonCount = (TextView)accountingFreame.findViewById(R.id.item5);
		timePersonCount.setText(context.getString(R.string.str_accounting_finish,size));

		timeAverTime.setVisibility(View.VISIBLE);
		timeMaxTime.setVisibility(View.VISIBLE);
		timeSlowTime.setVisibility(View.VISIBLE);
		timePersonCount.setVisibility(View.VISIBLE);

		// With no records every statistic line and the frame are hidden; otherwise the
		// teacher-only link is updated.
		if (size == 0){
			timeAverTime.setVisibility(View.GONE);
			timeMaxTime.setVisibility(View.GONE);
			timeSlowTime.setVisibility(View.GONE);
			timePersonCount.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			accountingFreame.setVisibility(View.GONE);
		}else{
			refreshShowMore(workHeaderView);
		}
	}

	private void refreshShowMore(View workHeaderView) {
		ViewGroup accountingFreame = (ViewGroup)workHeaderView.findViewById(
				R.id.accounting);
		TextView moreView = (TextView) accountingFreame.findViewById(R.id.more);
		moreView.setVisibility(View.GONE);
		// Only teachers see the "more" link.
		boolean isTeacher = ServiceManager.getInstance().getISchoolService().getSelfInfo().isTeacher();
		LogUtil.printInfo(TAG, "refreshShowMore is teacher:" + isTeacher);
		if (isTeacher)
			moreView.setVisibility(View.VISIBLE);
	}

	/**
     * 显示评论数据
     * @function
     * @param viewHolder
     * @param comment
     */
	private void showCommentInfo(final ViewHolder viewHolder,
			final HomeworkComment comment, int position) {
		// Holders are reused across comments, so every attachment frame is hidden and untagged
		// first; otherwise a previous comment's attachment or stale tag would stay and
		// findViewWithTag could match the wrong row.
		viewHolder.picFrame.setVisibility(View.GONE);
		viewHolder.videoFrame.setVisibility(View.GONE);
		viewHolder.audioFrame.setVisibility(View.GONE);

		viewHolder.picFrame.setTag(null);
		viewHolder.videoFrame.setTag(null);
		viewHolder.audioFrame.setTag(null);

		viewHolder.photoIcon.updateHead(comment.getPubUserId(), ServiceManager.getInstance().getISchoolService().getUserNick(
				comment.getPubUserId()), true, false);
		// Uses the name stored by refreNickName, while the avatar above looks the nickname up
		// again.
		viewHolder.name.setText(comment.getPubUserName());
		// The time is shown only when the timestamp is non-empty and not the literal string "null"; otherwise it is cleared.
		if ((!TextUtils.isEmpty(comment.getTimestamp()) && !"null".equals(comment.getTimestamp())))
			viewHolder.time.setText(DateUtil.getCommentDate(Long.parseLong(comment.getTimestamp())));
		else
			viewHolder.time.setText("");
		String commentContent = comment.getCommentContent();
		// An empty comment text hides the text view instead of showing a blank line.
		if (TextUtils.isEmpty(commentContent))
			viewHolder.content.setVisibility(View.GONE);
		else {
			viewHolder.content.setText(comment.getCommentContent());
			viewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DialogUtil.showCopyDialog(context, viewHolder.content.getText().toString(), true);
					return true;
				}
			});
			viewHolder.content.setVisibility(View.VISIBLE);
		}
		List<FileParam> sfs = comment.getAttachs();
		List<FileParam> pics = getPics(sfs);
		if (pics != null && !pics.isEmpty()) {
			viewHolder.picFrame.setVisibility(View.VISIBLE);
			FileParam firstFP = pics.get(0);
			// Tag format matches the header: type plus id, e.g. type 1 and id "p9" give "1p9".
			viewHolder.picFrame.setTag(String.valueOf(firstFP
					.getFileType()) + firstFP.getFileId());
			viewHolder.picFrame.setOnClickListener(new AttatchListener(firstFP, position));
			loadAttach(firstFP, viewHolder);
			// The badge is set visible again explicitly because a reused holder may have hidden
			// it.
			TextView tv = (TextView)viewHolder.picFrame.findViewById(R.id.pic_num);
			if (pics.size() > 1) {
				tv.setText(String.valueOf(pics.size()));
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
		}
		FileParam videoFile = getVideo(sfs);
		if (videoFile != null) {
			viewHolder.videoFrame.setVisibility(View.VISIBLE);
			viewHolder.videoFrame.setTag(String.valueOf(videoFile
					.getFileType()) + videoFile.getFileId());
			viewHolder.videoFrame.setOnClickListener(new AttatchListener(videoFile, position));
			loadAttach(videoFile, viewHolder);
		}

		FileParam audioFile = getAudio(sfs);
		if (audioFile != null) {
			viewHolder.audioFrame.setVisibility(View.VISIBLE);
			viewHolder.audioFrame.setTag(String.valueOf(audioFile
					.getFileType()) + audioFile.getFileId());
			TextView durationView = (TextView) viewHolder.audioFrame.findViewById(R.id.tv_duration);
			String showDuration = getAudioDuration(audioFile.getDuration());
			durationView.setText(showDuration);
			ImageView playView = (ImageView) viewHolder.audioFrame.findViewById(R.id.ibtn_play_pause);
			// In comment rows only the play button starts audio; the header also makes the whole
			// audio frame clickable.
			playView.setOnClickListener(new AttatchListener(audioFile, position));
			loadAttach(audioFile, viewHolder);
		}
	}

    private String getAudioDuration(int duration) {
        String time = "00:00";
        String format = "00:00/%s";
        // Seconds to mm:ss, e.g. 75 gives minute 1 and second 15, returned as "00:00/01:15".
        int minute = duration / 60;
        int second = duration % 60;
        time = (minute < 10 ? ("0" + minute) : minute) + ":" + (second < 10 ? ("0" + second) : second);
        return String.format(format, time);
    }

    private List<FileParam> getPics(List<FileParam> sources) {
		List<FileParam> pics = new ArrayList<>();
		for (FileParam sf : sources) {
			// Collects every picture in order; getVideo and getAudio below return only the first
			// match or null.
			if (sf.getFileType() == 1) {
				pics.add(sf);
			}
		}
		return pics;
	}

	/**
	 * Position 0 means the homework's own attachments, any other position a comment's; returns
	 * null when that attachment list is null and skips null entries.
	 */
	private ArrayList<String> getPicIds(int position) {
		List<FileParam> sources;
		if (position == 0)
			sources = homeWork.getAttachs();
		else {
			HomeworkComment homeWorkComment = getItem(position);
			sources = homeWorkComment.getAttachs();
		}
		ArrayList<String> pics = null;
		if (sources == null)
			return pics;
		pics = new ArrayList<>();
		for (FileParam sf : sources) {
			if (sf != null && sf.getFileType() == 1) {
				pics.add(sf.getFileId());
			}
		}
		return pics;
	}

	private FileParam getVideo(List<FileParam> sources) {
		for (FileParam param : sources) {
			if (param.getFileType() == 3) {
				return param;
			}
		}
		return null;
	}

	private FileParam getAudio(List<FileParam> sources) {
		for (FileParam param : sources) {
			if (param.getFileType() == 2) {
				return param;
			}
		}
		return null;
	}

	@Override
	public void onFileDownload(MediaFileHelper.UiParams obj) {
		notifyDataSetChanged();
	}

	/**
	 * Caches the views of a comment row; stored as the row's tag by getView.
	 */
	class ViewHolder {
		HeadView photoIcon;
		TextView name;
		TextView time;
		TextView content;
		ViewGroup picFrame;
		ViewGroup videoFrame;
		ViewGroup audioFrame;

	}

	/**
	 * Remembers the attachment and its list position; the position decides which row's pictures
	 * the photo viewer gets.
	 */
	class AttatchListener implements View.OnClickListener {
		FileParam attach;
		int position;
		private AttatchListener(FileParam att, int position) {
			attach = att;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if (attach.getFileType() == 3) {
				String fname = FileUtil.getVideoName(attach.getFileId());
				String path = FileUtil.getFileByName(fname).getAbsolutePath();
				// The video counts as square only when the stored size has equal width and height;
				// a null size leaves "pt" false.
				int [] size = FileUtil.getZoomSizeById(attach.getFileId());
				boolean equal = false;
				if (size != null) {
					if (size[0] == size[1])
						equal = true;
					else
						equal = false;
				}
				Intent it = new Intent(context, VideoPlayActivity.class);
				it.putExtra("path", path).putExtra("pt", equal);
				context.startActivity(it);
			} else if (attach.getFileType() == 1) {
				// The viewer receives every picture id of the clicked row, not only the first
				// picture shown.
				ArrayList<String> picIds = getPicIds(position);
				PhotoDisplayActivity.actionLuanch((Context) context, 0, picIds, String.valueOf(2));
			} else if (attach.getFileType() == 2) {
				// Finds the audio frame by the type-plus-id tag set during binding, so that frame
				// must currently be attached to the list.
				View audioGroup =(View) listView.findViewWithTag(String.valueOf(attach.getFileType()) + attach.getFileId());
				ProgressBar mAudioSeek = (ProgressBar)audioGroup.findViewById(R.id.seek);
				ImageButton mAudioPlayPause = (ImageButton)audioGroup.findViewById(R.id.ibtn_play_pause);
				TextView timeshow = (TextView)audioGroup.findViewById(R.id.tv_duration);
				String audioName = FileUtil.getAudioName(attach.getFileId());
				playAudio(audioName, mAudioSeek, mAudioPlayPause, false, R.drawable.audio_play, R.drawable.audio_pause, timeshow);
			}
		}
	}

	class MyFHttpCallBack implements FHttpCallback {
		FileParam tempFileParam;

		public MyFHttpCallBack(FileParam temp) {
			tempFileParam = temp;
		}

		@Override
		public void callback(boolean upload, String fileId, int errorDesc) {
			// A failed download marks the file id as not existing, yet the refresh below is still
			// posted.
			if (errorDesc != 0) {
				PhotoService.putNotExist(fileId);
			}
			// Sends the attachment to refreshHandler so the row update runs in handleMessage on
			// that handler's thread.
			refreshHandler.obtainMessage(1, tempFileParam).sendToTarget();
		}

	}

	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that builds
	 * the adapter.
	 */
	private Handler refreshHandler =  new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Object obj = msg.obj;
			if (obj != null) {
				FileParam fileParam = (FileParam)obj;
				refreAttach(fileParam);
			}
		};
	};

	private void refreAttach(FileParam param) {
		final String tag = String.valueOf(param.getFileType()) + param.getFileId();
		// Finds nothing when the row has scrolled away or its holder was rebound to another
		// attachment; the update is then skipped.
		View tagView = listView.findViewWithTag(tag);
		if (tagView != null) {
			if (param.getFileType() == 1)  {
				ImageView picView = (ImageView)tagView.findViewById(R.id.pic);
				mediaFileHelper.showImgFile(param.getFileId(), 3, picView, false);
			} else if (param.getFileType() == 3) {
				ImageView videoView = (ImageView)tagView.findViewById(R.id.video);
				mediaFileHelper.showImgFile(param.getFileId(), 3, videoView, false);
			} else if (param.getFileType() == 3) {

			}
		}
	}

	private void loadAttach(FileParam tempParam,ViewHolder holder) {
		// Checks local storage first so files already on disk are shown without a download.
		if (1 == tempParam.getFileType())  { //判断已下载
			if (FileUtil.photoExist(tempParam.getFileId())) {
				showPicture(tempParam.getFileId(), tempParam.getFileType(), holder);
				return;
			}
		}  else if (3 == tempParam.getFileType()){ //判断已下载
			if (FileUtil.zoomExist(tempParam.getFileId())) {
				showPicture(tempParam.getFileId(), tempParam.getFileType(), holder);
				return;
			} else if (FileUtil.videoExist(tempParam.getFileId())) {
				final String videoPath = FileUtil.getFileByName(FileUtil.getVideoName(tempParam.getFileId())).getAbsolutePath();
				VideoUtil.createThumbs(videoPath,  FileUtil.getZoomName(tempParam.getFileId()));
				showPicture(tempParam.getFileId(), tempParam.getFileType(), holder);
				return;
			}
		}
		// Reached when no local copy was found, and always for audio, which has no local check
		// here.
		String fileName = null;
		String url = FileUpDownUtil.getDownloadUrl(tempParam.getFileId(), tempParam.getFileType(), "", 2);
		if (1 == tempParam.getFileType()) {
			fileName = FileUtil.getPhotoName(tempParam.getFileId());
		} else if (3 == tempParam.getFileType()) {
			fileName = FileUtil.getVideoName(tempParam.getFileId());
		} else if (2 == tempParam.getFileType()) {
			fileName = FileUtil.getAudioName(tempParam.getFileId());
		}
		final String path = FileUtil.getFileByName(fileName).getAbsolutePath();
		LogUtil.printInfo(TAG, "loadAttach: attach->url:" + url + "  attach->path:" + path);
		FHttpUtil.getInstance().download(tempParam.getFileId(),
				path, url, null, new MyFHttpCallBack(tempParam), false);
	}

	/**
	 * Needs a non-null holder for types 1 and 3; the null holder from the header is only passed
	 * for audio.
	 */
	private void showPicture(String fileId, int type, ViewHolder holder) {
		if (type == 1) {

			ImageView picView = (ImageView) holder.picFrame.findViewById(R.id.pic);
			mediaFileHelper.showImgFile(fileId, type, picView, false);
		} else if (type == 3) {
			ImageView picView = (ImageView)holder.videoFrame.findViewById(R.id.video);
			mediaFileHelper.showImgFile(fileId, type, picView, true);
		}
	}
	private MediaFileHelper.FileDownLoadCallback photoDownCallback = new MediaFileHelper.FileDownLoadCallback() {
		@Override
		public void onFileDownload(MediaFileHelper.UiParams obj) {
			notifyDataSetChanged();
		}
	};
	public void playAudio(String audioName, ProgressBar seek, ImageButton ibtnPlayPause, boolean hideProgress,
						  int playIconRes, int pauseIconRes, TextView textView) {
		// Clicking the audio that is playing stops it; any other case loads the file from the
		// start and plays it.
		if (playWrapper.sameFile(audioName) && playWrapper.isPlaying(audioName)) {
			playWrapper.stopPlay();
		} else {
			playWrapper.updateContent(audioName, 0, 0L);
			playWrapper.updateContentView(seek, ibtnPlayPause, false, R.drawable.audio_play, R.drawable.audio_pause, textView);
			playWrapper.startPlay();
		}
	}
}
