/*
 * Binds a list of OnlineVideo items to selectable rows showing a thumbnail, text fields, a 1-based
 * index and a checkbox, for a screen hosted by SelectVideoActivity. Checked rows are recorded by
 * position in a SparseBooleanArray, and each checkbox click also moves the activity's selection
 * count up or down by one through getSelectNum/setSelectNum. When that count equals the list size,
 * every row is drawn as checked. How thumbnails load depends on the scroll flag the caller sets:
 * while idle the AsyncImageLoader is asked to load, while scrolling only already-cached bitmaps
 * are shown. A speaker name with an id opens an info page in UrlDialogActivity.
 */
package cn.zenmerio.peixun.wspx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.SelectVideoActivity;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.bean.OnlineVideo;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.AsyncImageLoader;
import cn.zenmerio.peixun.wspx.util.NetUtil;

import java.util.List;

public class SelectVideoAdapter extends BaseAdapter{
    /**
     * Must be a SelectVideoActivity, because getView casts it to reach the selection count; it is
     * also used to start activities.
     */
    private Context	mContext;
    private NetUtil net;

    private List<OnlineVideo> mDatas;
    private LayoutInflater mInflater;
    private AsyncImageLoader imageLoader;							// 图片加载器
	
    /**
	 * 记录每个Item的checkbox的选择状态
	*/
    private SparseBooleanArray checkBoxState = new SparseBooleanArray();
    
    /**
	 * 是否处于滚动状态；默认为静止
	 */
    private boolean scrollState = false;

    public SelectVideoAdapter(Context context, AsyncImageLoader imageLoader, List<OnlineVideo> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = datas;
        net = new NetUtil(mContext);
        this.imageLoader = imageLoader;

    }
    
    /**
     * Returns the live field itself, so a caller reading or changing it shares the state used by
     * getView and the click listeners.
     */
    public SparseBooleanArray getCheckBoxState() {
    	return checkBoxState;
    }
    
    /**
	 * 设置滚动状态
	 */
	public void setScrollState(boolean scrollState) {
		// Rows already on screen keep their old images until getView binds them again.
		this.scrollState = scrollState;
	}

    /**
     * checkBoxState is left as is, so checked positions carry over as indexes into the new list.
     */
    public void setOnlineVideoList(List<OnlineVideo> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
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
        ViewHolder holder = null;

        // Inflation and view lookup happen once per row view; recycled views take the else branch
        // and reuse the holder stored as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_select_video, parent, false);

            holder.video_icon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.subject = (TextView) convertView.findViewById(R.id.id_subject);
            holder.groupType = (TextView) convertView.findViewById(R.id.id_groupType);
            holder.speaker = (TextView) convertView.findViewById(R.id.id_speaker);
            holder.period = (TextView) convertView.findViewById(R.id.id_period);
            holder.totalTime = (TextView) convertView.findViewById(R.id.id_totalTime);
            holder.index = (TextView) convertView.findViewById(R.id.id_index);
            holder.myCheckBox = (CheckBox) convertView.findViewById(R.id.id_myCheckBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Throws ClassCastException when the adapter was built with any other kind of Context.
        final SelectVideoActivity activity = (SelectVideoActivity) mContext;

        String ov_image_url = bean.getOv_image_url();
        // The URL tag records which item this possibly recycled ImageView now shows, overwriting
        // the previous row's URL.
        holder.video_icon.setTag(ov_image_url);

        if (!scrollState) {
        	//状态为静止，则加载当前项；否则（正在滚动或滚动结束后），不加载图片
        	holder.video_icon.setTag(R.id.tag_show_state, "1");
        	imageLoader.loadImage(holder.video_icon, ov_image_url);
        } else {
	        Bitmap bitmap = null;
            // 根据Url从缓存（内存和硬盘）中读取图片
	        bitmap = imageLoader.getBitmapFromMem(ov_image_url);
	        if (bitmap == null) {
	        	bitmap = imageLoader.getBitmapFromDisk(ov_image_url);
	        }
            if (bitmap != null) {
            	holder.video_icon.setTag(R.id.tag_show_state, "1");
                holder.video_icon.setImageBitmap(bitmap);
            } else {
            	//正在滚动或滚动结束后，尚无已做好的图片，加载默认的图片，不加载真实图片
            	holder.video_icon.setTag(R.id.tag_show_state, "0");
            	// Clearing the bitmap lets the background drawable show, chosen by person type:
            	// "A" gets a1, every other value including null gets b1.
            	holder.video_icon.setImageBitmap(null);
	            if("A".equals(bean.getOv_personType())) {
	            	holder.video_icon.setBackgroundResource(R.drawable.a1);
	            } else {
	            	holder.video_icon.setBackgroundResource(R.drawable.b1);
	            }
            }
	    }

        holder.subject.setText(bean.getOv_chapter() + "  " + bean.getOv_subject());
        holder.groupType.setText(bean.getGroupTypeName());
        holder.speaker.setText(bean.getOv_speaker());
        // The listener is cleared for speakers without an id so a recycled row does not keep the
        // previous item's click action.
        if(!TextUtils.isEmpty(bean.getOv_speakerId())) {
	      	holder.speaker.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	showSpeakerInfo(bean);
	            }
	        });
      	} else {
      		holder.speaker.setOnClickListener(null);
      	}
        holder.period.setText(bean.getOv_period() + "学时");
        holder.totalTime.setText(bean.getTotalTimeStr());
        // Position 0 is shown as "[1]", position 9 as "[10]".
        holder.index.setText("[" + (position + 1) + "]");
        
        boolean isChecked = false;
        // For example, with 5 items and a selection count of 5, every row shows checked even if
        // checkBoxState holds fewer entries.
        if(activity.getSelectNum() != mDatas.size()) {
        	isChecked = checkBoxState.get(position);
        } else {
        	isChecked = true;
        }
        if(isChecked){
            holder.myCheckBox.setChecked(true);
        	convertView.setBackgroundResource(R.drawable.listview_video2);
        }else{
        	holder.myCheckBox.setChecked(false);
        	convertView.setBackgroundResource(R.drawable.listview_video1);
        }
        
        // A final copy lets the click listener change the background of this exact row view.
        final View thisConvertView = convertView;
        
        //当CheckBox被点击时，记录已勾选的CheckBox并更新所在行的背景图片
        holder.myCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	int selectNum = activity.getSelectNum();
                // The CheckBox has already toggled when onClick runs, so isChecked reports the new
                // state.
                if (((CheckBox)v).isChecked()) {	//CheckBox为选中状态
                	checkBoxState.put(position, true);
                	thisConvertView.setBackgroundResource(R.drawable.listview_video2);
                	activity.setSelectNum(selectNum+1);
                } else {							//CheckBox为未选中状态
                	checkBoxState.delete(position);
                	thisConvertView.setBackgroundResource(R.drawable.listview_video1);
                	activity.setSelectNum(selectNum-1);
                }
            }
        });
        return convertView;
    }
    
    private class ViewHolder {
        public ImageView video_icon;
        public TextView subject;
        public TextView groupType;
        public TextView speaker;
        public TextView period;
        public TextView totalTime;
        public TextView index;
        public CheckBox myCheckBox;
    }

    /**
     * 显示专家信息
     */
    private void showSpeakerInfo(OnlineVideo item) {
        // Nothing opens when checkNetwork returns false.
        if (!net.checkNetwork()) {
            return;
        }
        // The speaker id is appended to the query string as is.
        String url = Constant.BASE_URL + "studyTeacherView.do?action=show&isFromApp=1&t_id=" + item.getOv_speakerId();
        Intent intent = new Intent(mContext, UrlDialogActivity.class);
        intent.putExtra("title", "专家信息");
        intent.putExtra("url", url);
        mContext.startActivity(intent);

    }

    /**
     * 获取网上学院课程类型名称
     * A 爆破三员培训
     * B 爆破工程技术人员培训
     */
    private String getOnlineVideoTypeName(String code) {
        // Null, empty or any code other than "A" or "B" yields an empty string.
        String result="";
        if(code!=null && !code.equals("")){
            if(code.equals("A")){
                result = "爆破三员培训";
            }else if(code.equals("B")){
                result = "爆破工程技术人员培训";
            }
        }
        return result;   
    }

    /**
     * 获取培训类型名称
     * X 首次培训
     * J 继续培训
     */
    private String getTrainTypeName(String code) {
        // Null, empty or any code other than "X" or "J" yields an empty string.
        String result="";
        if(code!=null && !code.equals("")){
            if(code.equals("X")){
                result = "首次培训";
            }else if(code.equals("J")){
                result = "继续培训";
            }
        }
        return result;   
    }

    
}
