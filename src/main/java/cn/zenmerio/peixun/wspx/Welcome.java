/*
 * Decides where the app goes at launch: with a network, it asks CheckNewestVersionAsyncTask
 * whether a newer version exists, and otherwise does nothing further. With a newer version, it
 * first makes sure installs from this app are allowed (Android 8.0+ only), then runs the update
 * task, whose success listener calls showMain. Without one, it calls showMain directly. showMain
 * waits one second, then opens LoginActivity when no username is stored, or tries an automatic
 * server login with the stored credentials. checkLogin saves the returned user fields on success,
 * or clears user info and opens the login screen on any failure.
 */
package cn.zenmerio.peixun.wspx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.activity.LoginActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.common.BaseApplication;
import cn.zenmerio.peixun.wspx.common.CheckNewestVersionAsyncTask;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.SharePreferenceUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.util.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Welcome extends BaseActivity {
    /**
     * Request code for the unknown-sources settings screen, matched in onActivityResult so only
     * that screen's return resumes the update flow.
     */
    public static final int INSTALL_PERMISS_CODE=666;

    private BaseApplication application;
    private SharePreferenceUtil spUtil;
	private Handler mHandler = new Handler();

	private TextView tv_testTips;

	/**
	 * Set only in onCreate when the network check passes; showUpdateNewVersion and
	 * onActivityResult rely on it, which holds because they are reached only after hasNewVersion
	 * returned true on it.
	 */
	private CheckNewestVersionAsyncTask checkTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

		NetUtil net = new NetUtil(Welcome.this);
        application = (BaseApplication) getApplication();
        spUtil = application.getSpUtil();

		tv_testTips = findViewById(R.id.tv_testTips);
		tv_testTips.setText("");

		// When this returns false no navigation is started here, so the welcome layout stays on
		// screen.
		if (net.checkNetwork()) {
			checkTask = new CheckNewestVersionAsyncTask(this);
            if(checkTask.hasNewVersion()){
                checkInstallPermission();
            }else{
                showMain();
            }
		}
	}

	/**
	 * 检查新版本，并执行操作
	 *
	 */
    private void showUpdateNewVersion(){
        // Listener is attached before execute so that a successful update check continues into
        // showMain instead of stopping on this screen.
        checkTask.setCanceledOnTouchOutside(false);
        checkTask.setOnCheckSuccessListener(new CheckNewestVersionAsyncTask.OnCheckSuccessListener() {
            @Override
            public void checkSuccess() {
                showMain();
            }
        });
        checkTask.execute();
    }

    private void checkInstallPermission(){
        // canRequestPackageInstalls exists only from API 26, so older versions skip the permission
        // prompt and go straight to the update.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            if (!installAllowed) {
                final Dialog dialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("需要打开允许来自此来源的应用，请在设置中开启此权限，以便安装新版本。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Uri packageURI = Uri.parse("package:" + getPackageName());                                                             //注意这个是8.0新API
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
                                // The settings screen's return arrives in onActivityResult with
                                // INSTALL_PERMISS_CODE.
                                startActivityForResult(intent, INSTALL_PERMISS_CODE);}
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }else{
                showUpdateNewVersion();
            }
        }else{
            showUpdateNewVersion();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for this request runs checkInstallPermission again,
        // which re-reads the real permission, so it either shows the prompt again or, if access
        // was granted, still proceeds to the update.
        if (resultCode == RESULT_OK) {
            if (requestCode == INSTALL_PERMISS_CODE) {
                showUpdateNewVersion();
            }
        } else if (requestCode == INSTALL_PERMISS_CODE) {
            checkInstallPermission();
        }
    }

	private void showMain() {

		// Handler was created on the main thread, so the runnable runs there after a 1000 ms
		// delay.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String username = spUtil.getUsername();
				if (TextUtils.isEmpty(username)) { // 没有用户名，一定需要登录操作
					Intent it = new Intent(Welcome.this, LoginActivity.class);
					startActivity(it);
				} else { // 有用户名，则尝试自动登录
					String password = spUtil.getPassword();
					int versionCode = ToolsUtil.getVersionCode(getApplicationContext());
					// checkLogin opens LoginActivity itself on every failure path, so only success
					// needs handling here.
					boolean success = checkLogin(username, password, versionCode);
					if (success) {
						Intent mainIntent = new Intent(Welcome.this, MainActivity.class);
						startActivity(mainIntent);
					}
				}
			}
		}, 1000);

	}

	private void openLogin() {
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
	}

	/**
	 * 执行企业员工登录和验证
	 * 
	 * @param username
	 * @param password
	 * @param versionCode
	 *            用户端版本号
	 * @return
	 */
	private boolean checkLogin(String username, String password, int versionCode) {
		// A stored username with an empty stored password also goes to manual login without
		// contacting the server.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			openLogin();
			return false;
		}

		Map<String, String> rawParams = new HashMap<String, String>();
		rawParams.put("action", "login");
		rawParams.put("username", username);
		rawParams.put("password", password);
		// Sent as decimal text, e.g. version code 12 becomes "12".
		rawParams.put("versionCode", versionCode + "");

		String result = "";
		try {
			result = HttpUtil.postRequest(Constant.BASE_URL + "appCommon.do", rawParams);
			JSONObject json = new JSONObject(result);
			int flag = json.getInt("flag");
			// tips is read before flag is tested, so a reply missing tips throws into the catch
			// block even when flag means success.
			String tips = json.getString("tips");
			if (flag == Constant.flag_success) {
				// getString throws when userId, realityName or typeId is absent; the catch block
				// then toasts and opens login, and returns false.
				String userId = json.getString("userId");
				spUtil.setUserId(userId);
				String realityName = json.getString("realityName");
				spUtil.setRealityName(realityName);
                String typeId = json.getString("typeId");
                spUtil.setTypeId(typeId);
				return true;
			} else {
				BaseApplication.getInstance().getSpUtil().emptyAllUserInfo(false);
				ToastUtil.showLong(Welcome.this, tips);
				openLogin();
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(Welcome.this, "服务器响应异常，请稍后再试！");
			openLogin();
		}

		return false;
	}

}
