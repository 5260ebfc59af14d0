/*
 * Binds a list of SelectVideo items to rows of a list widget, reusing inflated rows through a
 * ViewHolder kept in each row's tag. Each row shows a thumbnail, fetched through AsyncImageLoader
 * when idle or taken only from its memory and disk caches while the owner reports scrolling via
 * setScrollState. Row text and a single action button are chosen from the item's study percent and
 * isOver value. The button leads to viewVideo or videoPlay, and a clickable speaker name leads to
 * showSpeakerInfo. Both video paths post to the server with HttpUtil, read a flag/tips JSON reply
 * and start a video activity with the returned values as extras.
 */
package cn.zenmerio.peixun.wspx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.activity.VideoPlayActivity;
import cn.zenmerio.peixun.wspx.activity.VideoViewActivity;
import cn.zenmerio.peixun.wspx.bean.SelectVideo;
import cn.zenmerio.peixun.wspx.bean.VideoInfo;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.AsyncImageLoader;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoAdapter extends BaseAdapter{
	
	/**
	 * While true, getView starts no image loads and shows only cached bitmaps or a placeholder;
	 * the list's owner must toggle it through setScrollState.
	 */
	private boolean scrollState = false;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SelectVideo> mDatas;
	private NetUtil net;
	/**
	 * tp_id and tp_code are never read here except as extras for VideoPlayActivity in videoPlay.
	 */
	private String tp_id="";
	private String tp_code="";
	private AsyncImageLoader imageLoader;

	public VideoAdapter(Context mContext, AsyncImageLoader imageLoader, List<SelectVideo> mDatas,String tp_id,String tp_code) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.tp_id=tp_id;
		this.tp_code=tp_code;
		// One NetUtil per adapter; each click handler returns early when its checkNetwork() is
		// false.
		net=new NetUtil(this.mContext);
		this.imageLoader = imageLoader;
	}
	
	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}
	
	/**
	 * Stores the given list reference as is and redraws; the list must not be null because
	 * getCount and getView read it directly.
	 */
	public void setOnlineVideoList(List<SelectVideo> mDatas) {
		this.mDatas=mDatas;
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
		// The id is just the position, so ids change when items are inserted or removed.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With one view type, every recycled convertView comes from R.layout.adapter_video and
		// carries a ViewHolder tag.
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=null;
		ViewHolder holder=null;
		final SelectVideo bean = mDatas.get(position);
		// Child views are looked up only when a row is first inflated; reused rows get them back
		// from the tag.
		if (convertView == null) {
			holder=new ViewHolder();
			view=mInflater.inflate(R.layout.adapter_video, parent, false);
			holder.video_icon=(ImageView)view.findViewById(R.id.video_icon);
			holder.subject=(TextView)view.findViewById(R.id.id_subject);
			holder.groupType=(TextView)view.findViewById(R.id.id_groupType);
			holder.speaker=(TextView)view.findViewById(R.id.id_speaker);
			holder.period=(TextView)view.findViewById(R.id.id_period);
			holder.totalTime=(TextView)view.findViewById(R.id.id_totalTime);
			holder.studyPercent=(TextView)view.findViewById(R.id.id_studyPercent);
			holder.watchTime=(TextView)view.findViewById(R.id.id_watchTime);
			holder.index=(TextView)view.findViewById(R.id.id_index);
			holder.btn_wsxx=(Button)view.findViewById(R.id.btn_wsxx);
			holder.state=(TextView)view.findViewById(R.id.id_state);
			view.setTag(holder);
		} else {
			view=convertView;
			holder=(ViewHolder)view.getTag();
		}
		
		String url = bean.getSv_ov_image_url();
		// The plain tag is reset to the current item's URL on every bind, and tag_show_state
		// records "1" when an image was requested or shown, "0" when a placeholder was left.
		holder.video_icon.setTag(url);
		if (!scrollState) {
			holder.video_icon.setTag(R.id.tag_show_state, "1");
			imageLoader.loadImage(holder.video_icon, url);
		} else {
			// Memory is tried before disk; neither path starts a network load.
			Bitmap bitmap = imageLoader.getBitmapFromMem(url);
			if (bitmap == null) {
				bitmap = imageLoader.getBitmapFromDisk(url);
			}
			if (bitmap != null) {
				holder.video_icon.setTag(R.id.tag_show_state, "1");
				holder.video_icon.setImageBitmap(bitmap);
			} else {
				holder.video_icon.setTag(R.id.tag_show_state, "0");
				holder.video_icon.setImageBitmap(null);
				// Placeholder background: personType "A" gives a1, any other value including null
				// gives b1.
				if ("A".equals(bean.getSv_ov_personType())) {
					holder.video_icon.setBackgroundResource(R.drawable.a1);
				}else {
					holder.video_icon.setBackgroundResource(R.drawable.b1);
				}
			}
		}
		
		holder.subject.setText(bean.getSv_ov_chapter()+"  "+bean.getSv_ov_subject());
		holder.groupType.setText(bean.getGroupTypeName());
		holder.speaker.setText(bean.getSv_ov_speaker());
		// The listener is replaced on every bind, so a recycled row opens the speaker of its
		// current item.
		if(!TextUtils.isEmpty(bean.getSv_ov_speakerId())){
			holder.speaker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSpeakerInfo(bean);
				}
			});
		}else{
			// a recycled row must not keep the previous item's speaker link
			holder.speaker.setOnClickListener(null);
		}
		holder.period.setText(bean.getSv_ov_period()+"学时");
		holder.totalTime.setText(bean.getTotalTimeStr());
		// An empty or null percent counts as not studied: watch time is hidden and the progress
		// text reads "not studied"; a value such as "45" is shown as "进度：45%".
		if(TextUtils.isEmpty(bean.getSl_studyPercent())){
			holder.watchTime.setVisibility(View.GONE);
			holder.watchTime.setText("");
			holder.studyPercent.setText("进度：未学习");
		}else{
			holder.watchTime.setVisibility(View.VISIBLE);
			holder.watchTime.setText(bean.getSl_watchTime());
			holder.studyPercent.setText("进度："+bean.getSl_studyPercent()+"%");			
		}
		// Shown index is 1-based, so position 0 reads "[1]".
		holder.index.setText("["+(position+1)+"]");
		// The study percent is compared as the exact string "100". With isOver 0 the button reads
		// "查看" and calls viewVideo when the percent matches, or "开始学习" and calls videoPlay when it
		// does not. Any other isOver value hides the button and shows "<已完成>" or "<培训已结束>".
		if("100".equals(bean.getSl_studyPercent())){
			if(bean.getIsOver()==0){
				holder.btn_wsxx.setVisibility(View.VISIBLE);
				holder.btn_wsxx.setText("查    看");
				holder.state.setVisibility(View.GONE);
				holder.state.setText("");
				holder.btn_wsxx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewVideo(bean);	
					}
				});
			}else{
				holder.btn_wsxx.setVisibility(View.GONE);
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("<已完成>");
			}				
		}else{
			if(bean.getIsOver()==0){
				holder.btn_wsxx.setVisibility(View.VISIBLE);
				holder.btn_wsxx.setText("开始学习");
				holder.state.setVisibility(View.GONE);
				holder.state.setText("");
				holder.btn_wsxx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videoPlay(bean);
					}
				});
			}else{
				holder.btn_wsxx.setVisibility(View.GONE);
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("<培训已结束>");
			}				
		}
		return view;
	}
	
	/**
	 * 展示专家信息
	 */
	private void showSpeakerInfo(SelectVideo video){
		if (!net.checkNetwork()) return;
		// The speaker id is appended as the t_id query parameter; UrlDialogActivity receives the
		// page URL and the title as extras.
		String url = Constant.BASE_URL + "studyTeacherView.do?action=show&isFromApp=1&t_id="+video.getSv_ov_speakerId();
		Intent intent = new Intent(mContext,UrlDialogActivity.class);
		intent.putExtra("title", "专家信息");
        intent.putExtra("url", url);
        mContext.startActivity(intent);
	}
	
	/**
	 * 查看网上培训视频
	 */
	private void viewVideo(SelectVideo video){
		if (!net.checkNetwork()) return;
		String name = video.getSv_ov_subject();
		String filePath = video.getSv_ov_file_url();
		// The intent is prepared before the request but is started only after a positive flag.
		VideoInfo videoInfo = new VideoInfo(name,filePath);		
		Intent intent = new Intent(mContext, VideoViewActivity.class);
		intent.putExtra("videoInfo", videoInfo);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "view_video");
		params.put("isFromApp", "2");
		params.put("sv_id", video.getSv_id());
		params.put("sv_code", video.getSv_code());
		try {
			String result = HttpUtil.postRequest(Constant.BASE_URL + "onlineStudyView.do",params);//自定义方法，向服务器请求查看视频的方法
			// An empty reply or the literal text "null" counts as no data and shows a toast.
			if(!TextUtils.isEmpty(result) && !"null".equals(result)){
				JSONObject json = new JSONObject(result);
				int flag = json.getInt("flag");
				String tips = json.getString("tips");
				// The relogin code is tested before the generic flag <= 0 branch, so it always
				// gets its own prompt. Any other flag <= 0 shows the server's tips, and only a
				// positive flag goes on to launch.
				if(flag==Constant.flag_relogin){
					ToastUtil.showReloginTips(mContext,tips);	
					return;
				}
				if(flag<=0){
					ToastUtil.showLong(mContext,tips);	
					return;
				}
				// getString throws when a key is missing; the catch below turns that into the
				// retry toast without starting the activity.
				String VIDEO_TOKEN = json.getString("VIDEO_TOKEN");
				String ACCESS_KEY_ID = json.getString("ACCESS_KEY_ID");
				intent.putExtra("VIDEO_TOKEN", VIDEO_TOKEN);
				intent.putExtra("ACCESS_KEY_ID", ACCESS_KEY_ID);		
				mContext.startActivity(intent);
			}else{
				ToastUtil.showLong(mContext,"服务器上没有相关数据。");	
			}			
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(mContext,"加载数据失败，请稍后再试！");
		}
	}
	
	/**
	 * 播放网上培训视频
	 */
	private void videoPlay(SelectVideo video){
		if (!net.checkNetwork()) return;
		String videoName = video.getSv_ov_subject();	
		String filePath = video.getSv_ov_file_url();
		VideoInfo videoInfo = new VideoInfo(videoName,filePath);		
		Intent intent = new Intent(mContext, VideoPlayActivity.class);
		// Unlike viewVideo, the play screen also gets the course ids, the item's sv_id and the
		// study record fields read from the reply.
		intent.putExtra("tp_id",tp_id);
		intent.putExtra("tp_code", tp_code);
		intent.putExtra("videoInfo", videoInfo);	
		intent.putExtra("sv_id", video.getSv_id());		
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "study_video");
		params.put("sv_id", video.getSv_id());
		params.put("sv_code", video.getSv_code());
		String VIDEO_TOKEN="";
		String ACCESS_KEY_ID="";
		int needPhotoNum=0;
		int photoNum=0;
		int unansweredNum=0;
		String sl_id="";
		String sl_code="";
		String sl_watchProgress="";

		try {
			// This request goes to appOnlineStudyView.do with action study_video, and sends no
			// isFromApp parameter.
			String result = HttpUtil.postRequest(Constant.BASE_URL + "appOnlineStudyView.do",params);//自定义方法，向服务器请求播放视频的方法
			if(!TextUtils.isEmpty(result) && !"null".equals(result)){
				JSONObject json = new JSONObject(result);
				int flag = json.getInt("flag");
				String tips = json.getString("tips");
				if(flag==Constant.flag_relogin){
					ToastUtil.showReloginTips(mContext,tips);	
					return;
				}
				if(flag<=0){
					ToastUtil.showLong(mContext,tips);	
					return;
				}
				VIDEO_TOKEN = json.getString("VIDEO_TOKEN");
				ACCESS_KEY_ID = json.getString("ACCESS_KEY_ID");
				// Every field below must be present, and the numeric ones must convert to int, or
				// getInt/getString throws and the whole launch is abandoned through the catch.
				needPhotoNum = json.getInt("needPhotoNum");
				photoNum = json.getInt("photoNum");
				unansweredNum=json.getInt("unansweredNum");
				sl_id=json.getString("sl_id");
				sl_code=json.getString("sl_code");
				sl_watchProgress=json.getString("sl_watchProgress");

				intent.putExtra("VIDEO_TOKEN", VIDEO_TOKEN);
				intent.putExtra("ACCESS_KEY_ID", ACCESS_KEY_ID);	
				intent.putExtra("needPhotoNum", needPhotoNum);	
				intent.putExtra("photoNum", photoNum);	
				intent.putExtra("unansweredNum", unansweredNum);
				
				intent.putExtra("sl_id", sl_id);	
				intent.putExtra("sl_code", sl_code);	
				intent.putExtra("sl_watchProgress", sl_watchProgress);
				mContext.startActivity(intent);
			}else{
				ToastUtil.showLong(mContext,"服务器上没有相关数据。");	
			}			
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(mContext,"加载数据失败，请稍后再试！");
		}
	}
	
	/**
	 * 根据网上视频类型得到 类型名称
	 */
	@SuppressWarnings("unused")
	private String getOnlineVideoTypeName(String onlineVideoType){
		String onlineVideoTypeName = "";
		// Null or empty input gives ""; "A" and "B" map to their training names; any other code
		// also gives "".
		if (onlineVideoType==null || onlineVideoType.equals("")) return onlineVideoTypeName;		
		if(onlineVideoType.equals("A")){
			onlineVideoTypeName="爆破三员培训";
		}else if(onlineVideoType.equals("B")){
			onlineVideoTypeName="爆破工程技术人员培训";
		}
		return onlineVideoTypeName;
	}
	
	/**
	 * 根据培训类型 得到培训类型名称
	 */
	@SuppressWarnings("unused")
	private String getTrainTypeName(String trainType){
		String trainTypeName = "";
		// Null or empty gives ""; "X" maps to first-time training, "J" to continuing training, and
		// anything else to "".
		if (trainType==null || trainType.equals("")) return trainTypeName;		
		if(trainType.equals("X")){
			trainTypeName="首次培训";
		}else if(trainType.equals("J")){
			trainTypeName="继续培训";
		}
		return trainTypeName;
	}
	
	/**
	 * Holds one inflated row's child views so getView can rebind a recycled row without calling
	 * findViewById again.
	 */
	private class ViewHolder {
		public ImageView video_icon;
		public TextView subject;
		public TextView groupType;
        public TextView speaker;
        public TextView period;
        public TextView totalTime;
        public TextView studyPercent;
        public TextView watchTime;
        public Button btn_wsxx;
        public TextView state;
        public TextView index;
    }
}
