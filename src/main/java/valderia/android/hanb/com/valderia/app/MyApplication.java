/*
 * A single application object that every screen reaches through getInstance. It owns one lazily
 * created Volley queue for all requests. It also keeps session maps (member, team, settings),
 * per-subject answer lists and score fields that screens set and read, and it shows or hides a
 * loading spinner on whichever activity is stored in currentActivity. onCreate installs a
 * process-wide uncaught-exception handler that reports the error to a crash endpoint, waits
 * briefly for the send, then kills the process.
 */
package valderia.android.hanb.com.valderia.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import valderia.android.hanb.com.valderia.json.JsonResponseRequest;
import valderia.android.hanb.com.valderia.ui.SpinnerHelper;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();
    private RequestQueue requestQueue;
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;
    /**
     * settings, teamInfo and memberInfo stay null until their setters run, and the get...Value
     * lookups throw NullPointerException until then.
     */
    private HashMap<String, String> settings;
    private HashMap<String, String> teamInfo;
    private HashMap<String, String> memberInfo;
    /**
     * Must be set by the host activity. showLoading and hideLoading silently do nothing while it
     * is null.
     */
    public Activity currentActivity;
    private CrashHandler crashHandler;
    /**
     * Holds only the latest spinner, because showLoading replaces it on every call; hideLoading
     * hides that one.
     */
    private SpinnerHelper loadingDialog;
    private ArrayList<String> gaMarks = new ArrayList<String>();
    private ArrayList<String> flMarks = new ArrayList<String>();
    public ArrayList<String> jeMarks = new ArrayList<String>();
    private ArrayList<String> suMarks = new ArrayList<String>();
    private long totalScore;
    public boolean loading;
    public boolean networkReady = false;
    public boolean dataLoaded = false;
    public boolean forceUpdate = false;
    public boolean debugMode = false;
    public boolean scoreStored = false;
    public TextView scoreView = null;
    public ArrayList<String> correctAnswers = new ArrayList<String>();
    public String subjectCount = "4";
    public boolean loggedIn = false;
    public boolean gaDone, flDone, suDone, jeDone;
    public boolean gaPending, flPending, suPending, jePending;
    public boolean retryRequested;


    @Override
    public void onCreate() {
        // Installed first, so anything thrown in the rest of onCreate also goes through this
        // handler.
        crashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        super.onCreate();
        instance = this;
        memberInfo = null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void hideLoading() {
        if(currentActivity == null) return;
        if(loadingDialog == null) return;
        loadingDialog.hideProgress();
    }

    public void showLoading() {
        if(currentActivity == null) return;
        loadingDialog = new SpinnerHelper(currentActivity);
        loadingDialog.showProgress();
    }

    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Log.e(TAG, "error -----------------> " + e.toString());

            // 에러 서버로 전송
            boolean sub = false;
            // Error text longer than 400 characters is cut to its first 400 before sending. A
            // 950-character message sends characters 0 to 399.
            if(("" + e.toString()).length() > 400) sub = true;


            // The thread name and error text are encoded so spaces, colons and '&' in exception
            // messages don't break the query.
            String url = "https://crash-report.example/exam/action_i001ladsf2.php?url=" + encodeParam(thread.getName()) + "&err=" + encodeParam(sub ? e.toString().substring(0, 400) : e.toString());
            // Both listeners are empty: the reply is ignored, since the only goal is to get the
            // request out.
            JsonResponseRequest jsObjRequest = new JsonResponseRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // waits until the report has left (3 s at most), before the process ends
            final CountDownLatch sent = new CountDownLatch(1);
            // The listener is registered before the request is queued, so the dispatch-finished
            // event cannot be missed. It matches this request by identity.
            getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
                @Override
                public void onRequestEvent(Request<?> request, int event) {
                    if (request == jsObjRequest && event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) {
                        sent.countDown();
                    }
                }
            });
            addToRequestQueue(jsObjRequest);
            try {
                // Returns when dispatch finishes or after 3 seconds, whichever comes first. A
                // timeout or an interrupt does not stop the shutdown below.
                sent.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }

            // The process is killed on every uncaught exception, whether or not the report was
            // sent. The previous default handler was never saved, so it never runs.
            android.os.Process.killProcess(android.os.Process.myPid());    //죽일 프로세스 셋팅
            System.exit(10);
        }
    }

    /**
     * Every JVM must support UTF-8, so the catch should never run. It is rethrown unchecked so
     * callers need no try block.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * Created on first use from the application context, so it is not tied to any single activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same tag, so all of them can be cancelled together with
        // cancelAll(TAG).
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void setTotalScore(long score) {
        totalScore = score;
    }

    /**
     * Stores the caller's map itself, so later changes by the caller show up in getMemberValue.
     */
    public void setMemberInfo(HashMap<String, String> values) {
        this.memberInfo = values;
    }

    public void setTeamInfo(HashMap<String, String> values) {
        this.teamInfo = values;
    }

    public void setSettings(HashMap<String, String> values) {
        this.settings = values;
    }

    /**
     * The mark setters replace the list objects, so a list obtained earlier from a getter no
     * longer reflects what is stored here.
     */
    public void setGaMarks(ArrayList<String> value) {
        this.gaMarks = value;
    }

    public void setFlMarks(ArrayList<String> value) {
        this.flMarks = value;
    }

    public void setJeMarks(ArrayList<String> value) {
        this.jeMarks = value;
    }

    public void setSuMarks(ArrayList<String> value) {
        this.suMarks = value;
    }

    /**
     * Returns null for a key the stored map lacks.
     */
    public String getMemberValue(String key) {
        return memberInfo.get(key);
    }

    public String getTeamValue(String key) {
        return teamInfo.get(key);
    }

    public String getSettingValue(String key) {
        return settings.get(key);
    }

    public HashMap getMemberInfo() {
        return this.memberInfo;
    }

    public HashMap getSettings() {
        return this.settings;
    }

    public ArrayList<String> getGaMarks() {
        return this.gaMarks;
    }

    public ArrayList<String> getFlMarks() {
        return this.flMarks;
    }

    public ArrayList<String> getJeMarks() {
        return this.jeMarks;
    }

    public ArrayList<String> getSuMarks() {
        return this.suMarks;
    }

    public long getTotalScore() {
        return this.totalScore;
    }

}
