package com.dravivan.component;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.baseui.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Title bar of the second-level screens, over the views of include_title_bar: a back icon (or a
 * left label), the title and a right label or icon. Clicks go to the given listener, which tells
 * img_left, txt_left, txt_right and img_right apart by id. Without a listener, the left side calls
 * the activity's public onTitleLeftClick(View), or finishes it when it has none, and the right
 * side calls its public onTitleRightClick(View).
 */
public class TitleSecondModule {

    private View titleBar;
    private View leftImgLayout;
    private View leftTxtLayout;
    private View rightTxtLayout;
    private View rightImgLayout;
    private ImageView imgRight;
    private TextView txtLeft;
    private TextView txtTitle;
    private TextView txtRight;

    public TitleSecondModule(View titleBar, final Activity activity, View.OnClickListener listener) {
        this.titleBar = titleBar;
        leftImgLayout = titleBar.findViewById(R.id.left_img_event_layout);
        leftTxtLayout = titleBar.findViewById(R.id.left_txt_event_layout);
        rightTxtLayout = titleBar.findViewById(R.id.right_txt_event_layout);
        rightImgLayout = titleBar.findViewById(R.id.right_img_event_layout);
        imgRight = (ImageView) titleBar.findViewById(R.id.img_right);
        txtLeft = (TextView) titleBar.findViewById(R.id.txt_left);
        txtTitle = (TextView) titleBar.findViewById(R.id.txt_title);
        txtRight = (TextView) titleBar.findViewById(R.id.txt_right);
        leftImgLayout.setVisibility(View.VISIBLE);
        leftTxtLayout.setVisibility(View.GONE);
        rightTxtLayout.setVisibility(View.GONE);
        rightImgLayout.setVisibility(View.GONE);

        View.OnClickListener left = listener;
        View.OnClickListener right = listener;
        if (listener == null) {
            left = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!callActivity(activity, "onTitleLeftClick", v)) {
                        activity.finish();
                    }
                }
            };
            right = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callActivity(activity, "onTitleRightClick", v);
                }
            };
        }
        titleBar.findViewById(R.id.img_left).setOnClickListener(left);
        txtLeft.setOnClickListener(left);
        txtRight.setOnClickListener(right);
        imgRight.setOnClickListener(right);
    }

    /**
     * Returns false when the activity has no such public method.
     */
    private static boolean callActivity(Activity activity, String name, View v) {
        Method method;
        try {
            method = activity.getClass().getMethod(name, View.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
        try {
            method.invoke(activity, v);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    public void setActionTitle(CharSequence title) {
        txtTitle.setText(title);
    }

    /**
     * A left label takes the place of the back icon.
     */
    public void setLeftLabel(CharSequence label) {
        txtLeft.setText(label);
        leftTxtLayout.setVisibility(View.VISIBLE);
        leftImgLayout.setVisibility(View.GONE);
    }

    public void setRightLabel(CharSequence label) {
        txtRight.setText(label);
        rightTxtLayout.setVisibility(View.VISIBLE);
    }

    public void setActionRightIcon(int resId) {
        imgRight.setImageResource(resId);
        rightImgLayout.setVisibility(View.VISIBLE);
    }

    public void setBackGround(int color) {
        titleBar.setBackgroundColor(color);
    }
}
