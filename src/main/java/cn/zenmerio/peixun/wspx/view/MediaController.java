/*
 * Drives a BDCloudVideoView from an inflated control bar. setMediaPlayerControl attaches the
 * player, and changeState keeps the button icon and a main-thread refresh loop in step with
 * whether it is playing. While playing, updateTask reruns every second to refresh the bar and
 * report the position, so a position listener must be set before playback begins. A drag on the
 * seek bar freezes automatic progress until release, when the player seeks. release stops the loop
 * and detaches the player and the listener.
 */
package cn.zenmerio.peixun.wspx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.bdplayer.BDCloudVideoView;

/**
 * 播放控制条：播放/暂停按钮、进度条、当前位置和总时长。
 * 播放时每秒刷新一次进度，并把当前位置（毫秒）通知 OnPositionUpdateListener。
 */
public class MediaController extends RelativeLayout {

    public interface OnPositionUpdateListener {
        void onPositionUpdate(long position);
    }

    private static final int UPDATE_INTERVAL = 1000;// 进度刷新间隔（毫秒）

    /**
     * Null until setMediaPlayerControl and again after release. The play button checks for it, but
     * the seek-bar release does not.
     */
    private BDCloudVideoView mPlayer = null;
    private OnPositionUpdateListener mPositionUpdateListener = null;

    private ImageButton btn_play;
    private SeekBar seekbar_progress;
    private TextView tv_position;
    private TextView tv_duration;

    private boolean isDragging = false;// 正在拖动进度条
    /**
     * True while updateTask is scheduled; it keeps changeState from posting the loop twice.
     */
    private boolean isUpdating = false;
    /**
     * Posts on the main looper because each refresh touches views.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            int position = updatePosition();
            // Paused playback is not reported, though the bar still refreshes once.
            if (mPlayer.isPlaying()) {
                mPositionUpdateListener.onPositionUpdate(position);
            }
            // the listener may have paused the player, which stops the updates
            if (isUpdating) {
                // Reschedules itself, one run per second, until isUpdating is cleared.
                mainThreadHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this RelativeLayout, so the
        // findViewById calls that follow search inside it.
        LayoutInflater.from(context).inflate(R.layout.bar_media_controller, this, true);
        btn_play = (ImageButton) findViewById(R.id.btn_play);
        seekbar_progress = (SeekBar) findViewById(R.id.seekbar_progress);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_duration = (TextView) findViewById(R.id.tv_duration);

        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // Called after the toggle so the refresh loop starts or stops to match the new
                // state.
                changeState();
            }
        });

        seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time text here; programmatic setProgress in
                // updatePosition already sets it.
                if (fromUser) {
                    tv_position.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is true, updatePosition leaves the thumb and the time alone so they
                // do not jump under the finger.
                isDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDragging = false;
                // The seek happens only on release, using the bar's value, which is in
                // milliseconds because max is the duration.
                mPlayer.seekTo(seekBar.getProgress());
                updatePosition();
            }
        });
    }

    public void setMediaPlayerControl(BDCloudVideoView player) {
        mPlayer = player;
        // Syncs the button and the loop with the new player's current state right away.
        changeState();
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        mPositionUpdateListener = listener;
    }

    /**
     * 点一下播放/暂停按钮：播放中则暂停，否则播放
     */
    public void playButtonPerformClick() {
        // Goes through the same click handler, so the state and the refresh loop update as well.
        btn_play.performClick();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Refreshes at once so the bar is current on showing, even when paused and no loop is
        // running.
        updatePosition();
    }

    public void hide() {
        // Hiding does not stop the refresh loop, so the listener keeps receiving positions while
        // hidden.
        setVisibility(View.GONE);
    }

    /**
     * 按播放器状态更新按钮和进度；播放中每秒刷新进度，否则停止刷新
     */
    public void changeState() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        btn_play.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        updatePosition();
        // Example: playing with no loop starts the loop; paused with a loop running stops it; the
        // other two cases leave it as is.
        if (playing && !isUpdating) {
            isUpdating = true;
            mainThreadHandler.postDelayed(updateTask, UPDATE_INTERVAL);
        } else if (!playing && isUpdating) {
            isUpdating = false;
            mainThreadHandler.removeCallbacks(updateTask);
        }
    }

    /**
     * 已缓冲到的位置（毫秒），显示为进度条的第二进度
     */
    public void onTotalCacheUpdate(long cachedPosition) {
        // Uses the same millisecond scale as the max set in updatePosition. The int cast keeps
        // values up to about 24.8 days.
        seekbar_progress.setSecondaryProgress((int) cachedPosition);
    }

    /**
     * 停止刷新，不再控制播放器
     */
    public void release() {
        isUpdating = false;
        // isUpdating is cleared first so that a run already in progress does not repost, and
        // removeCallbacks drops the pending one.
        mainThreadHandler.removeCallbacks(updateTask);
        mPlayer = null;
        mPositionUpdateListener = null;
    }

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    /**
     * 刷新进度条和时间，返回当前位置（毫秒）
     */
    private int updatePosition() {
        if (mPlayer == null) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // The max is reset to the duration on every refresh, so progress and secondary progress
        // are both in milliseconds.
        seekbar_progress.setMax(duration);
        if (!isDragging) {
            seekbar_progress.setProgress(position);
            tv_position.setText(formatTime(position));
        }
        tv_duration.setText(formatTime(duration));
        return position;
    }

    private static String formatTime(int ms) {
        // Example: 3725000 ms is 3725 s, giving 1:02:05, while 65000 ms gives 01:05.
        int totalSeconds = ms / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            // A fixed locale keeps ASCII digits whatever the device's language.
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }
}
