/*
 * Plays an extra-study video with VideoPlayActivity's flow, resuming at es_lastWatchProgress.
 * Replacing initStudyData leaves needPhotoNum and unansweredNum at 0, so no photo or question step
 * ever runs.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.content.Intent;

import cn.zenmerio.peixun.wspx.util.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 提升学习视频播放页面：播放同 VideoViewActivity，从上次的学习进度开始；
 * 同 VideoPlayActivity，播放中每30秒、暂停和播放完时保存学习进度（无拍照、答题）。
 */
public class ExtraStudyPlayActivity extends VideoPlayActivity {

	@Override
	protected void initStudyData() {
		startFrom(getIntent().getStringExtra("es_lastWatchProgress"));
	}

	/**
	 * The parent's timer, pause and completion hooks all reach this override, so es_ keys are sent
	 * instead of sl_ keys.
	 */
	@Override
	protected void saveProgress(int watchProgress) {
		Intent intent = getIntent();
		Map<String, String> params = new HashMap<String, String>();
		params.put("es_id", intent.getStringExtra("es_id"));
		params.put("es_code", intent.getStringExtra("es_code"));
		saveProgress(Constant.BASE_URL + "extraStudyHandle.do", params, watchProgress);
	}
}
