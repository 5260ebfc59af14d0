/*
 * Drives the settings screens under Robolectric, from a logged-in MainActivity down to logout and
 * exit, and also the change of password and the update offered at start. settingsEntries checks
 * that each settings entry starts its screen. It then checks that logout closes every open screen
 * and clears the login field, and that exit closes the screens still left.
 * changePasswordChecksThenStoresTheNewOne feeds a table of refused inputs through the same screen
 * before a valid change, then restarts sessions to show the server keeps the new password.
 * welcomeDownloadsAndInstallsNewerVersion lowers the installed versionCode so the server's version
 * wins. It compares the package handed to the installer with the expected file, once with install
 * permission and once after the permission screen. awaitStarted keeps drained intents in the
 * shared started list, because the installer intent and MainActivity may start in either order.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.zenmerio.peixun.wspx.activity.ChangePassActivity;
import cn.zenmerio.peixun.wspx.activity.ExtraStudyListActivity;
import cn.zenmerio.peixun.wspx.activity.LoginActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.activity.SetActivity;

/** Settings, changing the password, and the version check and update. */
public class SetActivityTest extends AppTestBase {

    /**
     * ID number of the trainee logged in by settingsEntries and the update test, both with
     * password 123456.
     */
    private static final String SETTINGS_ID = "120101199304055538";

    /**
     * Takes the next started intent; if nothing was started, the test fails with a
     * NullPointerException rather than an assertion error.
     */
    private void assertStarted(Class<?> type) {
        assertEquals(type.getName(), nextStarted().getComponent().getClassName());
    }

    private static void confirm() {
        // Clicks the positive button of the most recent AlertDialog, then runs the main looper's
        // queued tasks so work posted by the click has happened before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsEntries() throws Exception {
        // The welcome activity is kept so the logout check can see that it finishes too.
        Activity welcome = startApp(SETTINGS_ID, "123456");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.right_btn).performClick();
        SetActivity set = open(SetActivity.class);
        set.findViewById(R.id.tv_tsxx).performClick();
        assertStarted(ExtraStudyListActivity.class);
        set.findViewById(R.id.set_change_pass).performClick();
        assertStarted(ChangePassActivity.class);
        set.findViewById(R.id.set_check).performClick();
        // The version check answers asynchronously, so the test polls until the toast saying the
        // app is already current appears.
        waitFor(() -> "当前已是最新版本！".equals(lastToast()));

        set.findViewById(R.id.set_exit_account).performClick();
        confirm();
        // Logout must finish settings, main and the welcome screen, not only the screen it was
        // started from.
        assertTrue(set.isFinishing() && main.isFinishing() && welcome.isFinishing());
        LoginActivity login = open(LoginActivity.class);
        // An empty username field shows the saved account was cleared by logout.
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());

        // A fresh SetActivity is built because the previous one is finishing; exit must finish it
        // and the login screen still open.
        set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.set_exit).performClick();
        confirm();
        assertTrue(set.isFinishing() && login.isFinishing());
    }

    private static void changePass(ChangePassActivity screen, String oldPass, String pass, String again) {
        ((EditText) screen.findViewById(R.id.et_old_pass)).setText(oldPass);
        ((EditText) screen.findViewById(R.id.et_password)).setText(pass);
        ((EditText) screen.findViewById(R.id.et_password_again)).setText(again);
        // Each call overwrites all three fields, so a row never inherits text from the row before
        // it.
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void changePasswordChecksThenStoresTheNewOne() {
        String id = "320102199107253318";
        startApp(id, "654321");
        open(MainActivity.class);
        ChangePassActivity screen = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        // Each row is old password, new, repeated new and the expected toast; each row breaks one
        // rule while the rules before it are met. The last row passes every length and match rule
        // and gets the text the server's old-password check returns.
        String[][] refused = {
                {"", "abcdef", "abcdef", "旧密码不能为空"},
                {"654321", "", "", "新密码不能为空"},
                {"654321", "abc12", "abc12", "新密码长度不能少于6位"},
                {"654321", "abcdef", "", "请再次输入新密码"},
                {"654321", "abcdef", "abcdeg", "两次密码输入不一致，请重输新密码"},
                {"654321", "654321", "654321", "新密码不能与旧密码相同"},
                {"111111", "abcdef", "abcdef", "旧密码不正确，请重新输入"}};
        for (String[] c : refused) {
            changePass(screen, c[0], c[1], c[2]);
            assertEquals(c[3], lastToast());
        }
        // None of the refusals may close the screen; only the valid change below does.
        assertFalse(screen.isFinishing());
        changePass(screen, "654321", "abcdef", "abcdef");
        assertEquals("密码修改成功！", lastToast());
        assertTrue(screen.isFinishing());

        newSession();
        startApp(null, null); // the saved account now holds the new password
        open(MainActivity.class);
        // The second new session logs in with the old password 654321; the server refuses it, so
        // the change was stored on the server as well.
        newSession();
        startApp(id, "654321");
        open(LoginActivity.class);
        assertEquals("密码错误，请重新输入", lastToast());
    }

    @Test
    public void welcomeDownloadsAndInstallsNewerVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With versionCode 0 the server's newest version compares as newer than the installed app,
        // so the update path runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // The bytes the installer must receive, read from the file the test data points at.
        byte[] apk = Files.readAllBytes(Paths.get("stubs/data/app-update.apk"));

        // install permission allowed: straight to the download and the installer, then on to Main
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        startApp(SETTINGS_ID, "123456");
        // The installer intent is an ACTION_VIEW; installedPackage checks its uri and reads the
        // file behind it.
        assertArrayEquals(apk, installedPackage(awaitStarted(Intent.ACTION_VIEW)));
        idle(1000);
        awaitStarted(MainActivity.class.getName());

        // not allowed: asks first, updates once the permission is given
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        newSession();
        // Intents from the first round stay in started, so it is cleared; otherwise the old
        // ACTION_VIEW would satisfy the second awaitStarted at once.
        started.clear();
        Activity welcome = startApp(null, null);
        // Confirms the update dialog; without install permission this starts only the settings
        // request.
        confirm();
        Intent ask = nextStarted();
        // Exactly one intent: nothing is downloaded or installed before the permission is given.
        assertNull(nextStarted());
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertEquals("package:" + app.getPackageName(), ask.getDataString());
        shadowOf(welcome).receiveResult(ask, Activity.RESULT_CANCELED, null);   // back without allowing: asked again
        // Coming back without allowing shows the update dialog again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirm();
        ask = nextStarted();
        shadowOf(welcome).receiveResult(ask, Activity.RESULT_OK, null);
        // After RESULT_OK the download and installer follow, even though the package manager still
        // reports that installs cannot be requested.
        assertArrayEquals(apk, installedPackage(awaitStarted(Intent.ACTION_VIEW)));
    }

    /**
     * Intents drained by awaitStarted; entries are never removed, so one matched earlier can match
     * again until the list is cleared.
     */
    private final List<Intent> started = new ArrayList<>();

    /** Waits until an activity is started with the given action or class name (in any order with others). */
    private Intent awaitStarted(String actionOrClass) throws InterruptedException {
        // A one-element array because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Moves every queued intent into started, so intents not matched now remain for a
            // later call.
            for (Intent i; (i = nextStarted()) != null; ) {
                started.add(i);
            }
            for (Intent i : started) {
                // Matches either an action or an explicit component's class name; if several
                // match, the last one in the list wins.
                if (actionOrClass.equals(i.getAction())
                        || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The package handed to the installer: a FileProvider uri of cache/apk/. */
    private static byte[] installedPackage(Intent install) throws Exception {
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The uri must come from the app's FileProvider, whose authority is the package name plus
        // ".fileprovider".
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("apk", uri.getPathSegments().get(0));
        // Resolves the file as cache/apk/ plus the uri's last segment, the folder the first
        // segment "apk" is expected to stand for.
        File apk = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "apk"), uri.getLastPathSegment());
        return Files.readAllBytes(apk.toPath());
    }
}
