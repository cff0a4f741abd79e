/*
 * Renders a scrolling live background: drawBackground fills the background colour and then draws
 * the style chosen by mBgType, one of twelve cases numbered 0 to 11. Generated styles are painted
 * once into mBitmap, twice the display width, while mBgTypeChanged is set, and later frames just
 * draw that cache at the x offset stored by onSlide. setBackgroundPreferences, surfaceChanged and
 * setOrientation re-read sizes, colours and stripe width from the SharedPreferences and set the
 * flag, so the next drawBackground rebuilds the cache. Case 3 draws the system wallpaper bitmap
 * taken in the constructor, and case 4 decodes a user-chosen image through getBitmap, showing a
 * placeholder and retrying every frame while that fails.
 */
package teldavel.android.application.polkadotsflowfree;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class Background {
    /**
     * Shared scratch path for drawNormalHeart and drawStar; each call resets it before building a
     * new shape.
     */
    private Path mPath = new Path();
    /**
     * Cached background: a generated pattern 2 × display width wide for the generated styles, or
     * the decoded custom image for case 4; the old bitmap is recycled before a rebuild replaces
     * it.
     */
    private Bitmap mBitmap;
    /**
     * Selected style, read from "key_background_type"; stays 0 (plain colour) until
     * setBackgroundPreferences runs.
     */
    private int mBgType = 0;
    /**
     * mBgTypeChanged starts true so the very first drawBackground builds mBitmap; mNoImage is true
     * while the case 4 image could not be loaded.
     */
    private boolean mBgTypeChanged = true,mNoImage = false;
    /**
     * Holds the style that was active before the latest setBackgroundPreferences call.
     */
    private int mLastBgType = -1;
    /**
     * Reused by drawNormalHeart to rotate the heart path.
     */
    private Matrix mMatrix = new Matrix();
    
    private Context mContext;
    private SharedPreferences mPrefs;
    private Display mDisplay;
    private WindowManager windowManager;
    /**
     * Display size in pixels, refreshed by setBackgroundPreferences, surfaceChanged and
     * setOrientation.
     */
    private float mDisplayWidth,mDisplayHeight;
    /**
     * Longer and shorter screen side; case 6 sizes its diagonals from mDisplayMax so they cover
     * the bitmap in either orientation, and surfaceChanged/setOrientation base the stripe width on
     * mDisplayMin.
     */
    private float mDisplayMax,mDisplayMin;
    
    // 背景色、縞色、縞模様に設定されている横幅と、背景格子模様設定項目
    private int mBgColor,mBgColorStripe1,mBgColorStripe2,mBgColorGrad1,mBgColorGrad2;
    /**
     * mWallpaperStartX is the x at which the cached bitmap is drawn; mStripeWidth is both the
     * stroke width and the base unit of every pattern, and the repeat distance is mStripeWidth ×
     * mStripeSpacingRatio.
     */
    private float mWallpaperStartX,mStripeWidth,mStripeSpacingRatio;

    private Paint mPaintStripe1;
    private Paint mPaintStripe2;
    private Paint mPaintGrad;
    private Paint mPaint;

    /**
     * The system wallpaper, captured only here in the constructor; case 3 draws mCurrentWallpaper.
     */
    private BitmapDrawable mWallpaper;
    private Bitmap mCurrentWallpaper;


    public Background(Context c, SharedPreferences p){

        mPrefs = p;

        // 背景描画に必要な設定値(スクリーンサイズ）を取得する
        mContext = c;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        // スクリーンが縦向きか横向きかを識別する
        if(mDisplayWidth < mDisplayHeight){
            mDisplayMax = mDisplayHeight;
            mDisplayMin = mDisplayWidth;
        }else{
            mDisplayMax = mDisplayWidth;
            mDisplayMin = mDisplayHeight;
        }
        
        // 背景色、縞色、縞の幅などの設定値を初期化
        mBgColor = Color.BLACK;
        mBgColorStripe1 = mBgColor;
        mBgColorStripe2 = Color.WHITE;
        mBgColorGrad1 = Color.rgb(255, 105, 180);
        mBgColorGrad2 = Color.WHITE;
        // With an offset of −width, the right half of the double-width bitmap is on screen until
        // onSlide supplies a real offset.
        mWallpaperStartX = -mDisplayWidth;
        try{
            // Stripe width = display width / (setting + 2); e.g. 1080 px and the default 30 give
            // 1080 / 32 = 33.75 px. If the stored value is a String, getInt throws and the catch
            // falls back to the string key.
            mStripeWidth = mDisplayWidth / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2.0f);
        }catch(Exception e){
            // The string fallback divides without the +2, so "30" on 1080 px gives 36 px.
            mStripeWidth = mDisplayWidth / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
        }
        // A non-numeric ratio string throws NumberFormatException out of the constructor.
        mStripeSpacingRatio = Float.parseFloat(mPrefs.getString("key_background_stripe_ratio", "2"));
        
        // 縞などを描くためのペインオブジェクトを予め初期化しておく。
        mPaintStripe1 = new Paint();
        mPaintStripe1.setAntiAlias(true);
        mPaintStripe2 = new Paint();
        mPaintStripe2.setStrokeWidth(mStripeWidth);
        mPaintStripe2.setAntiAlias(true);
        mPaintGrad = new Paint();
        
        // 壁紙を図として読み込む
        mWallpaper = (BitmapDrawable)mContext.getWallpaper();
        mCurrentWallpaper = mWallpaper.getBitmap();
    }

    // 背景をキャンバスに描く
    public void drawBackground(Canvas canvas,Calendar now){
        // Filling first makes any area the bitmap does not cover, such as a small custom image,
        // show the background colour.
        canvas.drawColor(mBgColor); // 背景色を描いておく
        switch(mBgType){
            case 0:
                // 背景色単色
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    // Twice the display width, so the pattern keeps covering the screen as the
                    // offset scrolls; ARGB_4444 uses half the memory of ARGB_8888.
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.ARGB_4444);
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColor); // 背景色
                    mBgTypeChanged = false;
                }
                // Scrolling only moves where the cache is drawn; it never forces a rebuild.
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 1:
                // ストライプ背景
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    // Asks the VM to collect garbage before allocating the next large bitmap.
                    System.gc();
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.ARGB_4444);
                    
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColorStripe1); // 背景色、縞色
                    mPaintStripe2.setColor(mBgColorStripe2); // 縞色２
                    mPaintStripe2.setStrokeWidth(mStripeWidth); // 縞の太さ
                    // Vertical lines one repeat apart; each stroke is mStripeWidth wide and
                    // centred on x. At 33.75 px and ratio 2, lines fall every 67.5 px, so stripe
                    // and gap are equally wide and a 2160 px bitmap gets 33 lines.
                    for(float i = 0; i <= mDisplayWidth*2; i += mStripeWidth * mStripeSpacingRatio){
                        c.drawLine(i, 0, i, mDisplayHeight, mPaintStripe2);
                    }
                    mBgTypeChanged = false;
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 2:
                // グラデーション背景
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    
                    System.gc();
                    // RGB_565 is enough here because the gradient is fully opaque.
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(mBitmap);
                    // Vertical gradient from the background colour at the top to the second colour
                    // at the bottom; CLAMP holds the end colours outside that range.
                    Shader shader = new LinearGradient(0, 0, 0, mDisplayHeight, mBgColorGrad1, mBgColorGrad2, Shader.TileMode.CLAMP);
                    mPaintGrad.setShader(shader);
                    c.drawRect(0, 0, mDisplayWidth*2, mDisplayHeight, mPaintGrad);
                    mBgTypeChanged = false;
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 3:
                // 壁紙背景
                canvas.drawColor(mBgColor); // 背景色を描いておく
                try{
                    //壁紙を下地として張り付ける
                    canvas.drawBitmap(mCurrentWallpaper, mWallpaperStartX, 0, null);
                }catch(Exception e){
                    Const.Log("Background case 3","ex=" + e.toString());
                }
                break;
            case 4:
                // カスタム背景
                canvas.drawColor(mBgColor); // 背景色を描いておく
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    
                    System.gc();
                    
                    ContentResolver conReslv = mContext.getContentResolver();
                    try {
                        // Any exception from parsing, opening or decoding the stored URI marks the
                        // image as missing instead of aborting the draw.
                        Uri selectedImageUri = Uri.parse(mPrefs.getString("key_background_image", ""));
                        mBitmap = getBitmap(conReslv, selectedImageUri);
                        mNoImage = false;
                    } catch (Exception e) {
                        // Uriが設定されていない場合など画像の読み込みでエラーが起きたら
                        mNoImage = true;
                    }
                    if(mNoImage){
                        if(mBitmap != null)
                            mBitmap.recycle();
                        // A bundled instruction image stands in for the missing custom image.
                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.selectimageinfo);
                    }
                    mBgTypeChanged = false;
                }
                // The custom image is drawn at its decoded size and is not scaled to the screen.
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                
                // While the load keeps failing, every frame tries again; a success replaces the
                // placeholder from the next frame on, and a failure leaves it in place.
                if(mNoImage)
                    setBgImage(); // 画像の読み込みを再試行する
                break;
            case 5:
                // 斜めストライプ（ ＼ ）
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    System.gc();
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.ARGB_4444);
                    
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColorStripe1); // 背景色、縞色
                    mPaintStripe2.setColor(mBgColorStripe2); // 縞色２
                    mPaintStripe2.setStrokeWidth(mStripeWidth); // 縞の太さ
                    // The start depends on mWallpaperStartX at build time, and each line runs from
                    // y = −width to height + width, so the stroke ends lie outside the bitmap. The
                    // spacing is 1.1 repeats.
                    for(float i = mWallpaperStartX - mDisplayWidth; i <= mDisplayWidth*2; i += mStripeWidth * mStripeSpacingRatio*1.1f){
                        c.drawLine(i, -mDisplayWidth, i + mDisplayWidth, mDisplayHeight + mDisplayWidth, mPaintStripe2);
                    }
                    mBgTypeChanged = false;
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 6:
                // ストライプ×ストライプ
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    System.gc();
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColorStripe1); // 背景色
                    mPaintStripe2.setColor(mBgColorStripe2); // 縞色２
                    mPaintStripe2.setStrokeWidth(mStripeWidth); // 縞の太さ
                    // Alpha 180 lets the crossing diagonals blend into a lattice. Each case's
                    // setColor with an opaque colour overwrites this alpha again before that case
                    // draws.
                    mPaintStripe2.setAlpha(180); // 透過率
                    // 斜め線（＼）を書く
                    for(float i = 0 - mDisplayMax; i <= mDisplayMax*2; i += mStripeWidth * mStripeSpacingRatio*1.5f){
                        c.drawLine(i, -mStripeWidth/2, mDisplayMax + i + mStripeWidth/2, mDisplayMax + mStripeWidth/2, mPaintStripe2);
                    }
                    // 斜め線（／）を書く
                    for(float i = 0 - mDisplayMax; i <= mDisplayMax*2; i += mStripeWidth * mStripeSpacingRatio*1.5f){
                        // "/" lines over the same x range, drawn from the bottom up as the mirror
                        // of the first set.
                        c.drawLine(i, mDisplayMax + mStripeWidth/2, mDisplayMax + i +mStripeWidth/2, -mStripeWidth/2, mPaintStripe2);
                    }
                    mBgTypeChanged = false;
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 7:
                // 横ストライプ
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    System.gc();
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.RGB_565);
                    
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColorStripe1); // 背景色、縞色
                    mPaintStripe2.setColor(mBgColorStripe2); // 縞色２
                    mPaintStripe2.setStrokeWidth(mStripeWidth); // 縞の太さ
                    // Horizontal stripes, one repeat apart down the height of the bitmap.
                    for(float i = 0; i <= mDisplayHeight; i += mStripeWidth * mStripeSpacingRatio){
                        c.drawLine(0, i, mDisplayWidth*2, i, mPaintStripe2);
                    }
                    mBgTypeChanged = false;
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 8:
                // ドット柄
                if(mBgTypeChanged){
                    Const.Log("Background", "BackgroundType=8 changed");
                    if(mBitmap != null)
                        mBitmap.recycle();
                    System.gc();
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.RGB_565);
                    
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColorStripe1); // 背景色、縞色
                    mPaintStripe2.setColor(mBgColorStripe2); // 縞色２
                    mPaintStripe2.setStrokeWidth(mStripeWidth); // 縞の太さ
                    int num = 0; // 何列目に対して描画を行っているか
                    // Dots on a staggered grid. Columns are one repeat apart and the dots in a
                    // column two repeats apart, and even columns start one repeat higher. With a
                    // 67.5 px repeat, even columns get y = −67.5, 67.5, 202.5… and odd ones y = 0,
                    // 135, 270…
                    for(float i = 0; i <= mDisplayWidth*2; i += (mStripeWidth * mStripeSpacingRatio) * 1.0f){
                        float x = 0;
                        if(num % 2 == 0) x = -(mStripeWidth * mStripeSpacingRatio) * 1.0f;
                        // The bound runs one repeat past the bottom, so a dot cut by the bottom
                        // edge is still drawn.
                        for(float j = x; j <= mDisplayHeight + mStripeWidth * mStripeSpacingRatio; j += (mStripeWidth * mStripeSpacingRatio) * 2.0f){
                            // Radius 0.6 × stripe width, e.g. 20.25 px at 33.75 px.
                            c.drawCircle(i, j, (mStripeWidth * 0.6f), mPaintStripe2);
                        }
                        num++;
                    }
                    mBgTypeChanged = false;
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 9:
                // 普通のハート柄
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    System.gc();
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.RGB_565);
                    
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColorStripe1); // 背景色、縞色
                    mPaintStripe2.setColor(mBgColorStripe2); // 縞色２
                    mPaintStripe2.setStrokeWidth(mStripeWidth); // 縞の太さ
                    int num = 0; // 何列目に対して描画を行っているか
                    // The same stagger as the dots, widened 1.3× so hearts do not touch: columns
                    // 1.3 repeats apart, hearts 2.6 repeats apart in a column.
                    for(float i = 0; i <= mDisplayWidth*2; i += (mStripeWidth * mStripeSpacingRatio) * 1.3f){
                        float x = 0,angle = 0;
                        if(num % 2 == 0) x = -(mStripeWidth * mStripeSpacingRatio) * 1.3f;
                        for(float j = x; j <= mDisplayHeight + mStripeWidth * mStripeSpacingRatio; j += (mStripeWidth * mStripeSpacingRatio) * 2.6f){
                            drawNormalHeart(c, i, j, mStripeWidth, mPath, mPaintStripe2, angle);
                        }
                        num++;
                    }
                    mBgTypeChanged = false;
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 10:
                // ハート柄（逆さ）
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    System.gc();
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.RGB_565);
                    
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColorStripe1); // 背景色、縞色
                    mPaintStripe2.setColor(mBgColorStripe2); // 縞色２
                    mPaintStripe2.setStrokeWidth(mStripeWidth); // 縞の太さ
                    int num = 0; // 何列目に対して描画を行っているか
                    for(float i = 0; i <= mDisplayWidth*2; i += (mStripeWidth * mStripeSpacingRatio) * 1.3f){
                        float x = 0,angle = 0;
                        if(num % 2 == 0){
                            x = -(mStripeWidth * mStripeSpacingRatio) * 1.3f;
                            // Even columns are turned 180°, so the columns alternate upright and
                            // upside-down hearts.
                            angle = 180;
                        }
                        for(float j = x; j <= mDisplayHeight + mStripeWidth * mStripeSpacingRatio; j += (mStripeWidth * mStripeSpacingRatio) * 2.6f){
                            drawNormalHeart(c, i, j, mStripeWidth, mPath, mPaintStripe2, angle);
                        }
                        num++;
                    }
                    mBgTypeChanged = false; // 背景の作り直しが済んだことをフラグで表す
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
            case 11:
                // ほしがた
                if(mBgTypeChanged){
                    if(mBitmap != null)
                        mBitmap.recycle();
                    System.gc();
                    mBitmap = Bitmap.createBitmap((int)mDisplayWidth*2, (int)mDisplayHeight, Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(mBitmap);
                    c.drawColor(mBgColorStripe1); // 背景色、縞色
                    mPaintStripe2.setColor(mBgColorStripe2); // 縞色２
                    mPaintStripe2.setStrokeWidth(mStripeWidth); // 縞の太さ
                    int num = 0; // 何列目に対して描画を行っているか
                    // The same 1.3/2.6 staggered grid as the hearts, with a star at each point.
                    for(float i = 0; i <= mDisplayWidth*2; i += (mStripeWidth * mStripeSpacingRatio ) * 1.3f){
                        float x = 0;
                        if(num % 2 == 0){
                            x = -(mStripeWidth * mStripeSpacingRatio) * 1.3f;
                        }
                        for(float j = x; j <= mDisplayHeight + mStripeWidth * mStripeSpacingRatio; j += (mStripeWidth * mStripeSpacingRatio) * 2.6f){
                            drawStar(c, i, j, mStripeWidth, mPath, mPaintStripe2);
                        }
                        num++;
                    }
                    mBgTypeChanged = false; // 背景の作り直しが済んだことをフラグで表す
                }
                canvas.drawBitmap(mBitmap, mWallpaperStartX, 0, null);
                break;
        }
    
    }
    
    /**
     * カスタム背景の画像を読み込み直す
     */
    private void setBgImage(){
        // On failure getBitmap throws before the assignment, so mBitmap keeps its current bitmap.
        String path = mPrefs.getString("key_background_image", "");
        try{
            mBitmap = getBitmap(mContext.getContentResolver(), Uri.parse(path));
            mNoImage = false;
        }catch(Exception e){
            mNoImage = true;
        }
    }
    
    /**
     * 設定の変更を受けて、背景に影響のある設定を更新する
     */
    public void setBackgroundPreferences(SharedPreferences p, String key){
        // mPrefs is set first because setBgColor and setBgColor2 read it for custom colour 999.
        mPrefs = p;
        // The key argument is used only for logging.
        mLastBgType = mBgType; // 変更前のmBgTypeを退避
        // Throws NumberFormatException if the stored type is not numeric.
        mBgType = Integer.parseInt(mPrefs.getString("key_background_type", "0"));
        setBgColor(Integer.parseInt(mPrefs.getString("key_backcolorslist", "0"))); // 設定項目
        setBgColor2(Integer.parseInt(mPrefs.getString("key_backcolorslist2", "1")));
        // スクリーンが縦向きか横向きかを識別し、それに応じた線の太さを設定する
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        // The stripe width follows the shorter side: width in portrait, height in landscape. The
        // same int-then-string fallback as in the constructor applies.
        if(mDisplayHeight > mDisplayWidth){
            try{
                mStripeWidth = mDisplayWidth / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2.0f);
            }catch(Exception e){
                // 旧形式の文字列設定が残っているときは文字列で処理
                mStripeWidth = mDisplayWidth / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
            }
        }else{
            try{
                mStripeWidth = mDisplayHeight / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2.0f);
            }catch(Exception e){
                // 旧形式の文字列設定が残っているときは文字列で処理
                mStripeWidth = mDisplayHeight / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
            }
        }
        mStripeSpacingRatio = Float.parseFloat(mPrefs.getString("key_background_stripe_ratio", "2"));
        
        // 最新の状態に更新するためのフラグ
        Const.Log("Background", "setBackgroundPreferences mBgTypeChanged -> true");
        // The next drawBackground rebuilds the cache with the new type, colours and width.
        mBgTypeChanged = true;
        System.gc();
        Const.Log("Background", "setBackgroundPreferences key= " + key + " mBgType=" + mBgType);
    }
    
    /**
     * 背景スクロールをXにして保持するためのメソッド
     * @param xPixels
     */
    public void onSlide(float xPixels){
        // Case 5 also uses this value when it builds its bitmap, so its diagonal start depends on
        // the offset at rebuild time.
        mWallpaperStartX = xPixels;
    }

    /**
     * 背景色の設定を変更
     * @param color
     */
    public void setBgColor(int color){
        // Codes other than 0–4 and 999 leave mBgColor as it was but still copy it below.
        switch(color){
            case 0:
                mBgColor = Color.BLACK;
                break;
            case 1:
                mBgColor = Color.WHITE;
                break;
            case 2:
                mBgColor = Color.argb(255, 255, 151, 193);
                break;
            case 3:
                mBgColor = Color.argb(255, 0, 96, 141);
                break;
            case 4:
                mBgColor = Color.argb(255, 255, 204, 51);
                break;
            case 999:
                // The custom colour defaults to black if it was never stored.
                int bgColor = mPrefs.getInt("key_customcolor_background", Color.BLACK);
                // UNSET_COLOR_CODE is treated as "no custom color" and falls back to the default.
                if(bgColor == Const.UNSET_COLOR_CODE){
                    mBgColor = Color.BLACK;
                }else{
                    mBgColor = bgColor;
                }
                break;
        }
        // The first stripe colour and the top gradient colour always follow the background colour.
        mBgColorStripe1 = mBgColor;
        mBgColorGrad1 = mBgColor;
    }
    /**
     * Sets the second colour (white by default) the same way, used for stripes, dots, hearts and
     * stars and as the gradient's bottom colour.
     */
    public void setBgColor2(int color){
        switch(color){
            case 0:
                mBgColorStripe2 = Color.BLACK;
                break;
            case 1:
                mBgColorStripe2 = Color.WHITE;
                break;
            case 2:
                mBgColorStripe2 = Color.argb(255, 255, 151, 193);
                break;
            case 3:
                mBgColorStripe2 = Color.argb(255, 0, 96, 141);
                break;
            case 4:
                mBgColorStripe2 = Color.argb(255, 255, 204, 51);
                break;
            case 999:
                int bgColor = mPrefs.getInt("key_customcolor_background2", Color.WHITE);
                if(bgColor == Const.UNSET_COLOR_CODE){
                    mBgColorStripe2 = Color.WHITE;
                }else{
                    mBgColorStripe2 = bgColor;
                }
            break;
        }
        mBgColorGrad2 = mBgColorStripe2;
    }
    
    /**
     * Uriにより指定される画像をBitmapとして読み出す。
     * @param cr：ContentResolver
     * @param imageUri：画像のUri
     * @return
     * @throws IOException
     */
    public Bitmap getBitmap(ContentResolver cr, Uri imageUri) throws IOException {
        Bitmap resizeBitmap;

        // decode付随オプション
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full size with no downscaling.
        options.inSampleSize = 1; // 原寸で読み込む

        // InputStream を取得
        InputStream is = cr.openInputStream(imageUri);
        try {
            resizeBitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            // The stream is closed even when decoding throws.
            is.close();
        }
        // decodeStream returns null for undecodable data; that is a load error like any other.
        if (resizeBitmap == null) throw new IOException("cannot decode " + imageUri);

        return resizeBitmap;
    }
    
    /**
     * Unlike the constructor, this bases the stripe width on the shorter side, e.g. 1080×1920
     * gives 1080 / 32 = 33.75 px, and sets the rebuild flag.
     */
    public void surfaceChanged(){
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        // スクリーンが縦向きか横向きかを識別する
        if(mDisplayWidth < mDisplayHeight){
            mDisplayMax = mDisplayHeight;
            mDisplayMin = mDisplayWidth;
        }else{
            mDisplayMax = mDisplayWidth;
            mDisplayMin = mDisplayHeight;
        }
        try{
            mStripeWidth = mDisplayMin / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2.0f);
        }catch(Exception e){
            mStripeWidth = mDisplayMin / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
        }
        
        //デバッグ
        Const.Log("Background", "draw surfaceChanged:mDisplayWidth=" + mDisplayWidth + " , mDisplayHeight=" + mDisplayHeight);
        mBgTypeChanged = true;
        System.gc();
    }

    public void setOrientation(int orientation) {
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
        mDisplayWidth = mDisplay.getWidth();
        mDisplayHeight = mDisplay.getHeight();
        // The orientation argument picks the longer and shorter side instead of comparing them;
        // any other value leaves the previous mDisplayMax/mDisplayMin.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            mDisplayMax = mDisplayWidth;
            mDisplayMin = mDisplayHeight;
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            mDisplayMax = mDisplayHeight;
            mDisplayMin = mDisplayWidth;
        }
        try{
            mStripeWidth = mDisplayMin / (mPrefs.getInt("key_background_stripe_width_integer", 30) + 2.0f);
        }catch(Exception e){
            mStripeWidth = mDisplayMin / Float.parseFloat(mPrefs.getString("key_background_stripe_width", "30"));
        }
        System.gc();
        // Forces the next drawBackground to rebuild with the new dimensions.
        mBgTypeChanged = true;
    }

    /**
     * スクリーンショット用のドロワー
     * 横幅を２倍にしたのみで、処理内容は同じ
     * @param canvas：描画ターゲットとなるキャンバス
     * @param now：現在時刻
     */
    public void drawBackgroundForScreenShot(Canvas canvas, Calendar now){
        // 現在のphysicalディスプレイの横幅を２倍にする
        mDisplayWidth *= 2;
        // 実際の描画を行う
        drawBackground(canvas, now);
        // ロジックが壊れないように元に戻す
        mDisplayWidth /= 2;
    }
    
    /**
     * 普通のハート型を描くメソッド
     * @param c キャンバス
     * @param sx ハート型のセンター位置
     * @param sy ハート型のセンター位置
     * @param size
     * @param p
     */
    public void drawNormalHeart(Canvas c,float sx,float sy,float size,Path p,Paint paint,float rotate){
        // Starts at the top notch (sx, sy − size). Each lobe is a relative cubic that drops 7/6 ×
        // size, so the bottom tip lands at sy + size/6; e.g. size 33.75 puts the notch at sy −
        // 33.75 and the tip at sy + 5.6.
        p.reset();
        p.moveTo(sx, sy - size);
        
        // 右半分
        p.rCubicTo(2f * size/6f, -5f * size/6f, 10f * size/6f, 0f * size/6f, 0f, 7f * size/6f);
        // 左半分
        p.rCubicTo(-10f * size/6f, -7f * size/6f, -2f * size/6f, -12f * size/6f, 0f, -7f * size/6f);
        // Turns the heart about a point in its upper part, (sx, sy − size/1.2); angle 0 leaves it
        // as built.
        mMatrix.setRotate(rotate, sx ,sy - size/1.2f);
        p.transform(mMatrix);
        p.close();
        
        c.drawPath(p, paint);
    }
    
    /**
     * ほしがた
     * @param c
     * @param sx
     * @param sy
     * @param size
     */
    private void drawStar(Canvas c,float sx,float sy,float size,Path p,Paint paint){

        // The five points lie on a circle of radius size around (sx, sy − size/2), 0.4π apart.
        // Joining every second one (top, lower left, upper right, upper left, lower right) traces
        // a pentagram, and the default winding fill also fills its inner pentagon.
        p.reset();
        float theta1 = 1.2566371f; // 0.4π
        float theta2 = 2.0f * theta1;
        float sin1 = (float)(size * Math.sin(theta1));
        float sin2 = (float)(size * Math.sin(theta2));
        float cos1 = (float)(size * Math.cos(theta1));
        float cos2 = (float)(size * Math.cos(theta2));
        
        p.moveTo(sx, sy - 3*size/2); // 上頂点
        // cos2 is negative, so −cos2 puts the lower points below the centre; cos1 is positive, so
        // the arm points sit slightly above it.
        p.lineTo(sx - sin2, sy - cos2 - size/2); // 左腕
        p.lineTo(sx + sin1, sy - cos1 - size/2); // 右腕上
        p.lineTo(sx - sin1, sy - cos1 - size/2); // 左腕
        p.lineTo(sx + sin2, sy - cos2 - size/2); // 右腕上
        p.lineTo(sx, sy - 3*size/2); // 上頂点
        
        c.drawPath(p, paint);
    }
}
