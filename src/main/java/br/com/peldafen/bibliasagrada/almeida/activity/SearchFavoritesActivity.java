/*
 * Shows a search screen for favorite verses. The user picks a scope (whole Bible, Old Testament,
 * New Testament, or one entry from the book-title list) and taps search. onCreate builds the two
 * spinners, tints them and the button with the saved theme color, and wires the search click. The
 * click queries the repository on a worker thread and hands the list back to the UI thread.
 * populateVerseList rewrites each verse as an HTML line with a colored reference and binds the
 * list to the results ListView. The nested listeners show the book spinner only for the fourth
 * scope and ignore book selection.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.ui.OpenChapterItemClickListener;
import app.ui.VerseMarkRemoveLongClickListener;

import app.util.ActivityLauncher;
import app.util.ColorUtils2;
import app.util.ToastUtils;

import android.content.res.Configuration;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.util.List;

import app.adapters.VerseAdapter;

import app.util.LocaleUtils;

public class SearchFavoritesActivity extends BaseActivity  {

    /**
     * Scope choice; its position, 0 to 3, is sent to the repository unchanged.
     */
    private Spinner filterSpinner;
    /**
     * Lists book titles; visible only while the scope spinner is at position 3.
     */
    private Spinner chapterSpinner;
    /**
     * Stays null until the first non-empty search, because only populateVerseList assigns it.
     */
    private ListView resultsList;

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the stored screen mode on every resume and applies it to the whole window's
        // view tree, reached through the layout's root view.
        int mode = ThemeColors.getScreenMode(getSPUtil());
        View root = findViewById(R.id.bgSearchFavsLinearLayout);
        View rootView = root.getRootView();
        ThemeColors.applyModeToViews(mode, (ViewGroup) rootView);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_favorites_crossword_layout);

        LinearLayout statusBarView = findViewById(R.id.bgLinearLayout);
        TextView statusBarTextView = findViewById(R.id.scw_status_bar_text);
        String statusBarText = getString(R.string.search_favorites_button_legend);
        statusBarTextView.setText(statusBarText);

        // Read once here and reused to tint the status bar, both spinners and the search button.
        int savedThemeColor = getSavedThemeColor();
        statusBarView.setBackgroundColor(savedThemeColor);

        TextView translationInitials = findViewById(R.id.bibleabreviation);
        translationInitials.setText(getTranslationInitials());
        translationInitials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the request-source entry before starting the translation picker.
                getSPUtil().putString("RequestFromActivityConstants", "MainActivity");
                ActivityLauncher.callStartActivityFromOutsideOfAnActivity(SearchFavoritesActivity.this, SelectBibleTranslationTabActivity.class);
            }
        });

        // Catholic editions use a separate title list; either way the array order defines the
        // positions read back in loadVerses.
        String[] chapters;
        if (LocaleUtils.isCatholicEdition(this)) {
            chapters = getBibleRepository().getCatholicBookTitles();
        } else {
            chapters = getBibleRepository().getBookTitles();
        }
        ArrayAdapter<CharSequence> chapterAdapter = new ArrayAdapter<>(this, R.layout.spinner_booknames, chapters);
        chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chapterSpinner = findViewById(R.id.scw_chapter);
        chapterSpinner.setAdapter(chapterAdapter);
        // Book choice is only read when search is clicked, so selection events need no handling.
        chapterSpinner.setOnItemSelectedListener(new SearchFavoritesNoOpItemSelectedListener());
        // BlendModeColorFilter exists only from API 29 (Q); older releases use the PorterDuff
        // overload with the same SRC_ATOP mode, which paints the theme color over the background's
        // opaque pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendMode blendMode = BlendMode.SRC_ATOP;
            Drawable background = chapterSpinner.getBackground();

            ColorFilter colorFilter = new BlendModeColorFilter(savedThemeColor, blendMode);
            background.setColorFilter(colorFilter);

        } else {
            Drawable background = chapterSpinner.getBackground();
            background.setColorFilter(savedThemeColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Starts hidden and disabled; the scope listener reveals it only for position 3.
        chapterSpinner.setVisibility(View.GONE);
        chapterSpinner.setEnabled(false);

        // The order of these four labels fixes the filter code: whole Bible 0, Old Testament 1,
        // New Testament 2, single entry 3.
        CharSequence[] options = new CharSequence[] { getString(R.string.filter_whole_bible),
                                                      getString(R.string.filter_old_testament),
                                                      getString(R.string.filter_new_testament),
                                                      getString(R.string.filter_the_chapter)};
        filterSpinner = findViewById(R.id.scw_filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendMode blendMode = BlendMode.SRC_ATOP;
            Drawable background = filterSpinner.getBackground();
            ColorFilter colorFilter = new BlendModeColorFilter(savedThemeColor, blendMode);
            background.setColorFilter(colorFilter);
        } else {
            Drawable background = filterSpinner.getBackground();
            background.setColorFilter(savedThemeColor, PorterDuff.Mode.SRC_ATOP);
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.spinner_booknames, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(adapter);
        // Toggles the book spinner each time the scope selection changes.
        filterSpinner.setOnItemSelectedListener(new SearchFavoritesSpinnerVisibilityListener(chapterSpinner));

        Button searchButton = findViewById(R.id.search_button);

        searchButton.setText(getString(R.string.search_favorites_button_label));
        searchButton.setTextColor(Color.WHITE);
        // The button uses MULTIPLY, which darkens its background by the theme color instead of
        // painting over it as SRC_ATOP does on the spinners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendMode blendMode = BlendMode.MULTIPLY;
            Drawable background = searchButton.getBackground();

            ColorFilter colorFilter = new BlendModeColorFilter(savedThemeColor, blendMode);
            background.setColorFilter(colorFilter);
        } else {
            searchButton.getBackground().setColorFilter(savedThemeColor, PorterDuff.Mode.MULTIPLY);
        }
        searchButton.setOnClickListener(new View.OnClickListener() {

            // Runs on the worker thread started in onClick. It reads both spinner positions and
            // waits on the repository query. It then posts the result to the UI thread, because
            // views may only be changed there.
            private void loadVerses() {
                List<BibleVerse> results;
                int filterOptions = getFilterSpinner().getSelectedItemPosition();
                // Spinner positions are 0-based, so the first title becomes 1 and position 4 is
                // sent as 5. The value is sent even when the scope is not 3.
                int chapterNumber = getChapterSpinner().getSelectedItemPosition()+1;

                results = getBibleRepository().getFavoriteVerses(filterOptions, chapterNumber);
                runOnUiThread(() -> {
                    showResults(results);
                });
            }

            // Null and empty results are handled alike: a short toast, and any earlier list is
            // cleared. Otherwise the help panel is hidden and the verses are rendered.
            private void showResults(List<BibleVerse> results) {
                if ((results == null) || (results.size() == 0)) {
                    ToastUtils.showShortTop(SearchFavoritesActivity.this, getString(R.string.search_favorites_no_results));
                    // Needed because resultsList stays null until a search has returned at least
                    // one verse.
                    if (getResultsList() != null) {
                        getResultsList().setAdapter(null);
                    }
                } else {
                    LinearLayout help = findViewById(R.id.llSearchFavsHelp);
                    if (help != null) {
                        help.setVisibility(View.GONE);
                    }
                    showVerses(results);
                }
            }

            @Override
            public void onClick(View v) {
                // Moves the repository query off the UI thread; showResults is posted back when
                // the query finishes.
                new Thread(() -> loadVerses()).start();
            }
        });
    }

    /**
     * Rewrites each verse's text in place, then builds a new adapter over the same list, which
     * replaces any earlier results.
     */
    private void populateVerseList(List<BibleVerse> verses) {
        for (BibleVerse verse : verses) {
            // rem verse number
            int n = verse.getVerse().indexOf(" ");
            // Drops the text up to the first space but keeps the space itself, so "12 text"
            // becomes " text". Text with no space is left whole.
            if ((n > -1) && (n < verse.getVerse().length()))
                verse.setVerse(verse.getVerse().substring(n));
            // get saved theme color
            int savedThemeColor = getSavedThemeColor();
            // create html code
            String fontTag = " <b>" + "<font color=\"" + String.format("#%06X", (0xFFFFFF & ColorUtils2.manipulateColor(savedThemeColor, 0.80f))) + "\">";
            // Each reference piece is wrapped in bold and a font color. The color is the theme
            // color passed through manipulateColor with 0.80f; its alpha is masked off with
            // 0xFFFFFF and it is printed as six hex digits, so 0xFF3366CC prints as #3366CC. The
            // line reads: book, chapter:verse, a dash, then the text.
            String html = fontTag;
            html += verse.getBookName();
            html += "</font></b>";
            html += fontTag;
            html += verse.getChapterNumber();
            html += ":";
            html += verse.getVerseNumber();
            html += " </font></b>- ";
            html += verse.getVerse();
            // The stored text is now HTML; running these objects through this loop again would
            // wrap it a second time.
            verse.setVerse(html);
        }
        // populate list
        VerseAdapter adapter = new VerseAdapter(this, R.layout.verse_colors, R.id.verselayout, verses);
        // Assigned only here, so the field is set only after the first non-empty search.
        resultsList = findViewById(R.id.list_view_results);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new OpenChapterItemClickListener(this));
        // Both handlers receive this activity; the long-click handler also gets the list it is
        // attached to.
        resultsList.setOnItemLongClickListener(new VerseMarkRemoveLongClickListener(this, resultsList));
        // request focus
        resultsList.requestFocus();
    }

    private void showVerses(List<BibleVerse> verses) {
        populateVerseList(verses);
    }

    /**
     * Returns null when no translation has been stored; setText then shows an empty label.
     */
    public String getTranslationInitials() {
        return getSPUtil().getString("TRANSLATION_INITIALS", null);
    }

    private ListView getResultsList() {
        return resultsList;
    }

    private Spinner getChapterSpinner() {
        return chapterSpinner;
    }

    private Spinner getFilterSpinner() {
        return filterSpinner;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onMyBackPressed() {
        // Returns to the dashboard, with the slide-in-left and slide-out-right animations.
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        SearchFavoritesActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Given the book spinner: positions 0 to 2 hide and disable it, and position 3 shows and
     * enables it.
     */
    public static class SearchFavoritesSpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
        private final Spinner spinner;

        public SearchFavoritesSpinnerVisibilityListener(Spinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // the spinner is only shown for the fourth filter option
            if (position == 3) {
                spinner.setEnabled(true);
                spinner.setClickable(true);
                spinner.setVisibility(View.VISIBLE);
            } else {
                // GONE also removes the spinner's layout space, so the row closes up when it is
                // hidden.
                spinner.setVisibility(View.GONE);
                spinner.setEnabled(false);
                spinner.setClickable(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Placeholder listener; the book position is read directly in loadVerses.
     */
    public static class SearchFavoritesNoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
