package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Calendar;

/**
 * Thread that draws the live wallpaper's background, effects and clocks.
 */
public class LivePaint extends Thread {

	/** Surface holder to hold surface. */
	private SurfaceHolder mSurfaceHolder;
	/** Whether a thread should run or not. */
	private boolean mRunning;
	/** Whether a thread should wait or not. */
	private boolean mWaiting;
	private Context mContext;
	private int mWidth;
	private int mHeight;
	private SharedPreferences mPrefs;

	/** clock setting variables */
	private float mDisplayRate = 1.0f;
	private boolean mShowClock = true;
	private boolean mShowDate = true;
	private boolean mShowAnalogClock = false;
	private boolean mShowAutoEffect = true;
	private int mEffectStyle = 0;
	private int mEffectDirection = 0;
	private int mEffectSize = 20;
	private int mEffectType = 0;
	private int mEffectUnit = 4;
	private String mEffectText = "LOVE";
	private boolean mSensorError = false;
	private boolean mLongPressMultiTouchIsOK = false;
	private int mClockChangeMethodType = 0;
	private String mEffectTypes = "0";
	private int mAutoEffectTimeInterval = 20;
	public boolean mAlarming = false;
	private boolean mSetEffectWithScreenOrientation = false;

	private Canvas mBitmapCanvas;
	private Bitmap mBitmap;
	private TouchEffectSet mTouchEffectSet;
	private WallClock mWallClock;
	private AnalogClock mAnalogClock;
	private WallCalendar mWallCalendar;
	private Background mBackground;
	private WindowManager windowManager;
	private Display mDisplay;
	private Calendar mCal;

	private float mLastXOffset = 1.0f;

	/**
	 * Constructor of Class LivePaint.
	 * 
	 * @param surfaceHolder
	 *            Surface holder to hold surface.
	 * @param context
	 *            Application context.
	 * @param prefs
	 *            User preferences to show painting effects.
	 */
	public LivePaint(SurfaceHolder surfaceHolder, Context context,SharedPreferences prefs) {
		mSurfaceHolder = surfaceHolder;
		mContext = context;
		mPrefs = prefs;

		mCal = Calendar.getInstance();
		windowManager =(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mWidth = mDisplay.getWidth();
		mHeight = mDisplay.getHeight();
		// Integer division makes the rate a whole step: a 720-pixel-wide display gives 720 / 480 = 1,
		// and 1080 gives 2. Widths under 480 give 0, which the clamp below raises to 1.
		mDisplayRate = mWidth / 480;
		if(mDisplayRate < 1.0f) {
			mDisplayRate = 1.0f;
		}
		// The base size of 20 is scaled by the display rate, so a 1080-pixel-wide display starts
		// with effects of size 40.
		mEffectSize = (int)(mEffectSize * mDisplayRate);
		mEffectType = Integer.parseInt(mPrefs.getString("key_effecttypelist", "0"));

		mTouchEffectSet = new TouchEffectSet(150, 1, mWidth, mHeight, mEffectStyle, mEffectDirection, mEffectSize,mEffectTypes,mPrefs,mContext);
		mTouchEffectSet.setEffects(0, 0);
		mWallClock = new WallClock(mContext,mPrefs);
		mAnalogClock = new AnalogClock(mContext,mPrefs);
		mWallCalendar = new WallCalendar(mContext,mPrefs);
		mBackground = new Background(context,mPrefs);
	}

	/**
	 * Perform painting of effects and a clock.
	 * 
	 * @param canvas
	 *            Canvas that will be drawn.
	 */
	private void doDraw(Canvas canvas) {
		// Any exception from a component is discarded, so one failing element leaves the rest of
		// the frame undrawn without ending the thread.
		try {
		// A fresh calendar is taken each frame so that background, clocks and date all share the
		// same instant. run() also reads it for the auto-effect timing on the next frame.
		mCal = Calendar.getInstance();
		//1.Background
		mBackground.drawBackground(canvas,mCal);

		//2.Effect
		mTouchEffectSet.drawEffects(canvas);

		//3.Clock
		if(mShowClock) {
			mWallClock.onDraw(canvas,mCal);
		}

		//4.Date
		if(mShowDate) {
				mWallCalendar.onDraw(canvas,mCal);
		}

		//5.Analog Clock
		if(mShowAnalogClock) {
			mAnalogClock.onDraw(canvas,mCal);
		}
		} catch(Exception ex) {

		}
	}

	/**
	 * Start a thread.
	 */
	@Override
	public void run() {
		mRunning = true;
		Canvas canvas = null;
		while (mRunning) {
			try {
				// lockCanvas may return null when the surface is not ready. doDraw then fails
				// inside its own catch, and nothing is posted.
				canvas = mSurfaceHolder.lockCanvas();
				synchronized(mSurfaceHolder) {
					try {
						// The 30 ms wait paces the loop to roughly 33 frames per second. Because
						// it releases the holder's monitor, another thread holding that monitor
						// can wake it early with notify.
						mSurfaceHolder.wait(30);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} finally {

					    if(mShowAutoEffect) {
					      if(mAlarming) {
					      // While alarming, effects are added every frame during each second
					      // divisible by 4, whatever the configured interval.
					      if(mCal.get(Calendar.SECOND) % 4 == 0 ) {
							mTouchEffectSet.setAutoEffect((float)(Math.random() * mWidth),
									(float)(Math.random() * mHeight));
							Const.Log("LivePaint","mAlarming　Effect=" + mAlarming);
					      }else{
								Const.Log("LivePaint","mAlarming NOT　Effect=" + mAlarming);
					      }
					      }else{
					      // A zero interval makes this modulo throw ArithmeticException, which is
					      // outside doDraw's catch and ends the drawing thread. The check tests
					      // the calendar captured by the previous doDraw, so at the default of 20
					      // an effect is added on every frame during seconds 0, 20 and 40, not
					      // once per interval.
					      if(mCal.get(Calendar.SECOND) % mAutoEffectTimeInterval == 0 ) {
								mTouchEffectSet.setAutoEffect((float)(Math.random() * mWidth),
										(float)(Math.random() * mHeight));
					      }
					      }
					    }

					    // doDraw runs in the finally block, so an interrupted wait still produces
					    // a frame.
					    doDraw(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					try {
					// The canvas is posted on every pass through this block, even after a drawing
					// error, so the surface is never left locked.
					mSurfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Exception ex) {
					}
				}
			}
			synchronized (this) {
				// A pause takes effect only after the current frame is posted. wait() is released
				// by notify from resumePainting, stopPainting or setSurfaceSize. A notify sent
				// before the thread reaches this point is lost, but mWaiting is read under the
				// same lock, so a resume that has already cleared it will not block the thread.
				if (mWaiting) {
					try {
						wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * temporarily pause a thread.
	 */
	public void pausePainting() {
		// The flag is set before notify so that a thread released from a pause re-reads it on the
		// next pass.
		mWaiting = true;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * resume a thread.
	 */
	public void resumePainting() {
		mWaiting = false;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * finish a thread.
	 */
	public void stopPainting() {
		// Clearing the flag and notifying releases a paused thread, so it can leave the loop after
		// one more frame.
		mRunning = false;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * Notification method of touch event.
	 * 
	 * @param event
	 *            MotionEvent
	 */
	public void doTouchEvent(MotionEvent event) {
		synchronized (this) {
			// Every down or move event queues an effect at the touch point, using the current
			// settings, whether or not a long press or multi-touch was seen.
			if((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
				//スライド時のフイックはい時にenableされるmLongPressMultiTouchIsOKを参照せずに、常にタッチイベントをキューイングする。
				    mTouchEffectSet.setEffectStyle(mEffectStyle);
				    mTouchEffectSet.setEffectDirection(mEffectDirection);
				    mTouchEffectSet.setEffectSize(mEffectSize);
				    mTouchEffectSet.setEffectTypes(mEffectTypes);
				    mTouchEffectSet.setEffectUnit(mEffectUnit);
				    mTouchEffectSet.setEffectText(mEffectText);
				    mTouchEffectSet.setEffects(event.getX(),event.getY());
				    mWallClock.setClockColor(mEffectStyle);
				    mAnalogClock.setBarsColor(mEffectStyle);
				    mWallCalendar.setCalendarColor(mEffectStyle);

				    // When the sensor is unusable or orientation-following is off, a fixed gravity
				    // is used: pitch 9 for a screen taller than wide, azimuth 9 otherwise.
				    if(mSensorError||(!mSetEffectWithScreenOrientation)) {
					if(mWidth < mHeight) {
						mTouchEffectSet.setSensorOrientation(0,9.0f);
					} else{
						mTouchEffectSet.setSensorOrientation(9,0.0f);
					}
				    }
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				// Lifting the finger clears the long-press/multi-touch state set by
				// doLongPressAndMultiTouchEvent.
				mLongPressMultiTouchIsOK = false;
				Const.Log("ACTION_UP","ACTION_UP:" + event);
			}

			// The widgets receive every event type, including up events, so they can track drags
			// and pinches.
			mWallClock.onMultiTouch(event);
			mAnalogClock.onMultiTouch(event);
			mWallCalendar.onMultiTouch(event);
		}
	}

	/**
	 * Notification method to change the effect with multi-touching and long-touching.
	 * 
	 * @param event
	 *            MotionEvent
	 */
	public void doLongPressAndMultiTouchEvent(MotionEvent event) {
			mLongPressMultiTouchIsOK = true;
	}

	/**
	 * Notification method to get inclination of a device by orientation sensor.
	 * 
	 * @param azimuth
	 *            Azimuth
	 * @param pitch
	 *            Pitch
	 */
	public void onInclination(float azimuth, float pitch) {

		mSensorError = false;
		mTouchEffectSet.setSensorOrientation(azimuth,pitch);
	}

	/**
	 * Notification method to slide a background.
	 * 
	 * @param xOffset
	 *            Horizontal wallpaper offset
	 * @param xPixelOffset
	 *            Horizontal offset in pixels
	 */
	public void onSlideEvent(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {

		  float azimuth = mTouchEffectSet.getAzimuth();
		  float pitch = mTouchEffectSet.getPitch();
		  // An azimuth that is NaN, infinite, or outside ±20 marks the sensor as failed. The next
		  // touch then falls back to the fixed gravity until onInclination clears the flag.
		  if(Float.isNaN(azimuth)||Float.isInfinite(azimuth)||(azimuth > 20)||(azimuth < -20)) {
			mSensorError = true;
		  }

		  // In portrait the slide tilts the azimuth; otherwise it tilts the pitch. The sign
		  // depends on the effect direction, and other directions are left unchanged.
		  Configuration conf = mContext.getResources().getConfiguration();
		  if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if(mEffectDirection == Const.EFFECT_DIRECTION_DOWN) {
					// The size of the tilt nudge is the ratio of the new to the old offset. For
					// example, moving from 0.25 to 0.5 gives 0.5 / 0.25 = 2. A zero offset makes
					// the ratio infinite or NaN, which the next slide check then flags as a sensor
					// error.
					if(mLastXOffset < xOffset) {
							mTouchEffectSet.setSensorOrientation(azimuth + (xOffset / mLastXOffset) * 1.0f,pitch);
					} else {
						mTouchEffectSet.setSensorOrientation(azimuth - (mLastXOffset / xOffset) * 1.0f,pitch);
					}
				} else if(mEffectDirection == Const.EFFECT_DIRECTION_UP){
					if(mLastXOffset < xOffset) {
						mTouchEffectSet.setSensorOrientation(azimuth - (mLastXOffset / xOffset) * 1.0f,pitch);
	                } else {
						mTouchEffectSet.setSensorOrientation(azimuth + (mLastXOffset / xOffset)* 1.0f,pitch);
	                }
				}
			  } else {
				if(mEffectDirection == Const.EFFECT_DIRECTION_DOWN) {
					if(mLastXOffset < xOffset) {
						mTouchEffectSet.setSensorOrientation(azimuth,pitch - (xOffset / mLastXOffset) * 1.0f);
					} else {
						mTouchEffectSet.setSensorOrientation(azimuth,pitch + (xOffset / mLastXOffset) * 1.0f);
	                }
				} else if(mEffectDirection == Const.EFFECT_DIRECTION_UP){
					if(mLastXOffset < xOffset) {
						mTouchEffectSet.setSensorOrientation(azimuth,pitch + (mLastXOffset / xOffset) * 1.0f);
	                } else {
						mTouchEffectSet.setSensorOrientation(azimuth,pitch - (mLastXOffset / xOffset) * 1.0f);
	                }
				}
			  }
			mBackground.onSlide(xPixelOffset);
			// This offset is stored only after the ratios above are computed, because they compare
			// against the previous slide position.
			mLastXOffset = xOffset;
	}

	/**
	 * Reload preferences and fit paintings and clocks to the display size.
	 * 
	 * @param width
	 *            Surface width.
	 * @param height
	 *            Surface height.
	 */
	public void setSurfaceSize(int width, int height) {
		synchronized (this) {
			//setting preferences
			boolean showClock = mPrefs.getBoolean("key_showclock",true);
	        boolean showDate = mPrefs.getBoolean("key_showdate",true);
	        boolean showAnalogClock = mPrefs.getBoolean("key_showanalogclock",false);

	        String strFontType =  mPrefs.getString("key_digitalclock_font","0");
	        String strSelectColor = mPrefs.getString("key_colorlist","0");
	        String strEffectDirection = mPrefs.getString("key_directionlist","0");
	        String strEffectSize = mPrefs.getString("key_circlesizelist","20");
	        String strEffectType = mPrefs.getString("key_effecttypelist","0");
	        String strEffectUnit = mPrefs.getString("key_numberofdotslist","1");


	        setShowClock(showClock);
	        setShowDate(showDate);
	        setShowAnalogClock(showAnalogClock);
	        // parseInt throws NumberFormatException on a non-numeric preference, which leaves the
	        // remaining settings unapplied.
	        setClockFont(Integer.parseInt(strFontType));
	        setEffectStyle(Integer.parseInt(strSelectColor));
			setEffectDirection(Integer.parseInt(strEffectDirection));
			setEffectSize(Integer.parseInt(strEffectSize));
			setEffectType(Integer.parseInt(strEffectType));
			setEffectUnit(Integer.parseInt(strEffectUnit));

			mBackground.setBackgroundPreferences(mPrefs,"");
			// The size is read from the default display rather than from the width and height
			// arguments.
			mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			mWidth = mDisplay.getWidth();
			mHeight = mDisplay.getHeight();
			mWallClock.surfaceChanged(mWidth, mHeight);
			mAnalogClock.surfaceChanged(mWidth, mHeight);
			mWallCalendar.surfaceChanged(mWidth, mHeight);
			mBackground.surfaceChanged();
			// Wakes a paused drawing thread so it draws once with the new settings.
			this.notify();
		}
	}

	public void setPortToLand() {
		mWallClock.setPortToLand();
		mAnalogClock.setPortToLand();
		mWallCalendar.setPortToLand();
		mBackground.surfaceChanged();
	}

	public void setLandToPort() {
			mWallClock.setLandToPort();
			mAnalogClock.setLandToPort();
			mWallCalendar.setLandToPort();
			mBackground.surfaceChanged();
	}

	public void setOrientation(int orientation) {
	    mWallClock.setOrientation(orientation);
		mAnalogClock.setOrientation(orientation);
		mWallCalendar.setOrientation(orientation);
		mBackground.setOrientation(orientation);
	}

	/**
	 * Setter method of whether to show a clock or not.
	 * 
	 * @param show
	 *            Whether to show a clock or not.
	 */
	public void setShowClock(boolean show) {
		mShowClock = show;
		Const.Log("setShowClock","setShowClock");
	}

	/**
	 * Setter method of whether to show a date or not.
	 * 
	 * @param show
	 *            Whether to show a date or not.
	 */
	public void setShowDate(boolean show) {
		this.mShowDate = show;
		Const.Log("setShowDate",String.valueOf(mShowDate));
	}

	/**
	 * Setter method of clock font.
	 * 
	 * @param font
	 *            Clock font type
	 */
	public void setClockFont(int font) {
		mWallClock.setFontForClock(font);
		mWallCalendar.setFontForCalendar(font);
		Const.Log("setClockFont","mShowClock");
	}

	/**
	 * Setter method of clock format.
	 * 
	 * @param format
	 *            Clock format
	 */
	public void setClockFormat(int format) {
		mWallClock.setClockFormat(format);
	}

	/**
	 * Setter method of analog clock format.
	 *
	 * @param format
	 *            Clock format
	 */
	public void setAnalogClockFormat(int format) {
		mAnalogClock.setClockFormat(format);
	}

	/**
	 * Setter method of date format.
	 * 
	 * @param format
	 *            Date format
	 */
	public void setDateFormat(int format) {
		mWallCalendar.setDateFormat(format);
		Const.Log("setDateFormat","setDateFormat");
	}

	/**
	 * Setter method of whether to show a analog clock or not.
	 * 
	 * @param show
	 *            Whether to show a Analog Clock or not.
	 */
	public void setShowAnalogClock(boolean show) {
		this.mShowAnalogClock = show;
		Const.Log("setShowAnalogClock","setShowAnalogClock");
	}

	/**
	 * Setter method of whether to show automatic effects or not.
	 *
	 * @param show
	 *            Whether to show automatic effects or not.
	 */
	public void setShowAutoEffect(boolean show) {
		this.mShowAutoEffect = show;
	}

	/**
	 * Setter method of effect style.
	 * 
	 * @param style
	 *            Effect style(color, etc..)
	 */
	public void setEffectStyle(int style) {
		mEffectStyle = style;
	}

	/**
	 * Setter method of effect direction.
	 * 
	 * @param direction
	 *            Effect direction(gravity)
	 */
	public void setEffectDirection(int direction) {
		mEffectDirection = direction;
	}

	/**
	 * Setter method of effect size.
	 * 
	 * @param size
	 *            Effect size, scaled by the display rate
	 */
	public void setEffectSize(int size) {
		mEffectSize = size;
		// The incoming size is treated as unscaled and multiplied by the display rate, the same as
		// in the constructor.
		mEffectSize = (int)(mEffectSize * mDisplayRate);
		mTouchEffectSet.setEffectSize(mEffectSize);
	}

	/**
	 * Setter method of effect type.
	 * 
	 * @param type
	 *            Effect type
	 */
	public void setEffectType(int type) {
		mEffectType = type;
	}

	/**
	 * Setter method of effect unit.
	 * 
	 * @param unit
	 *            Effect unit
	 */
	public void setEffectUnit(int unit) {
		mEffectUnit = unit;
	}

	/**
	 * Setter method of effect text.
	 * 
	 * @param text
	 *            Effect text
	 */
	public void setEffectText(String text) {
		mEffectText = text;
	}

	/**
	 * Setter method of background color.
	 * 
	 * @param bgcolor
	 *            Background color key
	 */
	public void setBgColor(String bgcolor) {
		mBackground.setBackgroundPreferences(mPrefs,bgcolor);
	}

	public void setClockPositionSizeChangeMethod(int type) {
		this.mClockChangeMethodType = type;
		// Type 0 resets the position and size of all three widgets to their defaults.
		if(mClockChangeMethodType == 0) {
			mWallClock.setDefault();
			mAnalogClock.setDefault();
			mWallCalendar.setDefault();
		}
	}

	public void setInitParams(SharedPreferences prefs) {
		mWallClock.setInitParams();
		mWallCalendar.setInitParams();
		mAnalogClock.setInitParams();
		Const.Log("initStatus","initStatus");
	}

	public void setPrefParams() {
		mWallClock.setPrefParams();
		mWallCalendar.setPrefParams();
		mAnalogClock.setPrefParams();
	}

	public void setShadowing() {
		mWallClock.setShadowing();
		mWallCalendar.setShadowing();
		mAnalogClock.setShadowing();
	}

	public void setEffectOrientation(boolean check) {
		this.mSetEffectWithScreenOrientation = check;
	}

	/**
	 * save thumbnail image of the current background/effect
	 *
	 * @param saveThumbnailFileName thumbnail file name
	 *
     * @param newWidth destination width
	 *
	 * @param newHeight destination height
	 */
	public void saveThumbnail(String saveThumbnailFileName,int newWidth,int newHeight) {
		 try {
			  if (mBitmap != null) {
				  // The previous off-screen bitmap is recycled before a new one replaces it,
				  // releasing its pixel memory.
				  mBitmap.recycle();
			  }
			  // The frame is redrawn off-screen at full display size in RGB_565, which has no
			  // alpha, and then scaled to newWidth × newHeight. A zero width or height from the
			  // display makes the bitmap creation throw, and the catch below only logs it.
			  mBitmap = Bitmap.createBitmap(mWidth, mHeight,Bitmap.Config.RGB_565);
			  mBitmapCanvas = new Canvas(mBitmap);
			  doDraw(mBitmapCanvas);
			  Matrix matrix = new Matrix();
			  int width = mBitmap.getWidth();
			  int height =mBitmap.getHeight();
			  float scaleWidth = ((float)newWidth / width);
			  float scaleHeight = ((float) newHeight /height);
			  matrix.postScale(scaleWidth, scaleHeight);
			  Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height,matrix, true);

			  Const.Log("LivePaint","fileDir:" + mContext.getFilesDir());
			  String[] files = mContext.fileList();
			  for (String file: files) {
				  Const.Log("LivePaint","file:" + file);
			  }

			  String pictureDir = Environment.getExternalStorageDirectory() + "/PolkaDotsFlowClockFree";
			  Const.addImageAsApplication(mContext.getContentResolver(),pictureDir, resizedBitmap,saveThumbnailFileName,true);

			  mBitmapCanvas = null;
			  System.gc();
		  } catch(Exception e) {
			  Const.Log("LivePaint","save image error" + e.toString());
		  }

	}

	/**
	 * When double taps on widgets,notification accompanied with
	 * detection of double taps on Wall Clock or Calendar or Analog Clock.
	 */
	public boolean onDoubleTapping(MotionEvent event) {
		boolean result = false;
		mWallClock.onDoubleTapping(event);
		mWallCalendar.onDoubleTapping(event);
		mAnalogClock.onDoubleTapping(event);

		// Priority is date, then digital clock, then analog clock. Only a visible widget counts,
		// and the winner clears the selection of the widgets ranked below it.
		if(mWallCalendar.mSelected&&mShowDate) {
			mWallClock.mSelected = false;
			mAnalogClock.mSelected = false;
			result = true;
		} else if(mWallClock.mSelected&&mShowClock) {
			mAnalogClock.mSelected = false;
			result = true;
		} else if(mAnalogClock.mSelected&&mShowAnalogClock) {
			result = true;
		}

		return result;
	}

	public void setEffectTypes(String values) {
		this.mEffectTypes = values;
	}

	/**
	 * Setter method of setting an alarm time.
	 */
	public void startAlarm() {
		this.mAlarming = true;
	}

	/**
	 * Setter method of canceling an alarm time.
	 */
	public void stopAlarm() {
		this.mAlarming = false;
	}

	public void setAutoEffectTimeInterval(int autotimeinterval){
		this.mAutoEffectTimeInterval = autotimeinterval;
	}

}
