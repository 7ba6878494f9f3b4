package com.dravivan.component;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Target for ImageLoader.displayImage that puts the loaded picture on a view's background, such
 * as a chat screen's wallpaper.
 */
public class ViewBGImageSetter extends ViewAware {

    public ViewBGImageSetter(View view) {
        super(view);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        view.setBackgroundDrawable(drawable);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
    }
}
