/*
 * Shows the card before a drill starts: grade label, time limit, year and round number, footer
 * lines and, depending on mode, the user's name and team. It reads mode, type and grade from the
 * intent and fills the views from the app's settings, member and team values. Pressing start hands
 * the same three extras to UserQuizGAActivity and closes this screen, while the other button just
 * closes it.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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

public class UserQuizGA_IntroActivity extends Activity {

    public static Activity activity;
    private LinearLayout nameLayout;
    private LinearLayout groupLayout;

    private MyApplication app;
    private String mode = "";
    private String ccc = "";

    private int grade = 0;

    private TextView gupText;
    private TextView timeText;

    private TextView subjectText;
    private TextView groupText;
    private TextView nameText;

    // 화면전환 시 실행
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    // 전체화면
        setContentView(R.layout.activity_ga_intro);

        activity = this;
        app = (MyApplication) getApplicationContext();

        Intent intent = getIntent();

        mode = intent.getStringExtra("sss");
        ccc = intent.getStringExtra("ccc");

        grade = intent.getIntExtra("g", 0);

        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        groupLayout = (LinearLayout) findViewById(R.id.layout_group);

        gupText = (TextView) findViewById(R.id.txt_gup);
        timeText = (TextView) findViewById(R.id.txt_time);

        // First pass at name visibility; the mode branches inside the try block set it again.
        if (mode.equals("pre") || mode.equals("hanb")) {
            nameLayout.setVisibility(View.GONE);
        } else {
            nameLayout.setVisibility(View.VISIBLE);
        }

        gupText.setText(new GradeFormatter().format(grade));
        // Shows the stored limit first. If anything in the try block throws before the recomputed
        // limit is written, this text stays.
        timeText.setText(app.getSettingValue("set_min") + "분 " + app.getSettingValue("set_sec") + "초");

        // 사용자 정보 텍스트 설정
        try {
            subjectText = (TextView) findViewById(R.id.user_subject);
            groupText = (TextView) findViewById(R.id.user_group);
            nameText = (TextView) findViewById(R.id.user_name);

            long now = System.currentTimeMillis(); // 현재시간을 msec으로 구한다.
            Date date = new Date(now); // 현재 날짜를 구한다.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");

            TextView title1 = (TextView) findViewById(R.id.title_1);
            TextView title2 = (TextView) findViewById(R.id.title_2);

            TextView txtFooter1 = (TextView) findViewById(R.id.txt_footer_1);
            TextView txtFooter = (TextView) findViewById(R.id.txt_footer);

            String year = "";
            String number = "";

            // The stored year is used unless it is null or the literal text "null"; otherwise the
            // current year is formatted with four digits.
            if (app.getSettingValue("set_year") != null && !app.getSettingValue("set_year").equals("null")) {
                year = app.getSettingValue("set_year");
            } else {
                year = sdf.format(date);
            }

            number = app.getSettingValue("set_num");

            // Same rule for the round number, falling back to "0".
            if (number != null && !app.getSettingValue("set_num").equals("null")) {
                number = app.getSettingValue("set_num");
            } else {
                number = "0";
            }

            title1.setText("" + year);
            title2.setText("" + number);

            txtFooter1.setText(app.getSettingValue("set_footer_1"));
            txtFooter.setText(app.getSettingValue("set_footer"));

            String examGroup = "";

            subjectText.setText("가감산암산");

            // pre hides the name row; hanb and ibt show the name without the team; exam and any
            // other mode show both.
            if (mode.equals("pre")){
                nameLayout.setVisibility(View.GONE);
            } else if (mode.equals("hanb")) {
                nameLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);

                nameText.setText(app.getMemberValue("mb_name"));

            } else if(mode.equals("exam")) {
                LinearLayout layout1 = (LinearLayout) findViewById(R.id.txt_logo_layout);
                LinearLayout layout2 = (LinearLayout) findViewById(R.id.img_logo_layout);

                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);

                // Team name, grade and group joined by spaces, with 팀 appended.
                examGroup = app.getTeamValue("team_name") + " " + app.getTeamValue("team_grade") + " " + app.getTeamValue("team_gr") + "팀";

                groupText.setText( examGroup );
                nameText.setText( app.getMemberValue("mb_name") );

                nameLayout.setVisibility(View.VISIBLE);
            } else if (mode.equals("ibt")) {
                LinearLayout layout1 = (LinearLayout) findViewById(R.id.txt_logo_layout);
                LinearLayout layout2 = (LinearLayout) findViewById(R.id.img_logo_layout);

                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);

                nameLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);

                nameText.setText( app.getMemberValue("mb_name") );
            } else {
                examGroup = app.getTeamValue("team_name") + " " + app.getTeamValue("team_grade") + " " + app.getTeamValue("team_gr") + "팀";

                groupText.setText( examGroup );
                nameText.setText( app.getMemberValue("mb_name") );

                nameLayout.setVisibility(View.VISIBLE);
            }

            // 타이머 설정
            String set_m = app.getSettingValue("set_min");
            String set_s = app.getSettingValue("set_sec");

            // Must match the table in UserQuizGAActivity.onCreate, or the limit shown here differs
            // from the timer's end. Grade 10 keeps the default "0" seconds.
            if (mode.equals("pre") || mode.equals("hanb") || mode.equals("ibt")) {
                // Four minutes is the default for grades outside 7 to 10.
                set_m = "4";
                set_s = "0";

                if (grade == 7) {
                    set_m = "3";
                    set_s = "30";
                } else if (grade == 8) {
                    set_m = "3";
                    set_s = "0";
                } else if (grade == 9) {
                    set_m = "2";
                    set_s = "30";
                } else if (grade == 10) {
                    set_m = "2";
                }
            }

            timeText.setText(set_m + "분 " + set_s + "초");

        } catch (Exception e) {

        }


        // 메뉴 버튼 체크
        Button btnPre = (Button) findViewById(R.id.btn_pre);
        // ibt labels the back button as previous, and the other modes label it as edit; either way
        // it just closes this screen.
        btnPre.setText(getText(mode.equals("ibt") ? R.string.string_pre : R.string.string_modify).toString());
        btnPre.setFocusable(false);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnStart = (Button) findViewById(R.id.btn_next);
        btnStart.setText(getText(R.string.string_start).toString());
        btnStart.requestFocus();

        // Grade is passed as an int, matching the quiz's getIntExtra. Finishing here keeps back
        // navigation from returning to this card.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserQuizGA_IntroActivity.this, UserQuizGAActivity.class);
                intent.putExtra("sss",mode);
                intent.putExtra("ccc", ccc);
                intent.putExtra("g", grade);

                startActivity(intent);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /* 메뉴버튼 클릭시 보여주는 부분 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Do not show anything
        return true;
    }

    /* 액션바 버튼 클릭시 반응하는 부분 */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }
}
