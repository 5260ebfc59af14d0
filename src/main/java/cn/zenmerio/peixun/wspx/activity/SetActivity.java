/*
 * Settings screen that sends every tap to one click handler keyed by view id. The handler opens
 * other screens, runs a newest-version check when the network is available, or asks for
 * confirmation before logging out of the account or closing the app through BaseApplication.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.common.BaseApplication;
import cn.zenmerio.peixun.wspx.common.CheckNewestVersionAsyncTask;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.SharePreferenceUtil;

public class SetActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_back;
	private TextView tv_tsxx;
	private TextView set_change_pass;
	private TextView set_check;
	private TextView set_exit_account;
	private Button set_exit;
	private SharePreferenceUtil spUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		spUtil = BaseApplication.getInstance().getSpUtil();
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_tsxx = (TextView) findViewById(R.id.tv_tsxx);
		set_change_pass = (TextView) findViewById(R.id.set_change_pass);
		set_check = (TextView) findViewById(R.id.set_check);
		set_exit_account = (TextView) findViewById(R.id.set_exit_account);
		set_exit = (Button) findViewById(R.id.set_exit);
		setListener();
	}

	private void setListener() {
		btn_back.setOnClickListener(this);
		tv_tsxx.setOnClickListener(this);
		set_change_pass.setOnClickListener(this);
		set_check.setOnClickListener(this);
		set_exit_account.setOnClickListener(this);
		set_exit.setOnClickListener(this);
	}

	/**
	 * Each case is picked by the clicked view's id, so a new control needs both a listener in
	 * setListener and its own case here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.tv_tsxx:
			Intent intent = new Intent(SetActivity.this, ExtraStudyListActivity.class);
			startActivity(intent);
			break;
		case R.id.set_change_pass:
			Intent intent2 = new Intent(SetActivity.this, ChangePassActivity.class);
			startActivity(intent2);
			break;
		case R.id.set_check:
			// The version check starts only after NetUtil confirms a network connection, and it
			// runs as an AsyncTask bound to this activity.
			NetUtil net = new NetUtil(SetActivity.this);
			if(net.checkNetwork()) {
				CheckNewestVersionAsyncTask check = new CheckNewestVersionAsyncTask(SetActivity.this);
				check.execute();
			}
			break;
		case R.id.set_exit_account:
			// The question is built from the same string resource as the menu label, so the two
			// always match.
			String exitToLogin = "您确定" + getString(R.string.main_right_set_exit_account) + "吗？";
			Dialog exitToLoginDlg = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(exitToLogin)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// The choice is handed to BaseApplication; this screen does nothing
							// else itself, and Cancel only closes the dialog.
							BaseApplication.getInstance().exit_account(true);
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			exitToLoginDlg.show();
			break;
		case R.id.set_exit:
			String exitApp = "您确定" + getString(R.string.main_right_set_exit) + "吗？";
			Dialog exitAppDlg = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage(exitApp)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							// Closing the app is also left to BaseApplication once the user
							// confirms.
							BaseApplication.getInstance().exit_app();
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			exitAppDlg.show();
			break;
	
		}
	}
	
	/**
	 * Only finishes this screen, so the user returns to whichever screen opened it; the back key
	 * takes the same path.
	 */
	private void goBack() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
}
