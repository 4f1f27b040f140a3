/*
 * Shows one of several modal dialogs inside a support DialogFragment, choosing the layout, title,
 * text and buttons from an integer dialogId stored in the fragment's arguments. The static show
 * methods build the argument Bundle and remove any fragment already tagged "dialog" before showing
 * the new one. onCreate copies the arguments into fields, onCreateView inflates and wires the
 * matching layout, and onResume sets the left title icon. Button behaviour lives in separate
 * listener classes that hold this fragment and read its fields or its Dialog. The static
 * dateTimeCallback is shared by every instance and is cleared whenever any instance stops.
 */
package dk.ixmerex.android.util.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.DateTimePicker;
import dk.ixmerex.android.util.DrawableResources;
import dk.ixmerex.android.util.LayoutResources;
import dk.ixmerex.android.util.StringResourceIds;
import dk.ixmerex.android.util.ViewIdResources;

import java.util.Calendar;

/**
 * Fields are filled only in onCreate from the arguments Bundle, so a new instance needs
 * setArguments before it is added. Keys not put in the Bundle leave the String fields null and
 * dialogId zero.
 */
public class AppDialogFragment extends DialogFragment{

	/**
	 * Selects the layout and setup step in onCreateView and the icon in onResume. A value outside
	 * 1 to 5 inflates nothing, and onCreateView then returns null.
	 */
	int dialogId;
	String appName;
	/**
	 * Filled only for dialogId 2. newestVersion goes into the header text, and currentVersion is
	 * the value UpdateSkipClickListener saves.
	 */
	String newestVersion, currentVersion;
	/**
	 * Passed by UpdateNowClickListener to AppUpdater.startUpdate.
	 */
	String directDownloadLink;
	/**
	 * Formatted into the body text of dialogId 1.
	 */
	String benefits;
	/**
	 * Package opened in the app store by NagYesClickListener.
	 */
	String packageName;
	/**
	 * Used for dialogId 4 as the dialog title.
	 */
	String title;
	/**
	 * Path under the app's assets that is loaded into the WebView for dialogId 4.
	 */
	String assetName;
	
	/**
	 * Static, so one receiver serves all instances. DateTimeSetClickListener reads it, and onStop
	 * sets it to null, so it stays null after any instance stops until it is assigned again.
	 */
	static DateTimeCallback dateTimeCallback;
	
	/**
	 * Shows the dialog with id 2. The four strings travel in the arguments Bundle, so they survive
	 * the fragment being recreated.
	 */
	public static void showNewVersionDialog(FragmentActivity activity, String appName, String newestVersion, String currentVersion, String directDownloadLink){
		
		
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// Finds any fragment already shown under the shared tag "dialog" and removes it in the
		// same transaction, so this dialog replaces the earlier one instead of stacking on top of
		// it.
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		AppDialogFragment dialog  = new AppDialogFragment();
		final Bundle args = new Bundle();
		args.putInt("dialogId",2);
		args.putString("appName",appName);
		args.putString("newestVersion",newestVersion);
		args.putString("currentVersion",currentVersion);
		args.putString("directDownloadLink",directDownloadLink);
		dialog.setArguments(args);
		// show(ft, tag) adds the fragment under the tag "dialog" and commits the transaction,
		// which includes the removal above.
		dialog.show(ft, "dialog");
	}  
		
	/**
	 * Shows dialogId 3 with only appName in the Bundle, so the version and link fields stay null.
	 */
	public static void showAppRaterDialog(FragmentActivity activity, String appName){
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		AppDialogFragment dialog  = new AppDialogFragment();
		final Bundle args = new Bundle();
		args.putInt("dialogId",3);
		args.putString("appName",appName);
		dialog.setArguments(args);
		dialog.show(ft, "dialog");	
		
	}
	
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // getArguments() is dereferenced directly, so the fragment must have been given a
	        // Bundle.
	        dialogId = getArguments().getInt("dialogId");
	        appName = getArguments().getString("appName");
	        newestVersion = getArguments().getString("newestVersion");
	        currentVersion = getArguments().getString("currentVersion");
	        directDownloadLink = getArguments().getString("directDownloadLink");
	        
	        benefits = getArguments().getString("benefits");
	        packageName = getArguments().getString("packageName");
	        
	        title = getArguments().getString("title");
	        assetName = getArguments().getString("assetName");
	    }
	   
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {	  
		  	// requestWindowFeature has to run before the dialog's content is set, which is why it
		  	// comes first here. The icon drawable itself is only set later, in onResume.
		  	getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
	        View v = null;
	        // dialog ids: 1 nag, 2 new version, 3 app rater, 4 info page, 5 date/time picker
	        switch (dialogId){
	        // dialogIds 1 to 3 share the same three-button layout and differ only in title and
	        // setup method.
	        case 1:
	        	v = inflater.inflate(LayoutResources.dialog_custom_height, container, false);
	        	getDialog().setTitle(getActivity().getString(StringResourceIds.nag_title));
	        	setupNagDialog(v);
	        	break; 
	        case 2:
	        	v = inflater.inflate(LayoutResources.dialog_custom_height, container, false);
	        	getDialog().setTitle(getActivity().getString(StringResourceIds.new_version_title));
	        	setupVersionCheck(v);
	        	break;
	        case 3:
	        	v = inflater.inflate(LayoutResources.dialog_custom_height, container, false);
	        	getDialog().setTitle(getActivity().getString(StringResourceIds.apprater_title));
	        	setupAppRater(v);
	        	break;
	        case 4:
	        	// With no assetName nothing is inflated and null is returned, so the dialog has no
	        	// content view.
	        	if (assetName!=null){
	        	v = inflater.inflate(LayoutResources.dialog_webview, container, false);
	        	getDialog().setTitle(title);
	        	setupWebView(v);
	        	}
	        	break;
	        case 5:
	        	v = inflater.inflate(LayoutResources.date_time_dialog, container, false);
	        	// Dialog.setTitle accepts a string resource id directly here, whereas the other
	        	// cases resolve the string through the activity first.
	        	getDialog().setTitle(StringResourceIds.select_datetime);
	        	// Passing 0 makes the picker start at the current date and time.
	        	setupDateTimePicker(v,0);
	        	break;
	        }
	        
	        return v;
	   }
	   
	   @Override
	   public void onResume(){
	   	    super.onResume();
	        // Drawables are set only for ids 1 to 4, so dialogId 5 gets no left icon.
	        if (dialogId==1) getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, getResources().getDrawable(DrawableResources.ic_padlock));
	        else if (dialogId==2) getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, getResources().getDrawable(DrawableResources.ic_bell));
	        else if (dialogId==3) getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, getResources().getDrawable(DrawableResources.ic_smiley));
	        else if (dialogId==4) getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, getResources().getDrawable(DrawableResources.ic_info));
	   }
	   
	   @Override
	   public void onStop(){
		   // Clearing before super.onStop drops the static reference to the receiver, so it is not
		   // kept after the dialog leaves the screen.
		   dateTimeCallback=null;
		   super.onStop();
	   }
	   
	   /**
	    * One editor on the "apprater" preferences is shared by the rate-now and never listeners,
	    * and each of them commits its own change. The CommitPrefEdits suppression covers creating
	    * the editor here without committing it.
	    */
	   @SuppressLint("CommitPrefEdits")
	   private void setupAppRater(View view){		
	    	final SharedPreferences.Editor editor = getActivity().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();		
			final TextView header = (TextView)view.findViewById(ViewIdResources.txt_header);
			// apprater_header and apprater_text are format strings that take appName as their
			// argument.
			header.setText(String.format(getActivity().getString(StringResourceIds.apprater_header), appName));

			final TextView body = (TextView)view.findViewById(ViewIdResources.txt_body);
			body.setText(String.format(getActivity().getString(StringResourceIds.apprater_text), appName));

			Button leftButton = (Button) view.findViewById(ViewIdResources.btn_left);
			Button middleButton = (Button) view.findViewById(ViewIdResources.btn_middle);
			Button rightButton = (Button) view.findViewById(ViewIdResources.btn_right);		
			
			// The left button rates now, the middle one dismisses without saving anything, and the
			// right one stores the never-show flag.
			leftButton.setText(StringResourceIds.rate_now);
			leftButton.setOnClickListener(new RateNowClickListener(this,editor));
		
			middleButton.setText(StringResourceIds.later);
			middleButton.setOnClickListener(new DismissClickListener(this));

			rightButton.setText(StringResourceIds.never);
			rightButton.setOnClickListener(new RaterNeverClickListener(this,editor));
			
			
			
	    }
	    
	    @SuppressLint("CommitPrefEdits")
		private void setupVersionCheck(View view){
	    	
	    	// Any exception while filling the view is logged and swallowed, leaving the inflated
	    	// layout partly set up rather than failing onCreateView.
	    	try {
	    		// Editor on the "versionCheck" preferences, used only by UpdateSkipClickListener
	    		// to save the current version.
	    		final SharedPreferences.Editor editor = getActivity().getSharedPreferences("versionCheck", Context.MODE_PRIVATE).edit();			
				final TextView header = (TextView)view.findViewById(ViewIdResources.txt_header);
				// The header is formatted with newestVersion, while the body below is formatted
				// with appName.
				header.setText(String.format(getActivity().getString(StringResourceIds.new_version_header), newestVersion));

				final TextView body = (TextView)view.findViewById(ViewIdResources.txt_body);
				body.setText(String.format(getActivity().getString(StringResourceIds.new_version_text), appName));

				Button leftButton = (Button) view.findViewById(ViewIdResources.btn_left);
				Button middleButton = (Button) view.findViewById(ViewIdResources.btn_middle);
				Button rightButton = (Button) view.findViewById(ViewIdResources.btn_right);		
				
				leftButton.setText(getActivity().getString(StringResourceIds.yes));
				leftButton.setOnClickListener(new UpdateNowClickListener(this));
			
				middleButton.setText(getActivity().getString(StringResourceIds.later));
				middleButton.setOnClickListener(new DismissClickListener(this));

				rightButton.setText(getActivity().getString(StringResourceIds.never));
				rightButton.setOnClickListener(new UpdateSkipClickListener(this,editor));
				
	    	} catch (Exception e){
	    		AppLog.error("UtilDialogFragment", "Error showing update dialog",e);
	    	}
	    	
	    }
	    
	    
	    /**
	     * Sets up dialogId 1: the header comes from a fixed string and the body has benefits
	     * formatted in. Hiding the middle button leaves only the accept and decline actions.
	     */
	    private void setupNagDialog(View view){
	    	
	    	final TextView header = (TextView)view.findViewById(ViewIdResources.txt_header);
			header.setText(StringResourceIds.nag_header);
			final TextView body = (TextView)view.findViewById(ViewIdResources.txt_body);
			body.setText(String.format(getActivity().getString(StringResourceIds.nag_text), benefits));


			Button leftButton = (Button) view.findViewById(ViewIdResources.btn_left);
			Button middleButton = (Button) view.findViewById(ViewIdResources.btn_middle);
			Button rightButton = (Button) view.findViewById(ViewIdResources.btn_right);		
			
			leftButton.setText(StringResourceIds.yes_please);
			leftButton.setOnClickListener(new NagYesClickListener(this));
		
			// GONE rather than INVISIBLE, so the hidden button takes no space in the row.
			middleButton.setVisibility(View.GONE);

			rightButton.setText(StringResourceIds.no_thanks);
			rightButton.setOnClickListener(new DismissClickListener(this));
	    }
	    
	    /**
	     * Loads a page from the app's assets into the WebView for dialogId 4 and wires the dismiss
	     * button.
	     */
	    private void setupWebView(View view){
	    	WebView webView = (WebView)view.findViewById(ViewIdResources.webview);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.loadUrl("file:///android_asset/" + assetName);
			
			Button buttonDismiss = (Button) view.findViewById(ViewIdResources.btn_dismiss);
			buttonDismiss.setOnClickListener(new WebViewDismissClickListener(this));
			
		}
	    
	    
	    /**
	     * Fills the picker's date and time from a millisecond timestamp, or from the current time
	     * when the value is zero or negative. It then picks the 12- or 24-hour display from the
	     * system setting.
	     */
	    private void setupDateTimePicker(View view, long selectedDateTime){

			final DateTimePicker dateTimePicker = (DateTimePicker) view.findViewById(ViewIdResources.DateTimePicker);

			Calendar date = Calendar.getInstance();
			// For example, 0 keeps the current time that Calendar.getInstance gives, while a
			// positive value replaces it.
			if (selectedDateTime>0) date.setTimeInMillis(selectedDateTime);
			// Calendar.MONTH is zero-based and is passed on unchanged.
			dateTimePicker.updateDate(date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH));
			dateTimePicker.updateTime(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));

			
			String timeString = Settings.System.getString(getActivity().getContentResolver(), Settings.System.TIME_12_24);
		    // A null or "12" setting gives a 12-hour view, and any other value, such as "24",
		    // gives a 24-hour view.
		    boolean use24HourFormat = timeString!=null && !timeString.equals("12");
			
		    
		    Button btnSet = (Button)view.findViewById(ViewIdResources.SetDateTime);
			Button btnCancel = (Button)view.findViewById(ViewIdResources.CancelDialog);
			Button btnReset = (Button)view.findViewById(ViewIdResources.ResetDateTime);

			// Hiding the reset button leaves only the set and cancel buttons visible.
			btnReset.setVisibility(View.GONE);
			
			btnSet.setOnClickListener(new DateTimeSetClickListener(this, dateTimePicker));
			
			btnCancel.setOnClickListener(new CancelClickListener(this));

			btnReset.setOnClickListener(new ResetDateTimeClickListener(this,dateTimePicker));

			// The hour format is applied after the date and time have been set.
			dateTimePicker.setIs24HourView(use24HourFormat);
			
		}
	    
}
