package teldavel.android.application.polkadotsflowfree;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Process-wide map from key to bitmap, held weakly so cached bitmaps can still be collected.
 */
public class ImageCache {
	// INSTANCE
	private static HashMap<String, WeakReference<Bitmap> > cache
		= new HashMap<String, WeakReference<Bitmap> >();
	
	/*
	 * Method Name  : getImage()
	 * Description  : 任意のキーのイメージを抽出する
	 * Arguments    : String key 対象のキー
	 * Return Value : Bitmap  対象のBitmapイメージ(存在しない場合はnullを返却)
	 */
	public static Bitmap getImage(String key) {
		WeakReference<Bitmap> reference = cache.get(key);
		// Returns null both for an unknown key and for a bitmap already collected; the map entry
		// itself is never removed.
		return reference != null ? reference.get() : null;
	}
	
	/*
	 * Method Name  : setImage()
	 * Description  : 任意のキーにイメージをセットする
	 * Arguments    : String key    対象のキー
	 * 				  Bitmap bitmap セットするBitmapイメージ
	 */
	public static void setImage(String key,
							    Bitmap bitmap) {
		// The same key replaces the old entry, so the map grows only with new keys.
		cache.put(key, new WeakReference<Bitmap>(bitmap));
		Const.Log("ImageCache", cache.size() + "");
	}
}
