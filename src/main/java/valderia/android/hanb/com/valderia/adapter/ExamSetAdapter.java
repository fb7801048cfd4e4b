/*
 * Shows the exam sets held in a caller-supplied List<ExamItem>, one row each with a mode dot,
 * year, number, date and three buttons. The list changes only from server replies. sendAction
 * sends a GET to the exam-set feed, and on success populateSets clears the list in place, rebuilds
 * it from the reply's "feed" array and redraws. The delete button goes through a confirmation
 * dialog to performAction with mode "d", so the reply to a delete replaces the whole list. The
 * manage button starts SetListContentActivity for a result, so the context must be an Activity.
 */
package valderia.android.hanb.com.valderia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.R;
import valderia.android.hanb.com.valderia.SetListContentActivity;
import valderia.android.hanb.com.valderia.WebBasicActivity;
import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.model.ExamItem;

public class ExamSetAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list object itself, so when populateSets clears and
     * refills it, the caller's reference sees the same contents.
     */
    private List<ExamItem> exams;
    private LayoutInflater inflater;
    /**
     * Used for toasts, dialogs and starting activities. The manage button casts it to Activity, so
     * a non-Activity context throws ClassCastException on that click.
     */
    private Context context;
    /**
     * Read by the score button for the member number. The constructor casts
     * getApplicationContext(), so the app must run as MyApplication.
     */
    private MyApplication app;

    public ExamSetAdapter(Context context, List<ExamItem> exams) {
        this.context = context;
        this.exams = exams;

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        app = (MyApplication) context.getApplicationContext();
    }

    /**
     * The list is cleared first, so an empty "feed" array empties it. A missing or mistyped key
     * makes getInt/getString throw partway through. The list then holds only the items parsed so
     * far, for example 2 of 5 when the third lacks "set_mode". The catch still redraws so the view
     * matches that partial list, then shows an error toast.
     */
    private void populateSets(JSONObject rspObject) {
        try {
            exams.clear();
            JSONArray nodeArray = rspObject.getJSONArray("feed");
            for (int j = 0; j < nodeArray.length(); j++) {
                // The cast assumes every array element is a JSON object; any other element throws
                // ClassCastException, which the JSONException catch does not handle.
                JSONObject item = (JSONObject) nodeArray.get(j);
                ExamItem examSet = new ExamItem();
                // Only set_id and set_mode are read as ints; every other field is kept as a
                // string.
                examSet.setSetId(item.getInt("set_id"));
                examSet.setSetYear(item.getString("set_year"));
                examSet.setSetNum(item.getString("set_num"));
                examSet.setSetQNum(item.getString("set_q_num"));
                examSet.setSetMin(item.getString("set_min"));
                examSet.setSetSec(item.getString("set_sec"));
                examSet.setSetTNum(item.getString("set_t_num"));
                examSet.setSetStNum(item.getString("set_st_num"));
                examSet.setDatetime(item.getString("datetime"));
                examSet.setSetMode(item.getInt("set_mode"));
                exams.add(examSet);
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            notifyDataSetChanged();
            Toast.makeText(context, "서버 응답 오류 114", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The query sends s=0 and e equal to the current row count (e=7 while seven sets are shown),
     * plus mode and set_id, appended without encoding. The call returns at once, and the list
     * changes later when Volley delivers the reply on the main thread.
     */
    public void sendAction(String mode, String set_id) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://app-server.example/app/feed_exam_set.php?s=0" + "&e=" + getCount() + "&m=" + mode + "&set_id=" + set_id, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        VolleyLog.d("F", "Response: " + response.toString());
                        // Only a parsed JSON reply reaches this listener. Network and HTTP
                        // failures go to the error listener below, which shows a toast and leaves
                        // the list as it was.
                        if (response != null) {
                            populateSets(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("F", "Error: " + error.getMessage());
                Toast.makeText(context, "서버 오류 입니다.", Toast.LENGTH_SHORT).show();
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Entry point used by the delete dialog; it only forwards to sendAction.
     */
    public void performAction(String action, String set_id){
        sendAction(action, set_id);
    }

    @Override
    public int getCount() {
        return exams.size();
    }

    @Override
    public Object getItem(int location) {
        return exams.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not set ids, so they shift whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every text, background and listener below is set again on each
        // bind, not only when a row is first inflated.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_set, parent, false);

        final View isModeView = ViewFinder.findView(convertView, R.id.is_mode);
        final TextView title = (TextView) ViewFinder.findView(convertView, R.id.title);
        TextView title_2 = (TextView) ViewFinder.findView(convertView, R.id.title_2);
        final TextView date = (TextView) ViewFinder.findView(convertView, R.id.exam_status);
        final TextView date_2 = (TextView) ViewFinder.findView(convertView, R.id.date);
        final Button m_btn = (Button) ViewFinder.findView(convertView, R.id.m_btn);
        final Button d_btn = (Button) ViewFinder.findView(convertView, R.id.d_btn);
        Button score_btn = (Button) ViewFinder.findView(convertView, R.id.score_btn);
        // set_mode 1 gives the green dot; any other value, 0 included, gives grey.
        int set_mode = exams.get(position).getSetMode();
        isModeView.setBackgroundResource(set_mode == 1 ? R.drawable.circle_radius_green : R.drawable.circle_radius_grey);
        title.setText(""+ exams.get(position).getSetYear());
        title_2.setText("" + exams.get(position).getSetNum());
        date_2.setText("설정일 : "+ exams.get(position).getDatetime());

        // Listeners capture the position, not the item, and read exams when clicked. If the list
        // is refilled first, a click acts on whatever set now sits at that position, or throws
        // IndexOutOfBoundsException if the list has shrunk below it.
        m_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetListContentActivity.class);
                // set_id is passed as an int extra. Request code 100 is what the host activity's
                // onActivityResult sees for this launch.
                intent.putExtra("set_id", exams.get(position).getSetId());
                ((Activity) context).startActivityForResult(intent , 100);
            }
        });

        d_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The message names the set by year and number, so the user can see which set is
                // about to go.
                final String message = exams.get(position).getSetYear() + "년 "+ exams.get(position).getSetNum() + "회 대회의 데이터를 삭제 하시겠습니까? 삭제한 자료는 복구가 어렵습니다.";
                // Because the builder is set non-cancelable, back and outside taps do not close
                // the dialog; only its two buttons do.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                // set title
                alertDialogBuilder.setTitle("데이터를 삭제 하겠습니까?");

                // set dialog message
                alertDialogBuilder
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends mode "d" with this row's set id. The deleted row
                                // disappears only when the reply replaces the list through
                                // populateSets.
                                performAction("d", Integer.toString(exams.get(position).getSetId()));
                            }
                        })
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        score_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The score page is addressed by the stored member number and this set id, with m
                // and t_id sent empty. getMemberValue throws NullPointerException if no member
                // info has been stored yet.
                String url = "http://app-server.example/app/score.php?m=&mb_no="+ app.getMemberValue("mb_no") + "&set_id=" + exams.get(position).getSetId() + "&t_id=";
                Intent intent = new Intent(context, WebBasicActivity.class);
                intent.putExtra("go_url", url);
                // Started with startActivity, not for a result, so nothing comes back from the web
                // page.
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
