/*
 * Stand-in for the ad SDK's AdRequest (the ad service is not rebuilt here).
 * A request carries nothing: no ad is ever fetched.
 */
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}
}
