/*
 * Draws today's date as text on a canvas at a stored position and size, optionally followed by a
 * smaller weekday label, and lets the user select it with a double tap and move or resize it with
 * a two-finger pinch. Position, size, colour and the shadow flag are read from SharedPreferences,
 * and position and size are written back after a pinch ends or the orientation changes. drawDate
 * records the last drawn string in mYmd, which onDoubleTapping and the focus rectangle then
 * measure, so hit testing reflects the previous draw. Rotation handling scales the position by the
 * ratio between the display's long and short sides.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.Calendar;

public class WallCalendar {
	private Context mContext;
	private SharedPreferences mPrefs;

	private WindowManager windowManager;
	private Display mDisplay;
	private int mDisplayWidth;			//画面の幅
	private int mDisplayHeight;			//画面の高さ
	/**
	 * Set in the constructor only; with a 1080x1920 display mRateMin is 0.5625 and mRateMax about
	 * 1.778.
	 */
	private int mDisplayMax;			//2つのうち大きい方
	private int mDisplayMin;			//2つのうち小さい方
	private float mRateMin;
	private float mRateMax;
	
	private int mColor;
	private Typeface mFont;
	private Paint mPaint;
	private Paint mPaintDOW;
	private float mSize = 50f;
	private float mPosX;				//テキストを描画する座標X
	private float mPosY;				//テキストを描画する座標Y
	private String mYmd = "";	
	/**
	 * Toggled by onDoubleTapping; while true, onDraw shows handles and a focus box, and
	 * onMultiTouch resizes and moves the text.
	 */
	public boolean mSelected = false;	//サイズ変更用に選択されている時 
	/**
	 * Reused by drawFocusRectForMsg on every selected draw instead of allocating a new rectangle.
	 */
	private RectF mRectF = new RectF();	//日付を表す四角形
	private Paint.FontMetrics mFontMtrx;
	
	private Paint mPaintChangeRectStroke;
	private Paint mPaintChangeRect;
	/**
	 * Width seen at the last surfaceChanged call; comparing the new width against it is how a
	 * rotation is detected.
	 */
	private int mLastWidth;
	/**
	 * Handle endpoints: set to the padded corners of the focus box when selected, then to the two
	 * finger positions during a pinch.
	 */
	private float mM1X;
	private float mM1Y;
	private float mM2X;
	private float mM2Y;


	private int mFontNo = 0;			//フォントNo
	/**
	 * Values 0 to 2 draw only the date in three orders, and 3 to 5 draw the same orders plus the
	 * weekday; any other value yields an empty date string.
	 */
	private int mDateFormatNo = 0;			//カレンダーの日付表示方法
	private boolean mShadowing = true;
	/**
	 * Set to true after every change to colour, size, position or shadow.
	 */
	private boolean mChanged = true;	//値が変更されたかどうか

	//MultiTouch関連
	private float mDiffDistance = 0f;
	/**
	 * A value of 0 means no pinch baseline yet; the first move event then sets the baseline
	 * instead of resizing.
	 */
	private float mLastDistance = 0f;
	private float mCurrDistance = 0f;
	/**
	 * Points at the same object as mPaint during changeSize and is cleared afterwards.
	 */
	Paint mMTPaint;
	/**
	 * Hit-test box for double taps, recomputed from the last drawn text on each tap.
	 */
	private RectF mFocusRectF = new RectF();
	
	public WallCalendar(Context c, SharedPreferences prefs) {
		mContext = c;
		mPrefs = prefs;
		// Read before any setPaintParams call, because that method only adds a shadow when this
		// flag is set.
		mShadowing = prefs.getBoolean("key_set_shadowing_on",true);

	    windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	    mDisplay = windowManager.getDefaultDisplay();
	    mDisplayWidth = mDisplay.getWidth();
	    mDisplayHeight = mDisplay.getHeight();

	    //mnDisplayMax/Minにそれぞれ横/縦の大きなほうを代入
	    if (mDisplayHeight > mDisplayWidth) {
	    	mDisplayMax = mDisplayHeight;
	    	mDisplayMin = mDisplayWidth;
	    } else {
	    	mDisplayMin = mDisplayHeight;
	    	mDisplayMax = mDisplayWidth;
	    }
	    mRateMin = (float)mDisplayMin / (float)mDisplayMax;
	    mRateMax = (float)mDisplayMax / (float)mDisplayMin;
	    
	    mColor = prefs.getInt("key_wallcalendar_color1", Const.UNSET_COLOR_CODE);
	    
	    mFont = Typeface.create(Typeface.SERIF, Typeface.BOLD);
	    // The default is computed in int before widening, so a 1080 short side gives 135 and a
	    // 1000 side gives 125, not 125.0 from float division.
	    mSize = mPrefs.getFloat("key_background_wallcalendar_size", mDisplayMin / 8);
	    
	    mPaint = new Paint();
	    mPaint.setColor(Color.WHITE);
	    mPaint.setTextAlign(Align.CENTER);
	    mPaint.setAntiAlias(true);
	    mPaint.setTypeface(mFont);
	    mPaint.setTextSize(mSize);
	    // This shadow does not consult mShadowing; only setShadowing, through setPaintParams,
	    // honours the flag.
	    mPaint.setShadowLayer(5, 5, 5, Color.DKGRAY);

	    mPaintDOW = new Paint();
	    mPaintDOW.setColor(mPaint.getColor());
	    mPaintDOW.setTextAlign(Align.LEFT);
	    mPaintDOW.setAntiAlias(true);
	    mPaintDOW.setTypeface(mFont);
	    mPaintDOW.setTextSize(mSize / 2);
	    mPaintDOW.setShadowLayer(5, 5, 5, Color.DKGRAY);
	    
		// Defaults place the date a third of the short side in, near the bottom of a square of
		// that side; for 1080 and size 135, x is 360 and y is 1012.5.
		mPosX = mPrefs.getFloat("key_background_wallcalendar_posx", mDisplayMin / 3);
		mPosY = mPrefs.getFloat("key_background_wallcalendar_posy", mDisplayMin - mPaint.getTextSize() / 2);

		// Cached metrics give the ascent and descent for the hit and focus boxes, so they are
		// refreshed wherever the text size changes.
		mFontMtrx = mPaint.getFontMetrics();

	    mPaintChangeRectStroke = new Paint();
	    // Handle outline: a 5 px round-capped stroke with no shadow, since shadowColor -1 skips
	    // it.
	    setPaintParams(mPaintChangeRectStroke, Color.rgb(255, 0, 152), null, -1,
	    		  	   Align.CENTER, -1, -1, -1, 5, Style.STROKE, -1, false, false, false);
	    mPaintChangeRect = new Paint();
	    // Handle fill: stroke -1 leaves the reset default fill style, and alpha 200 makes it
	    // slightly translucent.
	    setPaintParams(mPaintChangeRect, Color.WHITE, null, -1,
	    		  	   Align.CENTER, -1, -1, -1, -1, Style.FILL, 200, false, false, false);
	    
	    mLastWidth = mDisplayWidth;
	    // Uses the saved colour if there is one, otherwise a random colour from the colourful
	    // palette.
	    setCalendarColor(Const.EFFECT_COLOR_COLORFUL);
	    
	    Const.Log("WallClalendar Construct","mnPosxy=" + mPosX + "," + mPosY);
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}
	
	public void setCalendarColor(int colorState) {
		mColor = mPrefs.getInt("key_wallcalendar_color1", Const.UNSET_COLOR_CODE);
		
		// UNSET_COLOR_CODE marks "no colour chosen" in preferences; only then is a random colour
		// taken from the palette selected by colorState.
		if (mColor != Const.UNSET_COLOR_CODE) {
		    mPaint.setColor(mColor);
			mPaintDOW.setColor(mPaint.getColor());
		} else {
			// A colorState matching none of the branches leaves both paints with their previous
			// colour.
			if (colorState == Const.EFFECT_COLOR_COLORFUL) {
			    // Each channel falls in 55..254, which keeps the colour away from near-black.
			    mPaint.setColor(Color.rgb((int)(Math.random() * 200) + 55 ,(int)(Math.random() * 200) + 55 , (int)(Math.random() * 200) + 55));
				mPaintDOW.setColor(mPaint.getColor());
			} else if (colorState == Const.EFFECT_COLOR_PINK) {
			    mPaint.setColor(Color.rgb(0xF4, (int)(Math.random() * 255), 0xFF - (int)(Math.random() * 30)));
				mPaintDOW.setColor(mPaint.getColor());
			} else if (colorState == Const.EFFECT_COLOR_BLUE) {
			    mPaint.setColor(Color.rgb((int)(Math.random() * 255), 255, 255));
				mPaintDOW.setColor(mPaint.getColor());
			} else if (colorState == Const.EFFECT_COLOR_YELLOW) {
				mPaint.setColor(Color.rgb(255, 255, (int)(Math.random() * 255)));
				mPaintDOW.setColor(mPaint.getColor());
			} else if (colorState == Const.EFFECT_COLOR_WHITE) {
			    // Each channel falls in 235..254, giving near-white.
			    mPaint.setColor(Color.rgb((int)(Math.random() * 20) + 235 ,(int)(Math.random() * 20) + 235 , (int)(Math.random() * 20) + 235));
				mPaintDOW.setColor(mPaint.getColor());
			} else if (colorState == Const.EFFECT_COLOR_GREEN) {
				// Red 0..54, blue 100..154 and green always exactly 100 above blue (200..254) give
				// a green tint.
				int red = (int)(Math.random() * 55);
				int blue = (int)(Math.random() * 55) + 100;
				int green = blue + 100;
				mPaint.setColor(Color.rgb(red, green, blue));
				mPaintDOW.setColor(mPaint.getColor());
			} else if (colorState == Const.EFFECT_COLOR_GOLD) {
			    // The same offset 0..24 is added to all three channels, so the hue stays fixed and
			    // only the brightness varies.
			    int no = (int)(Math.random() * 25);
				mPaint.setColor(Color.rgb(230 + no, 190 + no, 90 + no));
				mPaintDOW.setColor(mPaint.getColor());
			} else if (colorState == Const.EFFECT_COLOR_TORICOLOUR) {
			    // Picks one of three fixed colours; the default case repeats case 2 and is not
			    // reached, since no ranges only from 0 to 2.
			    int no = (int)(Math.random() * 3);
			    int red = 0;
			    int green = 0;
			    int blue = 0;
			    switch (no) {
			    case 0:
			    	red = 0xE9; green = 0x53; blue = 0x88; break;	//#E95388
			    case 1:
			    	red = 0xFF; green = 0xFF; blue = 0xFF; break;	//#FFFFFF
			    case 2:
			    	red = 0x00; green = 0x68; blue = 0xB7; break;   //#0068B7
			    default:
			    	red = 0x00; green = 0x68; blue = 0xB7; break;
			    }
				mPaint.setColor(Color.rgb(red, green, blue));
				mPaintDOW.setColor(mPaint.getColor());
			} else if (colorState == Const.EFFECT_COLOR_PURPLE) {
			    // Red 120..219 and blue 130..229 share one offset, giving purple shades with blue
			    // always 10 above red.
			    int no = (int)(Math.random() * 100);
			    mPaint.setColor(Color.rgb(120 + no, 0, 130 + no));
			    mPaintDOW.setColor(Color.rgb(120 + no, 0, 130 + no));
			} else if (colorState == Const.EFFECT_COLOR_CUSTOMIZE) {
			    mPaint.setColor(getCustomColors());
				mPaintDOW.setColor(mPaint.getColor());
			}
		}

		mChanged = true;
	}
	
	private int getCustomColors() {
		// UNSET_COLOR_CODE means an unset slot. The first colour falls back to white, and one colour
		// is picked uniformly from the first colour plus whichever of the other three are set.
		int val = Const.UNSET_COLOR_CODE;
		// The default -1 is the bit pattern of opaque white (0xFFFFFFFF).
		int val1 = mPrefs.getInt("key_customcolor_effect", -1);
		int val2 = mPrefs.getInt("key_customcolor_effect2", Const.UNSET_COLOR_CODE);
		int val3 = mPrefs.getInt("key_customcolor_effect3", Const.UNSET_COLOR_CODE);
		int val4 = mPrefs.getInt("key_customcolor_effect4", Const.UNSET_COLOR_CODE);

		if (val1==Const.UNSET_COLOR_CODE) val1 = Color.WHITE;

		// The branches cover every combination of set and unset slots 2 to 4; each draws rand in
		// [0, n) over the n available colours, so with slots 2 and 4 set, n is 3.
		if (val2==Const.UNSET_COLOR_CODE && val3==Const.UNSET_COLOR_CODE && val4==Const.UNSET_COLOR_CODE) {
			val = val1;
		} else if (val2!=Const.UNSET_COLOR_CODE && val3==Const.UNSET_COLOR_CODE && val4==Const.UNSET_COLOR_CODE) {
			int rand = (int)(Math.random() * 2);
			switch (rand) {
				case 0:
					val = val1;
					break;
				case 1:
					val = val2;
					break;
			}
		} else if (val2==Const.UNSET_COLOR_CODE && val3!=Const.UNSET_COLOR_CODE && val4==Const.UNSET_COLOR_CODE) {
			int rand = (int)(Math.random() * 2);
			switch (rand) {
				case 0:
					val = val1;
					break;
				case 1:
					val = val3;
					break;
			}
		} else if (val2==Const.UNSET_COLOR_CODE && val3==Const.UNSET_COLOR_CODE && val4!=Const.UNSET_COLOR_CODE) {
			int rand = (int)(Math.random() * 2);
			switch (rand) {
				case 0:
					val = val1;
					break;
				case 1:
					val = val4;
					break;
			}
		} else if (val2!=Const.UNSET_COLOR_CODE && val3!=Const.UNSET_COLOR_CODE && val4==Const.UNSET_COLOR_CODE) {
			int rand = (int)(Math.random() * 3);
			switch (rand) {
				case 0:
					val = val1;
					break;
				case 1:
					val = val2;
					break;
				case 2:
					val = val3;
					break;
			}
		} else if (val2!=Const.UNSET_COLOR_CODE && val3==Const.UNSET_COLOR_CODE && val4!=Const.UNSET_COLOR_CODE) {
			int rand = (int)(Math.random() * 3);
			switch (rand) {
				case 0:
					val = val1;
					break;
				case 1:
					val = val2;
					break;
				case 2:
					val = val4;
					break;
			}
		} else if (val2==Const.UNSET_COLOR_CODE && val3!=Const.UNSET_COLOR_CODE && val4!=Const.UNSET_COLOR_CODE) {
			int rand = (int)(Math.random() * 3);
			switch (rand) {
				case 0:
					val = val1;
					break;
				case 1:
					val = val3;
					break;
				case 2:
					val = val4;
					break;
			}
		} else {
			// Reached when all three extra slots are set, giving each of the four colours a
			// one-in-four chance.
			int rand = (int)(Math.random() * 4);
			switch (rand) {
				case 0:
					val = val1;
					break;
				case 1:
					val = val2;
					break;
				case 2:
					val = val3;
					break;
				case 3:
					val = val4;
					break;
			}
		}

		return val;
	}

	/**
	 * The focus box is drawn before the date so the text lands on top; the box is sized from mYmd,
	 * the string drawn in the previous frame.
	 */
	public void onDraw(Canvas canvas, Calendar cal) {
		if (mSelected) {
			canvas.drawLine(mM1X,mM1Y,mM2X,mM2Y,mPaintChangeRectStroke);	//直線
	    	// Outline first, then a fill of the same radius over it, so only the outer half of the
	    	// 5 px stroke stays visible.
	    	canvas.drawCircle(mM1X, mM1Y, 20, mPaintChangeRectStroke);
	    	canvas.drawCircle(mM2X, mM2Y, 20, mPaintChangeRectStroke);
	    	canvas.drawCircle(mM1X, mM1Y, 20, mPaintChangeRect);
	    	canvas.drawCircle(mM2X, mM2Y, 20, mPaintChangeRect);
			drawFocusRectForMsg(canvas, mRectF, mYmd, mPosX, mPosY, mPaint, mPaintChangeRect, mPaintChangeRectStroke, mFontMtrx);
		}


	    
		drawDate(canvas, cal);
	}
	
	public void drawDate(Canvas canvas, Calendar cal) {
		int year = cal.get(Calendar.YEAR);			//西暦
	    // Calendar.MONTH is zero-based, so March reads as 2 and becomes 3 here.
	    int month = cal.get(Calendar.MONTH) + 1;	//月：カレンダー設定からとる場合は１を足す
	    int day = cal.get(Calendar.DATE);			//日
	    
	    String dowStr = "";
	    switch (cal.get(Calendar.DAY_OF_WEEK)) {
	        case Calendar.SUNDAY:dowStr = "Sun";break;
	        case Calendar.MONDAY:dowStr = "Mon";break;
	        case Calendar.TUESDAY:dowStr = "Tue";break;
	        case Calendar.WEDNESDAY:dowStr = "Wed";break;
	        case Calendar.THURSDAY:dowStr = "Thu";break;
	        case Calendar.FRIDAY:dowStr = "Fri";break;
	        case Calendar.SATURDAY:dowStr = "Sat";break;
	    }
        
	    String ymdStr = "";
	    String separator = ".";
	    
	    switch (mDateFormatNo) {
		    case 0:	//mm.dd.yyyy
		    case 3:
		    	// No zero padding: month 3 and day 5 give "3.5." followed by the year.
		    	ymdStr = month + separator + day + separator + year;
		    	break;
		    case 1:	//dd.mm.yyyy
		    case 4:
		    	ymdStr = day + separator + month + separator + year;
		    	break;
		    case 2:	//yyyy.mm.dd
		    case 5:
		    	ymdStr = year + separator + month + separator + day;
		    	break;
	    }
	    
		switch (mDateFormatNo) {
			case 3:	//曜日を日付の右に表示
			case 4:
			case 5:
				// mPaint is centred and mPaintDOW left-aligned, so adding half the date's width
				// starts the weekday right at the date's end, on the same baseline at half the
				// size.
				canvas.drawText(dowStr, mPosX + (mPaint.measureText(ymdStr) / 2), mPosY, mPaintDOW);
				break;
		}
	    canvas.drawText(ymdStr, mPosX, mPosY, mPaint);
	    // Kept for hit testing and the focus box, which need the exact text last drawn.
	    mYmd = ymdStr;
	}	

	public void setFontForCalendar(int fontNo) {
	    mFontNo = fontNo;
	    // mFont is also reused when setShadowing rebuilds the paints, so the chosen font survives
	    // a shadow toggle.
	    mFont = Const.getClockFont(mContext, mFontNo);
	    mPaint.setTypeface(mFont);
	    mPaintDOW.setTypeface(mFont);
	}
	
	public void setDateFormat(int formatNo) {
		mDateFormatNo = formatNo;
	}

	//surfaceChangedで画面の向きを変えると呼ばれる
	public void surfaceChanged(int w, int h) {
		Const.Log("surfaceChaged1", mPosX + "," + mPosY);
		// A wider surface scales x up and y down; with 1080x1920, a width of 1080 becoming 1920
		// turns (360, 1012.5) into about (640, 569.5). An unchanged width changes and saves
		// nothing.
		if (mLastWidth < w) {	//幅が大きくなっていたとき（横画面になっていたとき）
			mPosX = mPosX * mRateMax;
			mPosY = mPosY * mRateMin;
			
			Const.Log("surfaceChaged < ", mPosX + "," + mPosY);

			//その位置を保存する
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putFloat("key_background_wallcalendar_posx", mPosX);
			editor.putFloat("key_background_wallcalendar_posy", mPosY);
			editor.commit();
			
		} else if (mLastWidth > w) {
			mPosX = mPosX * mRateMin;
			mPosY = mPosY * mRateMax;

			Const.Log("surfaceChaged > ", mPosX + "," + mPosY);

			//その位置を保存する
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putFloat("key_background_wallcalendar_posx", mPosX);
			editor.putFloat("key_background_wallcalendar_posy", mPosY);
			editor.commit();
		}
		
		Const.Log("surfaceChaged2", mPosX + "," + mPosY);
		// Updated after the comparison so the next call detects the next rotation relative to this
		// one.
		mLastWidth = w;

		Const.Log("WallClalendar","mnPosxy=" + mPosX + "," + mPosY);
	}

	//画面の向きを変えると設定を変える
	public void setPortToLand() {
		// Unconditional, unlike surfaceChanged: every call compounds the scaling, so two calls in
		// a row move the text twice.
		mPosX = mPosX * mRateMax;
		mPosY = mPosY * mRateMin;
		
		Const.Log("surfaceChaged < ", mPosX + "," + mPosY);

		//その位置を保存する
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putFloat("key_background_wallcalendar_posx", mPosX);
		editor.putFloat("key_background_wallcalendar_posy", mPosY);
		editor.commit();
	}

	//画面の向きを変えると設定を変える
	public void setLandToPort() {
		mPosX = mPosX * mRateMin;
		mPosY = mPosY * mRateMax;

		Const.Log("surfaceChaged > ", mPosX + "," + mPosY);
		
		//その位置を保存する
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putFloat("key_background_wallcalendar_posx", mPosX);
		editor.putFloat("key_background_wallcalendar_posy", mPosY);
		editor.commit();
	}

	
	public void setOrientation(int orientation) {
		Const.Log("WallCalendar","orientation " + mPosX + "," + mPosY);
		// The editor is opened before the check, so for an orientation other than landscape or
		// portrait it is discarded unused.
		SharedPreferences.Editor editor = mPrefs.edit();
        // Any orientation other than landscape or portrait leaves the position unchanged and
        // commits nothing.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
    			mPosX = mPosX * mRateMax;
    			mPosY = mPosY * mRateMin;
    			editor.putFloat("key_background_wallcalendar_posx", mPosX);
    			editor.putFloat("key_background_wallcalendar_posy", mPosY);
    			editor.commit();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {	//背景投下場所をポートレートの時に戻す
    			mPosX = mPosX * mRateMin;
    			mPosY = mPosY * mRateMax;
    			editor.putFloat("key_background_wallcalendar_posx", mPosX);
    			editor.putFloat("key_background_wallcalendar_posy", mPosY);
    			editor.commit();
        }
	}

	public void onMultiTouch(MotionEvent event) {
		// ACTION_UP carries a single pointer, so changeSize reaches its save branch through
		// ACTION_POINTER_UP, when one of two fingers lifts.
		if (event.getPointerCount() > 1) {
			if (mSelected) {
				changeSize(event);
			}
		}
	}
	
	public void setInitParams() {
		// Missing keys fall back to the constructor's defaults; posY uses mSize, which equals the
		// new text size.
		mSize = mPrefs.getFloat("key_background_wallcalendar_size", mDisplayMin / 8);
		mPosX = mPrefs.getFloat("key_background_wallcalendar_posx", mDisplayMin / 3);
		mPosY = mPrefs.getFloat("key_background_wallcalendar_posy", mDisplayMin - mSize / 2);
	    mPaint.setTextSize(mSize);
	    mPaintDOW.setTextSize(mSize / 2);
	    mFontMtrx = mPaint.getFontMetrics();
	}
	
	/**
	 * Same reload as setInitParams, plus marking the state changed.
	 */
	public void setPrefParams() {	//プリファレンスが呼ばれたら設定値を変える
		mSize = mPrefs.getFloat("key_background_wallcalendar_size", mDisplayMin / 8);
		mPosX = mPrefs.getFloat("key_background_wallcalendar_posx", mDisplayMin / 3);
		mPosY = mPrefs.getFloat("key_background_wallcalendar_posy", mDisplayMin - mSize / 2);
	    mPaint.setTextSize(mSize);
	    mPaintDOW.setTextSize(mSize / 2);
	    mFontMtrx = mPaint.getFontMetrics();
		mChanged = true;
	}

	//シャドウ有無処理
	public void setShadowing() {
		System.gc();

		// Re-read first, because setPaintParams decides whether to add the shadow from this field.
		mShadowing = mPrefs.getBoolean("key_set_shadowing_on",true);
		// setPaintParams resets the paint, so colour, font and size must be passed back in; stroke
		// -1 leaves the default fill style, and the shadow has radius 5 and offset 5.
		setPaintParams(mPaint,
					   mPaint.getColor(),
					   mFont,
					   mSize,
					   Align.CENTER,
					   Color.DKGRAY,
					   5,
					   5,
					   -1,
					   Style.FILL,
					   -1,
					   false,
					   false,
					   false);
		setPaintParams(mPaintDOW, mPaint.getColor(), mFont, mSize / 2, Align.LEFT, Color.DKGRAY, 5, 5, -1,
					   Style.FILL, -1, false, false, false);
		mChanged = true;
	}

	public boolean onDoubleTapping(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		
		// The box comes from mYmd, so it matches what the last drawDate call put on screen.
		mFocusRectF = getMsgRect(mFocusRectF, mYmd, mPosX, mPosY, mPaint, mFontMtrx);
		
		// A tap inside the box toggles selection, and a tap outside always clears it.
		if (x >= mFocusRectF.left && x <= mFocusRectF.right &&
			y >= mFocusRectF.top && y <= mFocusRectF.bottom) {
			if (!mSelected) {
				mSelected = true;
				// Multiplying the coordinates moves the handles relative to the screen origin, not
				// the box: left 300 becomes 270 and right 700 becomes 770.
				mM1X = mFocusRectF.left * 0.9f;
				mM2X = mFocusRectF.right * 1.1f;
				mM1Y = mFocusRectF.top * 0.9f;
				mM2Y = mFocusRectF.bottom * 1.1f;
			} else {
				mSelected = false;
			}
		} else {
			if (mSelected) {
				mSelected = false;
			}
		}

		return mSelected;
	}

	private void changeSize(MotionEvent event) {
    	// Working copy; it is only committed to mSize when a move event is handled.
    	float size = mSize;
    	// Same object as mPaint, so setTextSize on it takes effect on mPaint at once.
    	mMTPaint = mPaint;	//現在のpaintを指す
    	
    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_POINTER_UP:
    	    //初期化
    	    mLastDistance = 0f ;
    	    mDiffDistance  = 0f ;
    	    mCurrDistance = 0f;
		    //サイズと位置を保存する
    	    SharedPreferences.Editor editor = mPrefs.edit();
    	    // Only the lift of a finger persists the size and position; move events change the
    	    // fields in memory only.
    	    editor.putFloat("key_background_wallcalendar_size",mSize);
    	    editor.putFloat("key_background_wallcalendar_posx",mPosX);
    	    editor.putFloat("key_background_wallcalendar_posy",mPosY);
    	    editor.commit();

    	    mChanged = true;
    		break;
    	case MotionEvent.ACTION_DOWN:
    		break;
    	case MotionEvent.ACTION_POINTER_DOWN:
    		Const.Log("onMultiTouch","ACTION_POINTER_DOWN");
    		break;
    	case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
		    	mCurrDistance = Const.calcDistance(event);
		    	
		    	// The first move after a reset has no baseline, so it takes the current distance
		    	// and produces a difference of 0.
		    	if (mLastDistance == 0f){
		    		mLastDistance = mCurrDistance;
		    	}
		    	
		    	// Changes of 3 px or less count as 0; because the baseline is updated on every
		    	// move, a pinch slower than that per event never resizes.
		    	if (Math.abs(mCurrDistance - mLastDistance) > 3){
		    		mDiffDistance = mCurrDistance - mLastDistance;
		    	} else {
		    		mDiffDistance = 0f;
		    	}
		    	
		    	// A quarter of the distance change is added, and the step is dropped entirely
		    	// unless the result stays strictly between 30 and 300: size 100 with a 40 px
		    	// spread gives 110.
		    	if (size + mDiffDistance / 4f > 30 && size + mDiffDistance / 4f < 300) {
		    		size = size + mDiffDistance / 4f;
		    		mMTPaint.setTextSize(size);
		    	}

	    		// The baseline moves every event, so each step resizes by the change since the
	    		// previous event, not since the pinch began.
	    		mLastDistance = mCurrDistance;

	    		// The sum is truncated to int before integer halving: 100.7 and 201.6 give 302,
	    		// then 151.
	    		float centerx = (int) (event.getX(0) + event.getX(1)) / 2 ;
	    		// Half the text size is added so the baseline sits below the finger midpoint and
	    		// the text is roughly centred between the fingers.
	    		float centery = (int) (event.getY(0) + event.getY(1)) / 2 + ((int)mMTPaint.getTextSize() / 2);
	    		
	    		// The handle line follows the fingers while pinching.
	    		mM1X = event.getX(0);
	    		mM2X = event.getX(1);
	    		mM1Y = event.getY(0);
	    		mM2Y = event.getY(1);

	    		mPosX = centerx;
				mPosY = centery;

	    		mSize = size;
	    		mPaint = mMTPaint;
	    		mPaintDOW.setTextSize(size / 2);
	    		
	    		mFontMtrx = mMTPaint.getFontMetrics();
	    		
	    		mChanged = true;
	    	}
    	}
    	mMTPaint = null;
	}

	//Rectを取得
	public RectF getMsgRect(RectF rectF, String msg, float x, float y, Paint p, Paint.FontMetrics fm) {
		// A null message is measured as a fixed placeholder string so the box still has a width.
		if (msg == null)
			msg = "00000000";
		
		// String.split drops trailing empty strings, so the length is 0 only when msg consists
		// solely of line breaks; the else branch measures that raw string.
		if (msg.split("\n").length != 0) {
			String [] msgs = msg.split("\n");
			String maxmsg = "";		//もっとも長いメッセージを取得
			for (String m : msgs) {
				if (maxmsg.length() < m.length())
					maxmsg = m;
			}
			// Half-width is the text width divided by 1.5, so a 300 px line gives ±200, a box 4/3
			// as wide as the text; ascent is negative, so the top lies above the baseline, and
			// each extra line adds one text size of height.
			rectF.set(
					  x - (p.measureText(maxmsg) / 1.5f),
					  y + fm.ascent,
					  x + (p.measureText(maxmsg) / 1.5f),
					  y + fm.descent + (p.getTextSize() * (msg.split("\n").length - 1)));
			return rectF;
		} else {
			rectF.set(
					  x - (p.measureText(msg) / 1.5f),		/*テキストの幅に絶対に合わせるのだが、実際見ると少し幅が短い。そのため1.5で割っている*/
					  y + fm.ascent,
					  x + (p.measureText(msg) / 1.5f),
					  y + fm.descent);
			return rectF;
		}
	}
	

	//Paintのプロパティを全て設定する
	private void setPaintParams(Paint p, int color, Typeface font, float textSize, Align align,
								int shadowColor, float shadowSize, float shadowPosition, float stroke, Style style,
								int alpha,
								boolean blur, boolean emboss, boolean strokeJoinRound) {
		//フィルターを全て初期化
		p.reset();
		
		p.setColor(color);
		p.setTextAlign(align);
		p.setAntiAlias(true);

		//フォント
		if (font != null) p.setTypeface(font);

		//サイズ
		if (textSize != -1) p.setTextSize(textSize);
		
		//影時
		if (shadowColor != -1 && mShadowing) {
			p.setShadowLayer(shadowSize, shadowPosition, shadowPosition, shadowColor);//影の色
		}
		
		//線
		if (stroke != -1) {
			p.setStyle(style);
			p.setStrokeWidth(stroke);		//線の幅
			p.setStrokeCap(Cap.ROUND);
		}
		
		if (strokeJoinRound) {
	        p.setStrokeJoin(Join.ROUND);   
		} else { 
	        p.setStrokeJoin(Join.MITER); 
		}
		
		if (alpha != -1)
			p.setAlpha(alpha);
	}
	
	//デフォルト値セッティング
	public void setDefault() {
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	    mDisplay = windowManager.getDefaultDisplay();
	    mDisplayWidth = mDisplay.getWidth();
	    mDisplayHeight = mDisplay.getHeight();

	    // Fixed values independent of preferences, and nothing is saved; on a 1080x1920 display
	    // the date lands at (540, 1050).
	    mSize = 45f;
	    mPaint.setTextSize(mSize);
	    mPaintDOW.setTextSize(mSize / 2);
	    mFontMtrx = mPaint.getFontMetrics();

	    mPosX = mDisplayWidth / 2;
		mPosY = (int) (mDisplayHeight / 2 + (mPaint.getTextSize() * 2));
	}
	
	//フォーカスの四角を表示
	public void drawFocusRectForMsg(Canvas cnv, RectF rectF, String msg, float x, float y, Paint p, Paint pRect, Paint pStroke, Paint.FontMetrics fm) {
		if (msg == null)
			msg = "00000000";
		
		if (msg.split("\n").length != 0) {
			String [] msgs = msg.split("\n");
			String maxmsg = "";		//もっとも長いメッセージを取得
			for (String m : msgs) {
				if (maxmsg.length() < m.length())
					maxmsg = m;
			}
			// Same box as getMsgRect, repeated so the focus drawing sizes itself from the paint
			// and metrics given.
			rectF.set(
					  x - (p.measureText(maxmsg) / 1.5f),
					  y + fm.ascent,
					  x + (p.measureText(maxmsg) / 1.5f),
					  y + fm.descent + (p.getTextSize() * (msg.split("\n").length - 1)));
		} else {
			rectF.set(
					  x - (p.measureText(msg) / 1.5f),		/*テキストの幅に絶対に合わせるのだが、実際見ると少し幅が短い。そのため1.5で割っている*/
					  y + fm.ascent,
					  x + (p.measureText(msg) / 1.5f),
					  y + fm.descent);
		}
		
		// Translucent fill first, then the outline over it, both with 10 px corner radii.
		cnv.drawRoundRect(rectF, 10, 10, pRect);
		cnv.drawRoundRect(rectF, 10, 10, pStroke);
	}
	
}
