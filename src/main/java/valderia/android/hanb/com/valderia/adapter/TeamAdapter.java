/*
 * Backs a list of teams. A Volley GET to the team feed script returns JSON whose "feed" array
 * replaces the contents of the shared TeamInfo list, and each row shows the team's name, grade,
 * group, member count and date. Listing and deleting use the same request, chosen by the m
 * parameter, so a confirmed delete reloads the list with whatever the server returns. Each row has
 * a delete button, shown only when the M_ADMIN preference is true, and a button that opens
 * WebBasicActivity on the settings page for that team. The Context must be an Activity whose
 * application is MyApplication.
 */
package valderia.android.hanb.com.valderia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import android.app.AlertDialog;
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
import valderia.android.hanb.com.valderia.WebBasicActivity;
import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.model.TeamInfo;

public class TeamAdapter extends BaseAdapter {

   private Context context;
    private LayoutInflater inflater;
    /**
     * This is the same list object the caller passed in, not a copy, so each time parseTeams
     * clears and refills it the caller sees the change.
     */
    private List<TeamInfo> teams;
    private MyApplication app;
    private SharedPreferences prefs;

    public TeamAdapter(Context context, List<TeamInfo> teamItems) {
        this.context = context;
        this.teams = teamItems;

        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // This cast throws ClassCastException unless the application class is MyApplication; app
        // supplies mb_no and set_id for both request URLs.
        app =  (MyApplication) context.getApplicationContext();
    }


    /**
     * Clears the list first, then appends one TeamInfo per feed entry in server order. On a
     * JSONException it stops at the bad entry, keeps the rows parsed so far, refreshes and shows a
     * toast. For example, a three-entry feed whose second entry lacks team_grade leaves one row,
     * and a response without a feed key leaves the list empty.
     */
    private void parseTeams(JSONObject response) {
        try {
            teams.clear();
            JSONArray feedArray = response.getJSONArray("feed");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);
                TeamInfo item = new TeamInfo();

                // team_id is read as an int and the rest with getString, so any missing key throws
                // and ends the loop.
                item.setTeamId(feedObj.getInt("team_id"));
                item.setTeamName(feedObj.getString("team_name"));
                item.setGrade(feedObj.getString("team_grade"));
                item.setGroup(feedObj.getString("team_gr"));
                item.setMemberCount(feedObj.getString("team_num"));
                item.setExamSetId(feedObj.getString("set_id"));
                item.setMbNo(feedObj.getString("mb_no"));
                item.setTeamScore(feedObj.getString("team_score"));
                item.setDateTime(feedObj.getString("team_datetime"));

                teams.add(item);

            }
            // notify data changes to list adapater
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            notifyDataSetChanged();
            Toast.makeText(context, "서버 응답 오류 114", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The request runs asynchronously and the method returns at once; the list changes only when
     * the response arrives. The range sent is s=0 to e=getCount(), the current row count, so with
     * five rows loaded e is 5, and with an empty list e is 0.
     */
    public void fetchTeams(String m, String teamId){

            String REQUEST_URL;

            REQUEST_URL = "http://quiz-server.example/app/feed_team.php" +
                    "?m=" + m +
                    "&mb_no=" + app.getMemberValue("mb_no")+
                    "&set_id=" + app.getSettingValue("set_id")+
                    "&team_id=" + teamId+
                    "&s="+"0"+
                    "&e="+ getCount();

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    REQUEST_URL, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d("F", "Response: " + response.toString());
                    // Only a non-null response is parsed; otherwise the list stays as it was.
                    if (response != null) {

                        parseTeams(response);

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("F", "Error: " + error.getMessage());
                    // On a network or server error the list is left unchanged and only a toast is
                    // shown.
                    Toast.makeText(context, "서버 오류 입니다.", Toast.LENGTH_SHORT).show();
                }
            }
            );

        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(request);

    }

     public void reloadTeams(String m, String teamId){

        fetchTeams(m, teamId);

     }


    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id names a slot rather than a team and can point
        // to a different team after a reload.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its ViewFinder cache in its tag, so the lookups below hit
        // findViewById only on the row's first bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_team, parent, false);

        ViewFinder.findView(convertView, R.id.is_mode);
        TextView title = ViewFinder.findView(convertView, R.id.title);
        TextView status_txt = ViewFinder.findView(convertView, R.id.exam_status);
        TextView date_txt = ViewFinder.findView(convertView, R.id.date);
        Button d_btn = ViewFinder.findView(convertView, R.id.d_btn);
        Button as_btn = ViewFinder.findView(convertView, R.id.as_btn);

        int cnt = teams.size();

        title.setText(teams.get(position).getTeamName() + ' ' + teams.get(position).getGrade()+ "  "+ teams.get(position).getGroup() + " ");

        status_txt.setText("인원 : "+teams.get(position).getMemberCount()+"명");

        date_txt.setText("설정일 : "+teams.get(position).getDateTime());

        // The listeners are set again on every bind, so a recycled row always acts on the position
        // it currently shows.
        d_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String str_msg = teams.get(position).getTeamName()+ " " +  teams.get(position).getGroup()+" 팀을 삭제 하시겠습니까? "+
                        "삭제한 자료는 복구되지 않습니다.";
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("데이터를 삭제 하겠습니까?");
                builder.setMessage(str_msg);
                builder.setCancelable(false);
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                // Sends mode d with this row's team id; the reply is parsed like a
                                // normal fetch and replaces the whole list.
                                reloadTeams("d",Integer.toString(teams.get(position).getTeamId()));
                            }
                        });
                builder.setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        as_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The t_id value and the extras below come from the row at this position, while
                // mb_no and set_id in the query come from MyApplication.
                String url = "http://quiz-server.example/app/team_set.php"+"?m=" +
                        "&mb_no=" + app.getMemberValue("mb_no") +
                        "&set_id=" + app.getSettingValue("set_id")+
                        "&t_id=" + teams.get(position).getTeamId() ;

                // The startActivity call below casts the adapter's Context to Activity, so any
                // other Context fails there.
                Intent intent = new Intent(context, WebBasicActivity.class);
                intent.putExtra("go_url",url);
                intent.putExtra("team_id", teams.get(position).getTeamId());
                intent.putExtra("set_id", teams.get(position).getExamSetId());

                ((Activity) context).startActivity(intent);

            }
        });

        // check preference to load options
        prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The flag is read on every bind and both branches set the visibility, because a recycled
        // row would otherwise keep the previous row's button state.
        Boolean is_admin = prefs.getBoolean("M_ADMIN", false);

        if(is_admin){

            d_btn.setVisibility(View.VISIBLE);
        }
        else
        {
            d_btn.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Adds nothing to BaseAdapter; parseTeams calls it after every parse attempt, whether it
     * succeeded or failed.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
