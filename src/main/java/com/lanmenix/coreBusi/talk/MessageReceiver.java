/*
 * Turns messaging broadcasts into status-bar notifications while the app is in the background.
 * onReceive drops intents whose product id differs from Resource.PRODUCT_ID. It then removes any
 * queued message of either kind and queues the chat message or school chat box on a shared static
 * Handler with a delay. The Handler builds the notification through showInstantMessageNotification
 * or showSchoolNotification. Both post under one id, so a newer notification replaces the older
 * one of either kind.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.GroupTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.ConstantDefine;
import com.lanmenix.util.LogUtil;
import com.dravivan.mainPro.DravivanApplication;

public class MessageReceiver extends BroadcastReceiver {

	private static final int MESSAGE_NOTIFY = 1000;
	private static final int SCHOOL_NOTIFY = 1010;

	/**
	 * A broadcast arriving within 200 ms of an earlier one removes the earlier pending message.
	 * Only the last of a burst is shown, 200 ms after it arrives.
	 */
	private static final long NOTIFY_MESSAGE_DELAY = 200;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Written as PRODUCT_ID.equals(extra), so a missing extra (null) is also rejected.
		if(!Resource.PRODUCT_ID.equals(intent.getStringExtra("EXTRA_PRODUCTID"))){
			return;
		}

		// 16dp in pixels
		if(mWh == 0){
			float density = context.getResources().getDisplayMetrics().density;
			// Computed once and cached in the static mWh. For density 2.0, 16 × 2.0 + 0.5 = 32.5,
			// which truncates to 32 px; for density 1.5, 24.5 truncates to 24.
			mWh = (int)(16*density + 0.5f);
		}

		if ("com.dravivan.basePro.service.ACTION_MESSAGE".equals(intent.getAction())) {
			if (DravivanApplication.isBackGround(context)) {

				// only the latest pending notification is shown
				mHandle.removeMessages(SCHOOL_NOTIFY);
				mHandle.removeMessages(MESSAGE_NOTIFY);

				Message msg = mHandle.obtainMessage(MESSAGE_NOTIFY);
				msg.obj = intent
						.getSerializableExtra("EXTRA_INSTANTMESSAGE");
				mHandle.sendMessageDelayed(msg, NOTIFY_MESSAGE_DELAY);

			}
		} else {

			if ("com.dravivan.basePro.service.ACTION_school".equals(intent.getAction())) {
				if (DravivanApplication.isBackGround(context)) {
					mHandle.removeMessages(SCHOOL_NOTIFY);
					mHandle.removeMessages(MESSAGE_NOTIFY);

					Message msg = mHandle.obtainMessage(SCHOOL_NOTIFY);
					msg.obj = intent
							.getSerializableExtra("ENTRY");
					mHandle.sendMessageDelayed(msg, NOTIFY_MESSAGE_DELAY);

				}
			}
		}
	}

	/**
	 * Pixel size passed to ResourceUtil.getChatInfo for notification text; it stays zero until the
	 * first accepted broadcast.
	 */
	static int mWh;

	/**
	 * Static, so every onReceive shares one queue when cancelling and posting. The no-argument
	 * constructor binds it to the looper of the thread that first loads this class.
	 */
	static Handler mHandle = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case SCHOOL_NOTIFY:
					ChatBox cb = (ChatBox) msg.obj;
					showSchoolNotification(ServiceManager.getInstance()
							.getContext(), cb);
					LogUtil.d(MessageReceiver.class.getSimpleName(),
							"SCHOOL_NOTIFY");
					break;
				case MESSAGE_NOTIFY:
					IMessageInterface im = (IMessageInterface) msg.obj;
					showInstantMessageNotification(ServiceManager.getInstance()
							.getContext(), im);
					LogUtil.d(MessageReceiver.class.getSimpleName(),
							"MESSAGE_NOTIFY");
					break;
			}

			super.dispatchMessage(msg);
		}
	};

	private static void showSchoolNotification(Context context, ChatBox cb) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Clears whatever notification sits under the shared id, chat or school, before the new
		// one is built.
		nm.cancel(R.id.lv_msg);

		Notification notification = new Notification();
		notification.icon = R.drawable.icon_logo;
		notification.tickerText = context.getString(R.string.new_message);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.message_notify_view);
		notification.contentView = contentView;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Sound or vibration is added only when the chat-box service reports the chat as not
		// no-bother; otherwise the notification posts silently.
		if (!ServiceManager.getInstance().getChatBoxService()
				.isNobother(cb.getChatId(), cb.getChatType())) {
			addSound(notification, context);
		}

		Intent intent = null;
		// Types 6 to 9 open the activity from createSchoolIntent, with the type as an extra, and
		// type 11 opens the one from createOrgPopIntent. Any other type leaves intent null. Type 6
		// puts fixed text in the body and type 9 puts the chat id there.
		switch (cb.getChatType()) {
			case 6:
				intent = createSchoolIntent(context, cb.getChatType());
				contentView.setTextViewText(R.id.tv_title,
						context.getString(R.string.str_homework_msg));
				contentView.setTextViewText(R.id.tv_content,
						context.getString(R.string.str_homework_msg));
				break;
			case 7:
				intent = createSchoolIntent(context, cb.getChatType());
				contentView.setTextViewText(R.id.tv_title,
						context.getString(R.string.str_notice_msg));
				contentView
						.setTextViewText(R.id.tv_content, cb.getChatContent());
				break;
			case 8:
				intent = createSchoolIntent(context, cb.getChatType());
				contentView.setTextViewText(R.id.tv_title,
						context.getString(R.string.str_active_msg));
				contentView
						.setTextViewText(R.id.tv_content, cb.getChatContent());
				break;
			case 9:
				intent = createSchoolIntent(context, cb.getChatType());
				contentView.setTextViewText(R.id.tv_title,
						context.getString(R.string.str_remind_msg));
				contentView.setTextViewText(R.id.tv_content, cb.getChatId());
				break;
			case 11:
				intent = createOrgPopIntent(context, cb.getChatType());
				contentView.setTextViewText(R.id.tv_title,
						context.getString(R.string.str_msg_orgpop));
				contentView
						.setTextViewText(R.id.tv_content, cb.getChatContent());
				break;
			default:
				break;
		}

		// Intent is also null when the target class cannot be loaded; the earlier notification
		// then stays cancelled and no new one appears.
		if (intent != null) {
			PendingIntent pt = PendingIntent.getActivity(context,
					R.id.tv_msg, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = pt;
			nm.notify(R.id.lv_msg, notification);
		}
	}

	/**
	 * Resolves the target activity by name at runtime and returns null if the class is absent;
	 * otherwise it sets IS_POP_PUSH to true.
	 */
	private static Intent createOrgPopIntent(Context context, int type) {

		String aname = "com.dravivan.org.OrgContentListActivity";
		Intent intent = null;
		Class<?> pushlist = null;
		try {
			pushlist = Class.forName(aname);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (pushlist != null) {
			intent = new Intent(context, pushlist);
			intent.putExtra("IS_POP_PUSH", true);
		}

		return intent;

	}

	/**
	 * Same runtime lookup for the school push activity, storing the chat type under TYPE; it logs
	 * the exception and returns null when the class is absent.
	 */
	private static Intent createSchoolIntent(Context context, int type) {

		try {
			Intent intent = new Intent(context, Class.forName("com.dravivan.school.schoolcalendar.work.WorkPushActivity"));
			intent.putExtra("TYPE", type);

			return intent;
		} catch (ClassNotFoundException e) {
			LogUtil.d(MessageReceiver.class.getSimpleName(), e);
		}

		return null;
	}

	private static void showInstantMessageNotification(Context context,
													   IMessageInterface im) {

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancel(R.id.lv_msg);

		Notification notification = new Notification();
		notification.icon = R.drawable.icon_logo;
		notification.tickerText = context.getString(R.string.new_message);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.message_notify_view);
		contentView.setTextViewText(R.id.tv_content, ResourceUtil.getChatInfo(im.getMsgtype(), im.getMsgContent(), mWh));
		notification.contentView = contentView;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		if (!ServiceManager.getInstance().getChatBoxService()
				.isNobother(im.getChatId(), im.getChatType())) {
			addSound(notification, context);
		}

		Intent intent = null;
		// 2 = group chat type
		if (2 == im.getChatType()) {
			String groupName = context.getString(R.string.group_message);
			GroupEntity group = GroupTable.getInstance().queryGroupEntry(
					im.getChatId());
			if (group != null) {
				groupName = group.getGroupName();
			}

			String nick = ServiceManager.getInstance().getIFriendService()
					.getUserNick(im.getSenderId());
			contentView.setTextViewText(R.id.tv_title, groupName);
			contentView.setTextViewText(R.id.tv_content, nick + "："
					+ ResourceUtil.getChatInfo(im.getMsgtype(), im.getMsgContent(), mWh));

			intent = GroupChatUI.createIntent(context, im.getChatId(),
					groupName, im.getSenderId());

		} else {

			// One-to-one chats use the sender's nick as the title and open the chat with that
			// sender.
			String nick = ServiceManager.getInstance().getIFriendService()
					.getUserNick(im.getSenderId());
			contentView.setTextViewText(R.id.tv_title, nick);
			contentView.setTextViewText(R.id.tv_content, ResourceUtil.getChatInfo(im.getMsgtype(), im.getMsgContent(), mWh));

			intent = ChatUI.createIntent(context, im.getSenderId(), nick);
		}

		PendingIntent pt = PendingIntent.getActivity(context,
				R.id.tv_msg, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.contentIntent = pt;

		nm.notify(R.id.lv_msg, notification);

	}

	private static void addSound(Notification notification, Context context) {
		// Both settings default to true when unset. With sound on, only the sound is set, with no
		// vibration. With sound off and shake on, the pattern waits 100 ms, buzzes 400, waits 100
		// and buzzes 400. With both off, neither is set.
		if (!ConstantDefine.getSharedBooleanData(context,
				"user_setting_voice", true)) {

			if (ConstantDefine.getSharedBooleanData(context,
					"user_setting_shake", true)) {
				notification.vibrate = new long[]{100, 400, 100, 400};
			}
		} else {
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/" + R.raw.notify);
		}

	}
}
