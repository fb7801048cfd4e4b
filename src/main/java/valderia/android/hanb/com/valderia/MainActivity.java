/*
 * Runs the login screen for three modes taken from the "sss" extra (hanb, exam and ibt), with a
 * missing mode treated as exam, while the "ccc" extra names a subject. setupModeViews fills
 * placeholder member and exam maps and relabels the form. onResume then looks up the views,
 * replays a stored login once through restoreLogin and login, and calls updateLayout to show
 * either the form or the member panel with mode-specific buttons. handleLoginResponse writes the
 * member, role and settings to default SharedPreferences and MyApplication. handleExamStatus and
 * the ibt login both pick the first unscored subject screen.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.Helper.JsonRequest;
import valderia.android.hanb.com.valderia.Helper.ResultSubmitter;
import valderia.android.hanb.com.valderia.Helper.TextFormatter;
import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.json.JsonResponseRequest;

/**
 * The role flags isAdmin, isTeacher and isTeamLeader are set either from a login reply or from the
 * stored MB_LEVEL. They decide which buttons updateLayout shows, and only clearLogin resets all of
 * them together.
 */
public class MainActivity extends Activity {
    private TextView title1View;
    private TextView title2View;
    private TextView footer1View;
    private TextView footerView;
    private LinearLayout loginEditLayout;
    private LinearLayout buttonArea;
    private EditText idEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button setButton;
    private Button nextButton;
    private Boolean isTeamLeader = Boolean.valueOf(false);
    private Boolean isTeacher = Boolean.valueOf(false);
    private Boolean isAdmin = Boolean.valueOf(false);
    private LinearLayout memberInfoLayout;
    private LinearLayout groupLayout;
    private TextView memberIdView;
    private TextView memberNameView;
    private TextView memberGroupView;
    private SharedPreferences prefs;
    private MyApplication app;
    private HashMap<String, String> memberInfo;
    private HashMap<String, String> examInfo;
    private HashMap<String, String> teamInfo;
    /**
     * Mirrors the IS_LOGIN preference. onResume reads it back from the preferences every time, so
     * a change made only to this field is overwritten on the next resume unless the preference is
     * written too.
     */
    private Boolean loggedIn = Boolean.valueOf(false);
    /**
     * Read from IS_HANBIT in onCreate to tell whether a stored session was made in hanb mode
     * (true) or in one of the other modes (false).
     */
    private Boolean isHanbit = Boolean.valueOf(false);
    /**
     * Sent as the is_admin query value in login. restoreLogin sets it to 1 when IS_ADMIN was
     * stored true, which both the admin and the teacher branches store, and to 0 otherwise. A
     * login typed by hand reuses whatever value was last set.
     */
    private int adminFlag = 0;
    /**
     * Prefix for the ibt endpoints only: the ibt login and the ibt status request in updateLayout.
     * The other modes use complete addresses.
     */
    private static String baseUrl = "https://www.examboard.example/test/app/";
    /**
     * Counts successful logins and automatic restore attempts. onResume calls restoreLogin only
     * while this is 0, so at most one automatic re-login happens per activity instance.
     */
    private int loginCount = 0;
    /**
     * Comes from the "sss" extra. setupModeViews replaces null with "exam", so after onCreate has
     * run the later mode checks see a non-null value.
     */
    private String mode = "";
    /**
     * Comes from the "ccc" extra. It is read only in hanb mode, where it picks the set_year label
     * and the screen that the learn button opens.
     */
    private String type = "";
    /**
     * Time in milliseconds of the last login call that got past the debounce. -1 means no call has
     * been accepted yet, which lets the first call through.
     */
    private long lastClickTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Clears the separately named "LOGIN" preference file. The session keys that this class
        // reads live in the default preferences loaded a few lines below, which this clear leaves
        // untouched. commit writes synchronously before the method continues.
        SharedPreferences.Editor editor = getSharedPreferences("LOGIN", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        // Either extra may be missing. A null mode is handled by the catch blocks below and by
        // setupModeViews.
        Intent intent = getIntent();
        mode = intent.getStringExtra("sss");
        type = intent.getStringExtra("ccc");

        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Defaults to false, so a device that never logged in behaves like a stored non-hanb
        // session in the checks below.
        isHanbit = Boolean.valueOf(this.prefs.getBoolean("IS_HANBIT", false));
        // Resetting to -1 lets the first login call after creation pass the 200 ms debounce
        // immediately.
        lastClickTime = -1;

        // Every mode shares the same layout; a missing mode is handled by the catch
        try {
            if (mode.equals("ibt")) {
                setContentView(R.layout.activity_main);
            } else {
                setContentView(R.layout.activity_main);
            }
        } catch (Exception e) {
            setContentView(R.layout.activity_main);
        }

        // Discards a stored session that belongs to another mode. hanb expects IS_HANBIT true,
        // while exam expects false. The ibt branch resets whenever IS_HANBIT is false, which is
        // what an ibt login stores. A missing mode is checked like exam. Example: a hanb session
        // opened with "sss" = "exam" has isHanbit true, so the exam branch calls clearLogin and
        // the later restore finds IS_LOGIN false. The empty catch keeps onCreate going if a step
        // here throws.
        try {
            if (mode != null) {
                if ((mode.equals("hanb")) && (!isHanbit.booleanValue())) {
                    this.loggedIn = Boolean.valueOf(false);
                    clearLogin();
                    onResume();
                } else {
                    if ((mode.equals("exam")) && (isHanbit.booleanValue())) {
                        this.loggedIn = Boolean.valueOf(false);
                        clearLogin();
                        onResume();
                    } else {
                        if ((mode.equals("ibt")) && (!isHanbit.booleanValue())) {
                            this.loggedIn = Boolean.valueOf(false);
                            clearLogin();
                            onResume();
                        }
                    }
                }
            } else if (isHanbit.booleanValue()) {
                this.loggedIn = Boolean.valueOf(false);
                clearLogin();
                onResume();
            }
        } catch (Exception e) {
        }
        // The application object is kept so that updateLayout and onResume can read member, team
        // and setting values through getMemberValue, getTeamValue and getSettingValue.
        this.app = ((MyApplication) getApplicationContext());
        setupModeViews();
        // Publishes this instance on the shared MyApplication singleton. This happens after the
        // mode views are set up.
        MyApplication.getInstance().currentActivity = this;
        new ResultSubmitter().checkVersion();
    }

    /**
     * Starts from fresh maps on every call, so values from an earlier login are dropped. Every key
     * that onResume and updateLayout read is filled with either an empty string or a string
     * resource, the form is relabeled for the mode, and the maps are handed to MyApplication. Runs
     * from onCreate and from onResume whenever the user is not logged in.
     */
    private void setupModeViews() {
        this.memberInfo = new HashMap<>();
        this.examInfo = new HashMap<>();
        this.teamInfo = new HashMap<>();
        if (this.mode != null) {

            // In hanb mode the member keys stay blank until a successful login fills them, and the
            // shared scoreStored flag is reset first.
            if (this.mode.equals("hanb")) {
                MyApplication.getInstance().scoreStored = false;
                this.memberInfo.put("mb_no", "");
                this.memberInfo.put("mb_id", "");
                this.memberInfo.put("mb_name", "");
                this.memberInfo.put("mb_level", "");
                this.memberInfo.put("mb_1", "");
                this.examInfo.put("set_id", getString(R.string.set_id).toString());
                // The subject code sets the title text. Example: "fl" puts the exam_fl resource
                // under set_year, and any code outside the four cases gets the fixed default
                // label.
                switch (this.type) {
                    case "ga":
                        this.examInfo.put("set_year", getString(R.string.exam_ga));
                        break;
                    case "fl":
                        this.examInfo.put("set_year", getString(R.string.exam_fl));
                        break;
                    case "su":
                        this.examInfo.put("set_year", getString(R.string.exam_su));
                        break;
                    case "je":
                        this.examInfo.put("set_year", getString(R.string.exam_je));
                        break;
                    default:
                        this.examInfo.put("set_year", "스마트 경시대회");
                        break;
                }
                // An empty set_num is neither null nor "null", so onResume shows it as blank text
                // rather than "0".
                this.examInfo.put("set_num", "");
                this.examInfo.put("set_q_num", getString(R.string.set_q_num).toString());
                this.examInfo.put("set_min", getString(R.string.set_min).toString());
                this.examInfo.put("set_sec", getString(R.string.set_sec).toString());
                this.examInfo.put("exam_t_num", getString(R.string.exam_t_num).toString());
                this.examInfo.put("exam_st_num", getString(R.string.exam_st_num).toString());
                this.examInfo.put("set_mode", getString(R.string.set_mode).toString());
                this.examInfo.put("set_datetime", getString(R.string.set_datetime).toString());
                this.examInfo.put("set_footer_1", getString(R.string.string_footer_hanb_1).toString());
                this.examInfo.put("set_footer", getString(R.string.string_footer_hanb).toString());

                // The button row and next button start hidden. updateLayout shows them later,
                // depending on login state and role.
                LinearLayout layout = (LinearLayout) findViewById(R.id.btn_area);
                Button nextBtn = (Button) findViewById(R.id.btn_pre);
                layout.setVisibility(View.GONE);
                nextBtn.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.txt_id)).setText("아이디");
                ((TextView) findViewById(R.id.txt_pw)).setText("비밀번호");
                // The second field is masked in every mode, whatever label it gets. The
                // TEXT_VARIATION_PASSWORD input type picks a password keyboard, and the
                // transformation method hides the characters.
                this.passwordEdit = ((EditText) findViewById(R.id.et_user_num));
                this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ((LinearLayout) findViewById(R.id.hanb_subject)).setVisibility(View.VISIBLE);
                // The subject row shows the TextFormatter label for the current subject code.
                TextFormatter textFormatter = new TextFormatter();
                ((TextView) findViewById(R.id.txt_subject)).setText(textFormatter.examTypeLabel(this, this.type));
            } else {
                // exam mode uses the same placeholder values as hanb but with a fixed set_year
                // label. It hides the subject row and shows the image logo in place of the text
                // logo.
                if (this.mode.equals("exam")) {
                    this.memberInfo.put("mb_no", "");
                    this.memberInfo.put("mb_id", "");
                    this.memberInfo.put("mb_name", "");
                    this.memberInfo.put("mb_level", "");
                    this.memberInfo.put("mb_1", "");
                    this.examInfo.put("set_id", getString(R.string.set_id).toString());
                    this.examInfo.put("set_year", "스마트 경시대회");
                    this.examInfo.put("set_num", "");
                    this.examInfo.put("set_q_num", getString(R.string.set_q_num).toString());
                    this.examInfo.put("set_min", getString(R.string.set_min).toString());
                    this.examInfo.put("set_sec", getString(R.string.set_sec).toString());
                    this.examInfo.put("exam_t_num", getString(R.string.exam_t_num).toString());
                    this.examInfo.put("exam_st_num", getString(R.string.exam_st_num).toString());
                    this.examInfo.put("set_mode", getString(R.string.set_mode).toString());
                    this.examInfo.put("set_datetime", getString(R.string.set_datetime).toString());
                    this.examInfo.put("set_footer_1", getString(R.string.string_footer_hanb_1).toString());
                    this.examInfo.put("set_footer", getString(R.string.string_footer_hanb).toString());
                    LinearLayout layout = (LinearLayout) findViewById(R.id.btn_area);
                    Button nextBtn = (Button) findViewById(R.id.btn_pre);
                    layout.setVisibility(View.GONE);
                    nextBtn.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.txt_id)).setText("생년월일");
                    ((TextView) findViewById(R.id.txt_pw)).setText("선수번호");
                    this.passwordEdit = ((EditText) findViewById(R.id.et_user_num));
                    this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((LinearLayout) findViewById(R.id.hanb_subject)).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.txt_subject)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.txt_logo_layout)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.img_logo_layout)).setVisibility(View.VISIBLE);
                } else {
                    // ibt mode takes set_year and set_num from the hanb resources. It keeps the
                    // subject row visible under its own title; updateLayout later replaces the
                    // row's text with the stored MB_NO. The find-account row and the icons beside
                    // both fields are hidden.
                    if (this.mode.equals("ibt")) {
                        this.memberInfo.put("mb_no", "");
                        this.memberInfo.put("mb_id", "");
                        this.memberInfo.put("mb_name", "");
                        this.memberInfo.put("mb_level", "");
                        this.memberInfo.put("mb_1", "");
                        this.examInfo.put("set_id", getString(R.string.set_id).toString());
                        this.examInfo.put("set_year", getString(R.string.set_year_hanb).toString());
                        this.examInfo.put("set_num", getString(R.string.set_num_hanb).toString());
                        this.examInfo.put("set_q_num", getString(R.string.set_q_num).toString());
                        this.examInfo.put("set_min", getString(R.string.set_min).toString());
                        this.examInfo.put("set_sec", getString(R.string.set_sec).toString());
                        this.examInfo.put("exam_t_num", getString(R.string.exam_t_num).toString());
                        this.examInfo.put("exam_st_num", getString(R.string.exam_st_num).toString());
                        this.examInfo.put("set_mode", getString(R.string.set_mode).toString());
                        this.examInfo.put("set_datetime", getString(R.string.set_datetime).toString());
                        this.examInfo.put("set_footer_1", getString(R.string.string_footer_hanb_1).toString());
                        this.examInfo.put("set_footer", getString(R.string.string_footer_hanb).toString());

                        LinearLayout layout = (LinearLayout) findViewById(R.id.btn_area);
                        Button nextBtn = (Button) findViewById(R.id.btn_pre);
                        layout.setVisibility(View.GONE);
                        nextBtn.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.txt_id)).setText("수검번호");
                        ((TextView) findViewById(R.id.txt_pw)).setText("생년월일");
                        this.passwordEdit = ((EditText) findViewById(R.id.et_user_num));
                        this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        ((LinearLayout) findViewById(R.id.hanb_subject)).setVisibility(View.VISIBLE);
                        this.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        ((TextView) findViewById(R.id.subject_title)).setText("수검번호");
                        ((LinearLayout) findViewById(R.id.ibt_find_layout)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.ibt_icon_id)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.ibt_icon_pw)).setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // A null mode becomes "exam" here and gets the exam layout. From then on, login,
            // updateLayout and onResume can call equals on mode without a null check.
            this.mode = "exam";
            this.memberInfo.put("mb_no", "");
            this.memberInfo.put("mb_id", "");
            this.memberInfo.put("mb_name", "");
            this.memberInfo.put("mb_level", "");
            this.memberInfo.put("mb_1", "");
            this.examInfo.put("set_id", getString(R.string.set_id).toString());
            this.examInfo.put("set_year", "스마트 경시대회");
            this.examInfo.put("set_num", "");
            this.examInfo.put("set_q_num", getString(R.string.set_q_num).toString());
            this.examInfo.put("set_min", getString(R.string.set_min).toString());
            this.examInfo.put("set_sec", getString(R.string.set_sec).toString());
            this.examInfo.put("exam_t_num", getString(R.string.exam_t_num).toString());
            this.examInfo.put("exam_st_num", getString(R.string.exam_st_num).toString());
            this.examInfo.put("set_mode", getString(R.string.set_mode).toString());
            this.examInfo.put("set_datetime", getString(R.string.set_datetime).toString());
            this.examInfo.put("set_footer_1", getString(R.string.string_footer_hanb_1).toString());
            this.examInfo.put("set_footer", getString(R.string.string_footer_hanb).toString());
            LinearLayout layout = (LinearLayout) findViewById(R.id.btn_area);
            Button nextBtn = (Button) findViewById(R.id.btn_pre);
            layout.setVisibility(View.GONE);
            nextBtn.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_id)).setText("생년월일");
            ((TextView) findViewById(R.id.txt_pw)).setText("선수번호");
            this.passwordEdit = ((EditText) findViewById(R.id.et_user_num));
            this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ((LinearLayout) findViewById(R.id.hanb_subject)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_subject)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.txt_logo_layout)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.img_logo_layout)).setVisibility(View.VISIBLE);
        }
        // The join button is shown in every mode until updateLayout hides it for a logged-in user.
        // In ibt mode both the label and the address switch to the ibt information page; otherwise
        // they point to the sign-up page. The click hands the address to any app that handles
        // ACTION_VIEW, usually a browser.
        Button joinBtn = (Button) findViewById(R.id.btn_join);
        joinBtn.setVisibility(View.VISIBLE);
        joinBtn.setText(this.mode != null && this.mode.equals("ibt") ? "ibt 암산 안내" : "회원가입");
        joinBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent newActivityIntent = new Intent(Intent.ACTION_VIEW);
                String joinUrl = MainActivity.this.mode != null && MainActivity.this.mode.equals("ibt") ? "http://www.examboard.example/Testinfo/Testinfo02.asp" : "https://www.learnsite.example/chain.htm";
                newActivityIntent.setData(Uri.parse(joinUrl));
                MainActivity.this.startActivity(newActivityIntent);
            }
        });
        // onResume reads set_year, set_num and the footer keys back through app.getSettingValue.
        // So the settings must be published before onResume builds the titles, which holds because
        // onCreate and onResume both call this first.
        MyApplication.getInstance().setMemberInfo(this.memberInfo);
        MyApplication.getInstance().setSettings(this.examInfo);
    }

    /**
     * synchronized and the debounce together keep the Enter key and the login button from sending
     * two requests at once. Validation reads the two edit fields rather than the arguments, so
     * restoreLogin fills the fields before calling. A valid attempt becomes a POST to the mode's
     * login endpoint on MyApplication's Volley queue. A reply goes to handleLoginResponse, and a
     * failure toasts and redraws.
     */
    public synchronized void login(String id, String pw) {
        String loginUrl;
        final String mId;
        final String mPw;
        // Ignore repeated calls within 200 ms
        if ((this.lastClickTime != -1) && (System.currentTimeMillis() - this.lastClickTime < 200L)) {
            return;
        }
        // The time is recorded before validation, so a rejected attempt also starts a new 200 ms
        // window. Example: a call accepted at 1000 ms blocks a call at 1150 ms, and a call at 1250
        // ms goes through.
        this.lastClickTime = System.currentTimeMillis();
        try {
            // Prefixing with "" turns the Editable into a String. Spaces are removed before the
            // emptiness test, so input made only of spaces is rejected with the same toast as an
            // empty field.
            if ((this.idEdit.getText() == null) || (("" + this.idEdit.getText()).replaceAll(" ", "").equals(""))) {
                Toast.makeText(MainActivity.this, "아이디를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            if ((this.passwordEdit.getText() == null) || (("" + this.passwordEdit.getText()).replaceAll(" ", "").equals(""))) {
                Toast.makeText(MainActivity.this, "비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Spaces are removed from both values, so "ab 12" is sent as "ab12". Only the id is
            // URL-encoded, because only the id goes into the query string.
            mId = URLEncoder.encode(("" + id).replaceAll(" ", ""), "UTF-8");
            mPw = ("" + pw).replaceAll(" ", "");
            // ibt logins use the baseUrl endpoint; hanb and exam share one fixed endpoint. A null
            // mode throws here and ends in the catch below.
            loginUrl = this.mode.equals("ibt") ? baseUrl + "applogin.asp" : "https://www.learnsite.example/exam/app_login_check.php";

            // the password goes in the form body, not in the address
            HashMap<String, String> form = new HashMap<>();
            form.put("mb_pw", mPw);
            // The query carries mb_id and is_admin, which is adminFlag as 0 or 1. The form map
            // carries the password.
            JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, loginUrl + "?mb_id=" + mId + "&is_admin=" + this.adminFlag, form, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    // A null reply is ignored, so neither handleLoginResponse nor hideLoading
                    // runs.
                    if (response != null) {
                        MainActivity.this.handleLoginResponse(response);
                        MyApplication.getInstance().hideLoading();
                    }
                }
            }, new Response.ErrorListener() {
                // On a network or server error the loading indicator is hidden and onResume
                // redraws the screen from the stored preferences.
                public void onErrorResponse(VolleyError error) {
                    MyApplication.getInstance().hideLoading();
                    Toast.makeText(MainActivity.this, "서버 오류. 다시 시도해 주세요. 101", Toast.LENGTH_SHORT).show();
                    Log.e("JSON", error.toString());
                    MainActivity.this.onResume();
                }
            });
            MyApplication.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            MyApplication.getInstance().hideLoading();
            Toast.makeText(MainActivity.this, "서버 오류. 다시 시도해 주세요. 102" + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("JSON-Exception", e.toString());
        }
    }

    /**
     * Maps a status reply to the next subject screen. Subjects are tried in the order ga, fl, su,
     * je, and the first whose score key holds an empty string is opened. The intent carries the
     * mode as "sss" and the subject as "ccc", plus the grade as "g" in ibt mode. When every
     * allowed subject is scored, a toast is shown and no screen opens. A missing key throws
     * JSONException, which shows the 111 error toast.
     */
    public void handleExamStatus(JSONObject response) {
        Intent intent = new Intent();
        try {
            // hanb and exam take this branch; ibt takes the branch further down.
            if ((this.mode != null) && ((this.mode.equals("hanb"))||(this.mode != null && this.mode.equals("exam")))) {
                if (!this.mode.equals("hanb")) {
                    // In exam mode, exam_type limits how many subjects are offered: "" or "4"
                    // allows all four, "1" only ga, "2" ga and fl, and "3" ga, fl and su. Example:
                    // exam_type "2" with score_ga "90" and an empty score_fl opens
                    // UserIntroFlActivity with "ccc" = "fl".
                    if ((response.getString("exam_type").equals(""))||(response.getString("exam_type").equals("4"))) {
                        if (response.getString("score_ga").equals("")) {
                            intent = new Intent(MainActivity.this, UserIntroActivity.class);
                            intent.putExtra("sss", this.mode);
                            intent.putExtra("ccc", "ga");
                        } else {
                            if (response.getString("score_fl").equals("")) {
                                intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                                intent.putExtra("sss", this.mode);
                                intent.putExtra("ccc", "fl");
                            } else {
                                if (response.getString("score_su").equals("")) {
                                    intent = new Intent(MainActivity.this, UserIntroSuActivity.class);
                                    intent.putExtra("sss", this.mode);
                                    intent.putExtra("ccc", "su");
                                } else {
                                    if (response.getString("score_je").equals("")) {
                                        intent = new Intent(MainActivity.this, UserIntroJeActivity.class);
                                        intent.putExtra("sss", this.mode);
                                        intent.putExtra("ccc", "je");
                                    } else {
                                        intent = null;
                                        Toast.makeText(MainActivity.this, "모든 과목이 완료 되었습니다. ", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        if (response.getString("exam_type").equals("1")) {
                            if (response.getString("score_ga").equals("")) {
                                intent = new Intent(MainActivity.this, UserIntroActivity.class);
                                intent.putExtra("sss", this.mode);
                                intent.putExtra("ccc", "ga");
                            } else {
                                intent = null;
                                Toast.makeText(MainActivity.this, "모든 과목이 완료 되었습니다. ", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            if (response.getString("exam_type").equals("2")) {
                                if (response.getString("score_ga").equals("")) {
                                    intent = new Intent(MainActivity.this, UserIntroActivity.class);
                                    intent.putExtra("sss", this.mode);
                                    intent.putExtra("ccc", "ga");
                                } else {
                                    if (response.getString("score_fl").equals("")) {
                                        intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                                        intent.putExtra("sss", this.mode);
                                        intent.putExtra("ccc", "fl");
                                    } else {
                                        intent = null;
                                        Toast.makeText(MainActivity.this, "모든 과목이 완료 되었습니다. ", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            } else {
                                if (response.getString("exam_type").equals("3")) {
                                    if (response.getString("score_ga").equals("")) {
                                        intent = new Intent(MainActivity.this, UserIntroActivity.class);
                                        intent.putExtra("sss", this.mode);
                                        intent.putExtra("ccc", "ga");
                                    } else {
                                        if (response.getString("score_fl").equals("")) {
                                            intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                                            intent.putExtra("sss", this.mode);
                                            intent.putExtra("ccc", "fl");
                                        } else {
                                            if (response.getString("score_su").equals("")) {
                                                intent = new Intent(MainActivity.this, UserIntroSuActivity.class);
                                                intent.putExtra("sss", this.mode);
                                                intent.putExtra("ccc", "su");
                                            } else {
                                                intent = null;
                                                Toast.makeText(MainActivity.this, "모든 과목이 완료 되었습니다. ", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        }
                                    }
                                } else {
                                    // Any other exam_type returns silently, with no toast and no
                                    // new screen.
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // In hanb mode all four subjects are offered whatever exam_type says.
                    if (response.getString("score_ga").equals("")) {
                        intent = new Intent(MainActivity.this, UserIntroActivity.class);
                        intent.putExtra("sss", this.mode);
                        intent.putExtra("ccc", "ga");
                    } else {
                        if (response.getString("score_fl").equals("")) {
                            intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                            intent.putExtra("sss", this.mode);
                            intent.putExtra("ccc", "fl");
                        } else {
                            if (response.getString("score_su").equals("")) {
                                intent = new Intent(MainActivity.this, UserIntroSuActivity.class);
                                intent.putExtra("sss", this.mode);
                                intent.putExtra("ccc", "su");
                            } else {
                                if (response.getString("score_je").equals("")) {
                                    intent = new Intent(MainActivity.this, UserIntroJeActivity.class);
                                    intent.putExtra("sss", this.mode);
                                    intent.putExtra("ccc", "je");
                                } else {
                                    intent = null;
                                    Toast.makeText(MainActivity.this, "모든 과목이 완료 되었습니다. ", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                // Only ibt continues past this check; an unknown mode returns without feedback.
                if ((this.mode == null) || (!this.mode.equals("ibt"))) {
                    return;
                } else {
                    // The grade comes from the MB_GRADE stored by the ibt login. The default of 0
                    // and the 0 written by clearLogin both lead to the grade toast and no screen.
                    this.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    int mgrade = this.prefs.getInt("MB_GRADE", 0);
                    if (mgrade != 0) {
                        if (response.getString("score_ga").equals("")) {
                            intent = new Intent(MainActivity.this, UserQuizGA_IntroActivity.class);
                            intent.putExtra("sss", this.mode);
                            intent.putExtra("ccc", "ga");
                            intent.putExtra("g", mgrade);
                        } else {
                            if (response.getString("score_fl").equals("")) {
                                intent = new Intent(MainActivity.this, UserQuizFL_IntroActivity.class);
                                intent.putExtra("sss", this.mode);
                                intent.putExtra("ccc", "fl");
                                intent.putExtra("g", mgrade);
                            } else {
                                if (response.getString("score_su").equals("")) {
                                    // su opens only for a grade of -5 or higher; lower grades go
                                    // to FinishActivity with the same extras. Example: -4 opens
                                    // UserQuizSU_IntroActivity, while -6 opens FinishActivity with
                                    // "ccc" = "su".
                                    if (mgrade >= -5) {
                                        intent = new Intent(MainActivity.this, UserQuizSU_IntroActivity.class);
                                    } else {
                                        intent = new Intent(MainActivity.this, FinishActivity.class);
                                    }
                                    intent.putExtra("sss", this.mode);
                                    intent.putExtra("ccc", "su");
                                    intent.putExtra("g", mgrade);
                                } else {
                                    if (response.getString("score_je").equals("")) {
                                        // je uses a threshold of -3. Example: -3 opens
                                        // UserQuizJE_IntroActivity, while -4 opens FinishActivity
                                        // with "ccc" = "je".
                                        if (mgrade >= -3) {
                                            intent = new Intent(MainActivity.this, UserQuizJE_IntroActivity.class);
                                        } else {
                                            intent = new Intent(MainActivity.this, FinishActivity.class);
                                        }
                                        intent.putExtra("sss", this.mode);
                                        intent.putExtra("ccc", "je");
                                        intent.putExtra("g", mgrade);
                                    } else {
                                        intent = null;
                                        Toast.makeText(MainActivity.this, "모든 과목이 완료 되었습니다. ", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        intent = null;
                        Toast.makeText(MainActivity.this, "급수 설정이 잘못되었습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // Every path that leaves intent null has already returned, so the intent here is
            // always one of the screens chosen above. It is started with request code 888.
            startActivityForResult(intent, 888);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "서버 오류. 다시 시도해 주세요. 111", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the "feed" object. A user_check of 1 means success and leads to a per-mode branch that
     * fills memberInfo, examInfo and the preferences; the other codes only show toasts. Values are
     * read with getString and getInt, so a missing key throws JSONException partway through. Any
     * map and preference updates made before that point remain.
     */
    public void handleLoginResponse(JSONObject response) {
        try {
            JSONObject feedObject = response.getJSONObject("feed");
            Log.d("@@@@@L", "" + response.toString());
            if (feedObject.getInt("user_check") == 1) {
                // Counting the successful login stops the onResume call at the end of this block
                // from starting another automatic restore.
                this.loginCount += 1;
                if ((this.mode != null) && (this.mode.equals("hanb"))) {
                    // Spaces are removed from mb_no and mb_id, and the name is URL-decoded through
                    // TextFormatter. The resulting map is then republished to MyApplication.
                    this.memberInfo.put("mb_no", feedObject.getString("mb_no").replaceAll(" ", ""));
                    this.memberInfo.put("mb_id", feedObject.getString("mb_id").replaceAll(" ", ""));
                    this.memberInfo.put("mb_name", TextFormatter.urlDecode(feedObject.getString("mb_name")));
                    this.memberInfo.put("mb_level", String.valueOf(feedObject.getInt("mb_level")));
                    this.memberInfo.put("mb_1", feedObject.getString("mb_1"));
                    MyApplication.getInstance().setMemberInfo(this.memberInfo);
                    // A hanb login ignores any settings in the reply. Its titles and footers come
                    // from the same resources that setupModeViews uses.
                    this.examInfo.put("set_id", getString(R.string.set_id).toString());
                    this.examInfo.put("set_year", getString(R.string.set_year_hanb).toString());
                    this.examInfo.put("set_num", getString(R.string.set_num_hanb).toString());
                    this.examInfo.put("set_q_num", getString(R.string.set_q_num).toString());
                    this.examInfo.put("set_min", getString(R.string.set_min).toString());
                    this.examInfo.put("set_sec", getString(R.string.set_sec).toString());
                    this.examInfo.put("exam_t_num", getString(R.string.exam_t_num).toString());
                    this.examInfo.put("exam_st_num", getString(R.string.exam_st_num).toString());
                    this.examInfo.put("set_mode", getString(R.string.set_mode).toString());
                    this.examInfo.put("set_datetime", getString(R.string.set_datetime).toString());
                    this.examInfo.put("set_footer_1", getString(R.string.string_footer_hanb_1).toString());
                    this.examInfo.put("set_footer", getString(R.string.string_footer_hanb).toString());
                    MyApplication.getInstance().setSettings(this.examInfo);
                    this.loggedIn = Boolean.valueOf(true);
                    this.isAdmin = Boolean.valueOf(false);
                    this.isHanbit = Boolean.valueOf(true);
                    // Stores the role keys and the credentials exactly as typed in the edit
                    // fields. restoreLogin reads MB_ID, MB_PW, MB_LEVEL and IS_ADMIN back on the
                    // next start, and IS_HANBIT true marks the session as hanb for the check in
                    // onCreate.
                    SharedPreferences.Editor editor = this.prefs.edit();
                    editor.putBoolean("IS_HANBIT", true);
                    editor.putBoolean("IS_LOGIN", true);
                    editor.putBoolean("IS_ADMIN", false);
                    editor.putBoolean("M_ADMIN", false);
                    editor.putString("MB_ID", this.idEdit.getText().toString());
                    editor.putString("MB_PW", this.passwordEdit.getText().toString());
                    editor.putString("MB_NAME", TextFormatter.urlDecode(feedObject.getString("mb_name")));
                    editor.putString("MB_LEVEL", String.valueOf(feedObject.getInt("mb_level")));
                    editor.commit();
                } else if (this.mode != null && this.mode.equals("exam")) {

                    // In exam mode the settings come from the reply. set_year and set_num are
                    // URL-decoded, and the rest are stored as received. set_footer_1 is not read
                    // from the reply, so it keeps the value set by setupModeViews, while
                    // set_footer switches to the string_footer resource.
                    this.memberInfo.put("mb_no", feedObject.getString("mb_no").replaceAll(" ", ""));
                    this.memberInfo.put("mb_id", feedObject.getString("mb_id").replaceAll(" ", ""));
                    this.memberInfo.put("mb_name", TextFormatter.urlDecode(feedObject.getString("mb_name")));
                    this.memberInfo.put("mb_level", String.valueOf(feedObject.getInt("mb_level")));
                    this.memberInfo.put("mb_1", feedObject.getString("mb_1"));
                    MyApplication.getInstance().setMemberInfo(this.memberInfo);
                    this.examInfo.put("set_id", feedObject.getString("set_id"));
                    this.examInfo.put("set_year", TextFormatter.urlDecode(feedObject.getString("set_year")));
                    this.examInfo.put("set_num", TextFormatter.urlDecode(feedObject.getString("set_num")));
                    this.examInfo.put("set_q_num", feedObject.getString("set_q_num"));
                    this.examInfo.put("set_min", feedObject.getString("set_min"));
                    this.examInfo.put("set_sec", feedObject.getString("set_sec"));
                    this.examInfo.put("exam_t_num", feedObject.getString("exam_t_num"));
                    this.examInfo.put("exam_st_num", feedObject.getString("exam_st_num"));
                    this.examInfo.put("set_mode", feedObject.getString("set_mode"));
                    this.examInfo.put("set_datetime", feedObject.getString("set_datetime"));

                    this.examInfo.put("set_footer", getString(R.string.string_footer).toString());
                    MyApplication.getInstance().setSettings(this.examInfo);
                    // The role depends on mb_level. A level of 9 or more is admin, with IS_ADMIN
                    // and M_ADMIN true. Level 5 is teacher, with IS_ADMIN true and M_ADMIN false,
                    // so a later restore sends is_admin=1. Levels below 5 are team leaders. Levels
                    // 6 to 8 match no branch: IS_LOGIN is not written, and the onResume below
                    // shows the form again.
                    if (feedObject.getInt("mb_level") >= 9) {
                        this.loggedIn = Boolean.valueOf(true);
                        this.isAdmin = Boolean.valueOf(true);
                        SharedPreferences.Editor editor = this.prefs.edit();
                        editor.putBoolean("IS_HANBIT", false);
                        editor.putBoolean("IS_LOGIN", true);
                        editor.putBoolean("IS_ADMIN", true);
                        editor.putBoolean("M_ADMIN", true);
                        editor.putString("MB_ID", this.idEdit.getText().toString());
                        editor.putString("MB_PW", this.passwordEdit.getText().toString());
                        editor.putString("MB_NAME", TextFormatter.urlDecode(feedObject.getString("mb_name")));
                        editor.putString("MB_LEVEL", String.valueOf(feedObject.getInt("mb_level")));
                        editor.commit();
                    } else if (feedObject.getInt("mb_level") == 5) {
                        this.loggedIn = Boolean.valueOf(true);
                        this.isTeacher = Boolean.valueOf(true);
                        SharedPreferences.Editor editor = this.prefs.edit();
                        editor.putBoolean("IS_HANBIT", false);
                        editor.putBoolean("IS_LOGIN", true);
                        editor.putBoolean("IS_ADMIN", true);
                        editor.putBoolean("M_ADMIN", false);
                        editor.putString("MB_ID", this.idEdit.getText().toString());
                        editor.putString("MB_PW", this.passwordEdit.getText().toString());
                        editor.putString("MB_NAME", TextFormatter.urlDecode(feedObject.getString("mb_name")));
                        editor.putString("MB_LEVEL", String.valueOf(feedObject.getInt("mb_level")));
                        editor.commit();
                    } else if (feedObject.getInt("mb_level") < 5) {
                        // Team fields are URL-decoded and published to MyApplication. updateLayout
                        // joins them into the group label, and exam_type is kept on MyApplication
                        // as subjectCount.
                        this.loggedIn = Boolean.valueOf(true);
                        this.isTeamLeader = Boolean.valueOf(true);
                        this.teamInfo.put("team_id", feedObject.getString("team_id"));
                        this.teamInfo.put("team_name", TextFormatter.urlDecode(feedObject.getString("team_name")));
                        this.teamInfo.put("team_grade", TextFormatter.urlDecode(feedObject.getString("team_grade")));
                        this.teamInfo.put("team_gr", TextFormatter.urlDecode(feedObject.getString("team_gr")));
                        MyApplication.getInstance().setTeamInfo(this.teamInfo);
                        SharedPreferences.Editor editor = this.prefs.edit();
                        editor.putBoolean("IS_HANBIT", false);
                        editor.putBoolean("IS_LOGIN", true);
                        editor.putBoolean("IS_ADMIN", false);
                        editor.putBoolean("M_ADMIN", false);
                        editor.putString("MB_ID", this.idEdit.getText().toString());
                        editor.putString("MB_PW", this.passwordEdit.getText().toString());
                        editor.putString("MB_NAME", TextFormatter.urlDecode(feedObject.getString("mb_name")));
                        editor.putString("MB_LEVEL", String.valueOf(feedObject.getInt("mb_level")));
                        editor.commit();
                        Intent intent = null;
                        MyApplication.getInstance().subjectCount = feedObject.getString("exam_type");
                        // A subject counts as done when the server has a score or the app has marked it finished
                        if (feedObject.getString("exam_type").equals("")) {
                            if (!feedObject.getString("score_ga").equals("") || MyApplication.getInstance().gaDone) {


                                if (!feedObject.getString("score_fl").equals("") || MyApplication.getInstance().flDone) {
                                    if (!feedObject.getString("score_su").equals("") || MyApplication.getInstance().suDone) {
                                        if (!feedObject.getString("score_je").equals("") || MyApplication.getInstance().jeDone) {
                                            intent = new Intent(MainActivity.this, FinishActivity.class);
                                        } else {
                                            intent = new Intent(MainActivity.this, UserIntroJeActivity.class);
                                            intent.putExtra("ccc", "je");
                                        }
                                    } else {
                                        intent = new Intent(MainActivity.this, UserIntroSuActivity.class);
                                        intent.putExtra("ccc", "su");
                                    }
                                } else {
                                    intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                                    intent.putExtra("ccc", "fl");
                                }
                            } else {
                                intent = new Intent(MainActivity.this, UserIntroActivity.class);
                                intent.putExtra("ccc", "ga");
                            }
                        } else if (feedObject.getString("exam_type").equals("1")) {
                            if (!feedObject.getString("score_ga").equals("") || MyApplication.getInstance().gaDone) {
                                intent = new Intent(MainActivity.this, FinishActivity.class);
                            } else {
                                intent = new Intent(MainActivity.this, UserIntroActivity.class);
                                intent.putExtra("ccc", "ga");
                            }
                        } else if (feedObject.getString("exam_type").equals("2")) {
                            if (!feedObject.getString("score_ga").equals("") || MyApplication.getInstance().gaDone) {
                                if (!feedObject.getString("score_fl").equals("") || MyApplication.getInstance().flDone) {
                                    intent = new Intent(MainActivity.this, FinishActivity.class);
                                } else {
                                    intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                                    intent.putExtra("ccc", "fl");
                                }
                            } else {
                                intent = new Intent(MainActivity.this, UserIntroActivity.class);
                                intent.putExtra("ccc", "ga");
                            }
                        } else if (feedObject.getString("exam_type").equals("3")) {
                            if (!feedObject.getString("score_ga").equals("") || MyApplication.getInstance().gaDone) {
                                if (!feedObject.getString("score_fl").equals("") || MyApplication.getInstance().flDone) {
                                    if (!feedObject.getString("score_su").equals("") || MyApplication.getInstance().suDone) {
                                        intent = new Intent(MainActivity.this, FinishActivity.class);
                                    } else {
                                        intent = new Intent(MainActivity.this, UserIntroSuActivity.class);
                                        intent.putExtra("ccc", "su");
                                    }
                                } else {
                                    intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                                    intent.putExtra("ccc", "fl");
                                }
                            } else {
                                intent = new Intent(MainActivity.this, UserIntroActivity.class);
                                intent.putExtra("ccc", "ga");
                            }
                        } else if (feedObject.getString("exam_type").equals("4")) {
                            if (!feedObject.getString("score_ga").equals("") || MyApplication.getInstance().gaDone) {
                                if (!feedObject.getString("score_fl").equals("") || MyApplication.getInstance().flDone) {
                                    if (!feedObject.getString("score_su").equals("") || MyApplication.getInstance().suDone) {
                                        if (!feedObject.getString("score_je").equals("") || MyApplication.getInstance().jeDone) {
                                            intent = new Intent(MainActivity.this, FinishActivity.class);
                                        } else {
                                            intent = new Intent(MainActivity.this, UserIntroJeActivity.class);
                                            intent.putExtra("ccc", "je");
                                        }
                                    } else {
                                        intent = new Intent(MainActivity.this, UserIntroSuActivity.class);
                                        intent.putExtra("ccc", "su");
                                    }
                                } else {
                                    intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                                    intent.putExtra("ccc", "fl");
                                }
                            } else {
                                intent = new Intent(MainActivity.this, UserIntroActivity.class);
                                intent.putExtra("ccc", "ga");
                            }
                        }
                        intent.putExtra("sss", this.mode);

                    }
                } else if (this.mode != null && this.mode.equals("ibt")) {

                    // An ibt login stores the name as received, without URL-decoding. It does not
                    // read mb_1, so that key keeps its blank placeholder.
                    this.memberInfo.put("mb_no", feedObject.getString("mb_no").replaceAll(" ", ""));
                    this.memberInfo.put("mb_id", feedObject.getString("mb_id").replaceAll(" ", ""));
                    String mbName = feedObject.getString("mb_name");
                    this.memberInfo.put("mb_name", mbName);
                    this.memberInfo.put("mb_level", String.valueOf(feedObject.getInt("mb_level")));
                    MyApplication.getInstance().setMemberInfo(this.memberInfo);

                    this.examInfo.put("set_id", getString(R.string.set_id).toString());
                    this.examInfo.put("set_year", getString(R.string.set_year_hanb).toString());
                    this.examInfo.put("set_num", getString(R.string.set_num_hanb).toString());
                    this.examInfo.put("set_q_num", getString(R.string.set_q_num).toString());
                    this.examInfo.put("set_min", getString(R.string.set_min).toString());
                    this.examInfo.put("set_sec", getString(R.string.set_sec).toString());
                    this.examInfo.put("exam_t_num", getString(R.string.exam_t_num).toString());
                    this.examInfo.put("exam_st_num", getString(R.string.exam_st_num).toString());
                    this.examInfo.put("set_mode", getString(R.string.set_mode).toString());
                    this.examInfo.put("set_datetime", getString(R.string.set_datetime).toString());
                    this.examInfo.put("set_footer_1", getString(R.string.string_footer_hanb_1).toString());
                    this.examInfo.put("set_footer", getString(R.string.string_footer_hanb).toString());
                    MyApplication.getInstance().setSettings(this.examInfo);
                    this.loggedIn = Boolean.valueOf(true);
                    this.isAdmin = Boolean.valueOf(false);
                    this.isHanbit = Boolean.valueOf(false);
                    SharedPreferences.Editor editor = this.prefs.edit();
                    editor.putBoolean("IS_HANBIT", false);
                    editor.putBoolean("IS_LOGIN", true);
                    editor.putBoolean("IS_ADMIN", false);
                    editor.putBoolean("M_ADMIN", false);
                    editor.putString("MB_ID", this.idEdit.getText().toString());
                    editor.putString("MB_PW", this.passwordEdit.getText().toString());
                    editor.putString("MB_NAME", mbName);
                    editor.putString("MB_LEVEL", String.valueOf(feedObject.getInt("mb_level")));
                    // MB_ECODE and MB_NO feed the ibt status request behind the next button in
                    // updateLayout. MB_GRADE is what handleExamStatus reads for its grade
                    // thresholds.
                    editor.putString("MB_ECODE", feedObject.getString("mb_ecode"));
                    editor.putString("MB_NO", feedObject.getString("mb_no"));
                    editor.putInt("MB_GRADE", feedObject.getInt("mb_grade"));
                    editor.commit();

                    Intent intent = null;

                    // Same subject order and grade thresholds as the ibt branch of
                    // handleExamStatus, with two differences. A grade of 0 is not rejected here,
                    // and when all four scores are present FinishActivity opens instead of a
                    // toast. Example: score_ga and score_fl filled, score_su empty and mb_grade -7
                    // open FinishActivity with "ccc" = "su" and "g" = -7.
                    if (feedObject.getString("score_ga").equals("")) {

                        intent = new Intent(MainActivity.this, UserQuizGA_IntroActivity.class);
                        intent.putExtra("ccc", "ga");
                    } else {
                        if (feedObject.getString("score_fl").equals("")) {

                            intent = new Intent(MainActivity.this, UserQuizFL_IntroActivity.class);
                            intent.putExtra("ccc", "fl");
                        } else {
                            if (feedObject.getString("score_su").equals("")) {
                                if (feedObject.getInt("mb_grade") >= -5) {
                                    intent = new Intent(MainActivity.this, UserQuizSU_IntroActivity.class);
                                } else {
                                    intent = new Intent(MainActivity.this, FinishActivity.class);
                                }
                                intent.putExtra("ccc", "su");
                            } else {
                                if (feedObject.getString("score_je").equals("")) {
                                    if (feedObject.getInt("mb_grade") >= -3) {
                                        intent = new Intent(MainActivity.this, UserQuizJE_IntroActivity.class);
                                    } else {
                                        intent = new Intent(MainActivity.this, FinishActivity.class);
                                    }
                                    intent.putExtra("ccc", "je");
                                } else {
                                    intent = new Intent(MainActivity.this, FinishActivity.class);
                                }
                            }
                        }
                    }
                    intent.putExtra("sss", this.mode);
                    intent.putExtra("g", feedObject.getInt("mb_grade"));
                    // The fade_in and fade_out system animations replace the default transition
                    // between the two screens.
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                // Runs for every successful mode branch. onResume rereads IS_LOGIN, which is now
                // true for every written role, and updateLayout shows the member panel.
                onResume();
            } else {
                // Failure codes: 3 only toasts and keeps the typed fields. 9 and 2 toast, then
                // clearLogin wipes the stored session and onResume redraws. 0 and 5 only toast.
                // Any other value shows nothing.
                if (feedObject.getInt("user_check") == 3) {
                    Toast.makeText(MainActivity.this, "아이디 또는 비밀번호가 맞지 않습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    if (feedObject.getInt("user_check") == 9) {
                        Toast.makeText(MainActivity.this, "시행중인 대회가 없습니다.", Toast.LENGTH_SHORT).show();
                        clearLogin();
                        onResume();
                    } else {
                        if (feedObject.getInt("user_check") == 2) {
                            Toast.makeText(MainActivity.this, "접수내역이 없습니다.", Toast.LENGTH_SHORT).show();
                            clearLogin();
                            onResume();
                        } else {
                            if (feedObject.getInt("user_check") == 0) {
                                Toast.makeText(MainActivity.this, "가입되지 않은 아이디 입니다.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (feedObject.getInt("user_check") == 5) {
                                    Toast.makeText(MainActivity.this, "퇴소처리된 아이디 입니다.\n관리자에게 문의해 주세요.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Reached when "feed" or a required key is missing, or a value has the wrong type. The
            // user gets the 103 toast, and the loading indicator is left to the caller in login.
            e.printStackTrace();

            Toast.makeText(MainActivity.this, "아이디 비밀번호를 확인해주세요. - 103", Toast.LENGTH_SHORT).show();
            Log.e("JSON-Exception-P", e.toString());
        }
    }

    /**
     * Replays a stored session, and only when IS_LOGIN is true. The edit fields are filled first
     * because login validates the fields, not its arguments. Role flags come from the stored
     * MB_LEVEL string: "9" means admin, "5" teacher, and "2" team leader in exam mode only.
     * Example: a stored teacher has MB_LEVEL "5" and IS_ADMIN true, so isTeacher is set and the
     * request goes out with is_admin=1.
     */
    public void restoreLogin() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        this.loggedIn = Boolean.valueOf(this.prefs.getBoolean("IS_LOGIN", false));
        if (this.prefs.getBoolean("IS_LOGIN", false)) {
            this.idEdit.setText(this.prefs.getString("MB_ID", ""));
            this.passwordEdit.setText(this.prefs.getString("MB_PW", ""));
            if (this.prefs.getString("MB_LEVEL", "").equals("9")) {
                this.isAdmin = Boolean.valueOf(true);
            } else {
                if (this.prefs.getString("MB_LEVEL", "").equals("5")) {
                    this.isTeacher = Boolean.valueOf(true);
                } else if (this.prefs.getString("MB_LEVEL", "").equals("2") && this.mode.equals("exam")) {
                    this.isTeamLeader = Boolean.valueOf(true);
                }
            }
            if (this.prefs.getBoolean("IS_ADMIN", false)) {
                this.adminFlag = 1;
            } else {
                this.adminFlag = 0;
            }
            // The indicator shown here is hidden by login's reply or error handlers, or by its
            // exception catch.
            MyApplication.getInstance().showLoading();
            // one try per screen: a failed login's onResume does not send it again
            this.loginCount += 1;
            login(this.prefs.getString("MB_ID", ""), this.prefs.getString("MB_PW", ""));
        }
    }

    /**
     * Logs out locally. It resets the role flags, writes empty or false values for the session
     * keys, empties both fields and hides the button row. It needs onResume to have assigned
     * idEdit, passwordEdit, buttonArea and nextButton. The preference writes are committed before
     * any of those fields are touched.
     */
    public void clearLogin() {
        this.loggedIn = Boolean.valueOf(false);
        this.isAdmin = Boolean.valueOf(false);
        this.isTeacher = Boolean.valueOf(false);
        this.isTeamLeader = Boolean.valueOf(false);
        this.isHanbit = Boolean.valueOf(false);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("IS_HANBIT", false);
        editor.putBoolean("IS_LOGIN", false);
        editor.putBoolean("IS_LOGIN", false);
        editor.putBoolean("IS_ADMIN", false);
        editor.putString("MB_ID", "");
        editor.putString("MB_PW", "");
        editor.putString("MB_NAME", "");
        editor.putString("MB_LEVEL", "");
        editor.putString("MB_ECODE", "");
        editor.putString("MB_NO", "");
        // With MB_GRADE back at 0, the ibt branch of handleExamStatus shows the grade toast until
        // the next ibt login stores a grade.
        editor.putInt("MB_GRADE", 0);
        editor.commit();

        this.idEdit.setText("");
        this.passwordEdit.setText("");
        this.buttonArea.setVisibility(View.GONE);
        this.nextButton.setVisibility(View.GONE);
    }

    /**
     * Redraws the screen from loggedIn and the role flags. It hides the form, member panel and
     * group row first, then shows only what applies. Click listeners are replaced on every call,
     * so the latest state decides what a button does. onResume calls this last, after the views
     * and settings are in place.
     */
    public void updateLayout() {
        this.loginEditLayout.setVisibility(View.GONE);
        this.memberInfoLayout.setVisibility(View.GONE);
        this.groupLayout.setVisibility(View.GONE);
        this.idEdit.setVisibility(View.GONE);
        this.passwordEdit.setVisibility(View.GONE);
        // An 800 ms fade from transparent to opaque is applied to whichever panel is shown, either
        // the member panel or the login form.
        AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
        anim.setDuration(800L);
        try {
            if (this.loggedIn.booleanValue()) {
                this.loginEditLayout.setVisibility(View.GONE);
                this.idEdit.setVisibility(View.GONE);
                this.passwordEdit.setVisibility(View.GONE);
                this.memberInfoLayout.setVisibility(View.VISIBLE);
                this.memberInfoLayout.startAnimation(anim);
                ((Button) findViewById(R.id.btn_join)).setVisibility(View.GONE);
                // These values come from the map that handleLoginResponse published. After a
                // restore, they show blanks until the login reply arrives and the screen is
                // redrawn.
                this.memberIdView.setText(this.app.getMemberValue("mb_id"));
                this.memberNameView.setText(this.app.getMemberValue("mb_name"));
                // In ibt mode the subject row shows the stored MB_NO in place of the subject
                // label.
                if (this.mode.equals("ibt")) {
                    ((TextView) findViewById(R.id.txt_subject)).setText(this.prefs.getString("MB_NO", ""));
                }
                // The group label joins name, grade and group with spaces and adds a fixed suffix.
                // Example: "Blue", "3" and "2" become "Blue 3 2" followed by the suffix.
                if (this.isTeamLeader.booleanValue()) {
                    this.groupLayout.setVisibility(View.VISIBLE);
                    String value = this.app.getTeamValue("team_name");
                    value = value + " " + this.app.getTeamValue("team_grade");
                    value = value + " " + this.app.getTeamValue("team_gr");
                    value = value + "팀";
                    this.memberGroupView.setText(value);
                } else {
                    this.groupLayout.setVisibility(View.GONE);
                    this.memberGroupView.setVisibility(View.GONE);
                }
                this.loginButton.setFocusable(false);
                this.loginButton.setText("로그아웃");
                this.loginButton.setBackgroundResource(R.drawable.btn_logout_circle);
                // Logging out clears the stored session and reruns onResume. IS_LOGIN is then
                // false, so the maps are rebuilt and the form comes back.
                this.loginButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.this.loggedIn = Boolean.valueOf(false);
                        MainActivity.this.clearLogin();
                        MainActivity.this.onResume();
                    }
                });
            } else {
                // The logged-out path calls clearLogin on every redraw, wiping the stored
                // credentials. onResume therefore runs restoreLogin before this method.
                clearLogin();
                this.loginEditLayout.setVisibility(View.VISIBLE);
                this.idEdit.setVisibility(View.VISIBLE);
                this.passwordEdit.setVisibility(View.VISIBLE);
                this.memberInfoLayout.setVisibility(View.GONE);
                this.groupLayout.setVisibility(View.GONE);
                this.loginEditLayout.startAnimation(anim);
                this.loginButton.setText("로그인");
                this.loginButton.setBackgroundResource(R.drawable.btn_login_circle);
                this.loginButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // This check compares the raw text, so input made only of spaces passes
                        // here. login then strips the spaces and rejects it with its own toast.
                        if (MainActivity.this.idEdit.getText().toString().equals("")) {
                            Toast.makeText(MainActivity.this, "아이디를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (MainActivity.this.passwordEdit.getText().toString().equals("")) {
                                Toast.makeText(MainActivity.this, "비밀번호 또는 선수번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                            } else {
                                // The loading indicator is shown before login; login's reply or
                                // error handlers hide it.
                                MyApplication.getInstance().showLoading();
                                MainActivity.this.login(MainActivity.this.idEdit.getText().toString(), MainActivity.this.passwordEdit.getText().toString());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
        // hanb mode: the button row is shown while this method runs. When logged in, the set
        // button opens the score page in WebBasicActivity with the member id, and the next button
        // opens the learning screen.
        if ((this.mode != null) && (this.mode.equals("hanb"))) {
            this.buttonArea.setVisibility(View.VISIBLE);
            this.nextButton.setVisibility(View.VISIBLE);
            if (this.loggedIn.booleanValue()) {
                this.setButton.setVisibility(View.VISIBLE);
                this.setButton.setText("성적보기");
                this.setButton.setFocusable(false);
                this.setButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String url = "https://www.learnsite.example/mypage_app.htm?ps_div=all&mb_id=" + MainActivity.this.app.getMemberValue("mb_id");
                        Intent intent = new Intent(MainActivity.this, WebBasicActivity.class);
                        intent.putExtra("go_url", url);
                        MainActivity.this.startActivity(intent);
                    }
                });
                this.nextButton.setVisibility(View.VISIBLE);
                this.nextButton.setText("학습하기");
                this.nextButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = null;
                        // The subject code from the "ccc" extra picks which intro screen opens.
                        // The same code and mode are passed on as extras.
                        if (MainActivity.this.type.equals("ga")) {
                            intent = new Intent(MainActivity.this, UserIntroActivity.class);
                        } else if (MainActivity.this.type.equals("fl")) {
                            intent = new Intent(MainActivity.this, UserIntroFlActivity.class);
                        } else if (MainActivity.this.type.equals("su")) {
                            intent = new Intent(MainActivity.this, UserIntroSuActivity.class);
                        } else if (MainActivity.this.type.equals("je")) {
                            intent = new Intent(MainActivity.this, UserIntroJeActivity.class);
                        }
                        intent.putExtra("sss", MainActivity.this.mode);
                        intent.putExtra("ccc", MainActivity.this.type);
                        MainActivity.this.startActivity(intent);
                    }
                });
            }
        } else if ((this.mode != null) && (this.mode.equals("exam"))) {
            this.buttonArea.setVisibility(View.VISIBLE);
            this.nextButton.setVisibility(View.GONE);
            if (this.isAdmin.booleanValue()) {
                this.setButton.setText("대회설정");
                this.setButton.setVisibility(View.VISIBLE);
                this.setButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String url = "https://learnsite.example/exam/exam_set.php?mb_id=" + MainActivity.this.app.getMemberValue("mb_id");
                        Intent intent = new Intent(MainActivity.this, WebBasicActivity.class);
                        intent.putExtra("go_url", url);
                        MainActivity.this.startActivity(intent);
                    }
                });
            } else if (this.isTeacher.booleanValue()) {
                this.setButton.setText("팀 선수 등록");
                this.setButton.setVisibility(View.VISIBLE);
                this.setButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String url = "https://learnsite.example/exam/exam_team_list.php?mb_id=" + MainActivity.this.app.getMemberValue("mb_id");
                        Intent intent = new Intent(MainActivity.this, WebBasicActivity.class);
                        intent.putExtra("go_url", url);
                        MainActivity.this.startActivity(intent);
                    }
                });
            } else if (this.isTeamLeader.booleanValue()) {
                this.nextButton.setVisibility(View.VISIBLE);
                this.nextButton.setText("다  음");
                // The team leader's next button sends the stored MB_PW, which is the second field
                // typed at login, as mb_no. Spaces are removed and the value is URL-encoded. A
                // reply goes to handleExamStatus to pick the subject screen.
                this.nextButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            MainActivity.this.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            String pw = ("" + MainActivity.this.prefs.getString("MB_PW", "")).replaceAll(" ", "");
                            if ("".equals(pw)) {
                                Toast.makeText(MainActivity.this, "선수번호가 잘못되었습니다. 다시 로그인 해주세요.", Toast.LENGTH_SHORT).show();
                            } else {
                                JsonResponseRequest jsonRequest = new JsonResponseRequest(Request.Method.GET, "https://www.learnsite.example/exam/subject_chk.php?mb_no=" + URLEncoder.encode(pw, "UTF-8"), new Response.Listener<JSONObject>() {
                                    public void onResponse(JSONObject response) {
                                        if (response != null) {
                                            MainActivity.this.handleExamStatus(response);
                                            MyApplication.getInstance().hideLoading();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    // A failed status request toasts and reruns onResume, which
                                    // redraws this layout from the stored preferences.
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(MainActivity.this, "서버 오류. 다시 시도해 주세요. 109", Toast.LENGTH_SHORT).show();
                                        Log.e("JSON", error.toString());
                                        MainActivity.this.onResume();
                                    }
                                });
                                MyApplication.getInstance().addToRequestQueue(jsonRequest);
                            }
                        } catch (Exception e) {
                            MyApplication.getInstance().hideLoading();
                            Toast.makeText(MainActivity.this, "서버 오류. 다시 시도해 주세요. 110", Toast.LENGTH_SHORT).show();
                            Log.e("JSON-Exception", e.toString());
                        }
                    }
                });
            } else {
                this.setButton.setVisibility(View.GONE);
            }
            // Runs after the role block, so for admins and teachers the next button becomes the
            // score page button. That overrides the hidden state set at the start of this branch.
            if ((this.isAdmin.booleanValue()) || (this.isTeacher.booleanValue())) {
                this.nextButton.setVisibility(View.VISIBLE);
                this.nextButton.setText("성적보기");
                this.nextButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String url = "https://learnsite.example/exam/score.htm?mb_id=" + MainActivity.this.app.getMemberValue("mb_id");
                        Intent intent = new Intent(MainActivity.this, WebBasicActivity.class);
                        intent.putExtra("go_url", url);
                        MainActivity.this.startActivity(intent);
                    }
                });
            }
        } else if ((this.mode != null) && (this.mode.equals("ibt"))) {
            // ibt mode hides the layout_id row. When logged in, the next button first checks that
            // MB_PW is not empty. It then requests the exam status with the stored MB_ECODE and
            // MB_NO and passes the reply to handleExamStatus.
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_id);
            layout.setVisibility(View.GONE);
            this.buttonArea.setVisibility(View.VISIBLE);
            this.nextButton.setVisibility(View.VISIBLE);
            if (this.loggedIn.booleanValue()) {
                this.setButton.setVisibility(View.GONE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.nextButton.setText("다   음");
                this.nextButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            MainActivity.this.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            String pw = MainActivity.this.prefs.getString("MB_PW", "");
                            if ("".equals(pw)) {
                                Toast.makeText(MainActivity.this, "선수번호가 잘못되었습니다. 다시 로그인 해주세요.", Toast.LENGTH_SHORT).show();
                            } else {
                                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, MainActivity.baseUrl + "/AppExamStat.asp?mb_ecode=" + MainActivity.this.prefs.getString("MB_ECODE", "") + "&mb_no=" + MainActivity.this.prefs.getString("MB_NO", ""), null, new Response.Listener<JSONObject>() {
                                    public void onResponse(JSONObject response) {
                                        if (response != null) {
                                            MainActivity.this.handleExamStatus(response);
                                            MyApplication.getInstance().hideLoading();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(MainActivity.this, "서버 오류. 다시 시도해 주세요. 109", Toast.LENGTH_SHORT).show();
                                        Log.e("JSON", error.toString());
                                        MainActivity.this.onResume();
                                    }
                                });
                                MyApplication.getInstance().addToRequestQueue(jsonRequest);
                            }
                        } catch (Exception e) {
                            MyApplication.getInstance().hideLoading();
                            Toast.makeText(MainActivity.this, "서버 오류. 다시 시도해 주세요. 110", Toast.LENGTH_SHORT).show();
                            Log.e("JSON-Exception", e.toString());
                        }
                    }
                });
            }
        }
        // Runs after every mode branch, so a logged-out user never sees the button row, even where
        // a branch made it visible.
        if (!this.loggedIn.booleanValue()) {
            this.buttonArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The home item is consumed without any action; every other item is passed to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every view on each resume, so clearLogin and updateLayout act on current
     * references. On the first resume it replays a stored login, then sets the title and footer
     * text before calling updateLayout. The order matters: the fields must exist before
     * restoreLogin fills them. The restore must also come before updateLayout, whose logged-out
     * path wipes the stored credentials.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Uses the field value from before the preferences are reread. While logged out, the
        // placeholder maps and mode labels are rebuilt, undoing any values left by a failed
        // attempt.
        if (!this.loggedIn.booleanValue()) {
            setupModeViews();
        }
        this.loginEditLayout = ((LinearLayout) findViewById(R.id.login_edit_layout));
        this.idEdit = ((EditText) findViewById(R.id.et_id));
        this.passwordEdit = ((EditText) findViewById(R.id.et_user_num));
        if (this.passwordEdit != null) {
            this.passwordEdit.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter key submits the login, once per press
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        MainActivity.this.login(MainActivity.this.idEdit.getText().toString(), MainActivity.this.passwordEdit.getText().toString());
                    }
                    // Returning false lets the key event continue to the field's default handling
                    // after the login call.
                    return false;
                }
            });
        }
        this.title1View = ((TextView) findViewById(R.id.title_1));
        this.title2View = ((TextView) findViewById(R.id.title_2));
        this.footer1View = ((TextView) findViewById(R.id.txt_footer_1));
        this.footerView = ((TextView) findViewById(R.id.txt_footer));
        this.buttonArea = ((LinearLayout) findViewById(R.id.btn_area));
        this.loginButton = ((Button) findViewById(R.id.btn_login));
        this.setButton = ((Button) findViewById(R.id.btn_set));
        this.nextButton = ((Button) findViewById(R.id.btn_pre));
        // Both stay hidden until updateLayout decides, from the login state and role, whether to
        // show them.
        this.buttonArea.setVisibility(View.GONE);
        this.nextButton.setVisibility(View.GONE);
        this.memberInfoLayout = ((LinearLayout) findViewById(R.id.mb_info_layout));
        this.groupLayout = ((LinearLayout) findViewById(R.id.layout_group));
        this.memberIdView = ((TextView) findViewById(R.id.txt_mb_id));
        this.memberNameView = ((TextView) findViewById(R.id.txt_mb_name));
        this.memberGroupView = ((TextView) findViewById(R.id.txt_mb_group));
        this.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // The stored preference decides the login state, overriding whatever the field held.
        this.loggedIn = Boolean.valueOf(this.prefs.getBoolean("IS_LOGIN", false));
        // Only the first resume of this activity instance replays the stored login, because
        // restoreLogin and successful logins both raise loginCount.
        if (this.loginCount == 0) {
            restoreLogin();
        }
        try {
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat sim2 = new SimpleDateFormat("yyyy", Locale.KOREA);
            // A missing set_year, or the text "null", falls back to the current year formatted as
            // four digits. A missing set_num, or "null", becomes "0", while an empty value stays
            // empty.
            String title1 = (this.app.getSettingValue("set_year") == null) || (this.app.getSettingValue("set_year").equals("null")) ? sim2.format(date) : this.app.getSettingValue("set_year");
            String title2 = (this.app.getSettingValue("set_num") == null) || (this.app.getSettingValue("set_num").equals("null")) ? "0" : this.app.getSettingValue("set_num");
            this.title1View.setText("" + title1);
            this.title2View.setText("" + title2);
            this.footer1View.setText(this.app.getSettingValue("set_footer_1"));
            this.footerView.setText(this.app.getSettingValue("set_footer"));
            // In ibt mode the first title gets the back_ibt_title background; the other modes keep
            // the layout's default.
            if (this.mode.equals("ibt")) {
                this.title1View.setBackgroundResource(R.drawable.back_ibt_title);
            }
        } catch (Exception e) {
            // A failure while building the titles is only logged; updateLayout still runs
            // afterwards.
            Log.d("", "" + e.toString());
        }
        updateLayout();
    }

}
