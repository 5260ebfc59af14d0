/*
 * Adds study tracking to the base video page, driven by playback callbacks. initStudyData reads
 * record ids, photo counts and the saved position from the intent. onPositionUpdate either pauses
 * for a camera shot at the next photo point or saves progress every 30 s; pauses and completion
 * save too. A returned photo is uploaded and the server's photoNum moves the next photo point on.
 * After completion, unanswered questions are asked in a chain of dialogs, each opened only after
 * the previous answer is accepted.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.bdplayer.BDCloudVideoView;
import cn.zenmerio.peixun.wspx.bean.UserStudyQuestion;
import cn.zenmerio.peixun.wspx.bean.UserStudyQuestionAnswer;
import cn.zenmerio.peixun.wspx.camera.DisplayUtil;
import cn.zenmerio.peixun.wspx.camera.FileUtil;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;

import com.baidu.cloud.media.player.IMediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网上学习视频播放页面：播放同 VideoViewActivity，从上次的学习进度开始；
 * 播放中每30秒、暂停和播放完时保存学习进度；照片未拍够时在视频中均匀分布的位置暂停、自动拍照并上传；
 * 有未答题目时，播放完后逐题作答。提升学习的播放页面（ExtraStudyPlayActivity）在此基础上只保存学习进度。
 */
public class VideoPlayActivity extends VideoViewActivity {
	private static final int REQUEST_TAKE_PHOTO = 1;// 拍照请求码
	private static final int SAVE_PROGRESS_INTERVAL = 30;// 保存学习进度的间隔（秒）

	private NetUtil net;
	private ProgressDialog progressDlg;

	private String sl_id = "";
	private String sl_code = "";
	private int needPhotoNum = 0;// 需拍照片数
	/**
	 * Replaced by the server's count after each upload, not incremented locally.
	 */
	private int photoNum = 0;// 已拍照片数
	private int unansweredNum = 0;// 未答题数
	/**
	 * Position in seconds of the last save attempt, which onPositionUpdate measures the 30-second
	 * gap from.
	 */
	private int lastSavedProgress = 0;// 上次保存的学习进度（秒）
	private List<UserStudyQuestion> questionList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		net = new NetUtil(this);
		initStudyData();
		initView();
	}

	protected void initStudyData() {
		Intent intent = getIntent();
		sl_id = intent.getStringExtra("sl_id");
		sl_code = intent.getStringExtra("sl_code");
		needPhotoNum = intent.getIntExtra("needPhotoNum", 0);
		photoNum = intent.getIntExtra("photoNum", 0);
		unansweredNum = intent.getIntExtra("unansweredNum", 0);
		startFrom(intent.getStringExtra("sl_watchProgress"));
	}

	/**
	 * 从上次的学习进度（秒）开始播放
	 */
	protected void startFrom(String watchProgress) {
		// An empty value leaves mLastPos as the base class set it; a non-numeric one makes
		// parseInt throw NumberFormatException.
		if (!TextUtils.isEmpty(watchProgress)) {
			// onPrepared 从这里（秒）开始播放
			mLastPos = Integer.parseInt(watchProgress);
		}
		// Starting the save timer at the resume point avoids an immediate save: resuming at 120 s,
		// the first periodic save comes at 150 s.
		lastSavedProgress = mLastPos;
	}

	private void initView() {
		progressDlg = new ProgressDialog(this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setTitle("");
		progressDlg.setCanceledOnTouchOutside(false);
	}

	/**
	 * 播放中每秒调用：到拍照位置时暂停拍照；每播放30秒保存一次学习进度
	 */
	@Override
	public void onPositionUpdate(long position) {
		// getDuration is 0 before the player is prepared, so the duration > 0 check skips photo
		// timing until then. The long cast keeps duration * (photoNum + 1) from overflowing int.
		// Example: a 600000 ms video needing 2 photos pauses at 200000 ms for the first and, once
		// the server reports photoNum 1, at 400000 ms.
		int duration = mVV.getDuration();
		// 第 photoNum+1 张照片在视频的 (photoNum+1)/(needPhotoNum+1) 处拍
		if (photoNum < needPhotoNum && duration > 0
				&& position >= (long) duration * (photoNum + 1) / (needPhotoNum + 1)) {
			takePhoto();
			// Skips the progress check; the pause inside takePhoto saves progress anyway.
			return;
		}
		int progress = (int) (position / 1000);
		// abs means a backward seek of 30 s or more also saves. Example: last saved 120, position
		// 150500 ms gives 150, a 30-second gap, so it saves.
		if (Math.abs(progress - lastSavedProgress) >= SAVE_PROGRESS_INTERVAL) {
			saveProgress(progress);
		}
	}

	@Override
	public void onPlayerStateChanged(BDCloudVideoView.PlayerState state) {
		super.onPlayerStateChanged(state);
		// Covers both user pauses and the pause before each photo; pause() only reports PAUSED
		// when the player was actually playing.
		if (state == BDCloudVideoView.PlayerState.PAUSED) {
			saveProgress(mVV.getCurrentPosition() / 1000);
		}
	}

	@Override
	public void onCompletion(IMediaPlayer iMediaPlayer) {
		super.onCompletion(iMediaPlayer);
		// Saves the full length in seconds so the record reaches the end of the video; questions
		// follow only if some were left unanswered.
		saveProgress(mVV.getDuration() / 1000);
		if (unansweredNum > 0) {
			loadQuestions();
		}
	}

	/**
	 * 暂停播放（并保存进度），打开自动拍照页面
	 */
	private void takePhoto() {
		mVV.pause();
		startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_TAKE_PHOTO) {
			return;
		}
		if (resultCode == CameraActivity.AUTO_TAKE_PHOTO && data.getBooleanExtra("result", false)) {
			uploadPhoto(data.getStringExtra("filePath"));
		} else {
			ToastUtil.showShort(this, "拍照失败！");
		}
		mVV.start();// 继续播放（照片没有拍成时，下一次进度更新会重新拍照）
	}

	/**
	 * 上传学习照片
	 */
	private void uploadPhoto(String filePath) {
		// Offline, the photo is not sent and photoNum stays the same, so the same photo point
		// fires again at the next position update.
		if (!net.checkNetwork()) {
			return;
		}
		progressDlg.setMessage("正在上传照片...");
		progressDlg.show();

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "studyPhoto");
		map.put("sl_id", sl_id);
		map.put("sl_code", sl_code);
		try {
			File file = new File(filePath);
			map.put("fileName", file.getName());
			map.put("fileBase64Code", FileUtil.encodeBase64File(file));

			String respMsg = HttpUtil.postRequest(Constant.BASE_URL + "appOnlineStudyHandle.do", map);
			if (TextUtils.isEmpty(respMsg) || "null".equals(respMsg)) {
				ToastUtil.showLong(this, "返回结果为空。");
				return;
			}
			JSONObject json = new JSONObject(respMsg);
			int flag = json.getInt("flag");
			String tips = json.getString("tips");
			if (flag == Constant.flag_relogin) {
				ToastUtil.showReloginTips(this, tips);
			} else if (flag <= 0) {
				ToastUtil.showLong(this, tips);
			} else {
				// Uses the server's count so the next threshold in onPositionUpdate reflects what
				// was actually stored.
				photoNum = json.getInt("photoNum");
				ToastUtil.showShort(this, "照片上传成功！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(this, "上传照片失败，请稍后再试！");
		} finally {
			progressDlg.dismiss();
		}
	}

	/**
	 * 保存学习进度（秒）
	 */
	protected void saveProgress(int watchProgress) {
		// Subclasses override this to change the record keys and url; the timer and callbacks in
		// this class always call this overload.
		Map<String, String> params = new HashMap<String, String>();
		params.put("sl_id", sl_id);
		params.put("sl_code", sl_code);
		saveProgress(Constant.BASE_URL + "appOnlineStudyHandle.do", params, watchProgress);
	}

	/**
	 * 保存学习进度（秒）到 url，params 为学习记录的参数
	 */
	protected void saveProgress(String url, Map<String, String> params, int watchProgress) {
		// Set before the network check so that a skipped or failed save still restarts the
		// 30-second gap instead of retrying every second.
		lastSavedProgress = watchProgress;
		if (!net.checkNetwork()) {
			return;
		}
		// Adds action and watchProgress to the caller's map, so the map passed in is changed.
		params.put("action", "saveProgress");
		params.put("watchProgress", String.valueOf(watchProgress));
		try {
			String result = HttpUtil.postRequest(url, params);
			if (TextUtils.isEmpty(result) || "null".equals(result)) {
				ToastUtil.showLong(this, "返回结果为空。");
				return;
			}
			JSONObject json = new JSONObject(result);
			int flag = json.getInt("flag");
			String tips = json.getString("tips");
			if (flag == Constant.flag_relogin) {
				ToastUtil.showReloginTips(this, tips);
			} else if (flag <= 0) {
				ToastUtil.showLong(this, tips);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showShort(this, "保存学习进度失败！");
		}
	}

	/**
	 * 加载未答的题目，逐题作答
	 */
	private void loadQuestions() {
		if (!net.checkNetwork()) {
			return;
		}
		progressDlg.setMessage("数据加载中...");
		progressDlg.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "question_list");
		params.put("sl_id", sl_id);
		params.put("sl_code", sl_code);
		try {
			String result = HttpUtil.postRequest(Constant.BASE_URL + "appOnlineStudyView.do", params);
			if (TextUtils.isEmpty(result) || "null".equals(result)) {
				ToastUtil.showLong(this, "服务器上没有相关数据。");
				return;
			}
			JSONObject json = new JSONObject(result);
			int flag = json.getInt("flag");
			String tips = json.getString("tips");
			if (flag == Constant.flag_relogin) {
				ToastUtil.showReloginTips(this, tips);
			} else if (flag > 0) {
				questionList = com.alibaba.fastjson.JSONObject.parseArray(json.getString("dataList"),
						UserStudyQuestion.class);
				// unansweredNum now matches the list, and each accepted answer counts it down.
				unansweredNum = questionList.size();
				askQuestion(0);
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

	/**
	 * 显示第 index 题，选中一个选项即提交，答对与否由服务器提示，然后下一题
	 */
	private void askQuestion(final int index) {
		if (index >= questionList.size()) {
			return;
		}
		final UserStudyQuestion question = questionList.get(index);
		final List<UserStudyQuestionAnswer> answers = question.getAnswerList();
		String[] items = new String[answers.size()];
		for (int i = 0; i < answers.size(); i++) {
			// Each option reads as code、content, and only the code is submitted.
			items[i] = answers.get(i).getSqa_code() + "、" + answers.get(i).getSqa_content();
		}
		TextView titleView = new TextView(this);
		int padding = DisplayUtil.dip2px(this, 16);
		titleView.setPadding(padding, padding, padding, padding / 2);
		titleView.setTextSize(17);
		titleView.setText("第" + (index + 1) + "题（共" + questionList.size() + "题）\n" + question.getSq_q_content());

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setCustomTitle(titleView)
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses first, then submits. The next dialog opens only on success, so
						// a failed submit leaves the remaining questions unasked while
						// unansweredNum stays above 0.
						dialog.dismiss();
						if (submitAnswer(question, answers.get(which).getSqa_code())) {
							askQuestion(index + 1);
						}
					}
				}).create();
		// Neither tapping outside nor pressing back closes the dialog, so an option must be
		// chosen.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 提交答案，显示服务器的提示（回答正确/错误）；提交成功返回 true
	 */
	private boolean submitAnswer(UserStudyQuestion question, String answer) {
		if (!net.checkNetwork()) {
			return false;
		}
		progressDlg.setMessage("正在提交数据...");
		progressDlg.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "answer");
		params.put("sl_id", sl_id);
		params.put("sl_code", sl_code);
		params.put("sq_id", String.valueOf(question.getSq_id()));
		params.put("sq_q_answer", answer);
		try {
			String result = HttpUtil.postRequest(Constant.BASE_URL + "appOnlineStudyHandle.do", params);
			if (TextUtils.isEmpty(result) || "null".equals(result)) {
				ToastUtil.showLong(this, "返回结果为空。");
				return false;
			}
			JSONObject json = new JSONObject(result);
			int flag = json.getInt("flag");
			String tips = json.getString("tips");
			if (flag == Constant.flag_relogin) {
				ToastUtil.showReloginTips(this, tips);
				return false;
			}
			if (flag <= 0) {
				ToastUtil.showLong(this, tips);
				return false;
			}
			// Counted down only when the server accepts the answer.
			unansweredNum--;
			ToastUtil.showLong(this, tips);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLong(this, "提交数据失败，请稍后再试！");
			return false;
		} finally {
			progressDlg.dismiss();
		}
	}
}
