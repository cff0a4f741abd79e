/*
 * Runs a full-screen activity whose surface view drives a LivePaint renderer from preferences,
 * sensor readings, touches and broadcasts. onCreate stacks the drawing view, a settings button and
 * a bottom banner ad in one FrameLayout. The inner DrawSurfaceView creates LivePaint on its first
 * surfaceCreated, replays every stored preference into it, then pushes single keys as they change.
 * The activity forwards onPause, onResume and onDestroy to the view, which unregisters sensors and
 * pauses, resumes or stops painting. The settings button's visibility is itself a preference, so
 * the view reaches back into the activity's button field.
 */
package teldavel.android.application.polkadotsflowfree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

public class Main extends Activity  {
	/**
	 * These ids are both the item ids added in onCreateOptionsMenu and the switch labels in
	 * onOptionsItemSelected, so they must stay distinct.
	 */
	public static final int MENU_PREF = 0;
	public static final int MENU_FULL  = 1;
	
	private SharedPreferences mPrefs;
	
	DrawSurfaceView mView;
	LivePaint mLivePaint = null;
	
	Button mBtnSetting;
	
	/**
	 * Shorthand layout sizes: WC sizes a child to its content, FP makes the ad fill the parent's
	 * width.
	 */
	private int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int FP = LinearLayout.LayoutParams.FILL_PARENT;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		
		// requestWindowFeature has to run before setContentView below, otherwise Android throws
		// when the feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// A FrameLayout draws children in the order they are added, so the surface view goes first
		// and the button and ad layout are stacked on top of it.
		FrameLayout flFrameLayout = new FrameLayout(this);

		mBtnSetting = new Button(this);
		mBtnSetting.setBackgroundResource(R.drawable.btn_setting);
		FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(WC, WC);
		// RIGHT with no vertical gravity puts the button in the top-right corner, inset 10 pixels
		// on every side.
		btnParams.gravity = Gravity.RIGHT;
		btnParams.setMargins(10, 10, 10, 10);
				
		mBtnSetting.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				try{
					Intent intent = new Intent(Main.this , teldavel.android.application.polkadotsflowfree.Settings.class);
					startActivity(intent);
				}catch(ActivityNotFoundException e)
				{
					// Shown only if the Settings activity cannot be resolved.
					Toast.makeText(Main.this, "アクティビティが見つかりませんでした。" , Toast.LENGTH_LONG).show();
				}
			}});
		
		//Create a DrawSurfaceView
		mView  = new DrawSurfaceView(this);
		
		// The view's constructor has already read preferences and registered listeners, but
		// LivePaint does not exist until the surface is created.
		flFrameLayout.addView(mView, new ViewGroup.LayoutParams(WC, WC));
		flFrameLayout.addView(mBtnSetting, btnParams);		
		
		//広告
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		ViewGroup.LayoutParams adViewParams = new FrameLayout.LayoutParams(FP, WC);
		adView.setLayoutParams(adViewParams);
        adView.setGravity(Gravity.BOTTOM);
        
        // A transparent LinearLayout with bottom gravity, added to the frame without explicit
        // params, fills it so the banner sits at the bottom while everything above stays visible.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(0x00000000);
        linearLayout.setGravity(Gravity.BOTTOM);
        flFrameLayout.addView(linearLayout);
		linearLayout.addView(adView);
		setContentView(flFrameLayout);
		
		// The ad is requested only after the content view is set.
		AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        Const.Log("Main", "onCreate");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwarding the pause unregisters both sensors and pauses painting while the activity is
		// hidden.
		mView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mView.onResume();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		System.gc();
		
		// Stops painting and unregisters the alarm receiver and preference listener that the view
		// registered in its constructor.
		mView.onDestroy();
		Const.Log("Main", "onDestroy");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_PREF, Menu.NONE, R.string.title_menu_preference).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_FULL, Menu.NONE, R.string.title_menu_fullversion).setIcon(android.R.drawable.ic_menu_info_details);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // true marks the item as handled; unknown ids fall to default and return false so the
	    // framework can process them.
	    boolean result = true;
	    switch (item.getItemId()) 
	    {
	    	case MENU_PREF:
	    	{
	    	    Intent intent = new Intent(Main.this, teldavel.android.application.polkadotsflowfree.Settings.class);
	    	    startActivity(intent);
	    	    break;
	    	}
	    	
	    	case MENU_FULL:
	    	{
	    	    // Opens the store page of the full version.
	    	    Uri uri = Uri.parse("market://details?id=teldavel.android.application.polkadotsflow"); 
	    	    // Starting this fails with ActivityNotFoundException when no installed app handles
	    	    // the market scheme, which shows the toast instead.
	    	    Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
	    	    try{
	    	        startActivity(intent); 
	    	    }catch(ActivityNotFoundException e){
	    	        Toast.makeText(Main.this, "アクティビティが見つかりませんでした。" , Toast.LENGTH_LONG).show();
	    	    }

	    	    break;
	    	}
	    	
	        default: 
	        {
	            result = false;
	            break;
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * Listens for holder callbacks, sensor events, preference changes and gestures in one object,
	 * and funnels each into mLivePaint.
	 */
	class DrawSurfaceView extends SurfaceView implements 
														Callback,
														SensorEventListener, 
														SharedPreferences.OnSharedPreferenceChangeListener,
														OnGestureListener,
														OnDoubleTapListener  
	{
		/**
		 * Null until the first surfaceCreated; the receiver, sensor and lifecycle methods check
		 * for that null.
		 */
		LivePaint mLivePaint;
		/**
		 * Handles Const.BROADCAST_ACTION; the extra defaults to true, so a broadcast without it
		 * starts the alarm.
		 */
		private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if( mLivePaint != null ){
					if( intent.getBooleanExtra(Const.BROADCAST_ALARM_STATE, true) ){
						mLivePaint.startAlarm();
					}else{
						mLivePaint.stopAlarm();
					}
				}
			}
		};	
		private GestureDetector mGesture = null;		
		/**
		 * Comma-terminated list of effect ids rebuilt whenever a key containing key_effect_
		 * changes.
		 */
		private String mEffectTypes = "";
		/**
		 * Mirrors key_effect_orientation_on and gates whether accelerometer tilt reaches
		 * LivePaint.
		 */
		private boolean mSetEffectWithScreenOrientation = false;
		private SensorManager mSensorManager;
		private Sensor mOrientationSensor;
		private Sensor mAccelerometerSensor;
		 
		private SurfaceHolder mHolder;
		private SharedPreferences mPrefs;
		
		public DrawSurfaceView(Context context)
		{
			super(context);

			// View has no getSharedPreferences, so this and the later getSystemService and
			// registerReceiver calls resolve to the enclosing Main activity.
			mPrefs = getSharedPreferences(Const.SHARED_PREFS_NAME,Context.MODE_PRIVATE );
			mPrefs.registerOnSharedPreferenceChangeListener(this);
	
			mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	
		    // Only the first sensor of each type is used; an empty list leaves the field null and
		    // registers nothing, and orientation events are ignored in onSensorChanged.
		    List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		    if(sensors.size()>0) {
			    mOrientationSensor = sensors.get(0);
			    mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		    
		    sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		    if(sensors.size()>0) {
			    mAccelerometerSensor = sensors.get(0);
			    mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		    
		    // Because this object also implements OnDoubleTapListener, the detector picks it up
		    // for double-tap callbacks as well.
		    mGesture = new GestureDetector(this);

			mHolder = getHolder();
		    mHolder.addCallback(this);
		    
		    // A null key means apply every setting; mLivePaint is still null here, so the try
		    // block stops at its first call and only the button visibility, handled outside the
		    // try, takes effect until surfaceCreated replays everything.
		    onSharedPreferenceChanged(mPrefs, null);
		    
		    IntentFilter iFilterAlarmStart = new IntentFilter();
	        iFilterAlarmStart.addAction(Const.BROADCAST_ACTION);
	        // Registered on the activity's context and unregistered in onDestroy.
	        registerReceiver(mReceiver, iFilterAlarmStart);

	        Const.Log("Main", "DrawSurfaceView");
		}

		@Override 
		public boolean onTouchEvent(MotionEvent event) 
		{
			// The default result is ignored; returning true keeps the view receiving the rest of
			// each gesture, which goes to LivePaint first and then to the detector.
			super.onTouchEvent(event);
			
			mLivePaint.doTouchEvent(event);
			mGesture.onTouchEvent(event);
			
			return true;
		}

		public void onPause() 
		{
			// A single unregister call drops both the orientation and accelerometer registrations.
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(this);
			}
			if (mLivePaint != null) {
				mLivePaint.pausePainting();
			}
		}
		
		public void onResume() 
		{
			// The manager is set in the constructor, so this re-registration runs whenever a
			// sensor service was found.
			if (mSensorManager != null) 
			{
				mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			    List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			    if(sensors.size()>0) {
				    mOrientationSensor = sensors.get(0);
				    mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
				}

			    sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			    if(sensors.size()>0) {
				    mAccelerometerSensor = sensors.get(0);
				    mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
			if (mLivePaint != null) 
			{
				mLivePaint.resumePainting();
			}
		}
		
		public void onDestroy() 
		{
			if (mLivePaint != null) 
			{
				mLivePaint.stopPainting();
			}
			
			if( mReceiver != null )
				unregisterReceiver(mReceiver);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{			
			// Stores the orientation at each surface change; on the next surface creation
			// setCorrectPosition compares the then-current orientation against this value.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("key_screen_orientation", getResources().getConfiguration().orientation);
			editor.commit();
			
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			
			// Android calls surfaceChanged at least once after surfaceCreated, so LivePaint
			// normally exists here and receives the real size.
			if (mLivePaint != null) 
			{
				mLivePaint.setSurfaceSize(width, height);		
				Const.Log("Main", "onSurfaceChanged");
			}
			
			System.gc();
			
			Const.Log("Main", "onSurfaceChanged width=" + width + " height = " + height);
		}
		
		 /** 画面の向きが変わったときの補正
		  * 
		  */
		public void setCorrectPosition()
		{
			// With nothing saved yet the default is portrait, so a first start in landscape
			// compares portrait with landscape and calls setPortToLand.
			int orienSaved   = mPrefs.getInt("key_screen_orientation", Configuration.ORIENTATION_PORTRAIT);
			int orienCurrent = getResources().getConfiguration().orientation;
			
			if( orienSaved != orienCurrent )
			{
				if( orienCurrent == Configuration.ORIENTATION_PORTRAIT )
				{
					 mLivePaint.setLandToPort();
				}
				else
				{
					 mLivePaint.setPortToLand();
				}
			}
		}
		
		public void surfaceCreated(SurfaceHolder holder) 
		{
			Const.Log("Main", "onSurfaceCreated");
			// LivePaint is built only once per view with this first holder; later surfaceCreated
			// calls reuse it and only resume painting.
			if (mLivePaint == null) 
			{
				Const.Log("Main", "onSurfaceCreated");
				mLivePaint = new LivePaint(holder, getApplicationContext(), mPrefs);
				mLivePaint.start();
				
				// The real size arrives afterwards through surfaceChanged.
				mLivePaint.setSurfaceSize(0, 0);		
				
				// Must run before surfaceChanged overwrites key_screen_orientation, so it still
				// sees the orientation stored by the previous surface.
				setCorrectPosition();
			}
			
			if( mLivePaint != null ){
				mLivePaint.resumePainting();
				Const.Log("Main", "onSurfaceCreated Resume");
			}
			
			// Replays every preference now that LivePaint exists.
			onSharedPreferenceChanged(mPrefs, null);
		}

		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			Const.Log("Main", "surfaceDestroyed");
		}

		/**
		 * Each block runs when key is null (replay all) or names its own key; list preferences are
		 * stored as strings and parsed with Integer.parseInt, and any exception is logged and
		 * skips every later step in the try, including setPrefParams and shadowing.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)  
		{	
			System.gc();
			System.gc();
			System.gc();
						
			try
			{
				//時計の表示/非表示
				if( key == null || ( key != null && key.equals("key_showclock") ) )
				{
					boolean showclock = prefs.getBoolean("key_showclock", true);
					mLivePaint.setShowClock(showclock);		
				}
				
				//デジタル時計のフォーマット
				if( key == null || ( key != null && key.equals("key_clock_format") ) )
				{
					String strClockFormat = prefs.getString("key_clock_format", "0");
					mLivePaint.setClockFormat(Integer.parseInt(strClockFormat));		
				}
				
				//アナログ時計のフォーマット
				if( key == null || ( key != null && key.equals("key_analogclock_format") ) )
				{
					String strAnalogClockFormat = prefs.getString("key_analogclock_format", "0");
					mLivePaint.setAnalogClockFormat(Integer.parseInt(strAnalogClockFormat));		
				}				
				
				//日付の表示/非表示
				if( key == null || ( key != null && key.equals("key_showdate") ) )
				{
					boolean showdate = prefs.getBoolean("key_showdate", true);
					mLivePaint.setShowDate(showdate);		
				}
				
				//時計のフォント
				if( key == null || ( key != null && key.equals("key_digitalclock_font") ) )
				{
					String strFontType = prefs.getString("key_digitalclock_font", "0");
					mLivePaint.setClockFont(Integer.parseInt(strFontType));		
				}
				
				//日付のフォーマット
				if( key == null || ( key != null && key.equals("key_date_format") ) )
				{
					String strDateFormat = prefs.getString("key_date_format", "0");
					mLivePaint.setDateFormat(Integer.parseInt(strDateFormat));		
				}			
	
				//アナログ時計の表示/非表示
				if( key == null || ( key != null && key.equals("key_showanalogclock") ) )
				{
					boolean showclock = prefs.getBoolean("key_showanalogclock", false);
					mLivePaint.setShowAnalogClock(showclock);		
				}
				
				//自動エフェクトの表示/非表示						
				if( key == null || ( key != null && key.equals("key_autoeffect") ) )
				{
					boolean showclock = prefs.getBoolean("key_autoeffect", true);
					mLivePaint.setShowAutoEffect(showclock);		
				}
				
				//色の変更
				if( key == null || ( key != null && key.equals("key_colorlist") ) )
				{
					String strSelectColor = prefs.getString("key_colorlist", "0");
					mLivePaint.setEffectStyle(Integer.parseInt(strSelectColor));		
				}
				
				//エフェクト方向の変更
				if( key == null || ( key != null && key.equals("key_directionlist") ) )
				{
					String strEffectDirection = prefs.getString("key_directionlist", "0");
					mLivePaint.setEffectDirection(Integer.parseInt(strEffectDirection));		
				}
				
				//(水玉)サイズの変更
				if( key == null || ( key != null && key.equals("key_circlesizelist") ) )
				{
					String strEffectSize = prefs.getString("key_circlesizelist", "20");
					mLivePaint.setEffectSize(Integer.parseInt(strEffectSize));		
				}

				//エフェクト種別の変更
				if( key == null || ( key != null && key.equals("key_effecttypelist") ) )
				{
					String strEffectType = prefs.getString("key_effecttypelist", "0");
					mLivePaint.setEffectType( Integer.parseInt(strEffectType) );		
				}

				//(水玉)個数の変更
				if( key == null || ( key != null && key.equals("key_numberofdotslist") ) )
				{
					String strEffectUnit = prefs.getString("key_numberofdotslist", "1");
					mLivePaint.setEffectUnit(Integer.parseInt(strEffectUnit));		
				}
				
				//背景の変更
					if( key == null || ( key != null && key.contains("back") ) )
					{
						mLivePaint.setBgColor(key);								
					}
					
				//エフェクトテキストの変更
				if( key == null || ( key != null && key.equals("key_effecttext") ) )
				{
					String strEffectText = prefs.getString("key_effecttext", "");
					mLivePaint.setEffectText(strEffectText);		
				}
				
				//エフェクト(各種)の変更
				if( key == null || ( key != null && key.contains("key_effect_") ) )
				{
					// Rebuilt from scratch in check order, not id order: polkadots and snow
					// enabled gives "0,2,", and all disabled gives an empty string.
					mEffectTypes = "";
					if( prefs.getBoolean("key_effect_polkadots", true) == true )	
						mEffectTypes += "0,";
					if( prefs.getBoolean("key_effect_star", false) == true )	
						mEffectTypes += "1,";
					if( prefs.getBoolean("key_effect_heart", false) == true )	
						mEffectTypes += "3,";
					if( prefs.getBoolean("key_effect_snow", false) == true )	
						mEffectTypes += "2,";
					if( prefs.getBoolean("key_effect_diamond", false) == true )	
						mEffectTypes += "4,";
					if( prefs.getBoolean("key_effect_parallel", false) == true )	
						mEffectTypes += "5,";
					if( prefs.getBoolean("key_effect_message", false) == true )	
						mEffectTypes += "6,";
					
					mLivePaint.setEffectTypes(mEffectTypes);
				}			

				//自動エフェクト時間間隔の変更
				if( key == null || ( key != null && key.equals("key_autoeffect_time") ) )
				{
					String strAutoEffectTimeInterval = prefs.getString("key_autoeffect_time", "20");
					mLivePaint.setAutoEffectTimeInterval(Integer.parseInt(strAutoEffectTimeInterval));		
				}			
				
				//スクリーンの向きによる流れる方向の変化の変更
				if( key == null || ( key != null && key.equals("key_effect_orientation_on") ) )
				{
					mSetEffectWithScreenOrientation = prefs.getBoolean("key_effect_orientation_on", false);
					mLivePaint.setEffectOrientation(mSetEffectWithScreenOrientation);
				}
				
				// Const.INIT_STATE is a static flag, so setInitParams runs once and later calls in
				// the same process skip it.
				if( Const.INIT_STATE )
				{
					//各種設定情報の読み込み
					mLivePaint.setInitParams(prefs);
					Const.INIT_STATE = false;
					Const.Log("initStatus", "initStatus");
				}
				
				//各種設定情報の読み込み
				mLivePaint.setPrefParams();
				
				//影表示
				if( key == null || ( key != null && key.equals("key_set_shadowing_on") ) )
				{
					System.gc();
					System.gc();
					System.gc();
		           
		            mLivePaint.setShadowing();

		           	System.gc();
				}
			} 
			catch (Exception ex) 
			{
				Const.Log("FlareLiveWallpaper", "ex=" + ex.toString());
			}
			
			// Outside the try, so it runs even if an earlier setter threw; changing
			// key_save_thumbnail_time saves a 240 by 430 thumbnail under the name held in
			// key_save_thumbnail_name.
			if( key != null && key.equals("key_save_thumbnail_time") ){
				Const.Log("FlareLiveWallpaper", "key_save_thumbnail_name");
				mLivePaint.saveThumbnail(mPrefs.getString("key_save_thumbnail_name", ""), 240, 430);
			}
			
			// Also outside the try, so the activity's settings button follows the preference even
			// before LivePaint exists, as in the constructor's replay.
			if( key == null || ( key != null && key.equals("key_show_menu_button") ) )
			{
				if( prefs.getBoolean("key_show_menu_button", true) == false ){
					mBtnSetting.setVisibility(View.GONE);
				}else{
					mBtnSetting.setVisibility(View.VISIBLE);
				}
			}
			
			Const.LogPrefs(prefs);

			System.gc();
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			// Only accelerometer events are used: the x and y values are forwarded as tilt when
			// the orientation option is on.
			if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
			{
				if( mLivePaint != null ){
					if( mSetEffectWithScreenOrientation ){
						mLivePaint.onInclination( event.values[0], event.values[1] );
					}
				}else{
					Const.Log("FlareLiveWallpaper onSensorChanged", "mLivePaint is Null.");
				}
			}
		}

		/**
		 * The remaining gesture callbacks do nothing and return false; only onDoubleTap has an
		 * effect.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// The double tap goes to LivePaint, but false is still returned.
			mLivePaint.onDoubleTapping(e);
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}
	}
}
