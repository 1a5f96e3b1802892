/*
 * Shows the chapters of the book chosen in preferences as a grid of square numbered buttons, five
 * per row, and on a tap stores the chapter and moves the surrounding ViewPager to the verse tab.
 * onCreateView asks BibleDatabase for the book's last chapter and saves it as the chapter count
 * before drawGrid runs, since drawGrid reads that count back from PreferenceStore rather than
 * taking it as an argument. Book id, chapter count and chapter number are all passed through
 * shared preferences, which is how the sibling VerseSelectFragment learns the choice. The database
 * and preference helpers are created lazily and dropped in onDetach, and button listeners are
 * cleared in onDestroyView.
 */
package app.bible.select;

import android.app.Activity;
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
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.content.BibleDatabase;
import app.util.ColorUtils2;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.SelectBookChapterVerseTabActivity;
import app.util.LocaleUtils;
import app.util.PreferenceKeys;

public class ChapterSelectFragment extends Fragment {

	private LinearLayout grChapters;
	private PreferenceStore savedPreferences;
	private BibleDatabase biblesDatabase;
	private View.OnClickListener chapterClickListener;
	
	/**
	 * Created on first use and cleared in onDetach, so the first call after a detach builds a new
	 * BibleDatabase for the current activity.
	 */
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
	
	/**
	 * Walks the view tree depth first and clears the click listener of every Button, including
	 * those inside nested rows, so no button keeps a reference to chapterClickListener and through
	 * it to this fragment.
	 */
	private void getRidOfListeners(ViewGroup vg) {
	    for (int i=0; i<vg.getChildCount(); i++) {
	    	View v = vg.getChildAt(i);
	    	if (v instanceof Button) 
	    		((Button)v).setOnClickListener(null);
	    	else if (v instanceof ViewGroup) 
	    		getRidOfListeners((ViewGroup)v);
	    }
	}
	
	public int getBookId() {
		return getPreferences().getInt( PreferenceKeys.SELECTED_BOOK_ID, 0);
	}

	/**
	 * Falls back to a resource colour picked by the dark-theme check when no THEME_COLOR is saved;
	 * a stored value of 0 counts as unset.
	 */
	public int getThemeColor(Activity activity) {
		
		int cc =  getPreferences().getInt("THEME_COLOR", 0);
		
		if(cc==0) {
			if(LocaleUtils.isDarkTheme(getActivity())) {
				cc = ContextCompat.getColor(activity, R.color.custom_theme_color_dark);
			}else {
				cc = ContextCompat.getColor(activity, R.color.custom_theme_color_white);
			}
		}
		
		return cc;
		
	}

	public int getChapterCount() {
		return getPreferences().getInt( PreferenceKeys.SELECTED_CHAPTER_COUNT, 0);
	}

	public void setChapterNumber(int chapterId) {
		getPreferences().putInt( PreferenceKeys.SELECTED_CHAPTER_NUMBER, chapterId);
	}

	public void setChapterCount(int id) {
		getPreferences().putInt( PreferenceKeys.SELECTED_CHAPTER_COUNT, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferences().putString("RequestFromActivityConstants", "MainActivity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onResume();
		
		final View rootView = inflater.inflate( R.layout.frg_grid, container, false);
        // Must run before drawGrid, which loops up to getChapterCount(); if the count left by a
        // previously chosen book were still stored, the grid would show the wrong number of
        // buttons.
        setChapterCount(getDatabase().getLastChapter(getBookId()));
        
        grChapters = (LinearLayout)rootView.findViewById( R.id.super_grid );

		grChapters.setOrientation(LinearLayout.VERTICAL);

		drawGrid();
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
	    // Null if onCreateView never ran; the field is nulled so the destroyed layout is not kept
	    // alive.
	    if (grChapters != null) {
	    	getRidOfListeners(grChapters);
	    	grChapters = null;
	    }

	    chapterClickListener = null;
	    
	    super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		biblesDatabase = null;
		savedPreferences = null;
		super.onDetach();
	}
	
	private void drawGrid() {
		int j = 0;
		LinearLayout gridRow = new LinearLayout(getActivity());
		gridRow.setGravity(Gravity.CENTER);
		gridRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		grChapters.addView(gridRow);
		
        Display display = DeviceUtils.getDisplay( getActivity());
        Point p = new Point();
		display.getSize(p);
		int width = p.x;
		
		// Five buttons per row, each a sixth of the screen width, leave spare room in every row;
		// for example, a 1080 px wide screen gives 180 px buttons and 900 px per row.
		int buttonSize = width / 6;
		
		int cc = getThemeColor(getActivity());

        // Unread chapters are tinted with this colour, derived from the theme colour by
        // ColorUtils2 with factor 0.6; read chapters are tinted gray instead.
        int cor = ColorUtils2.manipulateColor(cc, 0.6f);	
        
        chapterClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Button ids are the 1-based chapter numbers assigned in the loop, so the id is
				// the chosen chapter.
				setChapterNumber(v.getId());
				ViewPager libraryPager = (ViewPager) getActivity()
						.findViewById(R.id.viewpager);
				
				//Fazendo isso, destruímos e criamos as aba novamente para que novos capítulos possam ser 
				//mostrado nas páginas de versículos
				if ( libraryPager.getAdapter() != null) {
					
					 // Swapping in a fresh adapter with new fragments makes the verse tab rebuild
					 // from the newly saved chapter; the tab order search, chapter, verse must
					 // match the indexes selected below.
					 libraryPager.setAdapter(null);
					 
					 FragmentManager fm = getParentFragmentManager();
	                    if (fm == null) {
	                        fm = getFragmentManager();
	                    }
					 
					 SelectBookChapterVerseTabActivity.TabPagerAdapter adapter = new SelectBookChapterVerseTabActivity.TabPagerAdapter(fm);
					 adapter.addFragment(new VerseSearchFragment(), getString(R.string.title_search_activity));
					 adapter.addFragment(new ChapterSelectFragment(), getString(R.string.chapter));
					 adapter.addFragment(new VerseSelectFragment(), getString(R.string.verse));
					
					 libraryPager.setAdapter(adapter);
					 
				}
				
				// Ends on index 2, the verse tab, so the user sees the verses of the chapter just
				// chosen.
				libraryPager.setCurrentItem(1);
				libraryPager.setCurrentItem(2);
				
			}
        	
        };

        Button newButton = null;
		for (int i = 0; i < getChapterCount(); i++) {

			// Every fifth index starts a new centred row; chapters 1 to 5 share a row, 6 to 10 the
			// next.
			if (i % 5 == 0) {
				gridRow = new LinearLayout(getActivity());
				gridRow.setGravity(Gravity.CENTER);
				gridRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				grChapters.addView(gridRow);
			}

			newButton = new Button(getActivity());
			newButton.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			j = i + 1;
			newButton.setText(Integer.toString(j));
			float textSize = scaleTextSize(20f);
			newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			newButton.setTextColor(Color.WHITE);

			// isChapterRead takes the 1-based chapter number j, not the loop index i.
			boolean read = getDatabase().isChapterRead(getBookId(), j);
			
			// BlendModeColorFilter exists only from API 29; older devices use the PorterDuff
			// overload, and both multiply the tint into the default button background.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (read) {
					Drawable background = newButton.getBackground();
					background.setColorFilter(new BlendModeColorFilter(Color.GRAY, BlendMode.MULTIPLY));
				} else {
					Drawable background = newButton.getBackground();
					background.setColorFilter(new BlendModeColorFilter(cor, BlendMode.MULTIPLY));
				}
			} else {
				if ( read)
					newButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				else
					newButton.getBackground().setColorFilter(cor, PorterDuff.Mode.MULTIPLY);

			}
			newButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));

			newButton.setId(j);
			newButton.setOnClickListener(chapterClickListener);
			gridRow.addView(newButton);
			
			// After the last real button, a short final row is padded with same-sized invisible
			// buttons so it lines up with the full rows above; for example, 23 chapters give 23 %
			// 5 = 3, so 2 fillers are added.
			if ( j == getChapterCount() && (getChapterCount() % 5) != 0) {
				int fill = 5 - (getChapterCount() % 5);
				
				int z = 0;
				while ( z < fill) {
					
					z++;
					
					newButton = new Button(getActivity());
					newButton.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					newButton.setText(Integer.toString(i + 2));
					newButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					// INVISIBLE rather than GONE, so each filler still takes up its space; fillers
					// get no click listener.
					newButton.setVisibility(View.INVISIBLE);
					newButton.setBackgroundColor(cor);
					newButton.setTextColor(Color.WHITE);
	
					newButton.setLayoutParams(new LinearLayout.LayoutParams(buttonSize, buttonSize));
	
					newButton.setId(i + 2);
				
					gridRow.addView(newButton);

				}
				
			}
		}
	}
	
	// Scales a size by the scaled density with the user's font scale taken out
	public float scaleTextSize(float acutualSize) {
	     float diff = 0f;
	     
	     try {
	    	 float density = getResources().getDisplayMetrics().scaledDensity;
	    	 
	    	 // Example: scaledDensity 3 with fontScale 1.5 gives 2, so 20f becomes 40 px no matter
	    	 // what font size the user has set.
	    	 diff = density / getResources().getConfiguration().fontScale;
			
	     } catch( Throwable ex) {
	    	 ex.printStackTrace();
	    	 // Returns 13 px when resources can't be read, for example when the fragment is not
	    	 // attached to a context.
	    	 return 13;
	     }
	     
	     return diff * acutualSize;
	 }

}
