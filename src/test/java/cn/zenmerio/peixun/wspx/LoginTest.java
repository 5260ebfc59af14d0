/*
 * Tests LoginActivity: a successful login that saves the account, inputs refused with toasts, and
 * the press-back-twice exit. Each test starts the app with no user, opens LoginActivity, and keeps
 * it in the login field, which submit uses.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenmerio.peixun.wspx.activity.LoginActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;

/** Logging in, and pressing back twice to exit LoginActivity. */
public class LoginTest extends AppTestBase {

    /**
     * The account that logs in successfully with 123456.
     */
    private static final String ID = "110101199003071516";

    /**
     * Set by each test before submit is called.
     */
    private LoginActivity login;

    /** Types the ID number and password and presses the login button (the layout's only Button). */
    private void submit(String id, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(id);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The button is found among the username field's siblings, and every Button there is
        // clicked.
        ViewGroup form = (ViewGroup) login.findViewById(R.id.username).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof Button) {
                child.performClick();
            }
        }
    }

    @Test
    public void loginOpensMainAndSavesTheAccount() {
        startApp(null, null);
        login = open(LoginActivity.class);
        submit(ID, "123456");
        // The progress dialog is closed once the login answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        open(MainActivity.class);
        // the saved account lets the next start log in by itself
        newSession();
        startApp(null, null);
        open(MainActivity.class);
    }

    @Test
    public void refusedLoginShowsToastAndStays() {
        startApp(null, null);
        login = open(LoginActivity.class);
        // An empty ID is checked before the password, so each call below fails on exactly one
        // input.
        submit("", "123456");
        assertEquals("证件号码不能为空", lastToast());
        submit(ID, "");
        assertEquals("密码不能为空", lastToast());
        submit(ID, "654321");
        assertEquals("密码错误，请重新输入", lastToast());
        // A refused login starts no screen and leaves LoginActivity open.
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        Activity welcome = startApp(null, null);
        login = open(LoginActivity.class);
        login.onBackPressed();
        assertEquals(login.getString(R.string.press_again_exit), lastToast());
        // Waits just over the 3 s window, so the next press counts as a first press again.
        Thread.sleep(3100);
        login.onBackPressed(); // too late: asks again
        // The late press shows a second toast instead of exiting.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        // A press within the window finishes both LoginActivity and the welcome screen started
        // with the app.
        assertTrue(login.isFinishing());
        assertTrue(welcome.isFinishing());
    }
}
