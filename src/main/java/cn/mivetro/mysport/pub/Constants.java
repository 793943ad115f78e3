/*
 * Process-wide constants: the database name, SharedPreferences file names and the keys stored in
 * them, sleep and activity thresholds, a page size, and storage paths. Fields declared without
 * final can be reassigned at runtime, and every class then sees the new value. isLogin is such
 * shared state and starts as false in each new process.
 */
package cn.mivetro.mysport.pub;

import android.os.Environment;

import java.io.File;

/**
 * 公共参数
 * 
 */
public class Constants {

	public static final String DB_DB_NAME = "fxrunning.db";// 数据库名称
	/**
	 * For every PRE_ key and file name, the string value, not the constant name, is what gets
	 * stored. Changing a value leaves the data saved under the old string unreachable, so values
	 * must stay character for character the same.
	 */
	public static final String PRE_FILE_NAME_DATA_VERSION = "dataVersion";
	public static final String PRE_FILE_NAME_SYS_INFO = "system_info";
	public static final String PRE_FILE_NAME_LAST_USER = "last_user";
	public static final String PRE_KEY_DB_MAX_SYS_DATA_TIME_STAMP = "max_sys_data_time_stame";// 最大阶段数据时间戳
	public static final String PRE_KEY_SESSION_ID = "session_id";
	public static final String SYSTEM_NUMBER_MD5 = "sys_md5";
	public static final String PRE_KEY_LAST_USERNAME = "username";
	public static final String PRE_KEY_LAST_USER_ID = "id";
	public static final String PRE_KEY_LAST_PASSWORD = "password";
	public static final String PRE_KEY_LAST_SEX = "usersex";
	public static final String PRE_KEY_USER_VER_CODE = "user_ver_code";
	/**
	 * Mutable flag shared by the whole process. Static initialisation sets it to false on every
	 * process start, whatever login settings were saved.
	 */
	public static boolean isLogin = false;
	public static final String PRE_FILE_NAME_EXECUTE_INFO = "execute_info";
	public static String PRE_KEY_CURRENT_GET_NOW_TIME = "get_now_time";// 当前时间
	public static String PRE_KEY_GET_LAST_BLE_DATE = "get_last_ble_date";// 获取最后同步的时间
	public static final String S_CLIENT_TYPE = "ANDROID";// 客户端（IOS或android）
	/* 蓝牙广播 */
	public static String START_BLUETOOTH_BROAD_CAST = "cn.mivetro.mysport.START_BLUETOOTH";
	/**
	 * 系统设置
	 * */
	public static final String PRE_KEY_FIRST_RUN = "first_run";
	public static final String PRE_KEY_UPDATE_CHECK = "checkupdate";
	public static final String PRE_KEY_INSTALLED_VERSION_NAME = "install_version_name";
	public static final String PRE_KEY_ISGUIDE = "isguide";
	/**
	 * 系统设置->断开连接提醒->震动提醒
	 */
	public static String PRE_KEY_DISCONNECTED_VIBRATE = "isDisConnectedVibrate";
	
	/**
	 * 百度地图
	 */
	public static String PRE_KEY_BAIDU_MAP = "baiduMap";
	public static String PRE_KEY_LAST_LATITUDE = "latitude";
	public static String PRE_KEY_LAST_LONGTITUDE = "longitude";
	public static String PRE_KEY_MAP_RADIUS = "map_radius";
	public static String PRE_KEY_MAP_DIRECTION = "map_direction";
	public static String PRE_KEY_MAP_CITY = "map_city";

	/**
	 * 用户登录设置
	 */
	public static final String PRE_FILE_NAME_USER_INFO = "user_info";
	public static final String PRE_KEY_USER_INFO_REMEMBER = "remember"; // 是否保存密码
	/**
	 * Each of these names its own entry, so remember and auto_login are stored and read
	 * independently of each other.
	 */
	public static final String PRE_KEY_USER_INFO_AUTO_LOGIN = "auto_login"; // 是否自动登录
	public static final String PRE_KEY_USER_INFO_PWD = "pwd"; // 记住的密码
	public static final String PRE_KEY_USER_INFO_PASSWORD_MD5 = "pwd_md5";// 密码MD5值
	public static final String PRE_KEY_USER_INFO_USER_NAME = "user_name";// 昵称（客户端调用）
	public static final String PRE_KEY_USER_INFO_USER_NICK = "user_nick";
	public static final String PRE_KEY_USER_INFO_SEX = "sex";// 性别
	public static final String PRE_KEY_USER_INFO_HEIGHT = "height";// 身高
	public static final String PRE_KEY_USER_INFO_WEIGHT = "weight";// 体重
	public static final String PRE_KEY_USER_INFO_QQ = "qq";// QQ
	public static final String PRE_KEY_USER_INFO_PHONE = "phone";// 手机号码
	public static final String PRE_KEY_USER_INFO_USER_PHOTO_URL = "user_photo_url";// 用户头像
	

	
	/**
	 * 运动睡眠 运动模式
	 */
	public static final int LOW_ENERGY = 3;//体力（大于）
	public static final int SLEPP_INTO_DATA = 5;//小睡（小于）
	public static final int SLEEP_DEEP_DATA = 8;//深睡（小于）
	public static final int SLEEP_WAKE_DATA = 300;
	public static final int SLEEP_DEEP_DURATION = 10;
	

	/**
	 * 需要保存到本地的设备信息
	 */
	public static String PRE_FILE_NAME_DEVICE_INFO="device_info";

	/**
	 * The device keys are separate strings from the system-setting keys. For example,
	 * PRE_KEY_DEVICE_DISCONNECT_VIBRATE and PRE_KEY_DISCONNECTED_VIBRATE name two different stored
	 * entries.
	 */
	public static String PRE_KEY_DEVICE_NAME="device_name";
	public static String PRE_KEY_DEVICE_ENERGY = "device_energy";// 预设精力
	public static String PRE_KEY_DEVICE_TARGET = "device_target";// 任务目标
	public static String PRE_KEY_DEVICE_PHONE_VIBRATE = "device_call_vibrate";// 电话提醒
	public static String PRE_KEY_DEVICE_SMS_VIBRATE = "device_sms_vibrate";// 短信提醒
	public static String PRE_KEY_DEVICE_DISCONNECT_VIBRATE = "device_disconnect_vibrate";// 断开连接是否震动
	public static String PRE_KEY_DEVICE_SCREEN_SHOW = "device_screen_control";// 是否需要背光
	public static String PRE_KEY_DEVICE_SLEEP_TIME = "device_sleep_time";// 睡眠时间
	public static String PRE_KEY_DEVICE_SYN_STATUS = "device_syn_staus";// 同步状态
	public static String PRE_KEY_DEVICE_UPDATE_NAME = "device_file_name";// 更新文件名
	public static String PRE_KEY_DEVICE_TARGET_VIBRATE = "device_target_vibrate";//目标达成是否提醒
	public static String PRE_KEY_DEVICE_VIBRATE_DATE = "device_target_date";//目标达成提醒的时间
	
	/**
	 * 自动同步数据  选项
	 */
	public static String PRE_KEY_AUTO_SYN = "auto_syn_data";
	
	
	/**
	 * 上传下载文件所需常量
	 */
	public static final int PAGE_COUNT = 10;

	public static final String PHOTONAME = "usericon.jpg";
	public static final String DIR_PRJ_NAME = "fxrunning";
	/**
	 * Evaluated once, when Constants is first loaded, so the path is fixed for the life of the
	 * process. For example, with external storage at /storage/emulated/0 this is
	 * /storage/emulated/0/luop.fxrunning, and SD_CARD_PIC_DIR adds /img to it.
	 */
	public static final String SD_CARD_MAIN_DIR = Environment
			.getExternalStorageDirectory() + File.separator + "luop.fxrunning";
	public static final String SD_CARD_PIC_DIR = SD_CARD_MAIN_DIR
			+ File.separator + "img";
	/**
	 * A bare folder name, not a path; callers have to join it to a directory themselves.
	 */
	public static final String SD_CARD_PIC_FEED_BACK_SOUND = "sound";// 反馈图片声音存放文件夹
	public static final String SD_CARD_TEMP_DIR = SD_CARD_MAIN_DIR
			+ File.separator + "tmp";
	/**
	 * Also a bare file name that needs a directory in front of it, such as SD_CARD_TEMP_DIR.
	 */
	public static final String SD_CARD_TMP_PIC_FILE = "LUOP_TMP.jpg";// 临时图片文件
	/* 分享图片地址 */
	public static final String DIR_SHARE = "/data/data/cn.mivetro.mysport/share/share.jpg";

}
