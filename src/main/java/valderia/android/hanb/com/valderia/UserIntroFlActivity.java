/*
 * Shows the intro screen for the quiz flow with a seconds choice. It fills in the header year and
 * number, the footers, the member's name and team line and a time limit. It also offers grade and
 * detail spinners and a third spinner for a seconds value. All setup happens once in onCreate,
 * which reads values through the application's getter methods instead of cached maps. The grade
 * field starts at 0 and is set by whichever of the first two spinners holds a choice. It gates the
 * next button, which passes mode, type, grade and the seconds value on as extras.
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

public class UserIntroFlActivity extends Activity {

    /**
     * Set to the running instance in onCreate; because it is static, it holds the most recently
     * created instance.
     */
    public static Activity activity;
    private MyApplication application;
    private LinearLayout nameLayout, groupLayout;
    String minute, second;
    private TextView timeView, groupView, nameView;

    private String mode = "", type = "";
    private int grade = 0;

    /**
     * Seconds value chosen on the third spinner; it stays 0.0 until that listener runs and is sent
     * on as "fl_second".
     */
    private double flSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro_fl);

        activity = UserIntroFlActivity.this;

        // Resets the application's scoreStored flag once per creation, because onResume here does
        // nothing.
        MyApplication.getInstance().scoreStored = false;
        application = (MyApplication) getApplicationContext();

        Intent getIntent = getIntent();
        mode = getIntent.getStringExtra("sss");
        type = getIntent.getStringExtra("ccc");


        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        groupLayout = (LinearLayout) findViewById(R.id.layout_group);
        groupView = (TextView) findViewById(R.id.user_group);
        nameView = (TextView) findViewById(R.id.user_name);
        timeView = (TextView) findViewById(R.id.txt_time);

        try {
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy");
            TextView introView1 = (TextView) findViewById(R.id.title_1);
            TextView introView2 = (TextView) findViewById(R.id.title_2);
            TextView finishView1 = (TextView) findViewById(R.id.txt_footer_1);
            TextView finishView = (TextView) findViewById(R.id.txt_footer);
            // A missing setting or the literal text "null" falls back to the current year
            // formatted as yyyy, and to "0" for the number.
            String setYear = application.getSettingValue("set_year")!=null && !(application.getSettingValue("set_year").equals("null"))?application.getSettingValue("set_year"):simpleDate.format(date);
            String setNum = application.getSettingValue("set_num")!=null && !(application.getSettingValue("set_num").equals("null"))?application.getSettingValue("set_num"):"0";
            introView1.setText(setYear + "");
            introView2.setText(setNum + "");

            finishView1.setText(application.getSettingValue("set_footer_1"));
            finishView.setText(application.getSettingValue("set_footer"));
            // "pre" hides the name row and "hanb" shows only the name. Any other mode fills the
            // team line and name, and "exam" also swaps the text logo for the image logo.
            if (mode.equals("pre")) {
                nameLayout.setVisibility(View.GONE);
            } else {
                if (mode.equals("hanb")) {
                    nameLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.GONE);
                    nameView.setText(application.getMemberValue("mb_name"));
                } else {
                    if (mode.equals("exam")) {
                        ((LinearLayout) findViewById(R.id.txt_logo_layout)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.img_logo_layout)).setVisibility(View.VISIBLE);

                        String group = application.getTeamValue("team_name") + " " + application.getTeamValue("team_grade") + " " + application.getTeamValue("team_gr") + "팀";
                        groupView.setText(group);
                        nameView.setText(application.getMemberValue("mb_name"));
                    } else {
                        String group = application.getTeamValue("team_name") + " " + application.getTeamValue("team_grade") + " " + application.getTeamValue("team_gr") + "팀";
                        groupView.setText(group);
                        nameView.setText(application.getMemberValue("mb_name"));
                    }
                    // Shows the name row for every mode other than "pre" and "hanb"; the team
                    // row's visibility is left as the layout sets it.
                    nameLayout.setVisibility(View.VISIBLE);
                }
            }

            // Limit from the settings, kept only for modes other than pre, hanb and ibt.
            minute = application.getSettingValue("set_min");
            second = application.getSettingValue("set_sec");

            // Practice modes use a fixed time limit depending on the grade
            if (mode.equals("pre") || mode.equals("hanb") || mode.equals("ibt")) {
                // grade is still its initial 0 here, so these modes start at 4분 30초. This table
                // runs half a minute longer than the one in UserIntroActivity: grade 7 gives 4분 0초
                // and grade 10 gives 2분 30초.
                minute = "4";
                second = "30";
                if (grade == 7)  {
                    minute = "4";
                    second = "0";
                } else if (grade == 8) {
                    minute = "3";
                    second = "30";
                } else if (grade == 9)  {
                    minute = "3";
                    second = "0";
                } else if (grade == 10) {
                    minute = "2";
                    second = "30";
                }
            }
            timeView.setText(minute + "분 " + second + "초");

        } catch (Exception e) {
        }

        // A failure while filling the views above is dropped without logging, and the spinner
        // setup still runs.
        new SpinnerHelper(UserIntroFlActivity.this).setupSpinners(type);
        final Spinner gradeSpinner = (Spinner) findViewById(R.id.sp_g);
        final Spinner detailSpinner = (Spinner) findViewById(R.id.sp_d);
        // The third spinner supplies the seconds value, independent of the grade choice.
        final Spinner secondSpinner = (Spinner) findViewById(R.id.sp_s);

        gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped while the other spinner holds a choice, so the reset made
                // by the other spinner's listener leaves grade untouched; both at 0 clear it.
                if(gradeSpinner.getSelectedItemPosition() != 0 ) {
                    // Only one of the two grade spinners may hold a choice, so picking here resets
                    // the detail spinner.
                    detailSpinner.setSelection(0);
                    GradeFormatter grade = new GradeFormatter();
                    UserIntroFlActivity.this.grade = grade.getGradeCode("g", gradeSpinner.getItemAtPosition(position) + "");

                    // Grade-spinner choices set pre and hanb to a flat 4분 30초; other modes keep
                    // the limit shown at creation.
                    if (mode.equals("pre") || mode.equals("hanb")) {
                        minute = "4";
                        second = "30";
                        timeView.setText(minute + "분 " + second + "초");
                    }

                } else if (detailSpinner.getSelectedItemPosition() == 0) {
                    UserIntroFlActivity.this.grade = 0; // both back at no choice
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        detailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(detailSpinner.getSelectedItemPosition() != 0 ) {
                    gradeSpinner.setSelection(0);
                    GradeFormatter grade = new GradeFormatter();
                    // Detail items are coded with "d"; in pre and hanb the table below applies, so
                    // code 9 gives 3분 0초.
                    UserIntroFlActivity.this.grade = grade.getGradeCode("d", detailSpinner.getItemAtPosition(position) + "");

                    if (mode.equals("pre") || mode.equals("hanb")) {
                        minute = "4";
                        second = "30";
                        if (UserIntroFlActivity.this.grade == 7)  {
                            minute = "4";
                            second = "0";
                        } else if (UserIntroFlActivity.this.grade == 8) {
                            minute = "3";
                            second = "30";
                        } else if (UserIntroFlActivity.this.grade == 9)  {
                            minute = "3";
                            second = "0";
                        } else if (UserIntroFlActivity.this.grade == 10) {
                            minute = "2";
                            second = "30";
                        }
                        timeView.setText(minute + "분 " + second + "초");
                    }

                } else if (gradeSpinner.getSelectedItemPosition() == 0) {
                    UserIntroFlActivity.this.grade = 0; // both back at no choice
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String stringSecond = secondSpinner.getItemAtPosition(position)+"";
                // Each item's text must parse as a double; for example, the text "1.5" stores 1.5.
                flSecond = Double.parseDouble(stringSecond);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button introButton1 = (Button) findViewById(R.id.btn_pre);
        introButton1.setText(getText(R.string.string_pre).toString());
        // The back button takes no focus, and the next button requests focus below, so the screen
        // opens with next focused.
        introButton1.setFocusable(false);
        introButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });


        Button introButton = (Button) findViewById(R.id.btn_next);
        introButton.setText(getText(R.string.string_next).toString());
        introButton.requestFocus();
        introButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Blocked with a toast until one of the grade spinners sets a nonzero code;
                // returning both spinners to position 0 sets grade back to 0.
                if (grade == 0) {
                    Toast.makeText(UserIntroFlActivity.this, "급수선택을 해주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent;
                    // Type picks the quiz intro screen, and any unknown type falls back to the GA
                    // screen.
                    if (type.equals("ga")) {
                        intent = new Intent(UserIntroFlActivity.this, UserQuizGA_IntroActivity.class);
                    } else if (type.equals("fl")) {
                        intent = new Intent(UserIntroFlActivity.this, UserQuizFL_IntroActivity.class);
                    } else if (type.equals("su")) {
                        intent = new Intent(UserIntroFlActivity.this, UserQuizSU_IntroActivity.class);
                    } else if (type.equals("je")) {
                        intent = new Intent(UserIntroFlActivity.this, UserQuizJE_IntroActivity.class);
                    } else {
                        intent = new Intent(UserIntroFlActivity.this, UserQuizGA_IntroActivity.class);
                    }
                    intent.putExtra("sss", mode);
                    intent.putExtra("ccc", type);
                    intent.putExtra("g", grade);
                    // Also sends the seconds value, which UserIntroActivity does not send.
                    intent.putExtra("fl_second",flSecond);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home action is consumed and does nothing.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; the screen keeps the state set up in onCreate.
        super.onResume();
    }

}
