package cn.zenmerio.peixun.wspx;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.zenmerio.peixun.wspx.activity.LoginActivity;
import cn.zenmerio.peixun.wspx.activity.MainActivity;

/** Job 1: start and auto-login. */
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
}
