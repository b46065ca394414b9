/*
 * Keeps settings for the signed-in user in a SharedPreferences file whose name ends in the user id
 * stored by AppSharedPreferences, with the same generic typed accessors. getInstance() builds a
 * new object on every call, so each call opens the file for whatever id is stored at that moment.
 * It also holds notification switches, per-chat shield flags, assistant message data and several
 * unread counters whose setters add to the stored count.
 */
package com.brivato.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivato.ApplicationStone;

public class UserSharedPreferences extends ConstantSharedPreferences {
    private static UserSharedPreferences instance = null;

    private SharedPreferences user = null;

    public UserSharedPreferences() {
        // Example: a stored user id of 42 opens "user_42"; with no id stored the default 0 gives
        // "user_0".
        user = ApplicationStone.getInstance().getSharedPreferences(
                "user_" + AppSharedPreferences.getInstance().getUserId(),
                Context.MODE_PRIVATE);
    }

    public static UserSharedPreferences getInstance() {
        // An object kept from an earlier call stays on the old file after the user id changes, so
        // fetch a new one after switching users.
        return new UserSharedPreferences();
    }

    public void clearData() {
        // Clears only the current user's file; app-wide values in AppSharedPreferences stay.
        user.edit().clear().commit();
    }

    public void setStringValue(String key, String value) {
        user.edit().putString(key, value).commit();
    }

    public String getStringValue(String key, String defaultString) {
        return user.getString(key, defaultString);
    }

    public void setBooleanValue(String key, boolean value) {
        user.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defaultBoolean) {
        return user.getBoolean(key, defaultBoolean);
    }

    public void setFloatValue(String key, Float value) {
        user.edit().putFloat(key, value).commit();
    }

    public Float getFloatValue(String key, Float defaultFloat) {
        return user.getFloat(key, defaultFloat);
    }

    public void setLongValue(String key, Long value) {
        user.edit().putLong(key, value).commit();
    }

    public Long getLongValue(String key, long defaultLong) {
        return user.getLong(key, defaultLong);
    }

    public void setIntValue(String key, int value) {
        user.edit().putInt(key, value).commit();
    }

    public int getIntValue(String key, int defaultInt) {
        return user.getInt(key, defaultInt);
    }

    public void setSettingMsgNotification(boolean enabled) {
        user.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, enabled).commit();
    }

    public boolean getSettingMsgNotification() {
        // Notifications, sound and vibration all count as on until the user turns them off.
        return user.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
    }

    public void setSettingMsgSound(boolean enabled) {
        user.edit().putBoolean(SHARED_KEY_SETTING_SOUND, enabled).commit();
    }

    public boolean getSettingMsgSound() {
        return user.getBoolean(SHARED_KEY_SETTING_SOUND, true);
    }

    public void setSettingMsgVibrate(boolean enabled) {
        user.edit().putBoolean(SHARED_KEY_SETTING_VIBRATE, enabled).commit();
    }

    public boolean getSettingMsgVibrate() {
        return user.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
    }

    public void setIMConfigOK(boolean configOK) {
        user.edit().putBoolean("im_config_ok", configOK).commit();
    }

    public boolean getIMConfigOK() {
        return user.getBoolean("im_config_ok", false);
    }

    public void setUserActiveValue(int activeValue) {
        user.edit().putInt("activeValue", activeValue).commit();
    }

    public int getUserActiveValue() {
        return user.getInt("activeValue", 0);
    }

    public void setChatShieldStatus(String key, boolean shield) {
        // The key is prefixed, so "abc" is stored as "shield_abc"; a null key becomes
        // "shield_null" through string concatenation.
        user.edit().putBoolean("shield_" + key, shield).commit();
    }

    public boolean getChatShieldStatus(String key) {
        return user.getBoolean("shield_" + key, false);
    }

    public long getAssistantTimeStamp() {
        return user.getLong("assistant_time_stamp", 0);
    }

    public void setAssistantTimeStamp(long lngTimeStamp) {
        user.edit().putLong("assistant_time_stamp", lngTimeStamp).commit();
    }

    public String getAssistantLastMessageContent() {
        return user.getString("assistant_lastmessage_content", "");
    }

    public void setAssistantLastMessageContent(String content) {
        user.edit().putString("assistant_lastmessage_content", content)
                .commit();
    }

    public void setMessageRemindUnReadCount(int unReadCount) {
        user.edit().putInt("messageremind_unread_count", unReadCount).commit();
    }

    public int getMessageRemindUnReadCount() {
        // Computed from the system and praise-and-comment counters on every call rather than read
        // from a stored entry.
        return getSystemMessageUnReadCount()
                + getPraiseAndCommentMessageUnReadCount();
    }

    public void setSystemMessageUnReadCount(int unReadCount) {
        // A positive value is added to the stored count and anything else replaces it: with 3
        // stored, passing 2 stores 5, passing 0 resets to 0 and passing -1 stores -1.
        if (unReadCount > 0) {
            unReadCount += getSystemMessageUnReadCount();
        }
        user.edit().putInt("systemmessage_unread_count", unReadCount).commit();
    }

    public int getSystemMessageUnReadCount() {
        return user.getInt("systemmessage_unread_count", 0);
    }

    public void setKindergartenLeaderAssistantUnReadCount(int unReadCount) {
        if(unReadCount>0){
            // Same add-or-replace rule; the key string equals
            // KINDERGARTEN_LEADER_ASSISTANT_UNREAD_COUNT in ConstantSharedPreferences.
            unReadCount +=  getKindergartenLeaderAssistantUnReadCount();
        }
        user.edit().putInt("kindergarten_leader_assistant_unread_count", unReadCount).commit();
    }

    public int getKindergartenLeaderAssistantUnReadCount(){
        return user.getInt("kindergarten_leader_assistant_unread_count", 0);
    }

    public void setTeacherAssistantUnReadCount(int unReadCount) {
        if(unReadCount>0){
            // Same rule, under the key that equals TEACHER_ASSISTANT_UNREAD_COUNT.
            unReadCount +=  getTeacherAssistantUnReadCount();
        }
        user.edit().putInt("teacher_assistant_unread_count", unReadCount).commit();
    }

    public int getTeacherAssistantUnReadCount(){
        return user.getInt("teacher_assistant_unread_count", 0);
    }

    public void setPraiseAndCommentMessageUnReadCount(int unReadCount) {
        // Same rule as the system counter; this value is one of the two terms summed by
        // getMessageRemindUnReadCount.
        if (unReadCount > 0) {
            unReadCount += getPraiseAndCommentMessageUnReadCount();
        }
        user.edit().putInt("praiseandcomment_unread_count", unReadCount).commit();
    }

    public int getPraiseAndCommentMessageUnReadCount() {
        return user.getInt("praiseandcomment_unread_count", 0);
    }

    public void setIsSchoolMaster(int isSchoolMaster) {
        user.edit().putInt(IS_SCHOOLMASTER, isSchoolMaster).commit();
    }

    public int isSchoolMaster() {
        // A numeric flag that reads 0 until setIsSchoolMaster stores a value; hasCradMachine works
        // the same way.
        return user.getInt(IS_SCHOOLMASTER, 0);
    }

    public void setHasCradMachine(int hasCradMachine) {
        user.edit().putInt(HAS_CRADMACHINE, hasCradMachine).commit();
    }

    public int hasCradMachine() {
        return user.getInt(HAS_CRADMACHINE, 0);
    }
}
