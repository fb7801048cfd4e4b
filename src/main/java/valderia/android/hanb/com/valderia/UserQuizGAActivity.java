/*
 * Runs a timed mental-arithmetic drill: each question is a column of integers, and the user types
 * their sum. onCreate reads mode, type and grade from the intent, fixes the time limit, starts a
 * one-second ticking Runnable and generates a flat pool of numbers. onResume cuts that pool into
 * one set per question and shows the current one. Buttons, taps, flings and the keyboard action
 * all go through moveQuestion, which grades the question just left. Past the last question it
 * stores marks and elapsed time, then either submits the result or opens the score screen. noS is
 * the shared 0-based question index, and marks and MY_ANSWER_ARR hold one entry per index.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import valderia.android.hanb.com.valderia.Helper.DeviceUtils;
import valderia.android.hanb.com.valderia.Helper.ExamRecord;
import valderia.android.hanb.com.valderia.Helper.LetterSpacingTextView;
import valderia.android.hanb.com.valderia.Helper.MathUtils;
import valderia.android.hanb.com.valderia.Helper.ResultSubmitter;
import valderia.android.hanb.com.valderia.Helper.TextFormatter;
import valderia.android.hanb.com.valderia.app.MyApplication;

public class UserQuizGAActivity extends Activity implements GestureDetector.OnGestureListener {

    // 수식 입력 문제 변수
    private static LinearLayout munLayout;
    /**
     * Answer box, kept in a static field; recordAnswer, showQuestion, the text watcher and the
     * review button all read or write it.
     */
    private static EditText mEdit;

    private Runnable timerTask;

    public static Activity instance;

    private MyApplication app;
    private GestureDetector detector;

    private int grade;
    private int setCount;
    private String ccc;
    private String mode = "";
    /**
     * Flat pool from GradeFormatter.generateSet; buildQuestionSets consumes it in order, so it
     * needs at least setCount times the grade's set size entries.
     */
    Integer[] correctSets;

    private static TextView examTitle;
    private static TextView orderCountText;
    /**
     * Becomes true after the first completion. Later completions in hanb mode only open the score
     * screen instead of submitting again, and exam mode adds is_finish only the first time.
     */
    private Boolean finished = false;

    private GradeFormatter quizHelper;
    /**
     * One Integer[] per question, indexed by noS; showQuestion draws and sums SETS.get(noS).
     */
    ArrayList<Integer[]> SETS = new ArrayList<Integer[]>();

    ArrayList<String> MY_ANSWER_ARR = new ArrayList<String>();

    /**
     * Elapsed time copied as the text of the timer views, not as numbers.
     */
    private String rMin = "";
    private String rSec = "";

    private int correctAnswer = 0; //현재 문제 정답
    ArrayList<Integer> correctCount = new ArrayList<Integer>(); //맞은 갯수 저장
    ArrayList<String> marks = new ArrayList<String>(); //정오답 저장
    ArrayList<String> correctLog = new ArrayList<String>(); // 맞은 답 저장

    int screenWidth;

    /**
     * endM and endS are the limit, and delay is the wait before the first tick. Each run
     * reschedules itself first, so ticks keep coming about every second. It then shows cM:cS
     * before advancing them, so the display lags the tick count by one second. Seconds are padded,
     * so 5 shows as "05".
     */
    public void startTimer(final int endM, final int endS, int delay) {
        final TextView secTxt = (TextView) findViewById(R.id.time_s);
        final TextView minTxt = (TextView) findViewById(R.id.time_m);

        timerHandler = new Handler();

        timerTask = new Runnable() {
            @Override
            public void run() {
                timerHandler.postDelayed(timerTask, 1000);

                //second 1초전 현재 진행중인 second 대입
                if(Integer.toString(cS).length() == 1){
                    secTxt.setText("0" + cS);
                } else {
                    secTxt.setText(""+cS);
                }
                minTxt.setText(""+cM);

                // 종료 시간; while this run's score screen is open (btn_next not clickable), that
                // screen sends at the limit itself
                if ( cM == endM && cS == endS && findViewById(R.id.btn_next).isClickable() ) {
                    stopTimer();
                    // Hitting the limit before the last question calls moveQuestion setCount−noS
                    // times. For example, with setCount 10 and noS 3 there are 7 calls, noS runs 4
                    // to 10, and the last call takes the finishing branch. Each call on the way
                    // records whatever the answer box holds.
                    if(noS != setCount-1) {
                        for(int i = noS;i < setCount; i++){
                            moveQuestion("next");
                        }
                    } else {
                        moveQuestion("next");
                    }
                }

                if(cS < 60){
                    cS++;
                }

                // Rolls seconds into minutes, so 0:59 becomes 1:00.
                if(cS == 60){
                    cM++;
                    cS = 0;
                }
            }
        };

        // 타이머 딜레이 적용
        timerHandler.postDelayed(timerTask, delay);
    }

    /**
     * Static handler that carries the timer ticks; onDestroy sets it to null.
     */
    static Handler timerHandler;

    // 이전/다음 문제로 전환
    public void moveQuestion(String direction) {

        mEdit.requestFocus();

        if(direction.equals("next")) {
            if(noS < setCount){
                noS++;
            }
        } else {
            if(noS > 0){
                noS--;
            }
        }

        if(noS >= 0){
            if(noS < setCount){
                orderCountText.setText(Integer.toString(noS + 1));   // 문항번호 재설정

                // Runs after the index changed, so it grades the question just left while
                // correctAnswer and the box text still belong to it; showQuestion must come after,
                // since it overwrites both.
                if(!direction.equals("pre")) {
                    recordAnswer();
                }

                showQuestion();

            } else {
                recordAnswer();
                saveElapsedTime();

                ImageButton btnCheck = (ImageButton) findViewById(R.id.btn_next);
                btnCheck.setClickable(false);

                Intent intent = null;
                if(mode.equals("hanb")) {

                    int score = 0;

                    if(!finished) {
                        for(int i=0; i<setCount; i++) {
                            // Counts the "O" entries of gaMarks, which saveElapsedTime
                            // stored just above.
                            if( "O".equals( app.getGaMarks().get(i) ) ) {
                                score += 1;
                            }
                        }

                        // The value MathUtils.percentOf returns for score and setCount becomes the
                        // result text sent and stored.
                        String log = "" + MathUtils.percentOf(score, setCount);

                        stopTimer();

                        // Replaces the app-wide list with the correct sums in question order.
                        MyApplication.getInstance().correctAnswers.clear();
                        MyApplication.getInstance().correctAnswers.addAll(correctLog);

                        // 결과 서버에 전송하기
                        new ResultSubmitter(ResultSubmitter.resolveUrl(this, "score", mode), "POST",
                                ResultSubmitter.buildParams(this, mode, ccc, log, rMin, rSec, ""+grade, MY_ANSWER_ARR, SETS))
                                .submitResult(new ExamRecord(mode, ccc, log, rMin, rSec, ""+grade, MY_ANSWER_ARR, SETS));
                    } else {
                        intent = new Intent(this, UserScoreActivity.class);
                    }
                } else if (mode.equals("exam")) {
                    intent = new Intent(this, UserScoreActivity.class);
                    intent.putExtra("sss",mode);
                    intent.putExtra("ccc",ccc);
                    intent.putExtra("g", String.valueOf(grade));
                    intent.putExtra("result_min", rMin);
                    intent.putExtra("result_sec", rSec);
                    intent.putExtra("answer", MY_ANSWER_ARR);
                    intent.putExtra("question", SETS);

                    // Only the first completion is flagged as a finish for the score screen.
                    if(!finished) {
                        intent.putExtra("is_finish", 1);
                    }

                } else if(mode.equals("ibt")) {

                    intent = new Intent(this, UserScoreActivity.class);

                }

                if(intent != null) {

                    intent.putExtra("sss", mode);
                    intent.putExtra("ccc", ccc);
                    intent.putExtra("g", String.valueOf(grade));
                    intent.putExtra("result_min", rMin);
                    intent.putExtra("result_sec", rSec);
                    intent.putExtra("answer", MY_ANSWER_ARR);
                    intent.putExtra("question", SETS);

                    // Request code 99; onActivityResult handles the reply.
                    startActivityForResult(intent, 99);

                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                // Leaves the index on the last question, so a later "next" goes from setCount−1 to
                // setCount and re-enters this branch. For example, with setCount 10 the index goes
                // from 10 back to 9.
                --noS;

                finished = true;
            }
        }
    }

    private int noS = 0;

    // 문제로 전환
    public void showQuestion() {
        // This local is the number of values per question, not the number of questions, and it
        // shadows the field.
        int setCount = quizHelper.getSetSize(grade);

        RelativeLayout[] sLayout = new RelativeLayout[setCount];
        orderCountText.setText(Integer.toString(noS+1));

        // 가감산 또는 암산
        if(ccc.equals("ga") || ccc.equals("fl")) {
            // Only types ga and fl redraw the rows and recompute correctAnswer; any other type
            // keeps the previous rows and sum.
            munLayout = (LinearLayout) findViewById(R.id.mun_layout);
            munLayout.removeAllViews();

            boolean isTablet = DeviceUtils.isTablet();

            for(int i = 0; i < SETS.get(noS).length; i++) {
                // Landscape phones use the 320 row layout, landscape tablets the 600 one, and
                // portrait uses the base layout.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!isTablet) {
                        sLayout[i] = (RelativeLayout) View.inflate(this, R.layout.list_munje_ga_320, null);
                    } else {
                        sLayout[i] = (RelativeLayout) View.inflate(this, R.layout.list_munje_ga_600, null);
                    }
                } else {
                    sLayout[i] = (RelativeLayout) View.inflate(this, R.layout.list_munje_ga, null);
                }

                LetterSpacingTextView munjeText = (LetterSpacingTextView) sLayout[i].findViewById(R.id.txt_mun);
                munjeText.setLetterSpacing(Float.parseFloat(getText(R.string.txt_letter_spacing).toString()));
                munjeText.setTypeface(Typeface.createFromAsset(getAssets(), "Heebo-Medium.ttf"));

                Integer munje = SETS.get(noS)[i];

                munjeText.setText("" + ((new TextFormatter()).formatWithCommas(Integer.toString(munje))));

                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A negative top margin pulls each row 8 pixels up into the one above.
                l.topMargin = -8;

                munLayout.addView(sLayout[i],l);
            }

            // 정답 계산
            correctAnswer = MathUtils.sumIntegers(SETS.get(noS));

        }

        try {
            // Restores the answer stored for this index. When none is stored yet, get throws, the
            // catch leaves the box empty, and the text watcher reformats whatever is set.
            mEdit.setText("");
            mEdit.setText("" + MY_ANSWER_ARR.get(noS));
        } catch (Exception e) {
            mEdit.setText("");
        }

        mEdit.requestFocus();
    }

    // 문제 세트 구성
    public void buildQuestionSets() {
        SETS.clear(); // onResume runs again after a review: rebuild, don't append
        // cur walks the pool without resetting. For example, with 3 questions of 5 values each,
        // the slices are entries 0–4, 5–9 and 10–14.
        int cur = 0;
        int setLen = quizHelper.getSetSize(grade);

        for(int i=0; i<(setCount); i++) {
            Integer[] questions = new Integer[setLen];

            for(int j=0; j<setLen; j++) {
                questions[j] = correctSets[cur];
                cur++;
            }

            SETS.add(questions);
        }

    }

    // 타이머 종료시 사용
    public void stopTimer() {
        // Removes the shared handler's pending messages whose what code is 0.
        if(timerHandler != null)
            timerHandler.removeMessages(0);
    }

    /**
     * Running seconds and minutes of elapsed time, shown and then advanced by each tick.
     */
    public int cS = 0;
    public int cM = 0;
    /**
     * Publishes marks to the app and freezes the displayed time. The hanb branch of moveQuestion
     * reads getGaMarks, so this must run before that loop.
     */
    public void saveElapsedTime() {
        app.setGaMarks(marks);

        // 최종 elapsed time 저장
        TextView s = (TextView) findViewById(R.id.time_s);
        TextView m = (TextView) findViewById(R.id.time_m);

        rMin = m.getText().toString();
        rSec = s.getText().toString();
    }

    /**
     * noS is already one past the graded question. If marks holds exactly noS−1 entries, this is a
     * first visit and the mark, correct sum and answer text are appended. Otherwise index noS−1 is
     * overwritten. For example, moving 0→1 then 1→2 appends twice, and a later pass of 0→1 finds
     * size 2 and overwrites index 0.
     */
    public void recordAnswer() {
        int myAnswer = new TextFormatter().parseIntSafe(mEdit.getText().toString());
        if(marks.size() == (noS-1)) {

            // An empty box counts as wrong here; the overwrite branch compares the parsed value
            // only.
            if(!mEdit.getText().toString().equals("") && myAnswer == correctAnswer) {
                correctCount.add(1);
                marks.add("O");
            } else {
                marks.add("X");
            }

            correctLog.add("" + correctAnswer);
            MY_ANSWER_ARR.add(mEdit.getText().toString());

        } else {

            if(myAnswer == correctAnswer) {
                correctCount.add(1);
                marks.set(noS - 1, "O");
            } else {
                marks.set(noS - 1, "X");
            }

            MY_ANSWER_ARR.set(noS -1, mEdit.getText().toString());
        }
    }

    // 메뉴버튼 클릭시 보여주는 부분
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Do not show anything
        return true;
    }

    // 액션바 버튼 클릭시 반응하는 부분
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Rebuilds the sets and redraws the current question; onActivityResult also calls it directly
     * to jump to a question.
     */
    @Override
    protected void onResume() {
        super.onResume();
        buildQuestionSets();
        showQuestion();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        try {
            // More than 250 px of vertical travel is not treated as a swipe.
            if (Math.abs(event1.getY() - event2.getY()) > 250)
                return false;

            String direction = "";

            // A right-to-left swipe of over 120 px at over 200 px/s goes forward, and the mirror
            // swipe goes back; anything slower or shorter is consumed without moving.
            if(event1.getX() - event2.getX() > 120 && Math.abs(velocityX) > 200){
                direction = "next";
            } else if(event2.getX() - event1.getX() > 120 && Math.abs(velocityX) > 200) {
                direction = "pre";
            } else {
                return true;
            }

            moveQuestion(direction);
        } catch (Exception e) {

        }

        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    /**
     * A tap left of the screen's middle goes back and any other tap goes forward; on a 720 px wide
     * screen, x = 300 goes back.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        String direction = "";

        // 터치 좌표와 비교해서 오른쪽 or 왼쪽 구분
        if(event.getX() < screenWidth / 2){
            direction = "pre";
        } else {
            direction = "next";
        }

        moveQuestion(direction);

        return true;
    }

    /**
     * Every touch goes to the gesture detector, which calls the tap and fling callbacks above.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }

    /**
     * Re-enabling btn_next first lets the timer's limit check fire again after the score screen
     * closes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        ((ImageButton) findViewById(R.id.btn_next)).setClickable(true);

        // 재도전시
        if(resultCode == 100) {
            try {
                // c_num is a 1-based question number, so "3" selects index 2.
                noS = Integer.parseInt(intent.getStringExtra("c_num")) - 1;

                onResume();

                ImageButton refBtn = (ImageButton) findViewById(R.id.btn_ref);
                refBtn.setVisibility(View.VISIBLE);
                refBtn.setFocusable(false);

                // Regrades only the shown question, at index noS rather than noS−1 since no move
                // happened. It takes the current time and reopens the score screen, with btn_next
                // disabled while that screen is open.
                refBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MY_ANSWER_ARR.set(noS, mEdit.getText().toString());
                        correctAnswer = MathUtils.sumIntegers(SETS.get(noS));
                        int myAnswer = new TextFormatter().parseIntSafe(mEdit.getText().toString());

                        if(myAnswer == correctAnswer) {
                            marks.set(noS, "O");
                        } else {
                            marks.set(noS, "X");
                        }

                        TextView s = (TextView) findViewById(R.id.time_s);
                        TextView m = (TextView) findViewById(R.id.time_m);

                        rMin = m.getText().toString();
                        rSec = s.getText().toString();

                        // 결과 화면으로..
                        Intent intent = new Intent(UserQuizGAActivity.this, UserScoreActivity.class);
                        intent.putExtra("sss", mode);
                        intent.putExtra("ccc", ccc);
                        intent.putExtra("g", String.valueOf(grade));
                        intent.putExtra("result_min", rMin);
                        intent.putExtra("result_sec", rSec);
                        intent.putExtra("answer", MY_ANSWER_ARR);
                        intent.putExtra("question", SETS);
                        ((ImageButton) findViewById(R.id.btn_next)).setClickable(false);
                        startActivityForResult(intent, 99);
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    // 액티비티 시작시
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    // 전체화면
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        // Width in pixels, used by onSingleTapUp to split the screen into halves.
        screenWidth = size.x;

        instance = this;
        app = (MyApplication) getApplicationContext();
        detector = new GestureDetector(this);

        Intent intent = getIntent();
        mode = intent.getStringExtra("sss");
        ccc = intent.getStringExtra("ccc");
        grade = intent.getIntExtra("g", 0);

        // Number of questions; parseInt throws if the stored setting is not an integer.
        setCount = Integer.parseInt(app.getSettingValue("set_q_num"));

        if (ccc.equals("ga")) {
            setContentView(R.layout.activity_quiz);
        } else if(ccc.equals("fl")) {
            setContentView(R.layout.activity_quiz_fl);
        }

        // 타이머 설정
        String set_m = app.getSettingValue("set_min");
        String set_s = app.getSettingValue("set_sec");

        // These modes use a fixed limit per grade: 7 gives 3:30, 8 gives 3:00, 9 gives 2:30, 10
        // gives 2:00, and any other grade 4:00. Other modes use the stored limit. The intro screen
        // shows the same table.
        if(mode.equals("pre") || mode.equals("hanb") || mode.equals("ibt")) {
            if(grade == 7) {
                set_m = "3";
                set_s = "30";
            } else if(grade == 8) {
                set_m = "3";
                set_s = "0";
            } else if(grade == 9) {
                set_m = "2";
                set_s = "30";
            } else if(grade == 10) {
                set_m = "2";
                set_s = "0";
            } else {
                set_m = "4";
                set_s = "0";
            }
        }

        // The first tick comes one second after start.
        startTimer(Integer.parseInt(set_m), Integer.parseInt(set_s), 1000);

        // 텍스트 변수 초기화
        examTitle = (TextView) findViewById(R.id.exam_title);
        orderCountText = (TextView) findViewById(R.id.cur_num_txt);
        mEdit = (EditText) findViewById(R.id.et_answer);

        mEdit.setTypeface(Typeface.createFromAsset(getAssets(), "Heebo-Medium.ttf"));
        if (Build.VERSION.SDK_INT >= 21) {
            mEdit.setLetterSpacing(Float.parseFloat(getText(R.string.edit_letter_spacing).toString()));
        }

        examTitle.setText(new TextFormatter().examTypeLabel(this, ccc));

        // 유형별 문제 생성하는 부분
        quizHelper = new GradeFormatter();
        correctSets = quizHelper.generateSet(grade, setCount);

        // One-element array so the anonymous watcher can update it; it holds the last text the
        // watcher wrote.
        final String[] previous = {""};

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Setting the formatted text fires onTextChanged again, but then the text equals
                // previous[0] and nothing is set, which ends the loop. The cursor is moved to the
                // end.
                if (!s.toString().equals(previous[0])) {
                    previous[0] = (new TextFormatter()).formatWithCommas(s.toString().replace(",", ""));
                    mEdit.setText("" + previous[0]);
                    Selection.setSelection(mEdit.getText(), previous[0].length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 메뉴 버튼 체크
        ImageButton btnPre = (ImageButton) findViewById(R.id.btn_pre);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveQuestion("pre");
            }
        });

        ImageButton btnCheck = (ImageButton) findViewById(R.id.btn_next);
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                moveQuestion("next");
            }
        });

        // Keeps focus in the answer box when the buttons are pressed.
        btnPre.setFocusable(false);
        btnCheck.setFocusable(false);

        // 에디트 텍스트
        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // These three values move forward and return false; any other action returns true.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                    case EditorInfo.IME_NULL:
                        moveQuestion("next");
                        return false;
                }
                return true;
            }
        });

        // Registers this screen as the app's current activity.
        MyApplication.getInstance().currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks before the static handler is dropped.
        stopTimer();
        if(timerHandler != null) {
            timerHandler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
