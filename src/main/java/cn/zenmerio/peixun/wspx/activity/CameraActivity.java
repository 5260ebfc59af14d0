/*
 * Shows a camera preview sized to a 4:3 box and takes a photo automatically after a countdown.
 * Each time the activity starts, a background thread sleeps one second and then posts
 * AUTO_TAKE_PHOTO to a main-thread handler. autoTakePhoto shows the seconds left and triggers
 * CameraInterface when the count reaches zero. CameraInterface reports back through
 * cameraTakePhoto, which returns the outcome and file path to the caller and finishes. The back
 * key is ignored, so the activity ends through that callback.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.camera.CameraInterface;
import cn.zenmerio.peixun.wspx.camera.DisplayUtil;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.util.LogUtil;
import cn.zenmerio.peixun.wspx.view.CameraSurfaceView;

public class CameraActivity extends BaseActivity implements CameraInterface.CameraTakePhotoCallback {
    private static final String TAG = "CameraActivity";
    CameraSurfaceView surfaceView = null;
    private TextView tv_message;
    private TextView tv_time;

    public static final int AUTO_TAKE_PHOTO = 888;

    /**
     * Seconds before the shot; it is not reset in onStart, so a countdown cut off by onStop
     * resumes from the value it had reached.
     */
    private int cameratime = 8;

    /**
     * Set once the picture is requested or the activity is destroyed, ending the counting loop
     * after its current sleep.
     */
    boolean stopThread = false;

    private Thread countThread;
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case AUTO_TAKE_PHOTO:
                    autoTakePhoto();
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        initUI();
        initViewParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.v(TAG, "横屏isFullScreen==" + VideoPlayActivity.isFullScreen);
        // Orientation follows the static fullscreen flag of VideoPlayActivity, the same flag
        // initViewParams uses for its swap.
        if (VideoPlayActivity.isFullScreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    private void initUI() {
        surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_time = (TextView) findViewById(R.id.tv_time);
    }

    private void initViewParams() {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);
        // Fits a 4:3 box to the screen. Example: 1920x1080 landscape gives 1436x1080, which fits.
        // Example: 1080x1920 portrait gives 2553, which exceeds 1080, so the box becomes 1080x810.
        int sw=(int) (p.y * 1.33);
        int sh=p.y;
        if (sw > p.x) {
            sw = p.x;
            sh= (int) (p.x*0.75);
        }
        // In portrait the box is turned upright, e.g. 1080x810 becomes 810 wide by 1080 high.
        if(!VideoPlayActivity.isFullScreen){
            int temp = sh;
            sh = sw;
            sw = temp;
        }

        params.width = sw;
        params.height = sh;
        surfaceView.setLayoutParams(params);
    }

    // 自动拍照
    private void autoTakePhoto(){
        // With a start value of 8, ticks one to eight show 8 down to 1, and the ninth tick takes
        // the photo. Ticks that arrive after that see a negative count and only decrement it.
        if(cameratime == 0) {
            stopThread = true;
            CameraInterface.getInstance().doTakePicture(this);
            tv_message.setText("");
            tv_time.setText("拍照中...");
        }else if(cameratime >0){
            tv_time.setText(cameratime+"");
        }
        cameratime--;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new thread is made on every start, because onStop interrupts the previous one and a
        // thread cannot be restarted.
        countThread = new Thread(){

            @Override
            public void run() {
                while (!stopThread && !isInterrupted()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep, raised by onStop, ends the thread without
                        // posting another tick.
                        return;
                    }
                    mHandler.sendEmptyMessage(AUTO_TAKE_PHOTO);
                }
            }
        };
        countThread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        countThread.interrupt();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopThread = true;
    }

    @Override
    public void cameraTakePhoto(boolean result,String filePath) {
        // 拍照回调
        if(result){
            tv_time.setText("拍照成功");
        }else{
            tv_time.setText("拍照失败");
        }
        Intent intent = getIntent();
        intent.putExtra("result", result);
        intent.putExtra("filePath", filePath);
        // AUTO_TAKE_PHOTO (888) is passed as the result code, so the caller has to compare
        // resultCode against it rather than RESULT_OK.
        setResult(AUTO_TAKE_PHOTO, intent);
        finish();
    }
}
