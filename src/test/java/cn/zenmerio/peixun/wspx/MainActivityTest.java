/*
 * Tests MainActivity: the plan rows, the notice dialog and its don't-show-again box, the tips when
 * the session is lost, and the press-back-twice exit. Rows are flattened by rowText in ROW_TEXTS
 * order, and notice() picks out the notice among the dialogs shown. Each new MainActivity is built
 * with Robolectric.buildActivity, so the notice is checked again on every start.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.zenmerio.peixun.wspx.activity.LoginActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.common.BaseApplication;

/** Plans and notice, session loss, and pressing back twice to exit MainActivity. */
public class MainActivityTest extends AppTestBase {

    /**
     * The row's text views in the order rowText joins them: name, type, hours, period, dates,
     * unit.
     */
    private static final int[] ROW_TEXTS = {R.id.id_train_plan_name, R.id.id_train_plan_type,
            R.id.id_train_plan_hours, R.id.id_train_plan_tp_periods, R.id.id_train_plan_date, R.id.id_train_plan_unit};

    private static String rowText(ListView list, int position) {
        // A null convertView gives a newly built row for the position.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : ROW_TEXTS) {
            // Every field, the last one included, is followed by '|'.
            text.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    /** The notice dialog when it is showing, else null. */
    private static Dialog notice() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the notice has tv_notice_content, so other dialogs, and a notice that has been
        // closed, both give null.
        return d != null && d.isShowing() && d.findViewById(R.id.tv_notice_content) != null ? d : null;
    }

    @Test
    public void listsPlansAndNoticeStaysAwayAfterDontShowAgain() {
        startApp("110101198805122037", "123456");
        MainActivity main = open(MainActivity.class);
        ListView list = main.findViewById(R.id.id_plan_listView);
        // This user has three plans.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("爆破三员培训|首次培训|9学时|第2025003期|2025-03-01 ~ 2035-12-31|市爆破作业人员培训中心|",
                rowText(list, 0));
        // the course-selection plan counts the hours its rules ask for
        assertEquals("爆破三员培训|继续教育培训|6学时|第2025004期|2025-04-01 ~ 2035-12-31|市爆破作业人员培训中心|",
                rowText(list, 2));

        Dialog notice = notice();
        assertNotNull(notice);
        assertTrue(((TextView) notice.findViewById(R.id.tv_notice_content)).getText().toString()
                .contains("2025年度爆破作业人员网上培训已开始"));
        // Confirming without ticking the box only closes the notice for now.
        notice.findViewById(R.id.btn_confirm).performClick(); // not ticked: it comes back
        assertFalse(notice.isShowing());
        // A new MainActivity shows the notice again because the box was not ticked.
        Robolectric.buildActivity(MainActivity.class).setup();
        notice = notice();
        assertNotNull(notice);
        ((CheckBox) notice.findViewById(R.id.cb_no_show)).setChecked(true);
        notice.findViewById(R.id.btn_confirm).performClick();
        assertFalse(notice.isShowing());
        // Once the box has been ticked, a new MainActivity shows no notice.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(notice());
    }

    @Test
    public void sessionLossShowsTipsAndLeadsToLogin() {
        // Stores a username but never logs in, so the server knows no session.
        BaseApplication.getInstance().getSpUtil().setUsername("110101199003071516");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // no login
        assertEquals("登录超时，请重新登录", lastToast());
        assertTrue(main.isFinishing());
        // After the timeout, MainActivity finishes and opens LoginActivity.
        LoginActivity login = open(LoginActivity.class);
        // The login form is filled with the stored ID number.
        assertEquals("110101199003071516", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void backTwiceExits() {
        Activity welcome = startApp("110101199003071516", "123456");
        MainActivity main = open(MainActivity.class);
        // The first press only shows a toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_exit), lastToast());
        assertFalse(main.isFinishing());
        // A second press right away finishes both MainActivity and the welcome screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(welcome.isFinishing());
    }
}
