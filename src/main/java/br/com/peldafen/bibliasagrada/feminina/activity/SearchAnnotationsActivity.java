/*
 * Lists the verses that carry annotations, filtered by a scope of the whole Bible, the Old
 * Testament, the New Testament or a single book. onCreate only sets the layout. onResume builds
 * the title bar, translation label, both spinners and the search button, and applies the stored
 * theme. Pressing search runs searchAnnotations, which reads both spinner positions and queries
 * the repository. It either shows a message and empties the list, or passes the verses to
 * showResults, which rewrites each verse's text into markup with a coloured reference prefix and
 * binds them to the list.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.VerseArrayAdapter;
import br.com.peldafen.bibliasagrada.feminina.listener.VerseClickListener;
import br.com.peldafen.bibliasagrada.feminina.listener.VerseLongClickListener;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.repository.BibleRepository;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.PreferenceStore;

import java.util.List;

public class SearchAnnotationsActivity extends BaseActivity {
    BibleRepository bibleRepository;
    private int themeColor;
    private ListView resultList;
    private Spinner scopeSpinner;
    private Spinner bookSpinner;
    private PreferenceStore prefsHelper;

    /**
     * Rewrites the text of every Verse in place, so running it twice over the same list objects
     * would add the prefix twice.
     */
    private void showResults(List<Verse> verses) {
        for (Verse verse : verses) {
            // Discard text before the first space encountered.
            int firstSpace = verse.getText().indexOf(" ");
            // Keeps the text from the first space onward, space included: "abc def" becomes "
            // def". Text with no space is left unchanged.
            if (firstSpace > -1 && firstSpace < verse.getText().length()) {
                verse.setText(verse.getText().substring(firstSpace));
            }
            themeColor = getThemeColor();
            // Masking with 0xFFFFFF drops the alpha byte so the colour prints as six hex digits. A
            // shaded colour of 0xFF336699 becomes "#336699".
            String htmlFormattedBlueColor = String.format("#%06X",
                    (0xFFFFFF & ColorUtils.shade(themeColor, 0.8f)));
            // Add the abbreviation name and color
            String fontHtml = " <b><font color=\"" + htmlFormattedBlueColor + "\">";
            // The result has the form " <b><font color="#336699">BookName</font></b> <b><font
            // color="#336699">3:16 </font></b>- text", with the book name and chapter:verse in the
            // shaded colour.
            verse.setText(
                    fontHtml + verse.getBookName()
                            + "</font></b>" + fontHtml +
                            verse.getChapter() + ":"
                            + verse.getVerseNumber()
                            + " </font></b>"
                            + "- " + verse.getText());

        }

        VerseArrayAdapter adapter =
                new VerseArrayAdapter(this, R.layout.verse_item,
                        R.id.historicDescription, verses);

        // resultList is only assigned here, so it stays null until the first non-empty search;
        // searchAnnotations checks it before clearing.
        resultList = (ListView) findViewById(R.id.searchResults);

        resultList.setAdapter(adapter);

        // Event handler for clicks on each verse
        AdapterView.OnItemClickListener clickListener = new VerseClickListener(this);
        resultList.setOnItemClickListener(clickListener);
        // Event handler for long clicks on each verse
        VerseLongClickListener longClickListener = new VerseLongClickListener(this, resultList);
        // The long-click listener also receives the list view itself.
        resultList.setOnItemLongClickListener(longClickListener);
        resultList.requestFocus();
    }

    /**
     * Triggers a search for annotated verses and displays the result.
     *
     */
    private void searchAnnotations() {
        // The scope position is passed as the scope type, so the order of scopeValueMap in
        // onResume (all, Old, New, book) must match what the repository expects.
        int scopeType = scopeSpinner.getSelectedItemPosition();
        // The book number is 1-based: spinner position 0 is book 1. It is sent even when the scope
        // is not the single-book option.
        int bookNumber = bookSpinner.getSelectedItemPosition() + 1;
        List<Verse> verses = getBibleRepository().getAnnotatedVerses(scopeType, bookNumber);
        // If no verses were found, warn user and don't show a result list
        if (verses.size() == 0) {
            getThemeColor();
            MessageUtils.showMessage(this, getString(R.string.search_no_annotations));
            if (resultList != null) {
                resultList.setAdapter(null);
            }
        } else {
            // The ad container is hidden only once results exist; it is never shown again by this
            // class.
            LinearLayout linearLayout = findViewById(R.id.adView);
            if (linearLayout != null) {
                linearLayout.setVisibility(View.GONE);
            }
            showResults(verses);
        }
    }

    /* BASIC BOOTSTRAP METHODS */
    public String getTranslationInitials() {
        // Reads the chosen translation's initials, with null as the default when the key is
        // absent.
        return getPrefs().getString("TRANSLATION_INITIALS", null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opens the dashboard after the default back handling, with a slide-to-the-right
        // transition.
        ActivityNavigator.navigateTo(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view wiring is done in onResume instead, so the translation label and colours are
        // re-read each time the screen returns to the foreground.
        setContentView(R.layout.search_without_word);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout titleContainer = findViewById(R.id.searchTitleContainer);
        TextView titleTextView = findViewById(R.id.gameTitle);

        titleTextView.setText(getString(R.string.search_annotations));
        // Set background color to theme color
        themeColor = getThemeColor();
        TextView abbreviationTextView = findViewById(R.id.abbreviation_translation);
        abbreviationTextView.setText(getTranslationInitials());
        abbreviationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the caller origin in preferences before the translation picker opens.
                getPrefs().putString("RequestFromActivityConstants", "MainActivity");
                ActivityNavigator.openActivity(SearchAnnotationsActivity.this,
                        SelectBibleTranslationTabActivity.class);
            }
        });
        titleContainer.setBackgroundColor(themeColor);

        // Spinner
        bookSpinner = (Spinner) findViewById(R.id.spBooks);

        String[] bookNames = getBibleRepository().getBookNames();
        ArrayAdapter<String> bookSpinnerAdapter  = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, bookNames);
        bookSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bookSpinner.setAdapter(bookSpinnerAdapter);
        // The book spinner starts hidden and disabled; AnnotationScopeListener shows it only for
        // the single-book scope.
        bookSpinner.setVisibility(View.GONE);
        bookSpinner.setEnabled(false);

        // Below API 29 the spinner background is tinted with a PorterDuff multiply filter; the
        // button below uses BlendModeColorFilter on newer versions.
        if (Build.VERSION.SDK_INT < 29) {
            bookSpinner.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
        bookSpinner.setOnItemSelectedListener(new AnnotationNoOpListener());

        // Spinner
        CharSequence[] scopeValueMap = new CharSequence[4];
        // Index order here defines the scope type codes sent to the repository: 0 all, 1 Old
        // Testament, 2 New Testament, 3 one book.
        scopeValueMap[0] = getString(R.string.search_scope_all);
        scopeValueMap[1] = getString(R.string.search_scope_old_testament);
        scopeValueMap[2] = getString(R.string.search_scope_new_testament);
        scopeValueMap[3] = getString(R.string.search_scope_book);

        scopeSpinner = (Spinner) findViewById(R.id.spScope);
        ArrayAdapter<CharSequence> spinnerArrayAdapter =
                new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, scopeValueMap);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        scopeSpinner.setAdapter(spinnerArrayAdapter);
        if (Build.VERSION.SDK_INT < 29) {
            scopeSpinner.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
        scopeSpinner.setOnItemSelectedListener(new AnnotationScopeListener());

        // Search button
        Button btn = (Button) findViewById(R.id.searchBtn);
        btn.setText(getString(R.string.search));
        btn.setTextColor(Color.WHITE);
        themeColor = getThemeColor();
        if (Build.VERSION.SDK_INT >= 29) {
            btn.getBackground().setColorFilter(new BlendModeColorFilter(themeColor, BlendMode.MULTIPLY));
        } else {
            btn.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAnnotations();
            }
        });

        ViewGroup menuLayout = (ViewGroup) findViewById(R.id.linearlayout).getRootView();
        // The theme from preferences is applied to the whole root view last, after the individual
        // colours have been set.
        ThemeHelper.applyTheme(ThemeHelper.loadTheme(getPrefs()), menuLayout);
    }

    /**
     * Selecting a book triggers nothing; its position is read only when searchAnnotations runs.
     */
    public static class AnnotationNoOpListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Nothing to do here.
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Nothing to do here.
        }
    }

    public class AnnotationScopeListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 3 is the single-book scope entry, which needs the book spinner visible and
            // usable.
            if (position == 3) {
                bookSpinner.setEnabled(true);
                bookSpinner.setClickable(true);
                bookSpinner.setVisibility(View.VISIBLE);

            } else {
                bookSpinner.setVisibility(View.GONE);
                bookSpinner.setEnabled(false);
                bookSpinner.setClickable(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Nothing to do here.
        }
    }
}
