/*
 * Lists suggested apps as rows with a network thumbnail, name, description and a visit button that
 * passes the app's package to ActivityLauncher.callUrl. Preferences are read lazily for the theme
 * colour and screen mode. The Volley image loader is fetched at construction and again in getView
 * if it is missing. Each bind restyles the whole container above the list for the current screen
 * mode.
 */
package app.adapters;

import app.download.VolleyManager;
import app.util.LocaleUtils;
import app.util.ActivityLauncher;
import app.util.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Suggestion;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List suggestions;
	/**
	 * Shared by every row's NetworkImageView for fetching thumbnails.
	 */
	ImageLoader imageLoader;
	private PreferenceStore prefs = null;

	public SuggestionAdapter(Activity activity, List suggestions) {
		this.activity = activity;
		this.suggestions = suggestions;
		imageLoader = VolleyManager.getInstance(activity).getImageLoader(activity);
	}

	private PreferenceStore getPrefs() {
		if(prefs == null) {
			prefs = new PreferenceStore(activity);
		}
		return prefs;
	}

	public String getTranslationLocale() {
		return getPrefs().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(activity));
	}

	/**
	 * A stored THEME_COLOR of 0 means unset and falls back to a resource colour chosen by locale.
	 */
	public int getThemeColor(Activity activity) {

		int themeColor = getPrefs().getInt("THEME_COLOR", 0);
		if (themeColor == 0) {
			themeColor = ContextCompat.getColor(activity, LocaleUtils.isPortugueseLocale(activity) ? R.color.theme_color : R.color.theme_color_alternate);
		}
		return themeColor;
	}
	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Object getItem(int i) {
		return suggestions.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows are reused as they are, but every child view is looked up again and
		// rebound on each call.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.suggestion_item, null);

		if (imageLoader == null) {
			imageLoader = VolleyManager.getInstance(activity).getImageLoader(activity);
		}
		TextView suggestSelectText = (TextView) convertView.findViewById(R.id.lblsuggestion_selectapp);
		suggestSelectText.setText(activity.getString(R.string.suggestion_selectapp));
		NetworkImageView thumbNail = (NetworkImageView) convertView
			.findViewById(R.id.thumbnail);
		TextView appName = (TextView) convertView.findViewById(R.id.appname);
		TextView appDescription = (TextView) convertView.findViewById(R.id.appdescription);

		Button btnVisit = (Button) convertView.findViewById(R.id.btnvisit);

		// getting app data for the row
		final Suggestion suggestion = (Suggestion) suggestions.get(position);

		// thumbnail image
		thumbNail.setImageUrl(suggestion.getThumbnailUrl(), imageLoader);
		// title
		appName.setText(suggestion.getAppName());
		
		// description
		appDescription.setText(suggestion.getAppDescription());

		String locale = getTranslationLocale();
		try {
			// Any exception while styling the button is swallowed, so the row is still returned.
			btnVisit.setBackgroundColor(getThemeColor(activity));
			btnVisit.setText(activity.getString(R.string.suggestion_visit));
		} catch (Exception ex) {
			
		}
		
		// Replaces any listener left from an earlier bind, so a recycled row opens the suggestion
		// it now shows.
		btnVisit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ActivityLauncher.callUrl(activity, suggestion.getAppPackage());

			}
		});

		int screenMode = ThemeColors.getScreenMode(getPrefs());
		// Restyles the parent's own parent rather than this row, once per bound row; the cast
		// assumes that parent is a ViewGroup.
		ThemeColors.applyModeToViews(screenMode, (ViewGroup)parent.getParent());
		return convertView;
	}

}
