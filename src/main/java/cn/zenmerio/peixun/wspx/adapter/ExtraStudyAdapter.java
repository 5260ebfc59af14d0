/*
 * Binds the user's ExtraStudy courses into rows. Each row shows a thumbnail, subject, speaker,
 * duration, last watch time, end date, index and state label, plus one action button whose text
 * and click handler depend on the course state. Button clicks lead to online payment, charge
 * registration, an info page in UrlDialogActivity, or video playback. Playback first posts to the
 * server for a video token and access key id, and only then starts ExtraStudyPlayActivity with
 * them. Thumbnail handling follows the scroll flag the host sets through setScrollState.
 */
package cn.zenmerio.peixun.wspx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.ChargeActivity;
import cn.zenmerio.peixun.wspx.activity.ChargeOnlinePayActivity;
import cn.zenmerio.peixun.wspx.activity.ExtraStudyPlayActivity;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.bean.ExtraStudy;
import cn.zenmerio.peixun.wspx.bean.VideoInfo;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.AsyncImageLoader;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提升学习，我的课程列表适配器
 */
public class ExtraStudyAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ExtraStudy> mDatas;
	private NetUtil net;
	private AsyncImageLoader imageLoader;
	/**
	 * While true, getView shows only thumbnails already in the memory or disk cache instead of
	 * asking the loader to fetch them.
	 */
	private boolean scrollState = false;//列表的滚动状态
	
	public ExtraStudyAdapter(Context context, AsyncImageLoader imageLoader,
			List<ExtraStudy> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = datas;
		net = new NetUtil(mContext);
		this.imageLoader = imageLoader;
	}

	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}

	public void setOnlineVideoList(List<ExtraStudy> datas) {
		mDatas = datas;
		this.notifyDataSetChanged();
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
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ExtraStudy bean = mDatas.get(position);
		ViewHolder holder = null; // 重复使用已经存在的 view

		// Child views are looked up once when a row is inflated and kept in the row's tag holder.
		// Recycled rows reuse that holder.
		if (convertView == null) {
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.adapter_extra_study, parent, false);
			 holder.video_icon = (ImageView)convertView.findViewById(R.id.video_icon);
			 holder.subject = (TextView)convertView.findViewById(R.id.id_subject);
			 holder.groupType = (TextView)convertView.findViewById(R.id.id_groupType);
			 holder.speaker = (TextView)convertView.findViewById(R.id.id_speaker);
			 holder.totalTime = (TextView)convertView.findViewById(R.id.id_totalTime);
			 holder.tv_endDate = (TextView)convertView.findViewById(R.id.tv_endDate);
			 holder.watchTime = (TextView)convertView.findViewById(R.id.id_watchTime);
			 holder.index = (TextView)convertView.findViewById(R.id.id_index);
			 holder.state = (TextView)convertView.findViewById(R.id.id_state);
			 holder.btn_wsxx = (Button)convertView.findViewById(R.id.btn_wsxx);
			 convertView.setTag(holder);
		} else {
			 holder = (ViewHolder) convertView.getTag();
		}
		//下载缩略图
		String imageUrl = bean.getEs_ov_image_url();
		// Resetting the icon's tag to this item's URL on every bind keeps a recycled row from
		// carrying the previous item's URL.
		holder.video_icon.setTag(imageUrl);
		if(!scrollState){
			holder.video_icon.setTag(R.id.tag_show_state, "1");
			imageLoader.loadImage(holder.video_icon, imageUrl);
		}else{
			Bitmap bitmap = imageLoader.getBitmapFromMem(imageUrl);
			if(bitmap == null){
				bitmap = imageLoader.getBitmapFromDisk(imageUrl);
			}
			if(bitmap != null){
				holder.video_icon.setTag(R.id.tag_show_state, "1");
				holder.video_icon.setImageBitmap(bitmap);
			}else{
				holder.video_icon.setTag(R.id.tag_show_state, "0");
				holder.video_icon.setImageBitmap(null);
				if("A".equals(bean.getEs_ov_personType())){
				    holder.video_icon.setBackgroundResource(R.drawable.a1);
				}else{
					holder.video_icon.setBackgroundResource(R.drawable.b1);
				}
			}
		}

		holder.subject.setText(bean.getEs_ov_chapter() + "  " + bean.getEs_ov_subject());
		holder.groupType.setText(bean.getGroupTypeName());
		holder.speaker.setText(bean.getEs_ov_speaker()); 
		// When there is no speaker id, the listener is removed so a recycled row does not open a
		// previous item's speaker page.
		if(!TextUtils.isEmpty(bean.getEs_ov_speakerId())){
			holder.speaker.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showSpeakerInfo(bean);
				}});
		} else {
			holder.speaker.setOnClickListener(null);
		}
		holder.totalTime.setText(bean.getTotalTimeStr());
		// A missing watch time arrives either empty or as the literal text "null", and both cases
		// show the not-studied label.
		if(!TextUtils.isEmpty(bean.getEs_lastWatchTime()) && !"null".equals(bean.getEs_lastWatchTime()) ){
			holder.watchTime.setText(bean.getEs_lastWatchTime());
		}else{
			holder.watchTime.setText("未学习");
		}
		// The same empty or "null" check applies to the end date, which then shows "none" after
		// the deadline prefix.
		if(!TextUtils.isEmpty(bean.getEs_endDate()) && !"null".equals(bean.getEs_endDate())){
			holder.tv_endDate.setText("截止日期："+bean.getEs_endDate());
		}else{
			holder.tv_endDate.setText("截止日期：无");
		}
		holder.index.setText("[" + (position + 1) + "]");
		// State codes map as follows: 10 (paid) starts playback, 20 (expired) and 2 (awaiting
		// confirmation) open the info page, 1 (awaiting payment) opens online pay, and any other
		// value, including 0, opens charge registration. Every branch sets a new listener, so a
		// recycled button never keeps an old row's handler.
		int state = bean.getState();
		String stateName = "";
		if(state == 10){//已缴费
			holder.btn_wsxx.setText("开始学习");
			holder.btn_wsxx.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					videoPlay(bean);
				}});
			stateName = "已缴费";
		}else if(state == 20){
			holder.btn_wsxx.setText("查看信息");
			holder.btn_wsxx.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showExtraStudyInfo(bean);
				}});
			stateName = "已过期";
		}else if(state == 2){//待确认
			holder.btn_wsxx.setText("查看信息");
			holder.btn_wsxx.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showExtraStudyInfo(bean);
				}});
			stateName = "待确认";
		}else if(state == 1){//待支付
			holder.btn_wsxx.setText("支    付");
			holder.btn_wsxx.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					onlinePay(bean);
				}});
			stateName = "待支付";
		}else{ //待缴费
			holder.btn_wsxx.setText("缴费登记");
			holder.btn_wsxx.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					addCharge(bean);
				}});
			stateName = "待缴费";
		}
		holder.state.setText(stateName);
		return convertView;
	}
	
	//在线支付缴费
	private void onlinePay(ExtraStudy bean){
		// Acts only for pay types "WX" and "ZFB". WX goes to WXPayEntryActivity and ZFB to
		// ChargeOnlinePayActivity; any other or null type does nothing. Both paths pass isFromList
		// along with the charge id, check code and pay type.
		String ch_payType = bean.getCh_payType();
		if("WX".equals(ch_payType) || "ZFB".equals(ch_payType)){
			Intent intent;
			if("WX".equals(ch_payType)){
				intent = new Intent(mContext, WXPayEntryActivity.class);
			}else{
				intent = new Intent(mContext, ChargeOnlinePayActivity.class);
			}
			intent.putExtra("isFromList", true);
			intent.putExtra("ch_id", bean.getCh_id());
			intent.putExtra("ch_checkCode", bean.getCh_checkCode());
			intent.putExtra("ch_payType", bean.getCh_payType());
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Opens ChargeActivity with type "ES", using the course id and code as the foreign key fields.
	 */
	private void addCharge(ExtraStudy bean){
		Intent intent = new Intent(mContext, ChargeActivity.class);
		intent.putExtra("type", "ES");
		intent.putExtra("fk_id", bean.getEs_id());
		intent.putExtra("fk_code", bean.getEs_code());
		mContext.startActivity(intent);
	}
	
	/* 专家信息查看 */
	private void showSpeakerInfo(ExtraStudy bean) {
		if (!net.checkNetwork())
			return;
		String speakerUrl = Constant.BASE_URL + "studyTeacherView.do?action=show&isFromApp=1&t_id="+ bean.getEs_ov_speakerId();
		Intent intent = new Intent(mContext, UrlDialogActivity.class);
		intent.putExtra("title", "专家信息");
		intent.putExtra("url", speakerUrl);
		mContext.startActivity(intent);
	}
	
	/* 播放培训视频 */
	private void videoPlay(final ExtraStudy bean) {
		//1、检查网络
		if (!net.checkNetwork())
			return;
		// The intent is filled with the subject, file URL, course id, code and last progress
		// before the request is made. It is started only after the server returns credentials.
		String subject = bean.getEs_ov_subject();
		String sourceUrl = bean.getEs_ov_file_url();
		final VideoInfo videoInfo = new VideoInfo(subject, sourceUrl);
		final Intent intent = new Intent(mContext, ExtraStudyPlayActivity.class);
		intent.putExtra("videoInfo", videoInfo);
		intent.putExtra("es_id", bean.getEs_id());
		intent.putExtra("es_code", bean.getEs_code());
		intent.putExtra("es_lastWatchProgress", bean.getEs_lastWatchProgress());
		//2、通过服务器获取播放指令token和accessKeyId
		final Map<String, String> params = new HashMap<String, String>();
		params.put("action", "study_video");
		params.put("isFromApp", "2");
		params.put("es_id", bean.getEs_id());
		params.put("es_code", bean.getEs_code());
		try {
			String url = Constant.BASE_URL + "extraStudyView.do";
			String result = HttpUtil.postRequest(url, params);
			// An empty reply or the literal text "null" is treated as no data and shows a toast
			// instead of parsing.
			if(!TextUtils.isEmpty(result) && !"null".equals(result)){
	    		JSONObject obj = new JSONObject(result);
				int flag = obj.getInt("flag");
				String tips = obj.getString("tips");
				// The relogin code is tested first, so it takes the relogin path even if its value
				// is zero or negative and would otherwise reach the generic failure branch.
				if(flag == Constant.flag_relogin){//身份认证失败，让用户重新登录
					ToastUtil.showReloginTips(mContext, tips);
				}else if(flag <= 0){ //失败的反馈信息
					ToastUtil.showLong(mContext, tips);
				}else{
					// A positive flag means success. If either key is absent, getString throws,
					// and the catch block shows the generic failure toast without starting
					// playback.
					String VIDEO_TOKEN = obj.getString("VIDEO_TOKEN");
					String ACCESS_KEY_ID = obj.getString("ACCESS_KEY_ID");
					intent.putExtra("VIDEO_TOKEN", VIDEO_TOKEN);
					intent.putExtra("ACCESS_KEY_ID", ACCESS_KEY_ID);
					mContext.startActivity(intent);
				}
			}else{
				ToastUtil.showLong(mContext, "服务器上没有相关数据。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(mContext, "加载数据失败，请稍后再试！");
		}
	}
	
	/* 查看提升学习信息 */
	private void showExtraStudyInfo(ExtraStudy bean) {
		if (!net.checkNetwork())
			return;
		// The info page URL carries action view, isFromApp 1, and the course id and code as query
		// parameters.
		String url = Constant.BASE_URL + "extraStudyView.do?action=view&isFromApp=1&es_id="+ bean.getEs_id()+ "&es_code="+bean.getEs_code();
		Intent intent = new Intent(mContext, UrlDialogActivity.class);
		intent.putExtra("title", "提升学习课程信息");
		intent.putExtra("url", url);
		mContext.startActivity(intent);
	}
	
	/**
	 * Holds the row's child views, found once at inflation and stored as the row's tag.
	 */
	private class ViewHolder {
		public ImageView video_icon;
		public TextView subject;
		public TextView groupType;
		public TextView speaker;
		public TextView index;
		public TextView totalTime;
		public TextView tv_endDate;
		public TextView watchTime;
		public TextView state;
		public Button btn_wsxx;
	}
}
