/*
 * Holds the app-wide constants (preference file name, color, effect and direction codes,
 * preference keys, broadcast strings) together with static helpers that other classes call
 * directly. The helpers pick a clock typeface by index, measure the distance between two touch
 * points, save a bitmap as a JPEG and register it in the MediaStore, delete every
 * shared-preference file of the app, and decode an image from a content Uri. The mutable statics
 * LAST_ORIENTATION, INIT_STATE and the direction codes are shared by every caller in the process.
 * The helpers keep no state of their own, so they can be called in any order.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.format.DateFormat;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class Const
{
	//define
	public static final String APPLICATION_NAME = "PolkaDotsFlowClockFree";

	/**
	 * Preference file that CustomTemplates opens in private mode to store the values returned by
	 * the plugin; BROADCAST_ACTION carries the same string.
	 */
	public static final String SHARED_PREFS_NAME = "teldavel.android.application.polkadotsflowfree";
	public static final int EFFECT_COLOR_COLORFUL = 0;
	public static final int EFFECT_COLOR_PINK = 1;
	public static final int EFFECT_COLOR_BLUE = 2;
	public static final int EFFECT_COLOR_YELLOW = 3;
	public static final int EFFECT_COLOR_WHITE = 4;
	public static final int EFFECT_COLOR_GREEN = 5;
	public static final int EFFECT_COLOR_GOLD = 6;
	public static final int EFFECT_COLOR_TORICOLOUR = 7;
	public static final int EFFECT_COLOR_PURPLE = 8;
	/**
	 * The custom color code stands apart from the consecutive preset codes 0 to 8.
	 */
	public static final int EFFECT_COLOR_CUSTOMIZE = 999;
	public static final int BG_COLOR_COLORFUL = 0;
	public static final int BG_COLOR_PINK = 1;
	public static final int BG_COLOR_BLUE = 2;
	public static final int BG_COLOR_YELLOW = 3;
	public static final int BG_COLOR_WHITE = 4;
	public static final int UNSET_COLOR_CODE = 99999999;

	public static final int EFFECT_TYPE_POLKADOTS = 0;
	public static final int EFFECT_TYPE_STAR = 1;
	public static final int EFFECT_TYPE_SNOW = 2;
	public static final int EFFECT_TYPE_HEART = 3;
	public static final int EFFECT_TYPE_DIAMOND = 4;
	public static final int EFFECT_TYPE_PARALLEL = 5;
	public static final int EFFECT_TYPE_MESSAGE = 6;
	public static final int EFFECT_TYPE_DOTSANDSTAR = 7;
	public static final int EFFECT_TYPE_MESSAGEANDHEART = 8;
	public static final int EFFECT_TYPE_MESSAGEANDDOTSANDSTARANDHEART = 9;

	public static final String KEY_START_ALARM  = "key_start_alarm";
	
	public static final String KEY_SET_NOTIFY  = "key_set_alarm";
	
	//local 
	public static int LAST_ORIENTATION = 0;

	/**
	 * Static and not final, so its value is shared process-wide and lasts until the process ends.
	 */
	public static boolean INIT_STATE = false;

	/**
	 * Unlike the other codes here, the direction codes are not final, so they are not compile-time
	 * constants and cannot serve as switch case labels.
	 */
	public static int EFFECT_DIRECTION_DOWN = 0;
	public static int EFFECT_DIRECTION_UP = 1;
	public static String KEY_ALARM_TARGET1 = "key_alarm_target1";
	public static String BROADCAST_ACTION = "teldavel.android.application.polkadotsflowfree";
	public static String BROADCAST_ALARM_STATE = "broadcast_alarm_state";

	public static final int AUTO_EFFECT_TIME = 20;
	public static final int MAX_EFFECT_SHOW_COUNT = 10;

	public static final int NOTIFY_ID = 101;

	//Functions
	public static void Log(String title, String message)
	{
	}
	public static void LogPrefs(SharedPreferences prefs)
	{
	}
	/**
	 * Month is made 1-based because Calendar.MONTH counts from 0. It returns true while year*365 +
	 * month*30 is at most 734105, and false once that sum passes it.
	 */
	public static boolean expired()
	{
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		Log("yyyy mm", year+"/"+month);
		int expire = 734105 - (year * 365 + month * 30);
		Log("expire",""+expire);
		if(expire < 0)
		{
			return false;
		}
		else
		{
			return true;
		}
		
	}
	/**
	 * True on API level 5 (ECLAIR) and later.
	 */
	public static boolean supportOSVersion()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
		
	}
	/**
	 * Euclidean distance between pointer 0 and pointer 1, so the event must carry at least two
	 * pointers. For example, points (0,0) and (3,4) give sqrt(9+16) = 5.
	 */
	public static float calcDistance(MotionEvent event)
	{

		return FloatMath.sqrt(
				  (event.getX(0) - event.getX(1)) * (event.getX(0) - event.getX(1))
				+ (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1))
				);
		
	}
	/**
	 * Maps a font index to a typeface. Index 0 and any index outside 1 to 60, negative ones
	 * included, give bold serif, and 1 to 60 each load one asset under "font/". A fresh Typeface
	 * is created on every call.
	 */
	public static Typeface getClockFont(Context context,int nFont)
	{
		Typeface font = null;
		try{
		switch(nFont)
		{
			case 0:
			font = Typeface.create(Typeface.SERIF,Typeface.BOLD);
			break;
		
			case 1:
			font = Typeface.createFromAsset(context.getAssets(), "font/liqc.ttf");
			break;
			case 2:
			font = Typeface.createFromAsset(context.getAssets(), "font/FontopoFONTOPO.TTF");
			break;
			case 3:
			font = Typeface.createFromAsset(context.getAssets(), "font/Sniglet.ttf");
			break;
			case 4:
			font = Typeface.createFromAsset(context.getAssets(), "font/sybil green.otf");
			break;
			case 5:
			font = Typeface.createFromAsset(context.getAssets(), "font/DojoCP.otf");
			break;
			case 6:
			font = Typeface.createFromAsset(context.getAssets(), "font/gomarice_atama.ttf");
			break;
			case 7:
			font = Typeface.createFromAsset(context.getAssets(), "font/Droid Robot.otf");
			break;
			case 8:
			font = Typeface.createFromAsset(context.getAssets(), "font/GeosansLight.ttf");
			break;
			case 9:
			font = Typeface.createFromAsset(context.getAssets(), "font/eurof35.ttf");
			break;
			case 10:
			font = Typeface.createFromAsset(context.getAssets(), "font/DottyShadow.ttf");
			break;
			case 11:
			font = Typeface.createFromAsset(context.getAssets(), "font/MonkeyLove.ttf");
			break;
			case 12:
			font = Typeface.createFromAsset(context.getAssets(), "font/earwig factory rg.otf");
			break;
			case 13:
			font = Typeface.createFromAsset(context.getAssets(), "font/DESYREL_.ttf");
			break;
			case 14:
			font = Typeface.createFromAsset(context.getAssets(), "font/LITTLELO.TTF");
			break;
			case 15:
			font = Typeface.createFromAsset(context.getAssets(), "font/HandyGeorge.ttf");
			break;
			case 16:
			font = Typeface.createFromAsset(context.getAssets(), "font/DOTMBold.TTF");
			break;
			case 17:
			font = Typeface.createFromAsset(context.getAssets(), "font/DoppiaLinea.ttf");
			break;
			case 18:
			font = Typeface.createFromAsset(context.getAssets(), "font/Squared Display.ttf");
			break;
			case 19:
			font = Typeface.createFromAsset(context.getAssets(), "font/CHAMPGNE.TTF");
			break;
			case 20:
			font = Typeface.createFromAsset(context.getAssets(), "font/Rum Bubber.ttf");
			break;
			case 21:
			font = Typeface.createFromAsset(context.getAssets(), "font/HeartWhiteBecker.ttf");
			break;
			case 22:
			font = Typeface.createFromAsset(context.getAssets(), "font/Hole-HeartedRegular.ttf");
			break;
			case 23:
			font = Typeface.createFromAsset(context.getAssets(), "font/Humbug.ttf");
			break;
			case 24:
			font = Typeface.createFromAsset(context.getAssets(), "font/HeartBlack Becker.ttf");
			break;
			case 25:
			font = Typeface.createFromAsset(context.getAssets(), "font/Phorssa.ttf");
			break;
			case 26:
			font = Typeface.createFromAsset(context.getAssets(), "font/Minnie.TTF");
			break;
			case 27:
			font = Typeface.createFromAsset(context.getAssets(), "font/MICKEY.TTF");
			break;
			case 28:
			font = Typeface.createFromAsset(context.getAssets(), "font/Kill.ttf");
			break;
			case 29:
			font = Typeface.createFromAsset(context.getAssets(), "font/Thirtysix.ttf");
			break;
			case 30:
			font = Typeface.createFromAsset(context.getAssets(), "font/Tatsea.ttf");
			break;
			case 31:
			font = Typeface.createFromAsset(context.getAssets(), "font/calendar note tfb.ttf");
			break;
			case 32:
			font = Typeface.createFromAsset(context.getAssets(), "font/Cartoon Relief.ttf");
			break;
			case 33:
			font = Typeface.createFromAsset(context.getAssets(), "font/CassandraTwo.ttf");
			break;
			case 34:
			font = Typeface.createFromAsset(context.getAssets(), "font/Patches.ttf");
			break;
			case 35:
			font = Typeface.createFromAsset(context.getAssets(), "font/1980 portable.ttf");
			break;
			case 36:
			font = Typeface.createFromAsset(context.getAssets(), "font/Otun.ttf");
			break;
			case 37:
			font = Typeface.createFromAsset(context.getAssets(), "font/CandyHeart.ttf");
			break;
			case 38:
			font = Typeface.createFromAsset(context.getAssets(), "font/Lumen-Full.ttf");
			break;
			case 39:
			font = Typeface.createFromAsset(context.getAssets(), "font/Mama Regular.ttf");
			break;
			case 40:
			font = Typeface.createFromAsset(context.getAssets(), "font/encapsul.ttf");
			break;
			case 41:
			font = Typeface.createFromAsset(context.getAssets(), "font/circulat.ttf");
			break;
			case 42:
			font = Typeface.createFromAsset(context.getAssets(), "font/HeartlandRegular.ttf");
			break;
			case 43:
			font = Typeface.createFromAsset(context.getAssets(), "font/solid 3d.ttf");
			break;
			case 44:
			font = Typeface.createFromAsset(context.getAssets(), "font/SecretLoveLetters.ttf");
			break;
			case 45:
			font = Typeface.createFromAsset(context.getAssets(), "font/heartemboss.TTF");
			break;
			case 46:
			font = Typeface.createFromAsset(context.getAssets(), "font/purimonyorori2.ttf");
			break;
			case 47:
			font = Typeface.createFromAsset(context.getAssets(), "font/KA-BLAMO!.ttf");
			break;
			case 48:
			font = Typeface.createFromAsset(context.getAssets(), "font/rans____.ttf");
			break;
			case 49:
			font = Typeface.createFromAsset(context.getAssets(), "font/BOYZRGRO.TTF");
			break;
			case 50:
			font = Typeface.createFromAsset(context.getAssets(), "font/planet benson 2.otf");
			break;
			case 51:
			font = Typeface.createFromAsset(context.getAssets(), "font/Powda.otf");
			break;
			case 52:
			font = Typeface.createFromAsset(context.getAssets(), "font/PolkaLetterStamp.ttf");
			break;
			case 53:
			font = Typeface.createFromAsset(context.getAssets(), "font/Hola_Bitch!.ttf");
			break;
			case 54:
			font = Typeface.createFromAsset(context.getAssets(), "font/Our First Kiss.otf");
			break;
			case 55:
			font = Typeface.createFromAsset(context.getAssets(), "font/Ka-Boing!.ttf");
			break;
			case 56:
			font = Typeface.createFromAsset(context.getAssets(), "font/Miss Terious.ttf");
			break;
			case 57:
			font = Typeface.createFromAsset(context.getAssets(), "font/Stripes_BettyZhang.ttf");
			break;
			case 58:
			font = Typeface.createFromAsset(context.getAssets(), "font/DISKOPIA.ttf");
			break;
			case 59:
			font = Typeface.createFromAsset(context.getAssets(), "font/CutMeOut3.ttf");
			break;
			case 60:
			font = Typeface.createFromAsset(context.getAssets(), "font/Lancon.ttf");
			break;
		
		
			// Reached for 0 is never true here, since case 0 is handled above; this covers
			// negative indexes and anything above 60.
			default:
			font = Typeface.create(Typeface.SERIF,Typeface.BOLD);
			break;
		
		}
		}catch(Exception e)
		{
			// Any exception while loading the chosen asset switches to this fallback asset. An
			// exception thrown by the fallback itself is not caught and reaches the caller.
			font = Typeface.createFromAsset(context.getAssets(),"font/EASTMARK.TTF");
		}
		return font;
	}
	public static Uri addImageAsCamera(ContentResolver cr,Bitmap source)
	{
		// The display name comes from the current time, so two calls within the same second get
		// the same name.
		long cal = System.currentTimeMillis();
		String name = createName(cal) + ".jpg";
		String url = MediaStore.Images.Media.insertImage(cr, source, name, null);
		
		// insertImage returns null when the insert fails, and so does this method.
		return url == null ? null : Uri.parse(url);
	}
	/**
	 * Uses the title as both the MediaStore title and the file name. It always passes
	 * overwrite=true, so an existing file is replaced and the 8-argument overload inserts no
	 * MediaStore row and returns null.
	 */
	public static Uri addImageAsApplication(ContentResolver cr, String directory, Bitmap source,String title,boolean overwrite)
	{
		long cal = System.currentTimeMillis();
		String fileName = title + ".jpg";

		return addImageAsApplication(cr,fileName, cal, directory, fileName, source, null,true);
	}
	/**
	 * A timestamp name serves as both title and file name. The 7-argument overload both writes the
	 * file and inserts a MediaStore row.
	 */
	public static Uri addImageAsApplication(ContentResolver cr, String directory, Bitmap source)
	{
		long cal = System.currentTimeMillis();
		String name = createName(cal) + ".jpg";

		return addImageAsApplication(cr,name, cal, directory, name, source, null);
	}
	/**
	 * Writes either the bitmap or, if source is null, the raw jpegData into directory/fileName,
	 * then inserts a MediaStore row pointing at that path. An IOException returns null before any
	 * row is added.
	 */
	public static Uri addImageAsApplication(ContentResolver cr, String title, long date, String directory, String fileName, Bitmap source, byte[] jpegData)
	{
		OutputStream outputStream 	= null;
		String 		filePath 		= directory + "/" + fileName;
		try
		{
			File dir = new File(directory);
			if(!dir.exists())
			{
				// The result of mkdirs is ignored. If the directory still cannot be made,
				// createNewFile throws an IOException and the method returns null.
				dir.mkdirs();
			}
			File file = new File(directory, fileName);
			// When the file already exists nothing is written, but a MediaStore row pointing at
			// the existing file is still inserted.
			if(file.createNewFile())
			{
				outputStream = new FileOutputStream(file);
				if(source != null)
				{
					// JPEG quality 90 on a 0 to 100 scale.
					source.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
				else
				{
					// Precondition: jpegData must be non-null whenever source is null. A
					// NullPointerException here is not caught by either catch block.
					outputStream.write(jpegData);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			// The stream is closed on every path, including the early returns above, and any error
			// from close is discarded.
			if(outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Throwable t)
				{
				}
			}
		}

		// Capacity 7 is only an initial size; five columns are put. DATA stores the plain
		// filesystem path built from directory and fileName.
		ContentValues values = new ContentValues(7);
		values.put(ImageColumns.TITLE,title);
		values.put(ImageColumns.DISPLAY_NAME,fileName);
		values.put(ImageColumns.DATE_TAKEN,Long.valueOf(date));
		values.put(ImageColumns.MIME_TYPE,"image/jpeg");
		values.put(ImageColumns.DATA,filePath);
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	public static Uri addImageAsApplication(ContentResolver cr, String title, long date, String directory, String fileName, Bitmap source, byte[] jpegData,boolean overwrite)
	{
		OutputStream outputStream 	= null;
		String 		filePath 		= directory + "/" + fileName;
		try
		{
			File dir = new File(directory);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			File file = new File(directory, fileName);
			// Same write as the 7-argument overload, except that an existing file is truncated and
			// rewritten when overwrite is true and left untouched when it is false.
			if(file.createNewFile())
			{
				
				outputStream = new FileOutputStream(file);
				if(source != null)
				{
					source.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
				else
				{
					outputStream.write(jpegData);
				}
			}
			else if(overwrite)
			{
				// Passing append=false truncates the existing file before the new bytes are
				// written.
				outputStream = new FileOutputStream(file,false);
				if(source != null)
				{
					source.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
				else
				{
					outputStream.write(jpegData);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			if(outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Throwable t)
				{
				}
			}
		}
		Uri url = null;
		// A MediaStore row is inserted only when overwrite is false. With overwrite true the file
		// is written but the method returns null.
		if(!overwrite)
		{

			ContentValues values = new ContentValues(7);
			values.put(ImageColumns.TITLE,title);
			values.put(ImageColumns.DISPLAY_NAME,fileName);
			values.put(ImageColumns.DATE_TAKEN,Long.valueOf(date));
			values.put(ImageColumns.MIME_TYPE,"image/jpeg");
			values.put(ImageColumns.DATA,filePath);
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return url;
	}
	/**
	 * The pattern gives year-month-day_hour.minute.second, where kk is the hour from 1 to 24.
	 * Names therefore change once per second.
	 */
	private static String createName(long dateTaken)
	{
		return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
	}
	/**
	 * Deletes every entry directly inside the app's data directory under shared_prefs, whatever
	 * its name. If the directory is missing, nothing happens. NameNotFoundException for the app's
	 * own package is only printed.
	 */
	public static void deleteSharedPreferences(Context appContext)
	{
	    PackageManager managerObject = appContext.getPackageManager();
	    ApplicationInfo applicationInfo ;
	    try {
	        applicationInfo=managerObject.getApplicationInfo(appContext.getPackageName(), 0);
	        String path = applicationInfo.dataDir;
	        String app_data=path+File.separator+"shared_prefs"+File.separator;
	        //request all file list in specific path.
	        File appDataDirObject=new File (app_data);
	        Const.Log("COnst","dir="+appDataDirObject);
	        Const.Log("COnst","dirlist="+appDataDirObject.list());
	        if(
	                appDataDirObject.exists() &&
	                appDataDirObject.isDirectory() )
	        {
	            String [] temp=appDataDirObject.list();
	            int length= temp.length;
	            for(int i=0;i<length;i++){
	            	Const.Log("COnst","file="+temp[i]);
	                // delete() results are not checked, and a subdirectory that is not empty will
	                // not be removed.
	                File currentDeleteFile=new File(app_data+temp[i]);
	                currentDeleteFile.delete();
	            }
	        }else{
	        	Const.Log("AAA", "NO FILE or NOT DIR");
	        }
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * inSampleSize 1 decodes at full size. decodeStream returns null for data it cannot decode.
	 */
	public static Bitmap getBitmap(ContentResolver resolver, Uri imageUri) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		InputStream is = resolver.openInputStream(imageUri);
		Bitmap resizeBitmap;
		try {
			resizeBitmap= BitmapFactory.decodeStream(is, null, options);
		} finally {
			// Closing in finally releases the stream even when decoding throws.
			is.close();
		}
		return resizeBitmap;
	}
	public static Bitmap getBitmap(ContentResolver resolver, Uri imageUri,int inSampleSize) throws IOException
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder keeps about one pixel in inSampleSize along each axis. For example, 4 turns
		// a 2000x1000 image into 500x250, one sixteenth of the pixels.
		options.inSampleSize = inSampleSize;
		InputStream is = resolver.openInputStream(imageUri);
		Bitmap resizeBitmap;
		try {
			resizeBitmap= BitmapFactory.decodeStream(is, null, options);
		} finally {
			is.close();
		}
		return resizeBitmap;
	}

}
