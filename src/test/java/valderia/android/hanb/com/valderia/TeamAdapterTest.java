package valderia.android.hanb.com.valderia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static valderia.android.hanb.com.valderia.SetListTest.loggedIn;
import static valderia.android.hanb.com.valderia.SetListTest.start;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import valderia.android.hanb.com.valderia.adapter.TeamAdapter;

/** The teams of a set through TeamAdapter; the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class TeamAdapterTest extends AppTest {

    private Activity host;
    private TeamAdapter adapter;

    /** An exam login (mb_no, its set) with or without the admin flag, and the adapter's teams loaded. */
    private void loadTeams(String mbNo, boolean admin, int expected) {
        loggedIn(mbNo, "1");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("M_ADMIN", admin).commit();
        adapter = new TeamAdapter(host, new ArrayList<>());
        adapter.fetchTeams("", "");
        waitUntil(() -> adapter.getCount() == expected);
    }

    private View row(int i) {
        return adapter.getView(i, null, new ListView(host));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void teamsOfASetDeleteAndAssign() {
        loadTeams("1", true, 1);
        View row = row(0);
        assertEquals("한빛초등학교 3학년  1 ", text(row, R.id.title));
        assertEquals("인원 : 1명", text(row, R.id.exam_status));
        assertEquals("설정일 : 2024-04-01 10:30:00", text(row, R.id.date));

        row.findViewById(R.id.as_btn).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(WebBasicActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://quiz-server.example/app/team_set.php?m=&mb_no=1&set_id=1&t_id=1", web.getStringExtra("go_url"));

        assertEquals(View.VISIBLE, row.findViewById(R.id.d_btn).getVisibility());
        row.findViewById(R.id.d_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> adapter.getCount() == 0);
    }

    /** Only an admin gets the delete button; a teacher sees his own teams. */
    @Test
    public void deleteOnlyForAdmin() {
        loadTeams("2", false, 1);
        assertEquals(View.GONE, row(0).findViewById(R.id.d_btn).getVisibility());
    }

    @Test
    public void webPageLoadsGoUrl() {
        String url = "http://app-server.example/app/score.php?m=&mb_no=1&set_id=1&t_id=";
        WebBasicActivity web = start(WebBasicActivity.class, new Intent().putExtra("go_url", url));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
