/*
 * Base list adapter that keeps entries sorted by the first letter of their pinyin and records
 * where each letter group starts, for section titles, dividers and jumping by letter. setData
 * copies and sorts the entries and rebuilds the group table. The lookup methods translate between
 * list positions, data indexes and group indexes, with getTitleCount giving the number of header
 * rows before the data. Row views are left to subclasses. Each adapter creates its own
 * MediaFileHelper, and every finished download refreshes the list.
 */
package com.dravivan.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.dravivan.basePro.util.MediaFileHelper;
import com.lanmenix.util.HavePinEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class GroupListStyleAdapter extends BaseAdapter{
    
    public static final int STLYE_LIST = 101;
    public static final int STYLE_HAVE_CHECK = 100;
    
    /**
     * 更新列表
     */
    protected static final int UPDATE = 0x0;

    protected List<HavePinEntry> mSourceList = new ArrayList<HavePinEntry>();
    /**
     * Pairs of first letter and the data index where that letter's group begins, in sorted order,
     * plus one closing pair whose index equals the entry count.
     */
    protected List<Pair<Character, Integer>> mStartIndexList = new ArrayList<Pair<Character, Integer>>();
    protected Context mContext;

    protected int stlyeType;
    protected LayoutInflater inflater;
    protected MediaFileHelper mediaFileHelper;
    
    public GroupListStyleAdapter(Context context, int type) {
        super();
        mContext = context;
        mediaFileHelper = new MediaFileHelper(context);
        stlyeType = type;
        inflater = LayoutInflater.from(context);
        // The callback field is already set here, because field initializers run before the
        // constructor body.
        mediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
    }
    
    
    public int getType(){
    	return this.stlyeType;
    }
    
    public void setType(int type){
    	this.stlyeType = type;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    protected synchronized void setData(List<? extends HavePinEntry> userList) {
        mediaFileHelper.cleanDownError();
        mSourceList.clear();
        mStartIndexList.clear();
        if (userList != null) {
            mSourceList.addAll(userList);
            // The grouping below assumes entries sharing a first letter are adjacent after the
            // sort; a comparator from setCompare that breaks this would record one letter in
            // several pairs.
            Collections.sort(mSourceList, mCompare);
            // Starts at a value no char can equal, so the first entry always opens a group.
            // Example: sorted pinyins "an", "bo", "bu", "1x" give (A,0), (B,1), (#,3), then the
            // closing pair with index 4.
            int lastChar = Integer.MAX_VALUE;
            for (int i = 0; i < mSourceList.size(); i++) {
                char c = getFirstChar(mSourceList.get(i).getPinyin());
                if (c != lastChar) {
                    mStartIndexList.add(new Pair<Character, Integer>(Character.valueOf(c), Integer.valueOf(i)));
                    lastChar = c;
                }
            }

            // The closing pair lets a group's end be read as the next pair's start index.
            mStartIndexList.add(new Pair<Character, Integer>(Character.valueOf((char)0x0ff80), Integer.valueOf(mSourceList.size())));
        }
        notifyDataSetChanged();
    }

    Comparator<HavePinEntry> mCompare = new Comparator<HavePinEntry>() {
        public int compare(HavePinEntry o1, HavePinEntry o2) {
            char c1 = getFirstChar(o1.getPinyin()), c2 = getFirstChar(o2.getPinyin());
            if (c1 != c2) {
                // '#' groups sort after all letters; other first characters compare by code, so
                // '?' from an empty pinyin comes before 'A'.
                return c1 == '#' ? 1 : c2 == '#' ? -1 : c1 - c2;
            }
            return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
        }
    };

    public List<Pair<Character, Integer>> getStartIndexList() {
        return mStartIndexList;
    }

    @Override
    public int getCount() {
        return mSourceList.size() + getTitleCount();
    }

    @Override
    public Object getItem(int position) {
        // List positions are shifted by the header rows: with two titles, position 2 is data index
        // 0.
        return mSourceList.get(position - getTitleCount());
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * Returns the group index for a letter, or -1 when no group has it; getStartIndex below falls
     * back to 0 instead.
     */
    public int indexOfKey(char key) {
        for (int i = 0; i < mStartIndexList.size(); ++i) {
            if (key == mStartIndexList.get(i).first.charValue()) {
                return i;
            }
        }

        return -1;
    }

    protected int getStartIndex(char key) {
        for (int i = 0; i < mStartIndexList.size(); i++) {
            if (mStartIndexList.get(i).first.charValue() == key) {
                return i;
            }
        }
        return 0;
    }

    public int getDataIndexByPYIndex(int groupindex) {
        if (groupindex < 0 || groupindex >= mStartIndexList.size())
            return -1;
        // Maps a group index to a data index; the closing pair maps to the entry count.
        return mStartIndexList.get(groupindex).second.intValue();
    }

    public int getTitleCount() {
        return 0;
    }
    
    public void setCompare(Comparator<HavePinEntry> compare){
    	
    	mCompare = compare;
    }

    public char getFirstChar(String p) {
        if (TextUtils.isEmpty(p)) {
            return '?';
        }

        char key = p.charAt(0);
        if (key >= 'a' && key <= 'z') {
            // Lower-case ASCII letters become upper case by subtracting 32, e.g. 'b' (98) becomes
            // 'B' (66); anything outside A to Z then becomes '#'.
            key -= 32;
        }

        return (key >= 'A' && key <= 'Z') ? key : '#';
    }

    
    /**
     * A row keeps its divider unless the next row opens a new group; the last row always keeps it.
     */
    protected boolean showLine(int position) {
        boolean ret = true;
        int index = position + 1;
        if (index - getTitleCount() < mSourceList.size()) {
            HavePinEntry user = (HavePinEntry) getItem(index);
            boolean isShowTitle = isShowTitle(user, index);

            if (isShowTitle) {
                ret = false;
            }
        }

        return ret;
    }

    protected boolean isShowTitle(HavePinEntry user, int position) {
        // An entry starts a group when its group's start index equals its data index, which is its
        // list position minus the header rows.
        int startIndex = mStartIndexList.get(getStartIndex(getFirstChar(user.getPinyin()))).second;

        return (startIndex == position - getTitleCount());
    }

    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {

        @Override
        public void onFileDownload(MediaFileHelper.UiParams uiParams) {
            // Redraws the rows when the helper reports a finished download.
            notifyDataSetChanged();
        }
    };

}
