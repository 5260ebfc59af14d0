// Camera stand-in for the tests: a Robolectric shadow of android.hardware.Camera (the device).
// Robolectric's own ShadowCamera hands takePicture an empty picture; this one describes a device
// with one front-facing camera whose pictures are a generated plain JPEG frame (320x240, one colour).
// Register it in src/test/resources/robolectric.properties: shadows=cn.zenmerio.peixun.wspx.stub.CameraShadow
package cn.zenmerio.peixun.wspx.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(value = Camera.class)
public class CameraShadow extends ShadowCamera {

    private static final int FRAME_WIDTH = 320;
    private static final int FRAME_HEIGHT = 240;
    private static final int FRAME_COLOR = Color.rgb(90, 140, 200);

    @RealObject
    private Camera camera;

    // one camera, front-facing, sensor mounted like a phone's front camera
    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        cameraInfo.orientation = 270;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // like the device, taking a picture stops the preview; the app asks only for the JPEG
        stopPreview();
        jpeg.onPictureTaken(frame(), camera);
    }

    private static byte[] frame() {
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
