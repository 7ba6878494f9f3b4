/*
 * Fills five fixed item views under a root view with the first five URL entries of an
 * OrganizeContent, plus an optional time line. Callers set the content, the time visibility and
 * the click handler, then call showUrlContent; until content is set nothing is drawn. Logos
 * download through MediaFileHelper, and every finished download runs showUrlContent again, so all
 * five slots are redrawn. A click reports the slot's entry together with the content's
 * organization id and name.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.UrlEntry;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.util.DateUtil;

import java.util.List;

public class OrgUrlConListWidget implements MediaFileHelper.FileDownLoadCallback {
    /**
     * The slot count; it matches the five contentItem fields that obtainUrlView chooses from.
     */
    private static final int COUNT_ITEM = 5;
    private MediaFileHelper mMediaFileHelper;

    private boolean showTime;

    private View contentItem1;
    private View contentItem2;
    private View contentItem3;
    private View contentItem4;
    private View contentItem5;
    private TextView timeView;
    private ClickEvent onClickEvent;

    private OrganizeContent content;

    public OrgUrlConListWidget(View rootView, Context context) {
        mMediaFileHelper = new MediaFileHelper(context);
        mMediaFileHelper.setFileDownLoadCallback(this);

        // The views are looked up once, so the layout must contain content_item1 to content_item5
        // and txt_time.
        contentItem1 = rootView.findViewById(R.id.content_item1);
        contentItem2 = rootView.findViewById(R.id.content_item2);
        contentItem3 = rootView.findViewById(R.id.content_item3);
        contentItem4 = rootView.findViewById(R.id.content_item4);
        contentItem5 = rootView.findViewById(R.id.content_item5);
        timeView = (TextView) rootView.findViewById(R.id.txt_time);
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setContent(OrganizeContent content) {
        this.content = content;
    }

    public void setClickEvent(ClickEvent clickListener) {
        this.onClickEvent = clickListener;
    }

    public void showUrlContent() {
        if (content != null) {
            // 设置时间
            timeView.setText(DateUtil.getDateByteTime(content.getTimeStamp()));
            timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);

            for (int i = 0; i < COUNT_ITEM; i++) {
                View rootview = obtainUrlView(i);
                // Every pass gives each slot a new listener, including slots that are then hidden.
                rootview.setOnClickListener(new PosClickListener(i));

                UrlEntry urlEntry = getItem(i);
                if (urlEntry != null) {
                    rootview.setVisibility(View.VISIBLE);
                    // The image and title are found by tag inside each slot, so every slot layout
                    // must carry both tags.
                    ImageView imageView = (ImageView) rootview.findViewWithTag("content_img");
                    TextView textView = (TextView) rootview.findViewWithTag("content_title");
                    textView.setText(urlEntry.getTitle());
                    FileParam param = new FileParam();
                    param.setFileId(urlEntry.getLogo());
                    param.setFileType(1);
                    mMediaFileHelper.showFileParamDownload(param, imageView,
                            0, ResourceUtil.getOccupyRes(i), false);
                } else {
                    rootview.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Returns null for a position past the end or for a null or empty list; with three entries,
     * for example, slots 3 and 4 get null and are hidden.
     */
    private UrlEntry getItem(int position) {
        List<UrlEntry> urlEntrys = content.getUrlList();
        if (urlEntrys != null && !urlEntrys.isEmpty()) {
            if (position < urlEntrys.size()) {
                return urlEntrys.get(position);
            }
        }
        return null;
    }

    private View obtainUrlView(int pos) {
        // Any index outside 0 to 4 falls back to the first slot.
        return pos == 0 ? contentItem1 : pos == 1 ? contentItem2 :
                pos == 2 ? contentItem3 : pos == 3 ? contentItem4 :
                        pos == 4 ? contentItem5 : contentItem1;
    }

    @Override
    public void onFileDownload(MediaFileHelper.UiParams obj) {
        showUrlContent();
    }

    interface ClickEvent {
        void onClickEvent(UrlEntry entry, String orgnizeId, String orgname);
    }

    class PosClickListener implements View.OnClickListener {
        int pos;

        public PosClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (onClickEvent != null) {
                // The entry is read again at click time, so it reflects whatever content is set
                // when the click happens.
                onClickEvent.onClickEvent(getItem(pos), content.getOrgnizeId(), content.getOrgnizeName());
            }
        }
    }


}
