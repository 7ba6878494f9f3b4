package com.dravivan.component;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.baseui.R;

/**
 * Title bar of a screen, over the views of include_title_bar: a left icon and a left text, the
 * title, a right text and a right icon. Clicks come from the four event layouts
 * (left_img_event_layout, left_txt_event_layout, right_txt_event_layout, right_img_event_layout),
 * so a shared listener tells them apart by id. Setting an icon or a text shows it.
 */
public class TitleModule {

    private View titleBar;
    private View leftImgLayout;
    private View leftTxtLayout;
    private View rightTxtLayout;
    private View rightImgLayout;
    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView txtLeft;
    private TextView txtTitle;
    private TextView txtRight;
    private int paddingTop;

    public TitleModule(View titleBar) {
        this.titleBar = titleBar;
        paddingTop = titleBar.getPaddingTop();
        leftImgLayout = titleBar.findViewById(R.id.left_img_event_layout);
        leftTxtLayout = titleBar.findViewById(R.id.left_txt_event_layout);
        rightTxtLayout = titleBar.findViewById(R.id.right_txt_event_layout);
        rightImgLayout = titleBar.findViewById(R.id.right_img_event_layout);
        imgLeft = (ImageView) titleBar.findViewById(R.id.img_left);
        imgRight = (ImageView) titleBar.findViewById(R.id.img_right);
        txtLeft = (TextView) titleBar.findViewById(R.id.txt_left);
        txtTitle = (TextView) titleBar.findViewById(R.id.txt_title);
        txtRight = (TextView) titleBar.findViewById(R.id.txt_right);
        initActionMode(false, false, true, false, false);
    }

    /**
     * @param fullScreen see setFullScreen
     */
    public TitleModule(View titleBar, boolean fullScreen) {
        this(titleBar);
        setFullScreen(fullScreen);
    }

    /**
     * Shows or hides each part, from left to right.
     */
    public void initActionMode(boolean leftIcon, boolean leftText, boolean title, boolean rightText,
                               boolean rightIcon) {
        showActionLeftIcon(leftIcon);
        showActionLeftText(leftText);
        txtTitle.setVisibility(title ? View.VISIBLE : View.GONE);
        showActionRightText(rightText);
        showActionRightIcon(rightIcon);
    }

    public void setActionTitle(CharSequence title) {
        txtTitle.setText(title);
    }

    public void setActionLeftIcon(int resId) {
        imgLeft.setImageResource(resId);
        showActionLeftIcon(true);
    }

    public void showActionLeftIcon(boolean show) {
        leftImgLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setActionLeftText(CharSequence text) {
        txtLeft.setText(text);
        showActionLeftText(true);
    }

    private void showActionLeftText(boolean show) {
        leftTxtLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setActionRightText(CharSequence text) {
        txtRight.setText(text);
        showActionRightText(true);
    }

    public void showActionRightText(boolean show) {
        rightTxtLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setActionRightIcon(int resId) {
        imgRight.setImageResource(resId);
        showActionRightIcon(true);
    }

    public void showActionRightIcon(boolean show) {
        rightImgLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLeftEvent(View.OnClickListener listener) {
        leftImgLayout.setOnClickListener(listener);
        leftTxtLayout.setOnClickListener(listener);
    }

    public void setRightEvent(View.OnClickListener listener) {
        rightTxtLayout.setOnClickListener(listener);
        rightImgLayout.setOnClickListener(listener);
    }

    /**
     * One listener for both sides.
     */
    public void setEvent(View.OnClickListener listener) {
        setLeftEvent(listener);
        setRightEvent(listener);
    }

    public void setTitleBackground(int color) {
        titleBar.setBackgroundColor(color);
    }

    /**
     * For a screen drawn under a translucent status bar: the bar then gets the status bar's
     * height as extra top padding, so its content stays below it.
     */
    public void setFullScreen(boolean fullScreen) {
        int top = paddingTop;
        Context context = titleBar.getContext();
        if (fullScreen && context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            int id = titleBar.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                top += titleBar.getResources().getDimensionPixelSize(id);
            }
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), top, titleBar.getPaddingRight(),
                titleBar.getPaddingBottom());
    }
}
