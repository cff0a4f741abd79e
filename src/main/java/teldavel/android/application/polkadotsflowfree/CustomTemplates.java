/*
 * Hands template selection to a separate plugin app: when it is installed its activity is started
 * for a result, and otherwise a dialog offers a market search for it. The plugin returns "prefs",
 * a list of "key,value,type" strings that are written into the app's preference file. The activity
 * finishes whenever any started activity returns.
 */
package teldavel.android.application.polkadotsflowfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.util.ArrayList;

public class CustomTemplates extends PreferenceActivity {
	private static final String PLUGIN_CLASSNAME = "MainActivity";
	private static final String PLUGIN_PACKAGE = "teldavel.android.plugin.flarelivewallpapergallery";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		try
		{
			// Throws NameNotFoundException when the plugin package is not installed, which leads
			// to the market dialog.
			pm.getApplicationInfo(PLUGIN_PACKAGE,0);

			Intent intent = new Intent();
			intent.setClassName(PLUGIN_PACKAGE, PLUGIN_PACKAGE+"." + PLUGIN_CLASSNAME);
			startActivityForResult(intent,0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			confirmMarket();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resIntent) {
		super.onActivityResult(requestCode, resultCode, resIntent);
		// The plugin launch and the market launch both use request code 0, so either return
		// reaches this method and ends the activity. Preferences change only on RESULT_OK with
		// data.
		if(resultCode == RESULT_OK && resIntent != null){
			SharedPreferences mPrefs = getSharedPreferences(Const.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			ArrayList<String> prefs = resIntent.getStringArrayListExtra("prefs");


			
			// Example: the entry "size,12,Int" becomes putInt("size", 12). Because the entry is
			// split on commas, a value that contains a comma is cut at that comma.
			for(int cnt = 0; prefs != null && cnt < prefs.size(); cnt++){
				String entry = prefs.get(cnt);
				if(entry == null){
					continue;
				}
				String[] value = entry.split(",");
				// Entries with fewer than three fields or an empty key are skipped. An unknown
				// type name writes nothing.
				if(value.length < 3 || value[0].length() == 0){
					continue;
				}
				try{
					if(value[2].equals("String")){
						editor.putString(value[0], value[1]);
					}else if(value[2].equals("Int")){
						editor.putInt(value[0], Integer.parseInt(value[1]));
					}else if(value[2].equals("Boolean")){
						// Any value other than "true", ignoring case, is stored as false.
						editor.putBoolean(value[0], Boolean.parseBoolean(value[1]));
					}else if(value[2].equals("Float")){
						editor.putFloat(value[0], Float.parseFloat(value[1]));
					}else if(value[2].equals("Long")){
						editor.putLong(value[0], Long.parseLong(value[1]));
					}
				}catch(NumberFormatException e){
					// A number that does not parse skips only that entry; the entries before and
					// after it are still applied.
					continue;
				}

			}
			// commit writes all the collected entries in one synchronous step.
			editor.commit();
		}
		Const.Log("CustomTempates", "onActivityResult:"+resultCode);
		finish();
	}
	private void confirmMarket() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		Resources res = getResources();
		String title = res.getString(R.string.title_get_custom_temaplate_from_market_dialog);
		String summary = res.getString(R.string.summary_get_custom_temaplate_from_market_dialog);


		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(summary);
		//ボタンのリスナー設定
		alertDialogBuilder.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://search?q=pname:"+PLUGIN_PACKAGE);
				Intent installIntent = new Intent(Intent.ACTION_VIEW, uri);

				try{
					// If no app handles the market URI, a toast is shown and the activity stays
					// open, since onActivityResult is not reached.
					startActivityForResult(installIntent,0);
				}catch(ActivityNotFoundException e){
					Toast.makeText(CustomTemplates.this, "アクティビティが見つかりませんでした。", Toast.LENGTH_LONG).show();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(
				"Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the activity without changing any preference.
						finish();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}
}
