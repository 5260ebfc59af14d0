/*
 * Handles a password-change form. Taps on confirm run changePass, which validates the three
 * trimmed fields in order and stops at the first failure with a toast. It then checks the network,
 * shows a spinner and posts the old and new password to the server. The reply's flag chooses the
 * outcome: a re-login notice, success, or the server's tips. On success the new password is
 * written to shared preferences, which the launch screen reads for automatic login.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.common.BaseApplication;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.SharePreferenceUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
    private BaseApplication application;
    private SharePreferenceUtil spUtil;
    private NetUtil net;

    private EditText et_old_pass;
    private EditText et_password;
    private EditText et_password_again;
    private Button btn_back;
    private Button btn_confirm;

    /**
     * Created once in initView and reused for every submit; shown only after all local checks and
     * the network check pass.
     */
    private ProgressDialog progressDlg;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        application = (BaseApplication) getApplication();
        spUtil = application.getSpUtil();
        net = new NetUtil(ChangePassActivity.this);
        initView();
        initEvent();
    }

    private void initView() {
        et_old_pass = (EditText) findViewById(R.id.et_old_pass);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setTitle("");
        progressDlg.setMessage("正在保存，请稍候...");
        progressDlg.setCanceledOnTouchOutside(false);
    }

    private void initEvent() {
        btn_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                changePass();
                break;


        }
    }

    private void changePass() {
        // Each value is trimmed first, so leading and trailing spaces are never part of the
        // password and do not count toward length.
        String old_pass = et_old_pass.getText().toString().trim();
        String password = et_password.getText().toString().trim(); // 新密码
        String password_again = et_password_again.getText().toString().trim(); // 新密码

        if (TextUtils.isEmpty(old_pass)) {
            ToastUtil.showLong(this, "旧密码不能为空");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showLong(this, "新密码不能为空");
            return;

        } else {
            // The length is of the trimmed text, e.g. "  abc12 " becomes "abc12", five characters,
            // and is rejected.
            if (password.length() < 6) {
                ToastUtil.showLong(this, "新密码长度不能少于6位");
                return;
            }
        }

        if (TextUtils.isEmpty(password_again)) {
            ToastUtil.showLong(this, "请再次输入新密码");
            return;
        }

        if (!password.equals(password_again)) {
            ToastUtil.showLong(this, "两次密码输入不一致，请重输新密码");
            return;
        }

        // This runs after the match check, so only a confirmed new password is compared with the
        // old one.
        if (password.equals(old_pass)) {
            ToastUtil.showLong(this, "新密码不能与旧密码相同");
            return;
        }

        boolean result = net.checkNetwork();
        // A false result returns before the spinner is shown, so no dialog is left open.
        if (!result) { // 网络不可用时直接返回
            return;
        }
        progressDlg.show();

        Map<String, String> rawParams = new HashMap<>();
        rawParams.put("old_pass", old_pass);
        rawParams.put("password", password);

        try {
            String jsonStr = HttpUtil
                    .postRequest(Constant.BASE_URL + "appCommon_changePass.do", rawParams);

            // An empty body or the literal text "null" is rejected before JSON parsing. The
            // finally block still dismisses the spinner on this return.
            if (TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr)) {
                ToastUtil.showLong(this, "服务器返回结果为空。");
                return;
            }

            JSONObject json = new JSONObject(jsonStr);
            int flag = json.getInt("flag");
            String tips = json.getString("tips");
            // The re-login flag is tested before the general flag > 0 branch, so it takes
            // precedence whatever its numeric value.
            if (flag == Constant.flag_relogin) { // 需要重新登录
                ToastUtil.showReloginTips(ChangePassActivity.this, tips);
            } else if (flag > 0) { // 成功
                ToastUtil.showLong(this, "密码修改成功！");
                // Saving the new password keeps stored credentials in step with the server, so
                // later automatic logins do not fail with the old one.
                spUtil.setPassword(password);
                finish();
            } else {
                ToastUtil.showLong(this, tips);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(this, "提交数据失败，请稍后再试！");
        } finally {
            progressDlg.dismiss();
        }
    }
}
