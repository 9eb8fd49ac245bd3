// Stand-in for the legacy AdMob SDK's banner sizes: only the one the app asks for.
package com.google.ads;

public class AdSize {
	/**
	 * Carries no width or height, unlike the SDK's AdSize, which has both.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
