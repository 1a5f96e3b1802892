/*
 * Searches highlighted verses. The user picks one of twenty marker colors and a scope, plus a book
 * for the fourth scope, then taps search. onCreate only sets the layout, and all widget setup runs
 * in onResume. As a result, the spinners, adapters, listeners and progress dialog are rebuilt each
 * time the screen returns. The search click shows the progress dialog and runs the repository
 * query on a worker thread. It then posts the results to the UI thread, where the dialog is
 * dismissed and populateVerseList renders HTML lines, falling back to scarlet when no theme color
 * is saved.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.ui.VerseUnmarkLongClickListener;
import app.ui.OpenChapterItemClickListener;

import app.util.ActivityLauncher;
import app.util.ColorUtils2;
import app.util.ToastUtils;

import android.app.AlertDialog;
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

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.util.List;

import app.adapters.ColorAdapter;
import app.adapters.VerseAdapter;

import dmax.dialog.SpotsDialog;

import app.util.LocaleUtils;

public class SearchMarksActivity extends BaseActivity {

    /**
     * Set only by populateVerseList, so it is null until a search returns verses.
     */
    private ListView resultsList;
    private Spinner colorSpinner;
    private Spinner bookSpinner;
    private Spinner searchModeSpinner;
    /**
     * Recreated in every onResume; shown in onClick and dismissed in showResults for both empty
     * and non-empty results.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();

        LinearLayout statusBarView = findViewById(R.id.bgLinearLayout);
        int savedThemeColor = getSavedThemeColor();

        TextView statusBarTextView = findViewById(R.id.status_bar_text);
        String statusBarText = getString(R.string.search_marks_button_legend);
        statusBarTextView.setText(statusBarText);

        // A zero saved color is treated as unset, and the layout's own background is left as it
        // is.
        if (savedThemeColor != 0) {
            statusBarView.setBackgroundColor(savedThemeColor);
        }

        TextView translationInitials = findViewById(R.id.bibleabreviation);
        translationInitials.setText(getTranslationInitials());
        translationInitials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the request-source entry before starting the translation picker.
                getSPUtil().putString("RequestFromActivityConstants", "MainActivity");
                ActivityLauncher.callStartActivityFromOutsideOfAnActivity(SearchMarksActivity.this, SelectBibleTranslationTabActivity.class);
            }
        });

        this.colorSpinner = findViewById(R.id.sm_marker);
        // Twenty labels. Index i is sent to the repository as marker i + 1, so the default entry
        // is 1 and the last is 20. Entries 10 to 19 reuse a base color name with a 2 or 3 suffix.
        String[] labels = new String[20];

        labels[0] = getString(R.string.v_default);
        labels[1] = getString(R.string.v_yellow);
        labels[2] = getString(R.string.v_yellow_2);
        labels[3] = getString(R.string.v_yellow_3);
        labels[4] = getString(R.string.v_blue);
        labels[5] = getString(R.string.v_blue_2);
        labels[6] = getString(R.string.v_blue_3);
        labels[7] = getString(R.string.v_green);
        labels[8] = getString(R.string.v_green_2);
        labels[9] = getString(R.string.v_green_3);
        labels[10] = getString(R.string.v_yellow) + " 2";
        labels[11] = getString(R.string.v_yellow) + " 3";
        labels[12] = getString(R.string.v_yellow_2) + " 2";
        labels[13] = getString(R.string.v_yellow_3) + " 2";
        labels[14] = getString(R.string.v_blue) + " 2";
        labels[15] = getString(R.string.v_green) + " 2";
        labels[16] = getString(R.string.v_yellow_2) + " 3";
        labels[17] = getString(R.string.v_green_2) + " 2";
        labels[18] = getString(R.string.v_green) + " 3";
        labels[19] = getString(R.string.v_yellow_3) + " 3";

        int mode = ThemeColors.getScreenMode(getSPUtil());
        // The screen mode is read before the adapter is built and passed into it. It is read again
        // at the end of onResume for the whole view tree.
        ColorAdapter colorAdapter = new ColorAdapter(this, R.layout.marker_view, labels, mode);

        this.colorSpinner.setAdapter(colorAdapter);
        // Below API 29 each spinner background is multiplied by the theme color; from Q onward the
        // spinners keep their default background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Drawable background = colorSpinner.getBackground();
            background.setColorFilter(savedThemeColor, PorterDuff.Mode.MULTIPLY);
        }

        String[] chapters;
        // Book titles go into the scw_chapter spinner; its position plus one is the third query
        // argument.
        this.bookSpinner = findViewById(R.id.scw_chapter);
        if (LocaleUtils.isCatholicEdition(this)) {
            chapters = getBibleRepository().getCatholicBookTitles();
        } else {
            chapters = getBibleRepository().getBookTitles();
        }
        ArrayAdapter<CharSequence> chapterAdapter = new ArrayAdapter<>(this, R.layout.spinner_booknames, chapters);
        chapterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Drawable background = bookSpinner.getBackground();
            background.setColorFilter(savedThemeColor, PorterDuff.Mode.MULTIPLY);
        }
        bookSpinner.setAdapter(chapterAdapter);
        // Hidden and disabled until the scope spinner reaches position 3.
        bookSpinner.setVisibility(View.GONE);
        bookSpinner.setEnabled(false);
        bookSpinner.setOnItemSelectedListener(new SearchMarksNoOpItemSelectedListener());

        // Label order fixes the scope code passed to the repository: 0 whole Bible, 1 Old
        // Testament, 2 New Testament, 3 single entry.
        CharSequence[] options = new CharSequence[] {getString(R.string.filter_whole_bible), getString(R.string.filter_old_testament), getString(R.string.filter_new_testament), getString(R.string.filter_the_chapter)};
        this.searchModeSpinner = findViewById(R.id.scw_filter);
        // Toggles the book spinner as the scope changes; here it is attached before the adapter is
        // set.
        this.searchModeSpinner.setOnItemSelectedListener(new SearchMarksSpinnerVisibilityListener(bookSpinner));
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.spinner_booknames, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.searchModeSpinner.setAdapter(adapter);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Drawable background = searchModeSpinner.getBackground();
            background.setColorFilter(savedThemeColor, PorterDuff.Mode.MULTIPLY);
        }

        // Cancelable, so back or an outside tap closes it. The running query still finishes, and
        // its results replace the list.
        this.progressDialog = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.loading))
                .setCancelable(true)
                .build();

        Button searchButton;
        searchButton = findViewById(R.id.search_button);
        // Reuses the favorites screen's button label string.
        searchButton.setText(getString(R.string.search_favorites_button_label));
        searchButton.setTextColor(Color.WHITE);
        // From Q onward a BlendModeColorFilter is used; older releases use the PorterDuff
        // overload. Both multiply the background by the theme color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendMode blendMode = BlendMode.MULTIPLY;
            Drawable background = searchButton.getBackground();

            ColorFilter colorFilter = new BlendModeColorFilter(savedThemeColor, blendMode);
            background.setColorFilter(colorFilter);
        } else {
            searchButton.getBackground().setColorFilter(savedThemeColor, PorterDuff.Mode.MULTIPLY);
        }
        searchButton.setOnClickListener(new View.OnClickListener() {

            private void loadVerses() {
                List<BibleVerse> results;
                // Converts the 0-based positions. The marker at 0 becomes 1, the scope is sent as
                // is, and the book at 0 becomes 1. So the yellow marker (index 1) with scope 3 and
                // the third book is sent as (2, 3, 3).
                int markerPosition = getColorSpinner().getSelectedItemPosition()+1;
                int filterPosition = getSearchModeSpinner().getSelectedItemPosition();
                int bookPosition = getBookSpinner().getSelectedItemPosition()+1;

                results = getBibleRepository().getMarkedVerses(markerPosition, filterPosition, bookPosition);
                runOnUiThread(()-> {
                    showResults(results);
                });
            }

            private void showResults(List<BibleVerse> results) {
                // Dismissed first, so the dialog closes whether or not verses were found.
                getProgressDialog().dismiss();
                if ((results == null) || (results.size() == 0)) {
                    ToastUtils.showShortTop(SearchMarksActivity.this, getString(R.string.search_marks_no_results));
                    // Guards against a null list when no search has yet returned verses.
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
                getProgressDialog().show();
                // The dialog is shown on the UI thread before the worker starts, so it is already
                // visible while the query runs.
                new Thread(() -> loadVerses()).start();
            }
        });

        // The mode is read again and applied to the parent of the root LinearLayout, so sibling
        // views of that layout are themed too.
        mode = ThemeColors.getScreenMode(getSPUtil());
        View root = findViewById(R.id.bgSearchFavsLinearLayout);
        ViewGroup rootView = (ViewGroup) root.getParent();
        ThemeColors.applyModeToViews(mode, rootView);
    }

    /**
     * Rewrites each verse's text in place, then binds a fresh adapter over the same list,
     * replacing earlier results.
     */
    private void populateVerseList(List<BibleVerse> verses) {
        for (BibleVerse verse : verses) {
            // rem verse number
            int n = verse.getVerse().indexOf(" ");
            // Drops the text up to the first space and keeps the space: "12 text" becomes " text".
            // Text with no space is left whole.
            if ((n > -1) && (n < verse.getVerse().length()))
                verse.setVerse(verse.getVerse().substring(n));
            // get saved theme color
            int savedThemeColor = getSavedThemeColor();
            // Zero means no saved color, so the scarlet resource is used and the reference still
            // gets a color.
            if (savedThemeColor == 0) {
                savedThemeColor = ContextCompat.getColor(this, R.color.scarlet);
            }
            // create html code
            String fontTag = " <b>" + "<font color=\"" + String.format("#%06X", (0xFFFFFF & ColorUtils2.manipulateColor(savedThemeColor, 0.80f))) + "\">";
            // The reference is bold and colored with the theme color passed through
            // manipulateColor with 0.80f and masked to six hex digits. For example, 0xFF3366CC
            // prints as #3366CC. The layout is book, chapter:verse, a dash, then the verse text.
            String html = fontTag;
            html += verse.getBookName();
            html += "</font></b>";
            html += fontTag;
            html += verse.getChapterNumber();
            html += ":";
            html += verse.getVerseNumber();
            html += " </font></b>- ";
            html += verse.getVerse();
            verse.setVerse(html);
        }
        // populate list
        VerseAdapter adapter = new VerseAdapter(this, R.layout.verse_colors, R.id.verselayout, verses);
        resultsList = findViewById(R.id.list_view_results);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new OpenChapterItemClickListener(this));
        // Both handlers receive this activity; the long-click handler also gets the list it acts
        // on.
        resultsList.setOnItemLongClickListener(new VerseUnmarkLongClickListener(this, resultsList));
        // request focus
        resultsList.requestFocus();
    }

    private void showVerses(List<BibleVerse> verses) {
        populateVerseList(verses);
    }

    /**
     * Returns null when no translation is stored, and the label then shows empty text.
     */
    public String getTranslationInitials() {
        return getSPUtil().getString("TRANSLATION_INITIALS", null);
    }

    /**
     * Only inflates the layout. The view lookups run in onResume, which the lifecycle calls after
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_marks_crossword_layout);
    }

    @Override
    public void onMyBackPressed() {
        // Returns to the dashboard, with the slide-in-left and slide-out-right animations.
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        SearchMarksActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private ListView getResultsList() {
        return resultsList;
    }

    private AlertDialog getProgressDialog() {
        return progressDialog;
    }

    private Spinner getBookSpinner() {
        return bookSpinner;
    }

    private Spinner getColorSpinner() {
        return colorSpinner;
    }

    private Spinner getSearchModeSpinner() {
        return searchModeSpinner;
    }

    /**
     * Positions 0 to 2 hide and disable the book spinner; position 3 shows and enables it.
     */
    public static class SearchMarksSpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
        private final Spinner spinner;

        public SearchMarksSpinnerVisibilityListener(Spinner spinner) {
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
    public static class SearchMarksNoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
