// Stand-in for the Baidu cloud player SDK (com.baidu.cloud.media.player, not served by any registry):
// the player type with the listener interfaces that VideoViewActivity and bdplayer.BDCloudVideoView
// implement. CloudMediaPlayer is the stand-in player (a renderer stand-in: it draws no frames, it
// keeps the position by the clock).
package com.baidu.cloud.media.player;

public interface IMediaPlayer {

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
