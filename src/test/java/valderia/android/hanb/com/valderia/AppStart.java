/*
 * Manual run rather than a check. It starts MainActivity under Robolectric with optional sss and
 * ccc extras taken from system properties, then lets the main looper run for about two seconds so
 * network answers can arrive. It then prints the visible text of the screen and, if one is
 * showing, the dialogs. Nothing is asserted.
 */
package valderia.android.hanb.com.valderia;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on its host, Robolectric: starts the stand-in server, launches MainActivity the
 * way the launcher does (with the extras -Dsss and -Dccc when given) and prints what the screen shows.
 * Run: mvn -q test -Dtest=AppStart [-Dsss=hanb -Dccc=ga]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (System.getProperty("sss") != null) intent.putExtra("sss", System.getProperty("sss"));
        if (System.getProperty("ccc") != null) intent.putExtra("ccc", System.getProperty("ccc"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The condition depends only on the clock, so waitUntil serves as a two-second pump of the
        // main looper, well inside its own 15-second limit.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.getWindow().getDecorView());
        // Dialogs are listed only while the latest one is still showing.
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            System.out.println("dialog: " + ShadowAlertDialog.getShownDialogs());
        }
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree. Texts print depth-first in child order,
        // and empty ones are omitted.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
