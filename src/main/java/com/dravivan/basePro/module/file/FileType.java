/*
 * Integer codes for a file's kind, held in FileParam's fileType to choose how its storage name is
 * built.
 */
package com.dravivan.basePro.module.file;

public interface FileType {

	/**
	 * 图片类型
	 */
	public static final int TYPE_PHOTO = 1;
	
	/**
	 * 音频类型
	 */
	public static final int TYPE_AUDIO = 2;
	
	/**
	 * 视频类型
	 */
	public static final int TYPE_VIDEO = 3;
	
	/**
	 * 其他类型
	 */
	public static final int TYPE_OTHER = 4;

    public static final int TYPE_WORD = 7;

    public static final int TYPE_ZOOM = 8;

}
