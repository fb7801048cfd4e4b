/*
 * Shows the screen before a quiz starts. It fills in the header year and number, the footers, the
 * member's name and team line, and the time limit. It then lets the user pick a grade on one of
 * two spinners and opens the quiz intro screen that matches the type extra. onCreate reads the
 * mode and type extras and wires the two buttons. onResume loads any stored grade from default
 * preferences and then calls setUserInfo, which fills the views and attaches the spinner
 * listeners. The grade field is shared by onResume, the listeners and the next button, and it is
 * passed on as the "g" extra.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import java.util.HashMap;

import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.ui.SpinnerHelper;

public class UserIntroActivity extends Activity {

    /**
     * Set to the running instance in onCreate; because it is static, it holds the most recently
     * created instance of this activity.
     */
    public static Activity activity;
    private MyApplication application;
    /**
     * Maps taken from the application in onCreate; setUserInfo reads keys such as set_year,
     * set_min, set_footer and mb_name from them.
     */
    private HashMap<String, String> memberInfo, settings;
    private SharedPreferences prefs;
    private LinearLayout nameLayout, groupLayout;
    /**
     * Time limit as text, written by setUserInfo and by both spinner listeners and always shown
     * together in timeView.
     */
    String minute, second;
    private TextView timeView, groupView, nameView;
    /**
     * Replaced in onCreate by the "sss" and "ccc" extras; mode picks which rows show and the time
     * rules, and type picks the spinner contents and the next screen.
     */
    private String mode = "", type = "";
    /**
     * Grade code of the current choice; 0 means no choice, and the next button refuses to continue
     * while it is 0.
     */
    private int grade = 0;


    /**
     * Called from onResume after grade has been loaded from preferences, so the first time limit
     * already reflects a stored grade. Runs on every resume, finding the views again and replacing
     * the spinner listeners.
     */
    public void setUserInfo() {

        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        groupLayout = (LinearLayout) findViewById(R.id.layout_group);
        groupView = (TextView) findViewById(R.id.user_group);
        nameView = (TextView) findViewById(R.id.user_name);
        timeView = (TextView) findViewById(R.id.txt_time);

        groupLayout.setVisibility(View.GONE);
        try {
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy");
            TextView introView1 = (TextView) findViewById(R.id.title_1);
            TextView introView2 = (TextView) findViewById(R.id.title_2);
            TextView finishView1 = (TextView) findViewById(R.id.txt_footer_1);
            TextView finishView = (TextView) findViewById(R.id.txt_footer);
            // A missing value or the literal text "null" falls back: the year to the current year
            // formatted as yyyy, and the number to "0".
            String setYear = settings.get("set_year") != null && !(settings.get("set_year").equals("null")) ? settings.get("set_year") : simpleDate.format(date);
            String setNum = settings.get("set_num") != null && !(settings.get("set_num").equals("null")) ? settings.get("set_num") : "0";
            introView1.setText(setYear + "");
            introView2.setText(setNum + "");

            finishView1.setText(settings.get("set_footer_1"));
            finishView.setText(settings.get("set_footer"));

            // "pre" hides the name row, "hanb" and "ibt" show only the name, and "exam" shows name
            // and team with the image logo. Any other mode shows name and team and leaves the
            // logos as the layout has them.
            if (mode.equals("pre")) {
                nameLayout.setVisibility(View.GONE);
            } else {
                if (mode.equals("hanb")) {
                    nameLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.GONE);
                    nameView.setText(memberInfo.get("mb_name"));
                } else if (mode.equals("exam")) {
                    ((LinearLayout) findViewById(R.id.txt_logo_layout)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.img_logo_layout)).setVisibility(View.VISIBLE);
                    nameLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.VISIBLE);

                    // Team line joins team_name, team_grade and team_gr with spaces and adds a
                    // trailing team suffix.
                    String group = application.getTeamValue("team_name") + " " + application.getTeamValue("team_grade") + " " + application.getTeamValue("team_gr") + "팀";
                    groupView.setText(group);
                    nameView.setText(memberInfo.get("mb_name"));
                } else if(mode.equals("ibt")) {
                    ((LinearLayout) findViewById(R.id.txt_logo_layout)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.img_logo_layout)).setVisibility(View.GONE);

                    nameLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.GONE);
                    nameView.setText(memberInfo.get("mb_name"));
                } else {
                    nameLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.VISIBLE);
                    String group = application.getTeamValue("team_name") + " " + application.getTeamValue("team_grade") + " " + application.getTeamValue("team_gr") + "팀";
                    groupView.setText(group);
                    nameView.setText(memberInfo.get("mb_name"));
                }
            }

            // Limit from the exam settings; it is kept only for modes other than "pre" and
            // "hanb".
            minute = settings.get("set_min");
            second = settings.get("set_sec");

            // Practice modes use a fixed time limit depending on the grade
            if (mode.equals("pre") || mode.equals("hanb")) {
                minute = "4";
                second = "0";
                // Example: grade 9 in "pre" gives minute "2" and second "30", shown as 2분 30초; any
                // grade outside 7 to 10, including 0, keeps 4분 0초.
                if (grade == 7)  {
                    minute = "3";
                    second = "30";
                } else if (grade == 8) {
                    minute = "3";
                    second = "0";
                } else if (grade == 9)  {
                    minute = "2";
                    second = "30";
                } else if (grade == 10) {
                    minute = "2";
                    second = "0";
                }
            }
            timeView.setText(minute + "분 " + second + "초");



        } catch (Exception e) {
            // A failure while filling the views is only logged, and the spinner setup below still
            // runs.
            Log.e("UIA_SetUserInfo : ", e.toString());
        }

        // Fills the grade and detail spinners for this type before the listeners are attached to
        // them.
        new SpinnerHelper(UserIntroActivity.this).setupSpinners(type);

        final Spinner gradeSpinner = (Spinner) findViewById(R.id.sp_g);
        final Spinner detailSpinner = (Spinner) findViewById(R.id.sp_d);

        gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 counts as no choice and is ignored, so when the other spinner resets
                // this one to 0, grade keeps the value the other spinner set.
                if(gradeSpinner.getSelectedItemPosition() != 0 ) {
                    // Only one spinner may hold a choice, so picking here clears the detail
                    // spinner.
                    detailSpinner.setSelection(0);
                    GradeFormatter grade = new GradeFormatter();
                    // Grade-spinner items are coded with the "g" prefix; the detail spinner uses
                    // "d".
                    UserIntroActivity.this.grade = grade.getGradeCode("g", gradeSpinner.getItemAtPosition(position) + "");

                    // Choices on this spinner always show 4분 0초 in practice modes, without the
                    // per-grade table that the detail spinner applies.
                    if (mode.equals("pre") || mode.equals("hanb")) {
                        minute = "4";
                        second = "0";
                        timeView.setText(minute + "분 " + second + "초");
                    }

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
                    UserIntroActivity.this.grade = grade.getGradeCode("d", detailSpinner.getItemAtPosition(position) + "");

                    if (mode.equals("pre") || mode.equals("hanb")) {
                        minute = "4";
                        second = "0";
                        // Same table as in setUserInfo; for example, code 8 gives 3분 0초.
                        if (UserIntroActivity.this.grade == 7)  {
                            minute = "3";
                            second = "30";
                        } else if (UserIntroActivity.this.grade == 8) {
                            minute = "3";
                            second = "0";
                        } else if (UserIntroActivity.this.grade == 9)  {
                            minute = "2";
                            second = "30";
                        } else if (UserIntroActivity.this.grade == 10) {
                            minute = "2";
                            second = "0";
                        }
                        timeView.setText(minute + "분 " + second + "초");
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs the screen fullscreen, hiding the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_intro);
        activity = UserIntroActivity.this;
        application = (MyApplication) getApplicationContext();
        memberInfo = application.getMemberInfo();
        settings = application.getSettings();

        Intent getIntent = getIntent();
        // mode and type come only from these extras and are compared with equals later, so callers
        // are expected to supply both.
        mode = getIntent.getStringExtra("sss");
        type = getIntent.getStringExtra("ccc");

        Button introButton1 = (Button) findViewById(R.id.btn_pre);
        introButton1.setText(getText(R.string.string_pre).toString());
        introButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        // Keeps the back button from taking focus.
        introButton1.setFocusable(false);

        Button introButton = (Button) findViewById(R.id.btn_next);
        introButton.setText(getText(R.string.string_next).toString());
        introButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // While no grade is chosen, a toast asks for one and nothing is started.
                if (grade == 0) {
                    Toast.makeText(UserIntroActivity.this, "급수선택을 해주세요.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent;
                    // Type picks the quiz intro screen; an unknown type goes to the GA screen.
                    if (type.equals("ga")) {
                        intent = new Intent(UserIntroActivity.this, UserQuizGA_IntroActivity.class);
                    } else if (type.equals("fl")) {
                        intent = new Intent(UserIntroActivity.this, UserQuizFL_IntroActivity.class);
                    } else if (type.equals("su")) {
                        intent = new Intent(UserIntroActivity.this, UserQuizSU_IntroActivity.class);
                    } else if (type.equals("je")) {
                        intent = new Intent(UserIntroActivity.this, UserQuizJE_IntroActivity.class);
                    } else {
                        intent = new Intent(UserIntroActivity.this, UserQuizGA_IntroActivity.class);
                    }
                    intent.putExtra("sss", mode);
                    intent.putExtra("ccc", type);
                    // The chosen grade code travels on as the "g" extra, along with mode and type.
                    intent.putExtra("g", grade);
                    startActivity(intent);
                    // Uses a fade transition instead of the default activity animation.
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
        super.onResume();
        try {

            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // A stored MB_GRADE replaces grade only when it is nonzero, so a choice made before a
            // pause survives when nothing is stored.
            if (prefs.getInt("MB_GRADE", 0) != 0)
                grade = prefs.getInt("MB_GRADE", 0);

            // Resets the application's shared scoreStored flag each time this screen comes back to
            // the foreground.
            MyApplication.getInstance().scoreStored = false;

            // Fetched again before setUserInfo, which reads team values through it.
            application = (MyApplication) getApplicationContext();
            setUserInfo();
        } catch(Exception e) {
            Log.e("UIA_Resume : ",e.toString());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only the default state saving runs; grade, mode and type are not written to the bundle.
        super.onSaveInstanceState(outState, outPersistentState);
    }


}
