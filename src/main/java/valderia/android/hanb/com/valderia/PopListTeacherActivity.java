/*
 * Shows a scrollable list of teacher records fetched page by page from the server. loadFeed sends
 * a Volley GET with start, count, mode, member number and set id. appendFeed parses the returned
 * feed array into ExamRecord items in the list given to TeacherAdapter. The scroll listener tracks
 * whether the last row is visible and loads the next page when scrolling stops there. onResume
 * clears the list and reloads everything loaded so far from the first row, which is also how the
 * first page arrives.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.adapter.TeacherAdapter;
import valderia.android.hanb.com.valderia.app.MyApplication;
import valderia.android.hanb.com.valderia.model.ExamRecord;
import valderia.android.hanb.com.valderia.model.Pager;

public class PopListTeacherActivity extends Activity {
	
	/**
	 * paging holds the range loaded so far. Its end is what onResume reloads up to.
	 */
	Pager paging;	
	private List<ExamRecord> items;
	private TeacherAdapter adapter;
	private String mode= "";
	private String setId = "";
	private String mbNo= "";
	/**
	 * Recomputed on every scroll event and read when scrolling stops.
	 */
	boolean atBottom = false;
	int pageSize = 20;
	
	//get connection for the teacher list
	public void loadFeed(int s, int e) {
		// The scroll handler passes pageSize as e and onResume passes the end of the loaded range,
		// so e acts as a row count from s. mode and mbNo are never assigned in this class and keep
		// their initial values.
		final String url = "http://exam-server.example/app/feed_teacher.php?s=" + s + "&e=" + e + "&m=" + encodeParam(mode) + "&mb_no=" + encodeParam(mbNo) + "&gr=" + encodeParam(setId);		
	    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
	            url, null, new Response.Listener<JSONObject>() {

	                @Override
	                public void onResponse(JSONObject response) {
	                	VolleyLog.d("F", "Response: " + response.toString());
	                    if (response != null) {
	                    	appendFeed(response);
	                    	
	                    	// Reached only after appendFeed returns. appendFeed handles its own
	                    	// parse errors, so the indicator is hidden either way.
	                    	MyApplication.getInstance().hideLoading();
	                    }
	                }
	            }, new Response.ErrorListener() {

	                @Override
	                public void onErrorResponse(VolleyError error) {
	                    Toast.makeText(PopListTeacherActivity.this, "서버 오류 입니다.",Toast.LENGTH_SHORT).show();
	                    VolleyLog.d("F", "Error: " + error.getMessage());
	                    MyApplication.getInstance().hideLoading();
	                }
	            });     
	     MyApplication.getInstance().addToRequestQueue(jsObjRequest);
	}  

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	/**
	 * A missing key or a non-numeric mb_no throws JSONException. In that case rows added before
	 * the failure stay in the list, the adapter is still notified and an error toast is shown.
	 */
	private void appendFeed(JSONObject response) {		
		try {
			// Parsing json array response
			// loop through each json object
			JSONArray feedArray = response.getJSONArray("feed");			
			for (int i = 0; i < feedArray.length(); i++) {
				JSONObject feedObj = (JSONObject) feedArray.get(i);
				ExamRecord item = new ExamRecord();	
				item.setMbNo(feedObj.getInt("mb_no"));
				item.setMbId(feedObj.getString("mb_id"));				
				item.setMb1(feedObj.getString("mb_1"));	
				item.setMb2(feedObj.getString("mb_2"));						
				item.setMbDatetime(feedObj.getString("mb_datetime"));			
				items.add(item);
			}
			// notify data changes to list adapter
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				Toast.makeText(PopListTeacherActivity.this, "서버 응답 오류 111", Toast.LENGTH_SHORT).show();
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pop_list_teacher);

		Intent getIntent = getIntent();
		setId = getIntent.getStringExtra("set_id");
				
		paging = new Pager(0, pageSize);
		
		// add data list
		this.items = new ArrayList<ExamRecord>();
		// After this point items is only cleared and appended to, never replaced.
		this.adapter = new TeacherAdapter(this, this.items, setId);
	
		// set the adapter to list
		ListView lstv = (ListView) findViewById(R.id.listView);
		lstv.setAdapter(this.adapter);
		lstv.setOnScrollListener(new AbsListView.OnScrollListener() {
	
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        Log.e("SCROLL", "onScrollStateChanged: " + scrollState);
		        								
				// 목록 끝에서 스크롤이 멈추면 다음 페이지를 불러온다.
				if ( scrollState == SCROLL_STATE_IDLE && atBottom) 
				{				
					MyApplication.getInstance().showLoading();		
					
					// With the pager at 0..20, the next request asks for s=20, e=20 and the pager
					// becomes 20..40. A later onResume then reloads 40 rows from 0.
					paging.setStart(paging.getEnd());
					paging.setEnd(paging.getStart() + pageSize);
					loadFeed(paging.getStart(), pageSize);	
				}
		    }
	
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		                                    int totalItemCount) {
		        Log.e("SCROLL", "onScroll: firstVisibleItem: "+ firstVisibleItem
		        									   + " visibleItemCount: " + visibleItemCount
		        										+ " totalItemCount: " + totalItemCount + " PageNum : ");
		        
		        // An empty list never counts as the bottom, so the idle handler cannot fire before
		        // anything has loaded.
		        atBottom = (totalItemCount>0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
		    }
	
		});	
		
		// Shown here for the first load, which onResume starts right after onCreate.
		MyApplication.getInstance().showLoading();
		Button btn_cancel = (Button) findViewById(R.id.pop_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {							
				finish();				
			}		
		});
		
		MyApplication.getInstance().currentActivity = PopListTeacherActivity.this;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The home item is consumed with no action.
		if (id == android.R.id.home) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//clear feed list on adapter
	  	items.clear();
	  	adapter.notifyDataSetChanged();
	  
	    //reload up to the last loaded page
	    loadFeed(0, paging.getEnd());	    
	}
}
