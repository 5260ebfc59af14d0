/*
 * Hosts the camera preview used to take a face photo for a training plan and hands the result to
 * FacePhotoSaveActivity. onCreate reads tp_id and tp_code, binds the shutter button and sizes the
 * preview surface. The shutter passes this activity to CameraInterface.doTakePicture, whose
 * callback cameraTakePhoto forwards the ids and the saved file path. Back presses are ignored, and
 * the screen is locked to portrait on each resume.
 */
package cn.zenmerio.peixun.wspx.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zenmerio.peixun.wspx.R;
import cn.zenmerio.peixun.wspx.camera.CameraInterface;
import cn.zenmerio.peixun.wspx.camera.DisplayUtil;
import cn.zenmerio.peixun.wspx.common.BaseActivity;
import cn.zenmerio.peixun.wspx.util.ToastUtil;
import cn.zenmerio.peixun.wspx.view.CameraSurfaceView;

public class FacePhotoTakeActivity extends BaseActivity implements CameraInterface.CameraTakePhotoCallback, View.OnClickListener {

    private static final String TAG = "FacePhotoTakeActivity";

    CameraSurfaceView surfaceView = null;
    ImageButton shutterBtn;
    private TextView tv_message;

    /**
     * Not used here except to be forwarded unchanged to the save screen.
     */
    private String tp_id, tp_code;

    public static final int AUTO_TAKE_PHOTO = 888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_photo_take);

        // Resets the static isFullScreen flag shared with VideoPlayActivity before this screen is
        // used.
        VideoPlayActivity.isFullScreen = false;

        Intent intent = getIntent();
        tp_id = intent.getStringExtra("tp_id");
        tp_code = intent.getStringExtra("tp_code");
        initUI();
        initViewParams();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //强制设为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initUI() {
        surfaceView = findViewById(R.id.camera_surfaceview);
        shutterBtn = findViewById(R.id.btn_shutter);
        tv_message = findViewById(R.id.tv_message);
        shutterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the shutter registers this activity as its listener, so any other id falls through
        // to default.
        switch (view.getId()) {
            case R.id.btn_shutter:
                tv_message.setText("拍照中...");
                // The status text is set first; the outcome arrives later through cameraTakePhoto.
                CameraInterface.getInstance().doTakePicture(this);
                break;

            default:
                break;
        }
    }

    private void initViewParams(){
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);

        //按 1:1.33 或 0.75:1 的比例设置预览尺寸
        int targetVideoHeight =(int)(p.y * 1.33);
        int targetVideoWidth = p.y;
        // Example with x 1080 and y 1920: 1920 * 1.33 gives 2553, which exceeds 1080, so height
        // becomes 1080 and width (int)(1080 * 0.75) = 810; otherwise width is y and height is y *
        // 1.33.
        if(targetVideoHeight > p.x){
            targetVideoHeight = p.x;
            targetVideoWidth = (int)(p.x * 0.75);
        }
        params.width = targetVideoWidth;
        params.height = targetVideoHeight;

        surfaceView.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void cameraTakePhoto(boolean isSuss, String filePath) {
        // On success this activity is not finished and stays beneath the save screen; on failure
        // the user stays here and can press the shutter again.
        if (isSuss) {
            ToastUtil.showShort(FacePhotoTakeActivity.this, "拍照成功");

            Intent intent = new Intent(FacePhotoTakeActivity.this, FacePhotoSaveActivity.class);
            intent.putExtra("tp_id", tp_id);
            intent.putExtra("tp_code", tp_code);
            intent.putExtra("filePath",filePath);
            startActivity(intent);
        } else {
            ToastUtil.showLong(FacePhotoTakeActivity.this, "拍照失败，请稍后再试");
        }
    }

    /**
     * Left empty so the back key cannot leave the capture screen.
     */
    @Override
    public void onBackPressed() {}
}
