/*
 * Holds process-wide state behind a static instance set in onCreate, so getInstance returns null
 * before the Application has been created. The shared preferences wrapper holds the saved account,
 * and the activity list is fed by BaseActivity. exit() finishes every listed activity.
 * exit_account additionally wipes the stored account and the HTTP session, then opens the login
 * screen.
 */
package cn.zenmerio.peixun.wspx.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.zenmerio.peixun.wspx.activity.LoginActivity;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    //保存的登录账号
    private SharePreferenceUtil spUtil;

    //已打开的界面
    private List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        spUtil = new SharePreferenceUtil(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public SharePreferenceUtil getSpUtil() {
        return spUtil;
    }

    //界面打开时登记
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //界面销毁时移除
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 退出程序（再按一次返回键）：关闭所有界面
     */
    public void exit() {
        // Iterates over a copy so removeActivity calls triggered while activities finish cannot
        // disturb the loop.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        // Emptied at once rather than waiting for each activity's onDestroy to remove its own
        // entry.
        activityList.clear();
    }

    /**
     * 退出当前账号：清除保存的账号和会话，关闭所有界面，打开登录界面
     *
     * @param clearUsername true:连账号名一起清除，false:保留账号名（登录界面会显示它）
     */
    public void exit_account(boolean clearUsername) {
        spUtil.emptyAllUserInfo(clearUsername);
        // Both the stored session id and the client's cookies are dropped, so the next request
        // starts a new session.
        HttpUtil.JSESSIONID = null;
        HttpUtil.httpClient.getCookieStore().clear();
        exit();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required because startActivity is called on the Application context, not on
        // an Activity. Starting after exit() keeps the new login screen out of the list being
        // finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 退出应用：关闭所有界面
     */
    public void exit_app() {
        exit();
    }
}
