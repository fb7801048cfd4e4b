/*
 * Pop-up that asks for a search keyword and returns it to the activity that started it for a
 * result.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

//자식에서 부모로 데이터를 전달하는 방법	
public class PopSearchActivity extends Activity {
	
	private EditText searchInput;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pop_search);
		
		searchInput = (EditText) findViewById(R.id.et_search);
	
		Button btn_ok = (Button) findViewById(R.id.ok_btn_id);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword = searchInput.getText().toString();
				// Only a fully empty string is refused, and the popup stays open. Input of spaces
				// alone passes.
				if(keyword.equals("")) {
					Toast.makeText(PopSearchActivity.this, "검색어를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("stx", keyword);
					// The keyword goes back under the extra stx with result code 100, not
					// RESULT_OK.
					setResult(100, returnIntent);
					finish();                                		
				}
			}
		});	
		
		Button btn_cancel = (Button) findViewById(R.id.pop_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Cancel returns RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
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
}
