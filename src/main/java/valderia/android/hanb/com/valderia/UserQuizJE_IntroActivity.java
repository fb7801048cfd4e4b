/*
 * Shows the intro screen for a quiz before it starts. onCreate reads the mode, subject and grade
 * from the launching Intent and fills the header, year, number, footer and name or team labels
 * from MyApplication settings, member values and team values. It also shows the time limit, which
 * is fixed by grade for the pre, hanb and ibt modes and taken from settings for every other mode.
 * The back button just closes the screen. The start button passes the same three extras on to
 * UserQuizJEActivity and then finishes.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import valderia.android.hanb.com.valderia.app.MyApplication;

public class UserQuizJE_IntroActivity extends Activity {


    /**
     * Holds the most recently created instance; onCreate reassigns it each time and nothing here
     * clears it.
     */
    public static Activity activity;

    private TextView subjectText;
    private TextView groupText;
    private TextView nameText;
    private TextView gradeText;
    private TextView timeText;


    private LinearLayout nameLayout;
    private LinearLayout groupLayout;


    private MyApplication app;

    /**
     * Mode string from the Intent; it selects which name, group and logo layouts appear and
     * whether fixed time limits apply.
     */
    private String mode = "";
    private String subject = "";
    private int gradeLevel = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ga_je_intro);
        activity = this;
        app = (MyApplication) getApplicationContext();

        Intent intent = getIntent();
        // The three extras read here are forwarded unchanged by the start button, so both screens
        // must use the same keys.
        mode = intent.getStringExtra("sss");
        subject = intent.getStringExtra("ccc");
        gradeLevel = intent.getIntExtra("g", 0);


        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        groupLayout = (LinearLayout) findViewById(R.id.layout_group);

        gradeText = (TextView) findViewById(R.id.txt_gup);
        timeText = (TextView)findViewById(R.id.txt_time);

        // The name row is hidden for pre mode before the try block, so this choice holds even if a
        // later lookup inside the try throws.
        if(mode.equals("pre") == true)
            nameLayout.setVisibility(View.GONE);
        else
            nameLayout.setVisibility(View.VISIBLE);


        GradeFormatter gradeFormatter = new GradeFormatter();
        gradeText.setText(gradeFormatter.format(gradeLevel));
        // The time is first shown straight from settings; the try block overwrites it unless it
        // throws before reaching its final time update.
        timeText.setText(app.getSettingValue("set_min")+"분 "+app.getSettingValue("set_sec")+"초");

        try {
            subjectText = (TextView) findViewById(R.id.user_subject);
            groupText = (TextView) findViewById(R.id.user_group);
            nameText = (TextView) findViewById(R.id.user_name);

            long now = System.currentTimeMillis();
            Date mDate = new Date(now);
            // The year defaults to the current four-digit year; a stored set_year replaces it.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy");
            String strNow = simpleDate.format(mDate);

            TextView lbl_title_1 = (TextView) findViewById(R.id.title_1);
            TextView lbl_title_2 = (TextView) findViewById(R.id.title_2);
            TextView lbl_title_footer_1 = (TextView) findViewById(R.id.txt_footer_1);
            TextView lbl_title_footer = (TextView) findViewById(R.id.txt_footer);


            // A setting counts as missing when it is null or the literal text "null", so neither
            // value ever reaches the label.
            if (app.getSettingValue("set_year") != null && app.getSettingValue("set_year").equals("null") == false) {
                strNow = app.getSettingValue("set_year");
            }

            String str_set_num = "0";
            if (app.getSettingValue("set_num") != null && app.getSettingValue("set_num").equals("null") == false) {
                str_set_num = app.getSettingValue("set_num");
            }

            lbl_title_1.setText("" + strNow);
            lbl_title_2.setText("" + str_set_num);
            lbl_title_footer_1.setText(app.getSettingValue("set_footer_1"));
            lbl_title_footer.setText(app.getSettingValue("set_footer"));

            subjectText.setText(getString(R.string.exam_je));

            if (mode.equals("pre") == true) {
                nameLayout.setVisibility(View.GONE);

            } else {
                // In hanb mode the name row is shown and the group row is hidden; the logo layouts
                // keep whatever the XML layout sets.
                if (mode.equals("hanb") == true) {
                    nameLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.GONE);
                    nameText.setText(app.getMemberValue("mb_name"));


                } else if (mode.equals("exam") == true) {

                    // Exam mode swaps the text logo for the image logo and shows a team line built
                    // as team_name, team_grade and team_gr joined by spaces, followed by the 팀
                    // suffix.
                    LinearLayout txt_title_layout = (LinearLayout) findViewById(R.id.txt_logo_layout);
                    LinearLayout img_title_layout = (LinearLayout) findViewById(R.id.img_logo_layout);
                    txt_title_layout.setVisibility(View.GONE);
                    img_title_layout.setVisibility(View.VISIBLE);

                    String team_title = app.getTeamValue("team_name") + " " + app.getTeamValue("team_grade") + " " + app.getTeamValue("team_gr") + "팀";
                    groupText.setText(team_title);
                    nameText.setText(app.getMemberValue("mb_name"));

                    nameLayout.setVisibility(View.VISIBLE);

                } else if (mode.equals("ibt") == true){

                    // ibt mode is the reverse of exam: it shows the text logo and hides the image
                    // logo, and the group row is hidden like in hanb.
                    LinearLayout txt_title_layout = (LinearLayout) findViewById(R.id.txt_logo_layout);
                    LinearLayout img_title_layout = (LinearLayout) findViewById(R.id.img_logo_layout);
                    txt_title_layout.setVisibility(View.VISIBLE);
                    img_title_layout.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.GONE);
                    nameText.setText(app.getMemberValue("mb_name"));

                } else {

                    // Any other mode shows the same team line as exam but leaves both logo layouts
                    // untouched.
                    String team_title = app.getTeamValue("team_name")+" "+app.getTeamValue("team_grade")+" "+app.getTeamValue("team_gr")+"팀";
                    groupText.setText(team_title);
                    nameText.setText(app.getMemberValue("mb_name"));

                    nameLayout.setVisibility(View.VISIBLE);
                }
            }


            String str_set_min = app.getSettingValue("set_min");
            String str_set_sec = app.getSettingValue("set_sec");
            // Fixed time limits per grade for the pre, hanb and ibt modes
            if(mode.equals("pre") == true || mode.equals("hanb") == true || mode.equals("ibt") == true) {
                str_set_min = "4";
                str_set_sec = "0";

                if( gradeLevel == 7) {
                    str_set_min = "3";
                    str_set_sec = "30";
                }
                else if( gradeLevel == 8)
                    str_set_min = "3";
                else if( gradeLevel == 9)
                {
                    str_set_min = "2";
                    str_set_sec = "30";
                }

                else if( gradeLevel == 10)
                    str_set_min = "2";

            }

            timeText.setText(str_set_min+"분 "+ str_set_sec + "초");

        } catch (Exception ex) {
        }


        Button pre = (Button) findViewById(R.id.btn_pre);
        // Only ibt mode gets the string_pre label; every other mode shows string_modify. Either
        // way the button only closes this screen.
        pre.setText(
                ((mode.equals("ibt")) ? getText(R.string.string_pre) : getText(R.string.string_modify))
                        .toString());
        // The button is made non-focusable so that the focus requested on the start button stays
        // there.
        pre.setFocusable(false);
        pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button start = (Button) findViewById(R.id.btn_next);
        start.setText(getText(R.string.string_start).toString());
        start.requestFocus();
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode, subject and grade are passed forward under the same keys, so the quiz
                // screen receives exactly what this screen received.
                Intent in = new Intent(UserQuizJE_IntroActivity.this, UserQuizJEActivity.class);
                in.putExtra("sss", mode);
                in.putExtra("ccc", subject);
                in.putExtra("g", gradeLevel);
                startActivity(in);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                // Finishing after the quiz starts removes the intro from the back stack, so
                // pressing back from the quiz does not return here.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding any items leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The home action is consumed with no effect, so it neither navigates nor closes
                // the screen.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
