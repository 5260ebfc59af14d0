/*
 * Reads connectivity through ConnectivityManager using the stored context. checkNetwork also shows
 * a long toast when offline.
 */
package cn.zenmerio.peixun.wspx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    private Context context;

    public NetUtil(Context context) {
        this.context = context;
    }

    /**
     * 检查网络，不可用时提示
     *
     * @return true:网络可用
     */
    public boolean checkNetwork() {
        if (isNetConnected()) {
            return true;
        }
        ToastUtil.showLong(context, "网络不可用，请检查网络设置！");
        return false;
    }

    //是否已连接网络
    public boolean isNetConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A missing active network, which is null here, counts as not connected.
        return info != null && info.isConnected();
    }
}
