/*
 * Shows the intro screen shown before a timed quiz starts, then hands off to UserQuizFLActivity.
 * onCreate reads four extras from the launching intent: mode "sss", code "ccc", grade "g" and
 * seconds "fl_second". It fills the year, number, footer, name, team and time labels from the
 * MyApplication settings, member and team values. The mode decides which sections are visible and
 * which time is shown. The start button passes the same four extras on to the quiz and finishes
 * this screen, and the other button just finishes it.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import valderia.android.hanb.com.valderia.app.MyApplication;

/**
 * The mode string chooses between the "pre", "hanb", "exam" and "ibt" branches below; any other
 * value takes the final else branch, which shows the team name like "exam".
 */
public class UserQuizFL_IntroActivity extends Activity {
	private MyApplication app;

	private String quizMode		= "";
	private String examCode		= "";
	private int     grade		= 0;
	/**
	 * Starts as the intent value, or 1.6 if that extra is absent. In "ibt" mode it is replaced by
	 * the spinner choice when start is pressed.
	 */
	private double flSecond;

	private TextView txtSubject;
	private TextView txtGroup;
	private TextView txtName;

	private TextView txtGrade;
	private TextView txtTime;

	private LinearLayout divName;
	private LinearLayout divGroup;

	/**
	 * Holds the most recently created instance in a static field; it is assigned in onCreate.
	 */
	public static Activity currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 전체 화면으로 ...
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_ga_fl_intro);

		UserQuizFL_IntroActivity.currentActivity = this;

		// 전역변수
		app = (MyApplication)getApplicationContext();

		Intent intent = getIntent();
		// quizMode is compared with equals() right after this, so a launch without the "sss" extra
		// cannot get through onCreate.
		this.quizMode = intent.getStringExtra("sss");
		this.examCode = intent.getStringExtra("ccc");
		this.grade = intent.getIntExtra("g", 0);
		this.flSecond = intent.getDoubleExtra("fl_second", 1.6);

		divName 			= (LinearLayout) findViewById(R.id.layout_name);
		divGroup 			= (LinearLayout) findViewById(R.id.layout_group);

		txtGrade 			= (TextView)     findViewById(R.id.txt_gup);
		txtTime 			= (TextView)     findViewById(R.id.txt_time);

		if (this.quizMode.equals("pre")) {
			divName.setVisibility(View.GONE);
		} else {
			divName.setVisibility(View.VISIBLE);
		}

		GradeFormatter gf = new GradeFormatter();
		txtGrade.setText(gf.format(this.grade));

		// Writes the stored settings time first, so the label still has a value if the try block
		// throws before the per-grade time is set further down.
		txtTime.setText(app.getSettingValue("set_min") + "분 " + app.getSettingValue("set_sec") + "초");

		// Any exception while filling these views is dropped, so the buttons below are still wired
		// even when a view or value is missing.
		try{
			txtSubject      = (TextView)     findViewById(R.id.user_subject);
			txtGroup        = (TextView)     findViewById(R.id.user_group);
			txtName         = (TextView)     findViewById(R.id.user_name);

			long time = System.currentTimeMillis();
			Date date = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy");

			TextView title1 = (TextView) findViewById(R.id.title_1);
			TextView title2 = (TextView) findViewById(R.id.title_2);
			TextView footer1 = (TextView) findViewById(R.id.txt_footer_1);
			TextView footer2 = (TextView) findViewById(R.id.txt_footer);

			String t1 = "";
			String t2 = "";
			// Falls back to the current four-digit year when the setting is null or the literal
			// text "null".
			if (app.getSettingValue("set_year") == null || app.getSettingValue("set_year").equals("null")) {
				t1 = formatter.format(date);
			} else {
				t1 = app.getSettingValue("set_year");
			}
			// Uses "0" when the number setting is null or the text "null".
			if (app.getSettingValue("set_num") == null || app.getSettingValue("set_num").equals("null")) {
				t2 = "0";
			} else {
				t2 = app.getSettingValue("set_num");
			}

			title1.setText("" + t1);
			title2.setText("" + t2);
			footer1.setText(app.getSettingValue("set_footer_1"));
			footer2.setText(app.getSettingValue("set_footer"));

			txtSubject.setText(getString(R.string.exam_fl).toString());

			if (this.quizMode.equals("pre")) {
				divName.setVisibility(View.GONE);

			} else if (quizMode.equals("hanb")){
				divName.setVisibility(View.VISIBLE);
				divGroup.setVisibility(View.GONE);

				txtName.setText(app.getMemberValue("mb_name"));

			} else if (quizMode.equals("exam")) {
				// 로고 감춤 ...
				((LinearLayout) findViewById(R.id.txt_logo_layout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.img_logo_layout)).setVisibility(View.VISIBLE);

				// Joins the team name, team grade and team gr values with spaces and adds the 팀
				// suffix.
				String tname = app.getTeamValue("team_name") + " "
						+  app.getTeamValue("team_grade")
						+ " " + app.getTeamValue("team_gr") + "팀";

				txtGroup.setText(tname);
				txtName.setText(app.getMemberValue("mb_name"));

				divName.setVisibility(View.VISIBLE);

			} else if (quizMode.equals("ibt")) {
				// 로고 표시
				((LinearLayout) findViewById(R.id.txt_logo_layout)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.img_logo_layout)).setVisibility(View.GONE);

				divName.setVisibility(View.VISIBLE);
				divGroup.setVisibility(View.GONE);

				txtName.setText(app.getMemberValue("mb_name"));

				((LinearLayout) findViewById(R.id.fl_select_layout)).setVisibility(View.VISIBLE);
				((Spinner)findViewById(R.id.sp_s)).setVisibility(View.VISIBLE);

			} else {
				String tname = app.getTeamValue("team_name")
						+ " " + app.getTeamValue("team_grade")
						+ " " + app.getTeamValue("team_gr") + "팀";

				txtGroup.setText(tname);
				txtName.setText(app.getMemberValue("mb_name"));

				divName.setVisibility(View.VISIBLE);
			}

			// 시간 설정
			String min = app.getSettingValue("set_min");
			String sec = app.getSettingValue("set_sec");

			// In "pre", "hanb" and "ibt" modes the grade overrides the settings time. For example,
			// grade 8 shows "3분 30초", and grade 11 or 0 falls to the else branch and shows "4분
			// 30초". In "exam" and the other modes the set_min and set_sec values stay.
			if (this.quizMode.equals("pre") || this.quizMode.equals("hanb") || this.quizMode.equals("ibt")) {
				if (this.grade == 7) {
					min = "4";
					sec = "0";

				} else if (this.grade == 8) {
					min = "3";
					sec = "30";

				} else if (this.grade == 9) {
					min = "3";
					sec = "0";

				} else if (this.grade == 10) {
					min = "2";
					sec = "30";

				} else {
					min = "4";
					sec = "30";
				}
			}

			txtTime     .setText(min + "분 " + sec + "초");

			((TextView)findViewById(R.id.txt_fl_sec)).setText(this.flSecond + "초");

			LinearLayout fl_sec_layout = (LinearLayout) findViewById(R.id.fl_sec_layout);
			fl_sec_layout.setVisibility(View.VISIBLE);

			// The fixed-seconds row is hidden in "ibt" mode because the spinner supplies that
			// value there.
			if (this.quizMode.equals("ibt")) {
				fl_sec_layout.setVisibility(View.GONE);
			}

		} catch (Exception ignored) {

		}

		Button btnPre = (Button) findViewById(R.id.btn_pre);
		// The same button is labelled as pre in "ibt" mode and as modify otherwise, but in both
		// cases it only closes this screen.
		btnPre.setText(getText(this.quizMode.equals("ibt") ? R.string.string_pre : R.string.string_modify).toString());
		btnPre.setFocusable(false);

		btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserQuizFL_IntroActivity.this.finish();
			}
		});

		Button btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setText(getText(R.string.string_start).toString());
		btnNext.requestFocus();

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserQuizFL_IntroActivity.this.quizMode.equals("ibt")) {
					Spinner sp = (Spinner) UserQuizFL_IntroActivity.this.findViewById(R.id.sp_s);
					// Parses the spinner's selected item through its string form, so a non-numeric
					// item would throw here.
					UserQuizFL_IntroActivity.this.flSecond = Double.parseDouble("" + sp.getSelectedItem());
				}

				// Passes on the same four extras this screen received, so the quiz gets the mode,
				// code, grade and seconds unchanged apart from the "ibt" spinner value.
				Intent intent = new Intent(UserQuizFL_IntroActivity.this, UserQuizFLActivity.class);
				intent.putExtra("sss", UserQuizFL_IntroActivity.this.quizMode);
				intent.putExtra("ccc", UserQuizFL_IntroActivity.this.examCode);
				intent.putExtra("g", UserQuizFL_IntroActivity.this.grade);
				intent.putExtra("fl_second", UserQuizFL_IntroActivity.this.flSecond);

				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

				// Finishing after the start means going back from the quiz skips this intro.
				UserQuizFL_IntroActivity.this.finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The home item is consumed and does nothing else.
		if(id == android.R.id.home){
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}



}
