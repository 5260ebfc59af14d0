/*
 * Stores the logged-in account in the private SharedPreferences file user_info. Getters return ""
 * when a key is unset. Each setter applies its own edit. userId and typeId are written here but
 * have no getter in this class.
 */
package cn.zenmerio.peixun.wspx.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存的登录账号（SharedPreferences）
 */
public class SharePreferenceUtil {

    private static final String FILE_NAME = "user_info";

    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_REALITY_NAME = "realityName";
    private static final String KEY_TYPE_ID = "typeId";

    private SharedPreferences sp;

    public SharePreferenceUtil(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    //账号名（证件号码）
    public String getUsername() {
        return sp.getString(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        // apply updates the in-memory value immediately and writes to disk in the background.
        sp.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getPassword() {
        return sp.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        sp.edit().putString(KEY_PASSWORD, password).apply();
    }

    public void setUserId(String userId) {
        sp.edit().putString(KEY_USER_ID, userId).apply();
    }

    public String getRealityName() {
        return sp.getString(KEY_REALITY_NAME, "");
    }

    public void setRealityName(String realityName) {
        sp.edit().putString(KEY_REALITY_NAME, realityName).apply();
    }

    public void setTypeId(String typeId) {
        sp.edit().putString(KEY_TYPE_ID, typeId).apply();
    }

    /**
     * 清空保存的用户信息
     *
     * @param clearUsername true:账号名也清除，false:保留账号名，登录界面仍显示它
     */
    public void emptyAllUserInfo(boolean clearUsername) {
        // All removals share one editor, so a single apply commits them together.
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_REALITY_NAME);
        editor.remove(KEY_TYPE_ID);
        if (clearUsername) {
            editor.remove(KEY_USERNAME);
        }
        editor.apply();
    }
}
