/*
 * Shows the end screen after an exam subject and decides where the user goes next. onCreate reads
 * the exam type, section and grade from the launching intent and fills the titles from application
 * settings. For the "exam" type it asks the server which subjects are still pending through
 * loadUploadStatus, whose Volley callbacks update the upload text and the retry button. The
 * continue button opens the next subject's intro or logs out, according to nextAction, which
 * onCreate sets from section and grade. Both buttons first finish the quiz and intro activities
 * still held in static fields of those classes.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import valderia.android.hanb.com.valderia.app.MyApplication;

public class FinishActivity  extends Activity {

	private TextView titleNum, statusText, titleYear; 	
	private MyApplication application;
	private String examType;
	/**
	 * nextAction holds "CONTINUE" or "LOGOUT" and starts as "LOGOUT", so an exam type or section
	 * that onCreate does not match ends in a logout.
	 */
	private String section, nextAction = "LOGOUT";
	private int grade;

	/**
	 * completed is set once the server reports complete as "Y". loading keeps loadUploadStatus
	 * from starting a second request while one is outstanding.
	 */
	private boolean completed = false, loading = false;
	
	/**
	 * Message 0 is the delayed re-entry into loadUploadStatus, used while the view fields are not
	 * bound yet.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            	loadUploadStatus();
            }
        }
    };
	
	Button retryButton;
	TextView uploadText;
	/**
	 * Fetches today's upload status for the stored member and shows which subjects are still
	 * pending. The checks of the view fields and the loading flag run under the activity's
	 * monitor, so only one caller can move loading from false to true.
	 */
	public void loadUploadStatus() {
		// 뷰가 아직 준비되지 않았으면 잠시 후 다시 시도한다.
		synchronized (this) {
			if (retryButton == null && uploadText == null) {
				// Reposts through handler every 150 ms for as long as both view fields are still
				// null.
				handler.sendEmptyMessageDelayed(0, 150);
				return;
			} else if(loading) {
				return;
			} else {
				loading = true;
			}
		}
		uploadText.setText("잠시만 기다려 주세요.");
		retryButton.setVisibility(View.GONE);

		String url = getString(R.string.url_condition1);

		String cpd = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
		// 이부분의 url parameter를 보내줘야 한다.
		SharedPreferences settings;
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The value sent as mb_no is read from the MB_PW preference. An empty value ends the
		// method after the URL is built, without sending a request.
		String mb_no = settings.getString("MB_PW", "");
		url += "?cpd=" + cpd;
		url += "&divCd=E";
		// Encoded so that characters such as & or spaces in the stored value cannot break the
		// query string.
		url += "&mb_no=" + encodeParam(mb_no);
		if ("".equals(mb_no)) {
			Log.e("Input", "회원 번호가 누락되었습니다.");
			return;
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							//status 값이 Y로 넘어오면 해당 과목에 대해서는 마친 것임.
							try {

								// each visit lists only what this answer gives as "N"
								MyApplication.getInstance().gaPending = MyApplication.getInstance().flPending = MyApplication.getInstance().suPending = MyApplication.getInstance().jePending = false;
								// getString throws JSONException when a key is absent. A response
								// missing any of ga, fl, su, je or complete goes to showLoadError.
								if ("N".equals(response.getString("ga"))) {
									MyApplication.getInstance().gaPending = true;
								}
								if ("N".equals(response.getString("fl"))) {
									MyApplication.getInstance().flPending = true;
								}
								if ("N".equals(response.getString("su"))) {
									MyApplication.getInstance().suPending = true;
								}
								if ("N".equals(response.getString("je"))) {
									MyApplication.getInstance().jePending = true;
								}
								if ("Y".equals(response.getString("complete"))) {
									completed = true;
								}

								/*
					        	   네과목 다 응시가 완료되었다면
					        	   activity_finish 에 있는 다시보내기 버튼을 비활성화 시킨다.
					        	 */
								String txt = "";

								if (MyApplication.getInstance().gaPending) {
									txt += "";
									txt += " 가감산암산 ";
								}
								if (MyApplication.getInstance().flPending) {
									txt += " 플래시암산 ";
								}
								if (MyApplication.getInstance().suPending) {
									txt += " 승산암산 ";
								}
								if (MyApplication.getInstance().jePending) {
									txt += " 제산암산 ";
								}

								if ("".equals(txt)) {
									txt = "등록된 종목이 없습니다.";
								}
								uploadText.setText(txt);

								// completed is never reset in this class, so once a response has
								// set it the button stays hidden on later loads.
								if (completed) {
									retryButton.setVisibility(View.GONE);
								} else {
									retryButton.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showLoadError();
							}

						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP failures land here and get the same error text and
						// retry button as a malformed response.
						Log.e("JSON", error.toString());
						showLoadError();
					}
				}
		);
		MyApplication.getInstance().addToRequestQueue(jsObjRequest);
	}

	// the status could not be read: say so, and offer the retry
	private void showLoadError() {
		// Clearing loading lets the next loadUploadStatus call send a request again.
		loading = false;
		uploadText.setText("서버 오류. 다시 시도해 주세요.");
		retryButton.setVisibility(View.VISIBLE);
	}

	/**
	 * URL-encodes a query value as UTF-8. String.valueOf turns null into the text "null", so a
	 * null value is sent as that word. UTF-8 is always supported, so the checked exception is only
	 * rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// ui setting	
		setContentView(R.layout.activity_finish);
		this.application = (MyApplication) getApplicationContext();
			
		//get extras
		Intent getIntent = getIntent();
		// sss is the exam type, ccc the section just finished (ga, fl, su or je) and g the grade,
		// 0 when absent. The same keys are passed on to the next intro screen.
		this.examType = getIntent.getStringExtra("sss");
		this.section = getIntent.getStringExtra("ccc");
		this.grade = getIntent.getIntExtra("g", 0);
		
		//resource binding
	    try {
	    	long now = System.currentTimeMillis();
	    	Date mDate = new Date(now);
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy");
			
			titleYear = (TextView) findViewById(R.id.title_1);
			titleNum = (TextView) findViewById(R.id.title_2);
			statusText = (TextView) findViewById(R.id.cur_txt);

			// Falls back to the current year when set_year is missing or holds the text "null",
			// and to 0 for set_num. Any exception in this block is swallowed, leaving the layout's
			// texts.
			String set_year = application.getSettingValue("set_year");
			if (set_year == null || set_year.equals("null")) set_year = simpleDate.format(mDate);
			String set_num = application.getSettingValue("set_num");
			if (set_num == null || set_num.equals("null")) set_num = "0";

			titleYear.setText(""+set_year);
			titleNum.setText(""+set_num);
	    } catch (Exception ex) {
	    }
		
		//다시보내기 버튼
		retryButton = (Button) findViewById(R.id.btn_re);
		// Retry finishes every score, intro and quiz activity still referenced, sets
		// retryRequested on the application and starts MainActivity. This handler does not call
		// finish on this screen.
		retryButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				
				Intent returnIntent = new Intent(FinishActivity.this, MainActivity.class);						
				returnIntent.putExtra("sss", examType);
				Log.d("@@@@@@@@@", examType);

				MyApplication.getInstance().retryRequested = true;

				if(UserIntroActivity.activity != null) {
					UserIntroActivity.activity.finish();
				}
				if(UserIntroFlActivity.activity != null) {
					UserIntroFlActivity.activity.finish();
				}
				if(UserIntroSuActivity.currentActivity != null) {
					UserIntroSuActivity.currentActivity.finish();
				}
				if(UserIntroJeActivity.currentActivity != null) {
					UserIntroJeActivity.currentActivity.finish();
				}
				
				if(UserQuizGA_IntroActivity.activity != null) {
					UserQuizGA_IntroActivity.activity.finish();
				}
				if(UserQuizFL_IntroActivity.currentActivity != null) {
					UserQuizFL_IntroActivity.currentActivity.finish();
				}
				if(UserQuizSU_IntroActivity.currentActivity != null) {
					UserQuizSU_IntroActivity.currentActivity.finish();
				}
				if(UserQuizJE_IntroActivity.activity != null) {
					UserQuizJE_IntroActivity.activity.finish();
				}
				
				if(UserScoreActivity.activeInstance != null) {
					UserScoreActivity.activeInstance.finish();
				}
				
				if(UserQuizGAActivity.instance != null) {
					UserQuizGAActivity.instance.finish();
				}
				if(UserQuizFLActivity.instance != null) {
					UserQuizFLActivity.instance.finish();
				}
				if(UserQuizSUActivity.activity != null) {
					UserQuizSUActivity.activity.finish();
				}
				if(UserQuizJEActivity.instance != null) {
					UserQuizJEActivity.instance.finish();
				}		

				startActivity(returnIntent);
			}
		});
		uploadText = (TextView) findViewById(R.id.txt_upload);

		// Only the exam type checks the server status. For other types the text is hidden but
		// keeps its space in the layout.
		if ("exam".equals(this.examType)) {
			loadUploadStatus();
		} else {
			uploadText.setVisibility(View.INVISIBLE);
		}
		
		// ui setting
		Button btn_continue = (Button) findViewById(R.id.btn_end);	
		try {

			// For the ibt, exam and hanb types the finished section picks the next step. ga always
			// continues to fl, fl continues to su only when grade is at least -5, su continues to
			// je only when grade is at least -3, and je logs out. For example, section fl with
			// grade -6 gets the logout label. A null section throws inside this try and is
			// swallowed, so nextAction stays LOGOUT.
			if("ibt".equals(examType) || "exam".equals(examType) || "hanb".equals(examType)) {
				if(section.equals("ga")) {
				   titleNum.setText("IBT 암산");
						titleYear.setText("가감산 암산");
						statusText.setText("가감산 암산이 종료 되었습니다.");	
						String bt = getString(R.string.string_fl_start);
						btn_continue.setText(bt);
						nextAction = "CONTINUE";
				} else if(section.equals("fl")) {	
					if(grade >= -5) {					
						titleYear.setText("플래쉬 암산");
						titleNum.setText("IBT 암산");
						statusText.setText("플래쉬 암산이 종료 되었습니다.");	
						String bt = getString(R.string.string_su_start);
						btn_continue.setText(bt);
						nextAction = "CONTINUE";
					} else {
						btn_continue.setText("로그아웃");
						nextAction = "LOGOUT";
					}
				} else if(section.equals("su")) {
					if(grade >= -3) {			
						titleYear.setText("승산 암산");
						titleNum.setText("IBT 암산");
						statusText.setText("승산 암산이 종료 되었습니다.");
						String bt = getString(R.string.string_je_start);
						btn_continue.setText(bt);
						nextAction = "CONTINUE";
					} else {
						btn_continue.setText("로그아웃");
						nextAction = "LOGOUT";
					}
				} else if(section.equals("je")) {
					btn_continue.setText("로그아웃");
					nextAction = "LOGOUT";
				}
			}	
	    } catch (Exception ex) {
	    	
	    }
		
		// Finishes the quiz and intro activities still referenced, but not the score screen, then
		// navigates by nextAction.
		btn_continue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				if(UserQuizGAActivity.instance != null) {
					UserQuizGAActivity.instance.finish();
				}
				if(UserQuizFLActivity.instance != null) {
					UserQuizFLActivity.instance.finish();
				}
				if(UserQuizSUActivity.activity != null) {
					UserQuizSUActivity.activity.finish();
				}
				if(UserQuizJEActivity.instance != null) {
					UserQuizJEActivity.instance.finish();
				}				
				
				if(UserIntroActivity.activity != null) {
					UserIntroActivity.activity.finish();
				}
				if(UserIntroFlActivity.activity != null) {
					UserIntroFlActivity.activity.finish();
				}
				if(UserIntroSuActivity.currentActivity != null) {
					UserIntroSuActivity.currentActivity.finish();
				}
				if(UserIntroJeActivity.currentActivity != null) {
					UserIntroJeActivity.currentActivity.finish();
				}
				
				if(UserQuizGA_IntroActivity.activity != null) {
					UserQuizGA_IntroActivity.activity.finish();
				}
				if(UserQuizFL_IntroActivity.currentActivity != null) {
					UserQuizFL_IntroActivity.currentActivity.finish();
				}
				if(UserQuizSU_IntroActivity.currentActivity != null) {
					UserQuizSU_IntroActivity.currentActivity.finish();
				}
				if(UserQuizJE_IntroActivity.activity != null) {
					UserQuizJE_IntroActivity.activity.finish();
				}
				
				Intent returnIntent = null;
				// 다음 종목의 인트로 화면으로 이동한다.
				if(nextAction.equals("CONTINUE")) {
					// This mapping follows the one in onCreate. Exam type and grade are passed on
					// unchanged, so the next section receives the same values.
					returnIntent = new Intent();
					
					String nextSection = "";
					if(section.equals("ga")) {
						returnIntent = new Intent(FinishActivity.this, UserQuizFL_IntroActivity.class);
						nextSection = "fl";
					} else if(section.equals("fl")) {
						returnIntent = new Intent(FinishActivity.this, UserQuizSU_IntroActivity.class);
						nextSection = "su";
					} else if(section.equals("su")) {		
						returnIntent = new Intent(FinishActivity.this, UserQuizJE_IntroActivity.class);
						nextSection = "je";
					}
					
					returnIntent.putExtra("sss", examType);
					returnIntent.putExtra("ccc", nextSection);	
					returnIntent.putExtra("g", grade);
				} else if(nextAction.equals("LOGOUT")) {
					//로그아웃 처리
					SharedPreferences settings;
					SharedPreferences.Editor editor;

					// Clears the login flags and member fields, including MB_PW, which
					// loadUploadStatus reads. commit writes synchronously, so the values are
					// stored before MainActivity starts.
					settings = PreferenceManager.getDefaultSharedPreferences(FinishActivity.this);
					editor = settings.edit();
					editor.putBoolean("IS_LOGIN", false);
					editor.putBoolean("IS_ADMIN", false);

					editor.putString("MB_ID", "");
					editor.putString("MB_PW", "");
					editor.putString("MB_NAME", "");
					editor.putString("MB_LEVEL", "");
					editor.putString("MB_ECODE", "");
					editor.putString("MB_NO", "");
					editor.putInt("MB_GRADE", 0);
					editor.commit();
					
					//clear stored user info
					HashMap<String,String> userinfo = new HashMap<String, String>();
					// The application's in-memory member info is blanked and its settings are
					// reset from string resources, so the next session starts from the defaults.
					HashMap<String,String> userdata = new HashMap<String, String>();
					
					userinfo.put("mb_no", ""); 
					userinfo.put("mb_id", ""); 
					userinfo.put("mb_name", ""); 
					userinfo.put("mb_level", ""); 
					userinfo.put("mb_1", ""); 
					
					application.setMemberInfo(userinfo);				
					
					//restore default settings
					userdata.put("set_id", getString(R.string.set_id).toString());
					userdata.put("set_year", getString(R.string.set_year_hanb).toString());
					userdata.put("set_num", getString(R.string.set_num_hanb).toString());
					userdata.put("set_q_num", getString(R.string.set_q_num).toString());
					userdata.put("set_min", getString(R.string.set_min).toString());
					userdata.put("set_sec", getString(R.string.set_sec).toString());
					userdata.put("exam_t_num", getString(R.string.exam_t_num).toString());
					userdata.put("exam_st_num", getString(R.string.exam_st_num).toString());
					userdata.put("set_mode", getString(R.string.set_mode).toString());
					userdata.put("set_datetime", getString(R.string.set_datetime).toString());
					userdata.put("set_footer_1", getString(R.string.string_footer_hanb_1).toString());
					userdata.put("set_footer", getString(R.string.string_footer_hanb).toString());
					
					application.setSettings(userdata);

					returnIntent = new Intent(FinishActivity.this, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in
					// the task.
					returnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					returnIntent.putExtra("sss", examType);
				} else {
					// Any other nextAction value leaves this screen open without navigating.
					return;
				}

				Log.d("@@@@@@@@@", examType);
				startActivity(returnIntent);
				
				finish();
			}	
		});   
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
