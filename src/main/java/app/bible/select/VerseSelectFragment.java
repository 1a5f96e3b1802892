/*
 * Shows the verses of the book and chapter saved in preferences as a grid of numbered square
 * buttons, five per row, and opens MainActivity at the tapped verse. The button count is the size
 * of the verse list that BibleDatabase returns for that book and chapter, read once in
 * onCreateView. A tap stores the verse number, copies book, chapter and verse under the BOOK_ID,
 * CHAPTER_NUMBER and VERSE_NUMBER keys, and records a history entry before launching. Unlike the
 * chapter grid, every button gets the same tint and its own click listener.
 */
package app.bible.select;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.content.BibleDatabase;
import app.util.ActivityLauncher;
import app.util.ColorUtils2;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.MainActivity;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import app.util.LocaleUtils;
import app.util.PreferenceKeys;

import java.util.Hashtable;
import java.util.List;

public class VerseSelectFragment extends Fragment {
	
	private PreferenceStore savedPreferences;
	private BibleDatabase biblesDatabase;
	/**
	 * Set in onCreateView and used both for the real buttons' tint and for the fillers'
	 * background.
	 */
	private int baseCor = 0;
	
	private BibleDatabase getDatabase() {
		if ( biblesDatabase == null)
			biblesDatabase = new BibleDatabase(getActivity());
		
		return biblesDatabase;
	}

	private PreferenceStore getPreferences() {
		if ( savedPreferences == null)
			savedPreferences = new PreferenceStore(getActivity());
		
		return savedPreferences;
	}
	
	public int getBookId() {
		return getPreferences().getInt( PreferenceKeys.SELECTED_BOOK_ID, 0);
	}
	
	public int getChapterNumber() {
		return getPreferences().getInt( PreferenceKeys.SELECTED_CHAPTER_NUMBER, 0);
	}
		
	public final int getThemeColor() {

		int ret = 0;
		
		ret =  getPreferences().getInt("THEME_COLOR", 0);
		
		// A stored 0 means no theme colour was chosen, so a resource colour is used based on the
		// dark-theme check.
		if(ret==0) {
			if(LocaleUtils.isDarkTheme(getActivity())) {
				ret = ContextCompat.getColor(getActivity(), R.color.custom_theme_color_dark);
			}else {
				ret = ContextCompat.getColor(getActivity(), R.color.custom_theme_color_white);
			}
		}
		
		
		ThemeColors.getScreenMode(getPreferences());
		
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferences().putString("RequestFromActivityConstants", "MainActivity");
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		final View rootView = inflater.inflate( R.layout.frg_grid, container, false);
        // Written again each time the view is created, not only in onCreate.
        getPreferences().putString("RequestFromActivityConstants", "MainActivity");
       
        // Book and chapter come from the preferences set by the chapter screen; an empty list
        // leaves only the empty row added before the loop.
        List<?> verses  = getDatabase().getChapterVerses(getBookId(), getChapterNumber());
        
		int VERSÍCULOS_PORCAPÍTULO = verses.size();
		
		LinearLayout grVerses = (LinearLayout) rootView.findViewById( R.id.super_grid );

		grVerses.setOrientation(LinearLayout.VERTICAL);

		int j = 0;
		LinearLayout gridRow = new LinearLayout(getActivity());
		gridRow.setGravity(Gravity.CENTER);
		gridRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		grVerses.addView(gridRow);
		
		Button newButton = null;
		
		Display display = DeviceUtils.getDisplay( getActivity());
        Point p = new Point();
		display.getSize(p);
		int width = p.x;
		
		int buttonSize = width / 6;
		
		int cc = getThemeColor();

        baseCor = ColorUtils2.manipulateColor(cc, 0.6f);	
		
		// For example, 31 verses fill six full rows, and a seventh holds verse 31 plus 4 invisible
		// fillers.
		for (int i = 0; i < VERSÍCULOS_PORCAPÍTULO; i++) {

			if (i % 5 == 0) { 
				gridRow = new LinearLayout(getActivity());
				gridRow.setGravity(Gravity.CENTER);
				gridRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				grVerses.addView(gridRow);
			}

			newButton = new Button(getActivity());
			newButton.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			j = i + 1;
			newButton.setText(Integer.toString(j));
			float textSize = scaleTextSize(20f);
			newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			newButton.setTextColor(Color.WHITE);

			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				
	            
				Drawable background = newButton.getBackground();
				background.setColorFilter(new BlendModeColorFilter(baseCor, BlendMode.MULTIPLY));
				
			} else {
				newButton.getBackground().setColorFilter(baseCor, 
						PorterDuff.Mode.MULTIPLY);

			}
			
			newButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));

			// The id is the 1-based verse number that onClick reads back.
			newButton.setId(j);
			
			newButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					setVerseNumber(v.getId());
					
					Hashtable<String, String> data = new Hashtable<String, String>();
					
					data.put("BOOK_ID", Integer.toString(getBookId()));
					data.put("CHAPTER_NUMBER", Integer.toString(getChapterNumber()));
					data.put("VERSE_NUMBER", Integer.toString(getVerseNumber()));
					
					getPreferences().putInt("BOOK_ID", getBookId());
					getPreferences().putInt("CHAPTER_NUMBER", getChapterNumber());
					getPreferences().putInt("VERSE_NUMBER", getVerseNumber());
					
					// Uses the field directly; it is non-null here because getDatabase ran during
					// onCreateView.
					biblesDatabase.saveHistory(getBookId(), getChapterNumber(), getVerseNumber());

					// A verse number of 0, the preference default, is clamped to 1 for the lookup
					// only; the values saved above keep the original number.
					int tVersiculo = getVerseNumber();
	            	if ( tVersiculo <= 0)
	            		tVersiculo = 1;
	            	
	            	// MainActivity is opened only when the database has an id greater than 0 for
	            	// that book, chapter and verse.
	            	if ( getDatabase().getVerseId(getBookId(), getChapterNumber(), tVersiculo) > 0) {
	            		ActivityLauncher.callActivityWithNoFlags(getActivity(), 
	            				                                      MainActivity.class);
	            	}
					
				}

			});

			gridRow.addView(newButton);
			
			if ( j == VERSÍCULOS_PORCAPÍTULO && (VERSÍCULOS_PORCAPÍTULO % 5) != 0) {
				int fill = 5 - (VERSÍCULOS_PORCAPÍTULO % 5);
				
				int z = 0;
				while ( z < fill) {
					
					z++;
					
					newButton = new Button(getActivity());
					newButton.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					newButton.setText(Integer.toString(i + 2));
					newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					newButton.setVisibility(View.INVISIBLE);
					newButton.setBackgroundColor(baseCor);
					newButton.setTextColor(Color.WHITE);
					
					newButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
					
					newButton.setId(i + 2);
				
					gridRow.addView(newButton);
					
				}
				
			}

		}
		
		return rootView;
	}
	
	public int getVerseNumber() {
		return getPreferences().getInt( PreferenceKeys.SELECTED_VERSE_NUMBER, 0);
	}
	
	public void setVerseNumber(int verseNumber) {
		getPreferences().putInt( PreferenceKeys.SELECTED_VERSE_NUMBER, verseNumber);
	}
	
	// Scales a size by the scaled density with the user's font scale taken out
	public float scaleTextSize(float acutualSize) {
	     float diff = 0f;
	     
	     try {
	    	 float density = getResources().getDisplayMetrics().scaledDensity;
	    	 
	    	 // Example: scaledDensity 3 with fontScale 1.5 gives 2, so 20f becomes 40 px whatever
	    	 // the user's font size setting.
	    	 diff = density / getResources().getConfiguration().fontScale;
			
	     } catch( Throwable ex) {
	    	 ex.printStackTrace();
	    	 // Returns 13 px when resources can't be read, for example when the fragment is not
	    	 // attached.
	    	 return 13;
	     }
	     
	     return diff * acutualSize;
	 }
	
}
