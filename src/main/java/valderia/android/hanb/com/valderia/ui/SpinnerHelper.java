/*
 * Looks up a progress bar and two or three spinners in the hosting Activity's layout, then fills
 * the spinners from string-array resources. setupSpinners picks the grade list from an exam-type
 * code, always fills the dan spinner, and fills a section spinner only for the fl code. The larger
 * item layouts are used only on a tablet held in landscape. Every lookup casts the Context to
 * Activity and finds views by id on each call, so the Activity's content view must already be set
 * and must contain those ids.
 */
package valderia.android.hanb.com.valderia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import valderia.android.hanb.com.valderia.Helper.DeviceUtils;
import valderia.android.hanb.com.valderia.R;

public class SpinnerHelper {

    private ProgressBar progressBar;
    private Context context;

    /**
     * The context must be an Activity, because every method here casts it.
     */
    public SpinnerHelper(Context context) {

        this.context = context;
    }

    /**
     * The bar is found again on every call; a layout without R.id.progressBar leaves it null, and
     * setVisibility then throws.
     */
    public void showProgress() {
        progressBar = (ProgressBar) ((Activity) context).findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar = (ProgressBar) ((Activity) context).findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    public void setupSpinners(String e_title) {

        // gd_id stays 0 when e_title matches none of ga, fl, su or je; 0 is not a resource id, so
        // createFromResource below then throws.
        int gd_id = 0;

        // ga and fl share R.array.gup and show the same grade list, while su gets gup_su and je
        // gets gup_je.
        if(e_title.equals("ga") || e_title.equals("fl"))
        {
            gd_id = R.array.gup;
        }
        else if(e_title.equals("su"))
        {
            gd_id = R.array.gup_su;
        }
        else if(e_title.equals("je"))
        {
            gd_id = R.array.gup_je;
        }

        Spinner spinner_grade = (Spinner) ((Activity) context).findViewById(R.id.sp_g);
        Spinner spinner_dan = (Spinner) ((Activity) context).findViewById(R.id.sp_d);
        Spinner spinner_sec = null;

        // Only fl uses a section spinner; for any other code sp_s is never looked up, even if the
        // layout has it.
        if(e_title.equals("fl"))
        {
            spinner_sec =(Spinner) ((Activity) context).findViewById(R.id.sp_s);

        }

        boolean isTablet = DeviceUtils.isTablet();
        Configuration config = context.getResources().getConfiguration();

        ArrayAdapter<CharSequence> adapter_grade = null;

        // Both conditions must hold, so a tablet in portrait or a phone in landscape gets the
        // normal spinner_item layouts; the same test repeats for each spinner.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {

            adapter_grade = ArrayAdapter.createFromResource(
                    context, gd_id, R.layout.spinner_item_600);
            adapter_grade.setDropDownViewResource(R.layout.spinner_item_list_600);

        } else {

            adapter_grade = ArrayAdapter.createFromResource(
                    context, gd_id, R.layout.spinner_item);
            adapter_grade.setDropDownViewResource(R.layout.spinner_item_list);
        }

        spinner_grade.setFocusable(false);
        spinner_grade.setAdapter(adapter_grade);

        ArrayAdapter<CharSequence> adapter_dan = null;

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {

            adapter_dan = ArrayAdapter.createFromResource(
                    context, R.array.dan, R.layout.spinner_item_600);
            adapter_dan.setDropDownViewResource(R.layout.spinner_item_list_600);

        } else {

            adapter_dan = ArrayAdapter.createFromResource(
                    context, R.array.dan, R.layout.spinner_item);
            adapter_dan.setDropDownViewResource(R.layout.spinner_item_list);
        }

        spinner_dan.setFocusable(false);
        spinner_dan.setAdapter(adapter_dan);

        // The null check also skips the section spinner when an fl layout has no sp_s, so that
        // case raises no exception.
        if(e_title.equals("fl") && spinner_sec != null)
        {
            ArrayAdapter<CharSequence> adapter_sec = null;

            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && isTablet) {

                adapter_sec = ArrayAdapter.createFromResource(
                        context, R.array.fl_sec, R.layout.spinner_item_600);
                adapter_sec.setDropDownViewResource(R.layout.spinner_item_list_600);

            } else {

                adapter_sec = ArrayAdapter.createFromResource(
                        context, R.array.fl_sec, R.layout.spinner_item);
                adapter_sec.setDropDownViewResource(R.layout.spinner_item_list);
            }

            spinner_sec.setFocusable(false);
            spinner_sec.setAdapter(adapter_sec);
        }
    }

}
