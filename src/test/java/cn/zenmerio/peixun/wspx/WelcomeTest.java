/*
 * Starts the app with a saved account or none and checks where the welcome screen leads. No
 * account, a refused password or an unreachable server opens LoginActivity, with the refusal or
 * error as a toast. A valid account opens MainActivity.
 */
package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

import cn.zenmerio.peixun.wspx.activity.LoginActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;
import cn.zenmerio.peixun.wspx.util.HttpUtil;

/** Start and auto-login. */
public class WelcomeTest extends AppTestBase {

    @Test
    public void withoutAccountOpensLogin() {
        startApp(null, null);
        open(LoginActivity.class);
    }

    @Test
    public void savedAccountLogsInAndOpensMain() {
        startApp("110101199003071516", "123456");
        open(MainActivity.class);
    }

    @Test
    public void refusedPasswordShowsTipsAndOpensLogin() {
        startApp("110101199003071516", "wrong-pass");
        open(LoginActivity.class);
        assertEquals("密码错误，请重新输入", lastToast());
    }

    @Test
    public void unreachableServerShowsToastAndOpensLogin() {
        // An interceptor on HttpUtil's shared client throws on every request, so the login fails
        // as if the server were down.
        HttpUtil.httpClient.addRequestInterceptor((request, context) -> {
            throw new IOException("server unreachable");
        });
        startApp("110101199003071516", "123456");
        open(LoginActivity.class);
        assertEquals("服务器响应异常，请稍后再试！", lastToast());
    }
}
