package com.dravivan.image.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.baseui.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Clips the picture at "path" to the largest centred frame whose height is "scale" times its
 * width (1.0, a square, when not given), shows the result and, on OK, saves it as a JPEG to
 * "desPath" and returns RESULT_OK.
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Pictures are read at no more than about this many pixels a side.
	 */
	private static final int MAX_SIDE = 1280;

	private Bitmap clipped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		clipped = clip(getIntent().getStringExtra("path"), getIntent().getDoubleExtra("scale", 1.0));
		if (clipped == null) {
			Toast.makeText(this, R.string.photo_not_exist, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(clipped);
	}

	private Bitmap clip(String path, double scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		int width = source.getWidth();
		int height = (int) (width * scale);
		if (height > source.getHeight()) {
			height = source.getHeight();
			width = (int) (height / scale);
		}
		return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
				width, height);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok && save(getIntent().getStringExtra("desPath"))) {
			setResult(Activity.RESULT_OK, getIntent());
		}
		finish();
	}

	private boolean save(String desPath) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(desPath);
			return clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
