/*
 * Draws an analog clock of twelve dots and triangular hour, minute and optional second hands onto
 * a canvas it is handed, keeping the clock's centre, radius and colour in SharedPreferences. The
 * constructor reads the display size and stored settings, builds the paints and picks the colours,
 * and onDraw is then called each frame with a Calendar. A double tap inside the clock's square
 * toggles selection. While the clock is selected, two-finger moves passed to onMultiTouch resize
 * and move it, and lifting a finger saves the new values. Orientation and width changes rescale
 * the stored centre by the display's aspect ratios and write it back.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.Calendar;

public class AnalogClock
{
	private SharedPreferences mPrefs;
	private Context mContext;
	/**
	 * Radius of each of the twelve rim dots, kept at one eighth of mRadiusClock wherever the
	 * radius is set.
	 */
	private float mRadiusClockPoint;
	private float mRadiusClock ;
	private int mColor = Const.UNSET_COLOR_CODE;
	private WindowManager windowManager;
	private Display mDisplay;
	private RectF mRectF = new RectF();
	/**
	 * Set only by onDoubleTapping, and gates both the resize overlay in onDraw and the resizing in
	 * onMultiTouch.
	 */
	public boolean mSelected = false;
	/**
	 * Changed only by setClockFormat, so the second hand stays hidden until format 1 is passed.
	 */
	private boolean mShowSecond = false;

	private int mDisplayWidth, mDisplayHeight;
	private int mMin, mSec, mHour;

	PointF centerPoint = new PointF();
	/**
	 * Each hand is a triangle of three points relative to the clock centre: two base points near
	 * the centre, then the tip.
	 */
	PointF cornerPointMin[] = new PointF[3];
	PointF cornerPointHour[] = new PointF[3];
	PointF cornerPointSec[] = new PointF[3];

	private Paint mPaintClock;
	private Paint mPaintHourBar;
	private Paint mPaintMinuteBar;
	private Paint mPaintSecondBar;

	// 設定値のポジションサイズ
	private float mPosX;
	private float mPosY;
	/**
	 * The shorter and longer display sides, so sizes and default positions do not depend on the
	 * orientation at construction.
	 */
	private int mDisplayMin, mDisplayMax;
	// ディスプレイの縦横設定
	private float mRateMax, mRateMin;
	private boolean mShadowing = true;

	public AnalogClock(Context context, SharedPreferences prefs)
	{
		mPrefs = prefs;
		mContext = context;

		// Reads the display size once, so the sides and both ratios stay fixed for the object's
		// lifetime.
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
		// ディスプレイの縦横設定
		if (mDisplayHeight > mDisplayWidth)
		{
			// Sorted so mDisplayMax is the longer side whichever way the device is held.
			mDisplayMax = mDisplayHeight;
			mDisplayMin = mDisplayWidth;
		} else
		{
			mDisplayMin = mDisplayHeight;
			mDisplayMax = mDisplayWidth;
		}
		// For a 1080x1920 display mRateMin is 0.5625 and mRateMax is about 1.778. The orientation
		// methods multiply the centre by these to map it between the two layouts.
		mRateMin = (float) mDisplayMin / (float) mDisplayMax;
		mRateMax = (float) mDisplayMax / (float) mDisplayMin;

		// UNSET_COLOR_CODE marks "no colour chosen" throughout this class. A stored colour equal to
		// it is treated as unset.
		mColor = prefs.getInt("key_analogclock_color1", Const.UNSET_COLOR_CODE);

		// All four paints get the same stored colour and a grey shadow here, and setBarsColor
		// overrides the colours at the end of the constructor.
		mPaintClock = new Paint();
		mPaintClock.setColor(mColor);
		mPaintClock.setAntiAlias(true);
		mPaintClock.setShadowLayer(10.0f, 10.0f, 10.0f, 0xff888888);

		mPaintHourBar = new Paint();
		mPaintHourBar.setColor(mColor);
		mPaintHourBar.setAntiAlias(true);
		mPaintHourBar.setShadowLayer(10.0f, 10.0f, 10.0f, 0xff888888);
		mPaintHourBar.setStyle(Paint.Style.FILL);

		mPaintMinuteBar = new Paint();
		mPaintMinuteBar.setColor(mColor);
		mPaintMinuteBar.setAntiAlias(true);
		mPaintMinuteBar.setShadowLayer(10.0f, 10.0f, 10.0f, 0xff888888);
		mPaintMinuteBar.setStyle(Paint.Style.FILL);

		mPaintSecondBar = new Paint();
		mPaintSecondBar.setColor(mColor);
		mPaintSecondBar.setAntiAlias(true);
		mPaintSecondBar.setShadowLayer(10.0f, 10.0f, 10.0f, 0xff888888);
		mPaintSecondBar.setStyle(Paint.Style.FILL);

		// With nothing stored, the centre defaults to half the short side on both axes. For 1080
		// px that is (540, 540).
		mPosX = mPrefs.getFloat("key_background_analogclock_posx", (mDisplayMin / 2));
		mPosY = mPrefs.getFloat("key_background_analogclock_posy", (mDisplayMin / 2));
		// Integer division runs first: for a 1080 px short side, 1080/5 is 216 and doubling gives
		// 432, so the dots are 54 px.
		mRadiusClock = (mDisplayMin / 5) * 2;
		mRadiusClock = mPrefs.getFloat("key_background_analogclock_radius", mRadiusClock);
		mRadiusClockPoint = mRadiusClock / 8;

		// 四角いピンクの枠
		mPaintChangeRectStroke = new Paint();
		// 枠だけ
		setPaintParams(mPaintChangeRectStroke, Color.rgb(255, 0, 152), null, -1.0f, -1, -1.0f, -1, 5f,
				Paint.Style.STROKE, -1, false, false, false);
		// 中は半透明の白
		mPaintChangeRect = new Paint();
		// Translucent white fill, alpha 200, used under the pink outline for the selection square
		// and touch circles.
		setPaintParams(mPaintChangeRect, Color.WHITE, null, -1.0f, -1, -1.0f, -1, -1.0f, Paint.Style.FILL, 200,
				false, false, false);

		// Starting width for surfaceChanged, which compares each new width against it.
		mLastWidth = mDisplayWidth;

        // The corner points are made once and refilled in place on every frame.
        cornerPointMin[0] = new PointF();
		cornerPointMin[1] = new PointF();
		cornerPointMin[2] = new PointF();
		cornerPointHour[0] = new PointF();
		cornerPointHour[1] = new PointF();
		cornerPointHour[2] = new PointF();
		cornerPointSec[0] = new PointF();
		cornerPointSec[1] = new PointF();
		cornerPointSec[2] = new PointF();
		
		// Read after the selection paints are set up, which pass no shadow colour anyway.
		// setShadowing re-reads this flag later.
		mShadowing = prefs.getBoolean("key_set_shadowing_on", true);

		// The constructor always passes the colourful style. With no colour chosen, this gives each
		// hand and the dots a random colour with channels in 55..254.
		setBarsColor(Const.EFFECT_COLOR_COLORFUL);

	}

	/**
	 * The selection overlay is drawn first so the clock and hands paint over it.
	 */
	public void onDraw(Canvas canvas, Calendar cal)
	{
		// 選択中はサイズ変更用の枠とタッチ点を描く
		if (mSelected)
		{
			// Joins the two marker points, the finger positions during a resize or the corners set
			// on selection, and rings each one.
			canvas.drawLine(mM1X, mM1Y, mM2X, mM2Y, mPaintChangeRectStroke);
			canvas.drawCircle(mM1X, mM1Y, 20.0f, mPaintChangeRectStroke);
			canvas.drawCircle(mM2X, mM2Y, 20.0f, mPaintChangeRectStroke);
			canvas.drawCircle(mM1X, mM1Y, 20.0f, mPaintChangeRect);
			canvas.drawCircle(mM2X, mM2Y, 20.0f, mPaintChangeRect);
			drawFocusRect(canvas, mRectF, mPosX, mPosY, mRadiusClock, mPaintChangeRect, mPaintChangeRectStroke);
		}
		// Called on every frame whether or not the clock is selected.
		drawClockBars(canvas, cal);

	}

	// フォーカスを当てたRectを描画
	public void drawFocusRect(Canvas canvas, RectF rectF, float posX, float posY, float radius,
			Paint pRect, Paint pStroke)
	{
		// Builds a square of side 2*radius around the centre, the same area onDoubleTapping
		// hit-tests.
		rectF.left = posX - radius;
		rectF.top = posY - radius;
		rectF.right = posX + radius;
		rectF.bottom = posY + radius;
		// The fill is drawn first and the outline second, so the outline stays visible on top.
		canvas.drawRoundRect(rectF, 10f, 10f, pRect);
		canvas.drawRoundRect(rectF, 10f, 10f, pStroke);
	}

	/**
	 * Reads the time from cal on each call, so the hands only follow the Calendar the caller
	 * passes in.
	 */
	private void drawClockBars(Canvas canvas, Calendar cal)
	{
		mHour = cal.get(Calendar.HOUR_OF_DAY);
		mMin = cal.get(Calendar.MINUTE);
        mSec = cal.get(Calendar.SECOND);

		// i runs 0, 5, ..., 55, giving twelve dots 30 degrees apart, with i = 0 at 3 o'clock.
		for (int i = 0; i < 60; i += 5)
		{
			// 時計の円周部分を描く
			float circleX = mRadiusClock * (float) Math.cos(2 * Math.PI / 60 * i);
			// Y is negated because canvas y grows downward, so positive angles turn
			// counterclockwise on screen.
			float circleY = -mRadiusClock * (float) Math.sin(2 * Math.PI / 60 * i);
			canvas.drawCircle(mPosX + circleX, mPosY + circleY, mRadiusClockPoint, mPaintClock);
		}

		// Refreshed each frame so the width follows the current radius after a resize.
		mPaintHourBar.setStrokeWidth(mRadiusClock / 12);
		mPaintMinuteBar.setStrokeWidth(mRadiusClock / 12);
		mPaintSecondBar.setStrokeWidth(mRadiusClock / 12);

		// 時分秒の長さをセット
		// 時
		float radius4_hour = mRadiusClock / 3 * 2;
		// 分
		float radius4_min = mRadiusClock / 8 * 7;
		// 秒の長さ
		float radius4_sec = mRadiusClock;

		// The suffix 3 names the tip angle, while 1 and 2 name the two base corners on either side
		// of it.
		double degree1_hour, degree2_hour, degree3_hour;
		double degree1_min, degree2_min, degree3_min;
		double degree1_sec, degree2_sec, degree3_sec;

		double kk_min;

		// 時分秒の視覚をセット
		// 時
		int intbar1_x_hour, intbar1_y_hour;
		int intbar2_x_hour, intbar2_y_hour;
		int intbar3_x_hour, intbar3_y_hour;
		// 分
		int intbar1_x_min, intbar1_y_min;
		int intbar2_x_min, intbar2_y_min;
		int intbar3_x_min, intbar3_y_min;
		// 秒
		int intbar1_x_sec, intbar1_y_sec;
		int intbar2_x_sec, intbar2_y_sec;
		int intbar3_x_sec, intbar3_y_sec;

		// 中心を設定 時分秒共通。
		centerPoint.set(mPosX, mPosY);

		// d = 15 minutes turns the zero angle from 3 o'clock to 12 o'clock. The dd_ values set how
		// wide each hand's base spreads, in minute or hour steps.
		int d = 15;
		int dd_min = 8;
		int dd_sec = 4;
		int dd_hour = 10;

		// 分の角度
        degree1_min = Math.PI / 30 * ((d - mMin - dd_min));
		// Each minute is pi/30 (6 degrees). At mMin = 0 the tip angle is pi/2, pointing up, and
		// each later minute subtracts 6 degrees, so the hand turns clockwise on screen. The base
		// corners sit 8 minutes (48 degrees) to either side.
		degree2_min = Math.PI / 30 * ((d - mMin + dd_min));
		degree3_min = Math.PI / 30 * ((d - mMin));

		// The minute hand's turn past 12 is kept so the hour hand can creep between hour marks.
		kk_min = degree3_min - Math.PI / 2;

		// 分の時の各点の位置
		intbar1_x_min = (int) (radius4_min * Math.cos(degree3_min));
		// The tip lies at 7/8 of the clock radius, and the base corners at one sixth of that,
		// close to the centre.
		intbar1_y_min = -(int) (radius4_min * Math.sin(degree3_min));
		intbar2_x_min = (int) ((radius4_min / 6) * Math.cos(degree1_min));
		intbar2_y_min = -(int) ((radius4_min / 6) * Math.sin(degree1_min));
		intbar3_x_min = (int) ((radius4_min / 6) * Math.cos(degree2_min));
		intbar3_y_min = -(int) ((radius4_min / 6) * Math.sin(degree2_min));

		// 分の点をセット(3点+中心の座標）
		cornerPointMin[0].set(intbar2_x_min, intbar2_y_min);
		cornerPointMin[1].set(intbar3_x_min, intbar3_y_min);
		cornerPointMin[2].set(intbar1_x_min, intbar1_y_min);

		// 時の角度には分の角度も加える
		degree1_hour = Math.PI / 6 * ((3 - mHour + dd_hour)) + kk_min / 12;
		// Each hour is pi/6 (30 degrees). dd_hour = 10 places the base 300 degrees either way,
		// which is the same as 60 degrees the other way. kk_min/12 moves the hand back by up to
		// one hour step. At 30 minutes that is -pi/12 (15 degrees), half way to the next hour.
		// HOUR_OF_DAY values above 11 wrap, because cos and sin repeat every 2*pi.
		degree2_hour = Math.PI / 6 * ((3 - mHour - dd_hour)) + kk_min / 12;
		degree3_hour = Math.PI / 6 * ((3 - mHour)) + kk_min / 12;

		// 時の時の各点の位置
		intbar1_x_hour = (int) (radius4_hour * Math.cos(degree3_hour));
		intbar1_y_hour = -(int) (radius4_hour * Math.sin(degree3_hour));
		// The hour tip is 2/3 of the radius and its base corners are one quarter of that out.
		intbar2_x_hour = (int) ((radius4_hour / 4) * Math.cos(degree1_hour));
		intbar2_y_hour = -(int) ((radius4_hour / 4) * Math.sin(degree1_hour));
		intbar3_x_hour = (int) ((radius4_hour / 4) * Math.cos(degree2_hour));
		intbar3_y_hour = -(int) ((radius4_hour / 4) * Math.sin(degree2_hour));

		// 時の点をセット(3点+中心の座標)
		cornerPointHour[0].set(intbar2_x_hour, intbar2_y_hour);
		cornerPointHour[1].set(intbar3_x_hour, intbar3_y_hour);
		cornerPointHour[2].set(intbar1_x_hour, intbar1_y_hour);

		// 秒の角度
		degree1_sec = Math.PI / 30 * ((d - mSec - dd_sec));
		// Seconds use the same 6-degree steps as minutes, with a narrower base at 4 steps (24
		// degrees) to each side. The tip reaches the full radius, where the rim dots sit.
		degree2_sec = Math.PI / 30 * ((d - mSec + dd_sec));
		degree3_sec = Math.PI / 30 * ((d - mSec));

		// 秒の時の各点の位置
		intbar1_x_sec = (int) (radius4_sec * Math.cos(degree3_sec));
		intbar1_y_sec = -(int) (radius4_sec * Math.sin(degree3_sec));
		// The second hand's base corners sit one sixth of the radius from the centre.
		intbar2_x_sec = (int) ((radius4_sec / 6) * Math.cos(degree1_sec));
		intbar2_y_sec = -(int) ((radius4_sec / 6) * Math.sin(degree1_sec));
		intbar3_x_sec = (int) ((radius4_sec / 6) * Math.cos(degree2_sec));
		intbar3_y_sec = -(int) ((radius4_sec / 6) * Math.sin(degree2_sec));

		// 秒の点をセット(3点+中心の座標）
		cornerPointSec[0].set(intbar2_x_sec, intbar2_y_sec);
		cornerPointSec[1].set(intbar3_x_sec, intbar3_y_sec);
		cornerPointSec[2].set(intbar1_x_sec, intbar1_y_sec);

		// Hour is drawn before minute, so the minute hand overlaps it. The second hand, when
		// shown, is drawn last and on top.
		drawShape(canvas, centerPoint, cornerPointHour, mPaintHourBar);
		drawShape(canvas, centerPoint, cornerPointMin, mPaintMinuteBar);

		// 秒針
		if (mShowSecond)
		{
			// The second hand's points are worked out every frame but drawn only when mShowSecond
			// is set.
			drawShape(canvas, centerPoint, cornerPointSec, mPaintSecondBar);
		}

	}

	// 描く
	Path path = new Path();

	/**
	 * One shared Path is reused for every hand, so reset must run before each outline.
	 */
	private void drawShape(Canvas canvas, PointF centerPoint, PointF[] cornerPoint, Paint paint)
	{
		float maxX = 0f;
		float maxY = 0f;
		float xy[] = new float[2];
		float pointX, pointY;

		path.reset();
		// Each corner is shifted by the centre, since the corner points are stored relative to it.
		for (int cornerCnt = 0; cornerCnt < cornerPoint.length; cornerCnt++)
		{
			pointX = cornerPoint[cornerCnt].x + centerPoint.x;
			pointY = cornerPoint[cornerCnt].y + centerPoint.y;
			xy[0] = pointX;
			xy[1] = pointY;
			// The first corner starts the path and later corners add straight edges. close() then
			// joins the tip back to the start, giving a filled triangle.
			if (cornerCnt == 0)
			{
				path.moveTo(xy[0], xy[1]);
			} else
			{
				path.lineTo(xy[0], xy[1]);
			}

			if (maxX < xy[0])
				maxX = xy[0];
			if (maxY < xy[1])
				maxY = xy[1];
		}
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * A colour stored under key_analogclock_color1 always wins and sets every part to it. Only
	 * when it equals UNSET_COLOR_CODE does colorState choose a scheme.
	 */
	public void setBarsColor(int colorState)
	{
		// Re-read on every call, so a colour chosen in settings takes effect the next time this is
		// called.
		mColor = mPrefs.getInt("key_analogclock_color1", Const.UNSET_COLOR_CODE);
		// 指定の色
		int clockColorSec = 255;
		// These starting values are kept only when no stored colour exists and colorState matches
		// none of the schemes below.
		int clockColorHour = 255;
		int clockColorMin = 255;
		int clockColorCircle = 255;
		// Any stored value other than the sentinel is used as given.
		if (mColor != Const.UNSET_COLOR_CODE)
		{
			clockColorSec = mColor;
			clockColorHour = mColor;
			clockColorMin = mColor;
			clockColorCircle = mColor;
		} else
		{
			// 白系
			if (colorState == Const.EFFECT_COLOR_COLORFUL)
			{
				// Each channel is (int)(random*200)+55, so it falls in 55..254, and each part gets
				// its own colour.
				clockColorHour = Color.rgb((int) (Math.random() * 200) + 55, (int) (Math.random() * 200) + 55,
						(int) (Math.random() * 200) + 55);
				clockColorMin = Color.rgb((int) (Math.random() * 200) + 55, (int) (Math.random() * 200) + 55,
						(int) (Math.random() * 200) + 55);
				clockColorSec = Color.rgb((int) (Math.random() * 200) + 55, (int) (Math.random() * 200) + 55,
						(int) (Math.random() * 200) + 55);
				clockColorCircle = Color.rgb((int) (Math.random() * 200) + 55, (int) (Math.random() * 200) + 55,
						(int) (Math.random() * 200) + 55);
			} else if (colorState == Const.EFFECT_COLOR_PINK)
			{
				// Red is fixed at 244, green is in 0..254 and blue in 226..255.
				clockColorHour = Color.rgb(244, (int) (Math.random() * 255), 255 - (int) (Math.random() * 30));
				clockColorMin = Color.rgb(244, (int) (Math.random() * 255), 255 - (int) (Math.random() * 30));
				clockColorSec = Color.rgb(244, (int) (Math.random() * 255), 255 - (int) (Math.random() * 30));
				clockColorCircle = Color.rgb(244, (int) (Math.random() * 255), 255 - (int) (Math.random() * 30));
			} else if (colorState == Const.EFFECT_COLOR_BLUE)
			{
				// Green and blue are full, and only red varies, in 0..254, for each part.
				clockColorHour = Color.rgb((int) (Math.random() * 255), 0xff, 0xff);
				clockColorMin = Color.rgb((int) (Math.random() * 255), 0xff, 0xff);
				clockColorSec = Color.rgb((int) (Math.random() * 255), 0xff, 0xff);
				clockColorCircle = Color.rgb((int) (Math.random() * 255), 0xff, 0xff);
			} else if (colorState == Const.EFFECT_COLOR_YELLOW)
			{
				// Red and green are full, and blue varies in 0..254.
				clockColorHour = Color.rgb(0xff, 0xff, (int) (Math.random() * 255));
				clockColorMin = Color.rgb(0xff, 0xff, (int) (Math.random() * 255));
				clockColorSec = Color.rgb(0xff, 0xff, (int) (Math.random() * 255));
				clockColorCircle = Color.rgb(0xff, 0xff, (int) (Math.random() * 255));
			} else if (colorState == Const.EFFECT_COLOR_WHITE)
			{
				// Every channel falls in 235..254, giving near-white colours that differ slightly.
				clockColorHour = Color.rgb((int) (Math.random() * 20) + 235, (int) (Math.random() * 20) + 235,
						(int) (Math.random() * 20) + 235);
				clockColorMin = Color.rgb((int) (Math.random() * 20) + 235, (int) (Math.random() * 20) + 235,
						(int) (Math.random() * 20) + 235);
				clockColorSec = Color.rgb((int) (Math.random() * 20) + 235, (int) (Math.random() * 20) + 235,
						(int) (Math.random() * 20) + 235);
				clockColorCircle = Color.rgb((int) (Math.random() * 20) + 235, (int) (Math.random() * 20) + 235,
						(int) (Math.random() * 20) + 235);
			} else if (colorState == Const.EFFECT_COLOR_GREEN)
			{
				// The (int) cast of Math.random() adds 0, so b = r + 100 and g = r + 200. With r
				// in 0..54 this gives b in 100..154 and g in 200..254. All four parts share one
				// colour.
				int r = (int) (Math.random() * 55);
				int b = r + 100 + (int) Math.random();
				int g = b + 100;
				clockColorHour = Color.rgb(r, g, b);
				clockColorMin = Color.rgb(r, g, b);
				clockColorSec = Color.rgb(r, g, b);
				clockColorCircle = Color.rgb(r, g, b);
			} else if (colorState == Const.EFFECT_COLOR_GOLD)
			{
				// One offset of 0..24 is added to every channel, so red stays at or below 254.
				int color = (int) (Math.random() * 25);
				int r = 230 + color;
				int g = 190 + color;
				int b = 90 + color;
				clockColorHour = Color.rgb(r, g, b);
				clockColorMin = Color.rgb(r, g, b);
				clockColorSec = Color.rgb(r, g, b);
				clockColorCircle = Color.rgb(r, g, b);
			} else if (colorState == Const.EFFECT_COLOR_TORICOLOUR)
			{
				// trico is 0, 1 or 2, and each case hands out the same three colours to the parts
				// in a different order.
				int trico = (int) (Math.random() * 3);
				switch (trico)
				{
				case 0:
					clockColorHour = Color.rgb(233, 83, 136);
					clockColorMin = Color.rgb(255, 255, 255);
					clockColorSec = Color.rgb(0, 104, 183);
					clockColorCircle = Color.rgb(0, 104, 183);
					break;
				case 1:
					clockColorHour = Color.rgb(0, 104, 183);
					clockColorMin = Color.rgb(233, 83, 136);
					clockColorSec = Color.rgb(255, 255, 255);
					clockColorCircle = Color.rgb(233, 83, 136);
					break;
				case 2:
					clockColorHour = Color.rgb(255, 255, 255);
					clockColorMin = Color.rgb(0, 104, 183);
					clockColorSec = Color.rgb(233, 83, 136);
					clockColorCircle = Color.rgb(255, 255, 255);
					break;
				default:
					clockColorHour = Color.rgb(255, 255, 255);
					clockColorMin = Color.rgb(0, 104, 183);
					clockColorSec = Color.rgb(233, 83, 136);
					clockColorCircle = Color.rgb(233, 83, 136);
					break;
				}
			} else if (colorState == Const.EFFECT_COLOR_PURPLE)
			{
				// One offset of 0..99 gives red 120..219 and blue 130..229, with green fixed at 0,
				// shared by all parts.
				int color = (int) (Math.random() * 100);
				int r = 120 + color;
				int g = 0;
				int b = 130 + color;
				clockColorHour = Color.rgb(r, g, b);
				clockColorMin = Color.rgb(r, g, b);
				clockColorSec = Color.rgb(r, g, b);
				clockColorCircle = Color.rgb(r, g, b);

			} else if (colorState == Const.EFFECT_COLOR_CUSTOMIZE)
			{
				// Calls getCustomColors four times, so each part draws its own random pick from
				// the custom set.
				clockColorHour = getCustomColors();
				clockColorMin = getCustomColors();
				clockColorSec = getCustomColors();
				clockColorCircle = getCustomColors();
			}
		}
		// The colours go on before the alpha values, because setColor also replaces the alpha.
		mPaintHourBar.setColor(clockColorHour);
		mPaintMinuteBar.setColor(clockColorMin);
		mPaintSecondBar.setColor(clockColorSec);
		mPaintClock.setColor(clockColorCircle);
		// ランダムにする
		mPaintClock.setAlpha((int) (Math.random() * 55) + 200);
		// Each paint gets its own alpha, (int)(random*55)+200, in 200..254.
		mPaintHourBar.setAlpha((int) (Math.random() * 55) + 200);
		mPaintMinuteBar.setAlpha((int) (Math.random() * 55) + 200);
		mPaintSecondBar.setAlpha((int) (Math.random() * 55) + 200);
	}

	/**
	 * Returns the base custom colour, or white when that is unset. When any of colours 2 to 4 are
	 * set, it returns a random one of the base and those set colours instead.
	 */
	private int getCustomColors()
	{
		int selectedColor = Color.WHITE;
		// The default -1 is the int value of Color.WHITE.
		selectedColor = mPrefs.getInt("key_customcolor_effect", -1);
		// Colours 2 to 4 use the sentinel as their default, so a missing key counts as unset.
		int selectedColor2 = mPrefs.getInt("key_customcolor_effect2", Const.UNSET_COLOR_CODE);
		int selectedColor3 = mPrefs.getInt("key_customcolor_effect3", Const.UNSET_COLOR_CODE);
		int selectedColor4 = mPrefs.getInt("key_customcolor_effect4", Const.UNSET_COLOR_CODE);
		// The UNSET_COLOR_CODE sentinel is never passed to Color, because it is swapped for white
		// here.
		if (selectedColor == Const.UNSET_COLOR_CODE)
        {
			selectedColor = Color.WHITE;
        }
		// どれかに色が設定されている。
		if (selectedColor2 != Const.UNSET_COLOR_CODE || selectedColor3 != Const.UNSET_COLOR_CODE || selectedColor4 != Const.UNSET_COLOR_CODE)
		{
			// 2に設定がある
			if (selectedColor2 != Const.UNSET_COLOR_CODE && selectedColor3 == Const.UNSET_COLOR_CODE && selectedColor4 == Const.UNSET_COLOR_CODE)
			{
				// With one extra colour set, custom is 0 or 1. A 0 keeps the base colour, so each
				// colour has a 1 in 2 chance.
				int custom = (int) (Math.random() * 2);
				switch (custom)
				{
				case 1:
					selectedColor = selectedColor2;
					break;
				}
				// 3に設定がある
			} else if (selectedColor2 == Const.UNSET_COLOR_CODE && selectedColor3 != Const.UNSET_COLOR_CODE
					&& selectedColor4 == Const.UNSET_COLOR_CODE)
			{
				int custom = (int) (Math.random() * 2);
				switch (custom)
				{
				case 1:
					selectedColor = selectedColor3;
					break;
				}
				// 4に設定がある
			} else if (selectedColor2 == Const.UNSET_COLOR_CODE && selectedColor3 == Const.UNSET_COLOR_CODE
					&& selectedColor4 != Const.UNSET_COLOR_CODE)
			{
				int custom = (int) (Math.random() * 2);
				switch (custom)
				{
				case 1:
					selectedColor = selectedColor4;
					break;
				}
				// 2,3に設定がある
			} else if (selectedColor2 != Const.UNSET_COLOR_CODE && selectedColor3 != Const.UNSET_COLOR_CODE
					&& selectedColor4 == Const.UNSET_COLOR_CODE)
			{
				// With two extras set, custom is 0..2, and each of the three colours has a 1 in 3
				// chance. For 2 and 3 set, a 1 gives colour 2, a 2 gives colour 3 and a 0 keeps
				// the base.
				int custom = (int) (Math.random() * 3);
				switch (custom)
				{
				case 1:
					selectedColor = selectedColor2;
					break;
				case 2:
					selectedColor = selectedColor3;
					break;
				}
				// 2,4に設定がある
			} else if (selectedColor2 != Const.UNSET_COLOR_CODE && selectedColor3 == Const.UNSET_COLOR_CODE
					&& selectedColor4 != Const.UNSET_COLOR_CODE)
			{
				int custom = (int) (Math.random() * 3);
				switch (custom)
				{
				case 1:
					selectedColor = selectedColor2;
					break;
				case 2:
					selectedColor = selectedColor4;
					break;
				}
				// 3,4に設定がある
			} else if (selectedColor2 == Const.UNSET_COLOR_CODE && selectedColor3 != Const.UNSET_COLOR_CODE
					&& selectedColor4 != Const.UNSET_COLOR_CODE)
			{
				int custom = (int) (Math.random() * 3);
				switch (custom)
				{
				case 1:
					selectedColor = selectedColor3;
					break;
				case 2:
					selectedColor = selectedColor4;
					break;
				}
				// 2,3,4に設定がある
			} else if (selectedColor2 != Const.UNSET_COLOR_CODE && selectedColor3 != Const.UNSET_COLOR_CODE
					&& selectedColor4 != Const.UNSET_COLOR_CODE)
			{
				// With all three extras set, custom is 0..3, so the base and each extra have a 1
				// in 4 chance.
				int custom = (int) (Math.random() * 4);
				switch (custom)
				{
				case 1:
					selectedColor = selectedColor2;
					break;
				case 2:
					selectedColor = selectedColor3;
					break;
				case 3:
					selectedColor = selectedColor4;
					break;
				}
			}
		}
		// When none of colours 2 to 4 are set, the base colour, or white, is always returned.
		return selectedColor;

	}

	/**
	 * Builds a heart from two relative cubic curves. The first runs from (x, y) down to its tip at
	 * (x, y + 1.4r), and the second returns to (x, y). A new Path is made on each call.
	 */
	public void drawNormalHeart(Canvas canvas, Paint paint, float x, float y, float r)
	{
		Path path = new Path();

		path.moveTo(x, y);
		path.rCubicTo(r * 2 / 5, -r * 5 / 5, r * 10 / 5, r * 0 / 5, 0, r * 7 / 5);
		path.rCubicTo(-r * 10 / 5, -r * 7 / 5, -r * 2 / 5, -r * 12 / 5, 0, -r * 7 / 5);
		path.close();

		canvas.drawPath(path, paint);
	}

	/**
	 * Width seen on the previous surfaceChanged call, starting at the display width read in the
	 * constructor.
	 */
	private int mLastWidth;

	// サーフェイスの変更にさいしてのリスナー
	public void surfaceChanged(int width, int height)
	{
		// Logs the centre before any rescale.
		Const.Log("surfaceChaged1", mPosX + "," + mPosY);

		// A wider surface is taken to mean portrait turned to landscape. X grows by the long/short
		// ratio and y shrinks by its inverse. For 1080x1920, (540, 540) becomes (960, 303.75).
		if (mLastWidth < width)
		{
			mPosX = mPosX * mRateMax;
			mPosY = mPosY * mRateMin;
			Const.Log("AnalogClock < ", "surfaceChaged1 : " + mPosX + "," + mPosY);
			Const.Log("AnalogClock < ", "surfaceChaged1 : " + "mLastWidth=" + mLastWidth + " width=" + width
					+ " height=" + height + " " + mPosX + "," + mPosY);
			// The scaled centre is committed at once, so a later setPrefParams reads the moved
			// position.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putFloat("key_background_analogclock_posx", mPosX);
			editor.putFloat("key_background_analogclock_posy", mPosY);
			editor.commit();

		} else if (mLastWidth > width)
		{
			// A narrower surface applies the inverse scaling, so one rotation and back restores
			// the centre apart from float rounding. An unchanged width leaves the centre alone.
			mPosX = mPosX * mRateMin;
			mPosY = mPosY * mRateMax;
			Const.Log("AnalogClock > ", "surfaceChaged2 : " + mPosX + "," + mPosY);
			Const.Log("AnalogClock > ", "surfaceChaged2 : " + "mLastWidth=" + mLastWidth + " width=" + width
					+ " height=" + height + " " + mPosX + "," + mPosY);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putFloat("key_background_analogclock_posx", mPosX);
			editor.putFloat("key_background_analogclock_posy", mPosY);
			editor.commit();
		}

		Const.Log("surfaceChaged2", mPosX + "," + mPosY);

		// Updated on every call, so only changes between consecutive calls trigger a rescale.
		mLastWidth = width;

	}

	// 向き
	public void setPortToLand()
	{
		// Unlike surfaceChanged, this scales unconditionally, so calling it twice scales the
		// centre twice.
		mPosX = mPosX * mRateMax;
		mPosY = mPosY * mRateMin;

		Const.Log("surfaceChaged < ", mPosX + "," + mPosY);

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putFloat("key_background_analogclock_posx", mPosX);
		editor.putFloat("key_background_analogclock_posy", mPosY);
		editor.commit();
	}

	/**
	 * The inverse of setPortToLand: it shrinks x, grows y and saves the result.
	 */
	public void setLandToPort()
	{
		mPosX = mPosX * mRateMin;
		mPosY = mPosY * mRateMax;

		Const.Log("surfaceChaged > ", mPosX + "," + mPosY);

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putFloat("key_background_analogclock_posx", mPosX);
		editor.putFloat("key_background_analogclock_posy", mPosY);
		editor.commit();
	}

	// 向きの変更
	public void setOrientation(int orientation)
	{
		// Scales the same way as surfaceChanged, but keyed on the reported orientation rather than
		// a width change. Values other than landscape or portrait change nothing, and no commit
		// happens.
		Const.Log("AnalogClock", "orientation ");
		SharedPreferences.Editor editor = mPrefs.edit();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mPosX = mPosX * mRateMax;
			mPosY = mPosY * mRateMin;
			Const.Log("AnalogClock < ", "orientation " + mPosX + "," + mPosY);
			editor.putFloat("key_background_analogclock_posx", mPosX);
			editor.putFloat("key_background_analogclock_posy", mPosY);
			editor.commit();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mPosX = mPosX * mRateMin;
			mPosY = mPosY * mRateMax;
			Const.Log("AnalogClock > ", "orientation " + mPosX + "," + mPosY);
			editor.putFloat("key_background_analogclock_posx", mPosX);
			editor.putFloat("key_background_analogclock_posy", mPosY);
			editor.commit();
		}
	}

	// アナログ時計の形式を変更
	public void setClockFormat(int format)
	{
		// Only 0 and 1 are handled, and any other format leaves the second hand as it was.
		switch (format)
		{
		case 0:
			// 秒針を消す
			mShowSecond = false;
			break;
		case 1:
			// 秒針を出す
			mShowSecond = true;
			break;
		}
	}

	/**
	 * Points at mPaintClock only while changeSize runs, and is set back to null at its end.
	 */
	private Paint mMTPaint;
	private float mDiffDistance = 0;
	/**
	 * A distance of 0 means no pinch is under way, and the next move then starts from zero change.
	 */
	private float mLastDistance = 0;
	private float mCurrDistance = 0;

	// マルチタッチを受け取った時に
	public void onMultiTouch(MotionEvent event)
	{
		// Single-finger events and events while unselected are ignored, so resizing needs a prior
		// double tap.
		if (event.getPointerCount() > 1 && mSelected)
		{
			changeSize(event);
		}
	}

	/**
	 * Centres the clock on the portrait display, at half the short side and half the long side.
	 * Nothing is written to preferences.
	 */
	public void setDefault()
	{
		mPosX = (mDisplayMin / 2);
		mPosY = (mDisplayMax / 2);
		mRadiusClock = (mDisplayMin / 5) * 2;
		mRadiusClockPoint = mRadiusClock / 8;
	}

	/**
	 * Differs from setDefault only in y, which uses half the short side to match the constructor's
	 * default.
	 */
	public void setInitParams()
	{
		mPosX = (mDisplayMin / 2);
		mPosY = (mDisplayMin / 2);
		mRadiusClock = (mDisplayMin / 5) * 2;
		mRadiusClockPoint = mRadiusClock / 8;
	}

	/**
	 * Reloads the centre and radius from preferences, such as after another instance saved
	 * changes. A missing radius keeps the current one.
	 */
	public void setPrefParams()
	{
		System.gc();
		mPosX = mPrefs.getFloat("key_background_analogclock_posx", (mDisplayMin / 2));
		mPosY = mPrefs.getFloat("key_background_analogclock_posy", (mDisplayMin / 2));
		// The point size is derived again so it stays one eighth of the reloaded radius.
		mRadiusClock = mPrefs.getFloat("key_background_analogclock_radius", mRadiusClock);
		mRadiusClockPoint = mRadiusClock / 8;
		Const.Log("AnalogClock setPrefParams", "mShadowing=" + mShadowing);
	}

	/**
	 * Rebuilds all four paints, keeping their current colour and alpha. reset() inside
	 * setPaintParams clears any old shadow, so turning shadowing off removes it.
	 */
	public void setShadowing()
	{
		mShadowing = mPrefs.getBoolean("key_set_shadowing_on", true);
		// Passing -1 for strokeWidth skips setStyle, so the paint keeps the FILL style it gets
		// from reset().
		setPaintParams(mPaintClock, mPaintClock.getColor(), null, -1f, Color.DKGRAY, 10.0f, 10, -1f, Paint.Style.FILL, -1,
				false, false, true);
		setPaintParams(mPaintHourBar, mPaintHourBar.getColor(), null, -1f, Color.DKGRAY, 10f, 10, -1f, Paint.Style.FILL, -1,
				false, false, true);
		setPaintParams(mPaintMinuteBar, mPaintMinuteBar.getColor(), null, -1f, Color.DKGRAY, 10f, 10, -1f, Paint.Style.FILL, -1,
				false, false, true);
		setPaintParams(mPaintSecondBar, mPaintSecondBar.getColor(), null, -1f, Color.DKGRAY, 10f, 10, -1f, Paint.Style.FILL, -1,
				false, false, true);

	}

	// 選択されたか？
	public void onDoubleTapping(MotionEvent e)
	{
		// Hit-tests the tap against the clock's bounding square rather than its circle, so taps in
		// the corners also count.
		float x = e.getX();
		float y = e.getY();

		// Rebuilt on each tap from the current centre and radius, so the square follows moves and
		// resizes.
		mFocusRectF.set(mPosX - mRadiusClock, mPosY - mRadiusClock, mPosX + mRadiusClock, mPosY + mRadiusClock);

		// A tap inside toggles selection, and a tap outside only clears it.
		if (x >= mFocusRectF.left && x <= mFocusRectF.right && y >= mFocusRectF.top && y <= mFocusRectF.bottom)
		{
			if (mSelected == false)
			{
				mSelected = true;
				// The markers start just outside the square's top-left and bottom-right corners.
				// For a square from 108 to 972 on both axes, they sit at (97.2, 97.2) and (1069.2,
				// 1069.2).
				mM1X = mFocusRectF.left * 0.9f;
				mM2X = mFocusRectF.right * 1.1f;
				mM1Y = mFocusRectF.top * 0.9f;
				mM2Y = mFocusRectF.bottom * 1.1f;
			} else
			{
				mSelected = false;
			}
		} else if (mSelected)
		{
			// Deselecting here does not save anything, because the values were already saved when
			// the last finger lifted.
			mSelected = false;
		}
	}

	/**
	 * Pinch-to-resize and two-finger drag for the selected clock. Moves change the radius and
	 * centre in memory, and a finger lift commits them.
	 */
	private void changeSize(MotionEvent event)
	{
		// Works on a local copy, so a change outside the allowed range leaves mRadiusClock as it
		// was.
		float radius = mRadiusClock;

		// マルチタッチ中のペイント
		mMTPaint = mPaintClock;

		// Masking drops the pointer index from the action, so any finger's down or up event
		// matches.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_POINTER_DOWN:
			Const.Log("onMultiTouch", "ACTION_POINTER_DOWN");
			break;

		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1)
			{
				// Const.calcDistance is given the whole event, and its result is treated as the
				// spread between the fingers.
				mCurrDistance = Const.calcDistance(event);

				// On the first move of a pinch the last distance is seeded with the current one,
				// so the radius does not jump by the whole finger spread.
				if (mLastDistance == 0)
				{
					mLastDistance = mCurrDistance;
				}

				// Changes of 3 px or less count as jitter and are ignored.
				if (Math.abs(mCurrDistance - mLastDistance) > 3.0f)
				{
					mDiffDistance = mCurrDistance - mLastDistance;
				} else
				{
					mDiffDistance = 0;
				}

				// The new radius must stay strictly between 50 and 400 px, and any step that would
				// leave that range is skipped. A 432 px default radius cannot grow, but it can
				// shrink below 400.
				if (radius + mDiffDistance / 1.0f > 50 && radius + mDiffDistance / 1.0f < 400)
				{
					radius = radius + mDiffDistance / 1.0f;
					// マーカーの点も動的に変化
					mRadiusClockPoint = radius / 8;
					Const.Log("mRadiusClockPoint", "mRadiusClockPoint=" + mRadiusClockPoint);
				}

				mLastDistance = mCurrDistance;

				// The clock centre follows the midpoint between the first two fingers.
				float x = (int) (event.getX(0) + event.getX(1)) / 2;
				// Y is shifted down by half the clock paint's text size.
				float y = (int) (event.getY(0) + event.getY(1)) / 2 + (int) (mMTPaint.getTextSize() / 2);
				// イベントポイントの位置を求める マルチタッチに使う
				mM1X = event.getX(0);
				mM2X = event.getX(1);
				mM1Y = event.getY(0);
				mM2Y = event.getY(1);
				// 各パラメータをメンバーに代入
				mRadiusClock = radius;
				mPosX = x;
				mPosY = y;
				mPaintClock = mMTPaint;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Clearing the distances lets the next pinch start from zero change.
			mLastDistance = 0;
			mDiffDistance = 0;
			mCurrDistance = 0;
			// Saving on lift means the constructor and setPrefParams later restore this size and
			// position.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putFloat("key_background_analogclock_radius", mRadiusClock);
			editor.putFloat("key_background_analogclock_posx", mPosX);
			editor.putFloat("key_background_analogclock_posy", mPosY);
			editor.commit();
			break;
		}
		mMTPaint = null;
	}

	private Paint mPaintChangeRectStroke;
	private Paint mPaintChangeRect;

	/**
	 * Resets p and then applies only the options given. A textSize, shadowColor, strokeWidth or
	 * alpha of -1 and a null typeface each leave that option at the reset default.
	 */
	private void setPaintParams(Paint p, int color, Typeface typeFace, float textSize, int shadowColor,
			float shadowRadius, float shadowPos, float strokeWidth, Paint.Style style, int alpha, boolean filter,
			boolean filterWithShadow, boolean setJoinRound)
	{
		// reset() clears any shadow, style and alpha from earlier calls, so repeated calls do not
		// build up settings.
		p.reset();
		p.setColor(color);
		p.setTextAlign(Paint.Align.CENTER);
		p.setAntiAlias(true);
		if (typeFace != null)
			p.setTypeface(typeFace);
		if (textSize != -1f)
			p.setTextSize(textSize);
		// The shadow is added only while mShadowing is set at call time.
		if (shadowColor != -1 && mShadowing == true)
			p.setShadowLayer(shadowRadius, shadowPos, shadowPos, shadowColor);
		// The style and round cap are applied only together with a stroke width, so callers that
		// pass style alone get FILL.
		if (strokeWidth != -1f)
		{
			p.setStyle(style);
			p.setStrokeWidth(strokeWidth);
			p.setStrokeCap(Paint.Cap.ROUND);
		}
		// The join is always set one way or the other, round or miter.
		if (setJoinRound)
			p.setStrokeJoin(Paint.Join.ROUND);
		else
			p.setStrokeJoin(Paint.Join.MITER);

		// Applied after setColor, so it overrides the colour's own alpha.
		if (alpha != -1)
			p.setAlpha(alpha);
	}

	/**
	 * End points of the selection line and touch circles. They are set on selection and follow the
	 * two fingers while resizing.
	 */
	private float mM1X, mM1Y, mM2X, mM2Y;

	// フォーカスを合わせた後のRectF
	private RectF mFocusRectF = new RectF();

}
