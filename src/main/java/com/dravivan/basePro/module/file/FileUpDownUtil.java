/*
 * Builds the plain HTTP address strings for the file server: a download and an upload URL, plus
 * variants that add a jz parameter. Host and ports are copied from Resource. Upload URLs use the
 * upload port and /file/upLoad, and download URLs use the download port and /file/downLoad. Each
 * method joins its arguments into a query string in a fixed order and only returns the text;
 * nothing is sent.
 */
package com.dravivan.basePro.module.file;

import com.dravivan.basePro.service.Resource;

public class FileUpDownUtil implements FileUsage,FileType {

	/**
	 * 文件上传IP
	 */
	public static final String FILE_SERVER_IP = Resource.FILE_SERVER_IP;
	
	/**
	 * 文件上传端口
	 */
	public static final String FILE_SERVER_UP_PORT = Resource.FILE_SERVER_UP_PORT;
	
	/**
	 * 文件下载端口
	 */
	public static final String FILE_SERVER_DOWN_PORT = Resource.FILE_SERVER_DOWN_PORT;
	
	/**
	 * 获取下载URL
	 * @param fid
	 * @param usage
	 * @param fileType
	 * @param token
	 * @return
	 */
	public static String getDownloadUrl(final String fid,final int fileType,final String token,final int usage){
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://").append(FILE_SERVER_IP).append(":").append(FILE_SERVER_DOWN_PORT).append("/file/downLoad?");
		buffer.append("ft=").append(fileType).append("&");
		buffer.append("fid=").append(fid).append("&");
		buffer.append("jup=").append(token).append("&");
		buffer.append("u=").append(usage);
		return buffer.toString();
	}
	
	/**
	 * 获取上传URL
	 * @param mimeType
	 * @param usage
	 * @param fileType
	 * @param userId
	 * @param token
	 * @return
	 */
	public static String getUploadUrl(final String mimeType,final int fileType,final int userId,final String token,final int usage){
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://").append(FILE_SERVER_IP).append(":").append(FILE_SERVER_UP_PORT).append("/file/upLoad?");
		buffer.append("ft=").append(fileType).append("&");
		buffer.append("id=").append(userId).append("&");
		// The mimeType argument goes into the fid parameter, not a parameter of its own.
		buffer.append("fid=").append(mimeType).append("&");
		buffer.append("jup=").append(token).append("&");
		buffer.append("u=").append(usage);
		return buffer.toString();
	}

    /**
     * 组织档案文件上传url
     * @param mimeType
     * @param fileType
     * @param userId
     * @param token
     * @param usage
     * @return
     */
    public static String getOrgShareFileUploadUrl(final String mimeType,final int fileType,final int userId,
                                            final String token,final int usage,final String jzId){
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(FILE_SERVER_IP).append(":").append(FILE_SERVER_UP_PORT).append("/file/upLoad?");
        buffer.append("ft=").append(fileType).append("&");
        buffer.append("id=").append(userId).append("&");
        buffer.append("fid=").append(mimeType).append("&");
        buffer.append("jup=").append(token).append("&");
        // Same query as getUploadUrl, but an ampersand follows the u value so that jz can be
        // appended last.
        buffer.append("u=").append(usage).append("&");
        buffer.append("jz=").append(jzId);
        return buffer.toString();
    }

    /**
     * 组织档案下载url
     * @param fileId
     * @param fileType
     * @param userId
     * @param token
     * @param usage
     * @param jzId
     * @return
     */
    public static String getOrgShareFileDownloadUrl(final String fileId,final int fileType,final int userId,
                                                    final String token,final int usage,final String jzId){
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://").append(FILE_SERVER_IP).append(":").append(FILE_SERVER_DOWN_PORT).append("/file/downLoad?");
        // The query begins with an ampersand straight after the question mark and puts id before
        // ft, so with id 5 and type 1 it reads ...downLoad?&id=5&ft=1&fid=....
        buffer.append("&").append("id=").append(userId).append("&").append("ft=").append(fileType).append("&");
        buffer.append("fid=").append(fileId).append("&");
        buffer.append("jup=").append(token).append("&");
        buffer.append("u=").append(usage).append("&");
        buffer.append("jz=").append(jzId);
        return buffer.toString();
    }
}
