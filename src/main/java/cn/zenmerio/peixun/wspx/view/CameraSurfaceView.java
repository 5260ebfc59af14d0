/*
 * Links the SurfaceHolder lifecycle to the CameraInterface singleton. Each surfaceChanged restarts
 * the preview with the current display rotation, and surfaceDestroyed stops and releases the
 * camera.
 */
package cn.zenmerio.peixun.wspx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import cn.zenmerio.peixun.wspx.camera.CameraInterface;

// 摄像头预览画面：尺寸确定后打开摄像头并开始预览，销毁时关闭摄像头
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering this view as the holder callback is what starts and stops the camera;
        // without it no preview runs.
        getHolder().addCallback(this);
    }

    /**
     * Left empty because surfaceChanged always follows creation and carries the size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int displayRotation = wm.getDefaultDisplay().getRotation() * 90;   // Surface.ROTATION_0..270 为 0..3
        try {
            // Errors such as a camera that cannot be opened are only printed, and the surface
            // stays blank.
            CameraInterface.getInstance().doStartPreview(holder, displayRotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().doStopCamera();
    }
}
