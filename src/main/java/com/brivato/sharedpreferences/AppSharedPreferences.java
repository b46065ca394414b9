/*
 * Stores app-wide settings in one SharedPreferences file and exposes them as typed getters and
 * setters: a generic key-based set plus named accessors whose literal keys are fixed in each
 * method. Every write opens its own editor and calls commit(), which writes to disk before
 * returning, so each setter blocks the calling thread. Two lists, cloud drawings and fonts, are
 * kept as fastjson strings and parsed again on each read. getInstance() lazily creates one shared
 * object, and the user id saved here also names the per-user file opened by UserSharedPreferences.
 */
package com.brivato.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.brivato.ApplicationStone;
import com.brivato.model.CloudDrawingInfo;
import com.brivato.model.CloudFontInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values in the private "app_brivato_data" file; unlike UserSharedPreferences they are
 * shared by every user. Several literal keys here equal ConstantSharedPreferences values, and
 * renaming either side alone splits the stored entry.
 */
public class AppSharedPreferences extends ConstantSharedPreferences {
    /**
     * Created on the first getInstance() call and reused for the rest of the process.
     */
    private static AppSharedPreferences instance = null;

    private SharedPreferences app = null;

    public AppSharedPreferences() {
        // Needs ApplicationStone.getInstance() to return the running application, so the first
        // call must come after that object exists.
        app = ApplicationStone.getInstance().getSharedPreferences("app_brivato_data", Context.MODE_PRIVATE);
    }

    public static AppSharedPreferences getInstance() {
        if (instance == null) {
            instance = new AppSharedPreferences();
        }
        return instance;
    }

    public void clearData() {
        // Removes every key in this file, including login data, server addresses and both cached
        // lists; the per-user files are not touched.
        app.edit().clear().commit();
    }

    public void setStringValue(String key, String value) {
        app.edit().putString(key, value).commit();
    }

    public String getStringValue(String key, String defaultString) {
        return app.getString(key, defaultString);
    }

    public void setBooleanValue(String key, boolean value) {
        app.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defaultBoolean) {
        return app.getBoolean(key, defaultBoolean);
    }

    public void setFloatValue(String key, Float value) {
        // The Float is unboxed for putFloat, so a null value throws NullPointerException;
        // setLongValue behaves the same way.
        app.edit().putFloat(key, value).commit();
    }

    public Float getFloatValue(String key, Float defaultFloat) {
        return app.getFloat(key, defaultFloat);
    }

    public void setLongValue(String key, Long value) {
        app.edit().putLong(key, value).commit();
    }

    public Long getLongValue(String key, long defaultLong) {
        return app.getLong(key, defaultLong);
    }

    public void setIntValue(String key, int value) {
        app.edit().putInt(key, value).commit();
    }

    public int getIntValue(String key, int defaultInt) {
        return app.getInt(key, defaultInt);
    }

    public void setLoginStatus(boolean loginStatus) {
        app.edit().putBoolean("loginStatus", loginStatus).commit();
    }

    public boolean getLoginStatus() {
        return app.getBoolean("loginStatus", false);
    }

    public void setLoginName(String loginName) {
        app.edit().putString("loginName", loginName).commit();
    }

    public String getLoginName() {
        return app.getString("loginName", "");
    }

    /**
     * Kept under "password", separate from the "login_pwd" entry written by setLoginPwd; changing
     * one leaves the other as it was.
     */
    public void setLoginPassword(String password) {
        app.edit().putString("password", password).commit();
    }

    public String getLoginPassword() {
        return app.getString("password", "");
    }

    public void setLoginToken(String token) {
        app.edit().putString("token", token).commit();
    }

    public String getLoginToken() {
        return app.getString("token", "");
    }

    public void setNickName(String nickName) {
        app.edit().putString("nickName", nickName).commit();
    }

    public String getNickName() {
        return app.getString("nickName", "");
    }

    public void setServer(String server) {
        app.edit().putString("server", server).commit();
    }

    public String getServer() {
        return app.getString("server", "");
    }

    public void setFileServer(String fileserver) {
        app.edit().putString("fileserver", fileserver).commit();
    }

    public String getFileServer() {
        return app.getString("fileserver", "");
    }

    public void setFontServer(String fontserver) {
        app.edit().putString("fontserver", fontserver).commit();
    }

    public String getFontServer() {
        return app.getString("fontserver", "");
    }

    public void setGuideShow(boolean guideShow) {
        app.edit().putBoolean("GuideShow", guideShow).commit();
    }

    public boolean getGuideShow() {
        return app.getBoolean("GuideShow", false);
    }

    /**
     * 获取App是否第一次运行
     * @return
     */
    public boolean getAppRunFirst(){
        // Returns false until setAppRunFirst has stored a value.
        return app.getBoolean("AppRunFirst", false);
    }

    /**
     * 设置App第一次运行
     * @param boolAppRunFirst
     */
    public boolean setAppRunFirst(boolean boolAppRunFirst){
        // Returns the result of commit(): true when the value reached disk.
        return app.edit().putBoolean("AppRunFirst", boolAppRunFirst).commit();
    }

    /**
     * 设置云绘图列表
     * @param list
     */
    public void setDataCache_MyFile(List<CloudDrawingInfo> list){
        String jsonString;
        // A null or empty list is stored as "[]", so passing an empty list replaces the previous
        // cache rather than removing the key.
        if(list == null || list.isEmpty()){
            list = new ArrayList<CloudDrawingInfo>();
        }
        jsonString = JSON.toJSONString(list);
        app.edit().putString("listCloudDrawingInfos", jsonString).commit();
    }

    /**
     * 获取云绘图列表
     * @return
     */
    public List<CloudDrawingInfo> getDataCacheMyFile(){
        // Starts with an empty list and replaces it only after a successful parse, so a missing
        // key, an empty string, the JSON text "null" or a parse error all yield an empty list; the
        // method never returns null.
        List<CloudDrawingInfo> list = new ArrayList<CloudDrawingInfo>();
        try {
            String jsonStringAll = app.getString("listCloudDrawingInfos", "");
            if(!TextUtils.isEmpty(jsonStringAll)){
                // The anonymous TypeReference keeps the element type, so the entries come back as
                // CloudDrawingInfo objects rather than generic JSON maps.
                list = JSON.parseObject(jsonStringAll, new TypeReference<List<CloudDrawingInfo>>(){});
                if(list == null){
                    list = new ArrayList<CloudDrawingInfo>();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 设置云绘图字体列表
     * @param list
     */
    public void setDataCache_MyFont(List<CloudFontInfo> list ){
        String jsonString;
        if(list == null || list.isEmpty()){
            list = new ArrayList<CloudFontInfo>();
        }
        jsonString = JSON.toJSONString(list);
        app.edit().putString("listCloudFontInfos", jsonString).commit();
    }

    /**
     * 获取云绘图字体列表
     * @return
     */
    public List<CloudFontInfo> getDataCacheMyFont(){
        // Same handling as the drawing list: missing, empty, null or unparsable data gives an
        // empty list.
        List<CloudFontInfo> list = new ArrayList<CloudFontInfo>();
        try {
            String jsonStringAll = app.getString("listCloudFontInfos", "");
            if(!TextUtils.isEmpty(jsonStringAll)){
                list = JSON.parseObject(jsonStringAll, new TypeReference<List<CloudFontInfo>>(){});
                if(list == null){
                    list = new ArrayList<CloudFontInfo>();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    public void setLoginPwd(String loginPwd) {
        app.edit().putString("login_pwd", loginPwd).commit();
    }

    public String getLoginPwd() {
        return app.getString("login_pwd", "");
    }

    public void setUserId(Long userId) {
        // Unboxing a null userId throws NullPointerException. The stored id is read each time a
        // UserSharedPreferences is built, so after a change the next one opens the file for the
        // new id.
        app.edit().putLong("user_id", userId).commit();
    }

    public Long getUserId() {
        // Defaults to 0 when no id is stored, which UserSharedPreferences turns into the file name
        // "user_0".
        return app.getLong("user_id", 0L);
    }

    public void setUserName(String userName) {
        app.edit().putString("user_name", userName).commit();
    }

    public String getUserName() {
        return app.getString("user_name", "");
    }

    public void setUserIcon(String userIcon) {
        app.edit().putString("user_icon", userIcon).commit();
    }

    public String getUserIcon() {
        return app.getString("user_icon", "");
    }

    public long getServerTimeStampNow() {
        // Falls back to the device clock, so before any server time is stored this returns the
        // current local time in milliseconds.
        return app.getLong("server_time", System.currentTimeMillis());
    }

    public void setServerTimeStampNow(long lngTimeStamp) {
        app.edit().putLong("server_time", lngTimeStamp).commit();
    }

    /**
     * 获取应用程序是否从后台切换到前台
     * @return
     */
    public boolean getAppBackgroundToForeground() {
        return app.getBoolean("app_foreground", false);
    }

    /**
     * 设置应用程序是否从后台切换到前台
     */
    public void setAppBackgroundToForeground(boolean boolStatus) {
        app.edit().putBoolean("app_foreground", boolStatus).commit();
    }

    /**
     * 获取Version Flag
     * @return
     */
    public int getVersionFlag(){
        return app.getInt("version_flag", 0);
    }

    /**
     * 设置Version Flag
     */
    public void setVersionFlag(int intVersionFlag){
        app.edit().putInt("version_flag", intVersionFlag).commit();
    }

    /**
     * 获取AppVersionCode
     * @return
     */
    public int getAppVersionCode() {
        return app.getInt("app_version_code", 0);
    }

    /**
     * 设置AppVersionCode
     */
    public void setAppVersionCode(int intAppVersionCode) {
        app.edit().putInt("app_version_code", intAppVersionCode).commit();
    }

    /**
     * 获取程序版本是否有更新
     * @return
     */
    public boolean getVersionUpgrade() {
        return app.getBoolean("version_upgrade", false);
    }

    /**
     * 设置程序版本是否有更新
     */
    public void setVersionUpgrade(boolean boolUpgrade){
        app.edit().putBoolean("version_upgrade", boolUpgrade).commit();
    }

    /**
     * 保存是否生成快捷方式的标记
     *
     * @param version
     * @param isCreate
     */
    public void saveIsCreateShortCut(String version, boolean isCreate) {
        // The version and the flag go in two separate commits, so they are not written as one
        // unit.
        app.edit().putString("IS_CREATE_SHORTCUT_VERSION", version).commit();
        app.edit().putBoolean("IS_CREATE_SHORTCUT", isCreate).commit();
    }

    /**
     * 获取是否生成快捷方式的标记
     *
     * @param version
     * @return
     */
    public boolean getIsCreateShortCut(String version) {
        // The flag counts only for the version it was saved with, and the match ignores case:
        // after saving ("2.1", true), asking with "2.1" returns true and asking with "2.2" returns
        // false. The version argument must not be null.
        if (version.equalsIgnoreCase(app.getString("IS_CREATE_SHORTCUT_VERSION", ""))) {
            return app.getBoolean("IS_CREATE_SHORTCUT", false);
        } else {
            return false;
        }
    }

    /**
     * 获取是否自动登录
     * @return
     */
    public boolean getAutoLogin() {
        return app.getBoolean("AutoLogin", false);
    }

    /**
     * 设置是否自动登录
     */
    public void setAutoLogin(boolean boolAutoLogin){
        app.edit().putBoolean("AutoLogin", boolAutoLogin).commit();
    }

    /**
     * 获取是否弹出文件打开方式对话框
     * @return
     */
    public boolean getOpenFileModeDialog() {
        return app.getBoolean("OpenModeShow", false);
    }

    /**
     * 设置是否弹出文件打开方式对话框
     */
    public void setOpenFileModeDialog(boolean boolOpenModeShow){
        app.edit().putBoolean("OpenModeShow", boolOpenModeShow).commit();
    }

    /**
     * 获取文件打开方式
     * @return
     */
    public int getOpenFileMode() {
        return app.getInt("OpenMode", 0);
    }

    /**
     * 设置文件打开方式
     * @param intOpenMode
     */
    public void setOpenFileMode(int intOpenMode){
        app.edit().putInt("OpenMode", intOpenMode).commit();
    }

    /**
     * 获取是否生成云绘图镜像
     * @return
     */
    public int getCloudDrawingThumbnail() {
        // Stored as an int that reads 0 until set, even though the accessor names read as yes or
        // no.
        return app.getInt("CloudDrawingThumbnail", 0);
    }

    /**
     * 设置是否生成云绘图镜像
     * @param intCreateCloudDrawingThumbnail
     */
    public void setCloudDrawingThumbnail(int intCreateCloudDrawingThumbnail){
        app.edit().putInt("CloudDrawingThumbnail", intCreateCloudDrawingThumbnail).commit();
    }
}
