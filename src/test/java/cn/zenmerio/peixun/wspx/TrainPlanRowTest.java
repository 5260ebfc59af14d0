/*
 * Checks what each button of a plan row in MainActivity does, using one trainee whose plans cover
 * each state. row finds a plan by tp_id in the list adapter and builds a fresh view for it, so
 * each click goes to a newly bound row. main logs in and consumes the permission request that
 * MainActivity starts, so nextStarted later sees only the row actions. Started screens are checked
 * by class and by the tp_id and tp_code extras. The plan info page is checked in its WebView and
 * by fetching its url over HTTP with get.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.zenmerio.peixun.wspx.activity.FacePhotoTakeActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.activity.SelectVideoActivity;
import cn.zenmerio.peixun.wspx.activity.StudyLogActivity;
import cn.zenmerio.peixun.wspx.activity.UrlDialogActivity;
import cn.zenmerio.peixun.wspx.activity.VideoListActivity;
import cn.zenmerio.peixun.wspx.bean.TrainPlan;

/** The actions of a plan row in MainActivity (刘洋, one plan per state), including the plan info page. */
public class TrainPlanRowTest extends AppTestBase {

    /**
     * The action Robolectric records when an activity requests runtime permissions.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    private MainActivity main() {
        startApp("440106198912086642", "123456");
        MainActivity main = open(MainActivity.class);
        // Consumes MainActivity's permission request, so tests that call main() start with no
        // pending intent.
        assertEquals(PERMISSION_REQUEST, nextStarted().getAction()); // MainActivity asks at start
        return main;
    }

    /** The row of the given plan as the plan list builds it. */
    static View row(Activity main, String tpId) {
        ListView list = main.findViewById(R.id.id_plan_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tpId.equals(((TrainPlan) list.getAdapter().getItem(i)).getTp_id())) {
                // Builds a new view for the matching item; the ListView's on-screen children are
                // not used.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // A plan missing from the list fails the test instead of returning null.
        throw new AssertionError("no row for " + tpId);
    }

    static void grantCameraAndStorage() {
        // Grants at application level through the shadow, so later permission checks by the app
        // see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Asserts that the next started activity is the given screen for the given plan. */
    private void assertStarted(Class<?> type, String tpId, String tpCode) {
        // A null intent fails with a NullPointerException rather than an assertion.
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(tpId, intent.getStringExtra("tp_id"));
        assertEquals(tpCode, intent.getStringExtra("tp_code"));
    }

    @Test
    public void rowActionsOpenTheirScreens() throws Exception {
        MainActivity main = main();
        // without the camera permission, study asks for it and opens nothing
        row(main, "TP008").findViewById(R.id.btn_wsxx).performClick();
        // No activity was started; the permission request itself was already consumed in main().
        assertNull(nextStarted());
        grantCameraAndStorage();

        // The row is rebuilt after the grant.
        View study = row(main, "TP008");
        // A plain plan hides the course-selection button and studies through 网上学习.
        assertEquals(View.GONE, study.findViewById(R.id.btn_kcxz).getVisibility());
        study.findViewById(R.id.btn_wsxx).performClick();
        assertStarted(VideoListActivity.class, "TP008", "b6c0e8d5");
        study.findViewById(R.id.btn_xxrz).performClick();
        assertStarted(StudyLogActivity.class, "TP008", "b6c0e8d5");

        // a plan that needs a face photo: the tips dialog, whose confirm opens the camera
        row(main, "TP001").findViewById(R.id.btn_wsxx).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        // The dialog alone is shown; the camera starts only after confirm.
        assertNull(nextStarted());
        tips.findViewById(R.id.btn_confirm).performClick();
        assertStarted(FacePhotoTakeActivity.class, "TP001", "c9e1a2f0");

        // a plan that needs course selection shows 课程选择 instead of 网上学习
        View select = row(main, "TP002");
        assertEquals(View.GONE, select.findViewById(R.id.btn_wsxx).getVisibility());
        select.findViewById(R.id.btn_kcxz).performClick();
        assertStarted(SelectVideoActivity.class, "TP002", "5b7d3e11");

        // the date text opens the plan info page
        TextView date = row(main, "TP008").findViewById(R.id.id_train_plan_date);
        // The date text shows the plan's start and end joined by " ~ ".
        assertEquals("2025-07-01 ~ 2035-12-31", date.getText().toString());
        date.performClick();
        UrlDialogActivity info = open(UrlDialogActivity.class);
        String url = info.getIntent().getStringExtra("url");
        // The url must carry the plan's id and code and the isFromApp flag.
        assertTrue(url, url.contains("trainPlanView.do?action=query&isFromApp=1&tp_id=TP008&tp_code=b6c0e8d5"));
        assertEquals("培训计划信息", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        // The WebView must have loaded exactly the url passed in the intent.
        assertEquals(url, shadowOf((WebView) info.findViewById(R.id.web_view)).getLastLoadedUrl());
        String page = get(url);
        // The page is fetched for real from the server, so its content is checked beyond the url.
        assertTrue(page, page.contains("<html>") && page.contains("第2025007期") && page.contains("省爆破行业协会"));
        info.findViewById(R.id.btn_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void plansNotPayableShowTheirStateToasts() {
        MainActivity main = main();
        grantCameraAndStorage();
        row(main, "TP004").findViewById(R.id.btn_wsxx).performClick();
        assertEquals("抱歉，缴费信息待确认中，暂不能进行网上学习。", lastToast());
        row(main, "TP005").findViewById(R.id.btn_wsxx).performClick();
        assertEquals("抱歉，培训单位或学员未进行缴费登记，暂不能进行网上学习。", lastToast());
        row(main, "TP006").findViewById(R.id.btn_wsxx).performClick();
        assertEquals("抱歉，培训单位未进行缴费登记，暂不能进行网上学习。", lastToast());
        // None of the three refused plans started a screen.
        assertNull(nextStarted());
    }

    /** The page the server answers for the url, as text. */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Anything but 200 or a non-HTML type fails before the body is read.
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the stream in 4096-byte chunks until read reports end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded as GBK; with another charset the Chinese text checked by the caller would
            // not match.
            return out.toString("GBK");
        }
    }
}
