/*
 * Shows the app's preference screen, stored in the shared preferences file named by
 * Const.SHARED_PREFS_NAME, with a banner ad pinned to the bottom. onCreate binds the screen to
 * that file, registers the activity as a change listener and paints the color summaries; onDestroy
 * removes the listener. Each change first repaints every color summary, then checks the changed
 * key against the free option ranges, and finally may open the gallery activity. When a pay-only
 * value is chosen, the upgrade dialog appears and the key is written back to "0".
 */
package teldavel.android.application.polkadotsflowfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Kept from onCreate so later callbacks reuse the manager that was pointed at the named
	 * preferences file.
	 */
	private PreferenceManager mPrefMan;
	/**
	 * The named preferences file; every read and reset in this class goes through it, so it must
	 * be set before any listener callback.
	 */
	private SharedPreferences mPrefs;
	
	@Override
    protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		try
		{
			this.mPrefMan = this.getPreferenceManager();
			// The file name must be set before addPreferencesFromResource, or the inflated
			// preferences would read and write the default file instead.
			this.mPrefMan.setSharedPreferencesName(Const.SHARED_PREFS_NAME);
			this.mPrefs = this.mPrefMan.getSharedPreferences();
			
			// Inflating the hierarchy must come before setCustomColors, because findPreference
			// returns nothing until the preferences exist.
			addPreferencesFromResource(R.xml.settings);
			// Registered on the same file that mPrefs reads, so onSharedPreferenceChanged fires
			// for every key edited on this screen; onDestroy undoes it.
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

			setCustomColors();

        	// Create the adView
        	AdView adView = new AdView(Settings.this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

	        // Fill width and wrap height give a banner-high strip as wide as the screen.
	        ViewGroup.LayoutParams layoutParams1 = 
	        	new LinearLayout.LayoutParams
	        		(LinearLayout.LayoutParams.FILL_PARENT,
	        		 LinearLayout.LayoutParams.WRAP_CONTENT);

	        adView.setLayoutParams(layoutParams1);
	        
	        // The wrapper fills the whole window via layoutParams0 and, with bottom gravity,
	        // pushes the banner to the bottom edge, over the preference list.
	        LinearLayout layout = new LinearLayout(Settings.this);
	        layout.addView(adView);
	        layout.setGravity(
	        		Gravity.BOTTOM
	        	);

	        ViewGroup.LayoutParams layoutParams0 = 
	        	new LinearLayout.LayoutParams
	        		(LinearLayout.LayoutParams.FILL_PARENT,
	        		 LinearLayout.LayoutParams.FILL_PARENT);

	        // addContentView adds the layer on top of the list that PreferenceActivity has already
	        // set, rather than replacing it.
	        addContentView(layout, layoutParams0);

	        // Initiate a generic request to load it with an ad
	        AdRequest request = new AdRequest();
	        adView.loadAd(request);
	        
		}
		catch(Exception e)
		{
			// Any failure during setup is logged and swallowed, so the screen may open without an
			// ad or without colored summaries.
			Const.Log("settgin error", e.toString());
		}
    }

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate, so the preferences object no longer holds this
		// activity once it is destroyed.
		getPreferenceManager().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
		
		super.onDestroy();
	}

	public void onSharedPreferenceChanged
			(SharedPreferences sharedPreferences,
			String key)
	{
		// Summaries are repainted on every change, whatever the key, so a new color shows at once
		// in its preference row.
		setCustomColors();

		// This runs before the background check below, so that check reads the stored value after
		// any reset to "0" that checkFullversion may have done.
		checkFullversion(mPrefs, key);
		
		if(key.equals("key_background_type")){
			String key_background_type = mPrefs.getString("key_background_type", "0");
			// Only the stored value "4" leads to the gallery; every other background value stays
			// on this screen.
			if(key_background_type.equals("4")){
				String className = "teldavel.android.application.polkadotsflowfree.GalleryActivity";

				// ACTION_MAIN plus an explicit class name opens that activity directly, without
				// intent resolution by category.
				Intent intent = new Intent(Intent.ACTION_MAIN);

				// The package name is everything before the last dot of the class name, giving
				// "teldavel.android.application.polkadotsflowfree" for the gallery activity.
				int pos = className.lastIndexOf('.');
				String packageName = className.substring(0, pos);
				intent.setClassName(packageName, className);

				startActivity(intent);
			}
		}
	}
	
	
	/**
	 * Builds and shows a two-button dialog whose title, message and button labels come from string
	 * resources.
	 */
	private void GetFullVersion(){
		
      	AlertDialog.Builder alertDialogBuilder = 
    		new AlertDialog.Builder(this);
      	
	    Resources res = getResources();

	    String title = res.getString(R.string.title_dialog_get_fullversion);
	    String summary = res.getString(R.string.summary_dialog_get_fullversion);
	    String btnOk = res.getString(R.string.button_get_fullversion);
	    String btnNg = res.getString(R.string.button_continue);
	    
	    alertDialogBuilder.setTitle(title);
      	alertDialogBuilder.setMessage(summary);
      	alertDialogBuilder.setIcon(R.drawable.full_version);
   	   	alertDialogBuilder.setPositiveButton(btnOk, 
    		new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog,
	        				int which) {
	        		// A market: URI asks an installed store app to search by package name; the
	        		// searched package differs from this one.
	        		Uri uri = 
	    				Uri.parse(
	    					"market://search?q=pname:teldavel.android.application.polkadotsflow");
	        		Intent it =
	        			new Intent(Intent.ACTION_VIEW, uri);
	        		try{
	        			// Started with request code 0; the result is not read anywhere in this
	        			// file.
	        			startActivityForResult(it, 0);
	        		}catch(ActivityNotFoundException e){
	        			// Thrown when no installed app handles the market scheme, so a long toast
	        			// is shown instead of a crash.
	        			Toast.makeText(Settings.this, "アクティビティが見つかりませんでした。", Toast.LENGTH_LONG).show();
	        		}
	        		
	        	}
	    	} );
	    	    
	    // The negative button has an empty handler, so pressing it only closes the dialog.
	    alertDialogBuilder.setNegativeButton(btnNg,
			new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, 
		    					int id) {
		    	}
		    } );
	    	    
	    // アラートダイアログのインスタンスを生成
	    AlertDialog alertDialog = alertDialogBuilder.create();
	    	    
	    alertDialog.show();
		
	}


	// For Pay Version
	private void checkFullversion(SharedPreferences mPrefs, String key){

		// One editor serves every branch, and each branch commits on its own. The parameter
		// shadows the field of the same name, but both are the same object when called from
		// onSharedPreferenceChanged.
		SharedPreferences.Editor editor = mPrefs.edit();
		
		
		// Font Style Check for the digital clock
        if(key.equals("key_digitalclock_font")){
    		String key_digitalclock_font = mPrefs.getString("key_digitalclock_font", "0");
    		// Font values 0 to 6 are free. For example, a stored "7" gives 7 > 6, so the dialog
    		// shows and the font goes back to "0". A non-numeric string would throw
    		// NumberFormatException out of the listener.
    		if(Integer.parseInt(key_digitalclock_font) > 6) {
    			GetFullVersion();
	        	editor.putString("key_digitalclock_font", "0");
	        	editor.commit();
    		}
        }
		
        // Font Style Check for the calendar
        if(key.equals("key_calendar_font")){
    		String key_digitalclock_font = mPrefs.getString("key_calendar_font", "0");
    		// Same rule as the clock font: calendar fonts above 6 are reset to "0".
    		if(Integer.parseInt(key_digitalclock_font) > 6) {
    			GetFullVersion();
	        	editor.putString("key_calendar_font", "0");
	        	editor.commit();
    		}
        }
        
        if(key.equals("key_clock_format")){
    		String key_toggle_format = mPrefs.getString("key_clock_format", "0");
    		// Only clock format "0" is free; for example, "1" gives 1 > 0 and is reset.
    		if(Integer.parseInt(key_toggle_format) > 0) {
    			GetFullVersion();
	        	editor.putString("key_clock_format", "0");
	        	editor.commit();
    		}
        }
        
        if(key.equals("key_date_format")){
    		String key_date_format = mPrefs.getString("key_date_format", "0");
    		// Date formats 0, 1 and 2 are free; "3" and above are reset to "0".
    		if(Integer.parseInt(key_date_format) > 2){
    			GetFullVersion();
	        	editor.putString("key_date_format", "0");
	        	editor.commit();
    		}
        }
        
        
        if(key.equals("key_background_type")){
    		String key_background_type = mPrefs.getString("key_background_type", "0");
    		// Only backgrounds 0, 1 and 7 are free. For example, "4" falls into the else branch,
    		// shows the dialog and is written back to "0".
    		if(Integer.parseInt(key_background_type) == 0 ||
    				Integer.parseInt(key_background_type) == 1 ||
    				 Integer.parseInt(key_background_type) == 7){
    		        // Free
    		}
    		else
    		{
    			GetFullVersion();
	        	editor.putString("key_background_type", "0");
	        	editor.commit();
    		}
        }
        
	}
	
	/**
	 * Repaints the summary of each color preference as bold text drawn in its stored color. A
	 * missing key reads as Color.WHITE, and Const.UNSET_COLOR_CODE is shown as white. Every entry
	 * except the first effect color and the three single-color rows also adds "OFF" to its label
	 * when unset.
	 */
	private void setCustomColors()
	{
		String summary_text = "COLOR";
		int color = 0;
		String value;

		// Custom Color #1
		color = mPrefs.getInt("key_customcolor_effect", Color.WHITE);
		value = "#1";
		SpannableString summary_text1 = new SpannableString(summary_text + " " + value);
		// Bold
		if(color == Const.UNSET_COLOR_CODE) color = Color.WHITE;
        // Both spans run from 0 to the full length, so the span flags make no visible difference
        // on this fixed summary text.
        summary_text1.setSpan(
        		new StyleSpan(Typeface.BOLD),
				0,
				summary_text1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		summary_text1.setSpan(
				new ForegroundColorSpan(color),
				0,
				summary_text1.length(),
				0);
		// The cast assumes settings.xml declares this key as a DialogPreference subclass. A
		// missing key gives null, and setSummary then throws.
		DialogPreference cc1 = (DialogPreference)findPreference("key_customcolor_effect");
		cc1.setSummary(summary_text1);

		// Custom Color #2
		color = mPrefs.getInt("key_customcolor_effect2", Color.WHITE);
		// For example, an unset effect color 2 gives "COLOR #2 OFF" in white; any other stored int
		// gives "COLOR #2" drawn in that color.
		if(color == Const.UNSET_COLOR_CODE){
			color = Color.WHITE;
			value = "#2 OFF";
			SpannableString summary_text2_off = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text2_off.setSpan(
					new StyleSpan(Typeface.BOLD), 
					0,
					summary_text2_off.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text2_off.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text2_off.length(),
					0);
			DialogPreference cc2 = (DialogPreference)findPreference("key_customcolor_effect2");
			cc2.setSummary(summary_text2_off);
		}
		else
		{
			value = "#2";
			SpannableString summary_text2 = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text2.setSpan(
					new StyleSpan(Typeface.BOLD), 
					0,
					summary_text2.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text2.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text2.length(),
					0);
			DialogPreference cc2 = (DialogPreference)findPreference("key_customcolor_effect2");
			cc2.setSummary(summary_text2);
		}
		
		// Custom Color #3
		color = mPrefs.getInt("key_customcolor_effect3", Color.WHITE);
		// Effect color 3 follows the same rule: "COLOR #3 OFF" in white when unset, otherwise
		// "COLOR #3" in its color.
		if(color == Const.UNSET_COLOR_CODE){
			color = Color.WHITE;
			value = "#3 OFF";
			SpannableString summary_text3_off = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text3_off.setSpan(
					new StyleSpan(Typeface.BOLD), 
					0,
					summary_text3_off.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text3_off.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text3_off.length(),
					0);
			DialogPreference cc3 = (DialogPreference)findPreference("key_customcolor_effect3");
			cc3.setSummary(summary_text3_off);
		}
		else
		{
			value = "#3";
			SpannableString summary_text3 = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text3.setSpan(
					new StyleSpan(Typeface.BOLD),
					0,
					summary_text3.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text3.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text3.length(),
					0);
			DialogPreference cc3 = (DialogPreference)findPreference("key_customcolor_effect3");
			cc3.setSummary(summary_text3);
		}
		
		// Custom Color #4
		color = mPrefs.getInt("key_customcolor_effect4", Color.WHITE);
		// Effect color 4 follows the same rule, with the labels "#4 OFF" and "#4".
		if(color == Const.UNSET_COLOR_CODE){
			color = Color.WHITE;
			value = "#4 OFF";
			SpannableString summary_text4_off = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text4_off.setSpan(
					new StyleSpan(Typeface.BOLD),
					0,
					summary_text4_off.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text4_off.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text4_off.length(), 
					0);
			DialogPreference cc4 = (DialogPreference)findPreference("key_customcolor_effect4");
			cc4.setSummary(summary_text4_off);
		}
		else
		{
			value = "#4";
			SpannableString summary_text4 = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text4.setSpan(
					new StyleSpan(Typeface.BOLD), 0,
					summary_text4.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text4.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text4.length(),
					0);
			DialogPreference cc4 = (DialogPreference)findPreference("key_customcolor_effect4");
			cc4.setSummary(summary_text4);
		}
		
		// Custom ColorBG & #1
		color = mPrefs.getInt("key_customcolor_background", Color.WHITE);
		// The first background color is labelled "#1" in its summary, even though it is a separate
		// preference from effect color 1.
		if(color == Const.UNSET_COLOR_CODE){
			color =	Color.WHITE;
			value = "#1 OFF";
			SpannableString summary_text5_off = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text5_off.setSpan(
					new StyleSpan(Typeface.BOLD),
					0,
					summary_text5_off.length(), 
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text5_off.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text5_off.length(),
					0);
			DialogPreference cc5 = (DialogPreference)findPreference("key_customcolor_background");
			cc5.setSummary(summary_text5_off);
		}
		else
		{
			value = "#1";
			SpannableString summary_text5 = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text5.setSpan(
					new StyleSpan(Typeface.BOLD),
					0,
					summary_text5.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text5.setSpan(new ForegroundColorSpan(color),
					0,
					summary_text5.length(), 
					0);
			DialogPreference cc5 = (DialogPreference)findPreference("key_customcolor_background");
			cc5.setSummary(summary_text5);
		}
		
		// Custom ColorBG & #2
		color = mPrefs.getInt("key_customcolor_background2", Color.WHITE);
		// The second background color follows the same pattern, with the labels "#2 OFF" and "#2".
		if(color == Const.UNSET_COLOR_CODE){
			color = Color.WHITE;
			value = "#2 OFF";
			SpannableString summary_text6_off = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text6_off.setSpan(
					new StyleSpan(Typeface.BOLD),
					0,
					summary_text6_off.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text6_off.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text6_off.length(),
					0);
			DialogPreference cc6 = (DialogPreference)findPreference("key_customcolor_background2");
			cc6.setSummary(summary_text6_off);
		}
		else
		{
			value = "#2";
			SpannableString summary_text6 = new SpannableString(summary_text + " " + value);
			// Bold
			summary_text6.setSpan(
					new StyleSpan(Typeface.BOLD),
					0,
					summary_text6.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			summary_text6.setSpan(
					new ForegroundColorSpan(color),
					0,
					summary_text6.length(),
					0);
			DialogPreference cc6 = (DialogPreference)findPreference("key_customcolor_background2");
			cc6.setSummary(summary_text6);
		}
		
		// Analog Clock Color
		color = mPrefs.getInt("key_analogclock_color1", Color.WHITE);
		// summary_text is replaced here, so the last three rows drop the "COLOR #n" form and show
		// only an on or off message.
		summary_text = "COLOR ON!";
		if(color == Const.UNSET_COLOR_CODE)
		{
			color = Color.WHITE;
			// When unset, the row shows the off message in white instead of a swatch color.
			summary_text = "COLOR OFF! >> Effect Color";
		}
		SpannableString summary_text_AC1 = new SpannableString(summary_text);
		// Bold
		summary_text_AC1.setSpan(
				new StyleSpan(Typeface.BOLD),
				0,
				summary_text_AC1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		summary_text_AC1.setSpan(
				new ForegroundColorSpan(color),
				0,
				summary_text_AC1.length(),
				0);
		DialogPreference cc_AC1 = (DialogPreference)findPreference("key_analogclock_color1");
		cc_AC1.setSummary(summary_text_AC1);
		
		// Digital Clock Color
		color = mPrefs.getInt("key_digitalclock_color1", Color.WHITE);
		// The digital clock row uses the same on and off messages as the analog clock row.
		summary_text = "COLOR ON!";
		if(color == Const.UNSET_COLOR_CODE)
		{
			color = Color.WHITE;
			summary_text = "COLOR OFF! >> Effect Color";
		}
		SpannableString summary_text_DC1 = new SpannableString(summary_text);
		// Bold
		summary_text_DC1.setSpan(
				new StyleSpan(Typeface.BOLD),
				0,
				summary_text_DC1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		summary_text_DC1.setSpan(
				new ForegroundColorSpan(color),
				0,
				summary_text_DC1.length(),
				0);
		DialogPreference cc_DC1 = (DialogPreference)findPreference("key_digitalclock_color1");
		cc_DC1.setSummary(summary_text_DC1);
		
		// Calendar Color
		color = mPrefs.getInt("key_wallcalendar_color1", Color.WHITE);
		// The calendar row follows the same pattern, keyed on key_wallcalendar_color1.
		summary_text = "COLOR ON!";
		if(color == Const.UNSET_COLOR_CODE)
		{
			color = Color.WHITE;
			summary_text = "COLOR OFF! >> Effect Color";
		}
		SpannableString summary_text_CA1 = new SpannableString(summary_text);
		// Bold
		summary_text_CA1.setSpan(
				new StyleSpan(Typeface.BOLD),
				0,
				summary_text_CA1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		summary_text_CA1.setSpan(
				new ForegroundColorSpan(color),
				0,
				summary_text_CA1.length(),
				0);
		// This is the last summary painted, so a failing lookup here leaves every earlier row
		// already updated.
		DialogPreference cc_CA1 = (DialogPreference)findPreference("key_wallcalendar_color1");
		cc_CA1.setSummary(summary_text_CA1);
	}
}
