/*
 * Shows reading-history entries as rows with a bold date in a theme-derived colour and a "book
 * chapter:verse" reference, coloured for light or dark screen mode. The constructor reads
 * preferences once to fix the theme and text colours. getView reads the screen mode again for each
 * row, so a mode change shows up on the next bind.
 */
package app.adapters;

import app.util.LocaleUtils;
import app.util.ColorUtils2;
import app.util.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.HistoricItem;
import br.com.peldafen.bibliasagrada.almeida.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoricAdapter extends ArrayAdapter {

	private List items = new ArrayList();
	private Activity activity;
	private float fontSize;
	private int themeColor;
	private int textColor;
	public HistoricAdapter(Activity activity, int layoutResId, int resource, List objects) {
		super(activity, layoutResId, resource, objects);
		this.activity = activity;
		fontSize = getPrefs().getFloat("FONT_SIZE", 16f);
		themeColor = getThemeColor(activity);
		// The date colour is derived from the theme colour by ColorUtils2 with a factor of 0.8,
		// once per adapter.
		textColor = ColorUtils2.manipulateColor(themeColor, 0.8f);
	}
	/**
	 * This initializer runs before the constructor body, so it cannot erase the store that
	 * getPrefs creates during construction.
	 */
	private PreferenceStore prefs = null;
	private PreferenceStore getPrefs() {
		if(prefs == null) {
			prefs = new PreferenceStore(activity);
		}
		return prefs;
	}
	public int getThemeColor(Activity activity) {

		int themeColor = getPrefs().getInt("THEME_COLOR", 0);
		// Zero means no colour was saved; the fallback is theme_color for a Portuguese locale and
		// theme_color_alternate otherwise.
		if (themeColor == 0) {
			themeColor = ContextCompat.getColor(activity, LocaleUtils.isPortugueseLocale(activity) ? R.color.theme_color : R.color.theme_color_alternate);
		}
		return themeColor;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		LayoutInflater vi = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null == v) {
			v = vi.inflate(R.layout.item_historic_search, null);
		}

		HistoricItem m = (HistoricItem) getItem(position);
		LinearLayout layoutHistoric = (LinearLayout) v.findViewById(R.id.lblHistoricSearch);
		LinearLayout layoutItemHistoric = (LinearLayout) v.findViewById(R.id.lblItemHistoricSearch);

		layoutItemHistoric.setElevation(10);

		TextView dateTitle = (TextView) v.findViewById(R.id.lblDateTimelineHistoricSearch);
		dateTitle.setText(m.getDate());
		dateTitle.setTextColor(textColor);

		dateTitle.setTypeface(Typeface.DEFAULT_BOLD);
		dateTitle.setTextSize(20f);
		TypefaceUtil.applyFontType(this.activity, dateTitle, getPrefs());

		TextView path = (TextView) v.findViewById(R.id.lblDetailHistoricSearch);
		// For example, book "João", chapter 3, verse 16 gives "João 3:16".
		path.setText(m.getBookName() + " " + m.getChapterNumber() + ":" + m.getVerseNumber());
		TypefaceUtil.applyFontType(this.activity, path, getPrefs());
		path.setTextSize(20f);
		// The default, 1, is the light mode; values other than 0 or 1 leave a reused row with
		// whatever colours it already had.
		int screenMode = getPrefs().getInt("SCREEN_MODE", 1);
		switch(screenMode) {
			case 1:
				v.setBackgroundColor(Color.WHITE);
				path.setTextColor(Color.BLACK);
				break;
			case 0:
				v.setBackgroundColor(Color.DKGRAY);
				path.setTextColor(Color.WHITE);
				break;
		}

		return v;
	}
}
