/*
 * Renders organization rows for a letter-grouped list. getView recycles each row through a Holder
 * kept in the view's tag and fills in the logo, name, a type badge, an unread marker and a
 * divider, plus a letter header when the base class asks for one at that position. The logo is
 * requested by id and position through the inherited mediaFileHelper, with a default drawable as
 * fallback. Calling setHideDivider before rows are drawn removes the letter headers and makes each
 * logo open the organization's detail screen through the shared headClick listener.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.component.GroupListStyleAdapter;

public class OrgListAdapter extends GroupListStyleAdapter
{

    /**
     * Once set it is never cleared, and it does two things: it hides the letter header and it
     * turns on logo clicks.
     */
    private boolean hideDivider = false;

    OrgListAdapter(Context context, int type)
    {
        super(context, type);

    }

    public void setHideDivider()
    {
        hideDivider = true;
    }
    class Holder
    {
        ImageView imgHead;
        ImageView imgHeadFlag;
        TextView  tvNick;
        View diver;
        public LinearLayout lable;
        public TextView txtLable;
        ImageView msg_tip;
    }

    /**
     * One listener serves every row. It reads the entry from the clicked view's tag, which getView
     * sets to the current row's entry just before attaching the listener.
     */
    private View.OnClickListener headClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrganizeEntry org = (OrganizeEntry) v.getTag();
            OrgDetailActivity.actionLuanch(mContext, org.getId());
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        // A new row is inflated and its child views are cached in a Holder stored as the view's
        // tag, so recycled rows skip findViewById.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.org_list_item, parent, false);
            holder = new Holder();
            holder.imgHead = (ImageView)convertView.findViewById(R.id.img_head);
            holder.imgHeadFlag = (ImageView)convertView.findViewById(R.id.icon_photo_flag);
            holder.tvNick = (TextView)convertView.findViewById(R.id.tv_nick);
            holder.diver=convertView.findViewById(R.id.diver);
            holder.lable=(LinearLayout)convertView.findViewById(R.id.lin_lable);
            holder.txtLable=(TextView)convertView.findViewById(R.id.txt_lable);
            holder.msg_tip = (ImageView)convertView.findViewById(R.id.msg_tip);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }

        OrganizeEntry orgItem = (OrganizeEntry) getItem(position);
        // The badge is reset first because only types 4 and 5 turn it visible; otherwise a
        // recycled row would keep the previous entry's badge.
        holder.imgHeadFlag.setVisibility(View.GONE);

        if(orgItem != null)
        {

            mediaFileHelper.showImgRoundDownload(orgItem.getLogoId(), holder.imgHead, position,
                                                 R.drawable.org_default_logo);

            holder.tvNick.setText(orgItem.getName());

            if(orgItem.getType() == 4)
            {
                holder.imgHeadFlag.setImageResource(R.drawable.icon_act_flag);
                holder.imgHeadFlag.setVisibility(View.VISIBLE);
            }
            else if(orgItem.getType() == 5)
            {
                holder.imgHeadFlag.setImageResource(R.drawable.icon_offical_flag);
                holder.imgHeadFlag.setVisibility(View.VISIBLE);
            }

            // When isKCB is true, the unread marker keeps whatever visibility the layout or an
            // earlier row gave it.
            if(!ProductConfig.isKCB()) {
                if (orgItem.getUnReadCount() > 0) {
                    holder.msg_tip.setVisibility(View.VISIBLE);
                } else {
                    holder.msg_tip.setVisibility(View.GONE);
                }
            }
        }

        if(showLine(position))
        {
            holder.diver.setVisibility(View.VISIBLE);
        }else
        {
            holder.diver.setVisibility(View.GONE);
        }
        // The empty-string concatenation makes the value a String, so setText treats it as text
        // and not as a resource id.
        if (!hideDivider && isShowTitle(orgItem, position)) {
            holder.lable.setVisibility(View.VISIBLE);
            holder.txtLable.setText("" + getFirstChar(orgItem.getPinyin()));
        } else {
            holder.lable.setVisibility(View.GONE);
        }

        // The tag set here is what headClick reads, so it is refreshed on every bind, recycled
        // rows included.
        if(hideDivider){
            holder.imgHead.setClickable(true);
            holder.imgHead.setTag(orgItem);
            holder.imgHead.setOnClickListener(headClick);
        }
        return convertView;
    }
}
