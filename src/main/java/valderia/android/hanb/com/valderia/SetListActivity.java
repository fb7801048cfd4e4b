/*
 * Shows a pull-to-refresh list of exam sets fetched from a server in pages, filtered by an
 * optional search keyword. loadSets posts the keyword with a start/end pair, and its response
 * handler runs parseFeed, which appends each feed entry to items and refreshes the adapter, so
 * callers clear items first whenever the list must start over. Paging state lives in paging and
 * isAtBottom: the scroll listener sets isAtBottom and, when scrolling stops at the end, advances
 * paging and loads the next page. A pull to refresh or a returned search clears the list and loads
 * again from 0.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.Helper.JsonRequest;
import valderia.android.hanb.com.valderia.adapter.ExamSetAdapter;
import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.model.ExamItem;
import valderia.android.hanb.com.valderia.model.Pager;

public class SetListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private ExamSetAdapter adapter;
    private List<ExamItem> items;
    /**
     * Holds the range of the last page requested; start 0 and end pageSize at creation.
     */
    Pager paging;
    /**
     * Recomputed on every scroll callback and read when scrolling stops.
     */
    boolean isAtBottom = false;
    int pageSize = 20;
    /**
     * Sent as stx with every load, so later pages and refreshes keep the last search; starts
     * empty.
     */
    String searchKeyword = "";
    /**
     * Set once in onCreate right after the first request is queued, before any reply, so it holds
     * the adapter's count at that moment, 0 on a fresh start.
     */
    public int count;

    /**
     * Appends rather than replaces. Each entry needs every listed key with the right type; getInt
     * and getString throw on a missing or mismatched key, which stops the loop, keeps the entries
     * already added and shows an error toast.
     */
    private void parseFeed(JSONObject response) {
        try {
            JSONArray feed = response.getJSONArray("feed");
            for (int i = 0; i < feed.length(); i++) {
                JSONObject feedObj = (JSONObject) feed.get(i);
                ExamItem item = new ExamItem();
                item.setSetId(feedObj.getInt("set_id"));
                item.setSetYear(feedObj.getString("set_year"));
                item.setSetNum(feedObj.getString("set_num"));
                item.setSetQNum(feedObj.getString("set_q_num"));
                item.setSetMin(feedObj.getString("set_min"));
                item.setSetSec(feedObj.getString("set_sec"));
                item.setSetTNum(feedObj.getString("set_t_num"));
                item.setSetStNum(feedObj.getString("set_st_num"));
                String mysqlTime = feedObj.getString("datetime");
                item.setDatetime(mysqlTime);
                item.setSetMode(feedObj.getInt("set_mode"));
                items.add(item);
            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            Toast.makeText(this, "서버 응답 오류 111", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRefresh() {
        // Resets paging to the first page, so a later scroll continues from pageSize again.
        paging.setStart(0);
        paging.setEnd(pageSize);
        items.clear();
        // Notifying before the request empties the visible list at once instead of after the
        // reply.
        adapter.notifyDataSetChanged();
        loadSets(0, paging.getEnd(), searchKeyword);
    }

    /**
     * start and end go into the query string while the keyword goes in the params map as stx.
     * Nothing is cleared here, so results add to whatever items already holds.
     */
    public void loadSets(int start, int end, final String keyword) {


        Map<String, String> params = new HashMap<String, String>();
        params.put("stx", keyword);

        String req = "http://exam-server.example/app/feed_exam_set.php?s=" + start + "&e=" + end;
        // request method 1 is POST
        JsonRequest feedreq = new JsonRequest(Request.Method.POST,
                req, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                VolleyLog.d("F", "Response: " + response.toString());

                if (response != null) {
                    parseFeed(response);
                    swipeRefresh.setRefreshing(false);

                    TextView showTxt = (TextView) findViewById(R.id.txt_list_con);
                    // items.size() counts every page loaded so far, so the empty-list text shows
                    // only when nothing has loaded at all.
                    if (items.size() == 0) {
                        showTxt.setVisibility(View.VISIBLE);
                    } else {
                        showTxt.setVisibility(View.GONE);
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(SetListActivity.this, "네트워크 오류 입니다.", Toast.LENGTH_SHORT).show();
                VolleyLog.d("F", "Error: " + error.getMessage());
                // On error the list keeps what it had and only the spinner stops.
                swipeRefresh.setRefreshing(false);
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(feedreq);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // PopSearchActivity returned a search keyword
        if (resultCode == 100) {
            searchKeyword = data.getStringExtra("stx");
            Toast.makeText(this, "'" + searchKeyword + "'으로 검색", Toast.LENGTH_SHORT).show();
            items.clear();
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(true);
            // Reloads from 0 up to the current paging end without resetting paging: after one
            // extra page the end is 40, so the search requests s=0&e=40.
            loadSets(0, paging.getEnd(), searchKeyword);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_set_list);
        // Set before anything else so the caller receives RESULT_OK however this screen is closed.
        setResult(RESULT_OK);
        paging = new Pager(0, pageSize);
        items = new ArrayList<ExamItem>();
        adapter = new ExamSetAdapter(this, items);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int itemsVisible, int totalItems) {
                Log.e("SCROLL",
                        "onScroll: firstVisibleItem: " + firstVisibleItem + " visibleItemCount: " + itemsVisible
                                + " totalItemCount: " + totalItems + " PageNum : ");
                // True when the last visible row reaches the final item, e.g. first 15 plus 5
                // visible >= 20 total; the totalItems > 0 guard keeps an empty list from counting
                // as the bottom.
                isAtBottom = totalItems > 0 && (firstVisibleItem + itemsVisible >= totalItems);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.e("SCROLL", "onScrollStateChanged: " + scrollState);
                // Loading only when scrolling comes to rest means one fling ends in at most one
                // page request.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isAtBottom) {
                        // Advances the window by one page: start 0/end 20 becomes start 20/end 40.
                        // The request passes pageSize as its second value, so it asks for
                        // s=20&e=20, whereas a refresh passes the end and asks for s=0&e=20.
                        paging.setStart(paging.getEnd());
                        paging.setEnd(paging.getStart() + pageSize);
                       loadSets(paging.getStart(), pageSize, searchKeyword);

                    }
                }
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        /**
         * Showing Swipe Refresh animation on activity create
         */
        swipeRefresh.post(new Runnable() {
                              @Override
                              public void run() {
                                  swipeRefresh.setRefreshing(true);
                                  try {
                                      loadSets(0, paging.getEnd(),searchKeyword);
                                      count = adapter.getCount();
                                  } catch (Exception e) {
                                  }

                              }
                          }
        );

        Button btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SetListActivity.this, SetPopActivity.class);
                // Started without a result, and onResume does nothing, so the list is not reloaded
                // on return; a pull to refresh picks up new sets.
                startActivity(i);
            }
        });
        Button btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SetListActivity.this, PopSearchActivity.class);
                startActivityForResult(i, 100);
            }
        });
        Button btn_complete = (Button) findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Returns true with no items added, so the menu has nothing in it.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button is consumed without any action.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
