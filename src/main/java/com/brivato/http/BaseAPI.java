/*
 * Builds and sends POST requests through one shared xUtils HttpUtils instance. Every request
 * method starts from getRequestParams, which adds a client flag, a device string and, when
 * present, a token. Each method then adds its own fields and passes the URL and the caller's
 * callback to send. Since every method returns void, results reach only the supplied
 * RequestCallBack. Most password and hash fields are sent as the lowercased output of
 * StoneEncryptGen.getMD5String rather than as given.
 */
package com.brivato.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brivato.sharedpreferences.AppSharedPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.stone.tools.DeviceUtils;
import com.stone.util.StoneEncryptGen;

import java.io.File;
import java.util.Locale;

public class BaseAPI {

	/**
	 * Created when the class loads and reused by every request, so the configuration set in
	 * getHttpUtils applies to all of them.
	 */
	private static HttpUtils httpUtils = new HttpUtils();

	private static HttpUtils getHttpUtils() {
		if(httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		// Cache expiry 10000 and timeout 20000 are reapplied on each call, so a change made
		// elsewhere lasts only until the next request.
		httpUtils.configCurrentHttpCacheExpiry(10000);
		// 设置超时连接
		httpUtils.configTimeout(20000);
		return httpUtils;
	}

	public static RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// Every request body carries these fields ahead of the method-specific ones.
		params.addBodyParameter("fromAndroid", "1"); // 从android客户端发起请求
		params.addBodyParameter("device", getDeviceInfo()); // 设置device信息
		
		// token不为空添加token
		String tokenString = getToken();
		// The token field is added only when getToken yields non-empty text.
		if (!TextUtils.isEmpty(tokenString)) {
			params.addBodyParameter("token", tokenString);
		}
		
		return params;
	}

	public static String getToken() {
		return "";
	}

	public static String getDeviceInfo() {
		// model
		String modelString = Build.MODEL;

		// 系统
		String versionString = Build.VERSION.RELEASE;

		// 默认区域设置的国家代码
		String country = Locale.getDefault().getCountry();

		// For example, model X1, release 9 and country DE give Android-X1-9-DE. An empty country
		// code leaves a trailing dash.
		return String.format("Android-%s-%s-%s",
				modelString, versionString, country);
	}

	public static String getRequestURL(String strAction) {
		// Plain concatenation: ACTION_LOGIN_LOGIN gives BASE_URL followed by login/Login. BASE_URL
		// is not final, so reassigning it redirects every later request.
		return BaseURL.BASE_URL + strAction;
	}

	// 取反馈系统相关的信息
	public static void getSupportData(Context context,
			String language,
			String is_index,
			RequestCallBack<String> callback) {

		String url = "";
		final String country = DeviceUtils.getCountry();
		// Picks the first host only for language zh with a country other than TW or HK, compared
		// ignoring case. So zh with CN picks the first host, while zh with TW, or en with any
		// country, picks the second.
		if ("zh".equalsIgnoreCase(language) && !country.equalsIgnoreCase("TW") &&
			!country.equalsIgnoreCase("HK")) {
			// 中国大陆
			url = "http://support-cn.example/SupportData.php";
		}
		else {
			url = "http://support-intl.example/SupportData.php";
		}
		
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("c_timezone", DeviceUtils.getTimeZoneName());
		params.addBodyParameter("c_version", DeviceUtils.getAppVersionName(context));
		params.addBodyParameter("c_ip", DeviceUtils.getIPAddress(context));
		params.addBodyParameter("c_country", DeviceUtils.getCountry());
		params.addBodyParameter("c_language", DeviceUtils.getLanguage());
		params.addBodyParameter("c_device", "Android");
		
		// is_index is optional and is left out when null or empty.
		if (!TextUtils.isEmpty(is_index)) {
			params.addBodyParameter("is_index", is_index);
		}
		
		BaseAPI.getHttpUtils().send(HttpMethod.POST, url, params, callback);
	}
	
	
	// post 参数
	public static void Login(String username,
			String password,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("username", username);
		// The password goes through getMD5String and is lowercased before sending. checkpwd,
		// updateinfo and getDrawing_downloadfile treat it the same way.
		params.addBodyParameter("password",
				StoneEncryptGen.getMD5String(password).toLowerCase());
		BaseAPI.getHttpUtils().send(HttpMethod.POST,
				getRequestURL(BaseURL.ACTION_LOGIN_LOGIN), params, callback);
	}

	// 退出登录
	public static void Logout(RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		// The username comes from the stored login name rather than from an argument, as in
		// checkpwd.
		params.addBodyParameter("username", AppSharedPreferences.getInstance()
				.getLoginName());
		BaseAPI.getHttpUtils().send(HttpMethod.POST,
				getRequestURL(BaseURL.ACTION_LOGIN_LOGOUT), params, callback);
	}

	// 检查密码是否正确
	public static void checkpwd(String password,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("username", AppSharedPreferences.getInstance()
				.getLoginName());
		params.addBodyParameter("password",
				StoneEncryptGen.getMD5String(password).toLowerCase());
		BaseAPI.getHttpUtils().send(HttpMethod.POST,
				getRequestURL(BaseURL.ACTION_LOGIN_CHECKPWD), params, callback);
	}

	// 更新信息
	public static void updateinfo(String nickname,
			String password,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("nickname", nickname);
		// With a null or empty password, only the nickname is sent.
		if(!TextUtils.isEmpty(password))
			params.addBodyParameter("password",
					StoneEncryptGen.getMD5String(password).toLowerCase());
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_LOGIN_UPDATEINFO),
						params,
						callback);
	}

	// 申请分享ID
	public static void getDrawing_renewshare(String name,
			String hash,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("name", name);
		// The hash argument is itself passed through getMD5String and lowercased, as in
		// getFont_uploadfont.
		params.addBodyParameter("hash",
				StoneEncryptGen.getMD5String(hash).toLowerCase());
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_DRAWING_RENEWSHARE),
						params,
						callback);
	}

	// 上传图纸
	public static void getDrawing_uploaddwgfile(String file,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		// The path is wrapped in a File so that the request carries the file's content as a body
		// part. The path is not checked here.
		params.addBodyParameter("file", new File(file));

		BaseAPI.getHttpUtils().send(HttpMethod.POST,
				getRequestURL(BaseURL.ACTION_CLOUD_DRAWING_UPLOADDWGFILE),
				params, callback);
	}

	// 分享共享
	public static void getDrawing_sharefile(String id,
			String password,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("id", id);
		// Unlike the other password fields, this one is sent as given and only when non-empty.
		if(!TextUtils.isEmpty(password)){
			params.addBodyParameter("password", password);
		}
		BaseAPI.getHttpUtils().send(HttpMethod.POST,
				getRequestURL(BaseURL.ACTION_CLOUD_DRAWING_SHAREFILE),
				params, callback);
	}

	// 下载共享图纸
	public static void getDrawing_downloadfile(String code,
			String password,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("code", code);
		// Always hashed, even for an empty password, unlike getDrawing_sharefile.
		params.addBodyParameter("password",
				StoneEncryptGen.getMD5String(password).toLowerCase());
		BaseAPI.getHttpUtils().send(HttpMethod.POST,
				getRequestURL(BaseURL.ACTION_CLOUD_DRAWING_DOWNLOADFILE),
				params, callback);
	}

	// 获取图纸列表
	public static void getDrawing_filelist(RequestCallBack<String> callback) {
		// Sends only the common fields from getRequestParams.
		RequestParams params = BaseAPI.getRequestParams();
		BaseAPI.getHttpUtils().send(HttpMethod.POST,
				getRequestURL(BaseURL.ACTION_CLOUD_DRAWING_FILELIST),
				params, callback);
	}

	// 删除图纸
	public static void getDrawing_deletefile(String id,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("id", id);
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_DRAWING_DELETEFILE),
						params,
						callback);
	}

	// 取消分享共享图纸
	public static void getDrawing_cancelshare(String code,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("code", code);
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_DRAWING_CANCELSHARE),
						params,
						callback);
	}

	// 缩略图
	public static void getDrawing_thumbnial(String id,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("id", id);
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_DRAWING_THUMBNIAL),
						params,
						callback);
	}

	// 获取字库列表
	public static void getFont_fontlist(RequestCallBack<String> callback) {
		// Like getDrawing_filelist, this carries only the common fields.
		RequestParams params = BaseAPI.getRequestParams();
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_FONT_FONTLIST),
						params,
						callback);
	}

	// 上传字库
	public static void getFont_uploadfont(String name,
			String size,
			String hash,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("size", size);
		params.addBodyParameter("hash",
				StoneEncryptGen.getMD5String(hash).toLowerCase());
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_FONT_UPLOADFONT),
						params,
						callback);
	}

	// 上传字库文件
	public static void getFont_uploadfont2(String id,
			String file,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("id", id);
		// Sends the font file for the given id as a body part, with the path unchecked.
		params.addBodyParameter("file", new File(file));
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_FONT_UPLOADFONT2),
						params,
						callback);
	}

	// 删除字库
	public static void getFont_deletefont(String id,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		params.addBodyParameter("id", id);
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_FONT_DELETEFONT),
						params,
						callback);
	}

	// 请求字库文件
	public static void getFont_reqfont(String num,
			String name,
			String bold,
			String italic,
			RequestCallBack<String> callback) {
		RequestParams params = BaseAPI.getRequestParams();
		// num, bold and italic are passed as strings exactly as given, with no conversion.
		params.addBodyParameter("num", num);
		params.addBodyParameter("name", name);
		params.addBodyParameter("bold", bold);
		params.addBodyParameter("italic", italic);
		BaseAPI.getHttpUtils()
				.send(HttpMethod.POST,
						getRequestURL(BaseURL.ACTION_CLOUD_FONT_REQFONT),
						params,
						callback);
	}

}
