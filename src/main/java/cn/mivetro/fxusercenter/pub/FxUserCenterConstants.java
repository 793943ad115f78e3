/*
 * Fixed key names for the "user_info" preferences file, plus the numeric login-type codes. The
 * helper tools read and write each user field through PreTool under these keys, so a stored value
 * is only found again when the same constant is used on both sides. Renaming a key's string value
 * leaves anything already saved under the old name unreadable.
 */
package cn.mivetro.fxusercenter.pub;

/**
 * The single-channel login types are MOBILE 1, EMAIL 2 and ACCOUNT 4, and each combined value is
 * their sum: MOBILE_AND_EMAIL 3 = 1+2, MOBILE_AND_ACCOUNT 5 = 1+4, EMAIL_AND_ACCOUNT 6 = 2+4, ALL
 * 7 = 1+2+4. A bit test such as (type & 4) != 0 therefore tells whether account login is allowed.
 */
public class FxUserCenterConstants {
	/**
	 * preference 文件名
	 */
	public static final String PRE_FILE_NAME_USER_INFO = "user_info";

	/**
	 * appPhone版本号
	 */
	public static final String PRE_KEY_USER_VER_CODE = "user_ver_code";

	/** 用户ID */
	public static final String PRE_KEY_USER_INFO_ID = "id";

	/**
	 * 用户名（手机版为手机帐号）
	 */
	public static final String PRE_KEY_USER_INFO_USER_NAME = "user_name";
	/**
	 * 真实登录的方式
	 */
	public static final String PRE_KEY_USER_INFO_USER_REALLOGINTYPE = "user_realloginType";

	/**
	 * 用户昵称
	 */
	public static final String PRE_KEY_USER_INFO_USER_NICK = "user_nick";

	/**
	 * 用户头像地址
	 */
	public static final String PRE_KEY_USER_INFO_USER_PHOTO_URL = "user_photo_url";

	/**
	 * 用户头像地址
	 */
	public static final String PRE_KEY_USER_INFO_USER_PHOTO_URI = "user_photo_uri";

	/**
	 * 用户密码
	 */
	public static final String PRE_KEY_USER_INFO_PWD = "pwd";

	/**
	 * 明文密码
	 */
	public static final String PRE_KEY_USER_INFO_NPWD = "normal_pwd";

	/**
	 * 用户个性签名
	 */
	public static final String PRE_KEY_USER_INFO_USER_SIGNATURE = "user_signature";

	/**
	 * 用户登录ID
	 */
	public static final String PRE_KEY_USER_INFO_USER_LOGID = "user_logID";

	/**
	 * 用户是否是登录状态
	 */
	public static final String PRE_KEY_USER_INFO_USER_ISLOGIN = "user_islogin";

	/**
	 * 是否是注册后的提示跳转到登录
	 */
	public static final String PRE_KEY_USER_INFO_USER_ISREGISTTOLOGIN = "user_isRegistToLogin";

	/**
	 * 账号是否被注销
	 */
	public static final String PRE_KEY_USER_INFO_USER_ISCANCELLATION = "user_isCancellation";

	/**
	 * 用户是否显示自动登录或者我要登录按钮
	 */
	public static final String PRE_KEY_USER_INFO_USER_ISSHOWAUTOLOGIN = "user_isshowautologin";

	/**
	 * 用户是否自动登录
	 */
	public static final String PRE_KEY_USER_INFO_USER_ISAUTOLOGIN = "user_isautologin";

	// 登录方式
	public static final String PRE_KEY_USER_INFO_LOGINTYPE = "user_logintype";
	/**
	 * 使用手机
	 */
	public static final int LOGINTYPE_MOBILE = 1;

	/**
	 * 使用邮箱
	 */
	public static final int LOGINTYPE_EMAIL = 2;

	/**
	 * 使用手机或邮箱
	 */
	public static final int LOGINTYPE_MOBILE_AND_EMAIL = 3;

	/**
	 * 使用账号
	 */
	public static final int LOGINTYPE_ACCOUNT = 4;

	/**
	 * 使用手机或账号
	 */
	public static final int LOGINTYPE_MOBILE_AND_ACCOUNT = 5;

	/**
	 * 使用邮箱或账号
	 */
	public static final int LOGINTYPE_EMAIL_AND_ACCOUNT = 6;

	/**
	 * 手机和账号和邮箱都可以
	 */
	public static final int LOGINTYPE_ALL = 7;

}
