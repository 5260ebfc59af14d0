package cn.zenmerio.peixun.wspx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would (Welcome, against the stand-in server) and prints each screen it
 * reaches and the texts it shows. Not part of the test run; start it with
 * mvn -B test -Dtest=AppLauncher [-Dapp.user=ID -Dapp.password=PASSWORD]
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Activity screen = startApp(System.getProperty("app.user"), System.getProperty("app.password"));
        print(screen);
        Intent next;
        while ((next = nextStarted()) != null) {
            if (next.getComponent() == null) { // e.g. the permission request
                System.out.println("== (system) " + next.getAction());
                continue;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            idle(1000);
            print(screen);
        }
    }

    private void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (lastToast() != null) {
            System.out.println("-- toast: " + lastToast());
        }
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
