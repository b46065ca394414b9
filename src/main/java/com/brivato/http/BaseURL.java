/*
 * Holds the relative action paths that getRequestURL appends to BASE_URL, grouped into login,
 * drawing-file, font and app actions. The action strings are final constants, while CHAR_SET and
 * BASE_URL are mutable statics that other code can change at runtime.
 */
package com.brivato.http;

public class BaseURL {
		/**
		 * Login actions sit directly under BASE_URL's path, for example login/Login.
		 */
		public final static String ACTION_LOGIN_LOGIN = "login/Login";
		public final static String ACTION_LOGIN_LOGOUT = "login/Logout";
		public final static String ACTION_LOGIN_CHECKPWD = "login/checkpwd";
		public final static String ACTION_LOGIN_UPDATEINFO = "login/updateinfo";
		
		public final static String ACTION_CLOUD_DRAWING_RENEWSHARE = "Filemanager/renewshare"; // 申请分享共享ID
		public final static String ACTION_CLOUD_DRAWING_UPLOADDWGFILE = "Filemanager/uploaddwgfile"; // 上传图纸
		public final static String ACTION_CLOUD_DRAWING_SHAREFILE = "Filemanager/sharefile"; // 分享共享图纸
		public final static String ACTION_CLOUD_DRAWING_DOWNLOADFILE = "Filemanager/downloadfile"; // 下载共享图纸
		public final static String ACTION_CLOUD_DRAWING_FILELIST = "Filemanager/filelist"; // 获取图纸列表
		public final static String ACTION_CLOUD_DRAWING_DELETEFILE = "Filemanager/deletefile"; // 删除图纸
		public final static String ACTION_CLOUD_DRAWING_CANCELSHARE = "Filemanager/cancelshare"; // 取消分享共享图纸
		public final static String ACTION_CLOUD_DRAWING_THUMBNIAL = "Filemanager/thumbnial"; // 缩略图
		
		public final static String ACTION_CLOUD_FONT_FONTLIST = "Fontmanager/fontlist"; // 获取字库列表
		public final static String ACTION_CLOUD_FONT_UPLOADFONT = "Fontmanager/uploadfont"; // 上传字库
		public final static String ACTION_CLOUD_FONT_UPLOADFONT2 = "Fontmanager/uploadfont2"; // 上传字库文件
		public final static String ACTION_CLOUD_FONT_DELETEFONT = "Fontmanager/deletefont"; // 删除字库
		public final static String ACTION_CLOUD_FONT_REQFONT = "Fontmanager/reqfont"; // 请求字库文件

		/**
		 * App-level actions follow the same relative form as the others.
		 */
		public final static String ACTION_APP_UPDATE = "Appmanager/update"; // newest version of the app
		public final static String ACTION_APP_ERRORLOG = "Appmanager/uploaderrorlog"; // upload the engine's log file
		
		/**
		 * Not final, so an assignment from other code takes effect for every later reader.
		 */
		public static String CHAR_SET = "utf-8";
		/**
		 * Ends with a slash, so each action path is appended without one of its own.
		 */
		public static String BASE_URL = "https://api.example/App/";
}
