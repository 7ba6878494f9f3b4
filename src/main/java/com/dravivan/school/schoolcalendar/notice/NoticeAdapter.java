/*
 * Backs both the notice list (type 1) and the activity list with a single adapter. The type given
 * at construction decides which list it reads, how items are cast and how rows are filled. Each
 * setter replaces its list and refreshes only when the new list is non-null. getView reuses rows
 * through ViewHolder, and loadItemData fills the text and, outside type 5, a preview of the first
 * attachment through the base class's download helpers. When a download finishes, onFileDownload
 * triggers a rebind.
 */
package com.dravivan.school.schoolcalendar.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.List;

public class NoticeAdapter extends BaseFileListAdapter {
	private static final String TAG = NoticeAdapter.class.getSimpleName();
	
	private List<NoticeEntity> noticeData;
	private List<ActiveEntity> activeData;
	/**
	 * 1 selects noticeData; any other value selects activeData.
	 */
	private int type = 1;
	/**
	 * Only affects how activity times are shown: a full date when true, hour and minute when
	 * false.
	 */
	private boolean isShowAllActs = false;

	private Context context;

	public void setShowAllActs(boolean isShowAllActs) {
		this.isShowAllActs = isShowAllActs;
	}

	public NoticeAdapter(Context context, ListView lv, int type) {
		super(context);
		this.context = context;
		this.type = type;

	}

	/**
	 * A null list is stored without a refresh, so the rows on screen stay until the next redraw.
	 */
	public void setNoticeDataSource(List<NoticeEntity> data) {
		noticeData = data;
		if (noticeData != null) {
			notifyDataSetChanged();
		}
	}


	public void setActiveDataSource(List<ActiveEntity> data) {
		activeData = data;
		if (activeData != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A list that has not been set counts as empty, so getItem is never reached before a
		// setter runs.
		if (type == 1) {
			return noticeData == null ? 0 : noticeData.size();
		} else {
			return activeData == null ? 0 : activeData.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Assumes the list for the current type has been set, which getCount guarantees for
		// visible positions.
		return type == 1 ? noticeData.get(position) : activeData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated and their views looked up only once. Recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_noticelist, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.textTime = (TextView) convertView.findViewById(R.id.time);
			holder.zoomLayout = convertView.findViewById(R.id.zoom_layout);
			holder.logoZoomView = (ImageView) convertView
					.findViewById(R.id.logo_zoom);
			holder.logoTypeView = (ImageView) convertView.findViewById(R.id.logo);
			holder.contentView = (TextView) convertView.findViewById(R.id.content); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		loadItemData(position, holder);

		return convertView;

	}

	private void loadItemData(int position, ViewHolder holder) {
		Object itemObj = getItem(position);
		String itemName;
		String content;
		String timeStamp ;
		if (type == 1) {
			NoticeEntity noticeEntity = (NoticeEntity) itemObj;
			itemName = noticeEntity.getNoticeName();
			content = noticeEntity.getNoticeContent();
			timeStamp = noticeEntity.getNoticeTimestamp();
			holder.textTime.setText(DateUtil.formatHM(timeStamp));
		} else {
			ActiveEntity activeEntity = (ActiveEntity) itemObj;
			itemName = activeEntity.getActiveName();
			content = activeEntity.getWordContent();
			// The publish time becomes a string so both branches can use formatHM, and it is
			// parsed back for the full-date format.
			timeStamp = String.valueOf(activeEntity.getPubTime());
			if (isShowAllActs) {
				holder.textTime.setText(DateUtil.getDateByteTime(Long.parseLong(timeStamp)));
			} else {
				holder.textTime.setText(DateUtil.formatHM(timeStamp));
			}
		}
		holder.titleView.setText(itemName);
		holder.contentView.setText(content);
		// The position is stored on the preview layout so a click or download can be matched to
		// its row.
		holder.zoomLayout.setTag(position);
		//隐藏活动图标item
		if(type == 5){
			//隐藏
			holder.zoomLayout.setVisibility(View.GONE);
		} else {
			// Rows are recycled, so visibility and icons are reset here before they are chosen for
			// this item.
			holder.zoomLayout.setVisibility(View.VISIBLE);
			
			holder.logoTypeView.setImageResource(R.drawable.icon_attach_logo);
			holder.logoTypeView.setVisibility(View.VISIBLE);
			// Only the first attachment is previewed.
			FileParam file = getFirstFile(itemObj);
			//没有附件
			if (file == null) {
				// Without an attachment the preview area is hidden, even though it was shown just
				// above.
				holder.zoomLayout.setVisibility(View.GONE);
			} else {
				
				if (type == 1) {
					// Only notices replace empty text with a placeholder for the attachment's
					// kind.
					holder.contentView.setText(obtainEmptyTip(content, file.getFileType()));
				}
				// 2: audio, 1: image, 3: video
				if (2 == file.getFileType()) {
					holder.logoZoomView.setImageResource(R.drawable.pic_audio_default);
					// If the audio is not stored locally a download starts, and the sound icon
					// appears on the rebind that onFileDownload triggers.
					if(!FileUtil.audioExist(file.getFileId())){
						downloadAudioFile(file.getFileId(), file.getFileType(), position);
					}else{
						holder.logoTypeView.setImageResource(R.drawable.icon_sound);
					}
				} else if (1 == file.getFileType()
						|| 3 == file.getFileType()) {

					if (1 == file.getFileType()) {
						holder.logoTypeView.setVisibility(View.GONE);
						// Images hide the type icon because the thumbnail is enough. Videos keep
						// it and show the play icon once their preview exists.
						showFileParamDownload(file, holder.logoZoomView, position, ResourceUtil.getOccupyRes(position), false);
					} else if (3 == file.getFileType()) {
						showFileParamDownload(file, holder.logoZoomView, position, ResourceUtil.getOccupyRes(position), true);
						if(FileUtil.zoomExist(file.getFileId())){
							holder.logoTypeView.setImageResource(R.drawable.play);
						}
					}
				}
			}
		}

	}

	/**
	 * Returns content unchanged when it has text or the file type is not 1, 2 or 3. So empty
	 * content for an unknown type stays empty.
	 */
	private String obtainEmptyTip(String content, int type) {
		if (TextUtils.isEmpty(content)) {
			if (type == 2) {
				content = context.getString(R.string.str_notice_type_audio);
			} else if (type == 1) {
				content = context.getString(R.string.str_notice_type_image);
			} else if (type == 3) {
				content = context.getString(R.string.str_notice_type_video);
			}
		}

		return content;

	}

	/**
	 * Returns the first attachment for the current type, or null when the list is missing or
	 * empty.
	 */
	private FileParam getFirstFile(Object work) {
		FileParam param = null;
		if (type == 1) {
			NoticeEntity entity = (NoticeEntity) work;
			List<FileParam> att = entity.getAttachs();
			if (att != null && !att.isEmpty()) {
				param = att.get(0);
			} 
		} else {
			ActiveEntity entity = (ActiveEntity) work;
			List<FileParam> att = entity.getAttachs();
			if (att != null && !att.isEmpty()) {
				param = att.get(0);
			} 
		}
		return param;
	}

	static class ViewHolder {
		TextView titleView;
		TextView contentView;
		View zoomLayout;
		ImageView logoTypeView;
		ImageView logoZoomView;
		TextView textTime;

	}

	/**
	 * Any finished download refreshes the whole list, so each visible row is rebound and picks up
	 * the local file.
	 */
	@Override
	protected void onFileDownload(MediaFileHelper.UiParams obj) {
		notifyDataSetChanged();
	}

	public List<ActiveEntity> getActiveData() {
		return activeData;
	}
}
