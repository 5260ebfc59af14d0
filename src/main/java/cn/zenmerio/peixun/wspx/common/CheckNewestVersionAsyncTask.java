/*
 * Runs the update check as an AsyncTask. onPreExecute shows an indeterminate dialog on the UI
 * thread. doInBackground posts action=newestVersion, and when the server's versionCode is higher
 * it downloads the APK into cache/apk while publishing percentages. onPostExecute dismisses the
 * dialog, installs the file or picks one of three toasts, and then calls the listener. The fields
 * checked, newVersion, versionName and apkUrl are written on the worker thread and read afterwards
 * in onProgressUpdate and onPostExecute.
 */
package cn.zenmerio.peixun.wspx.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;

import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.util.ToolsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查新版本：有新版本时下载安装包（显示下载进度）并打开安装界面，没有时提示已是最新版本
 */
public class CheckNewestVersionAsyncTask extends AsyncTask<Void, Integer, File> {

    //检查结束（无论是否更新）后的回调
    public interface OnCheckSuccessListener {
        void checkSuccess();
    }

    private Context context;
    private ProgressDialog progressDlg;
    /**
     * Defaults to true. Touching outside only closes the dialog; no cancel listener is set, so the
     * task keeps running.
     */
    private boolean canceledOnTouchOutside = true;
    /**
     * Optional; when null, onPostExecute skips the callback.
     */
    private OnCheckSuccessListener onCheckSuccessListener;

    //服务器返回的最新版本信息
    private boolean checked;        //是否取得了最新版本信息
    private boolean newVersion;     //是否有新版本
    private String versionName;
    private String apkUrl;

    /**
     * The context must be able to show a ProgressDialog and start activities, and its cache dir
     * receives the APK.
     */
    public CheckNewestVersionAsyncTask(Context context) {
        this.context = context;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setOnCheckSuccessListener(OnCheckSuccessListener onCheckSuccessListener) {
        this.onCheckSuccessListener = onCheckSuccessListener;
    }

    /**
     * 向服务器查询最新版本，并与本应用的版本号比较
     *
     * @return true:有新版本
     */
    public boolean hasNewVersion() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "newestVersion");
        try {
            String result = HttpUtil.postRequest(Constant.BASE_URL + "appCommon.do", map);
            JSONObject json = new JSONObject(result);
            // Any flag other than success leaves checked false, which later yields the
            // check-failed toast.
            if (json.getInt("flag") == Constant.flag_success) {
                versionName = json.getString("versionName");
                apkUrl = json.getString("apkUrl");
                // Set before the comparison so that an up-to-date answer can be told apart from a
                // failed request.
                checked = true;
                // Example: server 12 against installed 11 gives true; 11 against 11 gives false.
                // getVersionCode returns 0 when the package lookup fails, and then any positive
                // server code counts as newer.
                return json.getInt("versionCode") > ToolsUtil.getVersionCode(context);
            }
        } catch (Exception e) {
            // Network and JSON errors fall through to return false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPreExecute() {
        progressDlg = new ProgressDialog(context);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate while the version check runs; the first progress update turns it into a
        // 0–100 bar.
        progressDlg.setIndeterminate(true);
        progressDlg.setMax(100);
        progressDlg.setMessage("正在检查新版本，请稍候...");
        progressDlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDlg.show();
    }

    @Override
    protected File doInBackground(Void... params) {
        // Runs on the worker thread, so the blocking POST inside hasNewVersion stays off the UI
        // thread.
        newVersion = hasNewVersion();
        if (!newVersion) {
            return null;
        }
        // Publishing 0 before connecting switches the dialog to the download message even if the
        // size turns out to be unknown.
        publishProgress(0);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // apkUrl is appended to BASE_URL, so the server must send a path relative to it.
            connection = (HttpURLConnection) new URL(Constant.BASE_URL + apkUrl).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // getContentLength is -1 when no length is sent; then only the initial 0 is ever
            // shown.
            int total = connection.getContentLength();
            in = connection.getInputStream();

            File dir = new File(context.getCacheDir(), "apk");
            dir.mkdirs();
            // A repeated download of the same version overwrites the earlier file of that name.
            File file = new File(dir, "wspx_" + versionName + ".apk");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    // done is a long, so done*100 does not overflow on large files. Example:
                    // 3,500,000 of 7,000,000 bytes gives 50.
                    publishProgress((int) (done * 100 / total));
                }
            }
            return file;
        } catch (Exception e) {
            // Any failure returns null, and since newVersion is true this becomes the
            // download-failed toast.
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs once, on the first update: it leaves indeterminate mode and shows the version being
        // downloaded.
        if (progressDlg.isIndeterminate()) {
            progressDlg.setIndeterminate(false);
            progressDlg.setMessage("正在下载新版本" + versionName + "，请稍候...");
        }
        progressDlg.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        progressDlg.dismiss();
        // The branch order decides the message. A file means install; otherwise newVersion means
        // the download failed; otherwise checked means already up to date; otherwise the check
        // itself failed.
        if (file != null) {
            install(file);
        } else if (newVersion) {
            ToastUtil.showLong(context, "下载新版本失败，请稍后再试！");
        } else if (checked) {
            ToastUtil.showLong(context, "当前已是最新版本！");
        } else {
            ToastUtil.showLong(context, "检查新版本失败，请稍后再试！");
        }
        // Reached after every outcome, failures included.
        if (onCheckSuccessListener != null) {
            onCheckSuccessListener.checkSuccess();
        }
    }

    //打开安装界面
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The APK MIME type routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
