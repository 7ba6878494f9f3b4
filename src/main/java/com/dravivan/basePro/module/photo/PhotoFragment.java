/*
 * Base fragment that gets an image from the camera, the gallery, a reflectively loaded
 * multi-picker or a crop screen, and turns each result into a downscaled, rotation-corrected JPEG
 * copy. Each picker is started with startActivityForResult, and onActivityResult routes the result
 * by request code. The current "init" and "crop" file names are kept in private SharedPreferences
 * instead of fields, so a name set before a screen is launched can be read back when its result
 * arrives. Subclasses receive results through the empty hooks onCropComplete, onCropPhoto and
 * onChooseMultiPicPrepareOk, and read the file name from getInitPath or getCropPath.
 */
package com.dravivan.basePro.module.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.baseui.R;
import com.dravivan.image.view.ClipImageActivity;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends BaseFragment {
	/**
	 * Request codes must stay distinct, because onActivityResult tells each flow apart only by
	 * this value.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO=10010;
	private static final int REQUEST_CODE_CHOOSE_PHOTO=10020;
	public static final int REQUEST_CODE_MUTI_CHOOSE_PHOTO=10021;
	private static final int REQUEST_CODE_CROP_PHOTO=10030;
	private static final int REQUEST_CODE_CHOOSE_CROP_PHOTO=10040;
	private static final int REQUEST_CODE_TAKE_CROP_PHOTO=10050;
	private static final String PHOTO_SHARE_NAME="PHOTO_SHARE_NAME";
	private static final String SHARE_ID_INIT_PATH="INIT_PATH";
	private static final String SHARE_ID_CROP_PATH="CROP_PATH";
	public static final int CHOOSE_IMG_SIZE_LIMIT=9;


	/**创建本地初始图像名称*/
	protected void setInitPath(){
		String path=obtainInitPath();
		SharedPreferences pshare=getPShare();
		// commit writes synchronously, so a getInitPath call made right after this already returns
		// the new name.
		pshare.edit().putString(SHARE_ID_INIT_PATH,path).commit();
	}

	private String obtainInitPath(){
		StringBuffer sb=new StringBuffer();
		// The name is the current time from DateUtil followed by "init" and ".jpgt"; it is only a
		// file name, and FileUtil resolves it to a real location.
		sb.append(DateUtil.currentTime()).append("init").append(".jpgt");
		return sb.toString();
	}
	
	/**获取本地初始图像名称*/
	protected String getInitPath(){
		SharedPreferences pshare=getPShare();
		// Returns an empty string if no name has been stored yet.
		return pshare.getString(SHARE_ID_INIT_PATH,"");
	}
	
	/**创建裁剪图像名称*/
	protected void setCropPath(){
		StringBuffer sb=new StringBuffer();
		sb.append(DateUtil.currentTime()).append("crop").append(".jpgt");
		String path=sb.toString();
		SharedPreferences pshare=getPShare();
		pshare.edit().putString(SHARE_ID_CROP_PATH, path).commit();
	}
	
	/**获取裁剪图像名称*/
	protected String getCropPath(){
		SharedPreferences pshare=getPShare();
		return pshare.getString(SHARE_ID_CROP_PATH, "");
	}
	
	
	private SharedPreferences getPShare(){
		// Needs the fragment to be attached, since getActivity supplies the context.
		return getActivity().getSharedPreferences(PHOTO_SHARE_NAME, Context.MODE_PRIVATE);
	}
	
	
	/**
	 * 拍照获取图像
	 */
	protected void takePhoto(){
		setInitPath();
		Intent inot=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		inot.putExtra("orientation",ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// EXTRA_OUTPUT makes the camera write the full image to the file behind the init name, so
		// the result Intent's data is never read for camera flows.
		inot.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(FileUtil.newFileByName(getInitPath())));
		startActivityForResult(inot, REQUEST_CODE_TAKE_PHOTO);
	}

	/**
	 * 拍照并裁剪照片
	 */
	protected void takePhotoAndCrop(){
		setInitPath();
		Intent inot=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		inot.putExtra("orientation",ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
		inot.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(FileUtil.newFileByName(getInitPath())));
		// Same as takePhoto except for the request code, which sends the result on to cropPhoto
		// instead of compressImage.
		startActivityForResult(inot, REQUEST_CODE_TAKE_CROP_PHOTO);
	}
	
	
	/**
	 * 选择照片
	 */
	protected void choosePhoto(){
		Intent inot=new Intent();
		inot.setAction(Intent.ACTION_PICK);
		inot.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(inot,REQUEST_CODE_CHOOSE_PHOTO);
	}

	/**
	 * 选择照片
	 * @param maxLimit 图片最大总数
	 */
	protected void chooseMutilPhoto(int maxLimit){
		try{
			// Loaded by name so this module needs no compile-time link to the picker; if the class
			// is absent, the exception is logged and nothing is started.
			Class<?> clazz = Class.forName("com.dravivan.photochooser.AlbumActivity");
			Intent inot=new Intent(getActivity().getBaseContext(),clazz);
			inot.putExtra("max_size_limit",maxLimit);
			startActivityForResult(inot,REQUEST_CODE_MUTI_CHOOSE_PHOTO);
		}catch(Exception e){
			LogUtil.printInfo(PhotoFragment.class.getSimpleName(),"chooseMutilPhoto exp:"+e.toString());
		}
	}
	
	/**
	 * 选择照片并裁剪
	 */
	protected void choosePhotoAndCrop(){
		Intent inot=new Intent();
		inot.setAction(Intent.ACTION_PICK);
		inot.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
		startActivityForResult(inot,REQUEST_CODE_CHOOSE_CROP_PHOTO);
	}
	
	
	/**
	 * 裁剪图片
	 */
	protected void cropPhoto(String path){
		setCropPath();
		Intent inot=new Intent(getActivity().getBaseContext(),ClipImageActivity.class);
		inot.putExtra("path",path);
		// The crop screen gets the source path and a destination built from a fresh crop name;
		// onCropPhoto runs before launch so a subclass can add extras to the same Intent.
		inot.putExtra("desPath",FileUtil.appendBase(getCropPath()));
		onCropPhoto(inot);
		startActivityForResult(inot,REQUEST_CODE_CROP_PHOTO);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is dropped for every request code, and no hook is called.
		if(resultCode!=Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_TAKE_PHOTO:
	    		// A plain camera shot is compressed in place and then reported through
	    		// onCropComplete even though no crop happened.
	    		compressImage();
				onCropComplete();
				break;
			case REQUEST_CODE_CHOOSE_PHOTO:
				onChooseComplete(data,false,requestCode);
				break;
			case REQUEST_CODE_MUTI_CHOOSE_PHOTO:
				// The progress indicator is shown before MultiPhotoTask starts, because the
				// copying runs in the background.
				showProgress(R.string.loding_pics);
				onChooseMutilComplete(data,false,requestCode);
				break;
			case REQUEST_CODE_CROP_PHOTO:
				onCropComplete();
				break;
			case REQUEST_CODE_CHOOSE_CROP_PHOTO:
				onChooseComplete(data,true,requestCode);
				break;
			case REQUEST_CODE_TAKE_CROP_PHOTO:
				//裁剪照片
				cropPhoto(FileUtil.getFileByName(getInitPath()).getAbsolutePath());
				break;
			default:break;

		}
	}

	/**
	 * 压缩照片
	 */
	private void compressImage(){
		String path=getInitPath();
		// Reads the rotation from the original file, scales it to screen width, rotates it,
		// deletes the original, then saves the compressed bitmap under a new init name, so
		// getInitPath afterwards points to the processed file.
		int degree=FileUtil.readPictureDegree(FileUtil.getFileByName(path).getAbsolutePath());
		Bitmap b=FileUtil.lessenUriImage(FileUtil.getFileByName(path).getAbsolutePath(),screenWidth());
		b=FileUtil.rotaingImageView(degree,b);
		FileUtil.delFile(path);
		setInitPath();
		FileUtil.compressImageByQuality(b, getInitPath());
	}

	private void onChooseMutilComplete(Intent data,boolean iscrop,int requestCode){
		if(data!=null){
			// The picker is expected to return an ArrayList of file paths under "photos".
			ArrayList<String> imgs=(ArrayList<String>)data.getSerializableExtra("photos");
			MultiPhotoTask task = new MultiPhotoTask();
			task.execute(imgs);
		}
	}

	public void onChooseMultiPicPrepareOk(List<String> paths){

	}

	class MultiPhotoTask extends AsyncTask<List<String>,Integer,List<String>>{
		@Override
		protected List<String> doInBackground(List<String> ... params) {

			List<String> ret = new ArrayList<>();
			List<String> imgs = params[0];

			for(int i=0;i<imgs.size();i++){
				String path = imgs.get(i);
				// Paths that do not exist are skipped, so the returned list can be shorter than
				// the input.
				if(FileUtil.existPath(path)){
					// Each copy gets its own generated name, and none of them is saved in
					// preferences; the names reach callers only through onChooseMultiPicPrepareOk.
					String copyName=obtainInitPath();
					Bitmap b=FileUtil.lessenUriImage(path,screenWidth());
					int degree=FileUtil.readPictureDegree(path);
					b=FileUtil.rotaingImageView(degree,b);
					FileUtil.compressImageByQuality(b,copyName);
					ret.add(copyName);
				}
			}
			return ret;
		}
		@Override
		protected void onPostExecute(final List<String> ret) {
			// Runs on the main thread, so the override can touch views directly.
			onChooseMultiPicPrepareOk(ret);
		}
	}
	
	private void onChooseComplete(Intent data,boolean iscrop,int requestCode){
		if(data!=null){
			Uri uri=data.getData();
			// A URI with an authority is a content URI and is resolved to a file path through the
			// DATA column; otherwise its path is used as a file path directly.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				//查询选择图片
				Cursor cursor = getActivity().getContentResolver().query(
						uri,
						new String[] { MediaStore.Images.Media.DATA },
						null,
						null,
						null);
				//返回 没找到选择图片
				if (null == cursor) {
					Toast.makeText(getActivity().getBaseContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
					return;
				}	
				//光标移动至开头 获取图片路径
				try {
					// On an empty cursor the getString call throws, and the catch below shows the
					// same "no photo" toast.
					cursor.moveToFirst();
					String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if(TextUtils.isEmpty(path)){
						Toast.makeText(getActivity().getBaseContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
						return;
					}
					if(iscrop){
						cropPhoto(path);
					}else{
						copyPhoto(path);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity().getBaseContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
				}finally{
					// The finally block closes the cursor on every path, including the early
					// return for an empty path.
					if (cursor != null) {
						cursor.close();
					}
				}
			}else{
				if(iscrop){
					cropPhoto(uri.getPath());
				}else{
					copyPhoto(uri.getPath());
				}
			}
		}
	}
	
	protected void copyPhoto(String fullPath){
		LogUtil.print("YKBTAG","fullPath:"+fullPath,true);
		// The toast is skipped when isInvalid() returns true, but the method returns either way.
		if (!FileUtil.existPath(fullPath)) {
			if(!isInvalid()){
				Toast.makeText(getActivity().getBaseContext(), R.string.photo_not_exist, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Works like compressImage, but the source file is kept and only the new copy is written
		// under the init name.
		setInitPath();
		Bitmap b=FileUtil.lessenUriImage(fullPath,screenWidth());
		int degree=FileUtil.readPictureDegree(fullPath);
		b=FileUtil.rotaingImageView(degree,b);
		FileUtil.compressImageByQuality(b,getInitPath());
		onCropComplete();
	}

	/**裁剪完成*/
	protected void onCropComplete(){}
	
	/**配置外部裁剪Intent信息*/
	protected void onCropPhoto(Intent intent){}
}
