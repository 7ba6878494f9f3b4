/*
 * List adapter that draws a list owned by the fragment in three row layouts picked by
 * getItemViewType. getView sets the time line for every row. For non-system rows it then sets the
 * head and the resend button and shows exactly one of six body views, hiding the other five.
 * Listeners, the user id, the audio player and text paddings come in through setters. download is
 * the only place that asks the IM service to fetch missing media, and onPause/onResume toggle the
 * flag that holds those fetches back.
 */
package com.lanmenix.coreBusi.talk;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.HeadView;
import com.dravivan.component.emoji.EmotionUtil;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateViewUtil;
import com.lanmenix.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a chat (BaseChatFragment): system lines of a group (types 12289-12293) centred, the
 * others' messages on the left (chat_item_receive) and this user's on the right (chat_item_send).
 * A message shows as text with emotions (0), voice (1, ibtn_play_pause tagged with the row
 * position), picture (2, img_picture), video (3, img_video), location (5, frame_location) or GIF
 * (8193, gif_picture); those views, the head tv_head_other (tagged with the sender id) and
 * btn_resend of a failed message go to the click listener the fragment sets, tagged with the
 * message unless said otherwise. A received file that is not on the device yet is downloaded.
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Values returned by getItemViewType; BaseAdapter needs them to stay from 0 to
	 * getViewTypeCount() - 1, here 0 to 2.
	 */
	private static final int TYPE_SYSTEM = 0, TYPE_RECEIVE = 1, TYPE_SEND = 2;
	/** A time line is shown above a message more than five minutes after the one before it. */
	private static final long TIME_GAP = 5 * 60 * 1000L;

	private final Context mContext;
	private List<IMessageInterface> mMessages = new ArrayList<IMessageInterface>();
	private View.OnClickListener mOnClick;
	private View.OnLongClickListener mLongClick;
	/**
	 * Stays 0 until setMyId runs, so rows drawn earlier treat only sender id 0 as this user, both
	 * when choosing a side and when skipping downloads.
	 */
	private int mMyId;
	private PlayerWrapper mPlayWrapper;
	/**
	 * The default empty rects give text bodies zero padding until the setters supply real ones.
	 */
	private Rect mSendWordPading = new Rect();
	private Rect mReceiveWordPading = new Rect();
	private boolean mPaused;

	public ChatAdapter(Context context) {
		mContext = context;
	}

	public void setmOnClick(View.OnClickListener onClick) {
		mOnClick = onClick;
	}

	public void setmLongClick(View.OnLongClickListener longClick) {
		mLongClick = longClick;
	}

	public void setMyId(int myId) {
		mMyId = myId;
	}

	public void setPlayWrapper(PlayerWrapper playWrapper) {
		mPlayWrapper = playWrapper;
	}

	/** The fragment's own list: rows follow its changes on notifyDataSetChanged. */
	public void setMessages(List<IMessageInterface> messages) {
		mMessages = messages;
	}

	public void setmSendWordPading(Rect padding) {
		mSendWordPading = padding;
	}

	public void setmReceiveWordPading(Rect padding) {
		mReceiveWordPading = padding;
	}

	/** While paused, rows start no downloads. */
	public void onPause() {
		mPaused = true;
	}

	/** Files downloaded meanwhile show on resume. */
	public void onResume() {
		mPaused = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public IMessageInterface getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		IMessageInterface msg = getItem(position);
		// Any message type above IMessageInterface.TYPE_SYSTEM is drawn as a system line, whoever
		// sent it.
		if (msg.getMsgtype() > IMessageInterface.TYPE_SYSTEM) {
			return TYPE_SYSTEM;
		}
		return msg.getSenderId() == mMyId ? TYPE_SEND : TYPE_RECEIVE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Only a fresh row is inflated; a recycled convertView already has the right layout
		// because ListView recycles rows by the reported view type.
		if (convertView == null) {
			int layout = type == TYPE_SYSTEM ? R.layout.chat_item_system
					: type == TYPE_SEND ? R.layout.chat_item_send : R.layout.chat_item_receive;
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
		}
		IMessageInterface msg = getItem(position);
		TextView time = (TextView) convertView.findViewById(R.id.tv_time);
		// Example: messages at 10:00 and 10:04 share one time line, while one at 10:10 gets its
		// own because the gap is over TIME_GAP (300000 ms); a gap of exactly five minutes shows
		// none, and the first row always shows it.
		boolean showTime = position == 0 || msg.getTimestamp() - getItem(position - 1).getTimestamp() > TIME_GAP;
		time.setVisibility(showTime ? View.VISIBLE : View.GONE);
		time.setText(DateViewUtil.getTimeString(msg.getTimestamp(), mContext.getResources()));
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		if (type == TYPE_SYSTEM) {
			// System rows stop here, so their layout is never searched for a head, bodies or a
			// resend button.
			content.setText(ResourceUtil.getChatInfo(msg.getMsgtype(), msg.getMsgContent(), (int) content.getTextSize()));
			return convertView;
		}
		HeadView head = (HeadView) convertView.findViewById(R.id.tv_head_other);
		head.updateHead(msg.getSenderId(), ServiceManager.getInstance().getIFriendService().getUserNick(msg.getSenderId()),
				true, false);
		head.setTag(msg.getSenderId());
		head.setOnClickListener(mOnClick);
		head.setOnLongClickListener(mLongClick);
		Button resend = (Button) convertView.findViewById(R.id.btn_resend);
		// The null check lets a layout leave out btn_resend; where it exists it is visible only
		// for SENT_ERROR messages.
		if (resend != null) {
			resend.setVisibility(msg.getStatus() == IMessageInterface.SENT_ERROR ? View.VISIBLE : View.GONE);
			bind(resend, msg);
		}
		ImageView picture = (ImageView) convertView.findViewById(R.id.img_picture);
		ImageView gif = (ImageView) convertView.findViewById(R.id.gif_picture);
		ImageView video = (ImageView) convertView.findViewById(R.id.img_video);
		View audio = convertView.findViewById(R.id.line_audio);
		View location = convertView.findViewById(R.id.frame_location);
		// All six bodies are listed so the loop at the end can hide every one but the chosen body;
		// otherwise a recycled row would keep showing the previous message's body.
		View[] bodies = { content, picture, gif, video, audio, location };
		View body = content;
		switch (msg.getMsgtype()) {
			case IMessageInterface.TYPE_AUDIO:
				body = audio;
				bindAudio(convertView, msg, position);
				break;
			case IMessageInterface.TYPE_PICTURE:
				body = picture;
				bind(picture, msg);
				// A picture already saved is shown from its local file; otherwise the placeholder
				// stays until a later redraw finds the downloaded file.
				if (FileUtil.photoExist(msg.getMsgContent())) {
					String path = FileUtil.getFileByName(FileUtil.getPhotoName(msg.getMsgContent())).getAbsolutePath();
					ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), picture);
				} else {
					picture.setImageResource(R.drawable.chat_picture_default);
					download(msg);
				}
				break;
			case IMessageInterface.TYPE_VIDEO:
				body = video;
				bind(video, msg);
				if (!FileUtil.videoExist(msg.getMsgContent())) {
					download(msg);
				}
				break;
			case IMessageInterface.TYPE_LOCATION:
				body = location;
				bind(location, msg);
				((TextView) convertView.findViewById(R.id.tv_location)).setText(msg.getMsgContent().split(",")[0]);
				break;
			case IMessageInterface.TYPE_CLIENT_GIF:
				body = gif;
				bind(gif, msg);
				String radio = msg.getPhotoRadio();
				// The GIF name without ".gif" is looked up as a drawable; a null name or a lookup
				// result of 0 falls back to the default picture.
				int res = radio == null ? 0 : FileUtil.getDrawableId(radio.replace(".gif", ""), mContext);
				gif.setImageResource(res != 0 ? res : R.drawable.chat_picture_default);
				break;
			default:
				// Text and any type not handled above land here, and the padding for the row's
				// side is applied again on every bind.
				Rect pad = type == TYPE_SEND ? mSendWordPading : mReceiveWordPading;
				content.setPadding(pad.left, pad.top, pad.right, pad.bottom);
				content.setText(EmotionUtil.createRichText(msg.getMsgContent(), mContext, (int) content.getTextSize()));
				break;
		}
		for (View v : bodies) {
			v.setVisibility(v == body ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	private void bind(View v, IMessageInterface msg) {
		v.setTag(msg);
		v.setOnClickListener(mOnClick);
	}

	private void bindAudio(View row, IMessageInterface msg, int position) {
		ImageButton play = (ImageButton) row.findViewById(R.id.ibtn_play_pause);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.pb_audio);
		TextView duration = (TextView) row.findViewById(R.id.tv_duration);
		// Tagged with the list position rather than the message, so the click listener gets an
		// Integer from this button.
		play.setTag(position);
		play.setOnClickListener(mOnClick);
		duration.setText(mContext.getString(R.string.audio_duration, msg.getDuration()));
		String audioName = FileUtil.getAudioName(msg.getMsgContent());
		// Only the row whose file name and timestamp both match the player's current item is bound
		// to live progress; every other row is reset to the idle play icon, which also clears a
		// recycled row's playing state.
		if (mPlayWrapper != null && mPlayWrapper.sameFile(audioName) && mPlayWrapper.sameTimestamp(msg.getTimestamp())) {
			mPlayWrapper.updateContentView(progress, play, true, R.drawable.audio_play, R.drawable.audio_pause, duration);
		} else {
			play.setImageResource(R.drawable.audio_play);
			progress.setVisibility(View.GONE);
		}
		if (!FileUtil.audioExist(msg.getMsgContent())) {
			download(msg);
		}
	}

	/** A received file not on the device yet is fetched once; the service reports when it is done. */
	private void download(IMessageInterface msg) {
		// Skipped while paused, for this user's own messages, and for content already downloading,
		// so repeated getView calls on the same row start only one fetch.
		if (mPaused || msg.getSenderId() == mMyId
				|| ServiceManager.getInstance().getIImService().isDownloading(msg.getMsgContent())) {
			return;
		}
		ServiceManager.getInstance().getIImService().downloadFile(msg);
	}
}
