// Stand-in for the Baidu cloud player SDK (com.baidu.cloud.media.player, not served by any registry):
// the player interface with the listener interfaces that VideoViewActivity implements and the
// playback calls that bdplayer.BDCloudVideoView makes. CloudMediaPlayer is the stand-in player
// (a renderer stand-in: it draws no frames, it keeps the position by the clock).
package com.baidu.cloud.media.player;

public interface IMediaPlayer {

    void setDataSource(String path);

    /** Loads the media on a background thread; OnPreparedListener is called on the main thread. */
    void prepareAsync();

    void start();

    void pause();

    void seekTo(long msec);

    void stop();

    void release();

    boolean isPlaying();

    /** In milliseconds. */
    long getCurrentPosition();

    /** In milliseconds; 0 until prepared. */
    long getDuration();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }
}
