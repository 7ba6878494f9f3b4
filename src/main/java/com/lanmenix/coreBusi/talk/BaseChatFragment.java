/*
 * Abstract chat screen that loads a conversation's messages from the IM service, shows them
 * through a ChatAdapter that shares the `messages` list, and sends text, location, GIF, photo,
 * audio and video messages back through the same service. Subclasses supply the chat id, chat
 * type, background photo name and input buffer setup. Clicks on the input bar are posted to
 * `mUihandler`, which runs the toggles for the face, audio, media and keyboard panels in order.
 * Where the keyboard must close first, the handler delays the panel by 200 ms. Replies arrive
 * through `callback` and notifier events through `notify`, and both update the list on the UI
 * thread. `onCreateView` registers the notifiers and the location listener, and `onDestroyView`
 * removes them.
 */
package com.lanmenix.coreBusi.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.audio.RecordStatusCallback;
import com.dravivan.basePro.module.audio.RecorderPanel;
import com.dravivan.basePro.module.fhttp.FileProgress;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.photo.PhotoFragment;
import com.dravivan.basePro.module.video.VideoPlayActivity;
import com.dravivan.basePro.module.video.VideoRecordActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.ViewBGImageSetter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanmenix.bdmap.RMLocation;
import com.lanmenix.bdmap.RMLocationListener;
import com.lanmenix.bdmap.RMLocationManager;
import com.lanmenix.bdmap.RMMapManager;
import com.lanmenix.bdmap.RMMarker;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.coreBusi.talk.FaceContainer.GifFaceAdapter;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressLint("RtlHardcoded")
public abstract class BaseChatFragment extends PhotoFragment implements RecordStatusCallback, OnClickListener,
		JBusiCallback, JBusiNotifier, RMLocationListener {
	/**
	 * Log tag; `EXTRA_ID` and `EXTRA_CONDITION` are intent extra keys, and `getCondition` reads
	 * the second one from the hosting activity's intent.
	 */
	protected static final String TAG = BaseChatFragment.class.getSimpleName();
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_CONDITION = "EXTRA_CONDITION";
	/**
	 * Upper bound on typed text, enforced by the LengthFilter set on `etContent` in
	 * `onCreateView`.
	 */
	public static final int MAX_WORD_INPUT_LEN = 3000;
	/**
	 * `refreshData` loads no more pages once the list holds more than this many messages.
	 */
	protected static final int MAX_SIZE = 999;
	private int listHeight = 0;
	/**
	 * Codes from here to `FACE_CLICK` serve as `what` values for `mUihandler` or as activity
	 * request codes. `REQUEST_VIDEO` is only matched in `onActivityResult`, so sharing a value
	 * with a handler code does not clash.
	 */
	private static final int ARROW_CLICK = 1005;
	private static final int SEND_CLICK = 1004;
	private static final int INPUT_CLICK = 1003;
	private static final int POST_FACE = 1002;
	private static final int REQUEST_VIDEO = 1001;
	private static final int AUDIO_CLICK = 1006;
	private static final int MOVE_TO_BOTTOM = 1000;
	private static final int ON_RESUME = 1009;
	private static final int CONTEXTMENU_DELETEITEM = 1000;
	private static final int SHOW_AUDIO = 1007;
	private static final int SHOW_FUNCIONT = 1001;
	private static final int SOFT_INPUT_CHANGE = 1008;
	private static final int FACE_CLICK = 1010;
	private LinearLayout mediaPanel;
	private ImageButton ibtnArrow;
	private ImageButton audioTouch;
	private NotificationManager nm = null;
	protected EditText etContent;
	private Button btnSend;
	private FaceContainer faceContainer;
	private ImageButton ibtnFace;
	private PlayerWrapper playWrapper;
	/**
	 * Audio record panel, created in `onCreateView` with this fragment as its
	 * `RecordStatusCallback`.
	 */
	RecorderPanel recordWrapper;
	private View touchView;
	/**
	 * Adapter bound to `messages`, so every change to that list must be followed by
	 * `notifyDataSetChanged` on the UI thread.
	 */
	protected ChatAdapter adapter;
	private AtListener atListener;
	protected PullToRefreshListView lvMessages;
	/**
	 * Own user id, read in `initData` before the adapter is built so that `setMyId` gets the real
	 * value.
	 */
	int myId;
	/**
	 * True between `onResume` and `onPause`; `notify` toasts about new messages below the visible
	 * area only while this is set.
	 */
	private boolean mIsFroGround;
	/**
	 * Message list shared with the adapter, oldest first; `RefreshTask` prepends older pages and
	 * `callback`/`notify` append new ones.
	 */
	protected List<IMessageInterface> messages = new ArrayList<IMessageInterface>();

	/**
	 * True while the audio record panel is shown; `audioClick` uses it to decide between opening
	 * and closing the panel.
	 */
	private boolean isTouchViewOpen() {
		return touchView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Long-pressing an item whose tag holds a user id passes that id to `onAt`, which does nothing
	 * here unless a subclass overrides it.
	 */
	private OnLongClickListener longClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			Integer id = (Integer) v.getTag();
			onAt(id);
			return true;
		}
	};
	/**
	 * Scratch list for one page of older messages, filled by `RefreshTask` in the background and
	 * emptied again after it is merged.
	 */
	List<IMessageInterface> msgs = new ArrayList<IMessageInterface>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: `initData` sets `myId` and `initMessage` fills `messages` before the
		// adapter and the pull mode are set up from them.
		listHeight = screenHeight() - dp2px(50) - dp2px(60);
		playWrapper = new PlayerWrapper();
		initData();
		cancelNotify();
		initMessage();
		View view = inflater.inflate(R.layout.fragment_im, container, false);
		lvMessages = (PullToRefreshListView) view.findViewById(R.id.lv_msg);
		lvMessages.setShowIndicator(false);
		// With fewer than 10 messages at start there is no older page to pull for, so
		// pull-to-refresh is turned off.
		if (messages.size() < 10) {
			lvMessages.setMode(Mode.DISABLED);
		}
		adapter = new ChatAdapter(getActivity());
		// 绑定数据视图
		adapter.setmOnClick(mClick);
		adapter.setmLongClick(longClick);
		adapter.setMyId(myId);
		adapter.setPlayWrapper(playWrapper);
		adapter.setMessages(messages);
		adapter.setmSendWordPading(new Rect(dp2px(8), dp2px(6), dp2px(18), dp2px(6)));
		adapter.setmReceiveWordPading(new Rect(dp2px(18), dp2px(6), dp2px(8), dp2px(6)));
		lvMessages.setAdapter(adapter);
		lvMessages.getRefreshableView().setOnCreateContextMenuListener(this);
		lvMessages.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull starts a new RefreshTask, which loads the previous page from the
				// current list size and prepends it.
				new RefreshTask().execute();
			}
		});
		btnSend = (Button) view.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		etContent = (EditText) view.findViewById(R.id.et_content);
		etContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_WORD_INPUT_LEN) });
		etContent.setOnClickListener(this);
		addTextWatcher();
		// 底部功能菜单
		mediaPanel = (LinearLayout) view.findViewById(R.id.line_more);
		// Media panel height is 4/7 of the screen width plus 1, in integer math; a 1080 px width
		// gives 4320/7 = 617, so 618 px. The audio touch view below gets the same height.
		mediaPanel.getLayoutParams().height = screenWidth() * 4 / 7 + 1;
		ibtnArrow = (ImageButton) view.findViewById(R.id.ibtn_arrow);
		ibtnArrow.setOnClickListener(this);
		// audio
		audioTouch = (ImageButton) view.findViewById(R.id.ibtn_audio);
		audioTouch.setOnClickListener(this);
		View audioContainer = inflater.inflate(R.layout.include_audio_record_panel, null);
		touchView = view.findViewById(R.id.view_touch);
		touchView.setBackgroundColor(0xfff5f5f7);
		touchView.getLayoutParams().height = screenWidth() * 4 / 7 + 1;
		// The record panel uses the time label and record button found inside `touchView`, so the
		// touch view must be looked up first.
		recordWrapper = new RecorderPanel(getActivity(), audioContainer,
				(TextView) touchView.findViewById(R.id.tv_time),
				(ImageButton) touchView.findViewById(R.id.ibtn_audio_record), R.drawable.audio_pop,
				R.drawable.audio_press);
		// 监听器
		recordWrapper.setCallback(this);
		view.findViewById(R.id.ibtn_camera).setOnClickListener(this);
		view.findViewById(R.id.ibtn_picture).setOnClickListener(this);
		view.findViewById(R.id.ibtn_vcamera).setOnClickListener(this);
		// face
		faceContainer = new FaceContainer(getActivity().getBaseContext(), view.findViewById(R.id.face_container),
				etContent, screenWidth());
		faceContainer.setOnItemClickListener(mGifFaceClick);
		ibtnFace = (ImageButton) view.findViewById(R.id.ibtn_face);
		ibtnFace.setOnClickListener(this);
        setMessageScroll();
		view.findViewById(R.id.ibtn_vchat).setOnClickListener(this);
		// Scrolls to the newest message after 200 ms, giving the list time to lay out first.
		mUihandler.sendEmptyMessageDelayed(MOVE_TO_BOTTOM, 200);
		registNotify();
		// Registers for location updates, which fill `location` and are needed before a location
		// message can be sent.
		RMLocationManager.getInstance().addListener(this);
		RMLocationManager.getInstance().start();
		setInputBuffer();
		return view;
	}

	/**
	 * Toggles the audio panel. When closing it, focus and the keyboard go back to the text box.
	 * When opening it while the keyboard is up, the keyboard is hidden and SHOW_AUDIO is posted
	 * 200 ms later so that the panel opens after the keyboard is gone.
	 */
	private void audioClick() {
		hideFunction();
		hideFace();
		if (isTouchViewOpen()) {
			closeTouchView();
			etContent.requestFocus();
			showSoftKeyboard();
		} else {
			if (isSoftShowing()) {
				hideSoftKeyboard();
				mUihandler.sendEmptyMessageDelayed(SHOW_AUDIO, 200);
			} else {
				openTouchView();
				mUihandler.sendEmptyMessageDelayed(MOVE_TO_BOTTOM, 50);
			}
		}
	}

	protected String getCondition() {
		return getActivity().getIntent().getStringExtra(EXTRA_CONDITION);
	}

	/**
	 * Can be called off the UI thread; it only posts SOFT_INPUT_CHANGE, with arg1 set to 1 when
	 * the keyboard is shown, and only that value closes the other panels.
	 */
	public void notifySizeChange(boolean isSoftShow) {
		LogUtil.d(TAG, "notifySizeChange isSoftShow " + isSoftShow);
		Message msg = mUihandler.obtainMessage();
		msg.what = SOFT_INPUT_CHANGE;
		msg.arg1 = isSoftShow ? 1 : 0;
		mUihandler.sendMessage(msg);
	}

	private void initData() {
		myId = ServiceManager.getInstance().getIAuthService().getSelfId();
	}

	// 发送文本消息
	private void sendWord(String content) {
		ServiceManager.getInstance().getIImService()
				.sendWordMessage(content, getChatId(), getChatType(), this);
	}

	/**
	 * Loads the page before the current list into `msgs`, using `messages.size()` as the offset;
	 * with a search condition it maps the condition text to a message type. Text that matches none
	 * of the four search strings leaves the type at -1.
	 */
	private void refreshData() {
		if (messages.size() <= MAX_SIZE) {
			String condition = getCondition();
			if (TextUtils.isEmpty(condition)) {
				ServiceManager.getInstance().getIImService()
						.queryMessageByChatId(getChatId(), msgs, messages.size(), getChatType());
			} else {
				int messageType = -1;
				if (getString(R.string.search_video).equals(condition)) {
					messageType = 3;
				} else if (getString(R.string.search_audio).equals(condition)) {
					messageType = 1;
				} else if (getString(R.string.search_picture).equals(condition)) {
					messageType = 2;
				} else if (getString(R.string.search_location).equals(condition)) {
					messageType = 5;
				}
				ServiceManager.getInstance().getIImService()
						.queryMessageByChatId(getChatId(), msgs, messages.size(), condition, messageType, getChatType());
			}
		}
	}

	abstract String getChatId();

	abstract int getChatType();

	// 初始化消息
	private void initMessage() {
		String condition = getCondition();
		if (TextUtils.isEmpty(condition)) {
			ServiceManager.getInstance().getIImService()
					.queryMessageByChatId(getChatId(), messages, messages.size(), getChatType());
		} else {
			int messageType = -1;
			if (getString(R.string.search_video).equals(condition)) {
				messageType = 3;
			} else if (getString(R.string.search_audio).equals(condition)) {
				messageType = 1;
			} else if (getString(R.string.search_picture).equals(condition)) {
				messageType = 2;
			} else if (getString(R.string.search_location).equals(condition)) {
				messageType = 5;
			}
			ServiceManager.getInstance().getIImService()
					.queryMessageByChatId(getChatId(), messages, messages.size(), condition, messageType, getChatType());
		}
	}

	// 重置UI
	public void resetUI() {
		messages.clear();
		adapter.notifyDataSetChanged();
	}
	/**
	 * 手指抬起时收起键盘及各面板，滚动时更新语音播放位置
	 */
	private void setMessageScroll() {
		// Returns false so the list still gets the touch and scrolls; on finger up the keyboard
		// and all panels are closed.
		lvMessages.getRefreshableView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					hideSoftKeyboard();
					hideFace();
					hideFunction();
					closeTouchView();
				}
				return false;
			}
		});
		lvMessages.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Passes the visible range shifted down by one; first 5 and count 4 give 4 to 8.
				playWrapper.updatePosition(firstVisibleItem - 1, firstVisibleItem + visibleItemCount - 1);
			}
		});
	}

	/**
	 * Appends the chosen nickname with a trailing space after an '@' has started the at-flow.
	 */
	public void onAtBack(String nick) {
		etContent.append(nick + " ");
	}

	private void doAt() {
		if (atListener != null) {
			atListener.atAction();
		}
	}

	private void addTextWatcher() {
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Takes only the newly inserted characters, so the at-flow starts only when
				// exactly "@" is inserted; pasting "@abc" does not trigger it.
				String change = s.toString().substring(start, start + count);
				if ("@".equals(change)) {
					doAt();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button replaces the media arrow whenever the box holds any text,
				// including whitespace only; `SEND_CLICK` still ignores blank text.
				String content = s.toString();
				if (btnSend != null) {
					if (!TextUtils.isEmpty(content)) {
						btnSend.setVisibility(View.VISIBLE);
						ibtnArrow.setVisibility(View.GONE);
					} else {
						btnSend.setVisibility(View.GONE);
						ibtnArrow.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_arrow) {
			isSoftShowing();
			mUihandler.sendEmptyMessage(ARROW_CLICK);
		} else if (v.getId() == R.id.btn_send) {
			mUihandler.sendEmptyMessage(SEND_CLICK);
		} else if (v.getId() == R.id.et_content) {
			mUihandler.sendEmptyMessage(INPUT_CLICK);
		} else if (v.getId() == R.id.ibtn_camera) {
			takePhoto();
		} else if (v.getId() == R.id.ibtn_picture) {
			choosePhoto();
		} else if (v.getId() == R.id.ibtn_face) {
			mUihandler.sendEmptyMessage(FACE_CLICK);
		} else if (v.getId() == R.id.ibtn_vcamera) {
			vcameraClick();
		} else if (v.getId() == R.id.ibtn_vchat) {
			// Builds "address,lat,lon" with `Locale.US` so decimals use dots, and replaces commas
			// in the address with spaces so `onLocationClick` can split on commas. For example "A,
			// B" gives "A  B,31.230000,121.470000".
			if (location != null && !TextUtils.isEmpty(location.getAddress())) {
				String content = String.format(Locale.US, "%s,%f,%f", location.getAddress().replace(",", " "),
						location.getLatitude(), location.getLongitude());
				sendLocation(content);
			} else {
				showAlertConfirmTip(getString(R.string.no_location), null);
			}
		} else if (v.getId() == R.id.ibtn_audio) {
			mUihandler.sendEmptyMessage(AUDIO_CLICK);
		}
	}

	protected void sendLocation(String content) {
		ServiceManager.getInstance().getIImService()
				.sendLocationMessage(content, getChatId(), getChatType(), this);
	}

	/**
	 * Names the video file after the current time and starts recording; the result returns through
	 * `onActivityResult` with REQUEST_VIDEO.
	 */
	private void vcameraClick() {
		String fname = FileUtil.getVideoName(String.valueOf(DateUtil.currentTime()));
		String path = FileUtil.getFileByName(fname).getAbsolutePath();
		VideoRecordActivity.actionLuanch(this, path, REQUEST_VIDEO);
	}

	private void moveToBottom() {
		if (adapter != null && messages.size() > 0) {
			// Selecting the position equal to the item count scrolls past the end, which shows the
			// last row.
			lvMessages.getRefreshableView().setSelection(lvMessages.getRefreshableView().getCount());
		}
	}

	/**
	 * Opens the photo viewer on every picture in this chat, starting at the tapped one.
	 */
	public void onPictureClick(View v) {
		IMessageInterface message = (IMessageInterface) v.getTag();
		if (!isInvalid()) {
			ArrayList<String> files = new ArrayList<String>();
			int ret = queryPictures(files, message.getMsgContent());
			PhotoDisplayActivity.actionLuanch(getActivity(), ret, files,String.valueOf(1));
		}
	}

	/**
	 * Loads older messages off the UI thread and merges them on it; it writes to `msgs` in the
	 * background and to `messages` only in `onPostExecute`.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			msgs.clear();
			refreshData();
			// Sorts the page by ascending timestamp so that prepending keeps `messages` oldest
			// first.
			Collections.sort(msgs, new Comparator<IMessageInterface>() {
				@Override
				public int compare(IMessageInterface message, IMessageInterface message2) {
					if (message.getTimestamp() > message2.getTimestamp()) {
						return 1;
					}
					return (message.getTimestamp() < message2.getTimestamp()) ? -1 : 0;
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			lvMessages.onRefreshComplete();
			// Inserts the page at the front and selects its last item, which keeps the row that
			// was on top in view instead of jumping to the top.
			messages.addAll(0, msgs);
			adapter.notifyDataSetChanged();
			if (msgs.size() > 0) {
				lvMessages.getRefreshableView().setSelection(msgs.size() - 1);
			}
			// A page shorter than 10 means no more history, so pulling is turned off.
			if (msgs.size() < 10) {
				lvMessages.setMode(Mode.DISABLED);
			}
			msgs.clear();
			super.onPostExecute(result);
		}

	}

	/**
	 * Fills `files` with the chat's picture ids and returns the index of `curPitureId`; if it is
	 * not found the viewer starts at 0.
	 */
	private int queryPictures(List<String> files, String curPitureId) {
		ServiceManager.getInstance().getIImService()
				.queryPicturesByChatId(getChatId(), files, getChatType());
		int ret = 0;
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).equals(curPitureId)) {
				ret = i;
				break;
			}
		}
		return ret;

	}

    protected void onAt(int userId) {
    }

	/**
	 * If the video file is absent, a toast says whether it is still downloading or missing.
	 * Otherwise playback starts, and `equal` is true only when the stored zoom size is square; a
	 * null size leaves it false.
	 */
	public void onVideoClick(View v) {
		IMessageInterface msg = (IMessageInterface) v.getTag();
		if (!FileUtil.videoExist(msg.getMsgContent())) {
			if (!ServiceManager.getInstance().getIImService().isDownloading(msg.getMsgContent()))
				Toast.makeText(getActivity().getBaseContext(), R.string.video_not_exist, Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(getActivity().getBaseContext(), R.string.video_downloading, Toast.LENGTH_SHORT)
						.show();
			return;
		}
		String fname = FileUtil.getVideoName(msg.getMsgContent());
		String path = FileUtil.getFileByName(fname).getAbsolutePath();
		int[] size = FileUtil.getZoomSizeById(msg.getMsgContent());
		boolean equal = false;
		if (size != null) {
			if (size[0] == size[1]) {
				equal = true;
			} else {
				equal = false;
			}
		}
		VideoPlayActivity.actionLuanch(getActivity(), path, equal);
	}

	public void onResendClick(View v) {
		IMessageInterface message = (IMessageInterface) v.getTag();
		ServiceManager.getInstance().getIImService().reSendMessage(message, this);
	}

	public void onLocationClick(View v) {
		IMessageInterface msg = (IMessageInterface) v.getTag();
		// Expects the "address,lat,lon" format built in `onClick`; the first three comma-separated
		// fields become the marker text and coordinates.
		String[] strings = msg.getMsgContent().split(",");
		String Latitude = strings[1];
		String Longitude = strings[2];
		RMMarker marker = new RMMarker();
		RMLocation loc = new RMLocation();
		loc.setLatitude(Double.valueOf(Latitude));
		loc.setLongitude(Double.valueOf(Longitude));
		loc.setAddress(strings[0]);
		marker.setmText(strings[0]);
		marker.setmLoc(loc);
		RMMapManager.getInstance().init(getActivity().getApplicationContext());
		RMMapManager.getInstance().showBDMap(getActivity().getApplicationContext(), marker,
				getActivity().getResources().getString(R.string.str_location));
	}

	/**
	 * The view tag is an index into `messages`. Tapping the item already loaded in the player
	 * (same file and timestamp) toggles play and stop; any other item is loaded and started. The
	 * redraw updates the play icons.
	 */
	public void onAudioClick(View v) {
		int position = (Integer) v.getTag();
		IMessageInterface msg = messages.get(position);
		if (!FileUtil.audioExist(msg.getMsgContent())) {
			if (!ServiceManager.getInstance().getIImService().isDownloading(msg.getMsgContent()))
				Toast.makeText(getActivity().getBaseContext(), R.string.audio_not_exist, Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(getActivity().getBaseContext(), R.string.audio_downloading, Toast.LENGTH_SHORT)
						.show();
		} else {
			String audioName = FileUtil.getAudioName(msg.getMsgContent());
			if (playWrapper.sameFile(audioName) && playWrapper.sameTimestamp(msg.getTimestamp())) {
				if (playWrapper.isPlaying(audioName)) {
					playWrapper.stopPlay();
				} else {
					playWrapper.startPlay();
				}
			} else {
				playWrapper.updateContent(audioName, position, msg.getTimestamp());
				playWrapper.startPlay();
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void setAtAction(AtListener listener) {
		atListener = listener;
	}

	@Override
	protected void addAction(IntentFilter filter) {
	}

	abstract void setInputBuffer();

	private void cancelNotify() {
		if (nm == null) {
			nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Cancels the notification posted under the id `R.id.lv_msg`, clearing it when the chat is
		// opened.
		nm.cancel(R.id.lv_msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; the superclass is called only in that case.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_VIDEO) {
				LogUtil.d(TAG, "end record 3");
				long duration = data.getLongExtra("duration", 0);
				String path = data.getStringExtra("path");
				handleVideoRecordBack(duration, path);
				LogUtil.d(TAG, "end record 4");
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onChooseMultiPicPrepareOk(List<String> picPaths) {
		for (int i = 0; i < picPaths.size(); i++) {
			confirmImageChoose(picPaths.get(i));
		}
	}

	protected void confirmImageChoose(String path) {
		copyPhoto(path);
	}

	/**
	 * Converts milliseconds to whole seconds, rounding up: 1500 ms gives 1499/1000+1 = 2 and 1000
	 * ms gives 1. Because integer division truncates toward zero, 0 ms gives 0+1 = 1.
	 */
	private void handleVideoRecordBack(long duration, String path) {
		FileParam initParam = new FileParam();
		initParam.setFileType(3);
		// 毫秒向上取整为秒
		duration = (duration - 1) / 1000 + 1;
		initParam.setDuration((int) duration);
		initParam.setFileName(FileUtil.getFileNameByRoute(path));
		getFileParam(initParam);
	}

	/**
	 * Sends the cropped photo as a media message with file type 1, named by `getInitPath`.
	 */
	@Override
	protected void onCropComplete() {
		FileParam initParam = new FileParam();
		initParam.setFileType(1);
		String initPath = getInitPath();
		initParam.setFileName(initPath);
		getFileParam(initParam);
	}

	/**
	 * Every media send goes through here with this fragment as the callback, so the sent message
	 * comes back through `callback`.
	 */
	private void getFileParam(FileParam initParam) {
		ServiceManager.getInstance().getIImService()
				.sendMediaMessage(initParam, getChatId(), getChatType(), this);
	}

	@Override
	public void onPause() {
		mIsFroGround = false;
		setMsgRead();
		super.onPause();
		adapter.onPause();
		playWrapper.release();
	}

	@Override
	public void onDestroyView() {
		hideSoftKeyboard();
		if (etContent.isFocused() || etContent.hasFocus()) {
			etContent.clearFocus();
		}
		unRegistNotifier();
		recordWrapper.release();
		playWrapper.release();
		faceContainer.release();
		messages.clear();
		RMLocationManager.getInstance().removeListener(this);
		super.onDestroyView();
	}

	private class GifFaceClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Acts only on items from a GifFaceAdapter and sends the chosen GIF with the adapter's
			// id and a fallback text.
			if (parent.getAdapter() instanceof GifFaceAdapter) {
				GifFaceAdapter adapter = (GifFaceAdapter) parent.getAdapter();
				String str = (String) adapter.getItem(position);
				ServiceManager.getInstance().getIImService()
						.sendGifMessage(str, adapter.getvId(), getResources().getString(R.string.other_message_tip),
								getChatId(), getChatType(), BaseChatFragment.this);
			}
		}
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		location = new RMLocation(bdLocation);
	}

	protected RMLocation location;

	/**
	 * Registers for three notify ids handled by `notify`; `unRegistNotifier` must remove the same
	 * three.
	 */
	protected void registNotify() {
		ServiceManager.getInstance().getIImService().registNotifier(6361856, this);
		ServiceManager.getInstance().getIImService().registNotifier(6362112, this);
		ServiceManager.getInstance().getIImService().registNotifier(6362368, this);
	}

	protected void unRegistNotifier() {
		ServiceManager.getInstance().getIImService().unRegistNotifier(6361856, this);
		ServiceManager.getInstance().getIImService().unRegistNotifier(6362112, this);
		ServiceManager.getInstance().getIImService().unRegistNotifier(6362368, this);
	}

	@Override
	public void handleRecordEnd(String fileName, long duration) {
		if (duration == -1) {
			return;
		}
		if (duration < 1) {
			Toast.makeText(getActivity().getBaseContext(), R.string.audio_record_too_short, Toast.LENGTH_LONG)
					.show();
		} else {
			FileParam initParam = new FileParam();
			initParam.setFileType(2);
			initParam.setFileName(fileName);
			initParam.setDuration((int) duration);
			getFileParam(initParam);
		}
	}

	@Override
	public void onRecordStart() {
		if (playWrapper != null) {
			playWrapper.stopPlay();
		}
	}

	@Override
	public void callback(final Object object, int serviceId, int funcId, int errorDesc) {
		LogUtil.d(TAG, "callback funcId=" + Integer.toHexString(funcId) + " data: " + object);
		if (isInvalid())
			return;
		if (0x610100 == (0x610100 & funcId)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messages.add((IMessageInterface) object);
					adapter.notifyDataSetChanged();
					moveToBottom();
				}
			});
		} else if (0x610200 == (0x610200 & funcId)) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void handleFileProgressNotify(FileProgress progress) {
		for (int i = 0; i < messages.size(); i++) {
			IMessageInterface message = messages.get(i);
			if (progress.getFileId().equals(message.getMsgContent())) {
				message.setProgress(progress.getProgress());
				break;
			}
		}
	}



    @Override
	public void notify(final Object object, int serviceId, int notifyId) {
		if (object == null) {
			return;
		}

		if (6362368 == notifyId) {
			handleFileMessageResult((IMessageInterface) object);
		} else {
			final IMessageInterface imsg = (IMessageInterface) object;
			if (isChating(imsg)) {
				mUihandler.post(new Runnable() {
					@Override
					public void run() {
						messages.add(imsg);
						adapter.notifyDataSetChanged();
						if (messages.size() > 0
								&& lvMessages.getRefreshableView().getLastVisiblePosition() == messages.size()) {
							moveToBottom();
						} else if (mIsFroGround) {
							Toast.makeText(getActivity(), R.string.under_new_msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	/**
	 * A result whose content equals the own id or the chat id only triggers a redraw. Otherwise
	 * the first equal message in the list gets progress -1 and the result's status.
	 */
	private void handleFileMessageResult(final IMessageInterface message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMessageInterface imsg = message;
				if (imsg.getMsgContent().equals(String.valueOf(myId))
						|| imsg.getMsgContent().equals(String.valueOf(getChatId()))) {
					adapter.notifyDataSetChanged();
					return;
				}
				for (int i = 0; i < messages.size(); i++) {
					IMessageInterface tmsg = messages.get(i);
					if (imsg.equals(tmsg)) {
						tmsg.setProgress(-1);
						tmsg.setStatus(imsg.getStatus());
						adapter.notifyDataSetChanged();
						break;
					}

				}
			}
		});
	}

	/**
	 * Matches incoming messages against this screen's chat id.
	 */
	boolean isChating(IMessageInterface imsg) {
		return getChatId().equals(imsg.getChatId());
	}

	boolean setMsgRead() {
		ServiceManager.getInstance().getIImService().setMessageReadByChatId(getChatId(), getChatType());
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		location = RMLocationManager.getInstance().getCurrentLocation();
		mIsFroGround = true;
		String backgroundId = getBackgroundPhotoName();
		String fileName = FileUtil.getPhotoName(backgroundId);
		View view = getActivity().getWindow().getDecorView();
		if (FileUtil.exist(fileName)) {
			ViewBGImageSetter setter = new ViewBGImageSetter(view);
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(FileUtil.getFileByName(fileName).getAbsolutePath()), setter);
		} else {
			view.setBackgroundColor(getResources().getColor(R.color.body_bg));
		}
		adapter.onResume();
	}

	private OnClickListener mClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.tv_head_other == v.getId()) {
				// Resolves the tapped user from the full user table, then the temporary table, and
				// finally from a bare entity holding only the id, so the contact screen always
				// gets a user.
				int userId = (Integer) v.getTag();
				UserEntity user = UserTable.getInstance().queryUserDetail(userId);
				if (user == null) {
					user = TmpUserTable.getInstance().queryBaseInfo(userId);
				}
				if (user == null) {
					user = new UserEntity();
					user.setUserId(userId);
				}
				ContactInfoActivity.actionLuanch(getActivity(), user);
			} else if (R.id.ibtn_play_pause == v.getId()) {
				onAudioClick(v);
			} else if (R.id.frame_location == v.getId()) {
				onLocationClick(v);
			} else if (R.id.btn_resend == v.getId()) {
				onResendClick(v);
			} else if (R.id.img_picture == v.getId()) {
				onPictureClick(v);
			} else if (R.id.gif_picture == v.getId()) {
				onPictureClick(v);
			} else if (R.id.img_video == v.getId()) {
				onVideoClick(v);
			}
		}
	};

	abstract String getBackgroundPhotoName();


	/**
	 * Runs the input bar actions on the main thread in the order they were posted; delayed
	 * messages let the keyboard finish hiding before a panel opens.
	 */
	protected Handler mUihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case INPUT_CLICK:
					onInputPanelView();
					break;
				case AUDIO_CLICK:
					audioClick();
					break;
				case SHOW_FUNCIONT:
					showFunction();
					mUihandler.sendEmptyMessageDelayed(MOVE_TO_BOTTOM, 50);
					break;
				case POST_FACE:
					showFace();
					mUihandler.sendEmptyMessageDelayed(MOVE_TO_BOTTOM, 50);
					break;
				case FACE_CLICK:
					faceClick();
					break;
				case SEND_CLICK:
					// Blank or whitespace-only text is ignored; the box is cleared before sending,
					// and the untrimmed text is sent.
					String content = etContent.getText().toString();
					if (TextUtils.isEmpty(content.trim())) {
						return;
					}
					etContent.setText("");
					hideFace();
					sendWord(content);
					break;
				case ARROW_CLICK:
					arrowClick();
					break;
				case MOVE_TO_BOTTOM:
					moveToBottom();
					break;
                case SHOW_AUDIO:
                    openTouchView();
                    mUihandler.sendEmptyMessageDelayed(MOVE_TO_BOTTOM, 50);
                    break;
				case SOFT_INPUT_CHANGE:
					if (1 == msg.arg1) {
						onInputPanelView();
					}
					break;
			}
			super.handleMessage(msg);
		}
    };

	private GifFaceClickListener mGifFaceClick = new GifFaceClickListener();

	/**
	 * Closes the face, media and audio panels when the keyboard takes over, then scrolls to the
	 * bottom.
	 */
	private void onInputPanelView() {
		hideFace();
		hideFunction();
		closeTouchView();
		mUihandler.sendEmptyMessageDelayed(MOVE_TO_BOTTOM, 50);
	}

	/**
	 * Closes every panel first so only the media panel is open; the arrow icon changes to a
	 * keyboard to show that the next tap returns to typing.
	 */
	private void showFunction() {
		hideFace();
		hideFunction();
		closeTouchView();
		ibtnArrow.setImageResource(R.drawable.icon_func_keyboard);
		mediaPanel.setVisibility(View.VISIBLE);
		etContent.requestFocus();
	}

	private void hideFunction() {
		ibtnArrow.setImageResource(R.drawable.icon_func_add);
		mediaPanel.setVisibility(View.GONE);
	}

	private void openTouchView() {
		touchView.setVisibility(View.VISIBLE);
		audioTouch.setImageResource(R.drawable.icon_func_keyboard);
		etContent.requestFocus();
	}

	private void closeTouchView() {
		touchView.setVisibility(View.GONE);
		audioTouch.setImageResource(R.drawable.icon_func_audio);
	}

	private void hideFace() {
		faceContainer.hideFace();
		ibtnFace.setImageResource(R.drawable.icon_func_face);
	}

	private void showFace() {
		faceContainer.showFace();
		ibtnFace.setImageResource(R.drawable.icon_func_keyboard);
		etContent.requestFocus();
	}

	/**
	 * Same toggle pattern as `audioClick` for the face panel, using POST_FACE after hiding the
	 * keyboard.
	 */
	private void faceClick() {
		hideFunction();
		closeTouchView();
		if (faceContainer.isShow()) {
			hideFace();
			etContent.requestFocus();
			showSoftKeyboard();
		} else {
			if (isSoftShowing()) {
				hideSoftKeyboard();
				mUihandler.sendEmptyMessageDelayed(POST_FACE, 200);
			} else {
				showFace();
				mUihandler.sendEmptyMessageDelayed(MOVE_TO_BOTTOM, 50);
			}
		}

	}

	/**
	 * Same toggle pattern for the media panel, using SHOW_FUNCIONT after hiding the keyboard.
	 */
	private void arrowClick() {
		hideFace();
		closeTouchView();
		if (mediaPanel.getVisibility() == View.VISIBLE) {
			hideFunction();
			etContent.requestFocus();
			showSoftKeyboard();
		} else {
			if (isSoftShowing()) {
				hideSoftKeyboard();
				mUihandler.sendEmptyMessageDelayed(SHOW_FUNCIONT, 200);
			} else {
				showFunction();
				mUihandler.sendEmptyMessageDelayed(MOVE_TO_BOTTOM, 50);
			}
		}

	}
}
