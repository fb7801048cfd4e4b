/*
 * Popup where the user enters a team name, picks a team and a grade from two spinners, asks the
 * server whether the name is free, and then registers it. Both the check button and OK start a
 * TeamCheckTask. It posts the name, both spinner selections, the stored set_id and mb_no, and the
 * current duplicateFlag as a form, then shows the reply's is_check and result values. The check
 * runs with an empty is_mode; OK runs with is_mode "i" and only after a check has cleared
 * duplicateCheckPending. The text watcher, the buttons and the task share these two fields, and a
 * reply whose result is "1" closes the popup.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.app.MyApplication;

public class UserTeamSetPopActivity extends Activity {
    private Button okButton;
    /**
     * Stays true until a check returns "0". Any other check result, or an edit of the name, sets
     * it back to true, so OK keeps showing the reminder toast.
     */
    private boolean duplicateCheckPending = true;
    private EditText teamNameEdit;
    private Spinner teamSpinner,gradeSpinner;
    /**
     * Sent as is_ck. It holds "ck" only while the last check returned "0" for the name shown, and ""
     * otherwise.
     */
    private String duplicateFlag = "";
    private String setId = "";
    private String memberNo = "";
    private MyApplication app;

    /**
     * Posts params as a URL-encoded form and returns {is_check, result} from the JSON reply. Any
     * failure after the URL is parsed is logged and swallowed, and slots not yet filled stay null;
     * a malformed URL throws IllegalArgumentException instead.
     */
    private String[] postForm(String urlStr, Map<String, String> params) {
        String[]result=new String[2];
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + urlStr);
        }

        //파라미터 스트링 만들기
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> params2 = iterator.next();
            // String.valueOf turns a null value into the text "null". Only values are URL-encoded;
            // keys are appended as they are, and entry order follows the map's iteration order.
            String value = String.valueOf(params2.getValue());
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bodyBuilder.append(params2.getKey()).append('=').append(value);
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();

        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;

        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The body length is declared up front so it streams without buffering; exactly
            // bytes.length bytes must then be written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            //전송
            OutputStream ot = conn.getOutputStream();
            ot.write(bytes);
            ot.close();

            int responseCode = conn.getResponseCode();
            if (responseCode != 200) {
                // A non-200 reply jumps to the catch below without parsing, so both slots stay
                // null.
                throw new IOException("Post failed with error code " + responseCode);
            }

            //응답
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;

                while ((nLength = in.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }
                byteData = baos.toByteArray();

                String response = new String(byteData);

                //-> Json변환
                JSONObject responseJSON = null;
                try {
                    //JSON데이터를 넣어 JSON Object 로 만들어준다.
                    responseJSON = new JSONObject(response);

                    // Both keys must hold JSON strings. A missing key throws JSONException, caught
                    // just below, and a non-string value throws ClassCastException, caught by the
                    // outer handler; a slot not reached stays null.
                    result[0]=(String) responseJSON.get("is_check");
                    result[1]=(String) responseJSON.get("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                }

                Log.e("GOOD", "DATA R : " + response + " : " + result);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GOOD", "DATA E : " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userteam_pop);

        // set_id and mb_no are read once here and sent with every check and registration.
        app = (MyApplication) getApplicationContext();

        setId = app.getSettingValue("set_id");
        memberNo = app.getMemberValue("mb_no");

        gradeSpinner = (Spinner) findViewById(R.id.spinner_grade);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.grade_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gradeSpinner.setAdapter(adapter);

        teamNameEdit = (EditText) findViewById(R.id.et_name);
        // an edited name has not been checked: OK asks for the check again
        teamNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                duplicateCheckPending = true;
                duplicateFlag = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        teamSpinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.team_array, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teamSpinner.setAdapter(adapter2);


        findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String teamName = teamNameEdit.getText().toString();
                // An empty name is refused here without a request; the task also guards against an
                // empty name on its own.
                if (!teamName.equals("")) {
                    TeamCheckTask asyncTask = new TeamCheckTask();
                    // Check mode: is_mode is sent empty.
                    asyncTask.execute("");
                } else {
                    Toast.makeText(UserTeamSetPopActivity.this, "소속을 입력해 주세요", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.ok_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is sent only after a check returned "0" with no edit since, so
                // is_mode "i" always goes with is_ck "ck".
                if (!duplicateCheckPending) {
                    TeamCheckTask asyncTask = new TeamCheckTask();
                    asyncTask.execute("i");
                } else {
                    Toast.makeText(UserTeamSetPopActivity.this, "중복확인을 해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so no items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Home is consumed without any action.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Each click creates a new task that runs once. It looks up its views in onPreExecute, sends
     * the form in doInBackground and applies the reply in onPostExecute through driveTextView.
     */
    private class TeamCheckTask extends AsyncTask<String, Integer, Integer> {
        private TextView statusText;
        private ProgressBar progressBar;
        private LinearLayout statusLayout;
        /**
         * Starts as two nulls. doInBackground either sets result[0] to "3" or replaces the whole
         * array with the one postForm returns.
         */
        private String[] result = new String[2];
        Map<String, String> params = new HashMap<String, String>();
        private String url;
        private EditText teamNameInput;
        /**
         * These shadow the outer views. The task reads only its own copies, which are
         * looked up in onPreExecute.
         */
        private Spinner teamSpinner,gradeSpinner;


        @Override
        protected Integer doInBackground(String... unused) {

            url = "https://exam-server.example/app/team_check.php";
            try {

                // An empty name short-circuits to "3" with no request, and result[1] stays null.
                if (teamNameInput.getText().toString().equals("")) {
                    result[0] = "3";
                } else {

                    String team_name = teamNameInput.getText().toString();
                    String team_gr             = teamSpinner.getSelectedItem().toString();

                    String team_grade = gradeSpinner.getSelectedItem().toString();


                    // is_mode is the single execute argument: "" from the check button, "i" from
                    // OK.
                    params.put("is_mode", unused[0]);
                    params.put("is_ck", duplicateFlag);
                    params.put("team_name", team_name);
                    params.put("team_grade", team_grade);
                    params.put("team_gr", team_gr);
                    params.put("set_id", setId);
                    params.put("mb_no", memberNo);

                    result = postForm(url, params);
                }
            } catch (Exception e) {
            }
            // The return value is not used; the reply travels in the result field.
            return null;
        }


        private void driveTextView(String[] result) {
            try {

                // result[0] chooses the status text and sets or resets the shared check state;
                // result[1] then decides whether to close.
                if (result[0].equals("0")) //"0" : 사용 가능
                {
                    // Editing the name after this point resets the flag (see onCreate).
                    duplicateCheckPending = false;
                    duplicateFlag = "ck";
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("사용 가능한 팀 입니다.");
                } else if (result[0].equals("3"))    //"3" : 소속 입력
                {
                    duplicateCheckPending = true;
                    duplicateFlag = "";
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("소속명을 입력해 주세요. ");
                } else      //그 외 : 이미 존재하는 팀
                {
                    duplicateCheckPending = true;
                    duplicateFlag = "";
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("이미 존재하는 팀 입니다.");
                }
                // A result[1] of "1" toasts and closes the popup; "3" only toasts.
                if (result[1].equals("1"))
                {
                    Toast.makeText(UserTeamSetPopActivity.this, "팀이 등록되었습니다. ", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result[1].equals("3"))
                {
                    Toast.makeText(UserTeamSetPopActivity.this, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Reached when a slot is null. After a failed post, result[0] is null and the
                // status text stays hidden. On the empty-name path, the "3" message is already
                // shown before result[1] throws. Hiding the progress bar is the only change made
                // here.
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Integer unused) {
            super.onPostExecute(unused);
            driveTextView(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are looked up before the background step reads the name and spinners; the
            // status text stays hidden and the progress bar shows until the reply arrives.
            statusLayout = (LinearLayout) findViewById(R.id.status_layout);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            statusText = (TextView) findViewById(R.id.id_status);
            teamNameInput = (EditText) findViewById(R.id.et_name);
            gradeSpinner = (Spinner) findViewById(R.id.spinner_grade);
            teamSpinner = (Spinner) findViewById(R.id.spinner);
            statusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        okButton = (Button) findViewById(R.id.ok_btn_id);
        Map<String, String> params = new HashMap<String, String>();

        // Replaces the OK listener set in onCreate with one that behaves the same, and is set
        // again on every resume.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!duplicateCheckPending) {
                    TeamCheckTask asyncTask = new TeamCheckTask();
                    asyncTask.execute("i");
                } else {
                    Toast.makeText(UserTeamSetPopActivity.this, "중복확인을 해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
