/*
 * Loads the user's training plan list from the server into a ListView, then shows the optional
 * notice dialog returned with it. onCreate requests permissions, builds the views, wires the
 * settings button and calls initData. initData posts plan_list, stores the notice fields and
 * refills the list shared with TrainPlanAdapter. showNotice runs from initData's finally block. If
 * the user ticks the checkbox, it posts no_show_again and closes only when the server agrees. Two
 * back presses within three seconds exit the application.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.adapter.TrainPlanAdapter;
import cn.zenmerio.peixun.wspx.bean.TrainPlan;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.common.BaseApplication;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.SharePreferenceUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.util.ToolsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private BaseApplication application;
    private SharePreferenceUtil spUtil;
    private NetUtil net;

    private Button right_set;
    private ListView planListView;
    private TrainPlanAdapter mAdapter;
    /**
     * Replaced in initView before the adapter is built; from then on that instance is only cleared
     * and refilled in place, never reassigned.
     */
    private List<TrainPlan> mDatas = new ArrayList<>();
    private ProgressDialog progressDlg;

    // 公告内容相关参数
    private String nsf_type, nsf_n_id, notice_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Request code 1 identifies this permission request in any result callback.
        ToolsUtil.requestPermissions(this, 1);

        application = (BaseApplication) getApplication();
        spUtil = application.getSpUtil();
        net = new NetUtil(this);

        initView();
        initEvent();
        initData();
    }

    // 初始化控件
    private void initView() {
        right_set = findViewById(R.id.right_btn);
        planListView = findViewById(R.id.id_plan_listView);

        // This list, not the field's initial one, is the instance handed to TrainPlanAdapter.
        mDatas = new ArrayList<>();
        mAdapter = new TrainPlanAdapter(this, mDatas);
        planListView.setAdapter(mAdapter);

        // Built once and reused; initData shows it before the request and always hides it in
        // finally.
        progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setTitle("");
        progressDlg.setMessage("数据加载中...");
        progressDlg.setCanceledOnTouchOutside(false);
    }

    // 初始化事件
    private void initEvent() {
        // 右边点击事件
        right_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
    }

    // 初始化数据
    private void initData() {
        // Returning here skips the finally block, so a failed network check also skips the notice.
        if (!net.checkNetwork()) {
            return;
        }

        // 显示加载框
        progressDlg.show();

        Map<String, String> map = new HashMap<>();
        map.put("action", "plan_list");

        try {
            String respMsg = HttpUtil.postRequest(Constant.BASE_URL + "appOnlineStudyList.do", map);
            // An empty or literal null response ends the load early, yet the finally block still
            // hides the dialog and calls showNotice, which finds no notice stored and returns.
            if (TextUtils.isEmpty(respMsg) || "null".equals(respMsg)) {
                ToastUtil.showLong(this, "服务器上没有相关数据。");
                return;
            }
            JSONObject jsonObject = new JSONObject(respMsg);
            int flag = jsonObject.getInt("flag");
            String tips = jsonObject.getString("tips");
            // flag_relogin is tested before the generic flag <= 0 branch; any other positive flag
            // is handled as success.
            if (flag == Constant.flag_relogin) {
                ToastUtil.showReloginTips(this, tips);
            } else if (flag <= 0) {
                ToastUtil.showLong(this, tips);
            } else {
                // 获取公告
                this.nsf_type = jsonObject.optString("nsf_type");
                // optString yields an empty string for a missing key, so a response without a
                // notice leaves notice_content empty and showNotice does nothing.
                this.nsf_n_id = jsonObject.optString("nsf_n_id");
                this.notice_content = jsonObject.optString("notice_content");

                // 获取计划列表
                JSONArray jsonArray = new JSONArray(jsonObject.getString("dataList"));
                // Clearing comes only after dataList parses, so a missing or malformed dataList
                // throws into the catch and leaves the previous rows untouched.
                mDatas.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be a JSON object; anything else makes the cast throw into
                    // the catch block.
                    JSONObject job = (JSONObject) jsonArray.get(i);
                    TrainPlan plan = new TrainPlan();
                    plan.setTp_id(job.optString("tp_id"));
                    plan.setTp_unitName(job.optString("tp_unitName"));
                    plan.setTp_type(job.optString("tp_type"));
                    plan.setTp_trainType(job.optString("tp_trainType"));
                    plan.setTp_address(job.optString("tp_address"));
                    plan.setTp_periods(job.optString("tp_periods"));
                    plan.setTp_startDate(job.optString("tp_startDate"));
                    plan.setTp_endDate(job.optString("tp_endDate"));
                    // Numeric fields use optInt, so a missing or non-numeric value becomes 0
                    // instead of failing the whole list.
                    plan.setTp_planNumber(job.optInt("tp_planNumber"));
                    plan.setTp_totalHours(job.optInt("tp_totalHours"));
                    plan.setTp_code(job.optString("tp_code"));
                    plan.setTrc_state(job.optInt("trc_state"));
                    plan.setTrc_type(job.optString("trc_type"));
                    plan.setNeedTakePhoto(job.optInt("needTakePhoto"));
                    plan.setTpo_openSignup(job.optString("tpo_openSignup"));
                    plan.setTotalNum(job.optInt("totalNum"));
                    plan.setFinishNum(job.optInt("finishNum"));
                    plan.setStudyPercent(job.optString("studyPercent"));
                    plan.setNeedSelectVideo(job.optInt("needSelectVideo"));
                    mDatas.add(plan);
                }
                mAdapter.notifyDataSetChanged();
                // Scrolls back to the first row after each refill.
                planListView.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(this, "加载数据失败，请稍后再试！");
        } finally {
            // 隐藏加载框
            progressDlg.dismiss();

            //显示获取到的公告
            showNotice();
        }
    }

    /**
     * Runs after a successful load, an empty response or an exception alike, and only acts when
     * notice_content holds a non-empty string.
     */
    private void showNotice() {
        if (notice_content == null || notice_content.length() == 0) {
            return;
        }
        // Neither a touch outside nor the back key closes this dialog, so the confirm button is
        // its only way out.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);// 不能使用返回键取消对话框
        dialog.show();

        // The custom layout is set on the window after show(), once the dialog has built its
        // default content, so it replaces that content; the views are then looked up through the
        // window.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_show_notice);

        TextView tv_notice_content = window.findViewById(R.id.tv_notice_content);
        final ScrollView scroll_view = window.findViewById(R.id.id_scroll_view);
        final CheckBox cb_no_show = window.findViewById(R.id.cb_no_show);
        Button btn_confirm = window.findViewById(R.id.btn_confirm);

        // 显示公告内容
        tv_notice_content.setText(notice_content);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the box unchecked the dialog closes without a request; with it checked, the
                // dialog closes only after the server accepts no_show_again.
                if (cb_no_show.isChecked()) {
                    // On a lost connection the dialog stays open, so the user can retry or untick
                    // the box.
                    if (!net.isNetConnected()) {
                        ToastUtil.showLong(MainActivity.this, "网络已断开，请检查网络。");
                        return;
                    }

                    // 发送网络请求
                    Map<String, String> map = new HashMap<>();
                    map.put("action", "no_show_again");
                    // nsf_type and nsf_n_id are the values stored by initData, which ties the
                    // request to the notice on screen; isFromApp is always the fixed text 2.
                    map.put("isFromApp", "2");
                    map.put("nsf_type", nsf_type);
                    map.put("nsf_n_id", nsf_n_id);

                    try {
                        String respMsg = HttpUtil.postRequest(Constant.BASE_URL + "noticeView.do", map);
                        if (TextUtils.isEmpty(respMsg) || "null".equals(respMsg)) {
                            ToastUtil.showLong(MainActivity.this, "服务器上没有返回结果。");
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(respMsg);
                        int flag = jsonObject.getInt("flag");
                        String tips = jsonObject.getString("tips");
                        // Same flag order as initData; relogin, non-positive flags, empty
                        // responses and exceptions all leave the dialog open.
                        if (flag == Constant.flag_relogin) {
                            ToastUtil.showReloginTips(MainActivity.this, tips);
                        } else if (flag <= 0) {
                            ToastUtil.showLong(MainActivity.this, tips);
                        } else {
                            scroll_view.fullScroll(ScrollView.FOCUS_UP); // 点击退出时，将滚动条回到顶部

                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showLong(MainActivity.this, "发送请求失败，请稍后再试！");
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    private long firstTime;

    @Override
    public void onBackPressed() {
        // Same three-second double-press rule as the login screen, timed from the last press that
        // showed the hint.
        if (System.currentTimeMillis() - firstTime < 3000) {
            BaseApplication.getInstance().exit();
        } else {
            firstTime = System.currentTimeMillis();
            ToastUtil.showShort(this, R.string.press_again_exit);
        }
    }
}
