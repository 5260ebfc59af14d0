/*
 * Drives the extra-course screens end to end under Robolectric, with each test logging in as its
 * own user and reaching the extra-course list through openList. Rows are read by asking the list
 * adapter for fresh views and joining subject, state and button text, so one string compares a
 * whole list. The list test follows each state's button and long-press menu, and the two delete
 * paths both end in confirmAndReload, which reopens the list. The purchase test goes from the buy
 * dialog through video selection to ChargeActivity, then asks the server which records carry the
 * addTime that the charge intent was given.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.zenmerio.peixun.wspx.activity.ChargeActivity;
import cn.zenmerio.peixun.wspx.activity.ExtraSelectVideoActivity;
import cn.zenmerio.peixun.wspx.activity.ExtraStudyListActivity;
import cn.zenmerio.peixun.wspx.activity.ExtraStudyPlayActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.activity.SetActivity;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.util.Constant;
import cn.zenmerio.peixun.wspx.util.HttpUtil;

/** The extra-course list, buying extra courses and studying an extra course. */
public class ExtraStudyTest extends AppTestBase {

    @Test
    public void listShowsStatesAndLongPressViewsDeletesAndDropsPayment() {
        Activity list = openList("370102199012245526");
        // Seven rows cover five states, and the button label follows the state: 待缴费 gives 缴费登记,
        // 待支付 gives 支付, 待确认 and 已过期 give 查看信息, and 已缴费 gives 开始学习.
        assertEquals("[第五章  拆除爆破安全|待缴费|缴费登记, 第五章  爆破振动监测|待缴费|缴费登记, 第六章  爆破器材新技术|待支付|支    付, "
                + "第六章  水下爆破|待支付|支    付, 第五章  城市控制爆破|待确认|查看信息, 第六章  新版爆破安全规程要点|已缴费|开始学习, "
                + "第五章  精细爆破技术|已过期|查看信息]", rows(list).toString());
        // The first 待缴费 row passes its record id to the next screen as fk_id.
        row(list, 0).findViewById(R.id.btn_wsxx).performClick();
        assertEquals("ES0902", nextStarted().getStringExtra("fk_id"));
        // The 已过期 row (position 6) opens a page whose URL ends with that record's es_id and
        // es_code query.
        row(list, 6).findViewById(R.id.btn_wsxx).performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("es_id=ES0905&es_code=u4i5o6"));

        longPress(list, 5); // paid: view only
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        // The single item is the view action, and it opens UrlDialogActivity for the paid row,
        // ES0903.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(open(UrlDialogActivity.class).getIntent().getStringExtra("url").contains("es_id=ES0903&"));

        longPress(list, 1); // awaiting registration: view / delete
        // Item 1 is delete on this row, 第五章 爆破振动监测.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        list = confirmAndReload();
        // Seven rows become six and row 0 is untouched, so the row deleted was position 1, and the
        // old 待支付 row at position 2 moves up to position 1.
        assertEquals(6, rows(list).size());
        assertEquals("第五章  拆除爆破安全|待缴费|缴费登记", rows(list).get(0));

        longPress(list, 1); // awaiting WX payment: view / delete payment info
        assertEquals("删除缴费信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        list = confirmAndReload();
        // Deleting the payment info keeps the course but sends it back to 待缴费 with the 缴费登记
        // button, rather than removing the row.
        assertEquals("第六章  爆破器材新技术|待缴费|缴费登记", rows(list).get(1));
    }

    @Test
    public void emptyListShowsDialog() {
        // This user owns no extra courses, so the list is empty and an alert explains how to buy
        // some.
        Activity list = openList("140105199208123318");
        assertEquals(0, rows(list).size());
        assertEquals("当前没有可学习的课程，如想学习更多视频，请点击右上角的按钮进行购买。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buyingCoursesOpensChargeWithTheirAddTime() throws Exception {
        Activity list = openList("610103199607083347");
        // The top-right button opens a dialog of course categories, and the chosen category then
        // shows a tips dialog before selection starts.
        list.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bpgcjsry).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tips.findViewById(R.id.tv_tips1)).getText().toString().contains("面向爆破工程技术人员"));
        tips.findViewById(R.id.btn_confirm).performClick();
        ExtraSelectVideoActivity select = open(ExtraSelectVideoActivity.class);
        assertEquals("[第五章  精细爆破技术, 第五章  城市控制爆破, 第六章  水下爆破, 第六章  爆破测量与放样]", subjects(select).toString());

        row(select, 0).findViewById(R.id.id_speaker).performClick();
        // Row 0's speaker opens a page for speaker T02.
        assertTrue(nextStarted().getStringExtra("url").endsWith("t_id=T02"));
        // a recycled row of a course without speaker id must not open the previous course's speaker
        ListView lv = select.findViewById(R.id.id_video_listView);
        // Passing row 0's view as convertView for position 3 makes the adapter reuse it, the way a
        // scrolling list does.
        View recycled = lv.getAdapter().getView(3, lv.getAdapter().getView(0, null, lv), lv);
        // Drains every intent started so far, so the assertNull below sees only what the recycled
        // row's click starts.
        while (nextStarted() != null) {
        }
        recycled.findViewById(R.id.id_speaker).performClick();
        assertNull(nextStarted());

        select.findViewById(R.id.btn_queding).performClick();
        // Submitting with nothing ticked is refused by a toast before any dialog appears.
        assertEquals("请先选择视频！", lastToast());
        // Ticks rows 2 and 3, 第六章 水下爆破 and 第六章 爆破测量与放样.
        row(select, 2).findViewById(R.id.id_myCheckBox).performClick();
        row(select, 3).findViewById(R.id.id_myCheckBox).performClick();
        select.findViewById(R.id.btn_queding).performClick();
        // Positive confirms the purchase, and neutral acknowledges the result alert, after which
        // ChargeActivity is started.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent charge = nextStarted();
        assertEquals(ChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals("ES", charge.getStringExtra("type"));

        Map<String, String> params = new HashMap<>();
        params.put("action", "list");
        // Reads the user's extra-course records straight from the server with action=list.
        JSONArray bought = new JSONObject(HttpUtil.postRequest(Constant.BASE_URL + "extraStudyList.do", params)).getJSONArray("dataList");
        List<String> stored = new ArrayList<>();
        for (int i = 0; i < bought.length(); i++) {
            JSONObject es = bought.getJSONObject(i);
            // Matching the addTime given to ChargeActivity keeps only this purchase, because the
            // user also owns older records.
            if (es.getString("addTime").equals(charge.getStringExtra("addTime"))) {
                stored.add(es.getString("es_ov_subject") + "|" + es.getInt("state"));
            }
        }
        // The server stores the subjects without the chapter prefix, and both new records have
        // state 0.
        assertEquals("[水下爆破|0, 爆破测量与放样|0]", stored.toString());
    }

    @Test
    public void studyingPlaysFromLastProgressAndRecordsIt() throws Exception {
        Activity list = openList("230102198708219951");
        // Row 0 is paid, so its button starts playback.
        assertEquals("第五章  精细爆破技术|已缴费|开始学习", rows(list).get(0));
        row(list, 0).findViewById(R.id.btn_wsxx).performClick();
        ExtraStudyPlayActivity play = open(ExtraStudyPlayActivity.class);
        TextView position = play.findViewById(R.id.tv_position);
        // Polls for at most 100 rounds of 100 ms, idling the main looper each round, until the
        // duration label shows 05:20, which means the video has loaded.
        for (int i = 0; i < 100 && !"05:20".equals(((TextView) play.findViewById(R.id.tv_duration)).getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Playback resumes at 01:00 rather than at the start.
        assertEquals("01:00", position.getText().toString());
        // Lets 31 s of playback time pass, and the watch record is expected to be saved within it.
        idle(31000);

        list.finish();
        // A new list reads the saved progress back from the server.
        list = openList("230102198708219951");
        String watched = ((TextView) row(list, 0).findViewById(R.id.id_watchTime)).getText().toString();
        // The watch time begins with today's date in yyyy-MM-dd form.
        assertTrue(watched, watched.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        row(list, 0).findViewById(R.id.btn_wsxx).performClick();
        // The 01:00 start is 60 s, so 31 s more gives about 91, hence at least 90.
        assertTrue(Integer.parseInt(nextStarted().getStringExtra("es_lastWatchProgress")) >= 90);
    }

    /** Welcome -> MainActivity -> settings -> extra courses. */
    private Activity openList(String user) {
        // Every test user shares the password 123456.
        startApp(user, "123456");
        open(MainActivity.class).findViewById(R.id.right_btn).performClick();
        open(SetActivity.class).findViewById(R.id.tv_tsxx).performClick();
        return open(ExtraStudyListActivity.class);
    }

    private View row(Activity a, int i) {
        ListView lv = a.findViewById(R.id.id_video_listView);
        // A null convertView makes each call build a new row from the adapter's current data, so
        // no earlier view is reused.
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Each entry is subject|state|button text, one per adapter position.
     */
    private List<String> rows(Activity list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) list.findViewById(R.id.id_video_listView)).getCount(); i++) {
            View r = row(list, i);
            rows.add(text(r, R.id.id_subject) + "|" + text(r, R.id.id_state) + "|" + text(r, R.id.btn_wsxx));
        }
        return rows;
    }

    private List<String> subjects(Activity select) {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < ((ListView) select.findViewById(R.id.id_video_listView)).getCount(); i++) {
            subjects.add(text(row(select, i), R.id.id_subject));
        }
        return subjects;
    }

    private void longPress(Activity list, int i) {
        ListView lv = list.findViewById(R.id.id_video_listView);
        // Calls the listener directly with the freshly built row, passing i as both position and
        // id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, i), i, i);
    }

    /** Presses a button of the latest alert dialog (its click is posted to the main looper). */
    private void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs the posted click, so the dialog the click opens exists once press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the delete, acknowledges "删除成功！" and opens the reloaded list. */
    private Activity confirmAndReload() {
        press(DialogInterface.BUTTON_POSITIVE);
        // The deletion has to succeed before the list is reopened.
        assertEquals("删除成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        return open(ExtraStudyListActivity.class);
    }
}
