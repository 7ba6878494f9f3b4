/*
 * Base activity that subclasses extend to get a photo by camera, gallery pick, multi-pick or crop,
 * and then receive it through overridable hooks. Each start method launches another activity under
 * its own request code. onActivityResult routes successful results either to onCropComplete, for a
 * single photo saved at getInitPath, or to onChooseCropComplete, for a cropped photo. Working file
 * names live in a private shared-preferences file rather than in fields, so getInitPath and
 * getCropPath can still read them after the other activity returns. Cropping runs in
 * ClipImageActivity, and onCropPhoto lets a subclass add extras before it starts.
 */
package com.dravivan.basePro.module.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.baseui.R;
import com.dravivan.image.view.ClipImageActivity;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {
	
	/**
	 * Request codes for startActivityForResult; each value is distinct, so onActivityResult can
	 * tell which flow returned.
	 */
	public static final int REQUEST_CODE_TAKE_PHOTO = 10001;
	
	public static final int REQUEST_CODE_CHOOSE_PHOTO = 10002;

	public final static int REQUEST_CODE_MUTI_CHOOSE_PHOTO  = 10006;
	
	private static final int REQUEST_CODE_CROP_PHOTO = 10003;
	
	private static final int REQUEST_CODE_CHOOSE_CROP_PHOTO = 10004;
	
	private static final int REQUEST_CODE_TAKE_CROP_PHOTO = 10005;
	
	/**
	 * Preference file and keys under which the pending photo file names are kept.
	 */
	private static final String PHOTO_SHARE_NAME = "PHOTO_SHARE_NAME";
	
	private static final String SHARE_ID_INIT_PATH = "INIT_PATH";
	
	private static final String SHARE_ID_CROP_PATH = "CROP_PATH";
	
	@Override
	protected void onCreate(Bundle saveInstance){
		super.onCreate(saveInstance);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The Up button closes the screen, and other items go to the base class.
		boolean flag = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	
	/**
	 * 设置初始照片的路径
	 */
	protected void setInitPath(){
		// The name is the current time followed by init and the .jpgt extension; each call makes a
		// new one and overwrites the stored key.
		String path = new StringBuffer().append(DateUtil.currentTime())
				.append("init").append(".jpgt").toString();
		this.getPShare().edit().putString(SHARE_ID_INIT_PATH, path).commit();
	}
	
	/**
	 * 获取初始照片的路径
	 * @return
	 */
	protected String getInitPath(){
		// Returns an empty string when no path has been stored yet.
		return this.getPShare().getString(SHARE_ID_INIT_PATH, "");
	}

	
	/**
	 * 设置裁剪照片的路径
	 */
	protected void setCropPath(){
		String path = new StringBuffer().append(DateUtil.currentTime())
				.append("crop").append(".jpgt").toString();
		this.getPShare().edit().putString(SHARE_ID_CROP_PATH, path).commit();
	}
	
	/**
	 * 获取裁剪照片的路径
	 * @return
	 */
	protected String getCropPath(){
		return this.getPShare().getString(SHARE_ID_CROP_PATH, "");
	}
	
	/**
	 * 临时存放图片偏好
	 * @return
	 */
	private SharedPreferences getPShare(){
		// MODE_PRIVATE limits the preference file to this app.
		return this.getSharedPreferences(PHOTO_SHARE_NAME,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * 拍照动作，回调事件为 REQUEST_CODE_TAKE_PHOTO
	 */
	protected void takePhoto(){
		// The path must be stored before the intent is built, because the camera's output file
		// comes from getInitPath; the subclass finds the picture there in onCropComplete.
		this.setInitPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtil.newFileByName(this.getInitPath())));
		startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
	}
	
	/**
	 * 拍照裁剪，回调事件为 REQUEST_CODE_TAKE_CROP_PHOTO
	 */
	protected void takePhotoAndCrop(){
		// The camera writes to the crop-path file; on return that file goes to cropPhoto, which
		// calls setCropPath again, so getCropPath then names the clipped output rather than the
		// capture.
		this.setCropPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(FileUtil.newFileByName(this.getCropPath())));
		startActivityForResult(intent,REQUEST_CODE_TAKE_CROP_PHOTO);
		
	}
	
	/**
	 * 选择照片，回调事件为 REQUEST_CODE_CHOOSE_PHOTO
	 */
	protected void choosePhoto(){
		Intent intentFromGallery = new Intent();
		intentFromGallery.setAction(Intent.ACTION_PICK);
		intentFromGallery.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intentFromGallery,REQUEST_CODE_CHOOSE_PHOTO);
	}

	/**
	 * 多选照片，回调事件为 REQUEST_CODE_MUTI_CHOOSE_PHOTO
	 */
	protected void chooseMutilPhoto(){
		try{
			// The multi-picker is looked up by class name at run time; if that class is absent,
			// the exception is only logged and no picker opens.
			Intent intent = new Intent(this, Class.forName("com.dravivan.photochooser.MultiPhotoSelectActivity"));
			startActivityForResult(intent, REQUEST_CODE_MUTI_CHOOSE_PHOTO);
		}catch (Exception e){
			LogUtil.printInfo(PhotoActivity.class.getSimpleName(), "chooseMutilPhoto exp:" +e.toString());
		}
	}

	/**
	 * 照片选择并裁剪，回调事件为 REQUEST_CODE_CHOOSE_CROP_PHOTO
	 */
	protected void choosePhotoAndCrop(){
		Intent intentFromGallery = new Intent();
		intentFromGallery.setAction(Intent.ACTION_PICK);
		// Unlike choosePhoto, the crop flow offers only JPEG images.
		intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/jpeg");// 图片格式
		startActivityForResult(intentFromGallery,REQUEST_CODE_CHOOSE_CROP_PHOTO);
	}

	/**
	 * 裁剪照片，回调事件为 REQUEST_CODE_CROP_PHOTO
	 * @param path -- 需要裁剪的照片的路径
	 */
	protected void cropPhoto(String path) {
		// A fresh crop path is set first, because desPath tells ClipImageActivity where to write
		// and getCropPath must name that same file when onChooseCropComplete runs.
		this.setCropPath();
		Intent intent = new Intent(this.getBaseContext(), ClipImageActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("desPath",FileUtil.appendBase(this.getCropPath()));
		// The subclass hook runs after the path extras are set and before launch, so it can add
		// crop settings to the same intent.
		this.onCropPhoto(intent);
		startActivityForResult(intent,REQUEST_CODE_CROP_PHOTO);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so no hook fires.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_TAKE_PHOTO:
					// The camera has already written to the init path, so this goes straight to
					// the hook with no scaling or rotation, unlike gallery picks, which pass
					// through copyPhoto.
					this.onCropComplete();
					break;
				case REQUEST_CODE_CHOOSE_PHOTO:
					this.onChooseComplete(data,false,requestCode);
					break;
				case REQUEST_CODE_CROP_PHOTO: //裁剪完毕
					this.onChooseCropComplete();
					break;
				case REQUEST_CODE_CHOOSE_CROP_PHOTO://选择图片裁剪完成
					this.onChooseComplete(data,true,requestCode);
					break;
				case REQUEST_CODE_TAKE_CROP_PHOTO://拍照裁剪完成
					// Second stage of take-and-crop: the captured file, found through the crop
					// path, becomes the input to cropPhoto.
					String dataPath = FileUtil.getFileByName(this.getCropPath()).getAbsolutePath();
					cropPhoto(dataPath);
					break;
				case REQUEST_CODE_MUTI_CHOOSE_PHOTO:
					this.onChooseMutilComplete(data,false,requestCode);
					break;
				default:
					break;
			}
		}
	}

	protected void onChooseMutilComplete(Intent data, boolean isCrop, int requestCode){
		if(null == data){
			return;
		}

		// The picker returns its selection as an ArrayList of file paths in the photos extra. Each
		// path goes through copyPhoto, which resets the init path and calls onCropComplete once
		// per photo, so three photos give three callbacks and each must read getInitPath at that
		// moment.
		List<String> list = (ArrayList<String>) data.getSerializableExtra("photos");
		for(int i = 0; i < list.size();i++){
			String path = list.get(i);
			this.copyPhoto(path);
		}

	}

	public void onChooseComplete(Intent data, boolean isCrop, int requestCode){
		if(null == data){
			return;
		}
		//获取照片路径
		Uri uri = data.getData();
		// A URI with an authority, such as a content URI, is resolved to a file path through the
		// DATA column; one without, such as a file URI, gives its path directly.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			//查询选择图片
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaColumns.DATA }, null, null, null);
			//返回 没找到选择图片
			if (null == cursor) {
				Toast.makeText(this.getBaseContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
				return;
			}
			//光标移动至开头 获取图片路径
			try{
				// Only the first row is read; if there is no row, the read throws and ends in the
				// catch with the no-photo toast.
				cursor.moveToFirst();
				String dataPath = cursor.getString(cursor
						.getColumnIndex(MediaColumns.DATA));
				if (TextUtils.isEmpty(dataPath)) {
					Toast.makeText(this.getBaseContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
					return;
				}
				if (isCrop) {
					this.cropPhoto(dataPath);
				} else {
					this.copyPhoto(dataPath);
				}
			}catch (Exception e){
				e.printStackTrace();
				Toast.makeText(this.getBaseContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
			}finally {
				// The finally also runs for the early return above, so the cursor is closed on
				// every path.
				if(null != cursor){
					cursor.close();
				}
			}
		}else{
			if (isCrop) {
				this.cropPhoto(uri.getPath());
			} else {
				this.copyPhoto(uri.getPath());
			}
		}
	}

	/**
	 * If the path does not exist, only the photo-not-exist toast is shown and no hook fires.
	 */
	private void copyPhoto(String path){
		if(!FileUtil.existPath(path)){
			Toast.makeText(this.getBaseContext(), R.string.photo_not_exist,
					Toast.LENGTH_SHORT).show();
		}else{
			//设置默认文件路径
			this.setInitPath();
			// Reads the rotation before decoding, then scales with the 720 argument, rotates by
			// that angle and writes the result to the newly set init path before calling the hook.
			int degree = FileUtil.readPictureDegree(path);
			Bitmap resultBitmap = FileUtil.lessenUriImage(path, 720);
			Bitmap bitmap = FileUtil.rotaingImageView(degree, resultBitmap);
			FileUtil.compressImageByQuality(bitmap, this.getInitPath());
			this.onCropComplete();
		}
	}

	/**
	 * 调用cropPhoto时覆写此方法，设置裁剪后的图片大小等信息
	 * @param intent
	 */
	protected void onCropPhoto(Intent intent) {

		
	}

	/**
	 * 裁剪完成后需要覆写此方法 否则不会有回调
	 */
	protected void onCropComplete(){
	}
	
	/**
	 * 裁剪完成后需要覆写此方法 否则不会有回调
	 */
	protected void onChooseCropComplete(){
	}
}
