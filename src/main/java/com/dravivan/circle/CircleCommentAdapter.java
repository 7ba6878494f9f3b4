/*
 * A list adapter shows share comments, each row with the author's avatar, nickname, relative time
 * and text. Replies addressed to another user get a tappable nickname. Rows are filled from a list
 * handed over by setDataSource, and updateDelete removes from that same list and refreshes it. A
 * tap on the row or its text opens a reply/copy menu, which also offers delete on the user's own
 * comments. The menu is given the row's PosListener, whose clicks with other view ids go to
 * MenuListener together with the row position.
 */
package com.dravivan.circle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.dravivan.component.TextLinkHelper;
import com.lanmenix.util.DateViewUtil;
import com.lanmenix.util.DialogUtil;

import java.util.List;

public class CircleCommentAdapter extends BaseFileListAdapter {

    private static final String TAG = CircleCommentAdapter.class
            .getSimpleName();
    private JBusiCallback callBack;
    /**
     * Held by reference, so removals in updateDelete also change the caller's list.
     */
    private List<ShareComment> data;
    private Context context;
    private MenuListener menuListener;

    public CircleCommentAdapter(Context context, MenuListener menuListener,
                                JBusiCallback callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        this.menuListener = menuListener;
    }

    public void setDataSource(List<ShareComment> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first comment whose comment id equals the argument, and does nothing when
     * there is no data or the id is null. The list is refreshed only if a comment was actually
     * removed.
     */
    public void updateDelete(String circleId) {
        if (data == null || circleId == null) {
            return;
        }
        boolean isNeedNotify = false;
        for (int i = 0; i < data.size(); i++) {
            ShareComment circle = data.get(i);
            if (circle != null && circleId.equals(circle.getCommentId())) {
                data.remove(i);
                isNeedNotify = true;
                break;
            }
        }
        if (isNeedNotify) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setDataSource is
        // called.
        return data == null ? 0 : data.size();
    }

    @Override
    public ShareComment getItem(int position) {

        // Expects data to be set; the list asks only for positions below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id moves to another comment after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: a new row is inflated and its child views cached in a ViewHolder tag
        // only once, and later calls reuse that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_comment_layout, parent, false);
            holder.rootView = convertView.findViewById(R.id.title_layout);
            holder.iconPhoto = (HeadView) convertView
                    .findViewById(R.id.icon_photo);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.txt_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, fresh and recycled alike, so a recycled row never keeps an
        // old comment's text or listeners.
        loadItemData(position, holder);
        return convertView;
    }

    private void loadItemData(int position, ViewHolder holder) {
        ShareComment comment = getItem(position);
        holder.iconPhoto.updateHead(comment.getUserId(), ServiceManager.getInstance().getIFriendService().
                getUserNick(comment.getUserId()), true, false);
        holder.name.setText(ServiceManager.getInstance().getIFriendService().
                getUserNick(comment.getUserId()));
        holder.time.setText(DateViewUtil.getAgoTime(comment.getTimestamp(), context.getResources()));
        // A toUser of 0 marks a plain comment with no reply target. Its text is content plus the
        // optional addition, and a null addition adds nothing.
        if (comment.getToUser() == 0) {
            holder.contentView.setText(TextLinkHelper.obtainShowText(comment
                    .getContent() +
                    (comment.getAddtion() == null ? "" : comment.getAddtion())));
        } else {
            holder.contentView.setText(obtainContent(comment, position));
        }
        // Without LinkMovementMethod the TextView would not deliver taps to the EventSpan in reply
        // texts.
        holder.contentView.setMovementMethod((LinkMovementMethod.getInstance()));
        // New listeners are made on each bind so that a recycled view reports the position it
        // shows now.
        holder.contentView.setOnClickListener(new PosListener(position));
        holder.rootView.setOnClickListener(new PosListener(position));
        holder.iconPhoto.setOnClickListener(new PosListener(position));
    }

    /**
     * Builds the reply line from the str_reply_to format, filled with the target's nickname and
     * the full content. The span runs from index 2 up to the first colon. This expects the format
     * to place the nickname at offset 2 and a colon after it. For a result such as "@ Ann:hi",
     * indexes 2 to 5 cover "Ann".
     */
    private SpannableString obtainContent(ShareComment comment, int position) {
        String nickName = ServiceManager.getInstance().getIFriendService().
                getUserNick(comment.getToUser());
        String content = context.getResources().getString(R.string.str_reply_to, nickName,
                comment.getContent() +
                        (comment.getAddtion() == null ? "" : comment.getAddtion()));
        // the nickname of the replied user is clickable
        int startIndex = 2;
        int endIndex = content.indexOf(":");
        ClickableSpan cs = new EventSpan(position);
        SpannableString ss = TextLinkHelper.obtainShowText(content);
        ss.setSpan(cs, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    /**
     * A finished download redraws every row, so avatars that have just arrived are shown.
     */
    @Override
    public void onFileDownload(MediaFileHelper.UiParams params) {
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView name;
        TextView contentView;
        TextView time;
        HeadView iconPhoto;
        View rootView;
    }

    /**
     * Holds the position captured at bind time and looks the comment up again when clicked.
     */
    class PosListener implements View.OnClickListener {

        int pos;

        public PosListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            ShareComment comment = getItem(pos);
            int id = v.getId();
            if (id == R.id.title_layout || id == R.id.txt_content) {
                if (comment == null) {
                    return;
                }
                String[] menus;
                // Delete is offered only when the signed-in user's id equals the comment's author
                // id.
                if (ServiceManager.getInstance().getIAuthService().getSelfId() == comment.getUserId()) {
                    menus = new String[]{context.getString(R.string.str_reply),
                            context.getString(R.string.str_copy), context.getString(R.string.str_del)};
                } else {
                    menus = new String[]{context.getString(R.string.str_reply),
                            context.getString(R.string.str_copy)};
                }

                DialogUtil.DialogParams params = new DialogUtil.DialogParams(this, menus);
                DialogUtil.showMenuDialog(context, params, true);
            } else if (id == R.id.icon_photo) {
                int userId = comment.getUserId();
                ShareListActivity.actionLunch(context, userId);
            } else {
                // Any other view id, such as a menu item from the dialog, goes to MenuListener
                // with this row's position.
                if (menuListener != null) {
                    menuListener.onMenuEvent(id, pos);
                }
            }
        }
    }

    /**
     * Tapping the reply nickname opens that target user's share list. The link is drawn in a fixed
     * color with no underline.
     */
    class EventSpan extends ClickableSpan {

        int pos;

        public EventSpan(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View widget) {
            ShareComment comment = getItem(pos);
            int userId = comment.getToUser();
            ShareListActivity.actionLunch(context, userId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.color_schoolcalenweek_bg));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Gets the id of the chosen menu item and the list position of the comment it applies to.
     */
    interface MenuListener {
        void onMenuEvent(int menuId, int position);
    }

    private void showPhoto(int userId, ImageView img, int index, int defaultRes) {
        String photoId = String.valueOf(userId);
        showUserHeadRoundDownload(photoId, img, index, defaultRes);
    }
}
