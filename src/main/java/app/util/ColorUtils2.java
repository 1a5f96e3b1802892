package app.util;

import android.app.Activity;
import android.graphics.Color;

public class ColorUtils2 {

	public static int manipulateColor(int color, float factor) {
		int a = Color.alpha(color);
		int r = Math.round(Color.red(color) * factor);
		int g = Math.round(Color.green(color) * factor);
		int b = Math.round(Color.blue(color) * factor);
		return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}

	public static int rgbToIntColor(Activity a, String rgb) {
		int color = Color.parseColor(rgb);
		return color;
	}

	public static String toHexString(Activity a, int color) {
		String rgb = "#"+a.getResources().getString(color).substring(3);
		return rgb;
	}
}
