package cn.mivetro.android.pub;

/**
 * 常用资源常量
 */
public class Constants {
	/**
	 * 首次运行
	 */
	public static final String PRE_KEY_FIRST_RUN = "first_run";
	/**
	 * 当前安装版本(versionCode)
	 */
	public static final String PRE_KEY_INSTALLED_VERSION_CODE = "install_version_code";
	/**
	 * 当前安装版本(versionName)
	 */
	public static final String PRE_KEY_INSTALLED_VERSION_NAME = "install_version_name";
	/**
	 * 记住密码
	 */
	public static final String PRE_KEY_USER_INFO_REMEMBER = "remember";
	/**
	 * 自动登录
	 */
	public static final String PRE_KEY_USER_INFO_AUTO_LOGIN = "auto_login";
	/**
	 * 用户名称
	 */
	public static final String PRE_KEY_USER_INFO_USER_NAME = "user_name";
	/**
	 * 密码
	 */
	public static final String PRE_KEY_USER_INFO_PWD = "pwd";

	/**
	 * 用户信息保存文件名
	 */
	public static final String PRE_FILE_NAME_USER_INFO = "user_info";
	/**
	 * 系统信息保存文件名
	 */
	public static final String PRE_FILE_NAME_SYS_INFO = "system_info";
	
	
	/**
	 * SQLITE数据库名
	 */
	public static final String DB_DB_NAME = "fzfx.db";
}
