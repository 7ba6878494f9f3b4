package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.DetailBaseActivitiy;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;

/**
 * 机构消息详情
 * One content of an org, read from the local content table: title, time, publisher and text.
 * The body text (32/7) is fetched when the content says it has one; a template content (style 3)
 * keeps its text in a file. The title menu reports the content or opens the org.
 */
public class OrgContentDetailActivitiy extends DetailBaseActivitiy implements View.OnClickListener, JBusiCallback {

	protected String title;
	protected String logo;
	protected String linkUrl;
	protected String orgId;
	protected String orgName;
	protected OrganizeContent content;

	/**
	 * @param contentId   the content shown
	 * @param orgName     title of the screen
	 * @param style       1 published content, 3 template content
	 * @param publisherId the user who published it
	 */
	public static void actionLuanch(Activity activity, String contentId, String orgName, int style, int publisherId) {
		activity.startActivity(new Intent(activity, OrgContentDetailActivitiy.class)
				.putExtra(NOTICE_ID, contentId)
				.putExtra("SRC_FROM_NAME", orgName)
				.putExtra(STYLE, style)
				.putExtra(PUBLISHER_ID, publisherId));
	}

	@Override
	public void initArgs() {
		super.initArgs();
		orgName = getIntent().getStringExtra("SRC_FROM_NAME");
		content = noticeId == null ? null : OrganizeContentTable.getInstance().queryContentsByContentId(noticeId);
		if (content != null) {
			orgId = content.getOrgnizeId();
			title = content.getName();
			// the table keeps no file id: a template content's text file is its type-7 attachment
			for (FileParam file : content.getAttachs()) {
				if (file.getFileType() == 7) {
					content.setFileId(file.getFileId());
				}
			}
		}
	}

	@Override
	protected int obtainLayoutRes() {
		return R.layout.activity_org_content_detail;
	}

	@Override
	protected void initTitle() {
		titleModule.setActionTitle(orgName);
		titleModule.setActionRightIcon(R.drawable.more);
	}

	@Override
	protected void viewData() {
		if (content == null) {
			mTitle.setText(R.string.content_delete);
			return;
		}
		mTitle.setText(content.getName());
		mTime.setText(DateUtil.formatYMDHM(content.getTimeStamp()));
		int publisher = content.getPublishUserId() != 0 ? content.getPublishUserId() : publisherId;
		String nick = publisher == 0 ? null : ServiceManager.getInstance().getIFriendService().getUserNick(publisher);
		mPublisher.setText(TextUtils.isEmpty(nick) ? orgName : nick);
		if (style == 3 && !TextUtils.isEmpty(content.getFileId())) {
			if (FileUtil.txtExist(content.getFileId())) {
				mTextConent.setText(readTxt(content.getFileId()));
			} else {
				mTextConent.setVisibility(View.GONE);
				downTxtLoadFile(content.getFileId());
			}
		} else {
			showText();
			if (content.getHaveMore() == 1 && TextUtils.isEmpty(content.getAddtion())) {
				ServiceManager.getInstance().getIOrganizeService().reqGetContentDetail(noticeId, this);
			}
		}
	}

	/** Head, body and foot text, each on its own lines. */
	private void showText() {
		StringBuilder text = new StringBuilder();
		for (String part : new String[]{content.getContent(), content.getAddtion(), content.getfContent()}) {
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "\n\n" : "").append(part);
			}
		}
		mTextConent.setText(TextLinkHelper.obtainShowText(text.toString()));
	}

	@Override
	protected boolean isCurrentTextFile(String fileId) {
		return content != null && fileId.equals(content.getFileId());
	}

	@Override
	protected void uploadReadReport() {
		ServiceManager.getInstance().getIOrganizeService().reqReadReport(orgId, noticeId, null);
	}

	@Override
	public void onTitleRightClick(View v) {
		onClick(v);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_right) {
			DialogUtil.showMenuDialog(this, new DialogUtil.DialogParams(this,
					getString(R.string.str_share_contextmenu2), getString(R.string.org_label_title)), true);
		} else if (v.getId() == R.id.item1) {
			reportContent();
		} else if (v.getId() == R.id.item2 && orgId != null) {
			OrgDetailActivity.actionLuanch(this, orgId);
		}
	}

	/** 举报 the content to the server. */
	protected void reportContent() {
		ServiceManager.getInstance().getIOrganizeService().reqOrgContnetJubao(orgId, noticeId, this);
	}

	@Override
	public void callback(final Object object, int serviceId, final int funcId, final int errorDesc) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (funcId == 2097159 && errorDesc == 0 && content != null) {
					content.setAddtion((String) object);
					showText();
				} else if (funcId == 2097184) {
					Toast.makeText(OrgContentDetailActivitiy.this,
							errorDesc == 0 ? R.string.str_report_ok : R.string.system_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
