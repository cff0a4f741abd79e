/*
 * Animates one particle that fades as it drifts across the screen. It is drawn as a dot, star,
 * snowflake, heart, diamond, parallelogram or text. setValues starts a run: it seeds position,
 * velocity, fade speed, a shape drawn at random from a comma-separated type list, and a colour.
 * After that, each drawEffect call paints the particle at its current alpha and then advances it
 * through moveEffect. The particle stops when its fade cycles run out or it leaves the display
 * bounds. doEffectWithOrientation is an alternative step that steers movement by the azimuth and
 * pitch stored through setAzimuthPitch.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;

public class TouchEffect {
	private int mAlpha;
	private int mVAlpha;
	private int mSize;
	private int mDist;
	private float mVX;
	private float mVY;
	private float mPosX;
	private float mPosY;
	private int mEffectColor;
	private int mEffectDirection = Const.EFFECT_DIRECTION_DOWN;
	private int mEffectType = Const.EFFECT_TYPE_POLKADOTS;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private Paint mPaint;
	private Path mPath;
	private WindowManager windowManager;
	private Display mDisplay;
	private Context mContext;
	private boolean mEffecting = false;
	private int mEffectCount = 0;
	private float mCurAzimuth = 0;
	private float mCurPitch = 0;
	private String mEffectTypes = "";
	private int mMaxEffectShowCount = 10;
	private String mEffectText;
	private SharedPreferences mPrefs;
	
	/**
	 * The start position of (-10, -10) is off-screen, and mEffecting stays false, so drawEffect
	 * paints nothing until setValues has been called.
	 */
	public TouchEffect(Context context) {
		mPath = new Path();
		this.mContext = context;
		this.mEffectColor = Color.WHITE;
		
		windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
		mPosX = -10;
		mPosY = -10;
		mVY = 5;
		mVAlpha = 80;
		mEffectText = "LOVE";
		mPaint = new Paint();
	}
	
	public void setValues(float posx, float posy, int size, int dist, int valpha, float vx, float vy, int color, int effDir, String effTypes, String text, SharedPreferences prefs) {
		mEffecting = true;
		mAlpha = 255;
		mEffectCount = 0;
		mPosX = posx;
		mPosY = posy;
		mEffectTypes = effTypes;
		mSize = size;
		mDist = dist;
		mVAlpha = valpha;
		
		// In landscape the velocity is rotated a quarter turn: vx 2, vy 3 becomes mVX 3, mVY -2.
		// For any other orientation value, the velocity from the previous run is kept.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mVX = vy;
			mVY = -1 * vx;
		} else if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mVX = vx;
			mVY = vy;
		}
		
		mEffectDirection = effDir;
		// Picks one entry of the comma-separated list with equal chance. If the entry does not
		// parse as an integer, including when effTypes is empty, the exception is logged and
		// mEffectType keeps its previous value.
		try {
			String[] array = effTypes.split(",");
			
			int len = array.length;
			if(len > 0) {
				int n = (int)(Math.random() * len);
				mEffectType = Integer.parseInt(array[n]);
			}
		} catch(Exception ex) {
			Const.Log("TouchEffect", "touchEffect : ex=" + ex.toString());
		}
		
		// Combined types are resolved here into a single concrete shape, each with equal chance,
		// so drawEffect only ever sees plain shape constants.
		if(mEffectType == Const.EFFECT_TYPE_DOTSANDSTAR) {
			int shape = (int)(Math.random() * 2);
			switch(shape) {
			case 0:
				mEffectType = Const.EFFECT_TYPE_STAR;
				break;
			case 1:
				mEffectType = Const.EFFECT_TYPE_POLKADOTS;
				break;
			}
		}
		if(mEffectType == Const.EFFECT_TYPE_MESSAGEANDHEART) {
			int shape = (int)(Math.random() * 2);
			switch(shape) {
			case 0:
				mEffectType = Const.EFFECT_TYPE_HEART;
				break;
			case 1:
				mEffectType = Const.EFFECT_TYPE_MESSAGE;
				break;
			}
		}
		if(mEffectType == Const.EFFECT_TYPE_MESSAGEANDDOTSANDSTARANDHEART) {
			int shape = (int)(Math.random() * 4);
			switch(shape) {
			case 0:
				mEffectType = Const.EFFECT_TYPE_HEART;
				break;
			case 1:
				mEffectType = Const.EFFECT_TYPE_MESSAGE;
				break;
			case 2:
				mEffectType = Const.EFFECT_TYPE_POLKADOTS;
				break;
			case 3:
				mEffectType = Const.EFFECT_TYPE_STAR;
				break;
			}
		}
		
		mEffectText = text;
		
		mPrefs = prefs;
		
		this.mEffectColor = getEffectColor(color);
		mPaint.setTypeface(Typeface.SERIF);
		
		// The display size is read again on every call, so the bounds checks in drawEffect follow
		// a rotation that happened after construction.
		windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		mDisplayWidth = mDisplay.getWidth();
		mDisplayHeight = mDisplay.getHeight();
	}
	
	/**
	 * These values are used only by doEffectWithOrientation; moveEffect ignores them.
	 */
	public void setAzimuthPitch(float azimuth, float pitch) {
		mCurAzimuth = azimuth;
		mCurPitch = pitch;
	}
	
	/**
	 * Builds a colour with a random component inside a fixed range for each style. For GREEN, r is
	 * 0..54, b is 100..154 and g is b + 100, so 200..254. An unknown style leaves r, g and b at 0,
	 * which gives black. CUSTOMIZE returns the stored preference colour unchanged.
	 */
	private int getEffectColor(int colorStyle) {
		int r= 0;
		int g = 0;
		int b = 0;
		
		switch(colorStyle) {
		case Const.EFFECT_COLOR_COLORFUL:
			r = (int)(Math.random() * 255);
			g = (int)(Math.random() * 255);
			b = (int)(Math.random() * 255);
			break;
		case Const.EFFECT_COLOR_PINK:
			r = 255;
			g = (int)(Math.random() * 230);
			b = 255 - (int)(Math.random() * 30);
			break;
		case Const.EFFECT_COLOR_BLUE:
			r = (int)(Math.random() * 250);
			g = 255;
			b = 255;
			break;
		case Const.EFFECT_COLOR_YELLOW:
			r = 255;
			g = 255;
			b = (int)(Math.random() * 250);
			break;
		case Const.EFFECT_COLOR_WHITE:
			r = 255;
			g = 255;
			b = 255;
			break;
		case Const.EFFECT_COLOR_GREEN:
			r = (int)(Math.random() * 55);
			b = (int)(Math.random() * 55) + (255 - 155);
			g = b + 100;
			break;
		case Const.EFFECT_COLOR_GOLD:
			int goldrgb = (int)(Math.random() * 25);
			r = 230 + goldrgb;
			g = 190 + goldrgb;
			b = 90 + goldrgb;
			break;
		case Const.EFFECT_COLOR_TORICOLOUR:
			int trico = (int)(Math.random() * 3);
			switch(trico) {
			case 0:
				r = 233;
				g = 83;
				b = 136;
				break;
			case 1:
				r = 255;
				g = 255;
				b = 255;
				break;
			case 2:
				r = 0;
				g = 104;
				b = 183;
				break;
			}
			break;
			
		case Const.EFFECT_COLOR_PURPLE:
			int purpleOffset = (int)(Math.random() * 120);
			r = 120 + purpleOffset;
			g = 0;
			b = 130 + purpleOffset;
			break;
		case Const.EFFECT_COLOR_CUSTOMIZE:
			return getCustomColors();
		}
		
		return Color.rgb(r, g, b);
	}
	
	/**
	 * UNSET_COLOR_CODE marks an unset slot. c1 is always a candidate, and each set slot among c2..c4
	 * adds one equal-chance candidate. With no extra slot set, c1 is returned, which is -1 (white)
	 * when it is unset.
	 */
	private int getCustomColors() {
		int c1 = mPrefs.getInt("key_customcolor_effect", -1);
		int c2 = mPrefs.getInt("key_customcolor_effect2", Const.UNSET_COLOR_CODE);
		int c3 = mPrefs.getInt("key_customcolor_effect3", Const.UNSET_COLOR_CODE);
		int c4 = mPrefs.getInt("key_customcolor_effect4", Const.UNSET_COLOR_CODE);
		
		// An unset first slot falls back to -1, which is white with full alpha.
		if(c1 == Const.UNSET_COLOR_CODE) c1 = -1;
		
		if(c2 == Const.UNSET_COLOR_CODE && c3 == Const.UNSET_COLOR_CODE && c4 == Const.UNSET_COLOR_CODE) {
			//none
		} else {
			if(c2 != Const.UNSET_COLOR_CODE && c3 == Const.UNSET_COLOR_CODE && c4 == Const.UNSET_COLOR_CODE) {
				//c1, c2
				int cnt = (int)(Math.random() * 2);
				switch(cnt) {
				case 1:
					c1 = c2;
					break;
				}
			} else if(c2 == Const.UNSET_COLOR_CODE && c3 != Const.UNSET_COLOR_CODE && c4 == Const.UNSET_COLOR_CODE) {
				//c1, c3
				int cnt = (int)(Math.random() * 2);
				switch(cnt) {
				case 1:
					c1 = c3;
					break;
				}
			} else if(c2 == Const.UNSET_COLOR_CODE && c3 == Const.UNSET_COLOR_CODE && c4 != Const.UNSET_COLOR_CODE) {
				//c1, c4
				int cnt = (int)(Math.random() * 2);
				switch(cnt) {
				case 1:
					c1 = c4;
					break;
				}
			} else if(c2 != Const.UNSET_COLOR_CODE && c3 != Const.UNSET_COLOR_CODE && c4 == Const.UNSET_COLOR_CODE) {
				//c1, c2, c3
				int cnt = (int)(Math.random() * 3);
				switch(cnt) {
				case 1:
					c1 = c2;
					break;
				case 2:
					c1 = c3;
					break;
				}
			} else if(c2 != Const.UNSET_COLOR_CODE && c3 == Const.UNSET_COLOR_CODE && c4 != Const.UNSET_COLOR_CODE) {
				//c1, c2, c4
				int cnt = (int)(Math.random() * 3);
				switch(cnt) {
				case 1:
					c1 = c2;
					break;
				case 2:
					c1 = c4;
					break;
				}
			} else if(c2 == Const.UNSET_COLOR_CODE && c3 != Const.UNSET_COLOR_CODE && c4 != Const.UNSET_COLOR_CODE) {
				//c1, c3, c4
				int cnt = (int)(Math.random() * 3);
				switch(cnt) {
				case 1:
					c1 = c3;
					break;
				case 2:
					c1 = c4;
					break;
				}
			} else if(c2 != Const.UNSET_COLOR_CODE && c3 != Const.UNSET_COLOR_CODE && c4 != Const.UNSET_COLOR_CODE) {
				//c1, c2, c3, c4
				int cnt = (int)(Math.random() * 4);
				switch(cnt) {
				case 1:
					c1 = c2;
					break;
				case 2:
					c1 = c3;
					break;
				case 3:
					c1 = c4;
					break;
				}
			}
		}
		return c1;
	}
	
	public void drawEffect(Canvas canvas) {
		
		// An empty type list disables drawing even when the particle is active. Drawing comes
		// before moveEffect, so the alpha painted is always 0..255: a negative alpha is either
		// reset by a revive or comes with mEffecting turning false.
		if(mEffecting && mEffectTypes.length() > 0) {

			mPaint.setColor(mEffectColor);
			mPaint.setAlpha(mAlpha);
			mPaint.setAntiAlias(true);
			
			//Shape Type
			if(mEffectType == Const.EFFECT_TYPE_POLKADOTS) {
				// mDist shifts the shape from the touch point so that the particles of one touch
				// do not overlap exactly; every shape adds it to both axes.
				canvas.drawCircle(mPosX + mDist, mPosY + mDist, mSize, mPaint);
			} else if(mEffectType == Const.EFFECT_TYPE_STAR) {
				drawStar(canvas, mPaint);
			} else if(mEffectType == Const.EFFECT_TYPE_SNOW) {
				mPaint.setTextSize(mSize * 2);
				mPaint.setTypeface(Typeface.SERIF);
				canvas.drawText("*", mPosX + mDist, mPosY + mDist, mPaint);
			} else if(mEffectType == Const.EFFECT_TYPE_HEART) {
				drawNormalHeart(canvas, mPaint);
			} else if(mEffectType == Const.EFFECT_TYPE_DIAMOND) {
				drawDiamond(canvas, mPaint);
			} else if(mEffectType == Const.EFFECT_TYPE_PARALLEL) {
				drawParallel(canvas, mPaint);
			} else if(mEffectType == Const.EFFECT_TYPE_MESSAGE) {
				drawMessage(canvas, mPaint);
			}
			
			moveEffect();
		}
		// These bounds checks run every frame, whether or not the particle is drawing. A particle
		// is stopped once it moves past the right or bottom edge, or more than mSize past the left
		// or top edge.
		if(mDisplayHeight < mPosY) {
			mEffecting = false;
		}
		if(-mSize > mPosY) {
			mEffecting = false;
		}
		if(mDisplayWidth < mPosX) {
			mEffecting = false;
		}
		if(-mSize > mPosX) {
			mEffecting = false;
		}
	}
	
	/**
	 * Advances one frame. When alpha goes negative, the particle is revived at a lower alpha, with
	 * 35 less per revive: 255, 220, 185, and so on. From the 8th revive the start value is held at
	 * 0, so the particle stays unseen until its revives run out.
	 */
	public void moveEffect() {
		// Any direction value other than DOWN or UP leaves the position fixed, so the particle
		// only fades in place.
		if(mEffectDirection == Const.EFFECT_DIRECTION_DOWN) {
			mPosY += mVY;
			mPosX += mVX;
		} else if(mEffectDirection == Const.EFFECT_DIRECTION_UP) {
			mPosY -= mVY;
			mPosX -= mVX;
		}
		mAlpha -= mVAlpha;
		if(mAlpha < 0) {
			if(mEffectCount < mMaxEffectShowCount) {
				mAlpha = Math.max(0, 255 - mEffectCount * 35);
				mEffectCount++;
			} else {
				mEffecting = false;
			}
		}		
	}
	
	/**
	 * Moves by velocity scaled by half the stored azimuth (negated on x) and half the pitch. For
	 * example, mVX 2 with azimuth 1 moves x by -1 per call. The fade and revive rules match
	 * moveEffect, with the revive limit written as 10.
	 */
	public void doEffectWithOrientation() {
		mPosX += mVX * mCurAzimuth * -1f * 0.5;
		mPosY += mVY * mCurPitch * 0.5;
		mAlpha -= mVAlpha;
		if(mAlpha < 0) {
			if(mEffectCount < 10) {
				mAlpha = Math.max(0, 255 - mEffectCount * 35);
				mEffectCount++;
			} else {
				mEffecting = false;
			}
		}
	}
	
	/**
	 * Joins every second vertex of a regular pentagon of radius mSize to form a five-pointed star.
	 * The order is top, lower-left, upper-right, upper-left, lower-right, then back to top.
	 */
	private void drawStar(Canvas canvas, Paint paint) {
		mPath.reset();
		int R = mSize;
		//72 degrees in radians
		float theta = 1.2566371F; 
		float sin1 = (float)(R * Math.sin(theta));
		float sin2 = (float)(R * Math.sin(2 * theta));
		float cos1 = (float)(R * Math.cos(theta)); 
		float cos2 = (float)(R * Math.cos(2 * theta));
		
		mPath.moveTo(mPosX + mDist, mPosY + mDist - R);
		mPath.lineTo(mPosX + mDist - sin2, mPosY + mDist - cos2);
		mPath.lineTo(mPosX + mDist + sin1, mPosY + mDist - cos1);
		mPath.lineTo(mPosX + mDist - sin1, mPosY + mDist - cos1);
		mPath.lineTo(mPosX + mDist + sin2, mPosY + mDist - cos2);
		mPath.lineTo(mPosX + mDist, mPosY + mDist - R);
		canvas.drawPath(mPath, paint);
	}
	
	private void drawNormalHeart(Canvas canvas, Paint paint) {
		mPath.reset();
		mPath.moveTo(mPosX + mDist, mPosY + mDist - mSize);
		// The right lobe ends 7/5·mSize below the start, so the bottom tip sits 0.4·mSize below
		// the centre point. The second curve mirrors the first back up to the start.
		mPath.rCubicTo( (2f * mSize / 5f), (-5f * mSize / 5f), (10f * mSize / 5f), (0 * mSize / 5), 0, (7f * mSize / 5f));
		mPath.rCubicTo((-10f * mSize / 5f), (-7f * mSize / 5f), (-2f * mSize / 5f) , (-12f * mSize / 5f), 0, (-7f * mSize / 5f));
		mPath.close();
		canvas.drawPath(mPath, paint);
	}
	
	private void drawDiamond(Canvas canvas, Paint paint) {
		mPath.reset();
		mPath.moveTo(mPosX + mDist, mPosY + mDist);
		// mSize / 3 * 2 uses integer division: a size of 10 gives 6, not 6.67. The diamond hangs
		// downward from the anchor and is 2·mSize tall.
		mPath.lineTo(mPosX + mDist - (mSize / 3 * 2), mPosY + mDist + mSize);
		mPath.lineTo(mPosX + mDist, mPosY + mDist + (mSize * 2));
		mPath.lineTo(mPosX + mDist + (mSize / 3 * 2), mPosY + mDist + mSize);
		mPath.lineTo(mPosX + mDist, mPosY + mDist);
		mPath.close();
		canvas.drawPath(mPath, paint);
	}
	
	private void drawParallel(Canvas canvas, Paint paint) {
		mPath.reset();
		mPath.moveTo(mPosX + mDist, mPosY + mDist);
		// A parallelogram whose top edge runs from the anchor to mSize to the right, with the
		// bottom edge shifted mSize to the left.
		mPath.lineTo(mPosX + mDist - mSize, mPosY + mDist + mSize);
		mPath.lineTo(mPosX + mDist, mPosY + mDist + mSize);
		mPath.lineTo(mPosX + mDist + mSize, mPosY + mDist);
		mPath.close();
		canvas.drawPath(mPath, paint);
	}
	
	private void drawMessage(Canvas canvas, Paint paint) {
		paint.setTextSize(mSize * 2);
		// Multi-line text starts one line below the anchor and steps down by the text size. Every
		// line is shifted left by a quarter of the text size for each character of the whole text.
		String[] textSet = mEffectText.split("\n");
		if(textSet.length > 1) {
			for(int i = 0; i < textSet.length; i++) {
				canvas.drawText(textSet[i], mPosX + mDist - (mEffectText.length() * paint.getTextSize() / 4), mPosY + mDist + ((i + 1) * paint.getTextSize()), paint);
			}
		} else {
			canvas.drawText(mEffectText, mPosX + mDist - (mEffectText.length() * paint.getTextSize() / 4), mPosY + mDist, paint);
		}	
	}
		
	public void setColor(int color) {
		mEffectColor = color;
	}
	
	public float getPosX() {
		return mPosX;
	}
	
	public float getPosY() {
		return mPosY;
	}
	
	public float getVX() {
		return mVX;
	}
	
	public float getVY() {
		return mVY;
	}
	
	public int getAlpha() {
		return mAlpha;
	}
	
	public int getVAlpha() {
		return mVAlpha;
	}
	
	public int getSize() {
		return mSize;
	}
	
	public int getDist() {
		return mDist;
	}

}
