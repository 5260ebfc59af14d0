// Stand-in for the Baidu cloud player SDK (com.baidu.cloud.media.player, not served by any registry):
// the player behind bdplayer.BDCloudVideoView, as a renderer stand-in. It decodes and draws
// nothing: prepareAsync GETs the media URL on a background thread, whose body is the stand-in
// media "duration=<seconds>", and reports prepared (then buffering 100%) on the main looper; while
// playing it keeps the position by SystemClock.uptimeMillis (so Robolectric's clock moves it) and
// reports completion through a Handler on the main looper when the position reaches the end.
package com.baidu.cloud.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CloudMediaPlayer implements IMediaPlayer {

    private static final String TAG = "CloudMediaPlayer";
    /** what of onError: the media could not be loaded (extra: the HTTP status, or -1). */
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String dataSource;
    private boolean logEnabled = false;
    private int connectTimeoutMs = 10000;
    private int readTimeoutMs = 10000;

    private boolean prepared = false;
    private boolean playing = false;
    private long durationMs = 0;
    /** The position at the last start, pause or seek. */
    private long positionMs = 0;
    /** SystemClock.uptimeMillis() at the last start (or seek while playing). */
    private long playStartedAt = 0;
    /** Raised by stop/release/setDataSource, so a load still running for an old source is dropped. */
    private int loadGeneration = 0;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long left = durationMs - getCurrentPosition();
            if (left > 0) {
                mainHandler.postDelayed(this, left);
                return;
            }
            positionMs = durationMs;
            playing = false;
            log("completion at " + durationMs + " ms");
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(CloudMediaPlayer.this);
            }
        }
    };

    /** The cloud licence check is not part of the stand-in: the stand-in media needs no key. */
    public static void setAK(String ak) {
    }

    /** The stand-in media is not encrypted: there is nothing for the token to unlock. */
    public void setDecryptToken(String token) {
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /** How long reading the media may take when probing it. */
    public void setMaxProbeTime(int ms) {
        readTimeoutMs = ms;
    }

    /** Timeout for connecting to the media URL. */
    public void setTimeoutInUs(long us) {
        connectTimeoutMs = (int) (us / 1000);
    }

    /** The stand-in draws no frames, so there is nothing to scale. */
    public void setVideoScalingMode(int mode) {
    }

    public void setDataSource(String path) {
        stop();
        dataSource = path;
    }

    public void prepareAsync() {
        final int generation = ++loadGeneration;
        final String url = dataSource;
        log("preparing " + url);
        new Thread() {
            @Override
            public void run() {
                int status = -1;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(connectTimeoutMs);
                    conn.setReadTimeout(readTimeoutMs);
                    status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + status);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    String body = out.toString("UTF-8").trim();
                    if (!body.startsWith("duration=")) {
                        throw new Exception("not a media file: " + body);
                    }
                    final long duration = (long) (Double.parseDouble(body.substring("duration=".length()).trim()) * 1000);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoaded(generation, duration);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + url + ": " + e);
                    final int extra = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation != loadGeneration) {
                                return;
                            }
                            if (onErrorListener != null) {
                                onErrorListener.onError(CloudMediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void onLoaded(int generation, long duration) {
        if (generation != loadGeneration) {
            return;
        }
        durationMs = duration;
        positionMs = 0;
        prepared = true;
        log("prepared, duration " + durationMs + " ms");
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        // the whole stand-in media is loaded at once
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (positionMs >= durationMs) {
            positionMs = 0; // started again after the end: from the beginning
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        log("start at " + positionMs + " ms");
    }

    public void pause() {
        if (!playing) {
            return;
        }
        positionMs = getCurrentPosition();
        playing = false;
        mainHandler.removeCallbacks(completionTask);
        log("pause at " + positionMs + " ms");
    }

    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        positionMs = Math.max(0, Math.min(msec, durationMs));
        if (playing) {
            playStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        log("seek to " + positionMs + " ms");
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(completionTask);
        mainHandler.postDelayed(completionTask, durationMs - positionMs);
    }

    public void stop() {
        loadGeneration++;
        mainHandler.removeCallbacks(completionTask);
        playing = false;
        prepared = false;
        positionMs = 0;
    }

    public void release() {
        stop();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onBufferingUpdateListener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** In milliseconds. */
    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - playStartedAt);
    }

    /** In milliseconds; 0 until prepared. */
    public long getDuration() {
        return prepared ? durationMs : 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** The stand-in has no info events to report (no stalls, no rendering). */
    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    private void log(String text) {
        if (logEnabled) {
            Log.d(TAG, text);
        }
    }
}
