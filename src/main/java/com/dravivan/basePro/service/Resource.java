/*
 * Holds client identity values (type, version, product id) and the hosts and ports of the server
 * and file server, all as static strings.
 */
package com.dravivan.basePro.service;

public class Resource {
    /**
     * Only CLIENT_TYPE is final; every other field here can be reassigned at run time.
     */
    public static final String CLIENT_TYPE = "2";//1代表手机终端，2代表pc终端
    public static String MAIN_VER = "1";//主版本
    public static String SUB_VER = "3";//子版本
    public static String PRODUCT_ID = "10";//产品ID

    public static String FILE_SERVER_IP = "file.server.example";//文件服务器主机地址
    public static String SERVER_IP = "ca.server.example";//服务器主机地址
    public static String FILE_SERVER_UP_PORT = "8111";//文件服务器上传端口
    public static String FILE_SERVER_DOWN_PORT = "8112";//文件服务器下载端口
    public static String SERVER_PORT = "4010";//服务器端口
    public static String DOWNLOAD_URL = "";//升级
    public static String ACTION_FINISH = "realme.action.finish";
}
