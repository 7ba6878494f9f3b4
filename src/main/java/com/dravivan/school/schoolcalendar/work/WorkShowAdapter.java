/*
 * Shows a list of homework entries, one row per entry, with a date title row, a text summary and a
 * preview of the first attachment. setDataSource supplies the list, and getView reuses each row's
 * ViewHolder before loadItemData fills it. loadItemData picks icons and a preview by file type and
 * starts any needed download through the base adapter. When a download finishes, onFileDownload
 * redraws the whole list so the new file appears.
 */
package com.dravivan.school.schoolcalendar.work;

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
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.List;

/**
 * 历史作业列表显示适配器
 */
public class WorkShowAdapter extends BaseFileListAdapter {

	private static final int TYPE_NO = -10;
	private static final String TAG = WorkShowAdapter.class.getSimpleName();
	/**
	 * Icon width in pixels read from a dimension resource; it is only logged here.
	 */
	private int width;

	private Context context;
	private List<Homework> data;

	/**
	 * Caches a row's child views so a recycled row does not need findViewById again.
	 */
	class ViewHolder {
		TextView titleView;
		View zoomLayout;
		ImageView logoZoomView;
		ImageView logoTypeView;//类型图标
		TextView contentView;
	}

	public WorkShowAdapter(Context context, ListView listView) {
		super(context);
		this.context = context;
		width = context.getResources().getDimensionPixelOffset(R.dimen.notice_icon_w);
		LogUtil.printInfo(TAG, "WorkShowAdapter width:" + width);
	}

	/**
	 * A null list skips the refresh, although getCount will then report zero.
	 */
	public void setDataSource(List<Homework> data) {
		this.data = data;
		if (null != this.data) {
			 notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be attached before any data arrives.
		return null == data ? 0 :data.size();
	}

	@Override
	public Homework getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids, so the position stands in as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates with attachToRoot false so the ListView adds the row itself and applies its own
		// layout params.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_work_history, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.zoomLayout = convertView.findViewById(R.id.zoom_layout);
			holder.logoZoomView = (ImageView) convertView.findViewById(R.id.logo_zoom);
			holder.logoTypeView = (ImageView) convertView.findViewById(R.id.logo);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		loadItemData(position, holder);
		return convertView;
	}

	/**
	 * <p>装载Item数据</p>
	 */
	private void loadItemData(int position, ViewHolder holder) {
		final Homework homeWork = getItem(position);
		boolean isShowTitle = isShowTitle(position);
		// Rows are recycled, so the title is hidden first and then shown again only when this row
		// needs it.
		holder.titleView.setVisibility(View.GONE);
		if (isShowTitle) {
			String month = getTitle(Long.parseLong(homeWork.getPublishTimestamp()));
			holder.titleView.setText(month);
			holder.titleView.setVisibility(View.VISIBLE);
		}
		// Stores the row position on the preview container, where click handling can read it back.
		holder.zoomLayout.setTag(position);

		String content = homeWork.getWordContent();

		if (!TextUtils.isEmpty(content)) {
			// Strips every whitespace run, so "a b\nc" becomes "abc" and fits a one-line summary.
			content = content.replaceAll("\\s+", "");
		}

		// Resets the preview container and the generic attachment icon before the type-specific
		// branches below change them.
		holder.zoomLayout.setVisibility(View.VISIBLE);
		holder.logoTypeView.setImageResource(R.drawable.icon_attach_logo);
		holder.logoTypeView.setVisibility(View.VISIBLE);
		FileParam file = getFirstFile(homeWork);

		holder.contentView.setText(content);
		if (null == file) {
			holder.zoomLayout.setVisibility(View.GONE);
		} else {

			// When the summary text is empty, a label naming the attachment type is shown in its
			// place.
			holder.contentView.setText(obtainEmptyTip(content, file.getFileType()));
			// 文件类型: 1 图片, 2 音频, 3 视频
			if (2 == file.getFileType()) {
				holder.logoZoomView.setImageResource(R.drawable.pic_audio_default);
				holder.logoTypeView.setImageResource(R.drawable.icon_sound);

				// Audio has no picture to preview, so a missing local copy is fetched now, keyed
				// by file id and row position.
				if (!FileUtil.audioExist(file.getFileId())) {
					//本段音频不存在. 立即下载
					downloadAudioFile(file.getFileId(), file.getFileType(), position);
				}

			}else if (1 == file.getFileType()
					|| 3 == file.getFileType()){

				if (1 == file.getFileType()) {
					// Images need no type badge because the thumbnail itself shows the content.
					holder.logoTypeView.setVisibility(View.GONE);
					showImg(file, holder.logoZoomView, position);
				}else if (3 == file.getFileType()){
					holder.logoTypeView.setImageResource(R.drawable.play);
					showImg(file, holder.logoZoomView, position);
				}
			}
		}
	}

	/**
	 * <p>获取内容展示</p>
	 */
	private String obtainEmptyTip(String content, int type) {
		// Non-empty content is returned unchanged, and an unknown type with empty content returns
		// that same empty value.
		if (TextUtils.isEmpty(content)) {
			if (type == 2) {
				content = context.getString(R.string.str_work_type_audio);
			}else if (type == 1) {
				content = context.getString(R.string.str_work_type_image);
			}else if (type == 3) {
				content = context.getString(R.string.str_work_type_video);
			}
		}

		return content;

	}

	/**
	 * Uses the row index to choose the placeholder resource from ResourceUtil.getOccupyRes while
	 * the file loads.
	 */
	private void showImg(FileParam file, ImageView img, int index) {
		showFileParamDownload(file, img, index, ResourceUtil.getOccupyRes(index), true);
	}

	/**
	 * Only the first attachment is used for the preview, and a null or empty list gives null.
	 */
	private FileParam getFirstFile(Homework work) {
		List<FileParam> attachs = work.getAttachs();
		return (null == attachs || attachs.isEmpty()) ? null : attachs.get(0);
	}

	/**
	 * The first row always gets a title. Any later row gets one only when its timestamp is less
	 * than getTodayHour0Times of the previous row's timestamp. Timestamps are parsed as long, so a
	 * non-numeric value throws.
	 */
	private boolean isShowTitle(int position) {
		boolean result = true;
		if (position != 0) {
			Homework lastWork = getItem(position-1);
			Homework curWork = getItem(position);
			long lastTime =	DateUtil.getTodayHour0Times(Long.parseLong(lastWork.getPublishTimestamp()));
			long curTime = Long.parseLong(curWork.getPublishTimestamp());
			result = curTime >= lastTime? false : true;
		}

		return result;
	}

	private String getTitle(long times) {
		String month = DateUtil.getMonthZh(times);
		int  day = DateUtil.getMonthDay(times);
		// The day is padded to two digits and placed before the month text, so day 5 gives "05"
		// plus the month string.
		return String.format("%02d", day)+month;
	}

	@Override
	protected void onFileDownload(MediaFileHelper.UiParams uiParams) {
		notifyDataSetChanged();
	}

	public List<Homework> getData() {
		return data;
	}

}
