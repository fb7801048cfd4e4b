/*
 * Popup form for a set's year, number, question count, minutes, seconds and mode, posted as form
 * parameters to the set URL. OK calls saveSet, which validates the fields and queues a Volley
 * request on the application's queue. The popup closes with RESULT_OK only when the server answers
 * result "1". getSaveUrl is the hook that lets a subclass send the same form elsewhere. The
 * package-private view fields let that subclass fill the form.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import valderia.android.hanb.com.valderia.Helper.JsonRequest;
import valderia.android.hanb.com.valderia.app.MyApplication;

// 대회 설정 추가 (m=i). SetListContentActivity 가 수정 (m=m) 으로 같은 폼을 쓴다.
public class SetPopActivity extends Activity {
    static final String SET_URL = "http://exam-server.example/app/feed_exam_set.php";

    /**
     * Package-private so SetListContentActivity can fill them from a loaded set.
     */
    EditText yearEdit, numEdit, qNumEdit, minEdit, secEdit;
    Spinner modeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_pop);

        yearEdit = (EditText) findViewById(R.id.et_set_year);
        numEdit = (EditText) findViewById(R.id.et_set_num);
        qNumEdit = (EditText) findViewById(R.id.et_set_q_num);
        minEdit = (EditText) findViewById(R.id.et_set_min);
        secEdit = (EditText) findViewById(R.id.et_set_sec);

        // position = set_mode (0 대기, 1 진행)
        modeSpinner = (Spinner) findViewById(R.id.sp_set_mode);
        // The item order defines the mode codes: saveSet sends the selected position, and the edit
        // screen selects by the stored code. Reordering these items changes what is saved.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, new String[]{"대기", "진행"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adapter);

        Button btn_ok = (Button) findViewById(R.id.ok_btn_id);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSet();
            }
        });

        Button btn_cancel = (Button) findViewById(R.id.pop_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the caller tell that nothing was saved.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Insert mode by default; SetListContentActivity overrides this with the modify URL.
     */
    String getSaveUrl() {
        return SET_URL + "?m=i";
    }

    private void saveSet() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("set_year", yearEdit.getText().toString().trim());
        params.put("set_num", numEdit.getText().toString().trim());
        params.put("set_q_num", qNumEdit.getText().toString().trim());
        params.put("set_min", minEdit.getText().toString().trim());
        params.put("set_sec", secEdit.getText().toString().trim());
        // Runs before set_mode is added, because that value can never be empty. Whitespace-only
        // input trims to "" and is rejected too, and no request is sent.
        if (params.containsValue("")) {
            Toast.makeText(this, "모든 항목을 입력해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("set_mode", String.valueOf(modeSpinner.getSelectedItemPosition()));

        JsonRequest saveReq = new JsonRequest(Request.Method.POST, getSaveUrl(), params,
                new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // optString returns "" for a missing key, so an answer without result counts as a
                // failure. The popup then stays open for another try.
                if ("1".equals(response.optString("result"))) {
                    Toast.makeText(SetPopActivity.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(SetPopActivity.this, "저장에 실패했습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SetPopActivity.this, "네트워크 오류 입니다.", Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(saveReq);
    }
}
