package com.lanmenix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类. The app keeps its files in one folder, named after the package, on external
 * storage. A name is a file in that folder; a path is a full file system path. Media files are
 * named by file id: photo "id.jpgt", thumbnail "id_zoom.jpgt", audio "id.mp3", video "id.mp4",
 * text "id.txt".
 */
public class FileUtil {

    private static final String PHOTO_SUFFIX = ".jpgt";

    private static String baseDir = "realme";

    /**
     * Sets the app's folder, external storage/packageName, and creates it.
     */
    public static void initDir(String packageName) {
        baseDir = packageName;
        getBaseRoutFile();
    }

    /**
     * The app's folder, created when missing.
     */
    public static File getBaseRoutFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), baseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File createSubDir(String name) {
        File dir = new File(getBaseRoutFile(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The file with this name in the app's folder, whether or not it exists; null for an empty
     * name.
     */
    public static File getFileByName(String name) {
        return TextUtils.isEmpty(name) ? null : new File(getBaseRoutFile(), name);
    }

    /**
     * Like getFileByName, but creates the file when it is missing; null when that fails.
     */
    public static File newFileByName(String name) {
        File file = getFileByName(name);
        try {
            if (file != null && !file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtil.e("newFileByName " + name, e);
            file = null;
        }
        return file;
    }

    public static String appendBase(String name) {
        return getFileByName(name).getAbsolutePath();
    }

    public static boolean exist(String name) {
        return getFileByName(name).exists();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public static boolean existPath(String path) {
        return isFileExist(path);
    }

    public static String getPhotoName(String fileId) {
        return fileId + PHOTO_SUFFIX;
    }

    public static String getZoomName(String fileId) {
        return fileId + "_zoom" + PHOTO_SUFFIX;
    }

    public static String getAudioName(String fileId) {
        return fileId + ".mp3";
    }

    public static String getVideoName(String fileId) {
        return fileId + ".mp4";
    }

    public static String getTxtName(String fileId) {
        return fileId + ".txt";
    }

    public static String getGifName(String prefix, String name) {
        return prefix + name;
    }

    /**
     * The id part of a photo name or path: "a/123init.jpgt" gives "123init".
     */
    public static String getPhotoNameID(String name) {
        String str = getFileNameByRoute(name);
        int idx = str.lastIndexOf('.');
        return idx < 0 ? str : str.substring(0, idx);
    }

    /**
     * The last part of a path: "/sdcard/app/1.mp4" gives "1.mp4".
     */
    public static String getFileNameByRoute(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean photoExist(String fileId) {
        return exist(getPhotoName(fileId));
    }

    public static boolean zoomExist(String fileId) {
        return exist(getZoomName(fileId));
    }

    public static boolean audioExist(String fileId) {
        return exist(getAudioName(fileId));
    }

    public static boolean videoExist(String fileId) {
        return exist(getVideoName(fileId));
    }

    public static boolean txtExist(String fileId) {
        return exist(getTxtName(fileId));
    }

    public static boolean renameFile(String oldName, String newName) {
        return getFileByName(oldName).renameTo(getFileByName(newName));
    }

    public static boolean delFile(String name) {
        return getFileByName(name).delete();
    }

    /**
     * The file's size in bytes; 0 when it is null or missing.
     */
    public static long getFileLen(File file) {
        return file == null ? 0 : file.length();
    }

    /**
     * Writes content to the named file, replacing what it held.
     */
    public static void createWriteFileContent(String name, byte[] content) {
        try (FileOutputStream out = new FileOutputStream(getFileByName(name))) {
            out.write(content);
        } catch (IOException e) {
            LogUtil.e("createWriteFileContent " + name, e);
        }
    }

    /**
     * The named file's text, or "" when it cannot be read.
     */
    public static String readTxtFileContent(String name) {
        File file = getFileByName(name);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data);
        } catch (IOException e) {
            LogUtil.e("readTxtFileContent " + name, e);
            return "";
        }
    }

    /**
     * {width, height} of the image at path, read without decoding it; {0, 0} when it is no
     * readable image.
     */
    public static int[] getPictureSize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[]{Math.max(opts.outWidth, 0), Math.max(opts.outHeight, 0)};
    }

    /**
     * {width, height} of the file's thumbnail, or null when there is no thumbnail.
     */
    public static int[] getZoomSizeById(String fileId) {
        return zoomExist(fileId) ? getPictureSize(getFileByName(getZoomName(fileId)).getAbsolutePath()) : null;
    }

    /**
     * 图片的宽高比: width / height of the named image, or "" when its size is unknown.
     */
    public static String getPhotoRadio(String name) {
        int[] wh = getPictureSize(getFileByName(name).getAbsolutePath());
        return wh[1] == 0 ? "" : String.valueOf((float) wh[0] / wh[1]);
    }

    /**
     * CENTER_CROP for an image more than twice as tall as wide or as wide as tall, else
     * FIT_START.
     */
    public static ImageView.ScaleType getPrepareType(int[] wh) {
        return wh[0] > 2 * wh[1] || wh[1] > 2 * wh[0] ? ImageView.ScaleType.CENTER_CROP
                : ImageView.ScaleType.FIT_START;
    }

    public static Bitmap decodeBitmap(String path, int inSampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Decodes the image at path, shrunk by a whole factor so that it is about width pixels wide
     * at most.
     */
    public static Bitmap lessenUriImage(String path, int width) {
        int[] wh = getPictureSize(path);
        return decodeBitmap(path, Math.max(1, wh[0] / Math.max(width, 1)));
    }

    /**
     * How far the camera turned the photo at path (0, 90, 180 or 270), from its EXIF data.
     */
    public static int readPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtil.e("readPictureDegree " + path, e);
            return 0;
        }
    }

    /**
     * The bitmap turned clockwise by degree; the same bitmap for 0.
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves the bitmap as a JPEG of quality 80 under the given name.
     */
    public static void compressImageByQuality(Bitmap bitmap, String name) {
        try (FileOutputStream out = new FileOutputStream(getFileByName(name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            LogUtil.e("compressImageByQuality " + name, e);
        }
    }

    /**
     * Adds the image at path to the phone's picture gallery under the given title.
     */
    public static void savePicture(Context context, String path, String name) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
        } catch (FileNotFoundException e) {
            LogUtil.e("savePicture " + path, e);
        }
    }

    /**
     * The id of the drawable resource with this name, or 0.
     */
    public static int getDrawableId(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
