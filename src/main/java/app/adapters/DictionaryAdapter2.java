/*
 * Renders DictionaryDefinition items as grid rows, inflating a fresh view on every call. The audio
 * button's background shows whether an MP3 named after the definition's table exists in the app's
 * data directory, and the name text, URL label and button are tinted from the stored theme color
 * after manipulateColor with factor 0.7. The stored screen mode is then applied through
 * ThemeColors, and the definition becomes the view's tag.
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
import br.com.peldafen.bibliasagrada.almeida.model.DictionaryDefinition;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import app.util.LocaleUtils;

import java.io.File;
import java.util.List;

public class DictionaryAdapter2 extends ArrayAdapter {
	private Context context;
	private PreferenceStore themePrefs;

	public DictionaryAdapter2(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	private PreferenceStore getThemePrefs() {
		if (themePrefs == null)
			themePrefs = new PreferenceStore(context);

		return themePrefs;
	}
	
	public int getThemeColor(Context context) {
		// 0 means no stored color, and dark mode then selects the fallback resource color.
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
		DictionaryDefinition dicti = (DictionaryDefinition) this
				.getItem(position);
		int themeColor = this.getThemeColor(context);
		themeColor = ColorUtils2.manipulateColor(themeColor, 0.7f);

		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.grid_dictionaries_list, null);

		Button mp3 = (Button) view.findViewById(R.id.Translation);
		// For a table name t the path is dataDir/mp3/t.mp3; string concatenation never yields
		// null, so the branch below always runs.
		String filepath = context.getApplicationInfo().dataDir + "/mp3/" + dicti.getTableName() + ".mp3";
		String mp3File = filepath;
		if (filepath != null) {
			File fn = new File(filepath);
			filepath = filepath.toString();
			if (mp3 != null) {
				if (fn.exists()) {
					mp3.setBackgroundResource(R.drawable.button_back);
				} else {
					// The showTopics table gets the same background as a present file even when no
					// file exists.
					if ( "showTopics".equals(dicti.getTableName()) ) {
						mp3.setBackgroundResource(R.drawable.button_back);
					} else {
						mp3.setBackgroundResource(R.drawable.ic_volume_niver);
					}
				}
			}
			
		}
		
		DrawableTinter.paintButtonWithColor(mp3, themeColor);
		
		TextView text = (TextView) view.findViewById(R.id.grid_item_translation);
		text.setText(dicti.getDictAppName());

		text.setTextColor(themeColor);

		// Only the color is set here; the URL label keeps whatever text the layout gives it.
		TextView urlText = (TextView) view.findViewById(R.id.grid_item_url);
		urlText.setTextColor(themeColor);

		int sMode = ThemeColors.getScreenMode(getThemePrefs());

		ThemeColors.applyModeToViews(sMode, (ViewGroup) view);
		ThemeColors.applyViewBackground(sMode, (ViewGroup) view.getRootView());
		view.setTag(dicti);
		return view;
	}
}
