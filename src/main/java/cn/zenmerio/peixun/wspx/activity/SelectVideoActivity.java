/*
 * Shows the online videos a trainee can pick, checks the picked study hours against per-group
 * minimums and an overall total, and posts the chosen video ids. onCreate wires the views, then
 * initData fetches the video list into mDatas, which the adapter also shows, and fetches the rules
 * into selectRuleList before summarising them in a dialog. Ticking is tracked by the adapter's
 * position-keyed checkbox map and by selectNum. Submitting runs checkVideoSelectRule, which fills
 * selectIdList, then asks for confirmation before submitData posts that list. The scroll listener
 * holds back icon loading until the list stops moving.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.adapter.SelectVideoAdapter;
import cn.zenmerio.peixun.wspx.bean.OnlineVideo;
import cn.zenmerio.peixun.wspx.bean.SelectRule;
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

public class SelectVideoActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private String tp_id;
	private String tp_code;
	private Button btn_back;
	private ListView videoListView;
	private ProgressDialog progressDlg;
	private SelectVideoAdapter mAdapter;
	/**
	 * initView replaces this list and hands the new instance to the adapter, so initData later
	 * clears and refills that same list and only needs notifyDataSetChanged to redraw.
	 */
	private List<OnlineVideo> mDatas = new ArrayList<OnlineVideo>();
	private AsyncImageLoader imageLoader; 
	private NetUtil net;
	private CheckBox cb_selectAll;
	private TextView tv_selectRule;
	private TextView tv_totalNum;
	private Button btn_queding;
	private List<SelectRule> selectRuleList = new ArrayList<SelectRule>();
	/**
	 * Count of ticked videos, changed through setSelectNum so the label stays in step;
	 * checkVideoSelectRule treats a value of at least mDatas.size() as "all ticked".
	 */
	private int selectNum;
	/**
	 * Prints at most two decimals and drops trailing zeros, so 2.5f becomes "2.5" and 3.0f becomes
	 * "3".
	 */
	private DecimalFormat format = new DecimalFormat("######.##");
	private boolean isFromMain;
	/**
	 * Rebuilt by checkVideoSelectRule and read by submitData, so the check has to run before any
	 * post.
	 */
	private List<String> selectIdList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_video);
		Intent intent = getIntent();
		tp_id = intent.getStringExtra("tp_id");
		tp_code = intent.getStringExtra("tp_code");
		// Defaults to true when the extra is absent; myGoBack uses it to decide whether
		// MainActivity must be started again.
		isFromMain = intent.getBooleanExtra("isFromMain", true);
		net = new NetUtil(SelectVideoActivity.this);
		imageLoader = new AsyncImageLoader(SelectVideoActivity.this);
		// Views must exist before initEvent attaches listeners, and initData runs last because it
		// fills the adapter and shows progressDlg.
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		videoListView = (ListView) findViewById(R.id.id_video_listView);
		cb_selectAll = (CheckBox) findViewById(R.id.cb_selectAll);
		tv_selectRule = (TextView) findViewById(R.id.tv_selectRule);
		tv_totalNum = (TextView) findViewById(R.id.tv_totalNum);
		btn_queding = (Button) findViewById(R.id.btn_queding);

		mDatas = new ArrayList<OnlineVideo>();
		mAdapter = new SelectVideoAdapter(SelectVideoActivity.this, imageLoader, mDatas);
		videoListView.setAdapter(mAdapter);
		videoListView.setOnScrollListener(this);
		
		progressDlg = new ProgressDialog(SelectVideoActivity.this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setTitle("");
		progressDlg.setMessage("数据加载中...");
		progressDlg.setCanceledOnTouchOutside(false);
	}

	private void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myGoBack();
			}
		});
		
		cb_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll();
			}
		});
		
		tv_selectRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectRule();
			}
		});
		
		btn_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Public accessor pair, so code outside this class can read or update the count along with its
	 * label.
	 */
	public int getSelectNum() {
		return selectNum;
	}

	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
		tv_totalNum.setText(selectNum + "讲");
	}

	/**
	 * Only the row views currently attached to the list are touched; rows created later take their
	 * look from the adapter's checkbox state instead.
	 */
	private void changeColor(boolean isSelectAll) {
		int count = videoListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View vitem = videoListView.getChildAt(i);
			if (vitem != null) {
				View v = vitem.findViewById(R.id.id_myCheckBox);
				if (isSelectAll) {
					if (v != null && v instanceof CheckBox) {
						((CheckBox) v).setChecked(true);
					}
					vitem.setBackgroundResource(R.drawable.listview_video2);
				} else {
					if (v != null && v instanceof CheckBox) {
						((CheckBox) v).setChecked(false);
					}
					vitem.setBackgroundResource(R.drawable.listview_video1);
				}
			}
		}
	}

	/**
	 * Reads the checkbox state after the click, so checked means the user just ticked it: every
	 * position is marked true, otherwise the whole map is cleared and the count drops to 0.
	 */
	private void selectAll() {
		if (cb_selectAll.isChecked()) {
			for (int i = 0; i < mDatas.size(); i++)
				mAdapter.getCheckBoxState().put(i, true);
			setSelectNum(mDatas.size());
			changeColor(true);
		} else {
			mAdapter.getCheckBoxState().clear();
			setSelectNum(0);
			changeColor(false);
		}
	}

	/**
	 * Nothing is sent here; submitData runs only from the positive button, after both the
	 * empty-selection check and the rule check pass.
	 */
	private void submit() {
		if (selectNum == 0) {
			ToastUtil.showLong(SelectVideoActivity.this, "请先选择视频！");
			return;
		}
		if(checkVideoSelectRule()){
			Dialog confirmDlg = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("您确定选择这些视频进行学习吗？")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							submitData();
							dialog.dismiss();
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
					}
				}).create();
			confirmDlg.setCanceledOnTouchOutside(false);
			confirmDlg.setCancelable(false);
			confirmDlg.show();
		}
	}
	
	/**
	 * Makes a blocking HttpUtil.postRequest call from this method. Each id goes under an indexed
	 * key, so two picks become selectIdList[0] and selectIdList[1].
	 */
	private void submitData() {
		if(!net.checkNetwork()){
			return;
		}
		progressDlg.setMessage("正在提交，请稍候...");
		progressDlg.show();
		
		// Set only when flag is positive; the relogin flag is tested first, so that value never
		// counts as success.
		boolean isOperationSuccess = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "selectVideo");
		params.put("tp_id", tp_id);
		params.put("tp_code", tp_code);
		
		int length = selectIdList.size();
		for(int i=0; i<length; i++){
			String ov_id = selectIdList.get(i);
			String key = "selectIdList[" + i + "]";
			params.put(key, ov_id);
		}
		try {
			String urlPath = Constant.BASE_URL + "onlineVideoHandle_select.do";
			
			String responseJson = HttpUtil.postRequest(urlPath, params);
			// An empty body or the literal text "null" counts as no data; the finally block still
			// dismisses the progress dialog.
			if ((TextUtils.isEmpty(responseJson)) || ("null".equals(responseJson))) {
				ToastUtil.showLong(SelectVideoActivity.this, "服务器上没有相关数据。");
				return;
			}

			JSONObject json = new JSONObject(responseJson);
			int flag = json.getInt("flag");
			String tips = json.getString("tips");
			if (flag == Constant.flag_relogin) {
				ToastUtil.showReloginTips(SelectVideoActivity.this, tips);
			} else if (flag > 0) {
				isOperationSuccess = true;
			} else {
				ToastUtil.showLong(SelectVideoActivity.this, tips);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(SelectVideoActivity.this, "加载数据失败，请稍后再试！");
		} finally {
			progressDlg.dismiss();
		}
		
		// Shown after the finally block, so the progress dialog is already gone; it cannot be
		// cancelled, and its one button leads to MainActivity.
		if(isOperationSuccess){
			Dialog tipsDlg = new AlertDialog.Builder(this)
			.setMessage("操作成功！请继续进行网上学习。")
			.setNeutralButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							goToMainActivity();
						}
					}).create();
			tipsDlg.setCanceledOnTouchOutside(false);
			tipsDlg.setCancelable(false);
			tipsDlg.show();
		}
	}

	private void goToMainActivity() {
		Intent intent = new Intent(SelectVideoActivity.this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * Adds ov_period per ov_groupType over the picked videos, needs every non-"all" rule's group
	 * to reach its hours, and needs the grand total to equal the "all" rule. Example: picks of 1.5
	 * h in g1 and 2 h in g2, with rules g1 at least 1 and all equal to 3.5, pass; adding a third
	 * 0.5 h video makes 4 > 3.5 and fails.
	 */
	private boolean checkVideoSelectRule() {
		Map<String, Float> map = new HashMap<String, Float>();
		int size = mDatas.size();
		selectIdList.clear();
		float selectHourSum = 0;
		for (int position = 0; position < size; position++) {
			OnlineVideo video = mDatas.get(position);
			// When selectNum is at least the list size, each row counts without looking at the
			// checkbox map, which is the select-all case.
			if(selectNum >= size || mAdapter.getCheckBoxState().get(position) == true){
				selectIdList.add(video.getOv_id());
				String selectGroup = video.getOv_groupType();
				String videoPeriod = video.getOv_period();
				// A period that is not numeric makes Float.parseFloat throw NumberFormatException
				// out of this method.
				float videoHour = Float.parseFloat(videoPeriod);
				selectHourSum += videoHour;
				if(map.containsKey(selectGroup)) {
					float selectHour = map.get(selectGroup);
					map.put(selectGroup, selectHour + videoHour);
				} else {
					map.put(selectGroup, videoHour);
				}
			}
		}
		// Rounds to two decimals so small float sums compare as written, for example 0.1 plus 0.2
		// ends as 0.3.
		selectHourSum = Math.round(selectHourSum * 100) / 100f;

		// Stays 0 when no "all" rule exists, so any positive total then fails the upper-limit
		// check below.
		float totalHour = 0;
		for(SelectRule rule : selectRuleList) {
			float ruleHour = Float.parseFloat(rule.getSr_selectHour());
			String key = rule.getSr_selectGroup();
			if("all".equals(key)) {
				totalHour = ruleHour;
			} else {
				float selectHour = 0;
				// A group with no picked videos counts as 0 hours against its minimum.
				if(map.containsKey(key)){
					selectHour = Math.round(map.get(key) * 100) / 100f;
				}
				if(selectHour < ruleHour) {
					ToastUtil.showLong(SelectVideoActivity.this, rule.getGroupTypeName() + "至少选择" + format.format(ruleHour) + "学时，请重新选择！");
					return false;
				}
			}
		}
		
		// Together with the next check, this requires the rounded total to match the "all" rule
		// exactly.
		if(selectHourSum > totalHour) {
			ToastUtil.showLong(SelectVideoActivity.this, "总共只能选择" + format.format(totalHour)
					+ "学时，请重新选择！如想学习更多视频，请点击电脑端的“提升学习”菜单进行购买。");
			return false;
		}
		
		if(selectHourSum < totalHour) {
			ToastUtil.showLong(SelectVideoActivity.this, "请选择" + format.format(totalHour) + "学时视频进行学习！");
			return false;
		}
		
		return true;
	}

	/**
	 * Fetches the list and the rules in one blocking request; the progress dialog is closed in
	 * finally on every path after it is shown.
	 */
	private void initData() {
		if(!net.checkNetwork()){
			return;
		}
		progressDlg.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "selectVideo");
		params.put("isFromApp", "2");
		params.put("tp_id", tp_id);
		params.put("tp_code", tp_code);
		try {
			String urlPath = Constant.BASE_URL + "onlineVideoList.do";
			String responseJson = HttpUtil.postRequest(urlPath, params);
			if ((TextUtils.isEmpty(responseJson)) || ("null".equals(responseJson))) {
				ToastUtil.showLong(SelectVideoActivity.this, "服务器上没有相关数据。");
				return;
			}

			JSONObject json = new JSONObject(responseJson);
			int flag = json.getInt("flag");
			String tips = json.getString("tips");
			if (flag == Constant.flag_relogin) {
				ToastUtil.showReloginTips(SelectVideoActivity.this, tips);
			} else if (flag > 0 ) {
				JSONArray dataArray = new JSONArray(json.getString("dataList"));
				mDatas.clear();
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject videoInfo = (JSONObject) dataArray.get(i);
					OnlineVideo video = new OnlineVideo();
					video.setOv_id(videoInfo.optString("ov_id"));
					video.setOv_code(videoInfo.optString("ov_code"));
					video.setOv_personType(videoInfo.optString("ov_personType"));
					video.setOv_subject(videoInfo.optString("ov_subject"));
					video.setOv_groupType(videoInfo.optString("ov_groupType"));
					video.setGroupTypeName(videoInfo.optString("groupTypeName"));
					video.setOv_period(videoInfo.optString("ov_period"));
					video.setOv_chapterId(videoInfo.optString("ov_chapterId"));
					video.setOv_chapter(videoInfo.optString("ov_chapter"));
					video.setOv_speakerId(videoInfo.optString("ov_speakerId"));
					video.setOv_speaker(videoInfo.optString("ov_speaker"));
					video.setOv_totalTime(videoInfo.optString("ov_totalTime"));
					video.setTotalTimeStr(videoInfo.optString("totalTimeStr"));
					video.setOv_file_url(videoInfo.optString("ov_file_url"));
					int iconWidth = DisplayUtil.dip2px(this, 100);
					// Adds "@w_" and the pixel width of 100dp from DisplayUtil.dip2px to the icon
					// URL.
					String imageUrl = videoInfo.optString("ov_image_url") + "@w_" + iconWidth;
					video.setOv_image_url(imageUrl);
					mDatas.add(video);
				}
				mAdapter.notifyDataSetChanged();
				// Jumps back to the top row after the refill.
				videoListView.setSelection(0);
				
				// Rules are appended to what selectRuleList already holds, then summarised for the
				// user right away.
				JSONArray selectRuleArray = new JSONArray(json.getString("selectRuleList"));
				for (int i = 0; i < selectRuleArray.length(); i++) {
					JSONObject ruleInfo = (JSONObject) selectRuleArray.get(i);
					SelectRule rule = new SelectRule();
					rule.setSr_id(ruleInfo.optString("sr_id"));
					rule.setSr_personType(ruleInfo.optString("sr_personType"));
					rule.setSr_trainType(ruleInfo.optString("sr_trainType"));
					rule.setSr_selectGroup(ruleInfo.optString("sr_selectGroup"));
					rule.setGroupTypeName(ruleInfo.optString("groupTypeName"));
					rule.setSr_selectNum(ruleInfo.optInt("sr_selectNum"));
					rule.setSr_selectHour(ruleInfo.optString("sr_selectHour"));
					rule.setSr_state(ruleInfo.optInt("sr_state"));
					selectRuleList.add(rule);
				}
				showSelectRule();
			} else {
				ToastUtil.showLong(SelectVideoActivity.this, tips);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(SelectVideoActivity.this, "加载数据失败，请稍后再试！");
		} finally {
			progressDlg.dismiss();
		}
	}

	/**
	 * Builds the rule summary: the "all" rule gives the total, every other rule adds "group must
	 * pick N hours", joined with "、", and any gap is shown as free choice. Example: all 10, g1 4,
	 * g2 3 gives a sum of 7 and the line "另外3学时自主选择".
	 */
	private void showSelectRule() {
		String selectRuleStr = "";
		float totalHour = 0;
		float ruleHourSum = 0;
		for(SelectRule rule : selectRuleList) {
			String selectGroup = rule.getSr_selectGroup();
			if("all".equals(selectGroup)){
				totalHour = Float.parseFloat(rule.getSr_selectHour());
			} else {
				// The separator depends on the running hour sum, not on the rule count, so it goes
				// in only after a rule with positive hours.
				if(ruleHourSum > 0){
					selectRuleStr += "、";
				}
				ruleHourSum += Float.parseFloat(rule.getSr_selectHour());
				selectRuleStr += (rule.getGroupTypeName() + "必选" + rule.getSr_selectHour() + "学时");
			}
		}
		ruleHourSum = Math.round(ruleHourSum * 100) / 100f;
		
		String message = "学员需完成" + format.format(totalHour) + "学时学习，其中" + selectRuleStr;
		if(totalHour > ruleHourSum) {
			message += "，另外" + format.format(totalHour - ruleHourSum) + "学时自主选择。";
		}
		
		Dialog tipsDlg = new AlertDialog.Builder(this)
		.setTitle("注意")
		.setMessage(message)
		.setNeutralButton("确定", 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				}).create();
	    tipsDlg.show();
	}

	/**
	 * When the screen was not opened from MainActivity, MainActivity is started before this one
	 * finishes, so the user does not fall out of the app.
	 */
	private void myGoBack() {
		if(isFromMain){
			finish();
		}else {
			Intent intent = new Intent(SelectVideoActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		myGoBack();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
        case SCROLL_STATE_IDLE:
            mAdapter.setScrollState(false);
            int count = videoListView.getChildCount();
            for (int i = 0; i < count; i++) {
                ImageView imageview = (ImageView) view.getChildAt(i).findViewById(R.id.video_icon);
                if(!"1".equals(imageview.getTag(R.id.tag_show_state))) {
                	String tag = imageview.getTag().toString();
                    imageview.setTag(R.id.tag_show_state, "1");
                    imageLoader.loadImage(imageview, tag);
                }
            }
            break;
        case SCROLL_STATE_FLING:
        	mAdapter.setScrollState(true);
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
        	mAdapter.setScrollState(true);
            break;
		}
	}

	/**
	 * Left empty; only the scroll-state changes matter here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
