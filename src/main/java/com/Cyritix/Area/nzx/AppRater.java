/*
 * Counts app launches in the private "apprater" preferences and offers a rating dialog once both
 * thresholds are met. app_launched is meant to be called on each start: it increments the count,
 * records the first launch time, and shows the dialog after 20 launches and 7 days. The dialog's
 * buttons write through the same editor. Rating or choosing never stops all later counting, while
 * choosing later resets both counters so the wait starts over.
 */
package com.Cyritix.Area.nzx;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 7;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 20;//Min number of launches

    private final static String DONT_SHOW_ANYMORE = "dontshowagain";
    private final static String LAUNCH_COUNT = "launch_count";
    private final static String FIRST_LAUNCH = "date_firstlaunch";


    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once this flag is set, launches are no longer counted and the dialog never returns.
        if (prefs.getBoolean(DONT_SHOW_ANYMORE, false)) {
            return ;
        } 

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        editor.putLong(LAUNCH_COUNT, launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // A value of 0 means no first launch is recorded, both at install and after "Later" resets
        // it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(FIRST_LAUNCH, date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Seven days is 604,800,000 ms, which fits in an int, so the product does not
            // overflow.
            if (System.currentTimeMillis() >= date_firstLaunch + 
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // dialog.show() doesn't block, so this commit runs before any button is pressed, and the
        // buttons' later commits overwrite these values.
        editor.commit();
    }   

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
	    final Dialog dialog = new Dialog(mContext);
	    String appName = mContext.getResources().getString(R.string.app_name);
	    dialog.setTitle("Rate " + appName);
	           
	    dialog.setContentView(R.layout.dialog_app_rater);
	    TextView textView = (TextView) dialog.findViewById(R.id.app_rater_text_header);
	    textView.setText("if you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");

	    Button btn_ok = (Button) dialog.findViewById(R.id.app_rater_btn_ok);
	    btn_ok.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        if (editor != null) {
		            editor.putBoolean(DONT_SHOW_ANYMORE, true);
		            editor.commit();
		        }
		        try {
		            // A missing store app is caught so the dialog is still dismissed.
		            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
		                            Uri.parse("market://details?id=com.Cyritix.Area.nzx")));
		        } catch (ActivityNotFoundException e) {
		            // no app store on the device to take the link
		        }
		        dialog.dismiss();
		    }
		});        
		    
		Button btn_later = (Button) dialog.findViewById(R.id.app_rater_btn_later);
		btn_later.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        if (editor != null) {
		            // Zeroing both values makes the next launch restart the count at 1 with a new
		            // first-launch time.
		            editor.putLong(FIRST_LAUNCH, 0);
		            editor.putLong(LAUNCH_COUNT, 0);
		            editor.commit();
		        }
		        dialog.dismiss();
		    }
		});
		        
		Button btn_never = (Button) dialog.findViewById(R.id.app_rater_btn_never);
		btn_never.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		        if (editor != null) {
		            editor.putBoolean(DONT_SHOW_ANYMORE, true);
		            editor.commit();
		        }
		        dialog.dismiss();
		    }
		});
		dialog.show();
	}
}
