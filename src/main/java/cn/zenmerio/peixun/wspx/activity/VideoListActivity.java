/*
 * Loads a topic's video list from the server and shows it in a scrolling list, scrolled to the
 * first lesson still to study. onCreate reads the topic id, code and origin flag from the
 * launching intent, builds the views, wires the back button, and then runs a single POST. The JSON
 * dataList in the reply becomes SelectVideo entries in mDatas, the same list instance the
 * VideoAdapter was given. Scroll events switch the adapter between a scrolling and a resting
 * state, and once the list stops, the icons on screen are loaded through the shared
 * AsyncImageLoader. Back, from either the button or the system key, just closes the screen or
 * opens MainActivity first.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.adapter.VideoAdapter;
import cn.zenmerio.peixun.wspx.bean.SelectVideo;
import cn.zenmerio.peixun.wspx.camera.DisplayUtil;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.AsyncImageLoader;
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
 * 音视频学习-列表
 */
public class VideoListActivity extends BaseActivity implements AbsListView.OnScrollListener{
    private Button btn_back;

    private VideoAdapter mAdapter;
    private List<SelectVideo> mDatas = new ArrayList<SelectVideo>();
    private ListView videoListView;
    private String tp_id;
    private String tp_code;
    private boolean isFromMain;

    //缓存图片加载工具
    private AsyncImageLoader imageLoader;
    private NetUtil net;
    private ProgressDialog progressDlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        Intent onlineStudyIntent = getIntent();
        tp_id = onlineStudyIntent.getStringExtra("tp_id");
        tp_code = onlineStudyIntent.getStringExtra("tp_code");
        // Defaults to true, so a caller that sets no extra gets a plain finish on back.
        isFromMain = onlineStudyIntent.getBooleanExtra("isFromMain", true);

        net = new NetUtil(this);
        // The loader is created before initView because the adapter receives it there, and the
        // scroll handler later reuses it for visible icons.
        imageLoader = new AsyncImageLoader(this);
        initView();
        initEvent();
        initData();
    }

    private void initView(){
        btn_back = (Button) findViewById(R.id.btn_back);

        videoListView = (ListView) findViewById(R.id.id_video_listView);
        // The adapter keeps this list instance, so initData must fill it in place with clear and
        // add rather than assign a new list, or the adapter would not see the rows.
        mDatas = new ArrayList<SelectVideo>();
        mAdapter = new VideoAdapter(this,imageLoader,mDatas,tp_id,tp_code);
        videoListView.setAdapter(mAdapter);
        videoListView.setOnScrollListener(this);

        progressDlg = new ProgressDialog(this);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDlg.setTitle("");
        progressDlg.setMessage("数据加载中...");
        // Touches outside the spinner do not close it; initData dismisses it in its finally block.
        progressDlg.setCanceledOnTouchOutside(false);
    }

    private void initEvent(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGoBack();
            }
        });
    }

    private void initData(){
        //判断网络是否畅通
        if(!net.checkNetwork()) {
            // Returns before the dialog is shown, so no spinner is left open when there is no
            // network.
            return;
        }
        progressDlg.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "video_list");
        params.put("tp_id", tp_id);
        params.put("tp_code", tp_code);

        try {
            // The reply is read in full before any parsing. The finally below dismisses the
            // spinner on every path, including the early return for an empty reply and any parse
            // exception.
            String result = HttpUtil.postRequest(Constant.BASE_URL + "appOnlineStudyList.do", params);
            // An empty body and the literal text "null" are both treated as no data.
            if(TextUtils.isEmpty(result) || "null".equals(result)) {
                ToastUtil.showLong(this,"服务器上没有相关数据。");
                return;
            }
            JSONObject json = new JSONObject(result);
            // A missing "flag" or "tips" key throws, which lands in the catch and shows the
            // generic failure toast.
            int flag = json.getInt("flag");
            String tips = json.getString("tips");
            if(flag == Constant.flag_relogin){//-88表示需要重新登录
                ToastUtil.showReloginTips(this, tips);
            }else if(flag > 0){
                // dataList arrives as a string and is parsed into its own array.
                JSONArray array = new JSONArray(json.getString("dataList"));
                SelectVideo video = null;
                mDatas.clear();//先清空原来的列表值
                int findedIndex = -1;
                for (int i=0;i<array.length();i++){
                    JSONObject obj = (JSONObject)array.get(i);
                    video = new SelectVideo();
                    video.setSv_id(obj.optString("sv_id"));
                    video.setSv_code(obj.optString("sv_code"));
                    video.setSv_ov_personType(obj.optString("sv_ov_personType"));
                    video.setSv_ov_subject(obj.optString("sv_ov_subject"));
                    video.setSv_ov_groupType(obj.optString("sv_ov_groupType"));
                    video.setGroupTypeName(obj.optString("groupTypeName"));
                    video.setSv_ov_period(obj.optString("sv_ov_period"));
                    video.setSv_ov_chapterId(obj.optString("sv_ov_chapterId"));
                    video.setSv_ov_chapter(obj.optString("sv_ov_chapter"));
                    video.setSv_ov_speakerId(obj.optString("sv_ov_speakerId"));
                    video.setSv_ov_speaker(obj.optString("sv_ov_speaker"));
                    video.setSv_ov_totalTime(obj.optString("sv_ov_totalTime"));
                    video.setTotalTimeStr(obj.optString("totalTimeStr"));
                    video.setSv_ov_file_url(obj.optString("sv_ov_file_url"));
                    int iconWidth = DisplayUtil.dip2px(this, 100);//按显示宽度100dp
                    // Appends a width suffix to the image URL, using the pixel value
                    // DisplayUtil.dip2px returns for 100; with a result of 200 the URL ends in
                    // "@w_200".
                    video.setSv_ov_image_url(obj.optString("sv_ov_image_url") + "@w_" + iconWidth);
                    video.setSl_watchProgress(obj.optString("sl_watchProgress"));
                    video.setSl_watchTime(obj.optString("sl_watchTime"));
                    video.setSl_studyPercent(obj.optString("sl_studyPercent"));
                    video.setIsOver(obj.optInt("isOver"));

                    // 定位到第一条未学完的课
                    if(findedIndex < 0){
                        if(video.getIsOver() > 0){
                            findedIndex = 0;
                        }else if(!"100".equals(video.getSl_studyPercent())){
                            findedIndex = i;
                        }
                    }
                    mDatas.add(video);
                }
                if (findedIndex < 0) {
                    findedIndex = 0;
                }
                // The adapter is refreshed before setSelection so the target row exists when the
                // list jumps to it.
                mAdapter.notifyDataSetChanged();
                videoListView.setSelection(findedIndex);
            }else{
                ToastUtil.showLong(this, tips);
            }
        } catch(Exception e){
            e.printStackTrace();
            ToastUtil.showLong(this,"加载数据失败，请稍后再试！");
        } finally {
            progressDlg.dismiss();
        }
    }

    /**
     * 点击返回键后执行的操作
     */
    private void myGoBack(){
        // When false, MainActivity is started before this activity finishes, so back leads there
        // rather than to whatever lay beneath.
        if(isFromMain){
            finish();
        }else{
            Intent intent = new Intent(VideoListActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Sends the system back key through the same choice as the on-screen button.
        myGoBack();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisiableItem,
                         int visiableItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Icons load only once scrolling stops.
        switch (scrollState) {//当屏幕停止滚动时为0；当屏幕滚动时为1；手指做了抛的动作（手指离开屏幕前，用力滑了一下）为2
            case SCROLL_STATE_IDLE:
                mAdapter.setScrollState(false);
                int index=0;
                // 获取可见区域视图
                int visibleCount=videoListView.getChildCount();
                while(index<visibleCount){
                    View visibleView=view.getChildAt(index);
                    ImageView ivIcon = (ImageView) visibleView.findViewById(R.id.video_icon);
                    // A tag_show_state tag of "1" marks an icon already requested, so each visible
                    // icon is requested once; the plain tag is read as the URL to load.
                    if (!"1".equals(ivIcon.getTag(R.id.tag_show_state))) {
                        String url = ivIcon.getTag().toString();
                        ivIcon.setTag(R.id.tag_show_state,"1");
                        imageLoader.loadImage(ivIcon, url);
                    }
                    index++;
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setScrollState(true);
                break;
            case SCROLL_STATE_FLING:
                mAdapter.setScrollState(true);
                break;
            default:
                break;
        }
    }

}
