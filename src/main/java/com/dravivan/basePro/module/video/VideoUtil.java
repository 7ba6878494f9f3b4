package com.dravivan.basePro.module.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lanmenix.util.FileUtil;

/**
 * Video helpers shared by the publish, chat and detail screens.
 */
public class VideoUtil {

	/**
	 * Saves a picture of the video at videoPath under the local file name zoomName, the name the
	 * screens read the video's preview from. Nothing is written when no frame can be read.
	 */
	public static void createThumbs(String videoPath, String zoomName) {
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (thumb != null) {
			FileUtil.compressImageByQuality(thumb, zoomName);
			thumb.recycle();
		}
	}
}
