/*
 * Registers a user id for a set from a popup: the id is first checked against a server, and only a
 * passed check enables the register step. The check button and the OK button both run CheckIdTask
 * and differ only in the mode they send. The task reads the fields, posts them through postForm on
 * a background thread, and onPostExecute turns the reply's two codes into status text, toasts and
 * the shared flags. idNeedsCheck and checkFlag are shared by the buttons, the text watcher and the
 * task: a successful check clears the first and sets the second to "ck", which the register call
 * then sends back, while any edit of the id resets both.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

public class PopUserSetActivity extends Activity {
    /**
     * Starts true so OK refuses until a check has succeeded; only a check reply of "0" sets it
     * false.
     */
    private boolean idNeedsCheck = true;
    /**
     * Sent as is_ck with every request; holds "ck" only between a successful check and the next
     * edit or non-"0" reply.
     */
    private String checkFlag = "";
    /**
     * Filled in onCreate from the set_id extra and sent as mb_gr; if the extra is absent it stays
     * null and encodeParam sends the text "null".
     */
    private String setId="";
    private EditText idEt,pwEt;

    /**
     * Returns a two-slot array of the reply's is_check and result strings. Every failure after the
     * URL is built (network error, non-200 status, bad JSON) is logged and swallowed, so the
     * caller gets the array with whichever slots were filled and the rest null. Only a malformed
     * URL throws, as IllegalArgumentException.
     */
    private String[] postForm(String url, Map<String, String> contentMap) {
        URL realURL;
        String[] isCheckResult = new String[2];
        try {
            realURL = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = contentMap.entrySet()
                .iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys are appended as they are and only values are encoded, e.g. mb_id "a b" gives
            // mb_id=a+b; with a HashMap the order of the pairs is not fixed.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(encodeParam(param.getValue()));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();

        // Values are already percent-encoded, so the body is plain ASCII and its byte count is
        // exactly the length declared for fixed-length streaming below.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;

        try {
            Log.e("URL", "> " + realURL);

            conn = (HttpURLConnection) realURL.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Declares the body length up front so the body is streamed instead of buffered;
            // writing a different number of bytes makes the request fail.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // handle the response
            int status = conn.getResponseCode();
            // Turns any non-200 status into an exception that the outer catch swallows, so both
            // slots of the returned array stay null.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
            if (status == 200) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int readlen = 0;

                // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                while (true) {
                    readlen = input.read(buf, 0, buf.length);
                    if (readlen == -1)
                        break;

                    result.write(buf, 0, readlen);

                }

                byte[] data = result.toByteArray();
                // Decoded with the platform default charset.
                String strData = new String(data);

                JSONObject jObject;
                try {
                    jObject = new JSONObject(strData);

                    // Both fields must be JSON strings: a missing key is caught just below, while
                    // a numeric value fails the cast and falls to the outer catch, leaving the
                    // later slot null.
                    isCheckResult[0] = (String) jObject.get("is_check");
                    isCheckResult[1] = (String) jObject.get("result");

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("error",e.toString());
                }

                Log.e("GOOD", "DATA R : " + strData + " : " + isCheckResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("GOOD", "DATA E : " + e.getMessage());
        } finally {

            // Releases the connection whether the request succeeded or one of the catches ran.
            if (conn != null) {

                conn.disconnect();

            }
        }
        return isCheckResult;
    }

    // form-encodes a parameter value so it cannot break the request body
    private static String encodeParam(String value) {
        // String.valueOf turns a null value into the text "null", so a missing parameter is still
        // sent instead of throwing.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this raw fallback is not
            // reached in practice.
            return text;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pop_userset);

        idEt=(EditText)findViewById(R.id.et_id);
        pwEt=(EditText)findViewById(R.id.et_pw);
        // an edited id has not been checked: OK asks for the check again
        idEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                idNeedsCheck = true;
                checkFlag = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Intent intent= getIntent();
        // Read once here and reused by every task this popup starts.
        setId=intent.getStringExtra("set_id");

        Button check= (Button) findViewById(R.id.btn_check);
        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String id=idEt.getText().toString();
                String pw=pwEt.getText().toString();
                // Only space characters are removed, so " a b " becomes "ab" and an id of nothing
                // but spaces counts as empty and gets a toast instead of a request.
                id=id.replaceAll(" ","");
                pw=pw.replaceAll(" ","");
               if(id.equals("")){
                   Toast.makeText(PopUserSetActivity.this,"아이디를 입력해 주세요",Toast.LENGTH_SHORT).show();
               }else {
                   // An empty mode asks the server only to check the id; the task reads the fields
                   // again itself.
                   new CheckIdTask().execute("");
               }
            }
        });
        Button ok_btn= (Button) findViewById(R.id.ok_btn_id);
        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Registration runs only after a check reply of "0"; it sends mode "i" together
                // with checkFlag "ck".
                if(idNeedsCheck==false){
                    new CheckIdTask().execute("i");
                }else{
                    Toast.makeText(PopUserSetActivity.this,"중복확인을 해주세요.",Toast.LENGTH_SHORT).show();
                }

            }
        });


        Button pop_cancel= (Button) findViewById(R.id.pop_cancel);
        pop_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

               finish();

            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * A new instance runs per click, so its params map and result array start fresh each time.
     * Views are looked up in onPreExecute on the UI thread before doInBackground reads the id and
     * password fields.
     */
    private class CheckIdTask extends AsyncTask<String, Integer, Integer> {
        private String url;
        private LinearLayout statusLayout;
        private ProgressBar progressBar;
        private TextView statusText;
        EditText idField,passwordField;
        /**
         * Pre-sized to two nulls, so onPostExecute always has an array to read even when no
         * request was made; after a request postForm's array replaces it.
         */
        private String[] result=new String[2];
        Map<String, String> params = new HashMap<String, String>();
        @Override
        protected Integer doInBackground(String... modes) {

            // Making HTTP request

            url="https://exam-server.example/app/register_check.php";

            try {
                if(idField.getText().toString().equals("")){
                    result[0]="3";
                }else {
                    String mb_id= idField.getText().toString();
                    String mb_pw= passwordField.getText().toString();
                    mb_id=mb_id.replaceAll(" ", "");
                    mb_pw=mb_pw.replaceAll(" ", "");

                    // is_mode is "" for a check and "i" for registration, as passed to execute.
                    params.put("is_mode", modes[0]);
                    params.put("is_ck", checkFlag);
                    params.put("mb_id", mb_id);
                    params.put("mb_pw", mb_pw);
                    params.put("mb_gr", setId);
                    result= postForm(url,params);
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(Integer value) {

            super.onPostExecute(value);
            try {

                // result[0] is the is_check code: "0" means the id is free and unlocks OK, "3"
                // means the id was empty, and any other value is shown as an existing id; the last
                // two reset both flags.
                if (result[0].equals("0")) {

                    idNeedsCheck=false;
                    checkFlag="ck";
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("사용 가능한 아이디 입니다.");
                } else if (result[0].equals("3")) {
                    idNeedsCheck=true;
                    checkFlag="";
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("아이디를 입력해 주세요. ");
                } else {
                    idNeedsCheck=true;
                    checkFlag="";
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("이미 존재하는 아이디 입니다.");
                }
                // result[1] only matters for registration: "1" closes the popup after a success
                // toast and "3" asks for a password. When a slot is null, equals throws and the
                // catch below only hides the progress bar.
                if (result[1].equals("1")) {

                    Toast.makeText(PopUserSetActivity.this, "아이디가 등록되었습니다. ", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }else if(result[1].equals("3")){
                    Toast.makeText(PopUserSetActivity.this, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);

            }

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the status area with only the spinner until the reply arrives.
            statusLayout = (LinearLayout) findViewById(R.id.status_layout);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            statusText = (TextView) findViewById(R.id.id_status);
            idField= (EditText) findViewById(R.id.et_id);
            passwordField= (EditText) findViewById(R.id.et_pw);
            statusLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        }

    }


}
