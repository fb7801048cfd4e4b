/*
 * Shows the intro screen that comes before a timed quiz, then hands off to UserQuizSUActivity.
 * onCreate reads the mode, category and level from the launching Intent. It fills the title,
 * footer, grade, name, group and time views from values held by MyApplication, and the mode string
 * decides which of those views are visible. The start button passes the same three extras on
 * unchanged. The previous button just closes this screen.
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

public class UserQuizSU_IntroActivity extends Activity {

    private MyApplication app;

    private String mode = "";
    private TextView subjectView , timeView , nameView , gradeView , groupView;
    private LinearLayout nameLayout , groupLayout;
    private String category = "";
    private int level = 0;

    /**
     * Set in onCreate to the most recently created instance, and never cleared in this class.
     */
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // 전체 화면 (상태바 없애기).
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ga_su_intro);

        app = (MyApplication) getApplicationContext();

        Intent intent = getIntent();
        // The extras are read under the keys "sss", "ccc" and "g", and the start button writes
        // them back under the same keys. If "g" is absent, level is 0.
        mode = intent.getStringExtra("sss");
        category = intent.getStringExtra("ccc");
        level = intent.getIntExtra("g", 0);

        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        groupLayout = (LinearLayout) findViewById(R.id.layout_group);
        gradeView = (TextView) findViewById(R.id.txt_gup);
        timeView = (TextView) findViewById(R.id.txt_time);

        // 이름 입력 레이아웃 안보이기
        if (mode.equals("pre") || mode.equals("hanb")) {
            nameLayout.setVisibility(View.GONE);
        } else {
            nameLayout.setVisibility(View.VISIBLE);
        }

        // 사용될 급수
        gradeView.setText(new GradeFormatter().format(level));

        // 시간 설정[기본값]
        timeView.setText(app.getSettingValue("set_min") + "분 " + app.getSettingValue("set_sec") + "초");

        // Any exception in this block skips the rest of it without a message. Views set before the
        // failure keep their values, and the buttons below are still wired.
        try {
            subjectView = (TextView) findViewById(R.id.user_subject);
            groupView = (TextView) findViewById(R.id.user_group);
            nameView = (TextView) findViewById(R.id.user_name);
            long now = System.currentTimeMillis();// 현재시간을 msec으로 구한다.
            Date date = new Date(now);// 현재 날짜를 출력하기 위하여 Date 클래스를 사용한다.
            SimpleDateFormat sdfyear = new SimpleDateFormat("yyyy");

            TextView title = (TextView) findViewById(R.id.title_1);
            TextView title2 = (TextView) findViewById(R.id.title_2);
            TextView footer_1 = (TextView) findViewById(R.id.txt_footer_1);
            TextView footer = (TextView) findViewById(R.id.txt_footer);

            String _year = app.getSettingValue("set_year");
            // The setting is checked both for a real null and for the literal text "null". Either
            // one falls back to the current year from the device clock.
            if (_year == null || _year.equals("null")) {
                _year = sdfyear.format(date);
            } else {
                _year = app.getSettingValue("set_year");
            }

            String _num = app.getSettingValue("set_num");
            // A missing or "null" number is shown as "0".
            if (_num == null || _num.equals("null")) {
                _num = "0";
            } else {
                _num = app.getSettingValue("set_num");
            }

            title.setText("" + _year);
            title2.setText("" + _num);
            footer_1.setText(app.getSettingValue("set_footer_1"));
            footer.setText(app.getSettingValue("set_footer"));

            subjectView.setText(getString(R.string.exam_su)); //시험분류

            // Each mode chooses which logo layout, group row and name row are visible. A mode that
            // matches none of these branches falls to the final else.
            if(mode.equals("pre")){
                nameLayout.setVisibility(View.GONE);
            }
            else if(mode.equals("hanb")){
                nameLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);
                nameView.setText(app.getMemberValue("mb_name"));
            }

            else if(mode.equals("exam")){
                LinearLayout layout1 = (LinearLayout) findViewById(R.id.txt_logo_layout);
                layout1.setVisibility(View.GONE);

                LinearLayout layout2 = (LinearLayout) findViewById(R.id.img_logo_layout);
                layout2.setVisibility(View.VISIBLE);

                String str_group = app.getTeamValue("team_name") +
                        " " + app.getTeamValue("team_grade") +
                        " " + app.getTeamValue("team_gr") + "팀";
                groupView.setText(str_group);

                nameView.setText(app.getMemberValue("mb_name"));
                nameLayout.setVisibility(View.VISIBLE);
            }

            else if(mode.equals("ibt")){
                LinearLayout layout1 = (LinearLayout) findViewById(R.id.txt_logo_layout);
                layout1.setVisibility(View.VISIBLE);

                LinearLayout layout2 = (LinearLayout) findViewById(R.id.img_logo_layout);
                layout2.setVisibility(View.GONE);

                nameLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);
                nameView.setText(app.getMemberValue("mb_name"));
            }

            else{
                String str_group = app.getTeamValue("team_name") +
                        " " + app.getTeamValue("team_grade") +
                        " " + app.getTeamValue("team_gr") + "팀";
                groupView.setText(str_group);

                nameView.setText(app.getMemberValue("mb_name"));
                nameLayout.setVisibility(View.VISIBLE);
            }

            String _min = app.getSettingValue("set_min");
            String _sec = app.getSettingValue("set_sec");

            // For these three modes the time comes from the level, not from settings. Levels 7 to
            // 10 give 3:30, 3:00, 2:30 and 2:00. Any other level, including the default 0, gives
            // 4:00. Every other mode keeps set_min and set_sec.
            if(mode.equals("pre") || mode.equals("hanb") || mode.equals("ibt")){
                _min = "4"; _sec = "0";
                if(level == 7){
                    _min = "3"; _sec = "30";
                }
                else if(level == 8){
                    _min = "3"; _sec = "0";
                }
                else if(level == 9){
                    _min = "2"; _sec = "30";
                }
                else if(level == 10){
                    _min = "2"; _sec = "0";
                }
            }

            // 시간 설정
            timeView.setText(_min + "분 " + _sec + "초");

        } catch (Exception e) {

        }


        // 이전으로 버튼
        Button previous = (Button) findViewById(R.id.btn_pre);
        // Only "ibt" uses string_pre as the label; every other mode shows string_modify.
        int _pre = R.string.string_modify;

        if (mode.equals("ibt"))
            _pre = R.string.string_pre;

        previous.setText(getText(_pre).toString());
        // Making this button unfocusable, together with start.requestFocus below, leaves the
        // initial focus on the start button.
        previous.setFocusable(false);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 시작 버튼
        Button start = (Button) findViewById(R.id.btn_next);
        start.setText(getText(R.string.string_start).toString());
        start.requestFocus();
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish() after startActivity takes the intro off the back stack, so Back from
                // the quiz does not return here.
                Intent intent = new Intent(UserQuizSU_IntroActivity.this, UserQuizSUActivity.class);
                intent.putExtra("sss", mode);
                intent.putExtra("ccc", category);
                intent.putExtra("g", level);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is consumed here and does nothing.
        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
