/*
 * Drives course study in Robolectric against the plans the server holds. openCourses logs in and
 * opens a plan's course list, and from there the tests reach the player, the viewer for finished
 * courses, the camera and the study log. Playback moves with the paused main looper's clock, so
 * idle(60000) advances a playing video by 60 s, while loading and uploads on real threads are
 * awaited with waitFor. reopenedRow rebuilds the list from its intent to read the progress the
 * server now reports. The main field keeps the MainActivity that openCourses opened, so a test can
 * go back to its plan list.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zenmerio.peixun.wspx.activity.CameraActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.activity.StudyLogActivity;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.activity.VideoListActivity;
import cn.zenmerio.peixun.wspx.activity.VideoPlayActivity;
import cn.zenmerio.peixun.wspx.activity.VideoViewActivity;

/** The course list of a plan, studying a course, viewing a finished course. */
public class CourseVideoTest extends AppTestBase {

    private static final String ZHAO_MIN = "420111199508194435";   // TP001: A01, A02 done, A03 at 50 %
    private static final String YANG_FAN = "330106199402287713";   // TP001: A02 at 40 %, 1 of 2 photos, Q04 open

    /**
     * Set by openCourses; only the study-log step reads it.
     */
    private MainActivity main;

    @Test
    public void courseListShowsProgressThumbnailsAndSpeaker() {
        VideoListActivity list = openCourses(ZHAO_MIN, 0);
        ListView lv = list.findViewById(R.id.id_video_listView);
        // Five courses. The list starts scrolled to the first unfinished one: A01 and A02 are
        // done, so position 2.
        assertEquals(5, lv.getCount());
        assertEquals(2, lv.getFirstVisiblePosition());   // the first unfinished course
        View a03 = row(lv, 2);
        assertEquals("[3]", text(a03, R.id.id_index));
        assertEquals("进度：50%", text(a03, R.id.id_studyPercent));
        assertEquals("00:02:00", text(a03, R.id.id_watchTime));
        assertEquals("开始学习", text(a03, R.id.btn_wsxx));
        View a04 = row(lv, 3);
        assertEquals("进度：未学习", text(a04, R.id.id_studyPercent));
        // A course not yet studied hides its watch time instead of showing zero.
        assertEquals(View.GONE, a04.findViewById(R.id.id_watchTime).getVisibility());
        View a01 = row(lv, 0);
        assertEquals("第一章  民用爆炸物品安全管理条例解读", text(a01, R.id.id_subject));
        assertEquals("进度：100%", text(a01, R.id.id_studyPercent));
        assertEquals("查    看", text(a01, R.id.btn_wsxx));
        assertEquals("2学时", text(a01, R.id.id_period));
        assertEquals("00:05:00", text(a01, R.id.id_totalTime));

        final ImageView icon = a01.findViewById(R.id.video_icon);
        // The thumbnail loads on a background thread, so the test waits for a bitmap to be set
        // before checking its width.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        assertEquals("陈国华", text(a01, R.id.id_speaker));
        // Tapping the speaker opens UrlDialogActivity. Its WebView loads the teacher page for the
        // course's t_id.
        a01.findViewById(R.id.id_speaker).performClick();
        UrlDialogActivity page = open(UrlDialogActivity.class);
        assertEquals("专家信息", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("studyTeacherView.do?action=show") && url.contains("t_id=T01"));
    }

    @Test
    public void endedPlanListsCoursesWithoutButtons() {
        // Plan row 1 has ended: nothing is scrolled to, and every row hides its button and shows a
        // state text instead.
        ListView lv = openCourses(ZHAO_MIN, 1).findViewById(R.id.id_video_listView);   // TP007, ended
        assertEquals(0, lv.getFirstVisiblePosition());
        assertEquals("<已完成>", text(row(lv, 0), R.id.id_state));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_wsxx).getVisibility());
        assertEquals("<培训已结束>", text(row(lv, 1), R.id.id_state));
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.btn_wsxx).getVisibility());
    }

    @Test
    public void studyingSavesProgressTakesPhotoAndAsksQuestion() {
        VideoListActivity list = openCourses(YANG_FAN, 0);
        row((ListView) list.findViewById(R.id.id_video_listView), 1).findViewById(R.id.btn_wsxx).performClick();
        VideoPlayActivity play = open(VideoPlayActivity.class);
        final TextView position = play.findViewById(R.id.tv_position);
        // The player resumes at the saved 72 s, and waitFor covers loading the video.
        waitFor(() -> "01:12".equals(position.getText().toString()));   // from the saved 72 s
        assertEquals("03:00", text(play.getWindow().getDecorView(), R.id.tv_duration));

        // Of the 60 s idled, only 48 play, 72 to 120 s, two thirds of 180 s. Then the player
        // pauses for the photo, so the position stays at 02:00.
        idle(60000);   // at 120 s (2/3) the second photo is due: paused, progress saved
        assertEquals("02:00", position.getText().toString());
        Intent shot = nextStarted();
        assertEquals(CameraActivity.class.getName(), shot.getComponent().getClassName());
        // The camera is built from the very intent the player started, and its result is handed
        // back to the player by hand, as the framework would do.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shot).setup().get();
        waitFor(camera::isFinishing);   // the countdown takes the picture
        shadowOf(play).receiveResult(shot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("照片上传成功！", lastToast());
        View a02 = reopenedRow(list, 1);
        // 120 of 180 s is 66.7 %, shown as 66, so the percentage is cut off, not rounded.
        assertEquals("进度：66%", text(a02, R.id.id_studyPercent));
        assertEquals("00:02:00", text(a02, R.id.id_watchTime));

        // 61 s more covers the remaining 60 s to the end at 180 s.
        idle(61000);   // played to the end: the open question is asked
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The question's number, count and text are all in the custom title view, not in the
        // dialog message.
        String title = ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
        assertEquals("第1题（共1题）\n爆破作业单位变更资质等级应当如何办理？", title);
        assertEquals("A、向原发证机关申请变更", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog.getListView()).performItemClick(0);
        assertEquals("回答正确", lastToast());
        a02 = reopenedRow(list, 1);
        // After the answer the course counts as finished: 100 %, the full 3 minutes, and the view
        // button.
        assertEquals("进度：100%", text(a02, R.id.id_studyPercent));
        assertEquals("00:03:00", text(a02, R.id.id_watchTime));
        assertEquals("查    看", text(a02, R.id.btn_wsxx));

        // btn_xxrz on the plan row opens that plan's study log, whose first row is the course just
        // studied.
        row((ListView) main.findViewById(R.id.id_plan_listView), 0).findViewById(R.id.btn_xxrz).performClick();
        View log = row((ListView) open(StudyLogActivity.class).findViewById(R.id.lv_study_log), 0);
        assertEquals("爆破作业单位资质管理", text(log, R.id.tv_subject));
        // Two photos: the one taken before this test and the one taken above.
        assertEquals("拍照次数：2", text(log, R.id.tv_photo_num));
    }

    /**
     * Hiding and showing the camera again must not add a second countdown. The countdown runs by
     * wall-clock time, so the test sleeps in real time and then drains what was posted. A doubled
     * timer would have ticked more often in the 2.5 s.
     */
    @Test
    public void cameraShownAgainCountsDownOnceASecond() throws Exception {
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        camera.pause().stop().restart().resume();   // hidden and shown again
        Thread.sleep(2500);
        idle(0);
        assertEquals("7", text(camera.get().getWindow().getDecorView(), R.id.tv_time));
        // Destroying the camera stops its countdown, so it cannot post into later tests.
        camera.pause().stop().destroy();
    }

    @Test
    public void progressIsSavedEvery30SecondsAndOnLeavingThePlayer() {
        VideoListActivity list = openCourses(YANG_FAN, 0);
        row((ListView) list.findViewById(R.id.id_video_listView), 2).findViewById(R.id.btn_wsxx).performClick();
        // Starting a course not yet studied creates its study record before the player opens.
        Intent start = nextStarted();   // A03, not studied yet: its record is created
        assertEquals(VideoPlayActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, start).setup();
        final View bar = player.get().getWindow().getDecorView();
        // The duration text appears once the video is loaded: 04:00, that is 240 s.
        waitFor(() -> "04:00".equals(text(bar, R.id.tv_duration)));
        idle(35000);
        View a03 = reopenedRow(list, 2);
        // 30 of 240 s is 12.5 %, shown as 12. The save at 30 s is the last one within the 35 s
        // idled.
        assertEquals("进度：12%", text(a03, R.id.id_studyPercent));   // saved at 30 s
        assertEquals("00:00:30", text(a03, R.id.id_watchTime));

        // Pausing saves the current 35 s. The idles give the save time to finish before the list
        // is read again.
        player.pause();   // the user leaves: paused and saved
        idle(100);
        player.stop();
        idle(5000);
        assertEquals("00:00:35", text(reopenedRow(list, 2), R.id.id_watchTime));
        // After returning, the player plays on from 35 s. Five more seconds bring the seek bar,
        // counted in milliseconds, to about 40000.
        player.restart().start().resume();   // back again: it plays on
        idle(5000);
        int played = ((SeekBar) bar.findViewById(R.id.seekbar_progress)).getProgress();
        assertTrue(String.valueOf(played), played >= 39000 && played <= 40000);
    }

    @Test
    public void finishedCoursePlaysAndSwitchesFullScreen() {
        VideoListActivity list = openCourses(ZHAO_MIN, 0);
        row((ListView) list.findViewById(R.id.id_video_listView), 0).findViewById(R.id.btn_wsxx).performClick();
        VideoViewActivity view = open(VideoViewActivity.class);
        View bar = view.getWindow().getDecorView();
        assertEquals("民用爆炸物品安全管理条例解读", text(bar, R.id.tv_top_title));
        waitFor(() -> "05:00".equals(text(bar, R.id.tv_duration)));
        // The seek bar is refreshed only once a second, so after 10 s it may lag up to a second:
        // 9000 to 10000 ms.
        idle(10000);   // it plays by the clock (the controller refreshes once a second)
        int played = ((SeekBar) bar.findViewById(R.id.seekbar_progress)).getProgress();
        assertTrue(String.valueOf(played), played >= 9000 && played <= 10000);

        ImageButton screen = view.findViewById(R.id.ibtn_screen_control);
        // The viewer opens in full screen. Each tap toggles it, and every check covers the static
        // flag, the icon, the orientation and the controller's holder.
        assertFullScreen(view, screen, true);   // opens in full screen
        screen.performClick();
        assertFullScreen(view, screen, false);
        screen.performClick();
        assertFullScreen(view, screen, true);
    }

    private static void assertFullScreen(Activity view, ImageButton screen, boolean full) {
        assertEquals(full, VideoViewActivity.isFullScreen);
        assertEquals(full ? R.drawable.btn_to_mini : R.drawable.btn_to_fullscreen,
                shadowOf(screen.getBackground()).getCreatedFromResId());
        assertEquals(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                view.getRequestedOrientation());
        int holder = full ? R.id.rl_fullscreen_controller : R.id.rl_normalscreen_controller;
        // The controller bar is moved between two holders, so its parent shows which screen mode
        // is in effect.
        assertEquals(holder, ((View) view.findViewById(R.id.media_controller_bar).getParent()).getId());
    }

    /** The row of the course list opened again (as the user does on coming back). */
    private View reopenedRow(VideoListActivity list, int position) {
        // A new list built from the same intent loads its data again, the way it does when the
        // user comes back to it.
        VideoListActivity again = Robolectric.buildActivity(VideoListActivity.class, list.getIntent()).setup().get();
        idle(100);
        return row((ListView) again.findViewById(R.id.id_video_listView), position);
    }

    /** Logs in, opens the plan's course list from the given plan row of the main screen. */
    private VideoListActivity openCourses(String user, int planRow) {
        // Granting these permissions up front keeps the app from starting a permission request
        // instead of the next screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the user taps through the screens: the window is in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        startApp(user, "123456");
        main = open(MainActivity.class);
        // Lets the plan list finish loading before a row is read.
        idle(100);
        row((ListView) main.findViewById(R.id.id_plan_listView), planRow).findViewById(R.id.btn_wsxx).performClick();
        VideoListActivity list = open(VideoListActivity.class);
        idle(100);
        return list;
    }

    /** The shown row of the list at the position, scrolled to when needed. */
    private View row(ListView lv, int position) {
        if (position < lv.getFirstVisiblePosition() || position > lv.getLastVisiblePosition()) {
            lv.setSelection(position);
            idle(100);
        }
        // getChildAt counts only the shown rows, so the index is the position minus the first
        // visible position; for example, position 3 with position 2 first visible is child 1.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }
}
