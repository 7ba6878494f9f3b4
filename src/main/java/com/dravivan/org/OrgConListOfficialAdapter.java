/*
 * Builds each row through the civil adapter, then, for a content with linked articles, hides the
 * plain body, shows the link area and fills it with a new OrgUrlConListWidget bound to that row
 * view. The adapter registers itself as the widget's click target, so a tapped article comes back
 * to onClickEvent, which opens OrgContentDetailLinkActivity with the article's title, logo and URL
 * and the org it came from.
 */
package com.dravivan.org;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.UrlEntry;

/**
 * 公众号机构内容列表的适配器
 * Like the civil list, but a content that carries linked articles shows them as up to five
 * article rows (OrgUrlConListWidget); a tap opens the article's page.
 */
public class OrgConListOfficialAdapter extends OrgConListCivilAdapter implements OrgUrlConListWidget.ClickEvent {

    public OrgConListOfficialAdapter(Context context, ListView listView, String orgName) {
        super(context, listView, orgName);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates or recycles the row and sets the ViewHolder tag read below; a
        // content without links keeps the parent's row unchanged.
        View view = super.getView(position, convertView, parent);
        OrganizeContent content = getItem(position);
        if (!content.getUrlList().isEmpty()) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.plain.setVisibility(View.GONE);
            holder.links.setVisibility(View.VISIBLE);
            // A content that has no org name of its own takes this list's org name before it is
            // handed to the widget.
            if (content.getOrgnizeName() == null) {
                content.setOrgnizeName(mOrgName);
            }
            OrgUrlConListWidget widget = new OrgUrlConListWidget(view, mContext);
            // Times appear in the article rows only when the parent's row is showing its time.
            widget.setShowTime(holder.time.getVisibility() == View.VISIBLE);
            widget.setContent(content);
            widget.setClickEvent(this);
            widget.showUrlContent();
        }
        return view;
    }

    @Override
    public void onClickEvent(UrlEntry entry, String orgnizeId, String orgname) {
        // A null entry opens nothing.
        if (entry != null) {
            mContext.startActivity(new Intent(mContext, OrgContentDetailLinkActivity.class)
                    .putExtra("TITLE", entry.getTitle())
                    .putExtra("LOGO", entry.getLogo())
                    .putExtra("LINK_URL", entry.getUrl())
                    .putExtra("SRC_FROM_ID", orgnizeId)
                    .putExtra("SRC_FROM_NAME", orgname));
        }
    }
}
