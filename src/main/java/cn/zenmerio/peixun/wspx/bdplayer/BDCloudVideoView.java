/*
 * Wraps a CloudMediaPlayer in a FrameLayout with a render SurfaceView and a centred buffering
 * label. Settings and listeners are kept in fields and copied onto a fresh player in openVideo, so
 * they can be set before any video exists. The view is itself the player's prepared, completion,
 * error and buffering listener: it updates mState through setState, then forwards each event to
 * the listener set from outside. start, seek and the time getters act only once isInPlaybackState
 * holds, and a start that comes earlier is remembered and run in onPrepared.
 */
package cn.zenmerio.peixun.wspx.bdplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.cloud.media.player.CloudMediaPlayer;
import com.baidu.cloud.media.player.IMediaPlayer;

/**
 * 视频播放控件：百度云播放器之上的视图。播放器每次设置视频源时新建，
 * 设置项与监听保存在本控件中，新建播放器时交给它；播放状态由本控件记录并通知 OnPlayerStateListener。
 */
public class BDCloudVideoView extends FrameLayout implements
		IMediaPlayer.OnPreparedListener,
		IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnBufferingUpdateListener {

	public enum PlayerState {
		IDLE, PREPARING, PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, ERROR
	}

	public interface OnPlayerStateListener {
		void onPlayerStateChanged(PlayerState state);
	}

	private CloudMediaPlayer mPlayer = null;
	private PlayerState mState = PlayerState.IDLE;
	/** start() called before the player is prepared: start once it is. */
	private boolean mStartWhenPrepared = false;

	private SurfaceView mRenderView;// 画面
	private TextView mCacheInfoView;// 缓冲信息
	private boolean mShowCacheInfo = false;

	private boolean mLogEnabled = false;
	private int mMaxProbeTime = 0;
	private long mTimeoutInUs = 0;
	private int mScalingMode = 0;

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnPlayerStateListener mOnPlayerStateListener;

	public BDCloudVideoView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		mRenderView = new SurfaceView(context);
		// Added first so the buffering label added afterwards sits above the picture.
		addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mCacheInfoView = new TextView(context);
		mCacheInfoView.setTextColor(Color.WHITE);
		mCacheInfoView.setVisibility(View.GONE);
		addView(mCacheInfoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** 设置云播放的AK */
	public static void setAK(String ak) {
		CloudMediaPlayer.setAK(ak);
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnPlayerStateListener(OnPlayerStateListener l) {
		mOnPlayerStateListener = l;
	}

	public void setLogEnabled(boolean enabled) {
		mLogEnabled = enabled;
	}

	/** 最大探测时长（毫秒） */
	public void setMaxProbeTime(int ms) {
		mMaxProbeTime = ms;
	}

	/** 超时时间（微秒） */
	public void setTimeoutInUs(long us) {
		mTimeoutInUs = us;
	}

	/** 屏幕适应模式 */
	public void setVideoScalingMode(int mode) {
		mScalingMode = mode;
		// Also applied to a live player, while openVideo applies the stored mode to the next one.
		if (mPlayer != null) {
			mPlayer.setVideoScalingMode(mode);
		}
	}

	/** 加载时显示缓冲信息 */
	public void showCacheInfo(boolean show) {
		mShowCacheInfo = show;
		// The label can appear here only while preparing; after that onBufferingUpdate drives its
		// visibility.
		mCacheInfoView.setVisibility(show && mState == PlayerState.PREPARING ? View.VISIBLE : View.GONE);
	}

	public void setVideoPath(String path) {
		openVideo(path, null);
	}

	/** 加密视频：带播放令牌 */
	public void setVideoPathWithToken(String path, String token) {
		openVideo(path, token);
	}

	private void openVideo(String path, String token) {
		// Releases the old player first, then clears any pending start so that a start() aimed at
		// the previous video does not carry over.
		releasePlayer();
		mStartWhenPrepared = false;
		mPlayer = new CloudMediaPlayer();
		mPlayer.setLogEnabled(mLogEnabled);
		mPlayer.setMaxProbeTime(mMaxProbeTime);
		mPlayer.setTimeoutInUs(mTimeoutInUs);
		mPlayer.setVideoScalingMode(mScalingMode);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		// The info listener is passed straight to the player, so it takes effect only if set
		// before setVideoPath.
		mPlayer.setOnInfoListener(mOnInfoListener);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setDataSource(path);
		// The decrypt token is applied after the data source and before prepareAsync.
		if (token != null) {
			mPlayer.setDecryptToken(token);
		}
		mPlayer.prepareAsync();
		mCacheInfoView.setText("缓冲中...");
		mCacheInfoView.setVisibility(mShowCacheInfo ? View.VISIBLE : View.GONE);
		// PREPARING is set after prepareAsync returns; onPrepared later moves it to PREPARED.
		setState(PlayerState.PREPARING);
	}

	private boolean isInPlaybackState() {
		// True from PREPARED onwards, including PLAYING, PAUSED and PLAYBACK_COMPLETED.
		return mPlayer != null && mState != PlayerState.IDLE && mState != PlayerState.PREPARING
				&& mState != PlayerState.ERROR;
	}

	public void start() {
		if (isInPlaybackState()) {
			mStartWhenPrepared = false;
			mPlayer.start();
			setState(PlayerState.PLAYING);
		} else if (mPlayer != null) {
			mStartWhenPrepared = true;
		}
	}

	public void pause() {
		// Also cancels a pending start, so pausing during preparation keeps the video from
		// starting once it is ready.
		mStartWhenPrepared = false;
		if (isInPlaybackState() && mPlayer.isPlaying()) {
			mPlayer.pause();
			setState(PlayerState.PAUSED);
		}
	}

	/** 跳转到指定位置（毫秒） */
	public void seekTo(int ms) {
		if (isInPlaybackState()) {
			mPlayer.seekTo(ms);
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mPlayer.isPlaying();
	}

	/** 当前播放位置（毫秒） */
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return (int) mPlayer.getCurrentPosition();
		}
		return 0;
	}

	/** 视频总时长（毫秒），准备好之前为0 */
	public int getDuration() {
		if (isInPlaybackState()) {
			return (int) mPlayer.getDuration();
		}
		return 0;
	}

	public void stopPlayback() {
		mStartWhenPrepared = false;
		if (mPlayer != null) {
			// The player object is kept; only release() drops it.
			mPlayer.stop();
			mCacheInfoView.setVisibility(View.GONE);
			setState(PlayerState.IDLE);
		}
	}

	public void release() {
		releasePlayer();
		setState(PlayerState.IDLE);
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** 重建画面 */
	public void reSetRender() {
		// Re-added at index 0 so the buffering label stays above the new surface.
		removeView(mRenderView);
		mRenderView = new SurfaceView(getContext());
		addView(mRenderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	/** 回到前台：恢复画面 */
	public void enterForeground() {
		mRenderView.setVisibility(View.VISIBLE);
	}

	/** 进入后台：释放画面（播放器保持当前状态） */
	public void enterBackground() {
		mRenderView.setVisibility(View.GONE);
	}

	private void setState(PlayerState state) {
		// Repeated states are dropped, so listeners hear each change only once.
		if (mState == state) {
			return;
		}
		mState = state;
		if (mOnPlayerStateListener != null) {
			mOnPlayerStateListener.onPlayerStateChanged(state);
		}
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// State moves to PREPARED before the outside listener runs, so that listener can already
		// seek or read the duration; a deferred start runs after it.
		setState(PlayerState.PREPARED);
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
		if (mStartWhenPrepared) {
			mStartWhenPrepared = false;
			start();
		}
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		setState(PlayerState.PLAYBACK_COMPLETED);
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// The return value is the outside listener's, or false when none is set.
		mStartWhenPrepared = false;
		mCacheInfoView.setVisibility(View.GONE);
		setState(PlayerState.ERROR);
		if (mOnErrorListener != null) {
			return mOnErrorListener.onError(mp, what, extra);
		}
		return false;
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		// With showCacheInfo off the label is left alone, but the event still reaches the outside
		// listener.
		if (mShowCacheInfo) {
			if (percent < 100) {
				mCacheInfoView.setText("缓冲中 " + percent + "%");
				mCacheInfoView.setVisibility(View.VISIBLE);
			} else {
				mCacheInfoView.setVisibility(View.GONE);
			}
		}
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
		}
	}
}
