/*
 * Shows the result screen after a quiz section: one row per recorded mark with the user's answer,
 * a total score derived from the count of "O" marks, and the elapsed time. onCreate reads mode,
 * category, level, time and the answer and question lists from the starting Intent, and reads the
 * marks for that category from the shared application object. It then fills up to three columns of
 * rows and decides, per mode, which buttons and score are shown. In exam and ibt modes a
 * one-second timer keeps counting up from the elapsed time and calls submitScore when it reaches
 * the limit. Buttons and keys either close every quiz screen, move on through openNextScreen, or
 * hand the result to ResultSubmitter with method POST.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import valderia.android.hanb.com.valderia.Helper.DeviceUtils;
import valderia.android.hanb.com.valderia.Helper.ExamRecord;
import valderia.android.hanb.com.valderia.Helper.MathUtils;
import valderia.android.hanb.com.valderia.Helper.ResultSubmitter;
import valderia.android.hanb.com.valderia.app.MyApplication;

public class UserScoreActivity extends Activity {

    private MyApplication app;
    /**
     * Both maps start as the application's copies and are replaced by the ones saved in
     * onSaveInstanceState when the screen is recreated; infoMap supplies the footer texts and the
     * default time limit.
     */
    private HashMap<String, String> dataMap = null;
    private HashMap<String, String> infoMap = null;
    /**
     * Value of the "is_finish" extra, or 0 when it is absent; only the value 1 lets exam and ibt
     * modes store the total score in the application.
     */
    private int isFinish;
    /**
     * Holds the most recently created score screen, set in onCreate; nothing in this class clears
     * it.
     */
    public static Activity activeInstance = null;

    /**
     * Compared with "pre", "hanb", "exam" and "ibt" throughout; it comes from the "sss" extra and
     * must not be null, because equals is called on it. The same holds for category and the "ccc"
     * extra.
     */
    private String examMode = "";
    private String category;
    private int level = 0;
    private String resultMin;
    private String resultSec;
    /**
     * Both lists are replaced by Intent extras in onCreate; answers needs at least one entry per
     * mark row, or that row fails and is skipped.
     */
    ArrayList<Integer[]> questions = new ArrayList<Integer[]>();
    ArrayList<String> answers = new ArrayList<>();

    /**
     * Row columns: rows 1 to 10 go in scoreLayout, 11 to 20 in scoreLayout1, and 21 onward in
     * scoreLayout2.
     */
    private static LinearLayout scoreLayout;
    private static LinearLayout scoreLayout1;
    private static LinearLayout scoreLayout2;

    /**
     * Stays 0 when there are no marks; it is also the value passed to ResultSubmitter.
     */
    private int totalScore = 0;
    // rows processed in onCreate
    int rCount = 0;
    // correct answers ("O")
    int aCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is first drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_userscore);
        activeInstance = UserScoreActivity.this;

        /**
         * Variable Setting
         */
        app = (MyApplication) getApplicationContext();
        dataMap = app.getMemberInfo();
        infoMap = app.getSettings();

        // On recreation, the saved maps take precedence over the application's current ones.
        if (savedInstanceState != null) {
            dataMap = (HashMap<String, String>)savedInstanceState.getSerializable("data");
            infoMap = (HashMap<String, String>)savedInstanceState.getSerializable("info");
        }

        Intent intent = getIntent();

        isFinish = intent.getIntExtra("is_finish", 0);
        examMode = intent.getStringExtra("sss");
        category = intent.getStringExtra("ccc");
        // The + "" makes a missing "g" extra log as "null" instead of failing here.
        Log.d("##################", intent.getStringExtra("g") + "");
        // "g" must be a numeric string; a missing or non-numeric value throws
        // NumberFormatException and onCreate stops at this line.
        level = Integer.parseInt(intent.getStringExtra("g"));
        resultMin = intent.getStringExtra("result_min");
        resultSec = intent.getStringExtra("result_sec");
        answers = intent.getStringArrayListExtra("answer");
        questions = (ArrayList<Integer[]>)intent.getSerializableExtra("question");

        /**
         * View Variable Setting
         */
        TextView txtFooter1 = (TextView) findViewById(R.id.txt_footer_1);
        TextView txtFooter = (TextView) findViewById(R.id.txt_footer);
        // The footer texts come from the settings map, so they follow the restored map after a
        // recreation.
        txtFooter1.setText(infoMap.get("set_footer_1"));
        txtFooter.setText(infoMap.get("set_footer"));
        // Only exam mode swaps the text logo for the image logo.
        if (examMode.equals("exam")) {
            LinearLayout txtLogoLayout = (LinearLayout) findViewById(R.id.txt_logo_layout);
            LinearLayout imgLogoLayout = (LinearLayout) findViewById(R.id.img_logo_layout);
            txtLogoLayout.setVisibility(View.GONE);
            imgLogoLayout.setVisibility(View.VISIBLE);
        }

        TextView quizNow = (TextView) findViewById(R.id.exam_title);
        RelativeLayout mainBack = (RelativeLayout) findViewById(R.id.main_back);
        LinearLayout btnArea = (LinearLayout) findViewById(R.id.btn_area);
        Button refButton = (Button) findViewById(R.id.btn_ref);
        Button nextButton = (Button) findViewById(R.id.btn_next);
        Button saveButton = (Button) findViewById(R.id.btn_save);
        // The four categories share the same colours and backgrounds and differ only in the title
        // string; any other category keeps the layout's defaults.
        if (category.equals("ga")) {
            quizNow.setText(getText(R.string.exam_ga).toString());
            mainBack.setBackgroundColor(getResources().getColor(R.color.blackboards_1));
            btnArea.setBackgroundResource(R.drawable.blackboards_radius_270);
            refButton.setBackgroundResource(R.drawable.blackboards_radius_90);
            nextButton.setBackgroundResource(R.drawable.blackboards_radius_90);
            saveButton.setBackgroundResource(R.drawable.blackboards_radius_90);
        } else if (category.equals("fl")) {
            quizNow.setText(getText(R.string.exam_fl).toString());
            mainBack.setBackgroundColor(getResources().getColor(R.color.blackboards_1));
            btnArea.setBackgroundResource(R.drawable.blackboards_radius_270);
            refButton.setBackgroundResource(R.drawable.blackboards_radius_90);
            nextButton.setBackgroundResource(R.drawable.blackboards_radius_90);
            saveButton.setBackgroundResource(R.drawable.blackboards_radius_90);
        } else if (category.equals("su")) {
            quizNow.setText(getText(R.string.exam_su).toString());
            mainBack.setBackgroundColor(getResources().getColor(R.color.blackboards_1));
            btnArea.setBackgroundResource(R.drawable.blackboards_radius_270);
            refButton.setBackgroundResource(R.drawable.blackboards_radius_90);
            nextButton.setBackgroundResource(R.drawable.blackboards_radius_90);
            saveButton.setBackgroundResource(R.drawable.blackboards_radius_90);
        } else if (category.equals("je")) {
            quizNow.setText(getText(R.string.exam_je).toString());
            mainBack.setBackgroundColor(getResources().getColor(R.color.blackboards_1));
            btnArea.setBackgroundResource(R.drawable.blackboards_radius_270);
            refButton.setBackgroundResource(R.drawable.blackboards_radius_90);
            nextButton.setBackgroundResource(R.drawable.blackboards_radius_90);
            saveButton.setBackgroundResource(R.drawable.blackboards_radius_90);
        }

        TextView totalScoreTxt = (TextView) findViewById(R.id.total_score);
        TextView txtTime = (TextView) findViewById(R.id.txt_time);
        // The elapsed time is shown unpadded here, for example "3분 5초"; once the timer runs, it
        // pads the seconds to "3분 05초".
        txtTime.setText(resultMin + "분 " + resultSec + "초");

        // These settings values are the default limit; only exam mode keeps them, because the
        // table below replaces them in pre, hanb and ibt.
        String strMin = infoMap.get("set_min");
        String strSec = infoMap.get("set_sec");

        /**
         * Level Based Timer Setting
         */
        if (examMode.equals("pre") || examMode.equals("hanb") || examMode.equals("ibt")) {
            if (category.equals("fl")) {
                if (level == 0) {
                    strMin = "4";
                    strSec = "30";
                } else if (level == 1) {
                    strMin = "4";
                    strSec = "30";
                } else if (level == 2) {
                    strMin = "4";
                    strSec = "30";
                } else if (level == 3) {
                    strMin = "4";
                    strSec = "30";
                } else if (level == 4) {
                    strMin = "4";
                    strSec = "30";
                } else if (level == 5) {
                    strMin = "4";
                    strSec = "30";
                } else if (level == 6) {
                    strMin = "4";
                    strSec = "30";
                } else if (level == 7) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 8) {
                    strMin = "3";
                    strSec = "30";
                } else if (level == 9) {
                    strMin = "3";
                    strSec = "0";
                } else if (level == 10) {
                    strMin = "2";
                    strSec = "30";
                } else if (level == 11) {
                    strMin = "4";
                    strSec = "30";
                } else if (level == 12) {
                    strMin = "4";
                    strSec = "30";
                } else {
                    strMin = "4";
                    strSec = "30";
                }
            } else {
                if (level == 0) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 1) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 2) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 3) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 4) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 5) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 6) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 7) {
                    strMin = "3";
                    strSec = "30";
                } else if (level == 8) {
                    strMin = "3";
                    strSec = "0";
                } else if (level == 9) {
                    strMin = "2";
                    strSec = "30";
                } else if (level == 10) {
                    strMin = "2";
                    strSec = "0";
                } else if (level == 11) {
                    strMin = "4";
                    strSec = "0";
                } else if (level == 12) {
                    strMin = "4";
                    strSec = "0";
                } else {
                    strMin = "4";
                    strSec = "0";
                }
            }
        }

        // Only exam and ibt start the timer; exam uses the limit from settings, and ibt uses the
        // level table. All four strings must parse as integers.
        if(examMode.equals("exam") || examMode.equals("ibt")) {
            startTimer(Integer.parseInt(resultMin), Integer.parseInt(resultSec), Integer.parseInt(strMin), Integer.parseInt(strSec), 0);
        }

        /**
         * Marks Processing
         */
        int size = app.getGaMarks().size();
        ArrayList<String> scoreList = null;
        if ("ga".equals(category)) {
            size = app.getGaMarks().size();
            scoreList = app.getGaMarks();
        } else if ("fl".equals(category)) {
            size = app.getFlMarks().size();
            scoreList = app.getFlMarks();
        } else if ("su".equals(category)) {
            size = app.getSuMarks().size();
            scoreList = app.getSuMarks();
        } else if ("je".equals(category)) {
            size = app.getJeMarks().size();
            scoreList = app.getJeMarks();
        }

        scoreLayout = (LinearLayout) findViewById(R.id.score_layout);
        scoreLayout1 = (LinearLayout) findViewById(R.id.score_layout_1);
        scoreLayout2 = (LinearLayout) findViewById(R.id.score_layout_2);
        // One slot per mark, so the row index i matches the index into scoreList and answers.
        RelativeLayout[] ll1 = new RelativeLayout[size];

        // isTablet matters only in landscape, where it chooses between the 320 and 600 row
        // layouts; portrait always uses list_score.
        boolean isTablet = DeviceUtils.isTablet();

        if (scoreList != null) {
            for (int i = 0; i < size; i++) {
                try {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (!isTablet) {
                            ll1[i] = (RelativeLayout) View.inflate(
                                    this, R.layout.list_score_320, null);
                        } else {
                            ll1[i] = (RelativeLayout) View.inflate(
                                    this, R.layout.list_score_600, null);
                        }
                    } else {
                        ll1[i] = (RelativeLayout) View.inflate(
                                this, R.layout.list_score, null);
                    }

                    final TextView numView = (TextView) ll1[i].findViewById(R.id.txt_num);
                    TextView answerView = (TextView) ll1[i].findViewById(R.id.txt_answer);
                    final TextView scoreTxt = (TextView) ll1[i].findViewById(R.id.txt_score);
                    // The 1-based row number doubles as the value both click handlers return in
                    // c_num.
                    numView.setText((i + 1) + "");

                    // answers.get(i) throws when answers is shorter than scoreList; the catch
                    // below then skips adding this row.
                    answerView.setText(answers.get(i) + "");
                    // Tapping a row returns result code 100 with c_num set to the row number and
                    // c_min and c_sec fixed at 0, then closes this screen; a caller that started
                    // it for a result receives these in onActivityResult.
                    answerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("c_num", numView.getText().toString());
                            intent.putExtra("c_min", 0);
                            intent.putExtra("c_sec", 0);
                            setResult(100, intent);
                            finish();
                        }
                    });

                    scoreTxt.setText(scoreList.get(i) + "");
                    // Same result as tapping the answer, so either cell of a row leads back to
                    // that question number.
                    scoreTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("c_num", numView.getText().toString());
                            intent.putExtra("c_min", 0);
                            intent.putExtra("c_sec", 0);
                            setResult(100, intent);
                            finish();
                        }
                    });

                    // Only the exact string "O" counts as correct; any other mark, including null,
                    // is shown in pink and not counted.
                    if ("O".equals(scoreList.get(i))) {
                        scoreTxt.setTextColor(getResources().getColor(R.color.blue));
                        aCount++;
                    } else {
                        scoreTxt.setTextColor(getResources().getColor(R.color.pink1));
                    }

                    // Example: 25 marks fill the columns with 10, 10 and 5 rows; the second and
                    // third columns become visible only once they receive a row.
                    if (i > 19) {
                        scoreLayout2.setVisibility(View.VISIBLE);
                        scoreLayout2.addView(ll1[i]);
                    } else if (i > 9 && i < 20) {
                        scoreLayout1.setVisibility(View.VISIBLE);
                        scoreLayout1.addView(ll1[i]);
                    } else {
                        scoreLayout.addView(ll1[i]);
                    }

                    // Per-row marks are visible only in pre and hanb; exam and ibt show the
                    // answers without marks.
                    if (examMode.equals("pre") || examMode.equals("hanb")) {
                        scoreTxt.setVisibility(View.VISIBLE);
                    } else {
                        scoreTxt.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // A failing row is logged, and the loop moves on to the next one; rCount still
                    // counts it because the increment sits outside the try.
                    Log.d("@@@@@@@@@@@@@@", e.toString());
                }
                rCount++;
            }
        }

        // With no marks, a toast asks the user to restart the app, and totalScore stays 0.
        if (size == 0) {
            Toast.makeText(UserScoreActivity.this, "[오류] 기록된 성적 내용이 남은 것이 없습니다. 앱을 재실행 하고 연습을 하여 주세요.", Toast.LENGTH_LONG).show();
        } else {
            // totalScore is derived from the correct count aCount and the row count size, which
            // includes rows that failed to build.
            totalScore = MathUtils.percentOf(aCount, size);
        }

        // && binds tighter than ||, so this reads (isFinish == 1 and mode exam or ibt) or (mode
        // hanb and scoreStored false). The scoreStored guard applies only to hanb, where it lets the
        // score be stored once until scoreStored is reset by the ref button or by back.
        if((isFinish == 1 && (examMode.equals("exam") || examMode.equals("ibt"))) || (examMode.equals("hanb") ) && !MyApplication.getInstance().scoreStored) {
            MyApplication.getInstance().scoreStored = true;
            MyApplication.getInstance().setTotalScore(totalScore);
        }
        // Shows the value stored in the application, not totalScore. In hanb mode, when scoreStored
        // is already true, this is the score stored on an earlier pass.
        totalScoreTxt.setText(MyApplication.getInstance().getTotalScore() + "점");
        // The score TextView is published through the application object alongside the stored
        // total.
        MyApplication.getInstance().scoreView = totalScoreTxt;

        refButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears scoreStored so the next hanb result is stored, then closes every open quiz
                // screen and this one.
                MyApplication.getInstance().scoreStored = false;
                Activity quizInstance = UserQuizGAActivity.instance;
                Activity quizFLInstance = UserQuizFLActivity.instance;
                Activity quizSUInstance = UserQuizSUActivity.activity;
                Activity quizJEInstance = UserQuizJEActivity.instance;

                if(quizInstance != null) quizInstance.finish();
                if(quizFLInstance != null) quizFLInstance.finish();
                if(quizSUInstance != null) quizSUInstance.finish();
                if(quizJEInstance != null) quizJEInstance.finish();

                UserScoreActivity.this.finish();
            }
        });

        // Clears loggedIn before moving on, the same step Enter takes in modes other than hanb.
        if(nextButton != null) nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().loggedIn = false;
                openNextScreen();
            }
        });

        // pre shows the score, ref and next; hanb shows the score and ref only; exam shows only
        // save, wired to submitScore; ibt shows no buttons at all, so there the timer is what
        // calls submitScore.
        if(examMode.equals("pre") || examMode.equals("hanb")) {
            totalScoreTxt.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            refButton.setVisibility(View.VISIBLE);

            if(examMode.equals("hanb")) {
                nextButton.setVisibility(View.GONE);
                nextButton.setFocusable(false);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        } else if(examMode.equals("exam")) {
            totalScoreTxt.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            refButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitScore();
                }
            });

        } else if(examMode.equals("ibt")) {
            totalScoreTxt.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            refButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        // With no button able to take focus, key presses such as Enter are not consumed by a
        // focused button and reach onKeyDown.
        saveButton.setFocusable(false);
        refButton.setFocusable(false);
        nextButton.setFocusable(false);

        // The application's currentActivity is pointed at this screen only after the whole setup
        // has finished.
        MyApplication.getInstance().currentActivity = this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When this is called instead of a recreation, the rows keep the layout chosen for the
        // orientation in onCreate.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu, but no items are added to it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Escape close all four quiz screens and this one, except in ibt; since the
        // method returns true for every key, Back and Escape do nothing in ibt.
        if((keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_ESCAPE) && !examMode.equals("ibt")) {
            Activity quizInstance = UserQuizGAActivity.instance;
            Activity quizFLInstance = UserQuizFLActivity.instance;
            Activity quizSUInstance = UserQuizSUActivity.activity;
            Activity quizJEInstance = UserQuizJEActivity.instance;

            if(quizInstance != null) quizInstance.finish();
            if(quizFLInstance != null) quizFLInstance.finish();
            if(quizSUInstance != null) quizSUInstance.finish();
            if(quizJEInstance != null) quizJEInstance.finish();

            UserScoreActivity.this.finish();
        }

        // In hanb, Enter closes every screen like the ref button but does not clear scoreStored;
        // in other modes it moves to the next section.
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            if(!examMode.equals("hanb")) {
                MyApplication.getInstance().loggedIn = false;
                openNextScreen();
            } else {
                MyApplication.getInstance().loggedIn = false;
                Activity quizInstance = UserQuizGAActivity.instance;
                Activity quizFLInstance = UserQuizFLActivity.instance;
                Activity quizSUInstance = UserQuizSUActivity.activity;
                Activity quizJEInstance = UserQuizJEActivity.instance;

                if(quizInstance != null) quizInstance.finish();
                if(quizFLInstance != null) quizFLInstance.finish();
                if(quizSUInstance != null) quizSUInstance.finish();
                if(quizJEInstance != null) quizJEInstance.finish();

                UserScoreActivity.this.finish();
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home action is consumed without doing anything.
        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "data" and "info" must match the ones onCreate reads back.
        outState.putSerializable("data", dataMap);
        outState.putSerializable("info", infoMap);
    }

    @Override
    public void onBackPressed() {
        // While loggedIn is true, Back only shows a wait toast; submitScore in exam and hanb, the
        // next button and Enter clear the flag.
        if(MyApplication.getInstance().loggedIn) {
            Toast.makeText(this, "점수를 반영중입니다. 잠시만 기다려 주세요.", Toast.LENGTH_LONG).show();
        } else {
            // Clearing scoreStored lets the next hanb result be stored again.
            MyApplication.getInstance().scoreStored = false;
            super.onBackPressed();
        }
    }

    /**
     * The handler is static, so every instance shares it and the latest startTimer call replaces
     * it; timerMinutes and timerSeconds hold the time currently shown.
     */
    static Handler timerHandler;
    private Runnable timerTask;
    public int timerMinutes = 0;
    public int timerSeconds = 0;

    /** 시험시간 표시 타이머 **/
    public void startTimer(final int minute, final int sec, final int mm, final int ss, int delay) {

        // Counts up once per second from minute:sec and calls submitScore when the shown time
        // equals mm:ss. Example: starting at 2:58 with a 3:00 limit, the ticks show 2:58, 2:59 and
        // 3:00, and the third tick submits. A start already past the limit never matches.
        final TextView txtTime = (TextView) findViewById(R.id.txt_time);
        timerMinutes = minute;
        timerSeconds = sec;
        timerHandler = new Handler();
        timerTask = new Runnable() {
            @Override
            public void run() {
                // A closed score screen (a row was tapped) or one destroyed for a recreation stops
                // its tick and sends nothing.
                if (isFinishing() || isDestroyed()) return;
                // The next tick is scheduled before this one's work, which keeps a one-second
                // cadence for as long as the screen is alive.
                timerHandler.postDelayed(timerTask, 1000);

                String sec = "";
                String stringSec = Integer.toString(timerSeconds);
                // One-digit seconds get a leading zero, so 5 is shown as "05".
                if (stringSec.length() == 1) {
                    sec = "0";
                }
                sec = sec + timerSeconds;

                txtTime.setText(timerMinutes + "분 " + sec + "초");
                // Minutes and seconds are compared for exact equality, so the limit must be a time
                // the count actually passes through.
                if (timerMinutes == mm && timerSeconds == ss) {
                    submitScore();
                }

                // Seconds run up to 60 and then roll over into the minutes; for example, 3:59
                // becomes 4:00 on the next tick.
                if (timerSeconds < 60) {
                    timerSeconds++;
                }

                if(timerSeconds == 60) {
                    timerMinutes++;
                    timerSeconds = 0;
                }
            }
        };
        // The first tick runs after delay milliseconds; onCreate passes 0, so it runs as soon as
        // the message loop gets to it.
        timerHandler.postDelayed(timerTask, delay);
    }

    // Closes the quiz screens and opens the next section's intro, or the finish screen
    public void openNextScreen() {
        // Quiz screens are reached through their static instance fields; a field that is null is
        // simply skipped.
        Activity quizInstance = UserQuizGAActivity.instance;
        Activity quizFLInstance = UserQuizFLActivity.instance;
        Activity quizSUInstance = UserQuizSUActivity.activity;
        Activity quizJEInstance = UserQuizJEActivity.instance;

        if (quizInstance != null) quizInstance.finish();
        if (quizFLInstance != null) quizFLInstance.finish();
        if (quizSUInstance != null) quizSUInstance.finish();
        if (quizJEInstance != null) quizJEInstance.finish();

        // finish does not end this method, so the next screen below is still started after this
        // one closes.
        UserScoreActivity.this.finish();
        // Chain of sections: ga goes to fl when subjectCount > 1 and dataLoaded is false. ga or fl goes
        // to su when subjectCount > 2 and forceUpdate is false. ga, fl or su goes to je when subjectCount >
        // 3 and debugMode is false. Anything else goes to the finish screen. Example: with subjectCount
        // "2", ga moves on to fl, while fl goes straight to finish. subjectCount must be a numeric
        // string.
        if (category.equals("ga") && Integer.parseInt(MyApplication.getInstance().subjectCount) > 1 && MyApplication.getInstance().dataLoaded == false) {
            // Each next screen receives the same mode and level, with the category set to the
            // section it opens.
            Intent intent = new Intent(UserScoreActivity.this, UserIntroFlActivity.class);
            intent.putExtra("sss", examMode);
            intent.putExtra("ccc", "fl");
            intent.putExtra("g", level);
            startActivity(intent);
        } else if ((category.equals("fl") || category.equals("ga")) && Integer.parseInt(MyApplication.getInstance().subjectCount) > 2 && MyApplication.getInstance().forceUpdate == false) {
            Intent intent = new Intent(UserScoreActivity.this, UserIntroSuActivity.class);
            intent.putExtra("sss", examMode);
            intent.putExtra("ccc", "su");
            intent.putExtra("g", level);
            startActivity(intent);
        } else if ((category.equals("su") || category.equals("ga") || category.equals("fl")) && Integer.parseInt(MyApplication.getInstance().subjectCount) > 3 && MyApplication.getInstance().debugMode == false) {
            Intent intent = new Intent(UserScoreActivity.this, UserIntroJeActivity.class);
            intent.putExtra("sss", examMode);
            intent.putExtra("ccc", "je");
            intent.putExtra("g", level);
            startActivity(intent);
        } else {
            // The finish screen always receives "je" as its category, whichever section just
            // ended.
            Intent intent = new Intent(UserScoreActivity.this, FinishActivity.class);
            intent.putExtra("sss", examMode);
            intent.putExtra("ccc", "je");
            intent.putExtra("g", level);
            startActivity(intent);
        }
    }

    public void submitScore() {
        // Reached from the save button in exam mode and from the timer when it hits the limit.
        if (timerHandler != null) {
            timerHandler.removeMessages(0);
        }
        // Clearing loggedIn in exam and hanb lets Back leave the screen again.
        if (examMode.equals("exam") || examMode.equals("hanb")) {
            MyApplication.getInstance().loggedIn = false;
        }

        // The URL is looked up by the "score" key and the mode; totalScore and level go out as
        // strings, built by concatenation.
        String resolvedUrl = ResultSubmitter.resolveUrl(this, "score", examMode);
        String method = "POST";
        String params = ResultSubmitter.buildParams(
                this, examMode, category, totalScore + "", resultMin, resultSec,
                level + "", answers, questions);

        // The submitter takes the URL, the POST method and the params, and the record carries the
        // same values for submitResult.
        ResultSubmitter submitter = new ResultSubmitter(resolvedUrl, method, params);
        ExamRecord record = new ExamRecord(examMode, category, totalScore + "", resultMin,
                resultSec, level + "", answers, questions);
        submitter.submitResult(record);
    }
}
