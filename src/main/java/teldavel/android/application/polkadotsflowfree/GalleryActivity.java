/*
 * Lets the user pick an image from any app that offers image content, passes it to the crop
 * action, and saves the cropped result as the background image setting. onCreate reads the display
 * size and builds a time-stamped output path, then starts the picker. onActivityResult handles the
 * picker reply by starting the crop with that path as its output. It handles the crop reply by
 * storing a file URI string, and it finishes the activity in every case except the picker branch.
 * mImagePath and the display size are set only in onCreate, so both result branches depend on it
 * having run first.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Calendar;

public class GalleryActivity extends PreferenceActivity {
	
	// IMAGE DEFINE
	private static final int PICKUP_GALLERY = 0;
	/**
	 * Evaluates to 1, distinct from PICKUP_GALLERY's 0, so onActivityResult can tell the two
	 * replies apart.
	 */
	private static final int CROP_IMAGE = PICKUP_GALLERY + 1;
	
	/**
	 * Looks like external storage plus /PolkaDotsFlowClockFree/wallpaper<millis>.jpg; the
	 * millisecond stamp gives each run its own file name.
	 */
	private String mImagePath;
	
	private Display mDisplay;
	private int mDisplayWidth;
	private int mDisplayHeight;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
		
		// Image Crop
    	File file = new File(Environment.getExternalStorageDirectory(),
    						 "PolkaDotsFlowClockFree");
    	// The folder is created only when missing, so the crop's output file has a parent
    	// directory.
    	if(!file.exists()) {
    		file.mkdir();
    	}
		mImagePath = Environment.getExternalStorageDirectory()
				    + "/PolkaDotsFlowClockFree/wallpaper"
				    + Calendar.getInstance().getTimeInMillis() + ".jpg";
		
		// Gallery ACTION START
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, PICKUP_GALLERY);
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
									Intent resIntent) {
		super.onActivityResult(requestCode, resultCode, resIntent);
		
		// A reply with a null intent, such as a cancelled pick, skips both branches and finishes
		// in the final else.
		if(requestCode == PICKUP_GALLERY && resIntent != null) {
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        File file = new File(mImagePath);
	        intent.setData(resIntent.getData());
	        // For a 480x800 portrait display, the crop asks for 960x800 output with a 960:800
	        // aspect, so the image is twice the screen width.
	        intent.putExtra("outputX", mDisplayWidth*2);
	        intent.putExtra("outputY", mDisplayHeight);
	        intent.putExtra("aspectX", mDisplayWidth*2);
	        intent.putExtra("aspectY", mDisplayHeight);
	        intent.putExtra("scale", true);
	        // The crop writes its output to the same path that the CROP_IMAGE branch falls back
	        // to.
	        intent.putExtra("output", Uri.parse("file://" + file.getAbsolutePath()));
	        startActivityForResult(intent, CROP_IMAGE) ;
		} else if(requestCode == CROP_IMAGE && resIntent != null) {
			
			// A non-OK crop result saves nothing, but the activity still finishes below.
			if(resultCode == RESULT_OK) {
				try {
					String uriString= "file://" + mImagePath;
					// The stored value comes from the reply's action string; with no action, the
					// crop's output file given above is stored.
					if(resIntent.getAction() != null) {
				        Uri croppedImageUri = Uri.parse(resIntent.getAction());
				        uriString = croppedImageUri.toString();
					}
				
	
			        Context context = getApplicationContext();
			        SharedPreferences prefs
			           =  context.getSharedPreferences(Const.SHARED_PREFS_NAME,
			        								   MODE_PRIVATE);
			        SharedPreferences.Editor editor = prefs.edit();
			        
			        editor.putString("key_background_image", uriString);
			        editor.commit();
				} catch(Exception ex) {
					// Any failure while parsing or saving is only logged, and the activity still
					// finishes afterwards.
					Const.Log("croppedImageUri err 200", ex.toString());
				}
			}
			finish();
		} else {
			finish();
		}
	}
}
