/*
 * Edits an existing set by reusing SetPopActivity's form and OK button. After the parent's
 * onCreate binds the views, it loads the set from the server and fills the fields. It also
 * overrides getSaveUrl so that the same save posts to the modify URL carrying the set id.
 */
package valderia.android.hanb.com.valderia;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.Helper.JsonRequest;
import valderia.android.hanb.com.valderia.app.MyApplication;

// 대회 설정 수정: 서버에서 set_id 의 설정을 읽어 폼을 채우고 m=m 으로 저장한다.
public class SetListContentActivity extends SetPopActivity {
    private int setId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent must run first: it binds yearEdit and the other fields that the load callback
        // writes into.
        super.onCreate(savedInstanceState);
        // Without the extra the id is 0, and both the load and the save use that 0.
        setId = getIntent().getIntExtra("set_id", 0);
        loadSet();
    }

    @Override
    String getSaveUrl() {
        return SET_URL + "?m=m&set_id=" + setId;
    }

    private void loadSet() {
        JsonRequest loadReq = new JsonRequest(Request.Method.GET,
                SET_URL + "?s=0&e=1&set_id=" + setId, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the first entry of "feed" is read, matching the s=0&e=1 range asked
                    // for. A missing key throws partway through, so earlier fields stay filled and
                    // the error toast appears.
                    JSONObject set = response.getJSONArray("feed").getJSONObject(0);
                    yearEdit.setText(set.getString("set_year"));
                    numEdit.setText(set.getString("set_num"));
                    qNumEdit.setText(set.getString("set_q_num"));
                    minEdit.setText(set.getString("set_min"));
                    secEdit.setText(set.getString("set_sec"));
                    // A set_mode of 1 selects position 1 ("진행"); any other value falls back to
                    // position 0.
                    modeSpinner.setSelection(set.getInt("set_mode") == 1 ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SetListContentActivity.this, "서버 응답 오류 입니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SetListContentActivity.this, "네트워크 오류 입니다.", Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(loadReq);
    }
}
