/*
 * Renders BibleTranslation entries as grid rows, using a header layout for header items and a
 * detail layout otherwise. Each call to getView inflates a new view and colors its text and audio
 * button from a theme color read from PreferenceStore. The stored screen mode is then applied
 * through ThemeColors, and the finished view carries its BibleTranslation as tag.
 */
package app.adapters;

import app.util.ColorUtils2;
import app.util.DrawableTinter;
import app.util.PreferenceStore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleTranslation;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import app.util.LocaleUtils;

import java.io.File;
import java.util.List;

public class BaseTranslationAdapter extends ArrayAdapter {
	private Context context;
	private PreferenceStore themePrefs;

	public BaseTranslationAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	/**
	 * Created on first use and reused afterwards, so rows do not each build a new PreferenceStore.
	 */
	private PreferenceStore getThemePrefs() {
		if (themePrefs == null) {
			themePrefs = new PreferenceStore(context);
		}

		return themePrefs;
	}

	/**
	 * A stored value of 0 counts as unset and is replaced by a resource color picked by dark mode,
	 * so a theme color that is exactly 0 is never returned from the preference.
	 */
	public int getThemeColor(Context context) {
		int themeColor = getThemePrefs().getInt("THEME_COLOR", 0);
		if (themeColor == 0) {
			themeColor = ContextCompat
					.getColor(
							context,
							LocaleUtils.isDarkMode(context) ? R.color.color_dark_aqua
									: R.color.color_blue_book);
		}
		return themeColor;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		BibleTranslation bt = (BibleTranslation) this.getItem(position);
		int themeColor = this.getThemeColor(context);
		// Every tinted element below uses this color from manipulateColor with factor 0.7, not the
		// raw theme color.
		themeColor = ColorUtils2.manipulateColor(themeColor, 0.7f);
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convertView is never reused, so header and detail rows never receive each other's
		// layout.
		if (bt.isHeader()) {
			view = inflater.inflate(R.layout.header_base_translations_list,
					null);
		} else {
			view = inflater.inflate(R.layout.grid_base_translations_list, null);
		}

		if (bt.isHeader()) {
			TextView card = view.findViewById(R.id.cardGridBaseTranslations);
			if (card != null) {
				card.setText(bt.getHeaderDescription());
				card.setTextColor(themeColor);
			}
			
			// Header rows only get the background; the per-view mode from applyModeToViews is not
			// applied to them.
			ThemeColors.applyViewBackground(ThemeColors.getScreenMode(getThemePrefs()), (ViewGroup) view.getRootView());
			
		} else {
			Button mp3 = (Button) view.findViewById(R.id.Translation);
			String filepath = bt.getMp3Path();
			// With no MP3 path the button keeps the background from the layout; with a path the
			// background depends only on whether that file exists.
			if (filepath != null) {
				File fn = new File(filepath);
				
				if (mp3 != null) {
					if (fn.exists())
						mp3.setBackgroundResource(R.drawable.button_back);
					else
						mp3.setBackgroundResource(R.drawable.ic_volume_niver);
				}
			}
			
			DrawableTinter.paintButtonWithColor(mp3, themeColor);

			
			TextView text = (TextView) view
					.findViewById(R.id.grid_item_translation);

			text.setText(bt.getTranslation());
			text.setTextColor(themeColor);

			text = (TextView) view.findViewById(R.id.grid_item_translationAbbr);
			String abbr = bt.getTranslationAbbreviation();
			text.setText(bt.getTranslationAbbreviation());
			text.setTextColor(themeColor);

			text = (TextView) view.findViewById(R.id.grid_item_url);
			text.setTextColor(themeColor);
			text.setText(bt.getUrl());

			int sMode = ThemeColors.getScreenMode(getThemePrefs());
			ThemeColors.applyModeToViews(sMode, (ViewGroup) view);
			ThemeColors.applyViewBackground(sMode,
					(ViewGroup) view.getRootView());
		}
		view.setTag(bt);
		return view;
	}
}
