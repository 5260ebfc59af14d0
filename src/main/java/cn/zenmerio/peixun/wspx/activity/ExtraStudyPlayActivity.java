package cn.zenmerio.peixun.wspx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zenmerio.peixun.wspx.bdplayer.BDCloudVideoView;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import com.baidu.cloud.media.player.IMediaPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提升学习视频播放页面：播放同 VideoViewActivity，从上次的学习进度开始；
 * 播放中每30秒、暂停和播放完时保存学习进度。
 */
public class ExtraStudyPlayActivity extends VideoViewActivity {
	private static final int SAVE_PROGRESS_INTERVAL = 30;// 保存学习进度的间隔（秒）

	private NetUtil net;

	private String es_id = "";
	private String es_code = "";
	private int lastSavedProgress = 0;// 上次保存的学习进度（秒）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		net = new NetUtil(this);
		initStudyData();
	}

	private void initStudyData() {
		Intent intent = getIntent();
		es_id = intent.getStringExtra("es_id");
		es_code = intent.getStringExtra("es_code");
		String es_lastWatchProgress = intent.getStringExtra("es_lastWatchProgress");
		if (!TextUtils.isEmpty(es_lastWatchProgress)) {
			// onPrepared 从这里（秒）开始播放
			mLastPos = Integer.parseInt(es_lastWatchProgress);
		}
		lastSavedProgress = mLastPos;
	}

	/**
	 * 播放中每秒调用：每播放30秒保存一次学习进度
	 */
	@Override
	public void onPositionUpdate(long position) {
		int progress = (int) (position / 1000);
		if (Math.abs(progress - lastSavedProgress) >= SAVE_PROGRESS_INTERVAL) {
			saveProgress(progress);
		}
	}

	@Override
	public void onPlayerStateChanged(BDCloudVideoView.PlayerState state) {
		super.onPlayerStateChanged(state);
		if (state == BDCloudVideoView.PlayerState.PAUSED) {
			saveProgress(mVV.getCurrentPosition() / 1000);
		}
	}

	@Override
	public void onCompletion(IMediaPlayer iMediaPlayer) {
		super.onCompletion(iMediaPlayer);
		saveProgress(mVV.getDuration() / 1000);
	}

	/**
	 * 保存学习进度（秒）
	 */
	private void saveProgress(int watchProgress) {
		lastSavedProgress = watchProgress;
		if (!net.checkNetwork()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "saveProgress");
		params.put("es_id", es_id);
		params.put("es_code", es_code);
		params.put("watchProgress", String.valueOf(watchProgress));
		try {
			String result = HttpUtil.postRequest(Constant.BASE_URL + "extraStudyHandle.do", params);
			if (TextUtils.isEmpty(result) || "null".equals(result)) {
				ToastUtil.showLong(this, "返回结果为空。");
				return;
			}
			JSONObject json = new JSONObject(result);
			int flag = json.getInt("flag");
			String tips = json.getString("tips");
			if (flag == -88) {
				ToastUtil.showReloginTips(this, tips);
			} else if (flag <= 0) {
				ToastUtil.showLong(this, tips);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showShort(this, "保存学习进度失败！");
		}
	}
}
