/*
 * Runs a timed arithmetic quiz screen. On creation it reads the exam type, title and grade from
 * the launching intent, and the question count and time settings from the application. It builds
 * operand pairs through GradeFormatter and starts a one-second timer. onResume slices the flat
 * pair array into questions, and showQuestion renders the current one as a dividend ÷ first
 * operand, scaling operands to decimals for grades of 1 and up, and keeps its expected answer in
 * correctAnswer. Buttons, the keyboard action, taps and flings all go through moveQuestion, which
 * grades the question just left before showing the next; stepping past the last question stores
 * results and either submits a score or opens UserScoreActivity.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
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
import java.util.Locale;

import valderia.android.hanb.com.valderia.Helper.DeviceUtils;
import valderia.android.hanb.com.valderia.Helper.ExamRecord;
import valderia.android.hanb.com.valderia.Helper.MathUtils;
import valderia.android.hanb.com.valderia.Helper.ResultSubmitter;
import valderia.android.hanb.com.valderia.Helper.TextFormatter;
import valderia.android.hanb.com.valderia.app.MyApplication;

/**
 * Also serves as its own gesture listener: onTouchEvent hands touches to gestureDetector, which
 * calls back onFling and onSingleTapUp here.
 */
public class UserQuizJEActivity extends Activity implements GestureDetector.OnGestureListener{

    // 사용자 화면
    public static Activity instance; // 시험 화면 액티비티의 인스턴스 (다른 액티비티 참조용)

    /**
     * These view references are static, so each new instance of the activity overwrites them with
     * its own views.
     */
    private static LinearLayout munLayout; // 문제 레이아웃
    private GradeFormatter generator;
    private static TextView titleView; // 문제지 분류명
    private static EditText answerEdit;
    private static TextView curNumText; // 현재 문항 번호 표시 텍스트

    // 문제 및 답안
    private int questionCount; // 문제수

    /**
     * Zero-based; it reaches questionCount only briefly while moveQuestion runs the finish branch,
     * which then steps it back to questionCount - 1.
     */
    private int currentIndex = 0; // 현재 문항 인덱스
    private int grade; // 급수
    /**
     * Compared against "pre", "hanb", "exam" and "ibt" in this class.
     */
    private String examType = ""; // 시험 종류 (연습,학칸,아이비)
    private String title; // 문제지 명
    /**
     * Stays false until the first time the finish branch of moveQuestion has run; it then selects
     * repeat behaviour for hanb and drops the is_finish extra for exam.
     */
    private Boolean finished = false; // 종료 여부

    /**
     * Each entry is one Integer[2] operand pair, at the question's index.
     */
    ArrayList<Integer[]> questions = new ArrayList<>(); //문제 리스트
    /**
     * Appended on a question's first recording and overwritten on later ones, so its index matches
     * the question index.
     */
    ArrayList<String> answers = new ArrayList<>(); // 답안 리스트 (사용자 답안)

    /**
     * Copied from the timer text, so the seconds keep a leading zero, e.g. "07".
     */
    private String resultMin = "";
    private String resultSec = ""; // 시간 저장값

    // 채점
    private String correctAnswer = "0"; //정답
    ArrayList<Integer> correctCount = new ArrayList<>(); //정답 개수
    /**
     * One "O" or "X" per recorded question, in question order.
     */
    ArrayList<String> marks =new ArrayList<>(); // 채점 표기 리스트
    ArrayList<String> expectedAnswers = new ArrayList<>(); // 서버 채점용 시도별 정답

    // 문제 패턴
    ArrayList<double[]> factors = new ArrayList<>();
    // 사이클 인덱스
    ArrayList<Integer> cycleIndex = new ArrayList<>();
    /**
     * Flat array: question q uses pairs[2q] and pairs[2q+1].
     */
    Integer[] pairs; // 피연산자(곱셈 기반 문제 패턴)
    // 문제바꾸기
    private GestureDetector gestureDetector; // 터치 제스처
    /**
     * Screen width in pixels, split in half by onSingleTapUp.
     */
    int screenWidth; // 화면 너비
    private MyApplication app;
    // 시간
    public int minutes = 0;
    public int seconds = 0;
    /**
     * Static, so it is shared by every instance; each startTimer call replaces it.
     */
    static Handler timerHandler;
    private Runnable timerTask;

    // 시간 지정 텍스트 변경
    public void startTimer(final int minInt, final int secInt, int initialDelayMs) {
        final TextView mText = (TextView) findViewById(R.id.time_m);
        final TextView sText = (TextView) findViewById(R.id.time_s);

        // A no-argument Handler binds to the calling thread's looper; called from onCreate, ticks
        // run on the UI thread and can update the views.
        timerHandler = new Handler();

        timerTask = new Runnable() {

            @Override
            public void run() {

                // Reposting before any other work keeps one tick pending every second; stopTimer
                // removes that pending post, including when the limit is hit further down in this
                // same run.
                timerHandler.postDelayed(timerTask, 1000);

                // The display shows the time before this tick's increment, so the first tick,
                // posted after initialDelayMs, shows 0:00.
                if(Integer.toString(seconds).length() == 1) { // 두자리수로 표시
                    sText.setText( "0" + seconds);
                } else {
                    sText.setText( seconds + "" );
                }
                mText.setText( minutes + "" ); // 분 시간 표기

                // 시험 시간 초과시; while this run's score screen is open (btn_next not clickable),
                // that screen sends at the limit itself
                if ( (minutes == minInt) && (seconds == secInt) && findViewById(R.id.btn_next).isClickable() ){
                    // The limit is checked against the value just displayed, so a 3:30 limit fires
                    // on the tick that shows 3:30.
                    stopTimer(); // 타이머 종료

                    // Calls moveQuestion("next") questionCount - currentIndex times; at index 3 of
                    // 10 that is seven calls: each records a remaining question (unvisited ones
                    // read an empty field and get X) and the seventh reaches the finish branch.
                    if (currentIndex != (questionCount-1)) {
                        for (int i = currentIndex; i < questionCount; i++) {
                            moveQuestion("next");
                        }
                    } else {
                        // Already on the last question, one step records it and finishes.
                        moveQuestion("next");
                    }
                }

                // 시간 1씩 증가

                if ( seconds < 60 ) {
                    seconds = seconds + 1;
                }
                // Rolls 60 seconds into a minute, so seconds stays within 0..59 between ticks.
                if ( seconds == 60 ) {
                    minutes++;
                    seconds = 0;
                }
            }

        };

        // The first tick runs after initialDelayMs; later ones follow every 1000 ms.
        timerHandler.postDelayed(timerTask, initialDelayMs);
    }// 타이머 시작

    // 자릿수에 맞는 소수 배율 후보 9쌍 만들기
    public void buildCandidates(Integer num){
        // Builds two scale factors from the digit count L of num: for two or more digits dfact is
        // 10^-(L-1) and dfact2 is 10^-L, while a one-digit number gets 0.1 for both. Example: 345
        // has three digits; the loop adds one zero to factor (i = 0) and two to factor2 (i = 0,
        // 1), then a final 1 to each, giving 0.01 and 0.001.
        String strNum = Integer.toString(num);

        String factor = "0.";
        String factor2 = "0.";
        for (int i = 0; i < strNum.length() ; i++){

            if ( i < strNum.length() -1){
                factor2 = factor2 + "0";
            }
            if ( i < strNum.length() - 2){
                factor = factor + "0";
            }
            if ( i == strNum.length() -1){
                factor2 = factor2 + "1";
                factor = factor + "1";
            }
        }

        double dfact = Double.parseDouble(factor);
        double dfact2 = Double.parseDouble(factor2);

        // Rebuilt on every call; showQuestion calls this per operand and reads its factor right
        // away, so only the latest operand's candidates are held.
        factors.clear();

        // The nine entries are every combination of {1, dfact, dfact2} for the first and second
        // operand, first factor changing slowest; cycleIndex picks one per question.
        factors.add( new double[]{1, 1 });
        factors.add(new double[]{1, dfact});
        factors.add(new double[]{1, dfact2});
        factors.add(new double[]{dfact, 1});
        factors.add(new double[]{dfact, dfact});
        factors.add(new double[]{dfact, dfact2});
        factors.add(new double[]{dfact2, 1});
        factors.add(new double[]{dfact2, dfact});
        factors.add(new double[]{dfact2, dfact2});
    }

    /**
     * Any direction other than "next" steps back. A question still in range is shown; stepping
     * past the last one runs the finish branch instead.
     */
    public void moveQuestion(String direction) {

        if ( direction.equals("next") ) {  // 다음 문제
            // Caps the index at questionCount, the value that triggers the finish branch below.
            if (currentIndex < questionCount) {
                currentIndex++;
            }
        } else {                           // 이전 문제
            if (currentIndex > 0) {
                currentIndex--;
            }
        }

        if (currentIndex >= 0) {
            if ( currentIndex < questionCount ) {
                curNumText.setText(Integer.toString(currentIndex+1)); // 문항번호 갱신
                // recordAnswer must run before showQuestion: it grades the field against
                // correctAnswer, which still holds the answer of the question just left, and
                // stores it at currentIndex - 1. Going back skips it, so text typed on the current
                // question is not stored before the previous one is shown.
                if (!direction.equals("pre")) {
                    recordAnswer(); // 정답 채점 및 사용자 답안 기록하기
                }
                showQuestion();
            } else {
                // Records the last question, then copies marks into the app and the displayed time
                // into resultMin and resultSec before any score work reads them.
                recordAnswer();
                saveResults();

                ImageButton button = (ImageButton) findViewById(R.id.btn_next);
                // While btn_next is not clickable, the timer's limit check does not fire.
                button.setClickable(false);

                if (examType.equals("hanb") == true) { // 연습,학칸,아이비시험 종류별 점수 화면으로 이동

                    if ( finished == false ) {
                        //(1) 점수 계산

                        int num = 0;
                        // Counts the O marks that saveResults just stored in the app; it expects
                        // questionCount entries there.
                        for(int i = 0; i < questionCount; i++){
                            if("O".equals(app.getJeMarks().get(i))){
                                num = num + 1;
                            }
                        }

                        // Score is MathUtils.percentOf of correct answers over questionCount, e.g.
                        // percentOf(17, 20) for 17 of 20 marked O.
                        int score = MathUtils.percentOf(num, questionCount);
                        final String str_Score = "" + score;

                        stopTimer();

                        //(2) 정답 리스트 서버용 준비(즉시 등록)
                        MyApplication.getInstance().correctAnswers.clear();
                        // correctAnswers is replaced with the expected answer of each question,
                        // in order of first visit.
                        MyApplication.getInstance().correctAnswers.addAll(expectedAnswers);

                        //(3) 원자료 및 결과 데이터 서버에 전송(시도정보 목록에 저장)
                        ExamRecord examRecord = new ExamRecord(  //등록용 시험기록 내역 객체생성
                                this.examType,
                                this.title,
                                str_Score,
                                this.resultMin,
                                this.resultSec,
                                grade + "",
                                answers,
                                questions);
                        // The URL and POST parameters come from ResultSubmitter helpers fed the
                        // same values as the ExamRecord.
                        ResultSubmitter submitter = new ResultSubmitter( //서버 등록 서비스 객체 생성
                                ResultSubmitter.resolveUrl(
                                        this,
                                        "score",
                                        examType
                                ),
                                "POST",
                                ResultSubmitter.buildParams(
                                        this,
                                        examType,
                                        title,
                                        str_Score,
                                        resultMin,
                                        resultSec,
                                        grade + "",
                                        answers,
                                        questions
                                )
                        );
                        submitter.submitResult(examRecord); //서버 등록

                    } else {
                        // 전달 파라미터 설정 후 점수 화면으로 이동
                        Intent intent = new Intent(this, UserScoreActivity.class);

                        // A repeat finish of hanb opens the score screen with the same extras as
                        // the other types instead of submitting again.
                        intent.putExtra("sss", examType);
                        intent.putExtra("ccc", title);
                        intent.putExtra("g", String.valueOf(grade));
                        intent.putExtra("result_min", resultMin);
                        intent.putExtra("result_sec", resultSec);
                        intent.putExtra("answer", answers);
                        intent.putExtra("question", questions);

                        // Request code 99; onActivityResult makes btn_next clickable again for any
                        // result and reopens a question only on result code 100.
                        startActivityForResult(intent, 99);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }


                } else if (examType.equals("exam")) {

                    Intent intent = new Intent(this, UserScoreActivity.class);

                    intent.putExtra("sss", examType); // 시험 방식
                    intent.putExtra("ccc", title); // 시험 명칭
                    intent.putExtra("g", String.valueOf(grade)); // 시험 grade
                    intent.putExtra("result_min", resultMin); // 경과 시간 (분)
                    intent.putExtra("result_sec", resultSec); // 경과 시간 (초)
                    intent.putExtra("answer", answers); // 분석용 사용자 답안 리스트
                    intent.putExtra("question", questions); // 분석용 문제 리스트

                    // is_finish is sent only on the first finish.
                    if (finished == false ){  // 처음 종료하는 경우
                        intent.putExtra("is_finish", 1);
                    }

                    startActivityForResult(intent, 99); // 99로 받아서 처리
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                } else if ( examType.equals("ibt")) {

                    Intent intent = new Intent(this, UserScoreActivity.class);

                    intent.putExtra("sss", examType);
                    intent.putExtra("ccc", title);
                    intent.putExtra("g", String.valueOf(grade));
                    intent.putExtra("result_min", resultMin);
                    intent.putExtra("result_sec", resultSec);
                    intent.putExtra("answer", answers);
                    intent.putExtra("question", questions);

                    startActivityForResult(intent, 99);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                }

                // Steps back from questionCount to the last question so the index is valid again
                // for later navigation or review.
                currentIndex--;
                finished = true; // 완료 여부 저장
            }
        }
    }

    /**
     * Appends 0..8 in runs of nine, questionCount / 9 + questionCount % 9 times, which always
     * gives at least questionCount entries: 20 questions give 2 + 2 runs, 36 entries; 5 questions
     * give 5 runs, 45 entries. It appends without clearing; onCreate calls it once.
     */
    public void fillCycleIndices() {
        for (int n = 0; n < (questionCount / 9); n++) {
            for (int n2 = 0; n2 < 9; n2++) {
                cycleIndex.add(n2);
            }
        }

        for (int n = 0; n < (questionCount % 9); n++) {
            for (int n2 = 0; n2 < 9; n2++) {
                cycleIndex.add(n2);
            }
        }
    }

    // 문제 출제 함수
    public void showQuestion() {

        curNumText.setText(Integer.toString(currentIndex + 1)); // 문항번호 출력

        munLayout = (LinearLayout) findViewById(R.id.mun_layout); //  문항 레이아웃 정의
        // Only one question layout is shown at a time.
        munLayout.removeAllViews();

        String question = "", answer= "";

        Double[] pair = new Double[2]; // 계산레이어용 피연산자

        // An exception inside leaves question as built so far and correctAnswer still holding the
        // previous question's answer, since it is assigned only at the end.
        try {

            // Below 1단, whole numbers: the answer is the second operand of the pair.
            if ( grade < 1 ) { // 곱셈 구구단

                // Whole-number mode: the first value is MathUtils.multiplyIntegers of the pair and
                // the first operand is comma-formatted, while the expected answer is the second
                // operand unformatted.
                String[] made = makeQuestion(new TextFormatter().formatWithCommas(Integer.toString(MathUtils.multiplyIntegers(questions.get(currentIndex)))),
                        new TextFormatter().formatWithCommas(Integer.toString(questions.get(currentIndex)[0])),
                        Integer.toString(questions.get(currentIndex)[1]));
                question += made[0];
                answer += made[1];

            } else {       // 기타 모드

                String[] array = new String[2]; // 후보형식값
                int factnum = 0;

                // For each operand i, takes factor i of the pattern cycleIndex selects for this
                // question and formats operand × factor with as many decimals as the factor has.
                // Example: operands 345 and 12 under pattern 4 (dfact, dfact): 345 × 0.01 gives
                // "3.45" (2 places), 12 × 0.1 gives "1.2" (1 place), so factnum ends at 3.
                for (int i = 0; i < 2; i++) {
                    buildCandidates(questions.get(currentIndex)[i]);

                    String target = Double.toString(factors.get(cycleIndex.get(currentIndex))[i]);
                    // back is what follows the point in Double.toString: "0" for 1.0, "01" for
                    // 0.01.
                    String back = target.substring(target.indexOf(".") + 1);

                    // A factor of 1 keeps the operand whole, with no decimals and nothing added to
                    // factnum.
                    if (back.equals("0")) {
                        String resultValue = String.format(Locale.US, "%.0f", questions.get(currentIndex)[i] * factors.get(cycleIndex.get(currentIndex))[i]);
                        array[i] = resultValue;
                    } else {
                        String precision = "%." + back.length() + "f";
                        String resultValue = String.format(Locale.US, precision, questions.get(currentIndex)[i] * factors.get(cycleIndex.get(currentIndex))[i]);
                        array[i] = resultValue;
                        factnum += back.length();
                    }

                    // The rounded values, not the raw products, are what MathUtils.multiplyDoubles
                    // receives.
                    pair[i] = Double.parseDouble(array[i]);

                }

                double exactFactor = MathUtils.multiplyDoubles(pair);
                // Formatted to factnum places, the sum of the operands' decimal places; 3 in the
                // 3.45 and 1.2 example.
                String resultFactor = String.format(Locale.US, "%." + factnum + "f", exactFactor);

                // The expected answer is the second operand's string, e.g. "1.2".
                String[] made = makeQuestion(new TextFormatter().formatDecimal(resultFactor, true), new TextFormatter().formatWithCommas(array[0]), array[1]);
                question = made[0];

                answer += made[1];

            }

            correctAnswer = answer;

        }catch (Exception e){
        }

        // switch layout by Orientation
        int resId = R.layout.list_munje_su;
        boolean isTablet = DeviceUtils.isTablet();

        // Portrait and any other orientation use list_munje_su; landscape picks the phone or
        // tablet variant from DeviceUtils.isTablet.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                resId = R.layout.list_munje_su;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (isTablet == false) {
                    resId = R.layout.list_munje_su_320;
                } else {
                    resId = R.layout.list_munje_su_600;
                }
                break;

            default:
                resId = R.layout.list_munje_su;
                break;
        }

        // munje 테이블 레이아웃 설정
        RelativeLayout munje_table_layout = (RelativeLayout) View.inflate(this
                ,resId, null);

        TextView txt_mun = (TextView) munje_table_layout.findViewById(R.id.txt_mun);

        Typeface type = Typeface.createFromAsset(getAssets(),"Heebo-Medium.ttf");
        txt_mun.setTypeface(type);

        txt_mun.setText("" + question);

        munLayout.addView(munje_table_layout);


        try{
            // Restores the stored answer for this index; an index not yet in answers throws and
            // leaves the field empty. Each setText also fires the comma-formatting watcher.
            answerEdit.setText(""); // 답안 입력란에 사용자 답안 불러오기, 마킹 불러오기
            answerEdit.setText("" + answers.get(currentIndex));
        } catch (Exception e){
            answerEdit.setText("");
        }
        answerEdit.requestFocus();
    }

    // 문제 문장과 정답: "곱 ÷ 첫째 수", 정답은 둘째 수 (UserQuizSUActivity가 곱셈으로 바꿈)
    protected String[] makeQuestion(String product, String first, String second) {
        // Index 0 is the text shown, index 1 the expected answer that recordAnswer compares after
        // comma formatting.
        return new String[]{product + " ÷ " + first, second};
    }

    // 페어 설정 함수
    public void buildQuestionPairs(){

        // Requires pairs to hold at least 2 × questionCount values; question 0 gets pairs[0] and
        // pairs[1], question 1 gets pairs[2] and pairs[3].
        int pairIndex = 0;
        questions.clear(); // onResume runs again after a review: rebuild, don't append

        for (int q = 0; q < questionCount; q++) {
            Integer[] point = new Integer[2]; // 피연산자 객체값

            for(int i = 0; i < 2; i++){
                point[i] = pairs[pairIndex]; // 페어 삽입
                pairIndex++;
            }
            questions.add(point); // 문제에 페어 삽입
        }

    }

    // 결과 저장값에 기록
    public void saveResults(){
        // 결과 저장
        app.setJeMarks(marks);

        TextView mText = (TextView) findViewById(R.id.time_m);
        TextView sText = (TextView) findViewById(R.id.time_s);

        // Stored as the timer shows them, e.g. "2" and "07".
        resultMin = mText.getText().toString();
        resultSec = sText.getText().toString();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Made clickable again for every returning result, so the timer limit can finish the quiz
        // again.
        ImageButton button = (ImageButton) findViewById(R.id.btn_next);
        button.setClickable(true);
        if (resultCode == 100){
            try {
                // c_num is one-based; missing data or a non-numeric value throws, and the catch
                // skips the review setup.
                currentIndex = Integer.parseInt(data.getStringExtra("c_num")) - 1; // 점수 화면에서 역으로 이동
                // Calling onResume directly rebuilds questions and shows the question at the new
                // index.
                onResume();

                ImageButton ref_btn = (ImageButton) findViewById(R.id.btn_ref);
                ref_btn.setVisibility(View.VISIBLE);
                ref_btn.setFocusable(false);
                ref_btn.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        String uAnswer = answerEdit.getText().toString();
                        String cAnswer;

                        try {
                            cAnswer = new TextFormatter().formatWithCommas(correctAnswer);
                        } catch (Exception e){
                            cAnswer = correctAnswer;
                        }

                        // Unlike recordAnswer, this grades the question on screen, at currentIndex
                        // itself, and uses set, so answers and marks must already hold an entry
                        // for that index.
                        answers.set(currentIndex, uAnswer);

                        if (uAnswer.equals(cAnswer)) {
                            marks.set(currentIndex, "O");
                        } else {
                            marks.set(currentIndex, "X");
                        }

                        TextView mText = (TextView) findViewById(R.id.time_m);
                        TextView sText = (TextView) findViewById(R.id.time_s);

                        resultMin = mText.getText().toString();
                        resultSec = sText.getText().toString();

                        // Reopens the score screen without is_finish; btn_next is made unclickable
                        // first, so the timer does not finish the quiz meanwhile.
                        Intent intent = new Intent(UserQuizJEActivity.this, UserScoreActivity.class);

                        intent.putExtra("sss", examType); // 시험 방식
                        intent.putExtra("ccc", title); // 시험 명칭
                        intent.putExtra("g", String.valueOf(grade)); // 시험 grade
                        intent.putExtra("result_min", resultMin); // 경과 시간(분)
                        intent.putExtra("result_sec", resultSec); // 경과 시간(초)
                        intent.putExtra("answer", answers); // 분석용 사용자 답안 리스트
                        intent.putExtra("question", questions); // 분석용 문제 리스트

                        ((ImageButton) findViewById(R.id.btn_next)).setClickable(false);
                        startActivityForResult(intent, 99);

                        return;
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 풀스크린으로 화면설정
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Get device display Point.
        Display display  = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width in pixels of the default display at creation time.
        screenWidth = size.x ;

        instance = this;

        //전역설정
        app = (MyApplication) getApplicationContext();

        // 제스처 가져오기
        gestureDetector = new GestureDetector(this);

        Intent intent = getIntent();
        examType = intent.getStringExtra("sss");
        title = intent.getStringExtra("ccc");
        grade = intent.getIntExtra("g", 0);

        // Integer.parseInt throws on a non-numeric setting, and nothing here catches it.
        questionCount = Integer.parseInt(app.getSettingValue("set_q_num"));
        // Needs questionCount set just above, since it sizes cycleIndex from it.
        fillCycleIndices();

        setContentView(R.layout.activity_quiz_su);

        String rMinutes = app.getSettingValue("set_min");
        String rSeconds = app.getSettingValue("set_sec");
        // Delay before the first tick, in milliseconds.
        int rDelay = 1000; // 1 second

        // These exam types use a fixed limit by grade; any other type uses the stored set_min and
        // set_sec.
        if (examType.equals("pre") || examType.equals("hanb") || examType.equals("ibt")) { // 사전,hanb,아이비 모드 - 고정 시간

            // Fixed limits: grade 7 is 3:30, 8 is 3:00, 9 is 2:30, 10 is 2:00, and any other grade
            // gets 4:00.
            if (grade == 7) {
                rMinutes = "3";
                rSeconds = "30";
            } else if (grade == 8) {
                rMinutes = "3";
                rSeconds = "0";
            } else if (grade == 9) {
                rMinutes = "2";
                rSeconds = "30";
            } else if (grade == 10) {
                rMinutes = "2";
                rSeconds = "0";
            } else {
                rMinutes = "4";
                rSeconds = "0";
            }
        }

        startTimer(Integer.parseInt(rMinutes), Integer.parseInt(rSeconds), rDelay);

        // 페이지 기초 정의
        titleView = (TextView) findViewById(R.id.exam_title);
        curNumText = (TextView) findViewById(R.id.cur_num_txt); // 현재 문항번호 표시 텍스트
        answerEdit = (EditText) findViewById(R.id.et_answer);
        Typeface type = Typeface.createFromAsset(getAssets(),"Heebo-Medium.ttf");
        answerEdit.setTypeface(type);
        // Numeric keypad with a decimal point.
        answerEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

        titleView.setText(new TextFormatter().examTypeLabel(this, title));

        // Setting grade, counts and rules
        generator = new GradeFormatter();
        // Must be set before onResume, which runs after onCreate and slices pairs into questions.
        pairs = generator.createPairs(grade, questionCount); // pair 설정

        //연산 체계 정비(콤마 삽입)
        final String[] text = {""};
        // text[0] is a one-element array so the anonymous watcher can update it; it holds the last
        // string the watcher wrote.
        answerEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0){
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                try {
                    // setText below fires onTextChanged again with text equal to text[0], so that
                    // nested call stops here instead of reformatting without end.
                    if (!s.toString().equals(text[0])){
                        // Commas are stripped first so earlier grouping is not passed to
                        // formatNumber; any formatting error leaves the text as typed.
                        text[0] = new TextFormatter().formatNumber(s.toString().replace(",", ""), true);
                        answerEdit.setText(text[0]);
                        // Puts the cursor at the end, since the reformatted text may differ in
                        // length.
                        Selection.setSelection(answerEdit.getText(), text[0].length());
                    }
                } catch(Exception e){
                }

            }

        });

        ImageButton pre = (ImageButton) findViewById(R.id.btn_pre); // 이전 문제 버튼 기능
        pre.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                moveQuestion("pre");
            }
        });

        ImageButton next = (ImageButton) findViewById(R.id.btn_next); // 다음 문제 버튼 기능
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                moveQuestion("next");
            }
        });

        // 포커스 방지 설정
        pre.setFocusable(false);
        // The buttons never take focus, so it stays on the answer field.
        next.setFocusable(false);

        // 답안에서 실행
        answerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, enter-coded and null actions advance; returning false leaves the event
                // unconsumed, while any other action returns true.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == KeyEvent.KEYCODE_ENTER
                        || actionId == EditorInfo.IME_NULL){
                    moveQuestion("next");
                    return false;
                }
                return true;
            }
        });

        // 현재 액티비티 등록
        MyApplication.getInstance().currentActivity = this;

     }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Must run before the handler is dropped, because stopTimer does nothing once timerHandler
        // is null.
        stopTimer();

        if ( timerHandler != null ) {
            timerHandler = null;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return true;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        // Any exception, such as a missing start event, is swallowed and the fling still counts as
        // handled.
        try {
            final int SWIPE_MIN_DISTANCE = 120;
            final int SWIPE_MAX_OFF_PATH = 250;
            final int SWIPE_THRESHOLD_VELOCITY = 200;
            float distanceY = Math.abs(e1.getY() - e2.getY());

            // Swipes that drift more than 250 px vertically are ignored.
            if (distanceY > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            String direction;

            // 왼쪽으로 미룰 때
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                direction = "next";
            }

            // 오른쪽으로 미룰때
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                direction = "pre";
            } else {
                // Short or slow swipes are consumed without moving.
                return true;
            }

            moveQuestion(direction);

        } catch (Exception e) {
        }

        return true;

    }


    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        int id = item.getItemId();

        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        buildQuestionPairs(); // 페어의 출제패턴 설정 갱신
        showQuestion(); // 문제 보여주기
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return true;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps on the left half go back and the right half goes forward; on a 1080 px wide screen,
        // x below 540 goes back.
        float x = e.getX();

        String direction;

        //Compare x-axis with device width  be half.
        if (x < screenWidth/2) {
            direction = "pre";
        }
        else {
            direction = "next";
        }

        moveQuestion(direction);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches the views leave unconsumed reach the activity and so the detector.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Called after currentIndex has moved forward, so it grades question currentIndex - 1 against
     * correctAnswer, which the caller has not yet replaced.
     */
    public void recordAnswer(){
        String uAnswer = answerEdit.getText().toString(); // 사용자 답안
        String cAnswer;

        try {
            // The expected answer is comma-formatted to match the field, which the watcher keeps
            // formatted.
            cAnswer = new TextFormatter().formatWithCommas(correctAnswer);
        } catch (Exception e){
            cAnswer = correctAnswer;
        }

        // marks holds exactly currentIndex - 1 entries when the question was never recorded:
        // leaving question 4 (currentIndex now 5) on a first pass finds 4 marks and appends the
        // fifth. Otherwise the entry exists and is overwritten.
        if (marks.size() == currentIndex-1) {

            // An empty first answer is always marked X.
            if (uAnswer.equals("")) { // 무답
                marks.add("X");
            } else if (uAnswer.equals(cAnswer)) { // 정답
                correctCount.add(1);
                marks.add("O");
            } else {
                marks.add("X");
            }

            // Appended only on a first recording, so there is one expected answer per question.
            expectedAnswers.add(cAnswer);
            answers.add(answerEdit.getText().toString());

        } else {
            // On a revisit, an empty answer is compared like any other and is marked X unless the
            // expected answer is empty too.
            if (uAnswer.equals(cAnswer)) {
                correctCount.add(1);
                marks.set(currentIndex - 1, "O");
            } else { // 오답 + 무답
                marks.set(currentIndex - 1, "X");
            }
            answers.set(currentIndex - 1, answerEdit.getText().toString()); // 단순 기록
        }
    }

    public void stopTimer() {
        // Does nothing before startTimer has run or after onDestroy has cleared the handler.
        if ( timerHandler != null ) {
            timerHandler.removeCallbacks(timerTask);
        }
    }

}
