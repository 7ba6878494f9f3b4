/*
 * setImage reads only the picture's bounds first, picks a power-of-two sample size from the
 * screen's longer side, then decodes and fits the picture; onSizeChanged fits it again once the
 * view has a size. fitImage and the pinch listener share one matrix: fitImage sets it, and each
 * pinch multiplies onto it, while scale holds the zoom measured from the fitted state.
 */
package com.dravivan.component.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a large picture fitted to the view. The picture is decoded at a reduced sample size so
 * that it is no larger than needed for the screen, and two fingers zoom it around their centre.
 */
public class SubsamplingScaleImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted picture, kept between 1 and MAX_SCALE; fitImage resets it to 1.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so scale stays within [1, MAX_SCALE]. At scale 3.5, a
                // pinch of 1.5 gives min(4 / 3.5, 1.5) ≈ 1.14 and ends at 4. At scale 1, a pinch
                // of 0.8 gives 1, so nothing changes.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setImage(ImageSource source) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // Doubles the sample while the next halving would still leave the longer side at least the
        // screen's longer side. A 4000x3000 picture on a 1920x1080 screen stops at 2 and decodes
        // as 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        setImageBitmap(decode(source, options));
        fitImage();
    }

    private Bitmap decode(ImageSource source, BitmapFactory.Options options) {
        if (source.path != null) {
            return BitmapFactory.decodeFile(source.path, options);
        }
        return BitmapFactory.decodeResource(getResources(), source.resource, options);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the whole picture in the view, at scale 1.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Before layout the view's size is 0, so nothing is done here; onSizeChanged calls this
        // again once the size is known.
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A 1080x1920 view and a 2000x1500 picture give fit = min(0.54, 1.28) = 0.54, so 1080x810
        // is shown and moved down by (1920 - 810) / 2 = 555.
        float fit = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2, (getHeight() - d.getIntrinsicHeight() * fit) / 2);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Events with more than one finger, or during a pinch, are consumed here and never reach
        // ImageView's own handling.
        if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
            return true;
        }
        // Claiming ACTION_DOWN makes the view receive the rest of the gesture even when super
        // declines it, so a later second finger still reaches the detector.
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
