/*
 * Fetches the student's per-course study records for one training plan and lists them. onCreate
 * reads tp_id and tp_code from the intent and builds the views, then initData posts action
 * study_log to appOnlineStudyList.do and parses the reply's dataList into mDatas. StudyLogAdapter
 * holds the same list object, so filling mDatas and calling notifyDataSetChanged is all it takes
 * to redraw the rows.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学习记录：培训计划 tp_id/tp_code 下本学员各课程的学习情况
 */
public class StudyLogActivity extends BaseActivity {
    private Button btn_back;

    private ListView logListView;
    private StudyLogAdapter mAdapter;
    /**
     * Shared by reference with StudyLogAdapter, so it must be changed in place and not reassigned,
     * or the adapter keeps showing the old list.
     */
    private List<JSONObject> mDatas = new ArrayList<JSONObject>();
    private String tp_id;
    private String tp_code;

    private NetUtil net;
    private ProgressDialog progressDlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_log);

        Intent intent = getIntent();
        tp_id = intent.getStringExtra("tp_id");
        tp_code = intent.getStringExtra("tp_code");

        net = new NetUtil(this);
        initView();
        initEvent();
        // initData must come after initView, since it shows progressDlg and refreshes mAdapter.
        initData();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);

        logListView = (ListView) findViewById(R.id.lv_study_log);
        mAdapter = new StudyLogAdapter(this, mDatas);
        logListView.setAdapter(mAdapter);

        progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setTitle("");
        progressDlg.setMessage("数据加载中...");
        progressDlg.setCanceledOnTouchOutside(false);
    }

    private void initEvent() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 加载学习记录
     */
    private void initData() {
        //判断网络是否畅通
        if (!net.checkNetwork()) {
            // With no network nothing is requested and the list stays empty; the dialog has not
            // been shown yet, so there is nothing to dismiss.
            return;
        }
        progressDlg.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "study_log");
        params.put("tp_id", tp_id);
        params.put("tp_code", tp_code);

        try {
            String result = HttpUtil.postRequest(Constant.BASE_URL + "appOnlineStudyList.do", params);
            // An empty body or the literal text "null" means no data; the return still passes
            // through finally, which dismisses the dialog.
            if (TextUtils.isEmpty(result) || "null".equals(result)) {
                ToastUtil.showLong(this, "服务器上没有相关数据。");
                return;
            }
            JSONObject json = new JSONObject(result);
            // getInt and getString throw if flag or tips is missing, which lands in the catch and
            // shows the generic failure toast.
            int flag = json.getInt("flag");
            String tips = json.getString("tips");
            if (flag == Constant.flag_relogin) {//-88表示需要重新登录
                ToastUtil.showReloginTips(this, tips);
            } else if (flag > 0) {
                // Reached for any positive flag; zero and negative flags other than the relogin
                // code show the server's tips below instead.
                JSONArray array = new JSONArray(json.getString("dataList"));
                // Clearing first means a reload replaces the rows rather than appending
                // duplicates.
                mDatas.clear();
                for (int i = 0; i < array.length(); i++) {
                    mDatas.add(array.getJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.showLong(this, tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(this, "加载数据失败，请稍后再试！");
        } finally {
            // Runs on every path out of the try, including the early return and exceptions.
            progressDlg.dismiss();
        }
    }

    /**
     * 学习记录列表，每行一条课程学习记录（服务器返回的 dataList 元素）
     */
    private static class StudyLogAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<JSONObject> mDatas;

        /**
         * Keeps the caller's list rather than a copy, which is why changes to the activity's
         * mDatas show up here.
         */
        StudyLogAdapter(Context context, List<JSONObject> mDatas) {
            this.mInflater = LayoutInflater.from(context);
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position doubles as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the five TextViews only for new rows; recycled rows reuse the
            // holder stored as the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_study_log, parent, false);
                holder = new ViewHolder();
                holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.watchTime = (TextView) convertView.findViewById(R.id.tv_watch_time);
                holder.studyPercent = (TextView) convertView.findViewById(R.id.tv_study_percent);
                holder.photoNum = (TextView) convertView.findViewById(R.id.tv_photo_num);
                holder.lastTime = (TextView) convertView.findViewById(R.id.tv_last_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject log = mDatas.get(position);
            holder.subject.setText(log.optString("sv_ov_subject"));
            holder.watchTime.setText("学习时长：" + formatSeconds(log.optString("sl_watchTime")));
            // optString falls back to "0" when the key is absent, so a missing percent shows 0%
            // and a missing photo count shows 0.
            holder.studyPercent.setText("学习进度：" + log.optString("sl_studyPercent", "0") + "%");
            holder.photoNum.setText("拍照次数：" + log.optString("sl_photoNum", "0"));
            holder.lastTime.setText("最后学习时间：" + log.optString("sl_lastTime"));
            return convertView;
        }

        /**
         * 秒数转为“X小时X分X秒”
         */
        private String formatSeconds(String seconds) {
            // An empty or missing value counts as 0 seconds. Example: 3725 gives 3725 / 3600 = 1
            // hour, 3725 % 3600 / 60 = 2 minutes and 3725 % 60 = 5 seconds; 125 has no hours and
            // gives 2分5秒.
            int total = TextUtils.isEmpty(seconds) ? 0 : Integer.parseInt(seconds);
            int hours = total / 3600;
            int minutes = total % 3600 / 60;
            int secs = total % 60;
            if (hours > 0) {
                return hours + "小时" + minutes + "分" + secs + "秒";
            }
            return minutes + "分" + secs + "秒";
        }

        private static class ViewHolder {
            TextView subject;
            TextView watchTime;
            TextView studyPercent;
            TextView photoNum;
            TextView lastTime;
        }
    }
}
