/*
 * Shows text in a child TextView that can fold to a maximum line count, with a second child
 * TextView acting as an expand/shrink toggle. setText stores the text and its settings and clears
 * the measured flag. The next onMeasure hides the toggle when the text fits, or shows it in the
 * requested default state, then measures again. Taps on the toggle switch between full and folded
 * height and report the new state, with a row position, to an optional listener. Both children are
 * found by id in onFinishInflate, so the view must be inflated from a layout containing them.
 */
package com.dravivan.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.baseui.R;

public class ExpandableText extends LinearLayout {

    private static final String TAG = ExpandableText.class.getSimpleName();
    
    /**
     * Holds the position given at construction and passes it back with each state change, so each
     * row's listener can identify its row.
     */
    public static abstract class ExpandChangeListener {
        int pos = -1;

        public ExpandChangeListener(int pos) {
            this.pos = pos;
        }

        public abstract void onExpandChanged(int position, boolean isExpand);
    }

    /**
     * Default fold height used by the setText overloads that take no maxLine.
     */
    private static final int MAX_LINE = 3;
    TextView expandable_text;
    TextView expand_collapse;
    private String mStr;
    private Context mContext;
    /**
     * True while all lines are shown; the toggle reads it to choose its next state.
     */
    private boolean expand = false;
    private boolean mDefaultExpand = true;
    /**
     * False means the toggle still has to be set up for the current text; setText clears it and
     * the first onMeasure afterwards sets it.
     */
    private boolean mMesure = false;
    private int mMaxLine = Integer.MAX_VALUE;//不折叠

    private ExpandChangeListener expandListener;

    public ExpandableText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @SuppressLint("NewApi")
    public ExpandableText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public ExpandableText(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        initView();
    }

    void initView() {
        expandable_text = (TextView) this.findViewById(R.id.expandable_text);
        expand_collapse = (TextView) this.findViewById(R.id.expand_collapse);
    }

    public boolean isMesure() {
        return mMesure;
    }

    public void setMesure(boolean mesure) {
        this.mMesure = mesure;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The toggle logic runs only once per setText, so later layout passes keep whatever state
        // the user chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int normalLines = expandable_text.getLineCount(); 
        
        if (!mMesure) {
            
            // Example: with maxLine 3 and five lines, defaultExpand false limits the text to three
            // lines and shows the expand label; defaultExpand true keeps all five and shows the
            // shrink label.
            if (normalLines <= mMaxLine) {//比最多显示行数小，不折叠
                expand_collapse.setVisibility(View.GONE);
            } else {//比最多显示行数大,折叠
                if (mDefaultExpand) {//折叠伸展
                    expandable_text.setMaxLines(Integer.MAX_VALUE);
                    expand_collapse.setVisibility(View.VISIBLE);
                    expand_collapse.setText(mContext.getResources().getString(R.string.str_shrink));
                    expand_collapse.setClickable(true);
                    expand_collapse.setOnClickListener(mOnClickListener);
                    expand = true;
                    
                } else {//折叠收缩
                    
                    expandable_text.setMaxLines(mMaxLine);
                    expand_collapse.setVisibility(View.VISIBLE);
                    expand_collapse.setText(mContext.getResources().getString(R.string.str_expand));
                    expand_collapse.setClickable(true);
                    expand_collapse.setOnClickListener(mOnClickListener);
                    expand = false;
                }
            }
            setMesure(true);
            // Visibility and the line limit may have just changed, so the view is measured again
            // to size for them.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView expand_collapse = (TextView) v;
            // Flips between all lines and mMaxLine, updates the label and notifies the listener
            // with the new value of expand.
            if (!expand) {//展开
                expandable_text.setMaxLines(Integer.MAX_VALUE);
                expand_collapse.setText(mContext.getResources().getString(R.string.str_shrink));
                expand = true;
                onExpandChange(expand);
            } else {//收缩
                expandable_text.setMaxLines(mMaxLine);
                expand_collapse.setText(mContext.getResources().getString(R.string.str_expand));
                expand = false;
                onExpandChange(expand);
            }
            expandable_text.postInvalidate();
        }
    };

    public void setText(String str, boolean defaultExpand, int maxLine) {
        
        if (str == null) {
            str = "";
        }
        // When text, default state and line limit are all unchanged nothing is reset, so a toggled
        // state survives repeated calls with the same content.
        if (!str.equals(mStr) || defaultExpand != mDefaultExpand || maxLine != mMaxLine) {
            
            mDefaultExpand = defaultExpand;
            mStr = str;
            mMaxLine = maxLine;
            
            // The first line limit follows the requested default: all lines when expanded,
            // mMaxLine when folded.
            int maxline = defaultExpand?Integer.MAX_VALUE:mMaxLine;
            
            expandable_text.setMaxLines(maxline);
            // Clearing the flag makes the next onMeasure decide afresh whether the toggle is
            // needed.
            setMesure(false);
            expandable_text.setText(str);
        }
    }

    public void setText(SpannableString ss, boolean defaultExpand, int maxLine) {
        String str = ss.toString(); // 未解析出链接的原始字符串

        if (ss.toString() == null) {
            str = "";
        }

        if (!str.equals(mStr) || defaultExpand != mDefaultExpand || maxLine != mMaxLine) { // 仅仅与原始字符串对比
            mDefaultExpand = defaultExpand;
            mStr = str;
            mMaxLine = maxLine;

            int maxline = defaultExpand ? Integer.MAX_VALUE : mMaxLine;
            expandable_text.setMaxLines(maxline);
            setMesure(false);
            // The spannable itself is displayed, so its spans stay on the text even though only
            // its plain string is stored in mStr.
            expandable_text.setText(ss);

            // 加入url跳转
            expandable_text.setMovementMethod(LinkHelperMethod.getInstance());
        }
    }

    public void setText(SpannableString ss, boolean defaultExpand) {
        setText(ss, defaultExpand, MAX_LINE);
    }

    public void setText(String str, boolean defaultExpand) {
        setText(str, defaultExpand, MAX_LINE);
    }

    public void setText(String str) {
        // Plain text starts folded to three lines.
        setText(str, false, MAX_LINE);
    }
    
    public void setExpandListener(ExpandChangeListener expandListener) {
        this.expandListener = expandListener;
    }

    private void onExpandChange(boolean expand) {
        if (expandListener != null) {
            // The position stored in the listener is passed back, not a value taken from this
            // view.
            expandListener.onExpandChanged(expandListener.pos,  expand);
        }
    }
    
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
    	// Long presses go to the inner text view instead of this layout, so this works only after
    	// inflation has set expandable_text.
    	expandable_text.setOnLongClickListener(listener);
    }
    
    public String getText(){
    	return expandable_text.getText().toString();
    }
}
