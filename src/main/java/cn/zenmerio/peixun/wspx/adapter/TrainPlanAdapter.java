/*
 * Binds TrainPlan items to rows showing plan name, training type, hours, period, date range and
 * unit, each with buttons that route to other screens. Which of two action buttons is visible
 * depends on the plan's trc_state and needSelectVideo: course selection opens SelectVideoActivity,
 * while online study runs a chain of checks that leads to a photo tips dialog, the video list, or
 * a toast explaining why study is blocked. The study log button and the date text are always
 * active. Every screen started from a row receives the plan's tp_id and tp_code as extras.
 */
package cn.zenmerio.peixun.wspx.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.activity.FacePhotoTakeActivity;
import cn.zenmerio.peixun.wspx.activity.SelectVideoActivity;
import cn.zenmerio.peixun.wspx.activity.StudyLogActivity;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.activity.VideoListActivity;
import cn.zenmerio.peixun.wspx.bean.TrainPlan;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.util.ToolsUtil;

import java.util.List;

public class TrainPlanAdapter extends BaseAdapter{
	/**
	 * Held as an Activity because it is used to inflate rows, start activities, run permission
	 * checks and build dialogs.
	 */
	private Activity	mContext;
	private LayoutInflater mInflater;
    private List<TrainPlan> mDatas;
    private NetUtil net;
    
	public TrainPlanAdapter(Activity context, List<TrainPlan> datas) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = datas;
        net = new NetUtil(mContext);
	}
	
	public void setTrainPlanList(List<TrainPlan> datas) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Final so the click listeners created below capture this row's plan.
		final TrainPlan plan = mDatas.get(position);
		ViewHolder holder = null;
		// Views are looked up once per row view and cached in the holder tag for recycled rows.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_train_plan, parent, false);
	    
			holder.train_plan_name = (TextView)convertView.findViewById(R.id.id_train_plan_name);
			holder.train_plan_type = (TextView)convertView.findViewById(R.id.id_train_plan_type);
			holder.train_plan_hours = (TextView)convertView.findViewById(R.id.id_train_plan_hours);
			holder.train_plan_tp_periods = (TextView)convertView.findViewById(R.id.id_train_plan_tp_periods);
			holder.train_plan_date = (TextView)convertView.findViewById(R.id.id_train_plan_date);
			holder.train_plan_unit = (TextView)convertView.findViewById(R.id.id_train_plan_unit);
			holder.btn_wsxx = (Button)convertView.findViewById(R.id.btn_wsxx);
			holder.btn_kcxz = (Button)convertView.findViewById(R.id.btn_kcxz);
			holder.btn_xxrz = (Button)convertView.findViewById(R.id.btn_xxrz);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Codes map to display names; unknown or missing codes give an empty string.
		holder.train_plan_name.setText(getTrainPlanTypeName(plan.getTp_type()));
	    holder.train_plan_type.setText(getTrainTypeName(plan.getTp_trainType()));
	    holder.train_plan_hours.setText(plan.getTp_totalHours() + "学时");
	    holder.train_plan_tp_periods.setText("第" + plan.getTp_periods() + "期");
	    holder.train_plan_date.setText(plan.getTp_startDate() + " ~ " + plan.getTp_endDate());
	    // Concatenation turns the value into a String; a null unit name is shown as the text
	    // "null".
	    holder.train_plan_unit.setText(plan.getTp_unitName() + "");
	    int needSelectVideo = plan.getNeedSelectVideo();
	    final int trc_state = plan.getTrc_state();
		// With trc_state 2 and needSelectVideo 1 the course-selection button shows; with trc_state
		// 2 and needSelectVideo 0, or trc_state 1, the online-study button shows instead.
		if (trc_state > 1 && needSelectVideo == 1) {
        	// Both buttons' visibility is set on every bind because a recycled row may carry the
        	// other state.
        	holder.btn_kcxz.setVisibility(View.VISIBLE);
			holder.btn_wsxx.setVisibility(View.GONE);
        	holder.btn_kcxz.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
		            Intent intent = new Intent(mContext, SelectVideoActivity.class);
		            intent.putExtra("tp_id", plan.getTp_id());
		            intent.putExtra("tp_code", plan.getTp_code());
            		mContext.startActivity(intent);
            	}
        	});
        } else {
            holder.btn_kcxz.setVisibility(View.GONE);
            holder.btn_wsxx.setVisibility(View.VISIBLE);
		    holder.btn_wsxx.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
		            // The photo requirement is checked before trc_state, so a plan needing a photo
		            // reaches the tips dialog whatever its trc_state.
		            if (plan.getNeedTakePhoto() == 1) {
	                    // The click does nothing further when the permission check returns false.
	                    if (ToolsUtil.checkPermissions(mContext, 1)) {
            		        showTips(plan.getTp_id(), plan.getTp_code());
	                    }
		            } else {
            		    if (trc_state > 1) {
	                        if (ToolsUtil.checkPermissions(mContext, 1)) {
                                Intent intent = new Intent(mContext, VideoListActivity.class);
		                        intent.putExtra("tp_id", plan.getTp_id());
		                        intent.putExtra("tp_code", plan.getTp_code());
                		        mContext.startActivity(intent);
                		    }
                		} else if (trc_state == 1 && "1".equals(plan.getTrc_type())) {
                			ToastUtil.showLong(mContext, "抱歉，缴费信息待确认中，暂不能进行网上学习。");
                		} else if ("1".equals(plan.getTpo_openSignup())) {
                			ToastUtil.showLong(mContext, "抱歉，培训单位或学员未进行缴费登记，暂不能进行网上学习。");
                		} else {
                			ToastUtil.showLong(mContext, "抱歉，培训单位未进行缴费登记，暂不能进行网上学习。");
                		}
	                }
            	}
        	});
        }
		
		holder.btn_xxrz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent(mContext, StudyLogActivity.class);
		        intent.putExtra("tp_id", plan.getTp_id());
		        intent.putExtra("tp_code", plan.getTp_code());
				mContext.startActivity(intent);
            }
        });
		
		// Tapping the date range opens the plan's detail page.
		holder.train_plan_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		        showTrainPlanInfo(plan);
		    }
        });

	    return convertView;
	}
	
	private class ViewHolder{
		public TextView train_plan_name;
	    public TextView train_plan_type;
	    public TextView train_plan_hours;
	    public TextView train_plan_tp_periods;
	    public TextView train_plan_date;
	    public TextView train_plan_unit;
	    public Button btn_wsxx;
	    public Button btn_kcxz;
	    public Button btn_xxrz;
	}

	/**
	 * 显示培训计划信息
	 */
	private void showTrainPlanInfo(TrainPlan item) {
		// Nothing opens when checkNetwork returns false.
		if (!net.checkNetwork()) {
			return;
		}
		// Both the plan id and code are needed by the detail page, appended as is.
		String url = Constant.BASE_URL + "trainPlanView.do?action=query&isFromApp=1&tp_id=" + item.getTp_id() + "&tp_code=" + item.getTp_code();
		Intent intent = new Intent(mContext, UrlDialogActivity.class);
		intent.putExtra("title", "培训计划信息");
		intent.putExtra("url", url);
		mContext.startActivity(intent);

	}

    private void showTips(final String tp_id, final String tp_code) {
		final Dialog dialog = new AlertDialog.Builder(mContext).create();
		// show() must come first, since it builds the AlertDialog's own layout and would overwrite
		// content set on the window earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_show_tips);
		TextView tv = (TextView) window.findViewById(R.id.tv_pop_close);
		Button button = (Button) window.findViewById(R.id.btn_confirm);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The close text cancels the dialog without starting anything.
				dialog.cancel();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirming starts the face photo screen with the same plan id and code passed
				// into showTips.
				Intent intent = new Intent(mContext, FacePhotoTakeActivity.class);
		        intent.putExtra("tp_id", tp_id);
		        intent.putExtra("tp_code", tp_code);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * 获取培训计划名称
	 * @param type
	 * 				A 爆破三员培训
	 * 				B 爆破工程技术人员培训
	 */
	private String getTrainPlanTypeName(String type) {
		// "A" and "B" give their names; null, empty or any other value gives an empty string.
		String name = "";
		if(type != null && !type.equals("")){
			if(type.equals("A")){
				name = "爆破三员培训";
			}else if(type.equals("B")){
				name = "爆破工程技术人员培训";
			}
		}
		return name;
	}
    
	/**
	 * 获取培训类型名称
	 * X 首次培训
	 * J 继续教育培训
	 */
	private String getTrainTypeName(String type) {
		// "X" and "J" give their names; null, empty or any other value gives an empty string.
		String name = "";
		if(type != null && !type.equals("")){
			if(type.equals("X")){
				name = "首次培训";
			}else if(type.equals("J")){
				name = "继续教育培训";
			}
		}
		return name;
	}
}
