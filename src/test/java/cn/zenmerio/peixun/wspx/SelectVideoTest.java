/*
 * Tests the course-selection screen for plan TP002: the rules shown on opening, the refusal toasts
 * for each broken rule, a valid choice that the server stores, the speaker page, and a lost
 * session. openSelection logs in and builds SelectVideoActivity directly with the intent extras
 * the plan row would pass. Rows come from the adapter once, and click toggles their checkboxes by
 * position.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.activity.SelectVideoActivity;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.activity.VideoListActivity;

/**
 * Course selection (黄磊, TP002: 法律法规 >= 2, 爆破理论 >= 2, 6 hours in all; courses A01..A08 of
 * 2,1,2,2,2,1,1,1 hours in groups 01,01,02,02,03,03,04,04); also the speaker page.
 */
public class SelectVideoTest extends AppTestBase {

    /**
     * The user whose plan TP002 asks for course selection.
     */
    private static final String USER = "210102199311301258";

    @Test
    public void validChoiceIsStoredAndListedForStudy() {
        // Camera and storage are granted so later study screens can open.
        TrainPlanRowTest.grantCameraAndStorage();
        startApp(USER, "123456");
        MainActivity main = open(MainActivity.class);
        TrainPlanRowTest.row(main, "TP002").findViewById(R.id.btn_kcxz).performClick();
        SelectVideoActivity select = open(SelectVideoActivity.class);
        assertEquals("学员需完成6学时学习，其中法律法规必选2学时、爆破理论必选2学时，另外2学时自主选择。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        View[] rows = rows(select);
        assertEquals(8, rows.length);
        // Three groups are covered: A01 is group 01 and 法律法规, A03 is group 02 and 爆破理论, and A05 is
        // group 03, each 2 hours, giving the required 6.
        click(rows, 0, 2, 4); // A01 + A03 + A05: 2 + 2 + 2 hours
        // The total counts courses (讲), not hours.
        assertEquals("3讲", text(select, R.id.tv_totalNum));
        select.findViewById(R.id.btn_queding).performClick();
        // Positive confirms the choice, and after the success alert, neutral closes it.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("操作成功！请继续进行网上学习。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        button(DialogInterface.BUTTON_NEUTRAL);

        // the plan no longer asks for a selection and lists the chosen courses
        View row = TrainPlanRowTest.row(open(MainActivity.class), "TP002");
        // With the choice stored, the plan hides its course-selection button.
        assertEquals(View.GONE, row.findViewById(R.id.btn_kcxz).getVisibility());
        row.findViewById(R.id.btn_wsxx).performClick();
        ListView list = open(VideoListActivity.class).findViewById(R.id.id_video_listView);
        String[] expected = {"第一章  民用爆炸物品安全管理条例解读", "第二章  爆破器材基础知识", "第三章  爆破作业现场安全管理"};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // The study list holds the three chosen courses in order.
            assertEquals(expected[i], text(list.getAdapter().getView(i, null, list), R.id.id_subject));
        }
    }

    @Test
    public void choicesBreakingARuleAreRefused() {
        SelectVideoActivity select = openSelection();
        View[] rows = rows(select);
        View submit = select.findViewById(R.id.btn_queding);
        submit.performClick();
        // Submitting with nothing ticked is checked first.
        assertEquals("请先选择视频！", lastToast());
        // Ticks A03, A04 and A05: 6 hours, but none from group 01.
        click(rows, 2, 3, 4); // no 法律法规
        submit.performClick();
        assertEquals("法律法规至少选择2学时，请重新选择！", lastToast());
        // Rows 2 and 3 untick A03 and A04, and rows 0 and 1 tick A01 and A02, leaving A01, A02 and
        // A05 with none from group 02.
        click(rows, 2, 3, 0, 1); // A01 A02 A05: no 爆破理论
        submit.performClick();
        assertEquals("爆破理论至少选择2学时，请重新选择！", lastToast());
        // Unticks A05 and ticks A03: A01, A02 and A03 meet both group rules but make 2 + 1 + 2 = 5
        // hours, so only the total rule fails.
        click(rows, 4, 2); // A01 A02 A03: 5 hours
        submit.performClick();
        assertEquals("请选择6学时视频进行学习！", lastToast());

        CheckBox all = select.findViewById(R.id.cb_selectAll);
        all.performClick();
        // Select-all ticks all eight courses, 2+1+2+2+2+1+1+1 = 12 hours.
        assertEquals("8讲", text(select, R.id.tv_totalNum));
        // Rows are rebuilt here so they show the state that select-all set.
        for (View row : rows(select)) {
            assertTrue(((CheckBox) row.findViewById(R.id.id_myCheckBox)).isChecked());
        }
        submit.performClick(); // 12 hours
        assertEquals("总共只能选择6学时，请重新选择！如想学习更多视频，请点击电脑端的“提升学习”菜单进行购买。", lastToast());
        // Unticking A02 leaves 7 courses, 12 - 1 = 11 hours, which is still over 6.
        click(rows(select), 1); // all but A02: 11 hours
        assertEquals("7讲", text(select, R.id.tv_totalNum));
        submit.performClick();
        assertEquals("总共只能选择6学时，请重新选择！如想学习更多视频，请点击电脑端的“提升学习”菜单进行购买。", lastToast());
        // Clicking select-all again unticks every row.
        all.performClick();
        assertEquals("0讲", text(select, R.id.tv_totalNum));
        for (View row : rows(select)) {
            assertTrue(!((CheckBox) row.findViewById(R.id.id_myCheckBox)).isChecked());
        }
    }

    @Test
    public void speakerNameOpensTheSpeakerPage() throws Exception {
        View[] rows = rows(openSelection());
        // Clicking a course without a speaker starts nothing.
        rows[6].findViewById(R.id.id_speaker).performClick(); // A07 has no speaker
        assertNull(nextStarted());
        assertEquals("陈国华", text(rows[0], R.id.id_speaker));
        rows[0].findViewById(R.id.id_speaker).performClick();
        UrlDialogActivity page = open(UrlDialogActivity.class);
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.endsWith("studyTeacherView.do?action=show&isFromApp=1&t_id=T01"));
        assertEquals("专家信息", text(page, R.id.tv_title));
        // The WebView loads exactly the URL that the intent carries.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Fetches the speaker page from the server to check that it names the speaker and the
        // course.
        String html = TrainPlanRowTest.get(url);
        assertTrue(html, html.contains("陈国华") && html.contains("民用爆炸物品安全管理条例解读"));
    }

    @Test
    public void lostSessionShowsTheTipsAndNoRules() {
        startApp(USER, "123456");
        // Takes MainActivity's start from the queue without opening it.
        nextStarted();
        // The server no longer knows the session.
        newSession();   // the server no longer knows the session
        openSelectionOfTP002();
        assertEquals("登录超时，请重新登录", lastToast());
        // The latest alert is the closed progress dialog, so the rules alert never appeared.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());   // the progress dialog, not the rules
    }

    /** Logs in and opens the selection of TP002 with the intent the plan row builds. */
    private SelectVideoActivity openSelection() {
        startApp(USER, "123456");
        // Leaves MainActivity unopened and takes its intent off the queue, so later nextStarted
        // calls see only this screen's intents.
        nextStarted(); // MainActivity, not opened
        return openSelectionOfTP002();
    }

    private SelectVideoActivity openSelectionOfTP002() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class);
        intent.putExtra("tp_id", "TP002");
        intent.putExtra("tp_code", "5b7d3e11");
        // The extras are the plan id and its code that the plan row would pass.
        return Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
    }

    private static View[] rows(SelectVideoActivity select) {
        ListView list = select.findViewById(R.id.id_video_listView);
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Rows are built once with no convertView, and click later acts on these views.
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        return rows;
    }

    private static void click(View[] rows, int... positions) {
        for (int p : positions) {
            // Each click toggles the checkbox, so a row listed twice across calls is ticked and
            // then unticked.
            rows[p].findViewById(R.id.id_myCheckBox).performClick();
        }
    }

    private void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idles 100 ms so the posted click and the next dialog are handled before returning.
        idle(100);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
