package com.lanmenix.coreBusi.contact;

import android.view.View;
import android.widget.TextView;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.coreBusi.R;

/**
 * The part of the contact card shown for an organisation notification (the ORG_NOTIFY extra):
 * the applicant asks to join the organisation, and the admin agrees or refuses. The answer goes
 * to the organisation service (type 11 an application, type 20 an invitation); its reply is
 * handed to the OrgCompomentResult.
 */
public class ContactInfoOrgCompoent implements View.OnClickListener, JBusiCallback {

	/** Told when the organisation service answered. */
	public interface OrgCompomentResult {
		void onOrgComponentResult(int funcId, int errorDesc);
	}

	// 2: accept, 3: refuse
	private static final int PROC_AGREE = 2;
	private static final int PROC_REFUSE = 3;

	private final View root;
	private final NotifyEntry notifyEntry;
	private final OrgCompomentResult result;

	public ContactInfoOrgCompoent(View root, NotifyEntry notifyEntry, OrgCompomentResult result) {
		this.root = root;
		this.notifyEntry = notifyEntry;
		this.result = result;
		root.findViewById(R.id.btn_org_agree).setOnClickListener(this);
		root.findViewById(R.id.btn_org_refuse).setOnClickListener(this);
		if (notifyEntry != null && notifyEntry.getApplyEntry() != null) {
			ApplyEntry apply = notifyEntry.getApplyEntry();
			((TextView) root.findViewById(R.id.txt_org_apply)).setText(root.getContext().getString(
					apply.getType() == 20 ? R.string.str_invite_tip : R.string.str_add_tip, apply.getOrgName()));
		}
	}

	public void setVisibility(int visibility) {
		root.setVisibility(visibility);
	}

	/** True while the card shows an organisation notification instead of the friend buttons. */
	public boolean isCurrentOrgShow() {
		return notifyEntry != null && root.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onClick(View v) {
		int proc = v.getId() == R.id.btn_org_agree ? PROC_AGREE : PROC_REFUSE;
		ApplyEntry apply = notifyEntry.getApplyEntry();
		if (apply.getType() == 20) {
			ServiceManager.getInstance().getIOrganizeService().reqAnsInviteOrganize(notifyEntry.getId(),
					apply.getOrgId(), apply.getUserId(), proc, 3, this);
		} else if (apply.getType() == 11) {
			ServiceManager.getInstance().getIOrganizeService().reqProcOrganize(notifyEntry.getId(),
					apply.getOrgId(), apply.getUserId(), proc, 3, this);
		}
	}

	@Override
	public void callback(Object obj, int serviceId, int funcId, int errorDesc) {
		result.onOrgComponentResult(funcId, errorDesc);
	}
}
