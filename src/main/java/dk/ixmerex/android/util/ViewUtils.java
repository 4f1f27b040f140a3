/*
 * Helpers that read app state and adjust views. One counts launches in SharedPreferences to decide
 * when to show the rate dialog, one walks a view tree to drop drawables, and one makes the home
 * button of a preference screen's dialog close it.
 */
package dk.ixmerex.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Locale;

import dk.ixmerex.android.util.gui.AppDialogFragment;

public class ViewUtils {
    public static boolean isLiteVersion(Context context) {
        // Matches anywhere in the package name, ignoring case; Locale.US keeps lower-casing stable
        // across device locales.
        return context.getPackageName().toLowerCase(Locale.US).contains("lite");
    }
    
    /**
     * Each call counts as one launch and, on the first call, stores the first-launch time.
     */
    public static void showRateAppPrompt(ActionBarActivity context, String appName) {
        final String PREFS_NAME = "apprater";
        final String PREF_DONTSHOWAGAIN = "dontshowagain";
        final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
        final String PREF_LAUNCH_COUNT = "launch_count";

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Once the opt-out flag is true, calls return before counting.
        if (prefs.getBoolean(PREF_DONTSHOWAGAIN, false)) {
          return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(PREF_LAUNCH_COUNT, launch_count);
        Long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCH, date_firstLaunch);
        }

        // commit writes synchronously, so the count is saved before the dialog decision.
        editor.commit();   

        // Fires only on launches 10, 20, 30 and so on, and only once three days (259,200,000 ms,
        // within int range) have passed since the first launch.
        if (launch_count >= 7 && launch_count%10 == 0) {
          if (System.currentTimeMillis() >= date_firstLaunch + 
              (1000 * 60 * 60 * 24 * 3)) {
            AppDialogFragment.showAppRaterDialog(context, appName);
          }
        }
}

    /**
     * Walks depth-first, releasing children before their parent. A view that is not a ViewGroup
     * fails the cast with ClassCastException, which is caught so leaves go straight to release.
     */
    public static void recycleViews(View view)
    {
        if (view == null)
            return;
        
        try
        {
            ViewGroup vg = (ViewGroup)view;
            int childCount = vg.getChildCount();
            for(int i = 0; i < childCount; i++)
            {
                recycleViews(vg.getChildAt(i));
            }
        }
        catch(Exception ignore)
        {            
        }
        
        releaseView(view);
    }

    @SuppressWarnings("deprecation")
    private static void releaseView(View view){
        // Each release step has its own catch, so one failure does not skip the others.
        try{
            view.setBackgroundDrawable(null);
        }catch (Exception e){}
        try{
            if (view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                iv.setImageDrawable(null);
                iv.setBackgroundDrawable(null);
            }
        }catch (Exception e){}
    }
    
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setupHomeButton(PreferenceScreen screen) {
        Dialog dialog = screen.getDialog();
      
        // Does nothing before API 11, or when the screen has no dialog or the dialog has no action
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && dialog != null && dialog.getActionBar() != null) {
            dialog.getActionBar().setDisplayHomeAsUpEnabled(true);
            View homeBtn = dialog.findViewById(android.R.id.home);
            if (homeBtn != null) {
                View.OnClickListener dismissDialogClickListener = new DialogDismissListener(dialog);

                // The listener goes on the home view's grandparent when that is a LinearLayout
                // around a FrameLayout parent, else on the FrameLayout, else on the home view
                // itself.
                ViewParent parent = homeBtn.getParent();

                if ( parent instanceof FrameLayout ) {
                    ViewGroup container = (ViewGroup) parent.getParent();
                    if(container instanceof LinearLayout)
                    {
                        container.setOnClickListener(dismissDialogClickListener);
                    }
                    else
                    {
                        ((FrameLayout)parent).setOnClickListener(dismissDialogClickListener);                
                    }
                } else {
                    homeBtn.setOnClickListener(dismissDialogClickListener);
                }
            }
        }
  }
}
