/*
 * Renders BibleTranslation items as grid rows in the same way as BaseTranslationAdapter, and also
 * shows the translation's language on detail rows when the layout has that view. Header items get
 * the header layout with only their description and background. Detail rows get name,
 * abbreviation, URL and an audio button whose background depends on whether the MP3 file exists.
 * Every view is inflated anew and tagged with its item.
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

public class TranslationListAdapter extends ArrayAdapter {
	private Context context;
	private PreferenceStore themePrefs;

	@SuppressWarnings("unchecked")
	public TranslationListAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	private PreferenceStore getThemePrefs() {
		if (themePrefs == null) {
			themePrefs = new PreferenceStore(context);
		}

		return themePrefs;
	}

	/**
	 * The dark-mode check reads the adapter's own context, not the parameter, while the color
	 * itself is resolved with the parameter.
	 */
	public int getThemeColor(Context context) {
		int themeColor = getThemePrefs().getInt("THEME_COLOR", 0);
		if (themeColor == 0) {
			themeColor = ContextCompat
					.getColor(
							context,
							LocaleUtils.isDarkMode(this.context) ? R.color.color_dark_aqua
									: R.color.color_blue_book);
		}
		return themeColor;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		BibleTranslation bt = (BibleTranslation) this.getItem(position);
		int themeColor = this.getThemeColor(context);
		// getThemeColor returns 0 only when the fallback resource itself resolves to 0; in that
		// case dark aqua is used before the 0.7 factor is applied.
		themeColor = ColorUtils2.manipulateColor(themeColor == 0 ? ContextCompat.getColor(context, R.color.color_dark_aqua) : themeColor, 0.7f);
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			
			ThemeColors.applyViewBackground(ThemeColors.getScreenMode(getThemePrefs()), (ViewGroup) view.getRootView());
			
		} else {
			TextView language = (TextView) view
					.findViewById(R.id.grid_item_language);
			// The language label is shown only when the inflated layout contains it; otherwise the
			// row has no language text.
			if (language != null) {
				language.setVisibility(View.VISIBLE);
				language.setText(bt.getLanguage());
				language.setTextColor(themeColor);
			}

			Button mp3 = (Button) view.findViewById(R.id.Translation);
			String filepath = bt.getMp3Path();
			// A null path leaves the button's background from the layout untouched.
			if (filepath != null) {
				File fn = new File(filepath);
				if (mp3 != null) {
					if (fn.exists()) {
						mp3.setBackgroundResource(R.drawable.button_back);
					} else {
						mp3.setBackgroundResource(R.drawable.ic_volume_niver);
					}
				}
				
			}

			DrawableTinter.paintButtonWithColor(mp3, themeColor);
			
			TextView text = (TextView) view
					.findViewById(R.id.grid_item_translation);

			text.setText(bt.getTranslation());
			text.setTextColor(themeColor);

			text = (TextView) view.findViewById(R.id.grid_item_translationAbbr);
			String abbr = bt.getTranslationAbbreviation();
			// A null abbreviation is passed through as null, which leaves the label empty.
			text.setText(null != abbr ? abbr : null);
			text.setTextColor(themeColor);

			text = (TextView) view.findViewById(R.id.grid_item_url);
			text.setTextColor(themeColor);
			text.setText(bt.getUrl());

			int sMode = ThemeColors.getScreenMode(getThemePrefs());

			// The per-view mode is applied only to detail rows; header rows receive just the
			// background.
			ThemeColors.applyModeToViews(sMode, (ViewGroup) view);
			ThemeColors.applyViewBackground(sMode,
					(ViewGroup) view.getRootView());
		}

		view.setTag(bt);

		return view;
	}
}
