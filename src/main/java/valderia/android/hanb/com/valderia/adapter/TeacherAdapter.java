/*
 * Shows member records (ExamRecord) as rows with an id and a student count. Each row has a modify
 * flow that asks for a password and a delete flow with an inline confirm bar. Both flows swap row
 * sections in place with push-up animations rather than opening dialogs, then call performAction.
 * performAction shows the app-wide spinner and POSTs mode, member number and this adapter's group
 * code to the teacher feed. On success populateTeachers clears the caller's list and refills it
 * from the "feed" array, so every action redraws the whole list from the server, and the rebind
 * also puts every row back in its idle layout.
 */
package valderia.android.hanb.com.valderia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.Helper.JsonRequest;
import valderia.android.hanb.com.valderia.R;
import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.model.ExamRecord;

public class TeacherAdapter extends BaseAdapter {

    private List<ExamRecord> teachers;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set once by the constructor and sent as "gr" with every request.
     */
    private String groupCode = "";

    public TeacherAdapter(Context context, List<ExamRecord> teachers, String gr) {
        this.context = context;
        this.teachers = teachers;

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.groupCode = gr;
    }

    /**
     * The list is cleared first, then rebuilt from "feed", reading mb_no as an int and the other
     * fields as strings. A missing or mistyped key throws partway and leaves only the records
     * parsed so far. The catch still redraws those and shows an error toast.
     */
    private void populateTeachers(JSONObject rspObject) {
        try {
            teachers.clear();
            JSONArray nodeArray = rspObject.getJSONArray("feed");
            for (int j = 0; j < nodeArray.length(); j++) {
                JSONObject item = (JSONObject) nodeArray.get(j);
                ExamRecord teacher = new ExamRecord();
                teacher.setMbNo(item.getInt("mb_no"));
                teacher.setMbId(item.getString("mb_id"));
                teacher.setMb1(item.getString("mb_1"));
                teacher.setMb2(item.getString("mb_2"));
                teacher.setMbDatetime(item.getString("mb_datetime"));
                teachers.add(teacher);
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            notifyDataSetChanged();
            Toast.makeText(context, "서버 응답 오류 114", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendAction(String mode, String mb_no, String mb_pw) {
        // The spinner goes up before the request is queued; both reply paths below call
        // hideLoading to take it down.
        MyApplication.getInstance().showLoading();
        // the password goes in the form body, over https
        Map<String, String> params = new HashMap<String, String>();
        params.put("mb_pw", mb_pw);
        // The query carries s=0, e equal to the current row count, mode, mb_no and the group code,
        // appended without encoding.
        JsonRequest jsonObjReq = new JsonRequest(Request.Method.POST, "https://app-server.example/app/feed_teacher.php?s=0" + "&e=" + getCount() + "&m=" + mode + "&mb_no=" + mb_no + "&gr=" + groupCode, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        VolleyLog.d("F", "Response: " + response.toString());
                        // populateTeachers catches its own JSONException, so a reply missing
                        // "feed" still returns here and the spinner is hidden.
                        if (response != null) {
                            populateTeachers(response);
                            MyApplication.getInstance().hideLoading();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("F", "Error: " + error.getMessage());
                Toast.makeText(context, "서버 오류 입니다.", Toast.LENGTH_SHORT).show();
                // The spinner is also dismissed on network or HTTP failure. Nothing is redrawn in
                // that case, so an opened confirm bar stays open.
                MyApplication.getInstance().hideLoading();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Forwards to sendAction; delete calls pass an empty password.
     */
    public void performAction(String action, String mb_no, String mb_pw){
        sendAction(action, mb_no, mb_pw);
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int location) {
        return teachers.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not member numbers, and change when the list is refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so a reused view may still be in a modify or delete state from an
        // earlier bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_teacher, parent, false);

        final RelativeLayout conLayout = (RelativeLayout) ViewFinder.findView(convertView, R.id.con_layout);
        final TextView title = (TextView) ViewFinder.findView(convertView, R.id.title);
        TextView chat_msg_txt = (TextView) ViewFinder.findView(convertView, R.id.exam_status);
        final EditText pw = (EditText) ViewFinder.findView(convertView, R.id.et_pw);
        final Button m_btn = (Button) ViewFinder.findView(convertView, R.id.m_btn);
        final Button d_btn = (Button) ViewFinder.findView(convertView, R.id.d_btn);
        final LinearLayout btnLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.btn_layout);
        final LinearLayout ask_btnLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.ask_btn_layout);
        final LinearLayout mBtnLayout = (LinearLayout) ViewFinder.findView(convertView, R.id.m_btn_layout);
        final Button cBtn = (Button) ViewFinder.findView(convertView, R.id.d_btn_cancle);
        final Button oBtn = (Button) ViewFinder.findView(convertView, R.id.d_btn_complete);
        final Button m_cBtn = (Button) ViewFinder.findView(convertView, R.id.m_btn_cancle);
        final Button m_oBtn = (Button) ViewFinder.findView(convertView, R.id.m_btn_complete);

        // These resets return every bound row to idle: the info section and main buttons show,
        // while the password field and both confirm bars are hidden. This keeps a half-open state
        // from carrying over to another member's row.
        conLayout.setVisibility(View.VISIBLE);
        pw.setVisibility(View.GONE);
        btnLayout.setVisibility(View.VISIBLE);
        ask_btnLayout.setVisibility(View.GONE);
        mBtnLayout.setVisibility(View.GONE);
        title.setText("" + teachers.get(position).getMbId());
        // mb_2 is shown as the student count.
        chat_msg_txt.setText("학생수 : " + teachers.get(position).getMb2() + "명");

        // Opening modify hides the info section and shows the password field and its confirm bar.
        // The cancel and complete listeners are attached again on each open, replacing the earlier
        // ones, and they reuse the animations loaded in this click.
        m_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBtnLayout.setVisibility(View.VISIBLE);
                conLayout.setVisibility(View.GONE);
                Animation imgIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
                Animation imgOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);

                conLayout.setVisibility(View.GONE);
                pw.setVisibility(View.VISIBLE);
                mBtnLayout.setVisibility(View.VISIBLE);

                pw.startAnimation(imgIn);
                mBtnLayout.startAnimation(imgIn);
                conLayout.startAnimation(imgOut);

                m_cBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //cancle
                        conLayout.setVisibility(View.VISIBLE);
                        // Restores the idle layout; the typed password stays in the field.
                        pw.setVisibility(View.GONE);
                        mBtnLayout.setVisibility(View.GONE);
                        pw.startAnimation(imgOut);
                        mBtnLayout.startAnimation(imgOut);
                        conLayout.startAnimation(imgIn);
                    }
                });

                m_oBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //complete

                        String input_pw = pw.getText().toString().replaceAll(" ", "");

                        // All spaces are removed first, so input made only of spaces counts as
                        // empty, and "a b" is sent as "ab".
                        if (input_pw.equals("")) {
                            Toast.makeText(context, "비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The row stays in password mode after sending. It returns to idle
                            // only when the reply's notifyDataSetChanged rebinds the rows through
                            // getView.
                            performAction("m", Integer.toString(teachers.get(position).getMbNo()), input_pw);
                        }
                    }
                });
            }
        });

        // Delete swaps the main buttons for an inline confirm bar instead of opening a dialog.
        d_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ask_btnLayout.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.GONE);
                Animation imgIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
                Animation imgOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);

                ask_btnLayout.startAnimation(imgIn);
                btnLayout.startAnimation(imgOut);

                cBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //cancle
                        btnLayout.setVisibility(View.VISIBLE);
                        ask_btnLayout.setVisibility(View.GONE);
                        // Cancel brings the main buttons back and animates the confirm bar out.
                        ask_btnLayout.startAnimation(imgOut);
                        btnLayout.startAnimation(imgIn);
                    }
                });

                // Confirm sends mode "d" with an empty password; as with modify, the bar closes
                // only when the reply rebinds the rows.
                oBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //complete
                        performAction("d", Integer.toString(teachers.get(position).getMbNo()), "");
                    }
                });
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
