/*
 * Stand-in for the ad SDK's AdSize (the ad service is not rebuilt here).
 * Only the banner size that the app asks for.
 */
package com.google.ads;

public class AdSize {
	/**
	 * No dimensions here, unlike the SDK's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
