/*
 * Organization detail screen and its launch helpers; each helper stores the organization id under
 * ORG_ID, and onCreate sets the layout and, outside the isKCB build, sends a request for that
 * organization to the organize service.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.impl.ServiceManager;

/**
 * Description <br>
 * 机构详情页Activity
 */
public class OrgDetailActivity extends SecondaryActivity {

    /**
     * 机构数据标识
     */
    public static final String ORG_ID = "ORG_ID";
    /**
     * 机构通知消息<br>
     * 加入机构时附带的消息
     */
    public static final String ORG_NOTIFY = "ORG_NOTIFY";

    /**
     * 是否同意邀请<br>
     * true 同意<br>
     * fasle 拒绝
     */
    public static final String IS_AGREE = "IS_AGREE";

    /**
     * 启动机构详情页
     * @param ctx
     * @param strOrgId 机构标识
     */
    public static void actionLuanch(Context ctx, String strOrgId)
    {
        // FLAG_ACTIVITY_NEW_TASK lets this overload start from a non-Activity context; no result
        // is returned to the caller.
        Intent intent = new Intent(ctx, OrgDetailActivity.class);
        intent.putExtra(ORG_ID, strOrgId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * 启动机构详情Activity
     * @param ctx
     * @param orgId
     * @param iPendingRequestId
     */
    public static void actionLuanch(Activity ctx, String orgId, int iPendingRequestId)
    {
        // Started for a result, so the calling activity gets onActivityResult with
        // iPendingRequestId.
        Intent intent = new Intent(ctx, OrgDetailActivity.class);
        intent.putExtra(ORG_ID, orgId);
        ctx.startActivityForResult(intent, iPendingRequestId);
    }

    /**
     * 启动机构详情Activity
     * @param activity
     * @param notficationData   通知参数
     * @param reqid             请求号
     */
    public static void actionLuanch(Activity activity, String orgId, NotifyEntry notficationData, int reqid)
    {
        // This overload always sends IS_AGREE as true along with the notification entry.
        Intent i = new Intent(activity, OrgDetailActivity.class);
        i.putExtra(ORG_ID, orgId);
        i.putExtra(ORG_NOTIFY, notficationData);
        i.putExtra(IS_AGREE, true);
        activity.startActivityForResult(i, reqid);
    }

    /**
     * reqOrgService gets null as its second argument, so onCreate handles no reply itself.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView (R.layout.activity_org_detail_layout);
        if (!ProductConfig.isKCB()) {
            ServiceManager.getInstance().getIOrganizeService().reqOrgService(getIntent().getStringExtra(ORG_ID), null);
        }
    }


}
