/*
 * Sends a finished test's result to a server on a background thread, reads the JSON reply and
 * moves the app to the next screen. It also builds the query string and picks the endpoint for an
 * upload, and it checks whether a newer app build exists. A caller first builds params with
 * buildParams and the address with resolveUrl, constructs the submitter with them, then calls
 * submitResult. The upload task's onPreExecute looks up the status views, its doInBackground does
 * the HTTP exchange, and its onPostExecute passes the raw text to handleResponse. handleResponse
 * either routes onward by test mode or calls showRetry, whose button runs submitResult again with
 * the same record. Both tasks read and write the same url, method and params fields.
 */
package valderia.android.hanb.com.valderia.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.FinishActivity;
import valderia.android.hanb.com.valderia.R;
import valderia.android.hanb.com.valderia.UserIntroActivity;
import valderia.android.hanb.com.valderia.UserIntroFlActivity;
import valderia.android.hanb.com.valderia.UserIntroJeActivity;
import valderia.android.hanb.com.valderia.UserIntroSuActivity;
import valderia.android.hanb.com.valderia.UserQuizFLActivity;
import valderia.android.hanb.com.valderia.UserQuizFL_IntroActivity;
import valderia.android.hanb.com.valderia.UserQuizGAActivity;
import valderia.android.hanb.com.valderia.UserQuizGA_IntroActivity;
import valderia.android.hanb.com.valderia.UserQuizJEActivity;
import valderia.android.hanb.com.valderia.UserQuizJE_IntroActivity;
import valderia.android.hanb.com.valderia.UserQuizSUActivity;
import valderia.android.hanb.com.valderia.UserQuizSU_IntroActivity;
import valderia.android.hanb.com.valderia.UserScoreActivity;
import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.json.JsonResponseRequest;

/**
 * Holds one upload's settings and the views its outcome is shown on; instances are used from the
 * UI thread, and the tasks' background halves write only the three status flags.
 */
public final class ResultSubmitter {
    /**
     * With the no-argument constructor these stay empty and GET, so an upload builds an address
     * with no protocol, fails inside doInBackground and ends in the retry panel; checkVersion is
     * unaffected because its task replaces url and params first.
     */
    private String url="";
    private String method="GET";
    private String params;
    private boolean connected;
    private boolean responded;
    private boolean failed;
    private ResultUploadTask uploadTask;
    /**
     * The record being sent; submitResult sets it and the retry button resends it unchanged.
     */
    private ExamRecord result;
    /**
     * These four view fields are filled only by ResultUploadTask.onPreExecute, so handleResponse
     * and showRetry must not run before an upload has started.
     */
    private RelativeLayout connectLayout;
    private ProgressBar progressBar;
    private Button retryButton;
    private TextView connectText;

    public ResultSubmitter() { }

    /**
     * When _method is "POST" the params go in the request body; any other value appends them to
     * the address after a question mark.
     */
    public ResultSubmitter(final String _url, final String _method, final String _params) {
        url = _url;
        method = _method;
        params = _params;
    }
    /**
     * Parses the reply and acts on it: a "result" of "1" means the score was stored, and the
     * record's mode then picks the next screen; any other value shows the retry panel and reports
     * the reply. It returns false only when the server confirmed the score but no record is held,
     * and true on every other path, including failures. A reply with a missing key makes getString
     * throw JSONException, so it is treated like an unreadable reply even when the server had
     * accepted the score.
     */
    private boolean handleResponse(final String response) {
        try {
            String nextSubject="";
            JSONObject object = new JSONObject(response);

            Log.e("EEEEEEE1", "" + response);
            Log.e("EEEEEEE2", "" + object);


            // The value is compared as a string, so a reply holding the number 1 also matches,
            // because getString converts it.
            if (object.getString("result").equals("1")){
                // With no record there is nothing to route by, so only the error toast is shown.
                if (result == null) {
                    Toast.makeText(MyApplication.getInstance().currentActivity,"전송중 문제가 발생하였습니다."
                            , Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    Toast.makeText(MyApplication.getInstance().currentActivity, "점수전송이 완료 되었습니다."
                            , Toast.LENGTH_SHORT).show();
                    // hanb mode: hide the status panel, store the running total the server
                    // returned, refresh the score label if one is shown, then open the score
                    // screen.
                    if ("hanb".equals(result.mode)) {
                        connectLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);

                        MyApplication.getInstance().scoreStored = true;
                        // Math.round rounds half up, so a sum of 87.5 gives 88 and 87.4 gives 87.
                        MyApplication.getInstance().setTotalScore(Math.round(object.getDouble("sum"))); //누적점수를 의미함
                        if (MyApplication.getInstance().scoreView != null) {
                            MyApplication.getInstance().scoreView.setText(MyApplication.getInstance().getTotalScore() + "점");

                        }
                        // The extras pass the finished record on so the score screen can show the
                        // time and answers, and is_finish 1 marks that the score came from a
                        // completed submission.
                        Intent intent = new Intent(MyApplication.getInstance().currentActivity ,UserScoreActivity.class);
                        intent.putExtra("sss", result.mode);
                        intent.putExtra("ccc", result.subject);
                        intent.putExtra("g", result.grade);
                        intent.putExtra("result_min", result.minutes);
                        intent.putExtra("result_sec", result.seconds);
                        intent.putExtra("answer", result.answers);
                        intent.putExtra("is_finish",1);
                        // Started for a result with request code 99, so the reply goes back to
                        // whichever activity is current here.
                        MyApplication.getInstance().currentActivity.startActivityForResult(intent, 99);

                    } else if ("exam".equals(result.mode)) {
                        // exam mode: the next subject is the first later one whose score field in
                        // the reply is still empty, as long as subjectCount says the exam has that
                        // many subjects. The order is ga, fl, su, je, and when none is pending
                        // FinishActivity opens with "je" as the subject.
                        Intent intent = new Intent();


                        if("ga".equals(result.subject)){


                            // For example, with subject ga, subjectCount "3", score_fl filled and
                            // score_su "", the first test fails, the second passes because 3 > 2,
                            // and the su intro opens. With subjectCount "1" every test fails and
                            // FinishActivity opens. A subjectCount that is not a number throws
                            // NumberFormatException, which the catch-all below absorbs, so nothing
                            // opens.
                            if(object.getString("score_fl").equals("") && Integer.parseInt(MyApplication.getInstance().subjectCount) > 1 ) {
                                nextSubject="fl";
                                intent = new Intent(MyApplication.getInstance().currentActivity, UserIntroFlActivity.class);
                            }else if(object.getString("score_su").equals("") && Integer.parseInt(MyApplication.getInstance().subjectCount) > 2){
                                nextSubject="su";
                                intent = new Intent(MyApplication.getInstance().currentActivity, UserIntroSuActivity.class);
                            }else if(object.getString("score_je").equals("") && Integer.parseInt(MyApplication.getInstance().subjectCount) > 3){
                                nextSubject="je";
                                intent = new Intent(MyApplication.getInstance().currentActivity, UserIntroJeActivity.class);
                            }else{
                                nextSubject="je";
                                intent = new Intent(MyApplication.getInstance().currentActivity, FinishActivity.class);
                            }
                        }else if(result.subject.equals("fl")){
                            if(object.getString("score_su").equals("") && Integer.parseInt(MyApplication.getInstance().subjectCount) > 2){
                                nextSubject="su";
                                intent = new Intent(MyApplication.getInstance().currentActivity, UserIntroSuActivity.class);
                            }else if(object.getString("score_je").equals("") && Integer.parseInt(MyApplication.getInstance().subjectCount) > 3){
                                nextSubject="je";
                                intent = new Intent(MyApplication.getInstance().currentActivity, UserIntroJeActivity.class);
                            }else{
                                nextSubject="je";
                                intent = new Intent(MyApplication.getInstance().currentActivity, FinishActivity.class);
                            }
                        }else if("su".equals(result.subject)){
                            if(object.getString("score_je").equals("") && Integer.parseInt(MyApplication.getInstance().subjectCount) > 3){
                                nextSubject="je";
                                intent = new Intent(MyApplication.getInstance().currentActivity, UserIntroJeActivity.class);
                            }else{
                                nextSubject="je";
                                intent = new Intent(MyApplication.getInstance().currentActivity, FinishActivity.class);
                            }
                        }else if("je".equals(result.subject)){
                            // je is the last subject, so its completion always leads to the finish
                            // screen.
                            nextSubject="je";
                            intent = new Intent(MyApplication.getInstance().currentActivity, FinishActivity.class);
                        }

                        // Only mode, next subject and grade are passed on, with the grade left as
                        // a string; the ibt path below passes it as an int instead.
                        intent.putExtra("sss", result.mode);
                        intent.putExtra("ccc", nextSubject);
                        intent.putExtra("g", result.grade);
                        // The next screen is started before the old screens are finished, because
                        // the activity used to start it may be one of those finished below.
                        MyApplication.getInstance().currentActivity.startActivity(intent);

                        //activity close
                        final Activity uia = UserIntroActivity.activity;
                        // Every intro, quiz-intro, score and quiz screen keeps a static reference
                        // to its open instance, and each one still set is finished so that Back
                        // cannot return into a completed test.
                        final Activity uifa = UserIntroFlActivity.activity;
                        final Activity uisa = UserIntroSuActivity.currentActivity;
                        final Activity uija = UserIntroJeActivity.currentActivity;
                        if (uia != null) {
                            uia.finish();
                        }
                        if (uifa != null) {
                            uifa.finish();
                        }
                        if (uisa != null) {
                            uisa.finish();
                        }
                        if (uija != null) {
                            uija.finish();
                        }
                        //quiz intro close
                        final Activity uiqa = UserQuizGA_IntroActivity.activity;
                        final Activity uiqfa = UserQuizFL_IntroActivity.currentActivity;
                        final Activity uiqsa = UserQuizSU_IntroActivity.currentActivity;
                        final Activity uiqja = UserQuizJE_IntroActivity.activity;
                        final Activity uisca = UserScoreActivity.activeInstance;
                        if (uiqa != null) {
                            uiqa.finish();
                        }
                        if (uiqfa != null) {
                            uiqfa.finish();
                        }
                        if (uiqsa != null) {
                            uiqsa.finish();
                        }
                        if (uiqja != null) {
                            uiqja.finish();
                        }
                        if (uisca != null) {
                            uisca.finish();
                        }

                        //quizactivity close
                        final Activity quizga = UserQuizGAActivity.instance;
                        final Activity quizfl = UserQuizFLActivity.instance;
                        final Activity quizsu = UserQuizSUActivity.activity;
                        final Activity quizje = UserQuizJEActivity.instance;
                        if (quizga != null) {
                            quizga.finish();
                        }
                        if (quizfl != null) {
                            quizfl.finish();
                        }
                        if (quizsu != null) {
                            quizsu.finish();
                        }
                        if (quizje != null) {
                            quizje.finish();
                        }
                    } else if ("ibt".equals(result.mode)) {
                        //activity close
                        final Activity uia = UserIntroActivity.activity;
                        // ibt mode closes the same set of screens as exam mode, then always opens
                        // FinishActivity for the subject just taken instead of choosing a next
                        // one.
                        final Activity uifa = UserIntroFlActivity.activity;
                        final Activity uisa = UserIntroSuActivity.currentActivity;
                        final Activity uija = UserIntroJeActivity.currentActivity;

                        if (uia != null) {
                            uia.finish();
                        }
                        if (uifa != null) {
                            uifa.finish();
                        }
                        if (uisa != null) {
                            uisa.finish();
                        }
                        if (uija != null) {
                            uija.finish();
                        }

                        //quiz intro close
                        final Activity uiqa = UserQuizGA_IntroActivity.activity;
                        final Activity uiqfa = UserQuizFL_IntroActivity.currentActivity;
                        final Activity uiqsa = UserQuizSU_IntroActivity.currentActivity;
                        final Activity uiqja = UserQuizJE_IntroActivity.activity;
                        final Activity uisca = UserScoreActivity.activeInstance;

                        //quiz intro close
                        if (uiqa != null) {
                            uiqa.finish();
                        }
                        if (uiqfa != null) {
                            uiqfa.finish();
                        }
                        if (uiqsa != null) {
                            uiqsa.finish();
                        }
                        if (uiqja != null) {
                            uiqja.finish();
                        }
                        //score close
                        if (uisca != null) {
                            uisca.finish();
                        }

                        //quizactivity close
                        final Activity quizga = UserQuizGAActivity.instance;
                        final Activity quizfl = UserQuizFLActivity.instance;
                        final Activity quizsu = UserQuizSUActivity.activity;
                        final Activity quizje = UserQuizJEActivity.instance;

                        if (quizga != null) {
                            quizga.finish();
                        }
                        if (quizfl != null) {
                            quizfl.finish();
                        }
                        if (quizsu != null) {
                            quizsu.finish();
                        }
                        if (quizje != null) {
                            quizje.finish();
                        }

                        //score close
                        if (uisca != null) {
                            uisca.finish();
                        }


                        // the score value is parsed here; a malformed score aborts before FinishActivity starts
                        if("ga".equals(result.subject)){
                            // Each subject branch finishes its own quiz intro and quiz screen a
                            // second time, and then checks which later scores are still empty in
                            // the reply.
                            if(uiqa != null){
                                uiqa.finish();
                            }
                            if(quizga != null){
                                quizga.finish();
                            }
                            if(!object.getString("score_fl").equals("")){
                                if(!object.getString("score_su").equals("")){
                                    if(object.getString("score_je").equals("")){
                                        Integer.parseInt(result.grade);
                                    }
                                }else{
                                    Integer.parseInt(result.grade);
                                }
                            }
                        }else if("fl".equals(result.subject)){
                            if(uiqfa != null){
                                uiqfa.finish();
                            }
                            if(quizfl != null){
                                quizfl.finish();
                            }
                            if(!object.getString("score_su").equals("")){
                                if(object.getString("score_je").equals("")){
                                    Integer.parseInt(result.grade);
                                }
                            }else{
                                Integer.parseInt(result.grade);
                            }
                        }else if("su".equals(result.subject)){
                            if(uiqsa != null){
                                uiqsa.finish();
                            }
                            if(quizsu != null){

                                quizsu.finish();
                            }
                            if(object.getString("score_je").equals("")){
                                Integer.parseInt(result.grade);
                            }
                        }else if("je".equals(result.subject)){
                            if(uiqja != null){
                                uiqja.finish();
                            }
                            if(quizje != null){
                                quizje.finish();
                            }
                        }

                        // The grade is parsed again when the extra is added, so a grade that is
                        // not a number throws here; the catch-all then absorbs it and
                        // FinishActivity is never started.
                        MyApplication.getInstance().loggedIn = true;
                        Intent intent_finish = new Intent(MyApplication.getInstance().currentActivity, FinishActivity.class);
                        intent_finish.putExtra("sss", result.mode);
                        intent_finish.putExtra("ccc", result.subject);
                        intent_finish.putExtra("g",Integer.parseInt(result.grade));
                        MyApplication.getInstance().currentActivity.startActivity(intent_finish);

                    }  //end if "ibt".equals(result.mode)
                }
            } else { //result가 1아닐때

                // The server did not confirm the score: show the retry panel first, then send an
                // error report in the background.
                MyApplication.getInstance().loggedIn = true;
                showRetry();

                // keep the error report short enough to fit into a URL

                String basestr = "" + object.toString();
                // The report carries at most the first 400 characters of the reply; for example a
                // 650-character reply is cut to 400 before encoding. URL-encoding can still make
                // the sent part longer than 400.
                boolean roll = false;
                if (basestr.length() > 400) { roll=true; }

                // The report goes to the url_condition2 address, the same one resolveUrl returns
                // for "err", with the fixed value scoreErr and the text in err.
                String m = MyApplication.getInstance().currentActivity.getString(R.string.url_condition2) + "?url=scoreErr&err=";
                m = m + URLEncoder.encode(roll ? object.toString().substring(0, 400) : object.toString(), "UTF-8");

                // Both listeners are empty, so the outcome of the report is ignored and a failed
                // report is never resent.
                final JsonResponseRequest reportRequest = new JsonResponseRequest(Request.Method.GET,
                        m,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                // Queued on the application's shared Volley queue, which sends it off the UI
                // thread.
                MyApplication.getInstance().addToRequestQueue(reportRequest);
            }

        } catch (JSONException ex) {
            // no answer (the upload failed) or one that can't be read: the score can be sent again
            showRetry();
        } catch (Exception ex) {
            // Any other failure, such as a NumberFormatException from subjectCount or grade, only
            // marks the user as logged in; no retry panel is shown and the method still returns
            // true.
            MyApplication.getInstance().loggedIn = true;
        }
        // Reached on every path except the null-record case, so loggedIn ends up true whatever the
        // reply was.
        MyApplication.getInstance().loggedIn = true;
        return true;
    }

    /** The failure text and the retry button, which sends the same result again. */
    private void showRetry() {
        // The message carries error code E-108 and asks the user to wait and retry or to restart
        // the app.
        connectText.setText("점수 전송에 실패하였습니다. 오류:[E-108] 조금 기다렸다가 다시 시도해 주시거나, 앱을 완전히 종료하고 다시 실행하여 주세요.");
        connectLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        // A new listener replaces the previous one on each failure, so repeated failures never
        // stack extra resubmissions.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the result field when clicked, so the retry sends whatever record is held
                // at that moment, normally the one that just failed.
                submitResult(result);
            }
        });
    }

    /**
     * Each call needs a fresh task, since an AsyncTask instance can only be executed once.
     */
    public void checkVersion() {
        new ResultSubmitter.VersionChecker().execute();
    }

    /**
     * Asks the server whether this build is current and offers a download when it is not.
     */
    public class VersionChecker extends AsyncTask<Object, String, String> {
        @Override
        protected String doInBackground(Object... objects) {

            StringBuilder response = new StringBuilder();
            try {
                // The version request always goes as GET with the parameters appended to the
                // address, unless method was set to POST by the constructor.
                URL url = new URL(ResultSubmitter.this.url + "?" + params);
                HttpURLConnection connection;
                if ("https".contains(ResultSubmitter.this.url)) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;charset=UTF-8");

                if ("POST".equals(method)) {
                    OutputStream os;
                    if ("https".contains(ResultSubmitter.this.url)) {
                        ((HttpsURLConnection) connection).setRequestMethod(method);
                        os = ((HttpsURLConnection) connection).getOutputStream();
                    } else {
                        connection.setRequestMethod(method);
                        os = connection.getOutputStream();
                    }
                    os.write(params.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    os.close();
                }

                // connected and responded mark how far the exchange got before any exception;
                // failed is set when it ends in an exception.
                connected = true;
                // getInputStream throws IOException for HTTP error statuses, so such a reply ends
                // in the catch blocks and the task returns whatever text was read so far, usually
                // none.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String tmp;
                while ((tmp = in.readLine()) != null) {
                    response.append(tmp);
                }
                responded = true;
                in.close();

                if ("https".contains(ResultSubmitter.this.url)) {
                    ((HttpsURLConnection) connection).disconnect();
                } else {
                    connection.disconnect();
                }

            } catch (MalformedURLException ex) {
                failed = true;
                ex.printStackTrace();

            } catch (IOException ex) {
                failed = true;
                ex.printStackTrace();
            }
            // The lines are joined without separators, so a multi-line reply arrives as a single
            // line.
            return response.toString();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request and overwrites the shared url and params,
            // so an upload started later on the same object would go to the version-check address.
            url = MyApplication.getInstance().currentActivity.getString(R.string.url_find_last_version);
            params = "v=3.06";
        }

        @Override
        protected void onPostExecute(String result) {

            // No dialog is shown when the reply is a substring of "true", which includes the empty
            // string left by a failed request. Any other reply, such as "false", shows it.
            if(!"true".contains(result)){

                // setCancelable(false) means the dialog can only be closed with one of its two
                // buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().currentActivity);
                builder.setMessage("새로운 버전이 있습니다. 설치 하시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("네",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The activity may have changed or be closing by the time
                                        // the button is pressed, and starting an activity from a
                                        // missing or finishing one is skipped.
                                        if(MyApplication.getInstance().currentActivity == null){
                                            return;
                                        }
                                        if(MyApplication.getInstance().currentActivity.isFinishing())
                                            return;


                                        // ACTION_VIEW with an https address hands the download
                                        // page to whatever app handles web links.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse("https://shop.example/product_list.htm?code_1=4"));

                                        MyApplication.getInstance().currentActivity.startActivity(intent);

                                    }
                                })
                        .setNegativeButton("아니요",
                                new DialogInterface.OnClickListener() {
                                    // Choosing no just closes the dialog; the check is not
                                    // repeated until checkVersion is called again.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Sends the params to url with the chosen method and returns the raw reply text to
     * handleResponse.
     */
    public class ResultUploadTask extends AsyncTask<Object, String, String> {
        @Override
        protected String doInBackground(Object... objects) {

            StringBuilder response = new StringBuilder();
            try {
                // a POST sends the fields in its body only, so the password stays out of the address
                URL url = new URL("POST".equals(method) ? ResultSubmitter.this.url : ResultSubmitter.this.url + "?" + params);
                HttpURLConnection connection;
                if ("https".contains(ResultSubmitter.this.url)) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else {
                    connection = (HttpURLConnection) url.openConnection();
                }
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // The form content type matches params, which buildParams has already URL-encoded,
                // as key=value pairs joined by ampersands.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                if ("POST".equals(method)) {
                    OutputStream os;
                    // setDoOutput must be set before getOutputStream, because the connection only
                    // allows writing a body once it is enabled.
                    connection.setDoOutput(true);
                    if ("https".contains(ResultSubmitter.this.url)) {
                        ((HttpsURLConnection) connection).setRequestMethod(method);
                        os = ((HttpsURLConnection) connection).getOutputStream();
                    } else {
                        connection.setRequestMethod(method);
                        os = connection.getOutputStream();
                    }
                    // The body is written and closed before the reply is read, since reading first
                    // would send the request without it.
                    os.write(params.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    os.close();
                }

                connected = true;
                // A transport failure or an error status ends here in IOException; the empty or
                // partial text returned then makes handleResponse take its retry path.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String tmp;
                while ((tmp = in.readLine()) != null) {
                    response.append(tmp);
                }
                responded = true;
                in.close();

                if ("https".contains(ResultSubmitter.this.url)) {
                    ((HttpsURLConnection) connection).disconnect();
                } else {
                    connection.disconnect();
                }

            } catch (MalformedURLException ex) {
                failed = true;
                ex.printStackTrace();

            } catch (IOException ex) {
                failed = true;
                ex.printStackTrace();
            }
            // Never null: on any failure the caller gets the empty or partial text rather than an
            // exception.
            return response.toString();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. The current activity must host views with
            // these four ids, because the later handling depends on them.
            Activity activity = MyApplication.getInstance().currentActivity;
            connectLayout = (RelativeLayout) activity
                    .findViewById(R.id.connect_layout);
            progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
            retryButton = (Button) activity.findViewById(R.id.btn_re);
            connectText = (TextView) activity.findViewById(R.id.connect_text);

            // The panel from any earlier failure is hidden while a new attempt runs.
            connectLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);

            // This loading indicator is hidden again in onPostExecute, so each started upload
            // shows and hides it once.
            MyApplication.getInstance().showLoading();

        }

        @Override
        protected void onPostExecute(String result) {
            MyApplication.getInstance().hideLoading();
            // Here result is the reply text, while ResultSubmitter.this.result is the record; with
            // no record the reply is dropped and only the loading indicator is hidden.
            if (ResultSubmitter.this.result != null) {
                handleResponse(result);
            }
        }
    }

    /**
     *
     * @param action API 호출 조건 : 로그인 확인[lgn] 점수 전송[score] 예외시 전송[err]
     * @param id 시험 식별자 : hanb, exam, ibt
     * @return String URL, or null for an unknown combination
     */
    public static String resolveUrl(Context context, final String action, final String id) {

        int res = 0;

        // Maps an action and test id to a string resource; for example "score" with "ibt" gives
        // url_send_score3, and "lgn" with any id but "ibt" gives url_login_check1. An unknown
        // action, or "score" with an unknown id, returns null. A null action throws
        // NullPointerException, because a switch on a null String does.
        switch (action) {
            case "lgn":
                if ("ibt".equals(id)) res = R.string.url_login_check2;
                else res = R.string.url_login_check1;
                break;
            case "score":
                if ("hanb".equals(id)) res = R.string.url_send_score1;
                else if ("exam".equals(id)) res = R.string.url_send_score2;
                else if ("ibt".equals(id)) res = R.string.url_send_score3;
                else return null;
                break;
            case "err":
                res = R.string.url_condition2;
                break;
            default:
                return null;
        }
        // Resolved against the given context, so the address comes from that context's resources.
        return context.getString(res);
    }

    /**
     *
     * @param id 시험 식별자 : hanb, exam, ibt
     * @param device 기기번호
     * @param score 총점
     * @param time 총 소요시간분
     * @param second 총 소요시간초
     * @param grade 등급
     * @param answers ArrayList of user's answers in text
     * @param q ArrayList of question set serial numbers in each test
     * @return query string, or null when no login is stored
     */

    public static String buildParams(Context context, final String id, final String device,
                              final String score, final String time, final String second,
                              final String grade, ArrayList<String> answers,
                              ArrayList<Integer []> q) {
        // Stays null unless the stored login passes the checks below, so a null return means the
        // user must log in before a score can be sent.
        String query = null;
        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        String loggedId = preferences.getString("MB_ID", "");
        String loggedP = preferences.getString("MB_PW", "");

        // Kept when the package lookup fails, so the server still gets a version value.
        String versionName = "oldVer";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both lists stay empty for any id other than ibt or hanb, so an exam upload sends empty
        // exampaper and examdap values.
        String examQ = "";
        String examAnswer = "";
        // ibt: answers are joined with commas as they are, and every number of every question set
        // is flattened into one comma list. For example q = [[1,2],[3]] gives "1,2,3", with no
        // trailing comma because only the very last number skips it.
        if (id.equals("ibt")) {
            for (int i = 0; i < answers.size(); i++) {
                examAnswer = examAnswer + answers.get(i);
                if (i != (answers.size() - 1)) {
                    examAnswer += ",";
                }
            }

            for (int i = 0; i < q.size(); i++) {
                Log.e("ll", String.valueOf(q.get(i).length) + " -- ");
                for (int j = 0; j < q.get(i).length; j++) {
                    examQ = examQ + q.get(i)[j];
                    if (i == (q.size() - 1) && j == (q.get(i).length - 1)) {
                        examQ += "";
                    } else {
                        examQ += ",";
                    }
                }
            }
        } else if (id.equals("hanb")) {
            // hanb: commas inside an answer are removed after trimming so they cannot be confused
            // with the separators; for example "1,000 " becomes "1000". A null answer is kept, and
            // string concatenation writes it as "null".
            for (int i = 0; i < answers.size(); i++) {
                String text = (answers.get(i) == null ? answers.get(i) :
                        (answers.get(i).contains(",") ? answers.get(i).trim().replaceAll(",", "")
                                : answers.get(i)));
                examAnswer = examAnswer + text;
                if (i != (answers.size() - 1)) {
                    examAnswer += ",";
                }
            }
            // The question list for hanb comes from the application-wide jeMarks list, not from q,
            // and its entries are cleaned of commas in the same way.
            for (int i = 0; i < MyApplication.getInstance().jeMarks.size(); i++) { // hanb only
                String text = (MyApplication.getInstance().jeMarks.get(i) == null ? MyApplication.getInstance().jeMarks.get(i) :
                        (MyApplication.getInstance().jeMarks.get(i).contains(",") ? MyApplication.getInstance().jeMarks.get(i).trim().replaceAll(",", "")
                                : MyApplication.getInstance().jeMarks.get(i)));
                examQ = examQ + text;
                if (i != (MyApplication.getInstance().jeMarks.size() - 1)) {
                    examQ += ",";
                }
            }
        }

        // Non-ibt uploads need both the stored id and the stored MB_PW value, which is sent under
        // mb_no; ibt needs only the id and sends the stored MB_ECODE and MB_NO instead.
        if (!"ibt".equals(id)) {
            if ("".equals(loggedId) || loggedId == null || "".equals(loggedP) || loggedP == null) {
                return query;
            } else {
                // All spaces are removed from the id before it is sent, so "ab c" goes as "abc".
                loggedId = loggedId.replaceAll(" ", "");
                loggedP = loggedP.replaceAll(" ", "");
                // Minutes and seconds travel as one value; for example time "12" and second "30"
                // give t=12%3A30 once the colon is encoded.
                query = "mb_id=" + encodeParam(loggedId) + "&dv=" + encodeParam(device) + "&sc=" +
                        encodeParam(score) + "&t=" + encodeParam(time + ":" + second) + "&gd=" + encodeParam(grade) + "&v=" + encodeParam(versionName) +
                        "&mb_no=" + encodeParam(loggedP) + "&exampaper=" + encodeParam(examQ) + "&examdap=" + encodeParam(examAnswer);
            }
        } else {
            if ("".equals(loggedId) || loggedId == null ) {
                return query;
            } else {
                loggedId = loggedId.replaceAll(" ", "");
                query =
                        "mb_ecode=" + encodeParam(preferences.getString("MB_ECODE", ""))
                        + "&" + "mb_no=" + encodeParam(preferences.getString("MB_NO", ""))
                        + "&mb_id=" + encodeParam(loggedId) + "&dv=" + encodeParam(device) + "&sc=" + encodeParam(score) + "&t=" + encodeParam(time + ":" + second)
                        + "&gd=" + encodeParam(grade) + "&v=" + encodeParam(versionName) +
                        "&exampaper=" + encodeParam(examQ) + "&examdap=" + encodeParam(examAnswer);
            }
        }
        // Every value has been passed through encodeParam, so the result can be appended to an
        // address or written as a form body.
        return query;
    }

    /**
     * String.valueOf turns a null value into the text "null" before encoding, so a missing
     * argument is sent as that word rather than failing.
     */
    private static String encodeParam(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch only turns
            // the checked exception into an unchecked one.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Must be called on the UI thread, because execute runs the task's onPreExecute on the calling
     * thread and that step touches views.
     */
    public void submitResult(ExamRecord input) {
        this.result = input;
        // A new task is created on every call, including retries, because a finished AsyncTask
        // cannot be executed again.
        uploadTask = new ResultUploadTask();
        uploadTask.execute();
    }
}
