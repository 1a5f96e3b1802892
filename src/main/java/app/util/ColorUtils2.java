/*
 * Static colour helpers: scale a colour's RGB channels, parse a colour string, and turn a colour
 * resource's text into a # hex string.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;

public class ColorUtils2 {

	public static int manipulateColor(int color, float factor) {
		int a = Color.alpha(color);
		int r = Math.round(Color.red(color) * factor);
		int g = Math.round(Color.green(color) * factor);
		int b = Math.round(Color.blue(color) * factor);
		// Channels are capped at 255 and alpha is kept unchanged.
		return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}

	public static int rgbToIntColor(Activity a, String rgb) {
		return Color.parseColor(rgb);
	}

	public static String toHexString(Activity a, int color) {
		return "#"+a.getResources().getString(color).substring(3);
	}
}
