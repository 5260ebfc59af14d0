/*
 * Shows toasts and a simple alert. For an expired session it shows a toast and then logs out
 * through BaseApplication, keeping the saved username.
 */
package cn.zenmerio.peixun.wspx.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cn.zenmerio.peixun.wspx.common.BaseApplication;

public class ToastUtil {

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 会话已失效（flag -88）：提示后清除登录信息，回到登录界面
     */
    public static void showReloginTips(Context context, String tips) {
        showLong(context, tips);
        // The toast is shown before exit_account finishes every activity and opens the login
        // screen; false keeps the username.
        BaseApplication.getInstance().exit_account(false);
    }

    //弹框提示
    public static void showAlertMessage(Context context, String text) {
        // The OK button's listener is null, so tapping it just dismisses. The context must be able
        // to host a dialog.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(text)
                .setPositiveButton("确定", null)
                .create()
                .show();
    }
}
