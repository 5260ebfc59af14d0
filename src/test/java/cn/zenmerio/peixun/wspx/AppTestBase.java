package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zenmerio.peixun.wspx.common.BaseApplication;
import cn.zenmerio.peixun.wspx.util.HttpUtil;
import cn.zenmerio.peixun.wspx.util.SharePreferenceUtil;
import stubserver.StubServer;

/** Runs the app in Robolectric against the stand-in server; each test starts with a new session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Before
    public void newSession() {
        HttpUtil.JSESSIONID = null;
        HttpUtil.httpClient = new DefaultHttpClient();
    }

    /** Starts the app at Welcome with the given saved account (none when username is null). */
    protected Activity startApp(String username, String password) {
        if (username != null) {
            SharePreferenceUtil sp = BaseApplication.getInstance().getSpUtil();
            sp.setUsername(username);
            sp.setPassword(password);
        }
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        idle(1000);
        return welcome;
    }

    /** Asserts that the next started activity is of the given type and starts it. */
    protected <T extends Activity> T open(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (for work on real background threads), at most 15 s. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
