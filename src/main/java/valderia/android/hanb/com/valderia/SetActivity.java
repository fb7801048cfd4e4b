/*
 * Declares an activity with no behaviour beyond Activity's own.
 */
package valderia.android.hanb.com.valderia;

import android.app.Activity;

public class SetActivity extends Activity {}
