/*
 * Keeps a fixed pool of TouchEffect particles, split into consecutive groups of mUnitCount slots.
 * Each touch or orientation call fills the next group round-robin. Every one of the three set
 * methods moves the group counter forward, and drawEffects paints only the groups used so far.
 * After the counter has wrapped once, it paints the whole pool.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;

public class TouchEffectSet {
	private TouchEffect[] mTouchEffects;
	private Context mContext;
	private int mUnitCount = 3;
	private int mMaxEffect = 0;
	private int mCurrentSetNumber = 0;
	private int mMaxSetNumber = 0;
	private int mWidth;
	private int mHeight;
	private boolean mReachedMaxEffect = false;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private float mDisplaySizeRate = 1f;
	
	private float mAzimuth = 1f;
	private float mPitch = 1f;
	private int mEffectSizeMax = 30;
	private int mEffectStyle = 0;
	private int mEffectDirection = 0;
	private int mEffectType = 0;
	private String mEffectTypes = "";
	private String mEffectText = "LOVE";
	private SharedPreferences mPrefs;
	
	public TouchEffectSet(int maxEffect, int unitCount, int sw, int sh, int style, int direction, int effectSize, String effTypes, SharedPreferences prefs, Context context) {
		mDisplayWidth = sw;
		mDisplayHeight = sh;
		mMaxEffect = maxEffect;
		mTouchEffects = new TouchEffect[mMaxEffect];
		this.mUnitCount = unitCount;
		this.mEffectSizeMax = effectSize;
		this.mContext = context;
		for(int i = 0; i < maxEffect; i++) {
			mTouchEffects[i] = new TouchEffect(this.mContext);
		}
		mCurrentSetNumber = 0;
		// Whole groups only: 10 particles with units of 3 give 3 groups. The 10th slot is drawn
		// after the first wrap but never set by setEffects.
		mMaxSetNumber = (maxEffect / unitCount);
		this.mEffectStyle = style;
		this.mEffectDirection = direction;
		this.mEffectTypes = effTypes;
		this.mPrefs = prefs;
		
		mWidth = sw;
		mHeight = sh;
		// Speeds scale against a 480-pixel-wide reference, so a 1080-wide screen gives a rate of
		// 2.25 and speeds up to 6.75 per frame.
		mDisplaySizeRate = mWidth / 480f;
	}
		
	public void setEffects(float setPosX, float setPosY) {
		int endCount = (mCurrentSetNumber * mUnitCount) + mUnitCount; 
		int startCount = (mCurrentSetNumber * mUnitCount);
		if(mMaxEffect < endCount) endCount = mMaxEffect;
		
		for(int i = startCount; i < endCount; i++) {			
			// Offset from the touch point in -14..14, with a random sign.
			int dist = (int)(Math.random() * 15);
			if(Math.random() <= 0.5) dist *= -1;
			// The size ranges from 5 to mEffectSizeMax + 2. A maximum below 3 makes the random range
			// empty or negative.
			int size = (int)(Math.random() * (mEffectSizeMax - 2)) + 5;
			int valpha = (int)(Math.random() * 30) + 1;
			float vy = (float)Math.random() * 3f * mDisplaySizeRate;
			float vx = (float)Math.random() * 3f * mDisplaySizeRate;
			// The stored azimuth and pitch default to 1, so until setSensorOrientation is called,
			// vx is only negated.
			vx *= -1f * mAzimuth;
			vy *= mPitch;

			mTouchEffects[i].setValues(setPosX, setPosY, size, dist, valpha, vx, vy, mEffectStyle, mEffectDirection, mEffectTypes, mEffectText, mPrefs);
			Const.Log("toucheffect = ", mAzimuth + "." + vx + ":" + mPitch + "." + vy);
		}
		mCurrentSetNumber++;
		if(mCurrentSetNumber >= mMaxSetNumber) {
			mCurrentSetNumber = 0;
			mReachedMaxEffect = true;
		}
	}
	
	public void setAutoEffect(float setPosX, float setPosY) {
		int dist = (int)(Math.random() * 15);
		if(Math.random() <= 0.5) dist *= -1;
		// Auto effects are bigger (15 up to mEffectSizeMax + 14) and much slower than touch
		// effects. They take one random slot, yet still advance the group counter, which widens
		// the range that drawEffects paints.
		int size = (int)(Math.random() * mEffectSizeMax) + 15;
		int valpha = (int)(Math.random() * 18) + 1;
		float vy = (float)Math.random() / 10f * mDisplaySizeRate;
		float vx = ((float)Math.random() / 10f * mDisplaySizeRate) * -1f;
		
		int num = (int)(Math.random() * mTouchEffects.length);
		mTouchEffects[num].setValues(setPosX, setPosY, size, dist, valpha, vx, vy, mEffectStyle, mEffectDirection, mEffectTypes, mEffectText, mPrefs);
		mCurrentSetNumber++;
		if(mCurrentSetNumber >= mMaxSetNumber) {
			mCurrentSetNumber = 0;
			mReachedMaxEffect = true;
		}
	}
	
	public void setEffectsByOrientation(float deg, float pitch) {
		int startCount = mCurrentSetNumber * mUnitCount;
		int endCount = (mCurrentSetNumber * mUnitCount) + mUnitCount;
		if(mMaxEffect < endCount) endCount = mMaxEffect;
		for(int i = startCount; i < endCount; i++) {
			// Only the current group receives the new angles; other particles keep the values they
			// had before.
			mTouchEffects[i].setAzimuthPitch(deg, pitch);
		}
		mCurrentSetNumber++;
		if(mCurrentSetNumber >= mMaxSetNumber) {
			mCurrentSetNumber = 0;
			mReachedMaxEffect = true;
		}
	}
	
	public void drawEffects(Canvas canvas) {
		int endCount = (mCurrentSetNumber * mUnitCount) + mUnitCount;
		if(mMaxEffect < endCount) endCount = mMaxEffect;
		// Until the first wrap, only slots 0 up to the end of the current group are drawn, because
		// later slots have never been set.
		if(mReachedMaxEffect) endCount = mMaxEffect;
		for(int i = 0; i < endCount; i++) {
			mTouchEffects[i].drawEffect(canvas);
		}
	}
	
	public void setSensorOrientation(float azimuth, float pitch) {
		mAzimuth = azimuth;
		mPitch = pitch;
	}
	
	public float getAzimuth() {
		return mAzimuth;
	}
	
	public float getPitch() {
		return mPitch;
	}
	
	public void setEffectStyle(int style) {
		this.mEffectStyle = style;
	}
	
	public void setEffectDirection(int direction) {
		this.mEffectDirection = direction;
	}
	
	public void setEffectSize(int size) {
		this.mEffectSizeMax = size;
	}
	
	public void setEffectType(int type) {
		mEffectType = type;
	}
	
	/**
	 * The unit must be at least 1, because the group count divides by it. mCurrentSetNumber is not
	 * reset here.
	 */
	public void setEffectUnit(int unit) {
		this.mUnitCount = unit;
		this.mMaxSetNumber = (this.mMaxEffect / mUnitCount);
	}
	
	public void setEffectText(String text) {
		mEffectText = text;
	}
	
	public void setEffectTypes(String types) {
		mEffectTypes = types;
	}
}
