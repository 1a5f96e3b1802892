/*
 * Renders each suggested app as a list row with its name, description, a thumbnail fetched through
 * a Volley ImageLoader, and a button whose label and color depend on whether the app's package is
 * installed on the device. getView lazily creates the inflater, image loader and preference store,
 * then reuses recycled rows and binds them to the suggestion at that position. Each bind attaches
 * a fresh click listener that hands the package name to AppManager to launch or request
 * installation. After binding, the stored screen mode is applied to the list's enclosing view
 * group.
 */
package app.adapters;

import app.util.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.LocaleUtils;
import app.download.VolleyManager;
import app.util.AppManager;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Suggestion;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class SuggestionAdapter2 extends BaseAdapter {
	
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Raw list; getView casts each element to Suggestion, so any other element type fails with
	 * ClassCastException only when that row is drawn.
	 */
	private List suggestions;
	/**
	 * Fetched in the constructor and fetched again in getView if it is null.
	 */
	ImageLoader imageLoader;
	private PreferenceStore prefs;
	
	public SuggestionAdapter2(Activity activity, List suggestions) {
		this.activity = activity;
		this.suggestions = suggestions;
		this.imageLoader = VolleyManager.getInstance(activity).getImageLoader(activity);
	}
	
	/**
	 * Created on first use and then reused for every later preference read by this adapter.
	 */
	private PreferenceStore getPrefs() {
		if (prefs == null) {
			prefs = new PreferenceStore(activity);
		}
		return prefs;
	}
	
	public String getTranslationLocale() {
		return getPrefs().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(activity));
	}
	
	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Object getItem(int location) {
		return suggestions.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row is reused as is; every field below is overwritten so no stale data from
		// the previous item remains.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.list_row_install_app, null);

		if (imageLoader == null)
			imageLoader = VolleyManager.getInstance(activity).getImageLoader(activity);
		
		TextView application_info = (TextView) convertView.findViewById(R.id.application_info);
		application_info.setText(activity.getString(R.string.apps_under_my_domain_info));
		
		NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		Button btnStart = (Button) convertView.findViewById(R.id.btnStart);

		// getting suggestion data for the row
		Suggestion app = (Suggestion) suggestions.get(position);

		// thumbnail image
		thumbNail.setImageUrl(app.getThumbnailUrl(), imageLoader);
		title.setText(app.getAppName());
		description.setText(app.getAppDescription());
		
        PackageManager pm = activity.getPackageManager();
        String translationLocale = getTranslationLocale();
        // the suggested app counts as installed when its package info can be read
        boolean isInstalled = false;
         // getPackageInfo throws NameNotFoundException when the package is absent, which is what
         // selects the install branch.
         try {
                 pm.getPackageInfo(app.getAppPackage(), PackageManager.GET_ACTIVITIES);
                 isInstalled = true;
         } catch (PackageManager.NameNotFoundException e) {
                 isInstalled = false;
         }
         // Installed apps get a fixed blue button with the start label; others get the theme
         // color, orange or blue as LocaleUtils decides, with the install label.
         if (isInstalled){
        	btnStart.setBackgroundColor(activity.getResources().getColor(R.color.blue_tw));
            btnStart.setText(activity.getString(R.string.lbl_start));            
         } else {
            btnStart.setBackgroundColor(ContextCompat.getColor(activity, LocaleUtils.useAlternateColor(activity) ? R.color.orange_menu : R.color.blue_menu));
         	btnStart.setText(activity.getString(R.string.lbl_install));        	
         }
		// A new listener on every bind keeps a recycled button pointing at the current suggestion
		// rather than the one it showed before.
		btnStart.setOnClickListener(new InstallClickListener(activity, app));		
		
		int modeDefault = ThemeColors.getScreenMode(getPrefs());
        // Runs on every row bind and styles the list's grandparent view; the cast fails if that
        // parent is not a ViewGroup.
        ThemeColors.applyModeToViews(modeDefault, (ViewGroup)parent.getParent());

		return convertView;
	}
	
	/**
	 * Static, so it keeps only the activity and the suggestion it was built with, not the adapter.
	 */
	private static class InstallClickListener implements View.OnClickListener {
		
		private Activity activity;
		private Suggestion suggestion;

		protected InstallClickListener(Activity activity, Suggestion suggestion) {
			this.activity = activity;
			this.suggestion = suggestion;
		}

		@Override
		public void onClick(View v) {
			AppManager.lauchOrRequestInstall(activity, suggestion.getAppPackage());
		}
	}
}
