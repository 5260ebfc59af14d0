/*
 * Binds a list of OnlineVideo items into selectable rows, each with a thumbnail, chapter and
 * subject, group type, speaker, duration, a 1-based index and a checkbox. Checked rows are
 * recorded in checkBoxState by position, and each click also adjusts the host
 * ExtraSelectVideoActivity's select count. getView reads that count back to decide whether every
 * row should show as checked. The host sets scrollState through setScrollState, and getView uses
 * it to choose between requesting thumbnails and using only cached ones.
 */
package cn.zenmerio.peixun.wspx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.ExtraSelectVideoActivity;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.bean.OnlineVideo;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.AsyncImageLoader;
import cn.zenmerio.peixun.wspx.util.NetUtil;

import java.util.List;

/**
 * 提升学习，选择在线视频列表适配器
 */
public class ExtraSelectVideoAdapter extends BaseAdapter {
	/**
	 * Keyed by list position. A position is present only while its box is checked, because
	 * unchecking deletes the key instead of storing false. getCheckBoxState returns this same
	 * object, so callers see later clicks.
	 */
	private SparseBooleanArray checkBoxState = new SparseBooleanArray();
	private Context mContext;
	private LayoutInflater mInflater;
	private List<OnlineVideo> mDatas;
	private NetUtil net;
	private AsyncImageLoader imageLoader;
	/**
	 * While true, getView does not ask the loader to fetch thumbnails and only shows bitmaps
	 * already held in the memory or disk cache.
	 */
	private boolean scrollState = false; //列表的滚动状态
	
	public ExtraSelectVideoAdapter(Context context, AsyncImageLoader imageLoader,
			List<OnlineVideo> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = datas;
		net = new NetUtil(mContext);
		this.imageLoader = imageLoader;
	}
	
	public SparseBooleanArray getCheckBoxState() {
		return checkBoxState;
	}

	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * Stores the given list reference itself rather than a copy, then asks the list view to redraw
	 * every row.
	 */
	public void setOnlineVideoList(List<OnlineVideo> datas) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OnlineVideo bean = mDatas.get(position);
		ViewHolder holder = null; // 重复使用已经存在的 view

		// Inflates the row and looks up its child views only when there is no recycled row to
		// reuse. A recycled row gets back the holder saved in its tag.
		if (convertView == null) {
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.adapter_extra_select_video, parent, false);
			 holder.video_icon = (ImageView)convertView.findViewById(R.id.video_icon);
			 holder.subject = (TextView)convertView.findViewById(R.id.id_subject);
			 holder.groupType = (TextView)convertView.findViewById(R.id.id_groupType);
			 holder.speaker = (TextView)convertView.findViewById(R.id.id_speaker);
			 holder.totalTime = (TextView)convertView.findViewById(R.id.id_totalTime);
			 holder.index = (TextView)convertView.findViewById(R.id.id_index);
			 holder.myCheckBox = (CheckBox)convertView.findViewById(R.id.id_myCheckBox);
			 convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final View thisConvertView = convertView;
		// The context must be an ExtraSelectVideoActivity, or this cast throws ClassCastException.
		// The checkbox listener needs it to reach the shared select count.
		final ExtraSelectVideoActivity activity = (ExtraSelectVideoActivity)mContext;
		//下载缩略图
		String imageUrl = bean.getOv_image_url();
		// The icon's plain tag is reset to this item's URL on every bind, so a recycled row never
		// keeps the URL of the item it showed before.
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
				if("A".equals(bean.getOv_personType())){
				    holder.video_icon.setBackgroundResource(R.drawable.a1);
				}else{
					holder.video_icon.setBackgroundResource(R.drawable.b1);
				}
			}
		}

		holder.subject.setText(bean.getOv_chapter() + "  " + bean.getOv_subject());
		holder.groupType.setText(bean.getGroupTypeName());
		holder.speaker.setText(bean.getOv_speaker()); 
		// A speaker click opens the expert page only when a speaker id exists. Otherwise the
		// listener is removed, so a recycled row cannot keep a previous item's handler.
		if(!TextUtils.isEmpty(bean.getOv_speakerId())){
			holder.speaker.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showSpeakerInfo(bean);
				}});
		} else {
			holder.speaker.setOnClickListener(null);
		}
		holder.totalTime.setText(bean.getTotalTimeStr());
		holder.index.setText("[" + (position + 1) + "]");
		//判断当前项是否处于选中状态
		boolean isChecked = false;
		// A row shows as checked when its position is stored or when the activity's count equals
		// the list size. For example, with 5 items and a count of 5, every row shows checked even
		// if nothing is stored.
		if(activity.getSelectNum() == mDatas.size() || checkBoxState.get(position)){
			isChecked = true;
		}
		if(isChecked){
			holder.myCheckBox.setChecked(true);
			convertView.setBackgroundResource(R.drawable.listview_video2);
		} else {
			holder.myCheckBox.setChecked(false);
			convertView.setBackgroundResource(R.drawable.listview_video1);
		}
		//给复选框注册单击事件
		holder.myCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectNum = activity.getSelectNum();
				CheckBox cb = (CheckBox)v;
				if (cb.isChecked()) {
					checkBoxState.put(position, true);
					thisConvertView.setBackgroundResource(R.drawable.listview_video2);
					activity.setSelectNum(selectNum+1);
				} else {
					checkBoxState.delete(position);
					thisConvertView.setBackgroundResource(R.drawable.listview_video1);
					activity.setSelectNum(selectNum-1);
				}
			}
		});
		return convertView;
	}
	
	/* 专家信息查看 */
	private void showSpeakerInfo(OnlineVideo bean) {
		if (!net.checkNetwork())
			return;
		String speakerUrl = Constant.BASE_URL + "studyTeacherView.do?action=show&isFromApp=1&t_id="+ bean.getOv_speakerId();
		Intent intent = new Intent(mContext, UrlDialogActivity.class);
		intent.putExtra("title", "专家信息");
		intent.putExtra("url", speakerUrl);
		mContext.startActivity(intent);
	}
	
	/**
	 * Maps "A" and "B" to their training names. Null, empty or any other code gives an empty
	 * string.
	 */
	private String getOnlineVideoTypeName(String code){
		String name = "";
		if(!(code == null || code.equals(""))){
			if(code.equals("A")){
				name = "爆破三员培训";
			}else if(code.equals("B")){
				name = "爆破工程技术人员培训";
			}
		}
		return name;
	}
	
	private String getTrainTypeName(String code){
		String name = "";
		if(!(code == null || code.equals(""))){
			if(code.equals("X")){//1次培训
				name = "首次培训";
			}else if(code.equals("J")){
				name = "继续培训";
			}
		}
		return name;
	}
	
	private class ViewHolder {
		public ImageView video_icon;
		public TextView subject;
		public TextView groupType;
		public TextView speaker;
		public TextView index;
		public TextView totalTime;
		public CheckBox myCheckBox;
	}
}
