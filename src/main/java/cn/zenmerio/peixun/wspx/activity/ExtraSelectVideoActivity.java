/*
 * Lets the user pick extra-study videos for the person type passed in the intent, submit them as a
 * purchase, and then continue to charge registration. onCreate reads the intent, builds the views
 * and adapter, wires the buttons, then posts to extraStudyList.do and fills the shared mDatas list
 * that the adapter displays. Row selection lives in the adapter's checkbox-state map and the
 * selectNum counter. submit checks the count, collects the chosen ids, asks for confirmation,
 * posts them to extraStudyHandle.do, and on success opens ChargeActivity with the returned
 * addTime. Image loading is paused while the list scrolls and resumed for the visible rows when it
 * stops.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.adapter.ExtraSelectVideoAdapter;
import cn.zenmerio.peixun.wspx.bean.OnlineVideo;
import cn.zenmerio.peixun.wspx.camera.DisplayUtil;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.AsyncImageLoader;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtraSelectVideoActivity extends BaseActivity implements OnScrollListener {

    private Button   btn_back;

    private ListView videoListView;

    private CheckBox cb_selectAll;
    private TextView tv_totalNum;

    private Button   btn_queding;

    private ProgressDialog     progressDlg;

    private ExtraSelectVideoAdapter mAdapter;

    /**
     * Besides driving the label, this count steers checkVideoSelectRule: when it reaches the list
     * size, every row is taken as chosen without consulting the adapter's map.
     */
    private int selectNum; // 选中的课程数

    private NetUtil net;

    private AsyncImageLoader imageLoader;

    /**
     * The adapter is built on this list in initView, so initData clears and refills it in place.
     * Assigning a new list would leave the adapter showing the old one.
     */
    private List<OnlineVideo> mDatas = new ArrayList<OnlineVideo>();

    private String ov_personType;
    private boolean isFromMain;

    private DecimalFormat format = new DecimalFormat("######.##");

    /**
     * Rebuilt on every submit by checkVideoSelectRule and then read by submitData to build the
     * request parameters.
     */
    private List<String> selectIdList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_select_video);

        Intent intent = getIntent();
        ov_personType = intent.getStringExtra("ov_personType");
        // Defaults to true when the extra is absent. myGoBack uses it to decide whether
        // MainActivity has to be started on the way out.
        isFromMain = intent.getBooleanExtra("isFromMain", true);

        net = new NetUtil(this);
        imageLoader = new AsyncImageLoader(this);
        // Order matters: initEvent and initData both use the views, adapter and progress dialog
        // that initView creates.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);
        videoListView = (ListView) findViewById(R.id.id_video_listView);
        cb_selectAll = (CheckBox) findViewById(R.id.cb_selectAll);
        tv_totalNum = (TextView) findViewById(R.id.tv_totalNum);
        btn_queding = (Button) findViewById(R.id.btn_queding);

        mDatas = new ArrayList<OnlineVideo>();
        mAdapter = new ExtraSelectVideoAdapter(this, imageLoader, mDatas);
        videoListView.setAdapter(mAdapter);
        videoListView.setOnScrollListener(this);

        progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setTitle("");
        progressDlg.setMessage("数据加载中...");
        progressDlg.setCanceledOnTouchOutside(false);
    }

    private void initEvent() {
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myGoBack();
            }
        });
        cb_selectAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        btn_queding.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public int getSelectNum() {
        return selectNum;
    }

    /**
     * Keeps the counter and its label in step. For example, 3 gives the text "3讲".
     */
    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
        tv_totalNum.setText(selectNum + "讲");
    }

    /** 改变列表背景颜色 */
    private void changeColor(boolean isSelect) {
        // Only the rows currently attached to the ListView are restyled here. Rows that scroll
        // into view later are not touched by this loop.
        int childNum = videoListView.getChildCount();
        for (int i = 0; i < childNum; i++) {
            View vv = videoListView.getChildAt(i);
            if (vv != null) {
                View myCheckBox = vv.findViewById(R.id.id_myCheckBox);
                if (isSelect) {
                    if (myCheckBox != null && myCheckBox instanceof CheckBox) {
                        ((CheckBox) myCheckBox).setChecked(true);
                    }
                    vv.setBackgroundResource(R.drawable.listview_video2);
                } else {
                    if (myCheckBox != null && myCheckBox instanceof CheckBox) {
                        ((CheckBox) myCheckBox).setChecked(false);
                    }
                    vv.setBackgroundResource(R.drawable.listview_video1);
                }
            }
        }
    }

    /** 全选 */
    private void selectAll() {
        // The click has already toggled the box, so this reads the new state.
        boolean isSelectAll = cb_selectAll.isChecked();
        if (isSelectAll) { // 全选
            // Marks positions 0 to size-1 in the adapter's map. For example, 5 videos set keys 0
            // through 4 and the counter to 5.
            for (int i = 0; i < mDatas.size(); i++)
                mAdapter.getCheckBoxState().put(i, true);
            setSelectNum(mDatas.size());
            changeColor(true);
        } else {
            // Removes every entry rather than storing false values, then resets the counter and
            // the visible rows.
            mAdapter.getCheckBoxState().clear();
            setSelectNum(0);
            changeColor(false);
        }
    }

    private void submit() {
        if (selectNum == 0) {
            ToastUtil.showLong(this, "请先选择视频！");
        } else if(checkVideoSelectRule()) {

            // The dialog cannot be dismissed by touching outside it or pressing back, so the user
            // must choose 确定 or 取消.
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("您确定要购买这些视频进行学习吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitData();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show(); // 显示
        }
    }

    /** 提交选中的课程视频 */
    private void submitData() {
        // Without a network the method returns before the progress dialog appears or anything is
        // sent.
        if (!net.checkNetwork()) return;
        progressDlg.setMessage("正在提交，请稍候...");
        progressDlg.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "selectVideo");
        params.put("ov_personType", ov_personType);
        // Each id gets an indexed key. For example, ids "a" and "b" become selectIdList[0]=a and
        // selectIdList[1]=b.
        int listSize = selectIdList.size();
        for (int i = 0; i < listSize; i++) {
            String videoId = selectIdList.get(i);
            params.put("selectIdList[" + i + "]", videoId);
        }

        String myAddTime = "";
        boolean isSuccess = false;
        try {
            String result = HttpUtil.postRequest(Constant.BASE_URL + "extraStudyHandle.do", params);
            // Both an empty body and the literal text "null" are treated as no data.
            if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int flag = jsonObject.getInt("flag"); //大于0表示成功
                String tips = jsonObject.getString("tips");
                // The relogin code is tested before the positive-flag test, so that code never
                // counts as success even if it is positive.
                if (flag == Constant.flag_relogin) {
                    ToastUtil.showReloginTips(this, tips);
                } else if (flag > 0) {
                    isSuccess = true;
                    // optString yields an empty string when the server omits addTime, and that
                    // empty value is still passed on to ChargeActivity.
                    myAddTime = jsonObject.optString("addTime");
                } else {
                    ToastUtil.showLong(this, tips);
                }
            } else {
                ToastUtil.showLong(this, "服务器上没有相关数据。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(this, "加载数据失败，请稍后再试！");
        } finally {
            // Runs on every path, including parse failures, so the spinner never stays on screen.
            progressDlg.dismiss();
        }
        if (isSuccess) {
            // Copied into a final local so the anonymous click handler can capture it.
            final String addTime = myAddTime;
            AlertDialog extraDialog = new AlertDialog.Builder(this)
                    .setMessage("操作成功！下一步请点击“确定”，进行缴费登记，缴费完成后即可进行学习。")
                    .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The only way forward from the success dialog, because that dialog
                            // cannot be cancelled.
                            addCharge(addTime);
                        }
                    })
                    .create();
            extraDialog.setCanceledOnTouchOutside(false);
            extraDialog.setCancelable(false);
            extraDialog.show(); // 显示
        }
    }

    /** 进入缴费登记界面 */
    private void addCharge(String myAddTime) {
        Intent intent = new Intent(this, ChargeActivity.class);
        // Tells ChargeActivity what kind of charge this is and which submission it belongs to, via
        // the addTime returned by the server.
        intent.putExtra("type", "ES");
        intent.putExtra("addTime", myAddTime);
        startActivity(intent);
    }

    /** 收集选中的课程视频ID，始终返回true。 */
    private boolean checkVideoSelectRule() {
        int totalCount = mDatas.size();
        selectIdList.clear();
        for (int i = 0; i < totalCount; i++) {
            OnlineVideo vi = mDatas.get(i);
            // 选中数量不小于视频总数时视为全选，全部加入。
            if (selectNum >= totalCount || mAdapter.getCheckBoxState().get(i)) {
                selectIdList.add(vi.getOv_id());
            }
        }

        return true;
    }

    /** 加载课程视频列表 */
    private void initData() {
        // Like submitData, this returns silently without a network, which leaves the list empty.
        if (!net.checkNetwork()) return;
        progressDlg.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "selectVideo");
        params.put("isFromApp", "2");
        params.put("ov_personType", ov_personType);

        try {
            String result = HttpUtil.postRequest(Constant.BASE_URL + "extraStudyList.do", params);
            if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int flag = jsonObject.getInt("flag"); //大于0表示成功
                String tips = jsonObject.getString("tips");
                if (flag == Constant.flag_relogin) {
                    ToastUtil.showReloginTips(this, tips);
                } else if (flag > 0) {
                    // dataList is read as a string and parsed again into an array.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("dataList"));
                    // Clearing only after a successful flag keeps the old rows when the server
                    // reports an error.
                    mDatas.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);

                        OnlineVideo vi = new OnlineVideo();
                        vi.setOv_id(jsonObj.optString("ov_id"));
                        vi.setOv_code(jsonObj.optString("ov_code"));
                        vi.setOv_personType(jsonObj.optString("ov_personType"));
                        vi.setOv_subject(jsonObj.optString("ov_subject"));
                        vi.setOv_groupType(jsonObj.optString("ov_groupType"));
                        vi.setGroupTypeName(jsonObj.optString("groupTypeName"));
                        vi.setOv_period(jsonObj.optString("ov_period"));
                        vi.setOv_chapterId(jsonObj.optString("ov_chapterId"));
                        vi.setOv_chapter(jsonObj.optString("ov_chapter"));
                        vi.setOv_speakerId(jsonObj.optString("ov_speakerId"));
                        vi.setOv_speaker(jsonObj.optString("ov_speaker"));
                        vi.setOv_totalTime(jsonObj.optString("ov_totalTime"));
                        vi.setTotalTimeStr(jsonObj.optString("totalTimeStr"));
                        vi.setOv_file_url(jsonObj.optString("ov_file_url"));
                        // The pixel width of 100dp is appended as "@w_" plus that number to every
                        // image URL.
                        int width = DisplayUtil.dip2px(this, 100.0F);
                        vi.setOv_image_url(jsonObj.optString("ov_image_url") + "@w_" + width);

                        mDatas.add(vi);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Jumps back to the first row after a reload.
                    videoListView.setSelection(0);
                } else {
                    ToastUtil.showLong(this, tips);
                }
            } else {
                ToastUtil.showLong(this, "服务器上没有相关数据。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLong(this, "加载数据失败，请稍后再试！");
        } finally {
            progressDlg.dismiss();
        }
    }

    @Override
    public void onBackPressed() {// 监听返回键。
        // The hardware back key takes the same path as the on-screen back button.
        myGoBack();
    }

    /** 返回 */
    private void myGoBack() {
        // When the activity was not opened from the main screen, MainActivity is started first so
        // finishing does not leave the user without it.
        if(isFromMain) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both finger scrolling and flinging tell the adapter the list is moving. Only the idle
        // state loads images.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING: // 用户为了滚到不点屏幕属于fling行为
                mAdapter.setScrollState(true);
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                // 重新显示图片
                mAdapter.setScrollState(false);
                int len = videoListView.getChildCount();
                for (int i = 0; i < len; i++) {
                    // Assumes every attached row contains a video_icon whose plain tag holds its
                    // image URL.
                    ImageView imageView = (ImageView) view.getChildAt(i).findViewById(R.id.video_icon);
                    String isShow = (String) imageView.getTag(R.id.tag_show_state);
                    // A show-state tag of "1" marks an image as already requested, so later idle
                    // events skip it. The tag is set before loading so it cannot be requested
                    // twice.
                    if (!"1".equals(isShow)) {
                        String imageUrl = imageView.getTag().toString();
                        imageView.setTag(R.id.tag_show_state, "1");
                        imageLoader.loadImage(imageView, imageUrl);
                    }
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setScrollState(true);
                break;
        }
    }

    /**
     * Left empty. Only scroll-state changes matter here, but the listener interface requires this
     * method.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
