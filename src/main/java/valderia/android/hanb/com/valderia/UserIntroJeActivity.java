/*
 * Shows the screen where a user picks a grade before a quiz starts. onCreate reads the mode
 * ("sss") and quiz type ("ccc") from the launching intent, fills the year, number, footers, team
 * and name from the application's settings, and shows a time limit. Two spinners share the field
 * selectedCode: a choice in one resets the other to position 0, and in "pre" and "hanb" modes it
 * also updates the shown time. The next button refuses to go on while selectedCode is 0; otherwise
 * it starts the intro activity matching the quiz type and hands it the mode, type and code.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.ui.SpinnerHelper;

public class UserIntroJeActivity extends Activity {
    /**
     * Static reference set to whichever instance onCreate ran for most recently, so other classes
     * can reach it without holding an instance.
     */
    public static Activity currentActivity;

    private MyApplication app;
    private String mode = "";
    private String quizType = "";
    private LinearLayout nameLayout;
    private LinearLayout groupLayout;
    private TextView timeView;
    private TextView groupView;
    private TextView nameView;
    /**
     * Grade code of the current choice, where 0 means nothing is chosen. Only the spinner
     * listeners write it; the next button reads it and sends it as the int extra "g".
     */
    private int selectedCode = 0;

    /**
     * Parts of the time limit as text, joined into "N분 M초" for timeView. onCreate sets them from
     * settings, and the listeners rewrite them in pre and hanb modes.
     */
    String minutes;
    String seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_intro_je);
        currentActivity = this;

        // Clears the application-wide scoreStored flag each time this screen is created.
        MyApplication.getInstance().scoreStored = false;
        app = (MyApplication)getApplicationContext();

        Intent i = getIntent();
        // Both extras are read once here and drive every later branch: the layout in onCreate, the
        // time rules in the listeners and the target screen of the next button.
        mode = i.getStringExtra("sss");
        quizType = i.getStringExtra("ccc");

        // 초기 정보 셋팅
        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        groupLayout = (LinearLayout) findViewById(R.id.layout_group);
        groupView = (TextView) findViewById(R.id.user_group);
        nameView = (TextView) findViewById(R.id.user_name);
        timeView = (TextView) findViewById(R.id.txt_time);

        // Any exception in this block ends it silently, so views after the failing step keep their
        // layout text; the spinners and buttons below are still wired.
        try {
            // 오늘 날짜에서 제시문구 셋팅
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat yyyyFormat = new SimpleDateFormat("yyyy");

            TextView title1 = (TextView) findViewById(R.id.title_1);
            TextView title2 = (TextView) findViewById(R.id.title_2);
            TextView bottom_msg_1 = (TextView) findViewById(R.id.txt_footer_1);
            TextView bottom_msg_2 = (TextView) findViewById(R.id.txt_footer);
            // A missing setting or the literal text "null" falls back to a default. The year
            // becomes the current year in four digits, and the number becomes "0".
            String setYear = (app.getSettingValue("set_year") != null && !app.getSettingValue("set_year").equals("null"))? app.getSettingValue("set_year") : yyyyFormat.format(date);
            String setNum = (app.getSettingValue("set_num") != null && !app.getSettingValue("set_num").equals("null"))? app.getSettingValue("set_num") : "0";

            title1.setText(""+ setYear);
            title2.setText(""+ setNum);
            bottom_msg_1.setText(app.getSettingValue("set_footer_1"));
            bottom_msg_2.setText(app.getSettingValue("set_footer"));

            // Mode "pre" hides the name row, and "hanb" shows the name but hides the group row.
            // Any other mode shows team and name, and "exam" also swaps the text logo for the
            // image logo.
            if (mode.equals("pre")) {
                nameLayout.setVisibility(View.GONE);
            } else if (mode.equals("hanb")) {
                nameLayout.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);
                nameView.setText(app.getMemberValue("mb_name"));
            } else {
                if (mode.equals("exam")) {
                    LinearLayout llLogoTxt = (LinearLayout) findViewById(R.id.txt_logo_layout);
                    llLogoTxt.setVisibility(View.GONE);

                    LinearLayout llLogoImg = (LinearLayout) findViewById(R.id.img_logo_layout);
                    llLogoImg.setVisibility(View.VISIBLE);

                    // The team label joins name, grade and gr with spaces and appends "팀".
                    String team_name = app.getTeamValue("team_name") + " " + app.getTeamValue("team_grade") + " " + app.getTeamValue("team_gr") + "팀";
                    groupView.setText(team_name);
                    nameView.setText(app.getMemberValue("mb_name"));
                } else {
                    String team_name = app.getTeamValue("team_name") + " " + app.getTeamValue("team_grade") + " " + app.getTeamValue("team_gr") + "팀";
                    groupView.setText(team_name);
                    nameView.setText(app.getMemberValue("mb_name"));
                }
                nameLayout.setVisibility(View.VISIBLE);
            }
            // Modes other than pre and hanb show the set_min and set_sec settings as given.
            minutes = app.getSettingValue("set_min");
            seconds = app.getSettingValue("set_sec");

            // selectedCode is still 0 here, since no listener is attached yet, so pre and hanb
            // open showing 4분 0초.
            if (mode.equals("pre") || mode.equals("hanb")) {
                minutes = "4";
                seconds = "0";
                // Codes 7 to 10 shorten the limit by 30 seconds each: 7 gives 3:30, 8 gives 3:00,
                // 9 gives 2:30 and 10 gives 2:00. Any other code keeps 4:00.
                if (selectedCode == 7) {
                    minutes = "3";
                    seconds = "30";
                } else if (selectedCode == 8) {
                    minutes = "3";
                    seconds = "0";
                } else if (selectedCode == 9) {
                    minutes = "2";
                    seconds = "30";
                } else if (selectedCode == 10) {
                    minutes = "2";
                    seconds = "0";
                }
            }

            timeView.setText(minutes +"분 "+ seconds + "초");
        } catch (Exception e) {
            // 초기 표시 오류는 무시
        }

        // 급수 선택에 따른 CONTENT 내용 변경.
        SpinnerHelper spinner = new SpinnerHelper(this);
        // Fills both spinners for the quiz type before the listeners below are attached.
        spinner.setupSpinners(quizType);

        final Spinner gradeSpinner = (Spinner) findViewById(R.id.sp_g);
        final Spinner detailSpinner = (Spinner) findViewById(R.id.sp_d);

        gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 counts as no choice. Picking a grade resets the detail spinner to 0,
                // so only one spinner holds a choice. The listener that reset fires sees position
                // 0 with the grade chosen and keeps the code; both at 0 clear it.
                if (gradeSpinner.getSelectedItemPosition() != 0) {
                    detailSpinner.setSelection(0);
                    GradeFormatter gradeFormatter = new GradeFormatter();
                    // The code comes from GradeFormatter, using the "g" key and the text of the
                    // chosen item.
                    selectedCode = gradeFormatter.getGradeCode("g", ("" + gradeSpinner.getItemAtPosition(position)));
                    // Picking a grade always puts pre and hanb modes back to 4분 0초, even if a
                    // detail choice had shortened it. The 7 to 10 table applies only to the detail
                    // spinner.
                    if (mode.equals("pre") || mode.equals("hanb")) {
                        minutes = "4";
                        seconds = "0";
                        timeView.setText(minutes +"분 "+ seconds + "초");
                    }
                } else if (detailSpinner.getSelectedItemPosition() == 0) {
                    selectedCode = 0; // both back at no choice
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        detailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (detailSpinner.getSelectedItemPosition() != 0) {
                    // This mirrors the grade spinner. The reset makes the grade listener see its
                    // own position 0 while this spinner holds a choice, so it leaves selectedCode
                    // alone.
                    gradeSpinner.setSelection(0);
                    GradeFormatter gradeFormatter = new GradeFormatter();
                    selectedCode = gradeFormatter.getGradeCode("d", ("" + detailSpinner.getItemAtPosition(position)));

                    if (mode.equals("pre") || mode.equals("hanb")) {
                        minutes = "4";
                        seconds = "0";
                        // This is the same table as in onCreate. For example, a detail item mapped
                        // to code 9 shows "2분 30초".
                        if (selectedCode == 7) {
                            minutes = "3";
                            seconds = "30";
                        } else if (selectedCode == 8) {
                            minutes = "3";
                            seconds = "0";
                        } else if (selectedCode == 9) {
                            minutes = "2";
                            seconds = "30";
                        } else if (selectedCode == 10) {
                            minutes = "2";
                            seconds = "0";
                        }

                        timeView.setText(minutes +"분 "+ seconds + "초");
                    }
                } else if (gradeSpinner.getSelectedItemPosition() == 0) {
                    selectedCode = 0; // both back at no choice
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 이전 버튼
        Button previousBtn = (Button) findViewById(R.id.btn_pre);
        previousBtn.setText(getText(R.string.string_pre).toString());
        previousBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whichever activity is below it in the task.
                finish();
            }
        });
        // Keeps focus off the previous button, so the next button, which requests focus below, is
        // the focused control.
        previousBtn.setFocusable(false);

        // 다음 버튼
        Button nextBtn = (Button) findViewById(R.id.btn_next);
        nextBtn.setText(getText(R.string.string_next).toString());
        nextBtn.requestFocus();
        nextBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Blocks moving on until a spinner holds a choice, including after both were reset
                // to position 0.
                if (selectedCode == 0) {
                    Toast.makeText(UserIntroJeActivity.this,"급수선택을 해주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = null;

                    // Only "ga", "fl", "su" and "je" have their own intro screens. Any other type
                    // falls back to the GA intro.
                    if (quizType.equals("ga")) {
                        intent = new Intent(UserIntroJeActivity.this, UserQuizGA_IntroActivity.class);
                    } else if (quizType.equals("fl")) {
                        intent = new Intent(UserIntroJeActivity.this, UserQuizFL_IntroActivity.class);
                    } else if (quizType.equals("su")) {
                        intent = new Intent(UserIntroJeActivity.this, UserQuizSU_IntroActivity.class);
                    } else if (quizType.equals("je")) {
                        intent = new Intent(UserIntroJeActivity.this, UserQuizJE_IntroActivity.class);
                    } else {
                        intent = new Intent(UserIntroJeActivity.this, UserQuizGA_IntroActivity.class);
                    }

                    intent.putExtra("sss", mode);
                    intent.putExtra("ccc", quizType);
                    intent.putExtra("g", selectedCode);
                    startActivity(intent);
                    // Replaces the default transition with the platform fade in and fade out.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Only defers to the superclass; nothing is refreshed on resume.
        super.onResume();
    }
}
