/*
 * Checks the face photo that plan TP003 needs before study, from the shutter to the server. One
 * test takes the photo, checks how it is scaled on screen, shows that cancelling the confirm
 * dialog sends nothing, then submits it. After submission, the plan's study button opens the
 * course list instead of asking for a photo.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.zenmerio.peixun.wspx.activity.FacePhotoSaveActivity;
import cn.zenmerio.peixun.wspx.activity.FacePhotoTakeActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.activity.VideoListActivity;

/** The face photo of a plan that needs one (陈静, TP003). */
public class FacePhotoTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w240dp-xhdpi")
    public void photoIsTakenShownAndStored() {
        // Camera and storage are granted up front so the take screen can use the camera.
        TrainPlanRowTest.grantCameraAndStorage();
        startApp("510104199206154421", "123456");
        MainActivity main = open(MainActivity.class);
        TrainPlanRowTest.row(main, "TP003").findViewById(R.id.btn_wsxx).performClick();
        // Confirms the dialog that the study button shows for a plan needing a photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        FacePhotoTakeActivity take = open(FacePhotoTakeActivity.class);
        take.findViewById(R.id.btn_shutter).performClick();
        assertEquals("拍照成功", lastToast());
        FacePhotoSaveActivity save = open(FacePhotoSaveActivity.class);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) save.findViewById(R.id.imageView1)).getDrawable();
        assertNotNull(shown);
        assertEquals(480, shown.getBitmap().getWidth());   // the 320 px photo at 2x, within the 480 px screen
        // The bitmap is 4:3, so 480 px wide means about 360 px high.
        assertEquals(4 / 3f, shown.getBitmap().getWidth() / (float) shown.getBitmap().getHeight(), 0.01f);

        // 取消 in the confirm dialog sends nothing
        save.findViewById(R.id.btn_tj).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // Cancelling starts nothing and leaves the save screen open.
        assertNull(nextStarted());
        save.findViewById(R.id.btn_tj).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("提交照片成功！", lastToast());

        // back at the plan list, the server no longer asks for a photo: study opens the course list
        main = open(MainActivity.class);
        TrainPlanRowTest.row(main, "TP003").findViewById(R.id.btn_wsxx).performClick();
        // Studying now opens the course list with no photo step.
        open(VideoListActivity.class);
    }
}
