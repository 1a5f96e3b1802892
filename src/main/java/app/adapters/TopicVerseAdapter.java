/*
 * Renders topic verses as list rows showing the verse id, the reference and HTML-formatted text,
 * with a share button on each row. Text size comes from the FONT_SIZE preference, and colors come
 * from the THEME_COLOR preference, where 0 means none is saved and an orange or blue resource is
 * used instead. The share button's tint is a scaled version of that color, while the reference
 * keeps the unscaled one. Tapping share builds a header such as "Genesis 1:1", adds a blank line
 * and the verse as plain text, fills an AppInfo from string resources and passes everything to
 * ShareHelper. The verses come from the list given to the ArrayAdapter constructor and are read
 * back through getItem.
 */
package app.adapters;

import app.util.ColorUtils2;
import app.util.DrawableTinter;
import app.util.PreferenceStore;
import app.util.ShareHelper;
import app.util.LocaleUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.TopicVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.TypefaceUtil;
import br.com.apps.utils.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class TopicVerseAdapter extends ArrayAdapter {

	private Activity activity;
	/**
	 * Created lazily by getPrefs and shared by every getView call and share click.
	 */
	private PreferenceStore prefs = null;
	/**
	 * Fallback size, 20, used when the stored FONT_SIZE is zero or negative.
	 */
	private float defaultTextSize = Integer.valueOf(20).floatValue(); 	
	private List topics = new ArrayList();
	
	public TopicVerseAdapter(Activity activity, int resource,
			int textViewResourceId, List objects) {
		super(activity, resource, textViewResourceId, objects);
		this.activity = activity;	
	}

	private PreferenceStore getPrefs() {
		if (prefs == null) {
			prefs = new PreferenceStore(activity);
		}
		return prefs;
	}

	public String getTranslationLocale() {
		return getPrefs().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(activity));
	}
	public float getDefaultTextSize() {
		return defaultTextSize;
	}

	//"position" is the position in the list of views
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = 
				(LayoutInflater)super.getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null){
			convertView = inflater.inflate(R.layout.list_row2, null);
		}
		
		// A stored value of 0 is treated as "no custom color", so the menu color resource is used
		// instead.
		int arc = getPrefs().getInt("THEME_COLOR", 0);
		
		int tColor = arc;
		if (arc == 0) { 
			tColor = ContextCompat.getColor(activity, LocaleUtils.useAlternateColor(activity) ? R.color.orange_menu : R.color.blue_menu);
		}
		
		// The color scaled by 0.8 is used only for the share button tint.
		tColor = ColorUtils2.manipulateColor(tColor, .8f);

		TopicVerse verse = (TopicVerse) getItem(position);
		// Tagging the row with its verse lets code that holds the view get back to the item it
		// shows.
		convertView.setTag(verse);
		
		TextView verseNumber = (TextView) convertView.findViewById(R.id.autoVerseCount2);
		verseNumber.setText(Integer.toString(verse.getId()));
		
		TextView reference = (TextView) convertView.findViewById(R.id.autoVerseVREF2);
		reference.setText(verse.getReference());
		
		TextView verseText = (TextView) convertView.findViewById(R.id.autoVerseText2);
		
		String text = verse.getText();
				
		// A missing key reads as 20; for example, a stored 16 gives size 16 and a stored 0 falls
		// back to defaultTextSize, also 20.
		float prefFontSize = getPrefs().getFloat("FONT_SIZE", 20);
		
		if (prefFontSize > 0) {
			reference.setTextSize(prefFontSize);
		} else {
			reference.setTextSize(getDefaultTextSize());
		}

		if (prefFontSize > 0) {
			verseText.setTextSize(prefFontSize);
		} else {
			verseText.setTextSize(getDefaultTextSize());
		}

		// The text is parsed as HTML in legacy mode, so markup in the stored verse shows as
		// formatting rather than as tags.
		verseText.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY ));		
    	TypefaceUtil.applyFontType(activity, verseText, getPrefs());
		
		Button btnShare = (Button) convertView.findViewById(R.id.btnAutoShare2);
        DrawableTinter.paintButtonWithColor(btnShare, tColor);

        // The listener captures this bind's verse, so a recycled row shares whichever verse it was
        // last bound to.
        btnShare.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				
  				// A null or empty verse text ends the click without sharing anything.
  				if (verse.getText() == null || verse.getText().equals("")) {
  					return;
  				}
  	  			
  		       	// Book "Genesis", chapter 1 and verse string "1" give "Genesis 1:1"; with a null
  		       	// or empty verse string the header is just "Genesis 1".
  		       	StringBuilder content = new StringBuilder()
  					.append(verse.getBook())
  					.append(" ")
  					.append(verse.getChapter());
  			
  					if (verse.getStrNumber() != null && !verse.getStrNumber().equals("")) {
  						content.append(":");
  						content.append(verse.getStrNumber());
  					}
  				
  				String translationLocale = getTranslationLocale();
  				
  		       	// Appending the parsed Spanned adds only its characters, so the shared text
  		       	// carries no HTML markup.
  		       	content.append("\n")
  					.append("\n")
  					.append(HtmlCompat.fromHtml(verse.getText(), HtmlCompat.FROM_HTML_MODE_LEGACY ));		
  		   	
  		       	AppInfo appInfo = new AppInfo();
  		       	appInfo.setPackageName(getActivity(TopicVerseAdapter.this).getPackageName());
  		       	appInfo.setAppName(getActivity(TopicVerseAdapter.this).getString(R.string.app_name));
  		       	appInfo.setAppPlatformDescription(getActivity(TopicVerseAdapter.this).getString(R.string.plafform_platform_description_android));	
  		       	appInfo.setBy(getActivity(TopicVerseAdapter.this).getString(R.string.developed_by));	
  		       	appInfo.setPublisherName(getActivity(TopicVerseAdapter.this).getString(R.string.building_app_publisher_name));
  		       	appInfo.setPublisherUrl(getActivity(TopicVerseAdapter.this).getString(R.string.building_app_publisher_url));
  		       	// The app link is the store URL prefix with this app's package name appended.
  		       	appInfo.setAppUrl(getActivity(TopicVerseAdapter.this).getString(R.string.building_app_google_play_url) + getActivity(TopicVerseAdapter.this).getPackageName());
  	    		String baseChooserTitle = getActivity(TopicVerseAdapter.this).getString(R.string.share_via);
  	    		ShareHelper.shareWithoutFacebook(getActivity(TopicVerseAdapter.this), appInfo, content.toString(), baseChooserTitle);
  		       	
  			}
  		});
        
    	int modeDefault = ThemeColors.getScreenMode(getPrefs());
    	
    	// the reference uses the unmodified theme color
    	int baseColor = ContextCompat.getColor(activity, LocaleUtils.useAlternateColor(activity) ? R.color.orange_menu : R.color.blue_menu);
    	int savedColor = getPrefs().getInt("THEME_COLOR", 0);
    	int referenceColor = savedColor != 0 ? savedColor : baseColor;
        
        ThemeColors.applyCustomTextColor(modeDefault, verseText,	Color.BLACK);
        ThemeColors.applyCustomTextColor(modeDefault, reference, referenceColor);
        ThemeColors.applyViewBackground(modeDefault, convertView);
		return convertView;
		
	}
	/**
	 * Static accessor the anonymous share listener uses to reach the adapter's activity field.
	 */
	static Activity getActivity(TopicVerseAdapter v) {
		return v.activity;
	}		

}
