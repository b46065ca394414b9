/*
 * Defines preference key names as string constants and nothing else; AppSharedPreferences and
 * UserSharedPreferences extend it so their code can name the keys without a class prefix. The
 * string values are what ends up on disk, so changing one leaves existing entries under the old
 * name, where no accessor reads them.
 */
package com.brivato.sharedpreferences;

public class ConstantSharedPreferences {
	//User info
	public final static String LOGIN_TOKEN = "login_token";
	/**
	 * Not the key used by AppSharedPreferences.getLoginName, which reads "loginName"; the same
	 * holds for LOGIN_STATUS against "loginStatus" and LOGIN_TOKEN against "token".
	 */
	public final static String LOGIN_NAME = "login_name";
	/**
	 * Matches the literal key in setLoginPwd and getLoginPwd, so both paths reach the same entry.
	 */
	public final static String LOGIN_PWD = "login_pwd";
	public final static String LOGIN_STATUS = "login_status";
	public final static String SHOW_SYSTEM_MESSAGE = "show_system_message";
	/**
	 * Same key as setUserId, whose value names the per-user preference file.
	 */
	public final static String USER_ID = "user_id";
	public final static String USER_ICON = "user_icon";
	public final static String USER_NAME = "user_name";
	public final static String USER_SEX = "user_sex";
	
	//user comment
	public final static String USER_NAME_COMMENT = "user_name_comment";
	public final static String USER_NAME_CHAT_COMMENT="user_name_chat_comment";
	//Server info
	public final static String SERVER_HOST = "server_host";
	public final static String SERVER_PORT = "server_port";
	public final static String SERVER_STATUS = "server_status";
	public final static String SERVER_NOTIFY = "server_notify";
	/**
	 * Differs from SERVER_TIME, whose value "server_time" is the key AppSharedPreferences uses for
	 * the server time stamp.
	 */
	public final static String SERVER_TIMESTAMP = "server_timestamp";
	
	public final static String MESSAGE_HOST = "message_host";
	public final static String MESSAGE_PORT = "message_port";
	public final static String MESSAGE_DOMAIN = "message_domain";
	
	//Auth Server
	public final static String AUTH_HOST = "auth_host";
	public final static String AUTH_PORT = "auth_port";
	
	//Device info
	public final static String DEVICE_WIDTH = "device_width";
	public final static String DEVICE_HEIGHT = "device_height";
	
	//Location info
	public final static String LOCATION_LATITUDE = "location_latitude";
	public final static String LOCATION_LONGTITUDE = "location_longtitude";
	public final static String LOCATION_PROVINCE = "location_province";
	public final static String LOCATION_CITY = "location_city";
	public final static String LOCATION_DISTRICT = "location_district";
	
	//is_schoolmaster
	public final static String IS_SCHOOLMASTER = "is_schoolmaster";
	
	//school_id
	public final static String SCHOOL_ID = "school_id";
	
	//has_cradmachine
	public final static String HAS_CRADMACHINE = "has_cradmachine";
	
	//user
	public final static String USER_TERMS_URL = "user_terms_url";
	
	//guide
	public final static String GUIDE_APP = "guide_app";
	
	//Notification
	public final static String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	/**
	 * Used together with SHARED_KEY_SETTING_NOTIFICATION by UserSharedPreferences, where all three
	 * read as true until a value is stored.
	 */
	public final static String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	public final static String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	
	//Server Time
	public final static String SERVER_TIME = "server_time";
	//Help Url
	public final static String HELP_URL = "help_url";
	
	/**
	 * 当前应用程序是否前台运行
	 */
	public static final String APP_FOREGROUND = "app_foreground";

	/**
	 * App Version Code
	 */
	public static final String APP_VERSION_CODE = "app_version_code";

	/**
	 * Version
	 */
	public static final String VERSION_UPGRADE = "version_upgrade";

	/**
	 * VERSION FLAG
	 */
	public static final String VERSION_FLAG = "version_flag";

	/**
	 * 操作服务收合入口是否显示
	 */
	public static final String SHOW_OP_SERVICE_FOLDING_ENTRANCE = "show_op_service_folding_entrance";

	/**
	 *是否已生成快捷方式
	 */
	public static final String IS_CREATE_SHORTCUT = "is_create_shortcut";

	/**
	 *新版本提示是否显示过
	 */
	public static final String IS_NEW_VERSION_TIP_SHOW = "is_new_version_tip_show";

	/**
	 * 园长助理未读消息数
	 */
	public static final String KINDERGARTEN_LEADER_ASSISTANT_UNREAD_COUNT = "kindergarten_leader_assistant_unread_count";

	/**
	 * 老师助理未读消息数
	 */
	public static final String TEACHER_ASSISTANT_UNREAD_COUNT = "teacher_assistant_unread_count";
}
