/*
 * Draws a movable, resizable digital clock onto a supplied Canvas and keeps its size and position
 * in SharedPreferences. The constructor derives defaults from the display's shorter side. onDraw
 * is then called each frame with a Calendar; drawClock formats the time into mClock, which the
 * focus box and the double-tap hit test measure. A double tap inside the text toggles mSelected,
 * and while it is set, two-finger moves routed through onMultiTouch to changeSize rescale and
 * recentre the text, saving the result when a finger lifts. Orientation and surface-width changes
 * rescale the stored position by the display aspect ratio and persist it.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.Calendar;

public class WallClock {

    /**
     * Main text size in pixels, and the AM/PM paint uses half of it. The constructor and
     * setPrefParams overwrite this 70 with the saved or derived value.
     */
    private float mSize = 70f;
    private Paint mPaint;
    private Paint mPaintAMPM;
    /**
     * drawClock also handles 2 (12-hour with lowercase am/pm) and 3 to 5 (formats 0 to 2 with
     * seconds added); any other value draws nothing.
     */
    private int mClockFormat = 0;     // 0:24 1:12+AM/PM
    private RectF mRectF = new RectF();
    private int mFontNo = 0;        // default font.
    private int mColor;
    private int mColor2;
    /**
     * Public so callers can read or clear the selection; while true, onDraw adds the handles and
     * focus box and onMultiTouch resizes the text.
     */
    public boolean mSelected = false;
    private float mBlurLevel = 7.0f;
    private boolean mShadowing = true;
    private boolean mChanged = true;

    //
    // for Multi-Touch device
    //
    private float mDiffDistance = 0;
    /**
     * Pinch state: the distance on the previous move, or 0 before a gesture's first move. It is
     * zeroed again when a finger lifts.
     */
    private float mLastDistance = 0;
    private float mCurrDistance = 0;
    private boolean mPressDown = false;

    private RectF mFocusRectF = new RectF();

    private SharedPreferences mPrefs;
    private Context mContext;

    private WindowManager windowManager;
    private Display mDisplay;

    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * Longer and shorter display sides at construction time; the shorter side sets the default
     * size and position.
     */
    private int mDisplayMax;
    private int mDisplayMin;

    /**
     * Aspect-ratio factors whose product is about 1: 1080x1920 gives 0.5625 and about 1.778. They
     * are fixed at construction and used to move the position between orientations.
     */
    private float mRateMin;
    private float mRateMax;

    private Typeface mFont;

    private Paint mPaint2;
    private Paint mPaintAMPM2;

    /**
     * Metrics of mPaint, refreshed whenever its text size changes, giving the vertical extent of
     * the text box.
     */
    private Paint.FontMetrics mFontMtrx;
    private Paint mPaintChangeRectStroke;
    private Paint mPaintChangeRect;

    /**
     * Surface width seen by the previous surfaceChanged, starting at the display width; comparing
     * against it detects a rotation.
     */
    private int mLastWidth;
    private float mPosX;
    private float mPosY;

    /**
     * Centres of the two selection handles. They are set from the text box on selection and follow
     * the two pointers during a pinch.
     */
    private float mM1X;
    private float mM1Y;
    private float mM2X;
    private float mM2Y;

    /**
     * Last string drawn by drawClock, null before the first draw; hit testing and the focus box
     * measure it.
     */
    private String mClock;

    /**
     * Reads the display size once, so the ratios and fallback defaults reflect the orientation in
     * use at construction.
     */
    public WallClock(Context context, SharedPreferences pref) {

        mPrefs = pref;
        mContext = context;

        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();

        if(mDisplayHeight > mDisplayWidth){
            mDisplayMax = mDisplayHeight;
            mDisplayMin = mDisplayWidth;
        }else{
            mDisplayMin = mDisplayHeight;
            mDisplayMax = mDisplayWidth;
        }

        mRateMin = (float)mDisplayMin / mDisplayMax;
        mRateMax = (float)mDisplayMax / mDisplayMin;

        mFont = Typeface.create(Typeface.SERIF, Typeface.BOLD);

        // This value is replaced by setClockColor at the end of the constructor, which reads the
        // same key again.
        mColor = pref.getInt("key_digitalclock_color1", Const.UNSET_COLOR_CODE);

        // mDisplayMin / 6 is integer division, so a 1080-pixel short side gives 180 when nothing
        // is saved.
        mSize = mPrefs.getFloat("key_background_wallclock_size", mDisplayMin / 6 );
        mShadowing = pref.getBoolean("key_set_shadowing_on", true);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(mFont);
        mPaint.setTextSize(mSize);
        // This shadow is added regardless of mShadowing; the preference only takes effect once
        // setShadowing rebuilds the paints.
        mPaint.setShadowLayer(5, 5, 5, Color.DKGRAY);

        mPaintAMPM = new Paint();
        mPaintAMPM.setColor(Color.WHITE);
        mPaintAMPM.setTextAlign(Paint.Align.LEFT);
        mPaintAMPM.setAntiAlias(true);
        mPaintAMPM.setTypeface(mFont);
        mPaintAMPM.setTextSize(mSize / 2);
        mPaintAMPM.setShadowLayer(5, 5, 5, Color.DKGRAY);

        // Default position is a third of the short side across, with the baseline one text size
        // above the short-side length: (360, 900) for 1080 and size 180.
        mPosX = mPrefs.getFloat("key_background_wallclock_posx", mDisplayMin / 3);
        mPosY = mPrefs.getFloat("key_background_wallclock_posy", mDisplayMin - mPaint.getTextSize());

        mFontMtrx = mPaint.getFontMetrics();

        mPaintChangeRectStroke = new  Paint();
        // Color.WHITE equals -1 as an int, so passing it as the shadow colour makes setPaintParams
        // skip the shadow. Stroke width 5 outlines the handles and focus box.
        setPaintParams(mPaintChangeRectStroke,Color.rgb(255, 0, 152), null,
                -1, Paint.Align.CENTER, Color.WHITE, -1, -1, 5, Paint.Style.STROKE, -1, false, false, false);

        mPaintChangeRect = new Paint();

        // With stroke width -1 the style argument is not applied, leaving the reset paint's fill
        // style; alpha 200 makes the white slightly translucent.
        setPaintParams(mPaintChangeRect,Color.WHITE, null, -1, Paint.Align.CENTER, Color.WHITE, -1, -1, -1, Paint.Style.FILL, 200, false, false, false);

        mLastWidth = mDisplayWidth;

        // Picks an initial colour, which a saved preference colour overrides.
        setClockColor(Const.EFFECT_COLOR_COLORFUL);
    }

    /**
     * Sets one explicit colour on both paints so the AM/PM suffix matches the main text.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        mPaintAMPM.setColor(mPaint.getColor());
    }

    /**
     * A saved preference colour wins. Otherwise each effect draws random channels within a fixed
     * range, and an unrecognised state keeps the current colour. Each call gives a fresh random
     * shade.
     */
    public void setClockColor(int colorState) {

        mColor = mPrefs.getInt("key_digitalclock_color1", Const.UNSET_COLOR_CODE);

        if (mColor != Const.UNSET_COLOR_CODE) {
            mPaint.setColor(mColor);

        } else if (colorState == Const.EFFECT_COLOR_COLORFUL) {

            // Each channel lies in 55 to 254, avoiding very dark tones.
            mPaint.setColor(Color.rgb((int) (Math.random() * 200) + 55, (int) (Math.random() * 200) + 55, (int) (Math.random() * 200) + 55));

        } else if (colorState == Const.EFFECT_COLOR_PINK) {
            // sakura

            mPaint.setColor(Color.rgb(244, (int) (Math.random() * 255), 255 - (int) (Math.random() * 30)));

        } else if (colorState == Const.EFFECT_COLOR_BLUE) {
            // in the blue sky
            mPaint.setColor(Color.rgb((int)(Math.random()*255), 255, 255));

        } else if(colorState == Const.EFFECT_COLOR_YELLOW){

            // Yellow keeps red and green full and varies only blue, from 0 to 254.
            mPaint.setColor(Color.rgb(255, 255, (int) (Math.random() * 255)));

        }else if (colorState == Const.EFFECT_COLOR_WHITE) {
            // Near-white: each channel lies in 235 to 254.
            mPaint.setColor(Color.rgb((int)(Math.random()*20)+235, (int)(Math.random()*20)+235, (int)(Math.random()*20)+235));

        } else if(colorState == Const.EFFECT_COLOR_GREEN){
            // Green stays dominant: R is 0 to 54, B is 100 to 154 and G is exactly 100 above B, so
            // 200 to 254.
            int R = (int) (Math.random()*55);
            int B = ((int) (Math.random()*55))+100;
            int G = B + 100;
            mPaint.setColor(Color.rgb(R,G,B));
        } else if (colorState == Const.EFFECT_COLOR_GOLD){
            // gold
            int RG = ((int) (Math.random()*25));
            // One shared offset of 0 to 24 keeps the gold hue steady while varying brightness: R
            // 230 to 254, G 190 to 214, B 90 to 114.
            int R = RG + 230;
            int G = RG + 190;
            int B = RG + 90;
            mPaint.setColor(Color.rgb(R, G, B));
        } else if (colorState == Const.EFFECT_COLOR_TORICOLOUR){
            // Trico
            int trico = ((int)(Math.random() * 3));
            int B = 0;
            int G = 0;
            int R = 0;
            // trico is 0, 1 or 2 with about equal chance because Math.random() is below 1; the
            // default case only repeats case 2.
            switch (trico) {
                case 0:
                    R = 233;
                    G = 83;
                    B = 136;
                    break;
                case 1:
                    R = 255;
                    G = 255;
                    B = 255;
                    break;
                case 2:
                    R = 0;
                    G = 104;
                    B = 183;
                    break;
                default:
                    R = 0;
                    G = 104;
                    B = 183;
                    break;
            }
            mPaint.setColor(Color.rgb(R, G, B));
        }else if (colorState == Const.EFFECT_COLOR_PURPLE){
            // blend purple
            int RB = ((int) (Math.random()*100));
            // Red and blue share an offset of 0 to 99 with no green, giving R 120 to 219 and B 130
            // to 229.
            int R = RB + 120;
            int G = 0;
            int B = RB + 130;
            mPaint.setColor(Color.rgb(R, G, B));
        } else if(colorState == Const.EFFECT_COLOR_CUSTOMIZE){

            mPaint.setColor(getCustomColors());

        }

        // Copies the final colour so AM/PM matches the main text, even when no branch changed it.
        mPaintAMPM.setColor(mPaint.getColor());
    }
    /**
     * Picks uniformly among the base custom colour and whichever of the three extra colours are
     * set; the seven branches cover every non-empty combination. With extras 2 and 4 set,
     * Math.random()*3 yields 0 (base), 1 (extra 2) or 2 (extra 4), each about a third of the time.
     * With no extras set, the base is returned directly.
     */
    private int getCustomColors(){

        // A missing base key also yields -1, the same opaque white as an unset one.
        int ret = mPrefs.getInt("key_customcolor_effect", -1);
        int pref_back_custom_effect2 = mPrefs.getInt("key_customcolor_effect2", Const.UNSET_COLOR_CODE);
        int pref_back_custom_effect3 = mPrefs.getInt("key_customcolor_effect3", Const.UNSET_COLOR_CODE);
        int pref_back_custom_effect4 = mPrefs.getInt("key_customcolor_effect4", Const.UNSET_COLOR_CODE);

        // The sentinel UNSET_COLOR_CODE means "not set" throughout this class. An unset base colour
        // falls back to -1, which as an ARGB int is opaque white.
        if(ret == Const.UNSET_COLOR_CODE){ ret = -1; }

        if( !(pref_back_custom_effect2 == Const.UNSET_COLOR_CODE && pref_back_custom_effect3 == Const.UNSET_COLOR_CODE && pref_back_custom_effect4 == Const.UNSET_COLOR_CODE) ){

            if(pref_back_custom_effect2 != Const.UNSET_COLOR_CODE && pref_back_custom_effect3 == Const.UNSET_COLOR_CODE && pref_back_custom_effect4 == Const.UNSET_COLOR_CODE){
                int custom = (int) (Math.random() * 2);
                switch(custom){
                    case 0:

                        break;
                    case 1:
                        ret = pref_back_custom_effect2;
                        break;
                }
            }else if(pref_back_custom_effect2 == Const.UNSET_COLOR_CODE && pref_back_custom_effect3 != Const.UNSET_COLOR_CODE && pref_back_custom_effect4 == Const.UNSET_COLOR_CODE){
                int custom = (int) (Math.random() * 2);
                switch(custom){
                    case 0:

                        break;
                    case 1:
                        ret = pref_back_custom_effect3;
                        break;
                }
            }else if(pref_back_custom_effect2 == Const.UNSET_COLOR_CODE && pref_back_custom_effect3 == Const.UNSET_COLOR_CODE && pref_back_custom_effect4 != Const.UNSET_COLOR_CODE){
                int custom = (int) (Math.random() * 2);
                switch(custom){
                    case 0:

                        break;
                    case 1:
                        ret = pref_back_custom_effect4;
                        break;
                }
            }else if(pref_back_custom_effect2 != Const.UNSET_COLOR_CODE && pref_back_custom_effect3 != Const.UNSET_COLOR_CODE && pref_back_custom_effect4 == Const.UNSET_COLOR_CODE){
                int custom = (int) (Math.random() * 3);
                switch(custom){
                    case 0:

                        break;
                    case 1:
                        ret = pref_back_custom_effect2;
                        break;
                    case 2:
                        ret = pref_back_custom_effect3;
                        break;
                }
            }else if(pref_back_custom_effect2 != Const.UNSET_COLOR_CODE && pref_back_custom_effect3 == Const.UNSET_COLOR_CODE && pref_back_custom_effect4 != Const.UNSET_COLOR_CODE){
                int custom = (int) (Math.random() * 3);
                switch(custom){
                    case 0:

                        break;
                    case 1:
                        ret = pref_back_custom_effect2;
                        break;
                    case 2:
                        ret = pref_back_custom_effect4;
                        break;
                }
            }else if(pref_back_custom_effect2 == Const.UNSET_COLOR_CODE && pref_back_custom_effect3 != Const.UNSET_COLOR_CODE && pref_back_custom_effect4 != Const.UNSET_COLOR_CODE){
                int custom = (int) (Math.random() * 3);
                switch(custom){
                    case 0:

                        break;
                    case 1:
                        ret = pref_back_custom_effect3;
                        break;
                    case 2:
                        ret = pref_back_custom_effect4;
                        break;
                }
            }else if(pref_back_custom_effect2 != Const.UNSET_COLOR_CODE && pref_back_custom_effect3 != Const.UNSET_COLOR_CODE && pref_back_custom_effect4 != Const.UNSET_COLOR_CODE){
                // With all three extras set there are four outcomes, each about a quarter of the
                // time.
                int custom = (int) (Math.random() * 4);
                switch(custom){
                    case 0:

                        break;
                    case 1:
                        ret = pref_back_custom_effect2;
                        break;
                    case 2:
                        ret = pref_back_custom_effect3;
                        break;
                    case 3:
                        ret = pref_back_custom_effect4;
                        break;
                }
            }
        }

        return ret;

    }

    /**
     * Draws the selection decoration first so the clock text lands on top of it. Each handle
     * circle of radius 20 is outlined and then filled, so the translucent white fill covers the
     * inner half of the 5-pixel outline.
     */
    public void onDraw(Canvas canvas, Calendar calendar) {

        if(mSelected) {

            // 点同士を結ぶ線（斜め）
            canvas.drawLine(mM1X, mM1Y,mM2X, mM2Y, mPaintChangeRectStroke);
            // 点
            canvas.drawCircle(mM1X, mM1Y, 20, mPaintChangeRectStroke);
            canvas.drawCircle(mM2X, mM2Y, 20, mPaintChangeRectStroke);
            // 点の中
            canvas.drawCircle(mM1X, mM1Y, 20, mPaintChangeRect);
            canvas.drawCircle(mM2X, mM2Y, 20, mPaintChangeRect);

            // mClock still holds the string from the previous call because drawClock updates it
            // afterwards; if nothing has been drawn yet, the placeholder is measured.
            drawFocusRectForMsg(canvas, mRectF, mClock, mPosX, mPosY, mPaint, mPaintChangeRect, mPaintChangeRectStroke, mFontMtrx);

        }

        drawClock(canvas, calendar);
    }

    /**
     * Builds the hour, minute and second strings and draws the variant chosen by mClockFormat,
     * with (mPosX, mPosY) as the horizontal centre and baseline of the main text.
     */
    private void drawClock(Canvas canvas, Calendar calendar) {

        String hour12 = "" + calendar.get(Calendar.HOUR);
        // Calendar.HOUR runs 0 to 11, so 0 is shown as 12. The 12-hour value is not zero padded
        // but the 24-hour one is: 21:05 gives hour12 "9" and hour24 "21".
        if( calendar.get(Calendar.HOUR) == 0){
            hour12 = "12";
        }
        String hour24 = ""+calendar.get(Calendar.HOUR_OF_DAY);
        if(hour24.length() < 2){
            hour24 = "0"+hour24;
        }
        String min = ""+calendar.get(Calendar.MINUTE);

        if(min.length() < 2){
            min = "0"+min;
        }
        String sec = ""+calendar.get(Calendar.SECOND);
        if(sec.length() < 2){
            sec = "0"+sec;
        }
        String ampm = "AM";
        String ampmLower = "am";
        if( calendar.get(Calendar.AM_PM) == Calendar.PM){
            ampm = "PM";
        }
        if( calendar.get(Calendar.AM_PM) == Calendar.PM){
            ampmLower = "pm";
        }

        // Formats outside 0 to 5 draw nothing but still leave this 12-hour string for hit testing.
        mClock = hour12+":"+min;

        // Re-synced every frame because pinching and setShadowing change the main paint.
        mPaintAMPM.setTextSize(mPaint.getTextSize()/2);
        mPaintAMPM.setColor(mPaint.getColor());
        mPaintAMPM.setTypeface(mPaint.getTypeface());

        switch (mClockFormat) {
            case 0:
                mClock = hour24+":"+min;
                canvas.drawText(mClock, mPosX, mPosY, mPaint);
                break;
            case 1:
                mClock = hour12+":"+min;
                canvas.drawText(mClock, mPosX, mPosY, mPaint);
                // The main text is centred, so mPosX plus half its width is its right edge, and
                // the left-aligned AM/PM paint starts there on the same baseline. For text 300
                // wide at x 500, the suffix starts at 650.
                canvas.drawText(ampm, (mPosX+mPaint.measureText(mClock)/2), mPosY, mPaintAMPM);
                break;
            case 2:
                mClock = hour12+":"+min;
                canvas.drawText(mClock, mPosX, mPosY, mPaint);
                canvas.drawText(ampmLower, (mPosX+mPaint.measureText(mClock)/2), mPosY, mPaintAMPM);
                break;
            case 3:
                mClock = hour24+":"+min+":"+sec;
                canvas.drawText(mClock, mPosX, mPosY, mPaint);
                break;
            case 4:
                mClock = hour12+":"+min+":"+sec;
                canvas.drawText(mClock, mPosX, mPosY, mPaint);
                canvas.drawText(ampm, (mPosX+mPaint.measureText(mClock)/2), mPosY, mPaintAMPM);
                break;
            case 5:
                mClock = hour12+":"+min+":"+sec;
                canvas.drawText(mClock, mPosX, mPosY, mPaint);
                canvas.drawText(ampmLower, (mPosX+mPaint.measureText(mClock)/2), mPosY, mPaintAMPM);
                break;
            default:
                break;
        }
    }

    /**
     * Applies the font returned for fontNo to both paints so the suffix matches the clock.
     */
    public void setFontForClock(int fontNo) {
        mFontNo = fontNo;
        mFont = Const.getClockFont(mContext, mFontNo);

        mPaint.setTypeface(mFont);
        mPaintAMPM.setTypeface(mFont);
    }

    /**
     * Takes effect on the next drawClock call.
     */
    public void setClockFormat(int format) {
        mClockFormat = format;
    }

    /**
     * Treats a surface wider than last time as a turn to landscape and a narrower one as a turn to
     * portrait, scaling the position by the aspect ratio and saving it; an equal width changes
     * nothing. With 1080x1920, widening maps (360, 1600) to (640, 900), and narrowing maps it back
     * approximately, because the ratios multiply to about 1.
     */
    public void surfaceChanged(int width, int height){

        Const.Log("surfaceChaged1", ""+mPosX+","+mPosY+"mLastWidth="+mLastWidth+" width = "+width);

        if (mLastWidth < width) {

            mPosX = mPosX * mRateMax;
            mPosY = mPosY * mRateMin;

            Const.Log("surfaceChaged < ", ""+mPosX+","+mPosY);

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putFloat("key_background_wallclock_posx", mPosX);
            editor.putFloat("key_background_wallclock_posy", mPosY);
            editor.commit();

        } else if(mLastWidth > width ){

            mPosX = mPosX * mRateMin;
            mPosY = mPosY * mRateMax;

            Const.Log("surfaceChaged > ", ""+mPosX+","+mPosY);

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putFloat("key_background_wallclock_posx", mPosX);
            editor.putFloat("key_background_wallclock_posy", mPosY);
            editor.commit();
        }

        Const.Log("surfaceChaged2", ""+mPosX+","+mPosY);

        // Recorded after the comparison so the next call measures change from this surface.
        mLastWidth = width;
    }

    /**
     * Same scaling as the widening branch of surfaceChanged, but unconditional and without
     * updating mLastWidth, so two calls scale twice.
     */
    public void setPortToLand(){

        mPosX = mPosX * mRateMax;
        mPosY = mPosY * mRateMin;

        Const.Log("surfaceChaged < ", ""+mPosX+","+mPosY);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putFloat("key_background_wallclock_posx", mPosX);
        editor.putFloat("key_background_wallclock_posy", mPosY);
        editor.commit();

    }

    /**
     * Inverse of setPortToLand: x shrinks by the short/long ratio and y grows by long/short.
     */
    public void setLandToPort(){

        mPosX = mPosX * mRateMin;
        mPosY = mPosY * mRateMax;

        Const.Log("surfaceChaged > ", ""+mPosX+","+mPosY);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putFloat("key_background_wallclock_posx", mPosX);
        editor.putFloat("key_background_wallclock_posy", mPosY);
        editor.commit();
    }
    /**
     * Applies the same swap as setPortToLand or setLandToPort according to the new orientation.
     * Any other value leaves the position unchanged and commits nothing.
     */
    public void setOrientation(int orientation){
        SharedPreferences.Editor editor = mPrefs.edit();
        Const.Log("WallClock","orientation " + mPosX + "," + mPosY);
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){

            mPosX = mPosX * mRateMax;
            mPosY = mPosY * mRateMin;

            Const.Log("surfaceChaged < ", ""+mPosX+","+mPosY);
            Const.Log("WallClock < ", "orientation " + mPosX + "," + mPosY);


            editor.putFloat("key_background_wallclock_posx", mPosX);
            editor.putFloat("key_background_wallclock_posy", mPosY);
            editor.commit();

        }else if(orientation == Configuration.ORIENTATION_PORTRAIT){

            mPosX = mPosX * mRateMin;
            mPosY = mPosY * mRateMax;

            Const.Log("surfaceChaged > ", ""+mPosX+","+mPosY);
            Const.Log("WallClock > ", "orientation " + mPosX + "," + mPosY);

            editor.putFloat("key_background_wallclock_posx", mPosX);
            editor.putFloat("key_background_wallclock_posy", mPosY);
            editor.commit();

        }

    }

    /**
     * Resets to a fixed 70-pixel size centred on the current display, whose size is read again
     * here so it follows the present orientation. Nothing is saved, and mDisplayMin, mDisplayMax
     * and the ratios keep their constructor values.
     */
    public void setDefault(){

        windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();

        mSize = 70f;
        mPaint.setTextSize(mSize);
        mPaintAMPM.setTextSize(mSize / 2);
        mFontMtrx = mPaint.getFontMetrics();

        // The baseline sits half a text size above the screen centre: y is 925 for a height of
        // 1920 and size 70.
        mPosX = (int)(mDisplayWidth / 2);
        mPosY = (int)(mDisplayHeight / 2) - mPaint.getTextSize() / 2;

    }

    /**
     * Nothing is saved to preferences. A 1080-pixel short side gives size 180, x 360 and y 900,
     * using integer division before conversion.
     */
    public void setInitParams(){
        // This recomputes the same defaults the constructor uses when nothing is saved.
        mSize = mDisplayMin / 6 ;
        mPosX = mDisplayMin / 3;
        mPosY = mDisplayMin - mSize;

        mPaint.setTextSize(mSize);
        mPaintAMPM.setTextSize(mSize / 2);
        mFontMtrx = mPaint.getFontMetrics();
    }
    /**
     * Loads size first so the fallback y can use it, then applies size and metrics to both paints,
     * replacing any unsaved pinch result.
     */
    public void setPrefParams(){
        mSize =  mPrefs.getFloat("key_background_wallclock_size", mDisplayMin / 6 );
        mPosX = mPrefs.getFloat("key_background_wallclock_posx", mDisplayMin / 3);
        mPosY = mPrefs.getFloat("key_background_wallclock_posy", mDisplayMin - mSize);
        mPaint.setTextSize(mSize);
        mPaintAMPM.setTextSize(mSize / 2);
        mFontMtrx = mPaint.getFontMetrics();
        mChanged = true;
    }

    /**
     * Rebuilds both paints through setPaintParams, which resets them, so only colour, font, size,
     * alignment and the optional shadow remain. The second call reads mPaint's colour after the
     * first rebuild, which still holds it because that rebuild set the same colour back. The
     * 5-pixel dark grey shadow is added only when the preference is on.
     */
    public void setShadowing(){

        System.gc();

        mShadowing = mPrefs.getBoolean("key_set_shadowing_on", true);

        setPaintParams(mPaint, mPaint.getColor(), mFont, mSize, Paint.Align.CENTER, Color.DKGRAY, 5, 5, -1, Paint.Style.FILL, -1, false, false, false);
        setPaintParams(mPaintAMPM, mPaint.getColor(), mFont, mSize / 2, Paint.Align.LEFT, Color.DKGRAY, 5, 5, -1, Paint.Style.FILL, -1, false, false, false);

        mChanged = true;
    }

    /**
     * Ignores single-finger events and any event while not selected. A lifting second finger still
     * passes, because an ACTION_POINTER_UP event still counts the pointer going up; that is how
     * changeSize gets to save.
     */
    public void onMultiTouch(MotionEvent event){

        if( event.getPointerCount() > 1 && mSelected){

            changeSize(event);

            Const.Log("onMultiTouch multi", ""+mPosX+","+mPosY);

        }

    }

    /**
     * Hit tests the tap against the text box of the last drawn string. A tap inside toggles
     * selection, a tap outside always deselects, and the new state is returned.
     */
    public boolean onDoubleTapping(MotionEvent e){

        float x = e.getX();
        float y = e.getY();

        mFocusRectF = getMsgRect(mFocusRectF, mClock, mPosX, mPosY, mPaint, mFontMtrx);

        if(x >= mFocusRectF.left && x <= mFocusRectF.right && y >= mFocusRectF.top && y <= mFocusRectF.bottom ){

            if(!mSelected){
                mSelected = true;
                // Handles start at the box corners, pushed outward by scaling the coordinates
                // themselves, so the offset grows with distance from the screen origin: left 200
                // becomes 180 and right 500 becomes 550.
                mM1X = mFocusRectF.left * 0.9f;
                mM2X = mFocusRectF.right * 1.1f;
                mM1Y = mFocusRectF.top * 0.9f;
                mM2Y = mFocusRectF.bottom * 1.1f;
            }else{
                mSelected = false;
            }

        }else{

            if(mSelected){
                mSelected = false;
            }
        }
        return mSelected;

    }
    /**
     * Fills and returns rectF with the box of msg drawn centred at x on baseline y. Its width is
     * the longest line by character count, its top is at the ascent, and its bottom is at the
     * descent plus one text size per extra line. For "12:34" the box spans x ± half its measured
     * width and y + ascent to y + descent.
     */
    public RectF getMsgRect(RectF rectF, String msg, float x, float y, Paint p, Paint.FontMetrics fm)
    {
        if(msg == null){
            msg = "00000000";
        }

        // split drops trailing empty strings, so the else branch is reached only when msg consists
        // solely of newlines. An empty msg gives one empty line and zero width.
        if(msg.split("\n").length != 0){
            String[] msgs = msg.split("\n");
            String maxmsg = "";
            for(String m : msgs){
                // The strict comparison keeps the first of several equally long lines.
                if(maxmsg.length() < m.length()){
                    maxmsg = m;
                }
            }
            rectF.set(x - p.measureText(maxmsg) / 2, y + fm.ascent, x + p.measureText(maxmsg) / 2, y + fm.descent + p.getTextSize() * (msg.split("\n").length -1));
            return rectF;
        }else{
            rectF.set(x - p.measureText(msg) / 2, y + fm.ascent, x + p.measureText(msg) / 2, y + fm.descent);
            return rectF;
        }
    }

    /**
     * Alias of mPaint while changeSize runs, so resizing it resizes the main paint directly; it is
     * cleared on exit.
     */
    Paint mMTPaint;
    /**
     * Turns a two-finger gesture into size and position. While moving, the text changes by a
     * quarter of the change in pointer distance and recentres between the first two pointers. When
     * a finger lifts, the gesture state is cleared and size and position are saved.
     */
    private void changeSize(MotionEvent event) {

        float size = mSize;
        float x = mPosX;
        float y = mPosY;
        mMTPaint = mPaint;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:

                Const.Log("onMultiTouch", "ACTION_POINTER_DOWN");

                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:

                    // Clearing to 0 makes the next gesture's first move start fresh.
                    mLastDistance = 0;
                    mDiffDistance = 0;
                    mCurrDistance = 0;

                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putFloat("key_background_wallclock_size", mSize);
                    editor.putFloat("key_background_wallclock_posx", mPosX);
                    editor.putFloat("key_background_wallclock_posy", mPosY);
                    editor.commit();

                    mChanged = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    mCurrDistance = Const.calcDistance(event);
                    // The first move of a gesture only records the distance, so it causes no size
                    // jump.
                    if (mLastDistance == 0) {
                        mLastDistance = mCurrDistance;
                    }

                    // Changes of 3 pixels or less per event are ignored while the last distance
                    // still advances, so a very slow pinch never resizes.
                    if (Math.abs(mCurrDistance - mLastDistance) > 3) {
                        mDiffDistance = mCurrDistance - mLastDistance;
                    } else {
                        mDiffDistance = 0;
                    }

                    // The new size must stay strictly between 30 and 300, otherwise the old size
                    // is kept. From size 100, a distance growth of 40 gives 110.
                    if ((mDiffDistance / 4 + size) > 30 && (mDiffDistance / 4 + size) < 300) {
                        size = (size + mDiffDistance / 4);
                        mMTPaint.setTextSize(size);
                        mPaintAMPM.setTextSize(size / 2);
                    }

                    mLastDistance = mCurrDistance;

                    // The int cast applies to the sum before halving, so the result is whole:
                    // pointers at 100.6 and 301.2 give 401 / 2 = 200.
                    x = (int) (event.getX(0) + event.getX(1)) / 2;
                    // Adding half the text size moves the baseline down so the text sits roughly
                    // centred on the pinch midpoint.
                    y = (int) (event.getY(0) + event.getY(1)) / 2 + (int) mMTPaint.getTextSize() / 2;

                    mM1X = event.getX(0);
                    mM2X = event.getX(1);
                    mM1Y = event.getY(0);
                    mM2Y = event.getY(1);

                    mSize = size;
                    mPosX = x;
                    mPosY = y;

                    mPaint = mMTPaint;
                    mFontMtrx = mMTPaint.getFontMetrics();

                    mChanged = true;
                    break;
                }
            // A move with a single pointer falls through to here and changes nothing.
            default:
                break;
        }
        mMTPaint = null;
    }

    /**
     * Resets p and applies only the arguments that are not -1. The shadow also needs mShadowing,
     * and style, stroke width and round caps are set together only when a stroke width is given.
     * Because opaque white equals -1, it cannot serve as a shadow colour.
     */
    private void setPaintParams(Paint p, int color, Typeface _typeface, float size, Paint.Align align, int shadowcolor, float shadowsize, float shadow, float strock, Paint.Style style, int alpha, boolean blur, boolean emboss, boolean join){

        p.reset();

        p.setColor(color);
        p.setTextAlign(align);
        p.setAntiAlias(true);

        if(_typeface != null)
            p.setTypeface(_typeface);

        if(size != -1)
            p.setTextSize(size);

        if(shadowcolor != -1 && mShadowing)
            p.setShadowLayer(shadowsize, shadow, shadow, shadowcolor);

        if(strock != -1) {
            p.setStyle(style);
            p.setStrokeWidth(strock);
            p.setStrokeCap(Paint.Cap.ROUND);
        }

        if(join){
            p.setStrokeJoin(Paint.Join.ROUND);
        }else{
            p.setStrokeJoin(Paint.Join.MITER);
        }

        if(alpha != -1)
            p.setAlpha(alpha);
    }

    /**
     * Computes the box like getMsgRect but wider: the half-width is the line width divided by 1.6
     * (1.5 in the newline-only case) instead of 2, so 320-pixel text spans ±200 instead of ±160.
     * The fill is drawn before the outline so the outline stays visible, and rectF is overwritten
     * with the drawn box.
     */
    public void drawFocusRectForMsg(Canvas canvas, RectF rectF, String msg, float x, float y, Paint p, Paint pRect, Paint pStroke, Paint.FontMetrics fm) {

        if(msg == null){
            msg = "00000000";
        }

        if(msg.split("\n").length != 0){
            String[] msgs = msg.split("\n");
            String maxmsg = "";
            for(String m : msgs){
                if(maxmsg.length() < m.length()){
                    maxmsg = m;
                }
            }
            rectF.set(x - p.measureText(maxmsg) / 1.6f, y + fm.ascent, x + p.measureText(maxmsg) / 1.6f, y + fm.descent + p.getTextSize() * (msg.split("\n").length -1));

        }else{
            rectF.set(x - p.measureText(msg) / 1.5f, y + fm.ascent, x + p.measureText(msg) / 1.5f, y + fm.descent);
        }

        canvas.drawRoundRect(rectF, 10f, 10f, pRect);
        canvas.drawRoundRect(rectF, 10f, 10f, pStroke);
    }
}
