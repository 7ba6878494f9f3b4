/*
 * Holds the fields that describe one file: server id and key, local path and name, media type,
 * duration, usage flag, upload status, picture size and text. The static parse builds an instance
 * from a small XML reply and fills only the id and key. The two name helpers turn fileId and
 * fileType into a storage file name through FileUtil, and getFileIdByLocalName recovers an id from
 * the local path. All other members get and set state with no checks.
 */
package com.dravivan.basePro.module.file;

import android.text.TextUtils;

import com.lanmenix.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Takes the TYPE_ constants from FileType, which getFolderFileName and getFileNameByFileId compare
 * fileType against.
 */
public class FileParam implements Serializable, FileType, FileUsage {

    private static final long serialVersionUID = -7160797425439510893L;

    private int index;
    
    private int picW;
    
    private int picH;
	
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPicW() {
        return picW;
    }

    public void setPicW(int picW) {
        this.picW = picW;
    }

    public int getPicH() {
        return picH;
    }

    public void setPicH(int picH) {
        this.picH = picH;
    }

    /**
	 * 文件ID
	 */
	private String fileId;
	
	/**
	 * 文件KEY
	 */
	private String fileKey;
	
	/**
	 * 文件路径
	 */
	private String localName;
	
	private String fileName;
	
	/**
	 * 文件播放时长
	 */
	private int duration;
	
	/**
	 * 文件类型
	 */
	private int fileType;

	/**
	 * 上传标记
	 */
	private int usage = 1;

	/**
	 * 上传状态
	 */
	private int upStatus = INIT;

	/**
	 * 上传文件初始目录
	 */
	private String path;
	
	private String word;
	
	/**
	 * Values for upStatus, which starts at INIT; nothing in this class moves it between them, so
	 * callers set UPLOADING and UPLOAD_OK through setUpStatus.
	 */
	public static final int INIT = 0x0A;

	public static final int UPLOADING = 0x0D;

	public static final int UPLOAD_OK = 0x11;
	
	/**
	 * Walks the XML with a pull parser: an s start tag creates the result, and the text of each f
	 * and k element becomes fileId and fileKey; other tags are skipped. Returns null for null or
	 * empty data, for malformed XML or a read error, and when no s tag is seen. If several s tags
	 * appear, each one replaces the earlier result, so for <s><f>a</f></s><s><k>b</k></s> fileId
	 * is null and fileKey is b.
	 */
	public static FileParam parse(String data){
		FileParam result = null;
		if(!TextUtils.isEmpty(data)){
			ByteArrayInputStream buf = null;
			try{
				XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
				buf = new ByteArrayInputStream(data.getBytes());
				pullParser.setInput(buf, "UTF-8");
				int event = pullParser.getEventType();
				while(event != XmlPullParser.END_DOCUMENT){
					String tagName = pullParser.getName();
					switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if("s".equals(tagName)){
							result = new FileParam();
						}else if("f".equals(tagName)){
							// nextText reads the element text and leaves the parser on the
							// matching end tag, so the next() at the bottom of the loop steps past
							// it.
							result.setFileId(pullParser.nextText());
						}else if("k".equals(tagName)){
							result.setFileKey(pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					event = pullParser.next();
				}
			}catch(XmlPullParserException e){
				e.printStackTrace();
				return null;
			}catch (IOException e) {
				e.printStackTrace();
				return null;
			}finally{
				// The finally closes the in-memory stream on every path, the null returns in the
				// catch blocks included.
				if(buf != null){
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}
	
	/**
	 * 获取文件保存名
	 * @return
	 */
	public String getFolderFileName(){
		String fileName = null;
		// Any other value, TYPE_OTHER or unknown, falls to the text-name branch, so a name is
		// produced for every fileType; getFileNameByFileId returns an empty string in that case
		// instead.
		switch (fileType) {
		case TYPE_PHOTO:
			fileName = FileUtil.getPhotoName(this.getFileId());
			break;
		case TYPE_AUDIO:
			fileName = FileUtil.getAudioName(this.getFileId());
			break;
		case TYPE_VIDEO:
			fileName = FileUtil.getVideoName(this.getFileId());
			break;
		default:
			fileName = FileUtil.getTxtName(this.getFileId());
			break;
		}
		return fileName;
	}
	
	/**
	 * 通过localname获取fileId
	 * @return
	 */
	public String getFileIdByLocalName(){
		// Needs localName set and a dot in its last path segment: it keeps the text after the last
		// slash and cuts at the last dot, so "a/b/123.v.jpg" gives "123.v".
		String[] strs = this.localName.split("/");
		String str = strs[strs.length - 1];
		int idx = str.lastIndexOf(".");
		return str.substring(0, idx);
	}

	/**
	 * Same mapping as getFolderFileName for photo, audio and video, but any other fileType gives
	 * an empty string rather than a text name.
	 */
	public String getFileNameByFileId() {
		return FileType.TYPE_AUDIO == fileType ?  FileUtil.getAudioName(fileId)
				: (FileType.TYPE_VIDEO == fileType ? FileUtil.getVideoName(fileId)
						: (FileType.TYPE_PHOTO == fileType ? FileUtil.getPhotoName(fileId)
								:""));
	}

	@Override
	public String toString() {
		// Leaves out index, picture size, upload status, path and word.
		return "FileParam [fileId=" + fileId + ", fileKey=" + fileKey + ", localName=" + localName + ", fileName="
				+ fileName + ", duration=" + duration + ", fileType=" + fileType + ", usage=" + usage + "]";
	}

	public int getUpStatus() {
		return upStatus;
	}

	public void setUpStatus(int upStatus) {
		this.upStatus = upStatus;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

	
}
