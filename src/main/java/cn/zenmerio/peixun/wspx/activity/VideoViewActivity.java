/*
 * Plays one video in a BDCloudVideoView, starting in landscape full screen, and keeps playback in
 * step with the activity's lifecycle. onCreate sets window flags, then initData reads the
 * VideoInfo, access key and optional token from the intent. initUI builds the player, registers
 * this activity for its callbacks, binds the source and hands the player to the MediaController,
 * and initOtherUI wires the back and screen-mode buttons. Playback begins in onPrepared, which
 * seeks to any position saved in mLastPos. Going to the background saves the position in seconds
 * and pauses through mHandler, and returning resumes only a pause made by onPause. Full-screen
 * mode moves the header bar and controller into the full-screen containers and hides them after
 * five seconds.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.bdplayer.BDCloudVideoView;
import cn.zenmerio.peixun.wspx.bdplayer.FullScreenUtils;
import cn.zenmerio.peixun.wspx.bean.VideoInfo;
import cn.zenmerio.peixun.wspx.util.LogUtil;
import cn.zenmerio.peixun.wspx.util.NetUtil;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.view.MediaController;

import com.baidu.cloud.media.player.IMediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放页面
 */
public class VideoViewActivity extends Activity implements
		IMediaPlayer.OnPreparedListener, 
	    IMediaPlayer.OnCompletionListener, 
	    IMediaPlayer.OnErrorListener, 
	    IMediaPlayer.OnSeekCompleteListener,
		IMediaPlayer.OnInfoListener, 
		IMediaPlayer.OnBufferingUpdateListener,
	    BDCloudVideoView.OnPlayerStateListener, 
	    MediaController.OnPositionUpdateListener { 
	private static final int MY_UI_EVENT_PAUSE = 4;
	private static final int MY_UI_EVENT_RELOGIN = 1;
	private static final int MY_UI_EVENT_RESUME = 3;
	private static final int MY_UI_EVENT_SHOW = 2;
	private final static String TAG = "VideoViewActivity";
	protected BDCloudVideoView mVV = null;
	private MediaController mediaController = null; // 底部播放进度条控制
	/**
	 * Static, so its value outlives a single instance; initData resets it to false on each
	 * creation.
	 */
	public static boolean isFullScreen = false;// 默认窗口状态(true全屏)
	private RelativeLayout headerBar = null;
	private RelativeLayout fullHeaderRl = null;
	private RelativeLayout fullControllerRl = null;
	private RelativeLayout normalHeaderRl = null;
	private RelativeLayout normalControllerRl = null;
	private RelativeLayout mViewHolder = null;

	private VideoInfo info;
	private NetUtil net;
	/**
	 * Held in whole seconds: a position of 83,500 is stored as 83 and later restored as a seek to
	 * 83,000.
	 */
	protected int mLastPos = 0;// 最后播放位置

	private Timer barTimer;
	private Toast toast;
	private String ak = "";
	private String video_token = "";
	// 其他接口返回消息更新界面
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_UI_EVENT_RELOGIN:
				Bundle reloginData = msg.getData();
				String reloginTips = reloginData.getString("tips");
				ToastUtil.showReloginTips(VideoViewActivity.this, reloginTips);
				break;
			case MY_UI_EVENT_SHOW:
				Bundle data = msg.getData();
				String tips = data.getString("tips");
				ToastUtil.showLong(VideoViewActivity.this, "" + tips);
				break;
			case MY_UI_EVENT_RESUME:
				mediaController.playButtonPerformClick();
				break;
			case MY_UI_EVENT_PAUSE:
				mediaController.playButtonPerformClick();
				break;
			}
		}
	};

	private void initData() {
		// Must be false before initOtherUI's first click, which then takes the
		// switch-to-full-screen branch.
		isFullScreen = false;
		net = new NetUtil(this);

		Intent intent = getIntent();
		info = intent.getParcelableExtra("videoInfo");
		ak = intent.getStringExtra("ACCESS_KEY_ID");
		// A null or empty token selects the plain setVideoPath in initUI; any other value is
		// passed along with the URL.
		video_token = intent.getStringExtra("VIDEO_TOKEN");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕常亮
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制点屏幕竖直

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(0xff282828);
		}
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_play);
		initData();
		initUI();
	}

	private void initUI() {
		mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
		mediaController = (MediaController) findViewById(R.id.media_controller_bar);

		fullHeaderRl = (RelativeLayout) findViewById(R.id.rl_fullscreen_header);
		fullControllerRl = (RelativeLayout) findViewById(R.id.rl_fullscreen_controller);

		normalHeaderRl = (RelativeLayout) findViewById(R.id.rl_normalscreen_header);
		normalControllerRl = (RelativeLayout) findViewById(R.id.rl_normalscreen_controller);
		headerBar = (RelativeLayout) findViewById(R.id.rl_header_bar);
		// 设置AK
		BDCloudVideoView.setAK(ak);

		mVV = new BDCloudVideoView(this); // 创建BDCloudVideoView对象，设置监听回调等
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnBufferingUpdateListener(this);
		mVV.setOnPlayerStateListener(this);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mViewHolder.addView(mVV, layoutParams);

		// The controller drives playback through mVV and reports positions back through
		// onPositionUpdate.
		mediaController.setMediaPlayerControl(mVV);
		mediaController.setOnPositionUpdateListener(this);

		mVV.setLogEnabled(false);
		mVV.setMaxProbeTime(6000); // 设置最大探测时长
		mVV.setTimeoutInUs(1000 * 1000); // 设置超时时间为1秒

		// 绑定数据源
		if (video_token == null || video_token.length() == 0 ) {
			mVV.setVideoPath(info.getUrl());
		} else {
			mVV.setVideoPathWithToken(info.getUrl(), video_token);
		}

		mVV.setVideoScalingMode(1);// 设置屏幕适应模式
		mVV.showCacheInfo(true);

		initOtherUI();
	}

	private void initOtherUI() {
		final ImageButton ibBack = (ImageButton) findViewById(R.id.ibtn_back);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				myGoBack();
			}
		});
		findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ibBack.performClick();
			}
		});

		((TextView) findViewById(R.id.tv_top_title)).setText(info.getTitle());// 显示文件名

		final ImageButton ibScreen = (ImageButton) findViewById(R.id.ibtn_screen_control);
		ibScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isFullScreen) { // 全屏切换到窗口
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置成窗口模式
					// 显示导航栏
					FullScreenUtils.toggleHideyBar(VideoViewActivity.this); 

					// Clearing the full-screen containers detaches the header bar and controller
					// so they can be added to the normal containers, because Android refuses to
					// add a view that still has a parent.
					fullHeaderRl.removeAllViews();
					fullControllerRl.removeAllViews();

					normalHeaderRl.addView(headerBar);
					normalControllerRl.addView(mediaController);

					isFullScreen = false;
					ibScreen.setBackgroundResource(R.drawable.btn_to_fullscreen);
				} else {// 窗口切换到全屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置成全屏模式
					// 设置为沉浸模式
					FullScreenUtils.toggleHideyBar(VideoViewActivity.this); 

					// The same detach-then-attach order, in the other direction.
					normalHeaderRl.removeAllViews();
					normalControllerRl.removeAllViews();

					fullHeaderRl.addView(headerBar);
					fullControllerRl.addView(mediaController);

					isFullScreen = true;
					ibScreen.setBackgroundResource(R.drawable.btn_to_mini);// 全屏并压缩图标

					// 五秒后隐藏
					hideOuterAfterFiveSeconds();
				}
			}
		});

		ibScreen.performClick(); // 初始为窗口模式，点击一下切换成全屏模式
	}

	private void tryToPlayOther() {
		mVV.stopPlayback();
		mVV.reSetRender();
		if (video_token == null || video_token.length() == 0 ) {
			mVV.setVideoPath(info.getUrl());
		} else {
			mVV.setVideoPathWithToken(info.getUrl(), video_token);
		}
		mVV.start();
	}

	/**
	 * Set only when onPause itself paused a playing video, so onResume does not restart a video
	 * the user had paused.
	 */
	boolean isPausedByOnPause = false;

	@Override
	protected void onPause() { 
		super.onPause();
		 LogUtil.v(TAG, "onPause");
		if (mVV.isPlaying()) {
			// Integer division drops the sub-second part of the position.
			mLastPos = mVV.getCurrentPosition() / 1000;

			isPausedByOnPause = true; // 由此来标识onpause
			mHandler.sendEmptyMessage(MY_UI_EVENT_PAUSE);// 暂停走起
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		 LogUtil.v(TAG, "onResume");
		if (isPausedByOnPause) {
			isPausedByOnPause = false;
			mHandler.sendEmptyMessage(MY_UI_EVENT_RESUME);// 开始动
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		 LogUtil.v(TAG, "onRestart");
		if (mVV != null)
			mVV.enterForeground();
	}

	@Override
	protected void onStop() { 
		// The player is told it is going to the background before super.onStop; onRestart tells it
		// to return to the foreground.
		if (mVV != null)
			mVV.enterBackground();

		super.onStop();
		 LogUtil.v(TAG, "onStop");
		// Repeats onPause's save-and-pause for a video still playing at this point.
		if (mVV.isPlaying()) {
			mLastPos = mVV.getCurrentPosition() / 1000;
			mHandler.sendEmptyMessage(MY_UI_EVENT_PAUSE);// 暂停
		}
	}

	@Override
	protected void onDestroy() {
		if (mVV != null) {
			// Playback stops before release, and mVV is nulled afterwards so the null checks in
			// later callbacks skip the player.
			mVV.stopPlayback();
			mVV.release();
		}
		mVV = null;
		if (mediaController != null)
			mediaController.release();
		if (toast != null)
			toast.cancel();
		// Cancelling the timer keeps a pending five-second hide from firing after the activity is
		// gone.
		if (barTimer != null)
			barTimer.cancel();
		
		 LogUtil.v(TAG, "onDestroy");
		super.onDestroy();
	}

	public void onClickEmptyArea(View view) {
		// Taps toggle the controls only in full-screen mode. Any pending hide is cancelled first,
		// and showing the controls arms a fresh five-second hide.
		if (!isFullScreen)
			return;
		if (barTimer != null) {
			barTimer.cancel();
			barTimer = null;
		}
		if (mediaController != null) {
			if (mediaController.getVisibility() == View.VISIBLE) {
				mediaController.hide();
				headerBar.setVisibility(View.GONE);
			} else {
				mediaController.show();
				headerBar.setVisibility(View.VISIBLE);
				hideOuterAfterFiveSeconds();
			}
		}
	}

	// 5秒后隐藏控制UI
	private void hideOuterAfterFiveSeconds() {
		if (!isFullScreen)
			return;
		// Only one hide is pending at a time, because an earlier timer is cancelled before a new
		// one is scheduled.
		if (barTimer != null) {
			barTimer.cancel();
			barTimer = null;
		}
		barTimer = new Timer();
		barTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's own thread. It rechecks full-screen mode when it
				// fires and posts the view changes to the controller's main-thread handler instead
				// of touching views directly.
				if (!isFullScreen)
					return;
				if (mediaController != null && mediaController.getMainThreadHandler() != null) {
					mediaController.getMainThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							mediaController.hide();
							headerBar.setVisibility(View.GONE);
						}
					});
				}
			}
		}, 5000);
	}

	@Override
	public void onPlayerStateChanged(final BDCloudVideoView.PlayerState state) {
		if (mediaController != null) {
			// Each player state change refreshes the controller's display of that state.
			mediaController.changeState();
		}
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer iMediaPlayer, final int percent) {
		// percent为缓冲百分比
		if (mediaController != null && mVV != null) {
			// Converts the buffered percentage to a position on the same scale as getDuration: a
			// duration of 200,000 at 25 percent gives 50,000. Multiplying before dividing keeps
			// small percentages from truncating to zero.
			mediaController.onTotalCacheUpdate((mVV.getDuration() * percent) / 100);
		}
	}

	@Override
	public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
		return false;
	}

	@Override
	public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
		return false;
	}

	@Override
	public void onPositionUpdate(long position) {
	}

	@Override
	public void onCompletion(IMediaPlayer iMediaPlayer) {
		 LogUtil.v(TAG, "onCompletion");
	}

	@Override
	public void onBackPressed() {
		myGoBack();
	}

	/**
	 * 点击返回键后执行的操作
	 */
	private void myGoBack() {
		// Both the on-screen back button and the system back key end here, closing only this
		// screen.
		finish();
	}

	@Override
	public void onPrepared(IMediaPlayer iMediaPlayer) {
		// A saved position of zero means start from the beginning. After seeking, the saved value
		// is cleared so a later prepare starts fresh.
		if (mLastPos > 0) {
			mVV.seekTo(mLastPos * 1000);
			mLastPos = 0;
		}
		mVV.start();
	}

	@Override
	public void onSeekComplete(IMediaPlayer iMediaPlayer) {
	}
}
