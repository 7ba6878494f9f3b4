/*
 * Integer result codes for the SDK, grouped by sign. Negative values cover local or connection
 * conditions such as push, timeout, system and the separate command timeout of -113. Zero is
 * success, and positive values are failures the servers report, including organization and
 * attendance codes from 49 upward. Sdk_define extends this interface, so its constants can be used
 * there without qualification.
 */
package com.rm.sdk;

/**
 * Holds only constants. The positive range has gaps (21 to 32, 34 to 48, 53 to 55), so code must
 * not assume the numbers are consecutive. Every value is distinct, so a received code maps back to
 * exactly one name; keep it that way when adding entries.
 */
public interface Define_Error_Code {
	/**<  libtpim发送用户身份信息错误 */
	public static final int ERRCODE_RECONNECTED = -4;
	/**<  libtpim尝试连接服务器 */
	public static final int ERRCODE_NETBRONDK = -5;
	/**<  libtpim系统错误 */
	public static final int ERRCODE_SYSTEM = -3;
	/**<  libtpim消息发送超时 */
	public static final int ERRCODE_TIMEOUT = -2;
	/**<  libtpim推送回调函数错误码 */
	public static final int ERRCODE_PUSH = -1;
	/**<  libtpim回调函数正常错误码 */
	public static final int ERRCODE_SUCCESS = 0;
	/**<  libtpim发送用户身份信息错误 */
	public static final int ERRCODE_REIDENT = 1;
	/**<  libtpim登录服务器成功后，发现现在的ip地址与之前的账户登录IP 地址不同，所以多IP账户登录错误*/
	/**<  触发条件：之前登录信息保存于本地*/
	public static final int ERRCODE_REAUTHEN = 2;
	/**<  libtpim账户登录错误。当前用户并没有账户的登录信息 */
	public static final int ERRCODE_AUTHEN = 3;
	/**<  发送的数据包结构体错误 */
	public static final int ERRCODE_MSGBODYERR = 4;
	/**<  验证码不存在错误 */
	public static final int ERRCODE_VERNOTEXIST = 5;
	/**<  账户不存在错误 */
	public static final int ERRCODE_CAUSERNOTEXIST = 6;
	/**<  系统错误 */
	public static final int ERRCODE_SYSERR = 7;
	/**<  登录服务器返回账户登录错误中的用户名与密码错误*/
	/**<  触发条件：当前用户为成功注册用户，或登录服务器端没有登录信息 */
	public static final int ERRCODE_USERNAMEPWDERR = 8;
	/**<  注册服务器返回绑定设备错误*/
	/**<  触发条件：一个设备只能绑定一个用户，解绑操作由服务器完成*/
	public static final int ERRCODE_PHONEBINDED = 9;
	/**<  当前注册服务器的验证码是由上次注册账户时的验证码，由于这次验证码信息丢失，所以在本地的验证码数据错误*/
	/**<  处理方式通过注册验证码查询接口更新本地验证码*/
	public static final int ERRCODE_REGETVERICODE = 10;
	/**<  新的注册验证码返回异常。新的换环节返回的错误是，验证码已经存在*/
	public static final int ERRCODE_VERICODEEXIST = 11;
	/**<  加密表不存在错误*/
	public static final int ERRCODE_FILEKEYERR = 12;
	/**<  本地推送文件大小不对。*/
	public static final int ERRCODE_FILELENERR = 13;
	/**<  文件不存在，本地文件不存在*/
	public static final int ERRCODE_FILENOTEXIST = 14;
	/**<  客户端发送文件格式不对*/
	public static final int ERRCODE_FILEFORMATERR = 15;
	/**<  对方不在线*/
	public static final int ERRCODE_USEROFFLINE = 16;
	/**<  对方拒绝传送文件请求*/
	public static final int ERRCODE_ILLEGALPACKAGE = 17;
	/**<  手机号已注册*/
	public static final int ERRCODE_PHONEISREGIST = 18;
	/**<  注册服务器注册密码不合法*/
	public static final int ERRCODE_GROUPILLEGAL = 19;
	/**<  创建群时，文件大小超过限制*/
	public static final int ERRCODE_UP_TOO_LONG = 20;
	/**<  机构中不存在次组织*/
	public static final int ERRCODE_GROUPNOTEXIST = 33;
	/**<  机构tpim异常错误*/
	/**<  未登录*/
	public static final int ERRCODE_ORG_NOT_LOGIN = 49;
	/**<  无权限*/
	public static final int ERRCODE_ORG_NO_RIGHT = 50;
	/**<  没有内容*/
	public static final int ERRCODE_ORG_NO_CONTENT = 51;
	/**<  机构不存在*/
	public static final int ERRCODE_ORG_NOT_EXIST = 52;
	/**<   组织名称重复*/
	public static final int ERRCODE_ORG_NAME_EXIST = 56;
	/**<   文件夹数量已达上限*/
	public static final int ERRCODE_ORG_FOLDER_MAX = 57;
	/**<   文件数量已达上限*/
	public static final int ERRCODE_ORG_FOLER_FILE_MAX = 58;
	/**<   未打上下班卡*/
	public static final int ERRCODE_NO_PUNCH_CARD = 59;
	/**<   早上8点前不能下班*/
	public static final int ERRCODE_PUNCH_CARD_TIME_ERROR = 60;
	/**<   已下班，今后不能打上下班卡*/
	public static final int ERRCODE_ALREADY_PUNCH_CARD = 61;

	/**<  命令超时*/
	public static final int CODE_TIMEOUT = -113;
}
