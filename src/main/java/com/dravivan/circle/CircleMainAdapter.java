/*
 * Builds the circle list rows from a filtered copy of the shares it is given and binds each row
 * through a ViewHolder kept in the row's tag. Every tap on a row goes to one dispatcher,
 * onShareClick, which opens another screen or starts a service request. Two id sets are shared
 * between the click handlers and the hosting screen. The adapter adds a share id when it starts a
 * praise or "more" request, and the host must clear it through setPariseProcStatus or setStatus
 * when the answer arrives; otherwise praise stays blocked and the "more" button stays disabled.
 * Audio, video and picture taps go to the base class's player, preview and download helpers.
 */
package com.dravivan.circle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.HeadView;
import com.lanmenix.util.DateViewUtil;
import com.lanmenix.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the circle: one share each, with the sharer's head and name, the text, the pictures,
 * audio or link, the time, and the praise, comment and (own shares) delete actions. Deleted shares
 * are left out. Results of the requests it starts go to the callback it was given.
 */
public class CircleMainAdapter extends BaseFileListAdapter {

    /**
     * Hears the number of shares shown after each change of the data.
     */
    public interface OnCircleShowChangeListener {
        /**
         * setDataSource calls this after filtering, so null and deleted shares are not counted: a
         * list of three with one deleted reports 2.
         */
        void OnCircleShowDataChange(int curSize);
    }

    private Activity activity;
    private JBusiCallback callBack;
    private OnCircleShowChangeListener sizeListener;
    /**
     * The adapter's own list: setDataSource copies entries into it, so later edits to the caller's
     * list only show after setDataSource is called again.
     */
    private List<ShareCircleEntity> data = new ArrayList<ShareCircleEntity>();

    /**
     * Shares with a praise request on the way; a second tap waits for its answer.
     */
    private Set<String> pariseInProc = new HashSet<String>();

    /**
     * Shares whose longer text is being fetched.
     */
    private Set<String> contentInProc = new HashSet<String>();

    /**
     * The share whose audio plays, or null.
     */
    private String playingId;

    /**
     * The activity is used for dialogs and for starting screens for a result; callBack is passed
     * to every service request a row starts.
     */
    public CircleMainAdapter(Activity activity, ListView listView, JBusiCallback callBack) {
        super(activity);
        this.activity = activity;
        this.callBack = callBack;
        setmListView(listView);
    }

    public void setOnCircleSizeListener(OnCircleShowChangeListener listener) {
        this.sizeListener = listener;
    }

    /**
     * Clears first, so each call replaces the whole list; a null list leaves it empty. Example:
     * [A, null, B deleted] keeps only A, and the listener hears 1.
     */
    public void setDataSource(List<ShareCircleEntity> shares) {
        data.clear();
        if (shares != null) {
            for (ShareCircleEntity share : shares) {
                if (share != null && !share.isDeleted()) {
                    data.add(share);
                }
            }
        }
        notifyDataSetChanged();
        if (sizeListener != null) {
            sizeListener.OnCircleShowDataChange(data.size());
        }
    }

    /**
     * @param handled true when the praise request of the share has been answered
     */
    public void setPariseProcStatus(String circleId, boolean handled) {
        // Removing the id lets the next praise tap send again; adding it makes onShareClick ignore
        // praise taps on that share. The set ignores duplicates, so one removal always clears it.
        if (handled) {
            pariseInProc.remove(circleId);
        } else {
            pariseInProc.add(circleId);
        }
        notifyDataSetChanged();
    }

    /**
     * @param loading true while the longer text of the share is being fetched
     */
    public void setStatus(String circleId, boolean loading) {
        // While the id is in the set, bind disables the share's "more" button.
        if (loading) {
            contentInProc.add(circleId);
        } else {
            contentInProc.remove(circleId);
        }
        notifyDataSetChanged();
    }

    public boolean isPlaying(String circleId) {
        // Matches only the share whose play button was tapped last; a null id never matches, and
        // after stopPlay nothing matches.
        return circleId != null && circleId.equals(playingId);
    }

    public void stopPlay() {
        // Stops the base class's player before forgetting the share, so isPlaying turns false only
        // once the sound is stopped.
        stopAudioPlay();
        playingId = null;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ShareCircleEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not tied to a share, so ids change whenever the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and kept in the tag; a recycled row reuses
        // them, and ShareDetailActivity also passes its header back here to rebind it in place.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_layout, parent, false);
            holder = new ViewHolder();
            holder.head = (HeadView) convertView.findViewById(R.id.share_head);
            holder.name = (TextView) convertView.findViewById(R.id.share_name);
            holder.text = (TextView) convertView.findViewById(R.id.share_text);
            holder.more = (TextView) convertView.findViewById(R.id.share_more);
            holder.link = (TextView) convertView.findViewById(R.id.share_link);
            holder.pics = (LinearLayout) convertView.findViewById(R.id.share_pics);
            holder.audio = convertView.findViewById(R.id.share_audio);
            holder.play = (ImageButton) convertView.findViewById(R.id.ibtn_play_pause);
            holder.seek = (ProgressBar) convertView.findViewById(R.id.seek);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.time = (TextView) convertView.findViewById(R.id.share_time);
            holder.del = (TextView) convertView.findViewById(R.id.share_del);
            holder.parise = (TextView) convertView.findViewById(R.id.share_parise);
            holder.comment = (TextView) convertView.findViewById(R.id.share_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // bind resets every view on each call because a recycled row may still show another
        // share's state.
        bind(position, holder, convertView);
        return convertView;
    }

    private void bind(int position, ViewHolder holder, View row) {
        final ShareCircleEntity share = getItem(position);
        final int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
        // mine decides three things: whose name is shown, whether delete is visible, and whether a
        // long press offers a report.
        final boolean mine = share.getSponsorUserId() == selfId;
        String nick = mine ? ServiceManager.getInstance().getIAuthService().getSelfName()
                : ServiceManager.getInstance().getIFriendService().getUserNick(share.getSponsorUserId());
        holder.head.updateHead(share.getSponsorUserId(), nick, true, false);
        holder.name.setText(nick);

        // A forwarded share shows the sharer's own words above the link; a plain one its title and
        // content.
        boolean forward = !TextUtils.isEmpty(share.getLink());
        // Example: with a link, forward title "Y" and title "X", the text shows "Y" and the link
        // shows "X"; without a link, title "A" and content "B" give "AB".
        String text = forward ? share.getForwardTitle()
                : join(share.getTitle(), share.getpContent());
        holder.text.setText(text);
        holder.text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        holder.link.setVisibility(forward ? View.VISIBLE : View.GONE);
        holder.link.setText(share.getTitle());
        // "More" shows only while the flag is 1 and the content is still empty; once a fetch
        // stores the content, the next bind hides it.
        boolean moreToFetch = share.getFlagContent() == 1 && TextUtils.isEmpty(share.getpContent());
        holder.more.setVisibility(moreToFetch ? View.VISIBLE : View.GONE);
        holder.more.setEnabled(!contentInProc.contains(share.getCircleId()));

        bindMedia(share, holder, position);

        holder.time.setText(DateViewUtil.getAgoTime(share.getSponsorTime(), mContext.getResources()));
        holder.del.setVisibility(mine ? View.VISIBLE : View.GONE);
        // The label string depends on whether this user has praised the share, and the praise
        // count is formatted into it; the comment label takes the highest comment index as its
        // number.
        holder.parise.setText(mContext.getString(share.getFlagPariseme() == ShareCircleEntity.PariseStatus.STATUS_PARISED
                ? R.string.circle_parised : R.string.circle_parise, share.getzCount()));
        holder.comment.setText(mContext.getString(R.string.circle_comment, share.getCommentMaxIndex()));

        // A new listener each bind captures the share now shown, so recycled views never act on an
        // old share; onShareClick tells the views apart by id.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick(v, share);
            }
        };
        holder.head.setOnClickListener(click);
        holder.more.setOnClickListener(click);
        holder.link.setOnClickListener(click);
        holder.del.setOnClickListener(click);
        holder.parise.setOnClickListener(click);
        holder.comment.setOnClickListener(click);
        row.setOnClickListener(click);
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For an own share the long press is left unconsumed; for others it is consumed
                // and a one-item menu sends a report through the service.
                if (mine) {
                    return false;
                }
                DialogUtil.showMenuDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View item) {
                        ServiceManager.getInstance().getICircleService().reportJson(share.getCircleId(), callBack);
                    }
                }, mContext.getString(R.string.circle_report));
                return true;
            }
        });
    }

    /**
     * Pictures and videos as a row of thumbnails; an audio as a play bar.
     */
    private void bindMedia(final ShareCircleEntity share, ViewHolder holder, int position) {
        // Old thumbnails and the audio bar are cleared first, since a recycled row may still hold
        // another share's media.
        holder.pics.removeAllViews();
        holder.audio.setVisibility(View.GONE);
        final List<FileParam> images = new ArrayList<FileParam>();
        // Thumbnails are 72 dp square converted to pixels: at density 2.0 that is 144 px.
        int size = (int) (72 * mContext.getResources().getDisplayMetrics().density);
        for (final FileParam file : share.getAttaths()) {
            // Type 2 gets the play bar and no thumbnail; if a share held two such files, the later
            // one would own the play button.
            if (file.getFileType() == 2) {
                // A final copy of the holder, so the click listener reads this row's seek bar,
                // button and duration.
                final ViewHolder h = holder;
                holder.audio.setVisibility(View.VISIBLE);
                holder.play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // playingId is set before playback starts, so isPlaying reports this share
                        // while it plays.
                        playingId = share.getCircleId();
                        onAudioPlayClick(file.getFileId(), h.seek, h.play, false, R.drawable.audio_play,
                                R.drawable.audio_pause, h.duration);
                    }
                });
                continue;
            }
            // Only type 1 files enter the preview list, so index is a picture's place among
            // pictures. Example: [picture, video, picture] gives indexes 0 and 1. The video's
            // index is not used, because its tap plays the video. The list is still being filled
            // here, but it is complete by the time any tap happens.
            if (file.getFileType() == 1) {
                images.add(file);
            }
            final int index = images.size() - 1;
            ImageView img = new ImageView(mContext);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setPadding(2, 2, 2, 2);
            holder.pics.addView(img, new LinearLayout.LayoutParams(size, size));
            showFileParamDownload(file, img, position, R.drawable.ic_picture, true);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.getFileType() == 3) {
                        onVideoPlayClick(file.getFileId());
                    } else {
                        imgPreview(images, index, 2);
                    }
                }
            });
        }
        // The strip is hidden when no thumbnail was added, for example when the share holds only
        // audio.
        holder.pics.setVisibility(holder.pics.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void onShareClick(View v, final ShareCircleEntity share) {
        int id = v.getId();
        final String circleId = share.getCircleId();
        // In the detail screen a tap on the row does nothing, and the comment screen is told not
        // to open the detail again.
        boolean inDetail = activity instanceof ShareDetailActivity;
        if (id == R.id.share_head) {
            ShareListActivity.actionLunch(activity, share.getSponsorUserId());
        } else if (id == R.id.share_more) {
            // The button is disabled before the request goes out, so repeated taps cannot send it
            // twice; the host clears the flag in its callback.
            setStatus(circleId, true);
            ServiceManager.getInstance().getICircleService().reqCircleContent(circleId, callBack);
        } else if (id == R.id.share_link) {
            // The link is handed to whatever app handles ACTION_VIEW for that address.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(share.getLink())));
        } else if (id == R.id.share_del) {
            DialogUtil.showTwoButtonDialog(activity, new DialogUtil.DialogParams(null,
                    mContext.getString(R.string.str_share_del_confirm), new View.OnClickListener() {
                @Override
                public void onClick(View b) {
                    // Only the dialog's sure button sends the delete; the result arrives in the
                    // host's callback.
                    if (b.getId() == R.id.dialog_sure_btn) {
                        ServiceManager.getInstance().getICircleService().delShareJson(circleId, callBack);
                    }
                }
            }));
        } else if (id == R.id.share_parise) {
            if (pariseInProc.contains(circleId)) {
                return;
            }
            setPariseProcStatus(circleId, false);
            // The tap toggles the praise: an already praised share gets a cancel request, any
            // other share gets a praise request.
            if (share.getFlagPariseme() == ShareCircleEntity.PariseStatus.STATUS_PARISED) {
                ServiceManager.getInstance().getICircleService().cancelPraiseJson(circleId, share.getSponsorUserId(), callBack);
            } else {
                ServiceManager.getInstance().getICircleService().praiseJson(circleId, share.getSponsorUserId(), callBack);
            }
        } else if (id == R.id.share_comment) {
            // From the list the detail opens once the comment is sent; in the detail it is shown
            // already.
            try {
                // The publish screen is loaded by class name so this module does not depend on it;
                // if the class is absent, the tap only prints the trace.
                Intent intent = new Intent(activity, Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
                intent.putExtra("PUB_TYPE", 71);
                intent.putExtra("shareId", circleId);
                intent.putExtra("startDetail", !inDetail);
                // It is started for a result with REQ_CODE_DELETEED, the same code the list
                // screens check in onActivityResult.
                activity.startActivityForResult(intent, ShareMainActivity.REQ_CODE_DELETEED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (!inDetail) {
            activity.startActivityForResult(new Intent(activity, ShareDetailActivity.class).putExtra("shareId", circleId),
                    ShareMainActivity.REQ_CODE_DELETEED);
        }
    }

    private static String join(String title, String content) {
        // Null parts count as empty: both null give "", a title alone gives just the title.
        return (title == null ? "" : title) + (content == null ? "" : content);
    }

    @Override
    protected void onFileDownload(MediaFileHelper.UiParams params) {
        // A finished download redraws every row, so the thumbnail is bound again with the new
        // file.
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one inflated row so that binding does not search the layout again.
     */
    static class ViewHolder {
        HeadView head;
        TextView name, text, more, link, time, del, parise, comment, duration;
        LinearLayout pics;
        View audio;
        ImageButton play;
        ProgressBar seek;
    }
}
