/*
 * Shows an activity and its uploaded files as a list. Row 0 is a header with the activity's title,
 * time and text, and row 1 shows the first file alone. Each later row shows up to three files, in
 * one of three frame layouts chosen in turn by row. getCount sizes the list from the data, and
 * getView picks the row type, recycles the matching holder and fills it. Clicks on a file image
 * report the file's data index through mOnItemClickListener. The header text can come from a
 * downloaded text file, and a finished download redraws the list.
 */
package com.dravivan.school.schoolcalendar.act;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.entity.ParticipateFileParam;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.ExpandableText;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.List;

/**
 * getItem always returns null; click listeners receive the data index instead.
 */
public class ActPhotoListAdapter extends BaseFileListAdapter {

	private static final String TAG = ActPhotoListAdapter.class.getSimpleName();

	/**
	 * Lets the download callback post the list refresh onto the looper that created the adapter.
	 */
	private Handler uiHandler = new Handler();

	private ActiveEntity mActiveEntry;

	/**
	 * Files to show; index 0 fills the single-file row, and the rest fill the rows of three.
	 */
	private List<ParticipateFileParam> data;
	
	private AdapterView.OnItemClickListener mOnItemClickListener;
	
	/**
	 * Counts failed downloads of the activity's text file; showContent stops starting downloads
	 * once two failures are counted.
	 */
	private int txtDownloadTry;

	public void setActiveEntry(ActiveEntity activeEntry) {
		this.mActiveEntry = activeEntry;
	}

	/**
	 * Keeps the caller's list itself rather than a copy; a null list is stored but does not
	 * trigger a refresh.
	 */
	public void setDataSource(List<ParticipateFileParam> data) {
		this.data = data;
		if (this.data != null) {
			notifyDataSetChanged();
		}
	}

	public ActPhotoListAdapter(Context context) {
		super(context);
		uiHandler = new Handler();

	}

	@Override
	public void notifyDataSetChanged() {
		// When the count is 0, a new Exception is passed to the log call so the calling stack is
		// available.
		if(getCount()==0) LogUtil.d(TAG,"count ="+getCount(),new Exception());
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;

		if (this.data != null) {
			if (this.data.size() > 1) {
				// Rows of three after the first file, rounded up, plus the header row and the
				// single-file row; 8 files give 7/3 = 2, plus 1 for the remainder, plus 2, so 5
				// rows.
				count = (this.data.size() - 1) / 3
						+ ((this.data.size() - 1) % 3 > 0 ? 1 : 0);
				count++;
				count++;
			} else {
				// With 0 files only the header row is shown (count 1); with 1 file the header and
				// the single-file row (count 2).
				count = this.data.size() + 1;
			}

		}
		return count;
	}

	@Override
	public ParticipateFileParam getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The header row uses its own layout, and every other row shares the file-row layout; with
		// getViewTypeCount this keeps recycled views matched to their holder type.
		return position == 0 ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	protected void onFileDownload(MediaFileHelper.UiParams params) {
		// Any downloaded file triggers a full rebind, so images that were still loading get drawn.
		notifyDataSetChanged();

	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;

		// Only a new view builds a holder; a recycled view already carries the holder for the same
		// type in its tag.
		if (convertView == null) {
			switch (type) {
			case 0:
				holder1 = new ViewHolder1();
				convertView = loadConvertView1(convertView, holder1, type,
						parent);
				break;
			case 1:
				holder2 = new ViewHolder2();
				convertView = loadConvertView2(convertView, holder2, type,
						parent);
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case 1:
				holder2 = (ViewHolder2) convertView.getTag();
				break;

			default:
				break;
			}
		}

		switch (type) {
		case 0:
			loadHolderData1(holder1, position, parent);
			break;
		case 1:
			loadHolderData2(holder2, position, parent);
			break;

		default:
			break;
		}

		return convertView;
	}

	private View loadConvertView1(View convertView, ViewHolder1 holder,
			int type, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_act_title, parent, false);

			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtPuber = (TextView) convertView.findViewById(R.id.puber);
			holder.txtPuberTime = (TextView) convertView
					.findViewById(R.id.puber_time);
			holder.detailText = (ExpandableText) convertView
					.findViewById(R.id.exp_text_view);
			holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		return convertView;
	}

	private View loadConvertView2(View convertView, ViewHolder2 holder,
			int type, ViewGroup parent) {

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_act, parent, false);
			holder.frame0 = (LinearLayout) convertView
					.findViewById(R.id.act_frame0);
			holder.frame1 = (LinearLayout) convertView
					.findViewById(R.id.act_frame1);
			holder.frame2 = (LinearLayout) convertView
					.findViewById(R.id.act_frame2);
			holder.frame3 = (LinearLayout) convertView
					.findViewById(R.id.act_frame3);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		return convertView;

	}

	private void loadHolderData1(ViewHolder1 holder, int position,
			ViewGroup parent) {
		holder.txtTitle.setText(mActiveEntry.getActiveName());
		holder.txtPuberTime.setText(DateUtil.formatYMD(mActiveEntry
				.getPubTime()));

		boolean isExpand = true;
		// The text is shown fully expanded, with the tip visible, only when there are no files.
		if (data != null && data.size() > 0) {
			isExpand = false;
		}
		showContent(holder, isExpand);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The tag holds a data index set in getFirstView or showImg; the listener gets a null
			// parent and id 0, so it must rely on the position alone.
			int position = (Integer) arg0.getTag();
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(null, arg0, position, 0);
			}
		}
	};

	private void loadHolderData2(ViewHolder2 holder, int position,
			ViewGroup parent) {

		// Turns the list position into a file-row number, where 0 is the single-file row just
		// after the header.
		position--;

		// All four frames are hidden first because a recycled row may still show the frame used by
		// a different row number.
		holder.frame0.setVisibility(View.GONE);
		holder.frame1.setVisibility(View.GONE);
		holder.frame2.setVisibility(View.GONE);
		holder.frame3.setVisibility(View.GONE);

		if (position == 0) {
			getFirstView(position, holder.frame0, parent);
		} else {
			getOtherView(position, holder, parent);
		}
	}

	private void showContent(final ViewHolder1 holder, boolean isExpand) {
		String content = mActiveEntry.getWordContent();

		// When the activity has a text file id, the local copy replaces the word content once it
		// exists; until then the word content is shown and a download is started.
		if (!TextUtils.isEmpty(mActiveEntry.getFileId())) {
			if (FileUtil.txtExist(mActiveEntry.getFileId())) {
				content = FileUtil.readTxtFileContent(FileUtil
						.getTxtName(mActiveEntry.getFileId()));
			} else {
				if (txtDownloadTry < 2) {
					downTxtLoadFile(mActiveEntry.getFileId());
				}
			}

		}
		holder.detailText.setText(TextLinkHelper.obtainShowText(content),
				isExpand);

		// A long press opens a copy dialog with the currently displayed text.
		holder.detailText.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DialogUtil.showCopyDialog(mContext, holder.detailText.getText(), true);
				return true;
			}
		});

		holder.tv_tip.setVisibility(isExpand ? View.VISIBLE : View.GONE);
	}

	/**
	 * The view passed here is frame0; its tag is data index 0, so clicks on it report the first
	 * file.
	 */
	private void getFirstView(int position, View convertView, ViewGroup parent) {
		LogUtil.d(TAG, "p=" + position);

		convertView.setVisibility(View.VISIBLE);
		convertView.setTag(position);
		convertView.setOnClickListener(mOnClickListener);

		TextView txtName = (TextView) convertView.findViewById(R.id.user_name);
		TextView txtTime = (TextView) convertView.findViewById(R.id.act_time);
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
			
		ParticipateFileParam homeWork = data.get(position);
		
		txtTime.setText(getShowTime(homeWork.getPubTime()));
		if (TextUtils.isEmpty(homeWork.getPubUser())) {
			txtName.setVisibility(View.GONE);
		} else {
			txtName.setVisibility(View.VISIBLE);
			txtName.setText(homeWork.getPubUser());
		}
		
		showFileParamDownload(homeWork, img, position, ResourceUtil.getOccupyRes(position), false);
	
	}

	private void getOtherView(int position, ViewHolder2 vh, ViewGroup parent) {

		// Maps a file-row number to the data index of its first file; row 1 starts at 1, row 2 at
		// 4, row 3 at 7.
		int index = (position - 1) * 3 + 1;

		// Row numbers 1, 2, 3 use frames 1, 2, 3 and then the cycle repeats; row 4 uses frame1
		// again for files 10 to 12.
		if (1 == position % 3) {
			// 表示第1个
			loadImgStyle(position, index, vh.frame1, parent);
		}
		if (2 == position % 3) {
			// 表示第2个
			loadImgStyle(position, index, vh.frame2, parent);
		}
		if (position % 3 == 0) {
			loadImgStyle(position, index, vh.frame3, parent);
		}
	}

	private View loadImgStyle(int position, int index, View convertView, ViewGroup parent) {

		LogUtil.d(TAG, "p=" + position + " i= " + index);

		convertView.setVisibility(View.VISIBLE);
		TextView txtName1 = (TextView) convertView.findViewById(R.id.user_name1);
		TextView txtTime1 = (TextView) convertView.findViewById(R.id.act_time1);
		ImageView img1 = (ImageView) convertView.findViewById(R.id.img1);
		FrameLayout frame1 = (FrameLayout) convertView.findViewById(R.id.img_frame1);
		

		TextView txtName2 = (TextView) convertView.findViewById(R.id.user_name2);
		TextView txtTime2 = (TextView) convertView.findViewById(R.id.act_time2);
		ImageView img2 = (ImageView) convertView.findViewById(R.id.img2);
		FrameLayout frame2 = (FrameLayout) convertView.findViewById(R.id.img_frame2);
		

		TextView txtName3 = (TextView) convertView.findViewById(R.id.user_name3);
		TextView txtTime3 = (TextView) convertView.findViewById(R.id.act_time3);
		ImageView img3 = (ImageView) convertView.findViewById(R.id.img3);
		FrameLayout frame3 = (FrameLayout) convertView.findViewById(R.id.img_frame3);
		

		// The first slot always holds a file because getCount only adds a row when at least one
		// file remains; the next two slots may be empty.
		ParticipateFileParam homeWork1 = data.get(index);
		ParticipateFileParam homeWork2 = index + 1 < data.size() ? data.get(index + 1)
				: null;
		ParticipateFileParam homeWork3 = index + 2 < data.size() ? data.get(index + 2)
				: null;

		
		showImg(homeWork1,frame1,txtName1, txtTime1, img1,index);
		showImg(homeWork2,frame2,txtName2, txtTime2, img2,index+1);
		showImg(homeWork3,frame3,txtName3, txtTime3, img3,index+2);
		
		return convertView;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
		
	}
	
	private void showImg(ParticipateFileParam file, FrameLayout frame, TextView name , TextView time, ImageView img,int index) {
		if (file != null) {
			frame.setVisibility(View.VISIBLE);
			time.setText(getShowTime(file.getPubTime()));
			if (TextUtils.isEmpty(file.getPubUser())) {
			    name.setVisibility(View.GONE);
			} else {
			    name.setVisibility(View.VISIBLE);
			    name.setText(file.getPubUser());
			}
			showFileParamDownload(file, img, index, ResourceUtil.getOccupyRes(index), false);
		} else {
			// An empty slot is made invisible rather than gone, so it keeps its width in the row.
			frame.setVisibility(View.INVISIBLE);
		}
		// The tag and listener are set even on an empty slot, so a click there reports an index
		// past the end of the data.
		img.setTag(index);
		
		img.setOnClickListener(mOnClickListener);
	}


	private static final class ViewHolder2 {

		LinearLayout frame0;
		LinearLayout frame1;
		LinearLayout frame2;
		LinearLayout frame3;

	}

	private static final class ViewHolder1 {
		TextView txtTitle;
		TextView txtPuber;
		ExpandableText detailText;
		TextView txtPuberTime;
		TextView tv_tip;
	}
	
	private String getShowTime(long time) {
		long curTime = DateUtil.currentTime();
		long curDateStart = DateUtil
				.getTodayHour0Times(curTime);
		
		String s;
		// Under an hour shows whole minutes ago, or the just-now string below one minute; 90
		// seconds gives 1 minute.
		if (curTime - time < 3600*1000) {

			long minutes = (curTime - time) / (60*1000);
			s = minutes < 1 ? mContext.getString(R.string.str_time_ago_just)
					: minutes + mContext.getString(R.string.ago_minie);
		} else {
			// Older times from before today's midnight show a date; those from earlier today show
			// whole hours, so 150 minutes ago gives 2 hours.
			s = curDateStart > time ? 
					DateUtil.formatYMD(time) :
					 String.valueOf((curTime - time) / (3600*1000)) + mContext.getString(R.string.ago_hour);
		}
		
		return s;
	}
	
	protected void downTxtLoadFile(String fileId) {
		String url = FileUpDownUtil.getDownloadUrl(fileId,
				7, "", 2);
		// Saves under the same text-file name that showContent checks for and reads, so the next
		// header bind finds it.
		String path = FileUtil.getFileByName(FileUtil.getTxtName(fileId)).getAbsolutePath();
		FHttpUtil.getInstance().download(fileId, path, url, null,
				mFileCallBack, false);

	}
	
	private FHttpCallback mFileCallBack = new FHttpCallback() {

		@Override
		public void callback(boolean upload, String callbackKey, int errorDesc) {
			if(errorDesc == 0) {
				// The refresh is posted through uiHandler so it runs on the adapter's looper,
				// whatever thread the download callback arrives on; rebinding the header then
				// reads the downloaded text.
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
				
			} else {
				txtDownloadTry ++;
			}
		}
	};
}
