/*
 * Lists the user's extra study courses fetched from the server, lets the user start a purchase
 * through a two-step choice dialog, and offers per-row view and delete actions on long press.
 * onCreate must run initView before initEvent, initData and itemOnLongClick, since those use the
 * views, adapter and progress dialog it creates. The mDatas list is shared with the adapter and
 * filled in place, and one progress dialog is reused by every request. Each request goes through
 * HttpUtil.postRequest, whose String result is read on the calling thread, and expects a JSON
 * reply with flag and tips fields. Row thumbnails are loaded only once scrolling stops.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.adapter.ExtraStudyAdapter;
import cn.zenmerio.peixun.wspx.bean.ExtraStudy;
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

import org.json.JSONObject;

public class ExtraStudyListActivity extends BaseActivity implements AbsListView.OnScrollListener {
	
	/**
	 * btn_buy is bound to the layout's right_btn and opens the person type choice.
	 */
	private Button btn_back,btn_buy;
	private ListView videoListView;
	private ExtraStudyAdapter mAdapter;
	/**
	 * After initView this is the same list instance the adapter holds; code changes it in place
	 * and then calls notifyDataSetChanged.
	 */
	private List<ExtraStudy> mDatas = new ArrayList<ExtraStudy>();
	/**
	 * Defaults to true when the extra is absent; refresh passes false so that going back then
	 * opens MainActivity.
	 */
	private boolean isFromMain;//是否从主页面跳转过来的
	
	private AsyncImageLoader imageLoader;
	private NetUtil net;
	/**
	 * Shared by initData, choosePersonType and deleteData; deleteData replaces its message text.
	 */
	private ProgressDialog progressDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra_study_list);
		isFromMain = getIntent().getBooleanExtra("isFromMain", true);
		net = new NetUtil(this);
        // The loader must exist before initView, because the adapter is constructed with it.
        this.imageLoader = new AsyncImageLoader(this);
		initView();
		initEvent();
		initData();
		itemOnLongClick();
	}
	
	private void initView(){
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_buy = (Button) findViewById(R.id.right_btn);
		videoListView = (ListView)findViewById(R.id.id_video_listView);
		// Rebinds mDatas to a fresh list and hands that same instance to the adapter, so the later
		// clear and add calls on mDatas are what the adapter shows.
		mDatas = new ArrayList<ExtraStudy>();
		mAdapter = new ExtraStudyAdapter(this, imageLoader, mDatas);
		videoListView.setAdapter(mAdapter);
		// This activity receives scroll state changes to decide when to load row images.
		videoListView.setOnScrollListener(this);
		
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setTitle("");
		progressDlg.setMessage("数据加载中...");
		progressDlg.setCanceledOnTouchOutside(false);
	}
	
	private void initEvent(){
		btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	myGoBack();
            }
        });
		
		btn_buy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	chooseType();
            }
        });
	}
	
	/** 初始化数据 **/
	private void initData() {
		
		// Without a network no request is made and the list stays empty.
		if(net.checkNetwork() == false) return;
		
		progressDlg.show();
		
		String url = Constant.BASE_URL + "extraStudyList.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "list");
		params.put("isFromApp", "2");
		try {
			String httpMsg = HttpUtil.postRequest(url, params);
			// An empty body or the literal text null counts as no data; the finally block still
			// dismisses the spinner on this return.
			if (TextUtils.isEmpty(httpMsg) || "null".equals(httpMsg)) {
				ToastUtil.showLong(this, "服务器上没有相关数据。");
				return;
			}

			JSONObject jsonObj = new JSONObject(httpMsg);
			int flag = jsonObj.getInt("flag");
			String tips = jsonObj.getString("tips");
			// The relogin flag is tested before the positive test, so it wins whatever its value;
			// any other flag above zero means success, and zero or below shows the server's tips.
			if (flag == Constant.flag_relogin) {
				ToastUtil.showReloginTips(this, tips);
				return;
			} else if (flag > 0) {
				String jsonStr = jsonObj.getString("dataList");
				// fastjson maps each element of the dataList array onto ExtraStudy fields by name.
				List<ExtraStudy> tList = com.alibaba.fastjson.JSONObject.parseArray(jsonStr,
						ExtraStudy.class);
				// The dialog only informs the user; an empty result still falls through to clear
				// mDatas and refresh the view.
				if(tList==null || tList.size()==0){
					Dialog dialog = new AlertDialog.Builder(ExtraStudyListActivity.this)
		            .setTitle("提示")
		            .setMessage("当前没有可学习的课程，如想学习更多视频，请点击右上角的按钮进行购买。")
		            .setNeutralButton("确定", new DialogInterface.OnClickListener() { 
        		        public void onClick(DialogInterface dialog, int whichButton) {
        		        	dialog.dismiss();
        		        }
        		    }).create();
        		 	dialog.setCanceledOnTouchOutside(false);
        		 	dialog.setCancelable(false);
					dialog.show();
				}
				mDatas.clear();
				
				// A null parse result gives size 0, so the loop adds nothing and the list ends up
				// empty.
				int size = tList == null ? 0 : tList.size();
				int reqWidth = DisplayUtil.dip2px(ExtraStudyListActivity.this, 100);
				for (int i = 0; i < size; i++) {
					ExtraStudy t = tList.get(i);
					// Each image URL gets a width suffix: if dip2px returns 200 for 100, a URL
					// ending in x.jpg becomes x.jpg@w_200.
					t.setEs_ov_image_url(t.getEs_ov_image_url() +"@w_"+ reqWidth);
					mDatas.add(t);
				}

				// 更新状态
				mAdapter.notifyDataSetChanged();
				videoListView.setSelection(0); // 将listview所在位置滚到第一行（0）
			} else {
				ToastUtil.showLong(this, tips);
			}

		} catch (Exception e) {
			// Any failure lands here, including a malformed body or a missing flag or tips key,
			// since getInt and getString throw for absent keys.
			e.printStackTrace();
			ToastUtil.showLong(this, "加载数据失败，请稍后再试！");
		} finally {
			progressDlg.dismiss();
		}
	}
	
	/**
	 * If the screen was opened from the main page, finishing returns there; otherwise MainActivity
	 * is started first so there is a main page to return to.
	 */
	private void myGoBack() {
		if(isFromMain){
			this.finish();
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	/**
	 * Shows a custom dialog with a close link and two buttons that request purchase notes for
	 * person type A or B.
	 */
	private void chooseType() {

		final Dialog dialog = new AlertDialog.Builder(this).create();
		// show comes before setContentView because an AlertDialog installs its own layout when
		// first shown; setting the window content afterwards replaces it.
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.dialog_choose_type);// 为弹出框设置布局
		TextView tv_close = (TextView) window.findViewById(R.id.tv_pop_close);
		Button btn_bpsy = (Button) window.findViewById(R.id.btn_bpsy);
		Button btn_bpgcjsry = (Button) window.findViewById(R.id.btn_bpgcjsry);

		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btn_bpsy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// choosePersonType finishes its request before this dialog is dismissed.
				choosePersonType("A");
				dialog.dismiss();
			}
		});
		btn_bpgcjsry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				choosePersonType("B");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks the server for the purchase note for the chosen person type and, on success, hands it
	 * to showMessage; flag handling matches initData.
	 */
	private void choosePersonType(String ov_personType) {

		if(net.checkNetwork() == false) return;
		
		progressDlg.show();
		
		String url = Constant.BASE_URL + "extraStudyView.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "tips");
		params.put("isFromApp", "2");
		params.put("ov_personType", ov_personType);
		try {
			String httpMsg = HttpUtil.postRequest(url, params);
			if (TextUtils.isEmpty(httpMsg) || "null".equals(httpMsg)) {
				ToastUtil.showLong(this, "服务器上没有相关数据。");
				return;
			}

			JSONObject jsonObj = new JSONObject(httpMsg);
			int flag = jsonObj.getInt("flag");
			String tips = jsonObj.getString("tips");
			if (flag == Constant.flag_relogin) {
				ToastUtil.showReloginTips(this, tips);
				return;
			} else if (flag > 0) {
				// optString gives an empty string when message is missing, so the note dialog
				// still opens with only the indent.
				String message = jsonObj.optString("message");
				showMessage(ov_personType, message);
			} else {
				ToastUtil.showLong(this, tips);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(this, "加载数据失败，请稍后再试！");
		} finally {
			progressDlg.dismiss();
		}
	}
	
	private void showMessage(final String type, String message) {
		// Eight non-breaking-space entities indent the first line once Html.fromHtml renders the
		// message.
		message = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + message;

		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.dialog_choose_person_type);// 为弹出框设置布局
		TextView tv_close = (TextView) window.findViewById(R.id.tv_pop_close);
		TextView tv_tips1 = (TextView) window.findViewById(R.id.tv_tips1);
		Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);

		tv_tips1.setText(Html.fromHtml(message));

		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The person type chosen in chooseType is carried through to the video selection
				// screen.
				extraSelectVideo(type);
				dialog.dismiss();
			}
		});
	}

	private void extraSelectVideo(String ov_personType) {
		Intent intent = new Intent(this, ExtraSelectVideoActivity.class);
		intent.putExtra("ov_personType", ov_personType);
		startActivity(intent);
	}
	
	/**
	 * Actions depend on the row's state: state 0 allows deleting the course, state 1 allows
	 * deleting its payment record, and any other state only allows viewing.
	 */
	private void itemOnLongClick(){//长按监听
		videoListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes mDatas directly, as this activity adds no header rows to the
				// list.
				final ExtraStudy study = mDatas.get(position);
				if(study.getState().intValue() == 0){
					new AlertDialog.Builder(ExtraStudyListActivity.this)
					.setItems(new String[] { "查看", "删除"},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(0 == which){ // 查看
								showExtraStudyInfo(study);
							} else if(1 == which){ // 删除
								deleteExtraStudyInfo(study);
							}
						}
				
				}).show();
				}else if(study.getState().intValue() == 1){
					new AlertDialog.Builder(ExtraStudyListActivity.this)
					.setItems(new String[] { "查看", "删除缴费信息"},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(0 == which){ // 查看
								showExtraStudyInfo(study);
							} else if(1 == which){ // 删除
								deleteOnlinePay(study);
							}
						}
				
				}).show();
				}else{
					new AlertDialog.Builder(ExtraStudyListActivity.this)
					.setItems(new String[] { "查看"},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(0 == which){ // 查看
								showExtraStudyInfo(study);
							}
						}
				
				}).show();
				}
				// Returning true consumes the long press so no ordinary click follows it.
				return true;
			}
		});
	}
	
	private void showExtraStudyInfo(ExtraStudy bean) {

		if(net.checkNetwork() == false) return;

		// es_id and es_code travel as query values and the page is shown by UrlDialogActivity;
		// isFromApp is 1 here while the POST requests send 2.
		String url = Constant.BASE_URL + "extraStudyView.do?action=view&isFromApp=1&es_id="+ bean.getEs_id() + "&es_code=" + bean.getEs_code();
        Intent intent = new Intent(this, UrlDialogActivity.class);
        intent.putExtra("title", "提升学习课程信息");
        intent.putExtra("url", url);
		startActivity(intent);
	}

	
	/**
	 * Asks for confirmation, then posts a delete for this course identified by es_id and es_code.
	 */
	private void deleteExtraStudyInfo(final ExtraStudy bean) {
		
		Dialog dialog = new AlertDialog.Builder(this)
	    .setTitle("提示")
	    .setMessage("您确定删除该课程吗？")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
							Map<String, String> params = new HashMap<String, String>();
							params.put("action", "delete");
							params.put("es_id", bean.getEs_id());
							params.put("es_code", bean.getEs_code());
							deleteData(Constant.BASE_URL + "extraStudyHandle.do", params);
							dialog.dismiss();
						}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Same confirmation flow as deleteExtraStudyInfo, but removes the payment record by ch_id and
	 * ch_checkCode through chargeHandle.do.
	 */
	private void deleteOnlinePay(final ExtraStudy bean) {
		Dialog dialog = new AlertDialog.Builder(this)
	    .setTitle("提示")
	    .setMessage("您确定删除该课程的缴费信息吗？")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							
							Map<String, String> params = new HashMap<String, String>();
							params.put("action", "deleteOnlinePay");
							params.put("isFromApp", "2");
							params.put("ch_id", bean.getCh_id());
							params.put("ch_checkCode", bean.getCh_checkCode());
							deleteData(Constant.BASE_URL + "chargeHandle.do", params);
							dialog.dismiss();
						}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
		}).create();
		// The dialog can only be closed through its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Shared by both delete paths: posts params to url, and only a positive flag sets isSuccess.
	 */
	private void deleteData(String url, Map<String, String> params) {

		if(net.checkNetwork() == false) return;
		
		progressDlg.setMessage("正在删除，请稍候...");
		progressDlg.show();
		
		boolean isSuccess = false;
		try {
			String httpMsg = HttpUtil.postRequest(url, params);
			if (TextUtils.isEmpty(httpMsg) || "null".equals(httpMsg)) {
				ToastUtil.showLong(this, "服务器上没有相关数据。");
				return;
			}

			JSONObject jsonObj = new JSONObject(httpMsg);
			int flag = jsonObj.getInt("flag");
			String tips = jsonObj.getString("tips");
			if (flag == Constant.flag_relogin) {
				// Unlike the other requests this branch does not return, but isSuccess stays false
				// so no success dialog follows.
				ToastUtil.showReloginTips(this, tips);
			} else if (flag > 0) {
				isSuccess = true;
			} else {
				ToastUtil.showLong(this, tips);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(this, "加载数据失败，请稍后再试！");
		} finally {
			progressDlg.dismiss();
		}
		
		// The success dialog is built after finally, so the spinner is already gone; the early
		// return above skips it entirely.
		if(isSuccess){
			Dialog dialog = new AlertDialog.Builder(this)
	        .setMessage("删除成功！")
	        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// refresh reloads the whole screen rather than removing the row from mDatas.
					refresh();
				}
		    }).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
	    	dialog.show();
		}
	}
	
	/**
	 * Starts a new copy of this activity with isFromMain false and finishes this one, so the list
	 * is fetched again and back then leads to MainActivity.
	 */
	private void refresh(){
		Intent intent = new Intent(this, ExtraStudyListActivity.class);
		intent.putExtra("isFromMain", false);
		startActivity(intent);
		this.finish();
	}
	
	/**
	 * System back follows the same path as the on-screen back button.
	 */
	@Override
    public void onBackPressed() {  
        //调用自定义的返回事件
		myGoBack();
    }
	
	// --------------------------------------实现接口 OnScrollListener------------------------------------------------------------------------------- 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The idle state loads images for rows now on screen; the two moving states only tell the
	 * adapter the list is scrolling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			this.mAdapter.setScrollState(false); // 滑动状态=false
			// 加载可见项
			int count = videoListView.getChildCount();
			for (int i = 0; i < count; i++) {
				View convertView = view.getChildAt(i);
				ImageView mImage = (ImageView) convertView.findViewById(R.id.video_icon);

				// The tag_show_state tag marks an icon whose load has started, so a marked icon is
				// not loaded again; the plain tag is read as the image URL, and toString throws if
				// it was never set.
				if (!"1".equals(mImage.getTag(R.id.tag_show_state))) {
					String url = mImage.getTag().toString();
					mImage.setTag(R.id.tag_show_state, "1");
					imageLoader.loadImage(mImage, url); // 调用加载方法
				}
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// 设置滑动状态=true
			this.mAdapter.setScrollState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 设置滑动状态=true
			this.mAdapter.setScrollState(true);
			break;
		}
	}
}
