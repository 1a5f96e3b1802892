/*
 * Sets a TextView's typeface from the FONT_TYPE string in the given PreferenceStore. The
 * Typeface.* names map to Android's built-in families, and each other recognized name loads a .ttf
 * file from the app's fonts asset folder. Every check is a separate if, but because the names all
 * differ, at most one of them matches.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import app.util.PreferenceStore;
import app.util.AssetUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public abstract class TypefaceUtil {

	public static void applyFontType(final Context c, final TextView tv, PreferenceStore appPrefs) {
		Typeface font = null;
		// A missing key gives null, which is handled like Typeface.DEFAULT; a value matching no
		// name leaves the view's current typeface unchanged.
		String fontType = appPrefs.getString("FONT_TYPE", null);
		
		//sans-serif
		if(fontType == null || fontType.equals("Typeface.DEFAULT"))
			tv.setTypeface(Typeface.DEFAULT);

		//monospace
		if(fontType != null &&  fontType.equals("Typeface.MONOSPACE"))
			tv.setTypeface(Typeface.MONOSPACE);

		//sans serif
		if(fontType != null &&  fontType.equals("Typeface.SANS_SERIF"))
			tv.setTypeface(Typeface.SANS_SERIF);

		//serif
		if(fontType != null &&  fontType.equals("Typeface.SERIF"))
			tv.setTypeface(Typeface.SERIF);

		//palatino linotype
		if(fontType != null &&  fontType.equals("Palatino Linotype")) {
			// A new Typeface is created from assets on every call; nothing here caches it.
			font = Typeface.createFromAsset(AssetUtils.getAssetManager(c), "fonts/PalatinoLinotype.ttf");
			tv.setTypeface(font);
		}

		//GOUDY OLD STYLE
		if(fontType != null && fontType.equals("Goudy Old Style")) {
			font = Typeface.createFromAsset(AssetUtils.getAssetManager(c), "fonts/GoudyOldStyle.ttf");
			tv.setTypeface(font);
		}


		//GEORGIA
		if(fontType != null && fontType.equals("Georgia")) {
			font = Typeface.createFromAsset(AssetUtils.getAssetManager(c), "fonts/Georgia.ttf");
			tv.setTypeface(font);
		}

		//Century Schoolbook
		if(fontType != null && fontType.equals("Century Schoolbook")) {
			font = Typeface.createFromAsset(AssetUtils.getAssetManager(c), "fonts/CenturySchoolbook.ttf");
			tv.setTypeface(font);
		}

		//BOOKMAN_OLD_STYLE
		if(fontType != null && fontType.equals("Bookman Old Style")) {
			font = Typeface.createFromAsset(AssetUtils.getAssetManager(c), "fonts/BookmanOldStyle.ttf");
			tv.setTypeface(font);
		}

		//BOOK_ANTIQUA
		if(fontType != null && fontType.equals("Book Antiqua")) {
			font = Typeface.createFromAsset(AssetUtils.getAssetManager(c), "fonts/BookAntiqua.ttf");
			tv.setTypeface(font);
		}
	}

}
