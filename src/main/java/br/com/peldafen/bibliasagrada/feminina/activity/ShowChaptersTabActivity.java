/*
 * Shows the chapters of the book kept in navigation preferences as a grid of square, theme-tinted
 * numbered buttons, five per row. The getters and setters read and write navigation preferences
 * under ReadingPlanPrefs.PrefKeys, so book, chapter and translation are shared with other screens
 * through that store rather than through fields. onResume asks getBibleDatabase() for the stored
 * book's chapter count, stores it and builds the buttons; a tap stores the chapter number and sets
 * currentTabIndex to 2. Back returns to MainActivity.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.repository.BibleRepository;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.ScreenSizeUtils;

public class ShowChaptersTabActivity extends BaseActivity {
    int selectedTabIndex;
    int selectedBookIndex;
    private PreferenceStore prefs;
    // database
    private BibleRepository repository;

    /**
     * Each getter falls back to an empty string or 0 when its key has never been written.
     */
    public String getBookName() {
        return getNavigationPreferences().getString(ReadingPlanPrefs.PrefKeys.BOOK_NAME, "");
    }

    public int getBookIndex() {
        return getNavigationPreferences().getInt(ReadingPlanPrefs.PrefKeys.BOOK_INDEX, 0);
    }

    public String getTabTitle() {
        return getNavigationPreferences().getString(ReadingPlanPrefs.PrefKeys.TAB_TITLE, "");
    }

    public int getSelectedChapter() {
        return getNavigationPreferences().getInt(ReadingPlanPrefs.PrefKeys.SELECTED_CHAPTER, 0);
    }

    public int getBookId() {
        return getNavigationPreferences().getInt(ReadingPlanPrefs.PrefKeys.BOOK_ID, 0);
    }

    public int getChapterCount() {
        return getNavigationPreferences().getInt(ReadingPlanPrefs.PrefKeys.CHAPTER_COUNT, 0);
    }

    public String getTranslationName() {
        return getNavigationPreferences().getString(ReadingPlanPrefs.PrefKeys.TRANSLATION_NAME, "");
    }

    public int getTranslationIndex() {
        return getNavigationPreferences().getInt(ReadingPlanPrefs.PrefKeys.TRANSLATION_INDEX, 0);
    }

    /**
     * Setters write straight to navigation preferences, so the value is picked up by whichever
     * screen next reads the same key.
     */
    public void setBookName(String value) {
        getNavigationPreferences().putString(ReadingPlanPrefs.PrefKeys.BOOK_NAME, value);
    }

    public void setBookIndex(int value) {
        getNavigationPreferences().putInt(ReadingPlanPrefs.PrefKeys.BOOK_INDEX, value);
    }

    public void setTabTitle(String value) {
        getNavigationPreferences().putString(ReadingPlanPrefs.PrefKeys.TAB_TITLE, value);
    }

    public void setSelectedChapter(int value) {
        getNavigationPreferences().putInt(ReadingPlanPrefs.PrefKeys.SELECTED_CHAPTER, value);
    }

    public void setBookId(int value) {
        getNavigationPreferences().putInt(ReadingPlanPrefs.PrefKeys.BOOK_ID, value);
    }

    public void setChapterCount(int value) {
        getNavigationPreferences().putInt(ReadingPlanPrefs.PrefKeys.CHAPTER_COUNT, value);
    }

    public void setTranslationName(String value) {
        getNavigationPreferences().putString(ReadingPlanPrefs.PrefKeys.TRANSLATION_NAME, value);
    }

    public void setTranslationIndex(int value) {
        getNavigationPreferences().putInt(ReadingPlanPrefs.PrefKeys.TRANSLATION_INDEX, value);
    }

    /**
     * Does not call super, so the default back handling never runs; ActivityNavigator.returnTo
     * decides how MainActivity is shown.
     */
    @Override
    public void onBackPressed() {

        ActivityNavigator.returnTo(this, MainActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linearlayout);

        getNavigationPreferences().putString("RequestFromActivityConstants", "MainActivity");
    }

    @Override
    protected void onResume() {
        // The chapter count is recomputed from the stored book index on every resume and stored,
        // so the loop below, which rereads it each pass, follows the current book.
        super.onResume();

        // set chapter count
        setChapterCount(getBibleDatabase().countChapters(getBookIndex()));

        // chapter buttons
        LinearLayout tagsLayout = (LinearLayout) findViewById(R.id.linear_layout_tags);
        tagsLayout.removeAllViews();
        tagsLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout ln = new LinearLayout(this);
        ln.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ln.setLayoutParams(lp2);
        tagsLayout.addView(ln);

        Display display = ScreenSizeUtils.getDisplay(this);
        Point size = new Point();
        display.getSize(size);
        // Buttons are squares one sixth of the screen width; on a 1080-pixel display that is 180
        // pixels, so a row of five takes 900.
        int height = size.x / 6;

        int themeColor = getThemeColor();
        int j = 0;

        // With a chapter count of 0 the loop adds no buttons.
        for (int i = 0; i < getChapterCount(); i++) {

            // add linear layout to add rows with five buttons each
            if (i % 5 == 0) {
                // A row starts at i = 0, 5, 10…, so chapters 1, 6, 11… each open a new row.
                ln = new LinearLayout(this);
                ln.setGravity(Gravity.CENTER);
                ln.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tagsLayout.addView(ln);
            }

            // add buttons
            Button btChapter = new Button(this);
            btChapter.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // j is the 1-based chapter number, used both as the label and as the view id that the
            // click handler reads back.
            j = i + 1;
            btChapter.setText(Integer.toString(j));
            btChapter.setTextSize(20);
            btChapter.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                btChapter.getBackground().setColorFilter(new BlendModeColorFilter(themeColor, BlendMode.MULTIPLY));
            } else {
                btChapter.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            }
            btChapter.setLayoutParams(new LinearLayout.LayoutParams(height, height));
            btChapter.setId(j);
            btChapter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Example: tapping the button labelled 7 stores 7 as the selected chapter.
                    setSelectedChapter(v.getId());

                    getNavigationPreferences().putInt("currentTabIndex", 2);
                }
            });

            ln.addView(btChapter);

            // last row
            if (j == getChapterCount() && (getChapterCount() % 5 != 0)) {

                // Pads the short last row: with 23 chapters, 23 % 5 = 3, so 5 - 3 = 2 filler
                // buttons follow chapter 23.
                int qty = 5 - (getChapterCount() % 5);

                for (int k = 0; k < qty; k++) {
                    Button bt = new Button(this);
                    bt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    bt.setText(Integer.toString(j + 1));
                    bt.setTextSize(20);
                    // INVISIBLE keeps each filler's space, so the last row's real buttons line up
                    // under the columns above instead of being centred; fillers get no click
                    // listener.
                    bt.setVisibility(View.INVISIBLE);
                    bt.setBackgroundColor(themeColor);
                    bt.setTextColor(Color.WHITE);
                    bt.setLayoutParams(new LinearLayout.LayoutParams(height, height));
                    bt.setId(j + 1);
                    ln.addView(bt);
                }
            }
        }
    }
}
