/*
 * Collects an ID number and password and posts them with the app version code to the common login
 * endpoint. On success it stores the returned user data and the credentials in
 * SharePreferenceUtil, then opens MainActivity. onCreate pre-fills the last saved username. login
 * validates the input and the network and shows a progress dialog around the blocking checkLogin
 * call, navigating only on a true result. Two back presses within three seconds exit the
 * application.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.common.BaseApplication;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.SharePreferenceUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.util.ToolsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private BaseApplication application;
	private SharePreferenceUtil spUtil;
	private NetUtil net;
	private EditText username;
	private EditText password;
	private TextView tv_testTips;
	private ProgressDialog progressDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		application = (BaseApplication) getApplication();
		spUtil = application.getSpUtil();
		net = new NetUtil(this);

		username = findViewById(R.id.username);
		password = findViewById(R.id.password);
		tv_testTips = findViewById(R.id.tv_testTips);

		// 设置账号名
		tv_testTips.setText("");
		// Only a non-empty saved name is written into the field, so the first launch shows it
		// blank.
		String username_sp = spUtil.getUsername();
		if (!TextUtils.isEmpty(username_sp)) {
			username.setText(username_sp);
		}
	}

	/***
	 * 登录
	 * 
	 * @param view
	 */
	public void login(View view) {
		// 获取用户名和密码
		String idcard = username.getText().toString().trim();
		// Both values are trimmed, so input made only of spaces is rejected by the emptiness
		// checks below.
		String psw = password.getText().toString().trim();

		if (TextUtils.isEmpty(idcard)) {
			ToastUtil.showLong(LoginActivity.this, "证件号码不能为空");
			return;
		}

		if (TextUtils.isEmpty(psw)) {
			ToastUtil.showLong(LoginActivity.this, "密码不能为空");
			return;
		}

		if (!net.checkNetwork()) {
			return;
		}

		// 发送网络请求，验证登录信息是否正确
		int versionCode = ToolsUtil.getVersionCode(getApplicationContext());
		// 显示登录进度框
		progressDlg = new ProgressDialog(LoginActivity.this);
		// A new dialog is built on every attempt; checkLogin runs within this same call and the
		// dialog is dismissed right after it returns.
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("正在登录，请稍候...");
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
		boolean success = checkLogin(idcard, psw, versionCode);
		progressDlg.dismiss();
		if (success) {
			// 登录成功后，跳转到主页面
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 验证登录信息是否正确
	 * 
	 * @param username
	 * @param password
	 * @param versionCode
	 *            app版本
	 * @return true:进入主界面，false:提示信息
	 */
	private boolean checkLogin(String username, String password, int versionCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "login");
		map.put("username", username);
		map.put("password", password);
		// The version code is sent as its decimal text.
		map.put("versionCode", versionCode + "");

		try {
			String respMsg = HttpUtil.postRequest(Constant.BASE_URL + "appCommon.do", map);
			JSONObject jsonObject = new JSONObject(respMsg);
			int flag = jsonObject.getInt("flag");
			String tips = jsonObject.getString("tips");
			// Only flag_success saves the session; every other flag, relogin values included, just
			// shows the server's tips and keeps the user here.
			if (flag == Constant.flag_success) {
				spUtil.setUserId(jsonObject.getString("userId"));
				spUtil.setRealityName(jsonObject.getString("realityName"));
				spUtil.setTypeId(jsonObject.getString("typeId"));
				// The username saved here is what onCreate puts back into the field on the next
				// launch.
				spUtil.setUsername(username);
				spUtil.setPassword(password);
				return true;
			} else {
				ToastUtil.showLong(LoginActivity.this, tips);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();

			// Cancels the dialog before the error toast; the dismiss in login that follows then
			// finds it already closed.
			if(progressDlg != null && progressDlg.isShowing()){
				progressDlg.cancel();
			}

			ToastUtil.showLong(LoginActivity.this, "服务器响应异常，请稍后再试！");
			return false;
		}
	}

	/**
	 * Time of the last back press that showed the hint; its starting value of 0 makes the first
	 * press always show the hint.
	 */
	private long firstTime;

	@Override
	public void onBackPressed() {
		// Example: presses at 10000 ms and 11500 ms differ by 1500, under 3000, so the second
		// exits; a second press at 14000 ms would instead restart the window.
		if (System.currentTimeMillis() - firstTime < 3000) {
			BaseApplication.getInstance().exit();
		} else {
			firstTime = System.currentTimeMillis();
			ToastUtil.showShort(this, R.string.press_again_exit);
		}
	}
}
