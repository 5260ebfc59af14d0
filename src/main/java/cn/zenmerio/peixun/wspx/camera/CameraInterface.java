/*
 * Keeps one process-wide owner of the legacy android.hardware.Camera. CameraSurfaceView drives it:
 * each surface resize calls doStartPreview, and surface destruction calls doStopCamera.
 * doTakePicture reuses the remembered holder and rotation to restart the preview when one is not
 * running. It then saves the JPEG through FileUtil and reports the result to the callback. The
 * mCamera, isPreviewing, mHolder and mDisplayRotation fields link these calls; mCamera being null
 * means the camera is closed.
 */
package cn.zenmerio.peixun.wspx.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import cn.zenmerio.peixun.wspx.util.LogUtil;

public class CameraInterface {
    private static final String TAG = "CameraInterface";

    /**
     * Created lazily by getInstance, so every caller shares the same camera state.
     */
    private static CameraInterface mCameraInterface;

    private Camera mCamera;
    private int mCameraId;
    /**
     * True only between a startPreview call and the next doStopCamera, start of a new preview, or
     * taken picture.
     */
    private boolean isPreviewing = false;

    // CameraSurfaceView 给出的预览画面及屏幕旋转角度
    private SurfaceHolder mHolder;
    /**
     * Rotation in degrees (0, 90, 180 or 270), kept so doTakePicture can restart the preview with
     * the same orientation.
     */
    private int mDisplayRotation;

    // 拍照回调：result 是否成功，filePath 照片文件路径
    public interface CameraTakePhotoCallback {
        void cameraTakePhoto(boolean result, String filePath);
    }

    private CameraInterface() {
    }

    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    // 打开摄像头：优先前置摄像头，没有时用 0 号摄像头
    private void doOpenCamera() {
        // An already open camera is reused, so repeated surfaceChanged calls do not open it twice.
        if (mCamera != null) {
            return;
        }
        // Stays 0 when no camera reports a front facing, including when there are no cameras at
        // all. In that case Camera.open throws and the exception reaches doStartPreview's caller.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        mCamera = Camera.open(cameraId);
        mCameraId = cameraId;
        isPreviewing = false;
        LogUtil.v(TAG, "打开摄像头" + cameraId);
    }

    // 开始预览；holder 为空时只启动摄像头（不显示画面），displayRotation 为屏幕旋转角度
    public void doStartPreview(SurfaceHolder holder, int displayRotation) throws Exception {
        // Saved before opening so that a later doTakePicture can restart the preview with the same
        // surface and rotation.
        mHolder = holder;
        mDisplayRotation = displayRotation;
        doOpenCamera();
        // A running preview is stopped so the new surface and orientation take effect on a fresh
        // startPreview.
        if (isPreviewing) {
            mCamera.stopPreview();
            isPreviewing = false;
        }
        // With a null holder, orientation and display are left untouched and the preview starts
        // with no surface.
        if (holder != null) {
            setOrientation(displayRotation);
            mCamera.setPreviewDisplay(holder);
        }
        mCamera.startPreview();
        isPreviewing = true;
    }

    // 按屏幕方向设置预览画面和照片的旋转角度
    private void setOrientation(int displayRotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int pictureRotation;
        int displayOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor with orientation 270 at display rotation 90 gives
            // (270+90)%360 = 0 for the picture, and (360-0)%360 = 0 for the preview.
            pictureRotation = (info.orientation + displayRotation) % 360;
            displayOrientation = (360 - pictureRotation) % 360; // 前置摄像头预览为镜像
        } else {
            // Adding 360 keeps the value non-negative before the modulo. Example: a back sensor at
            // 90 with display rotation 270 gives (90-270+360)%360 = 180 for both preview and
            // picture.
            pictureRotation = (info.orientation - displayRotation + 360) % 360;
            displayOrientation = pictureRotation;
        }
        mCamera.setDisplayOrientation(displayOrientation);
        // The display orientation only affects the preview. The rotation set in the parameters is
        // what applies to the pictures takePicture returns.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(pictureRotation);
        mCamera.setParameters(parameters);
    }

    // 停止预览并释放摄像头
    public void doStopCamera() {
        // After this, a doTakePicture call restarts the camera with a null holder, that is, a
        // preview with no visible surface.
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        isPreviewing = false;
    }

    // 拍照：摄像头未打开时先打开并开始预览，照片保存为 jpg 文件后回调
    public void doTakePicture(final CameraTakePhotoCallback callback) {
        try {
            // The preview is stopped after every picture, so a second shot restarts it here first.
            if (!isPreviewing) {
                doStartPreview(mHolder, mDisplayRotation);
            }
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // 拍照后摄像头停止预览
                    isPreviewing = false;
                    // Empty data reports failure without writing any file.
                    if (data == null || data.length == 0) {
                        LogUtil.v(TAG, "照片数据为空");
                        callback.cameraTakePhoto(false, null);
                        return;
                    }
                    String filePath;
                    // A save failure is reported the same way as empty data: false with a null
                    // path.
                    try {
                        filePath = FileUtil.saveJpeg(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.cameraTakePhoto(false, null);
                        return;
                    }
                    LogUtil.v(TAG, "照片已保存：" + filePath);
                    callback.cameraTakePhoto(true, filePath);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.cameraTakePhoto(false, null);
        }
    }
}
