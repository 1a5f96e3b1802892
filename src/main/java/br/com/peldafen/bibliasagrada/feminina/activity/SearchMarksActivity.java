/*
 * Lets the user search marked verses by mark color and scope, then lists the matches. onCreate
 * only sets the layout. onResume rebuilds the whole screen each time: title, translation label,
 * color, book and scope spinners, a loading dialog and the search button, and then applies the
 * saved theme. searchMarks sends the three spinner positions to findMarks. An empty result shows a
 * message and clears the list; otherwise each verse's text is rewritten as colored markup and
 * bound to the results ListView with click and long-click listeners. As in the favorites search,
 * the scope listener shows the book spinner only for the fourth scope.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.AlertDialog;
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

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.VerseArrayAdapter;
import br.com.peldafen.bibliasagrada.feminina.adapter.ColorRowAdapter;
import br.com.peldafen.bibliasagrada.feminina.listener.MarkLongClickListener;
import br.com.peldafen.bibliasagrada.feminina.listener.VerseClickListener;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.repository.BibleRepository;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.MessageUtils;

import dmax.dialog.SpotsDialog;

import java.util.List;

public class SearchMarksActivity extends BaseActivity {

    /**
     * Null until the first non-empty search, which is why searchMarks checks it before clearing.
     */
    private ListView resultsList;
    private Spinner colorSpinner;
    /**
     * Toggled by MarksScopeListener. Its position is read at search time even while hidden.
     */
    private Spinner bookSpinner;
    private Spinner scopeSpinner;
    private AlertDialog loadingDialog;

    BibleRepository bibleRepository;

    private PreferenceStore preferences;

    /**
     * Returns null when no translation initials are stored, which leaves the label empty.
     */
    public String getTranslationInitials() {

        return getPreferenceStore().getString("TRANSLATION_INITIALS", null);

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        // After the default back handling, the dashboard is opened explicitly, with a slide-right
        // transition.
        ActivityNavigator.goTo(this, DashboardActivity.class);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // All view wiring lives in onResume, so it reruns on every return to this screen,
        // replacing adapters, listeners and the dialog.
        setContentView(R.layout.search_marks);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        LinearLayout searchTitleContainer = (LinearLayout) findViewById(R.id.searchTitleContainer);

        int theme = getThemeColor();

        TextView searchTitle = ((TextView) findViewById(R.id.title));

        searchTitle.setText(getString(R.string.search_marks));

        // When getThemeColor returns 0, the container keeps the background from its layout.
        if (theme != 0){
            searchTitleContainer.setBackgroundColor(theme);
        }

        final TextView abbreviationTranslation = (TextView) findViewById(R.id.abbreviation_translation);

        abbreviationTranslation.setText(getTranslationInitials());

        abbreviationTranslation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored before navigating, so the value is in place when the translation picker
                // starts.
                getPreferenceStore().putString("RequestFromActivityConstants", "MainActivity");
                ActivityNavigator.open(SearchMarksActivity.this, SelectBibleTranslationTabActivity.class);
            }
        });

        colorSpinner = (Spinner)findViewById(R.id.spColor);

        String colorText1 = getString(R.string.mark_color_1);
        String colorText2 = getString(R.string.mark_color_2);
        String colorText3 = getString(R.string.mark_color_3);
        String colorText4 = getString(R.string.mark_color_4);
        String colorText5 = getString(R.string.mark_color_5);
        String colorText6 = getString(R.string.mark_color_6);
        String colorText7 = getString(R.string.mark_color_7);
        String colorText8 = getString(R.string.mark_color_8);
        String colorText9 = getString(R.string.mark_color_9);
        // The extra entries reuse base color names with a numeric suffix such as " 2". The array then
        // holds 20 labels: the "all" entry followed by 19 colors.
        String colorText10 = getString(R.string.mark_color_1) + " 2";
        String colorText11 = getString(R.string.mark_color_1) + " 3";
        String colorText12 = getString(R.string.mark_color_2) + " 2";
        String colorText13 = getString(R.string.mark_color_3) + " 2";
        String colorText14 = getString(R.string.mark_color_4) + " 2";
        String colorText15 = getString(R.string.mark_color_7) + " 2";
        String colorText16 = getString(R.string.mark_color_2) + " 3";
        String colorText17 = getString(R.string.mark_color_7) + " 3";
        String colorText18 = getString(R.string.mark_color_7) + " 4";
        String colorText19 = getString(R.string.mark_color_3) + " 3";

        // The index in this array is the color code: searchMarks adds one, so the "all" entry is
        // sent as 1 and colorText1 as 2.
        String[] colors = {
            getString(R.string.mark_color_all)
            , colorText1
            , colorText2
            , colorText3
            , colorText4
            , colorText5
            , colorText6
            , colorText7
            , colorText8
            , colorText9
            , colorText10
            , colorText11
            , colorText12
            , colorText13
            , colorText14
            , colorText15
            , colorText16
            , colorText17
            , colorText18
            , colorText19
        };

        // Unlike theme above, which is a color, this is the saved theme value from ThemeHelper,
        // which the row adapter receives.
        int themeValue = ThemeHelper.loadTheme(getPreferenceStore());

        ColorRowAdapter adapter = new ColorRowAdapter(this,R.layout.item_color_row, colors, themeValue);

        colorSpinner.setAdapter(adapter);

        // Below Android Q the spinner backgrounds are multiplied by the theme color; on Q and
        // later they keep their default look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            colorSpinner.getBackground().setColorFilter(theme, PorterDuff.Mode.MULTIPLY);
        }

        bookSpinner = (Spinner) findViewById(R.id.spBooks);

        // searchMarks sends the position plus one as the book number, so the first name here
        // stands for book 1.
        String[] bookNames = getBibleRepository().getBookNames();

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,R.layout.support_simple_spinner_dropdown_item,bookNames);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            bookSpinner.getBackground().setColorFilter(theme, PorterDuff.Mode.MULTIPLY);
        }

        bookSpinner.setAdapter(adapter2);

        // Hidden and disabled at start to match the first scope entry, which does not need a book.
        bookSpinner.setVisibility(View.GONE);

        bookSpinner.setEnabled(false);

        bookSpinner.setOnItemSelectedListener(new MarksNoOpListener());

        CharSequence[] scopes = {
            getString(R.string.search_scope_all)
            ,getString(R.string.search_scope_old_testament)
            ,getString(R.string.search_scope_new_testament)
            ,getString(R.string.search_scope_book)
        };

        scopeSpinner = (Spinner) findViewById(R.id.spScope);

        // The listener is attached before the adapter. This is harmless because it only touches
        // bookSpinner, which is already fully set up above.
        scopeSpinner.setOnItemSelectedListener(new MarksScopeListener());

        ArrayAdapter<CharSequence> sa = new ArrayAdapter<CharSequence>(this,R.layout.support_simple_spinner_dropdown_item,scopes);

        sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        scopeSpinner.setAdapter(sa);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            scopeSpinner.getBackground().setColorFilter(theme, PorterDuff.Mode.MULTIPLY);
        }

        // A cancelable dialog with the localized loading message, rebuilt on every resume.
        loadingDialog = new SpotsDialog.Builder()
        .setContext(this)
        .setMessage(getString(R.string.loading))
        .setCancelable(true).build();

        Button searchBtn = (Button) findViewById(R.id.searchBtn);

        searchBtn.setText(getString(R.string.search));

        searchBtn.setTextColor(Color.WHITE);

        // BlendModeColorFilter exists only from API 29 (Q); older devices use the PorterDuff
        // overload. The button is tinted on every version.
        int buttonColor = theme != 0 ? theme : ContextCompat.getColor(this, R.color.theme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            searchBtn.getBackground().setColorFilter(new BlendModeColorFilter(buttonColor, BlendMode.MULTIPLY));
        }else {
            searchBtn.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
        }


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchMarks();
            }
        });

        // theme now holds the saved theme value rather than the color used above. It is applied
        // from the parent of R.id.linearlayout.
        theme = ThemeHelper.loadTheme(getPreferenceStore());

        ThemeHelper.applyTheme(theme, (ViewGroup)findViewById(R.id.linearlayout).getParent());
    }

    /**
     * Example: "all" colors (position 0), Old Testament scope (position 1) and the third book
     * (position 2) call findMarks(1, 1, 3).
     */
    private void searchMarks() {

        int selectedColor = colorSpinner.getSelectedItemPosition() + 1;

        int selectedScope = scopeSpinner.getSelectedItemPosition();

        int selectedBook = bookSpinner.getSelectedItemPosition() + 1;

        List<Verse> verses =  getBibleRepository().findMarks(selectedColor,
                                                         selectedScope, selectedBook);

        if (verses.size() == 0){

            int theme = getThemeColor();

            MessageUtils.showMessage(this ,getString(R.string.search_no_marks));

            // Detaches the previous matches so stale verses are not left on screen after an empty
            // search.
            if (resultsList != null){
                resultsList.setAdapter(null);
            }

        }else {

            // The ad container may be missing from the layout, hence the null check; it is hidden
            // only when there are results.
            LinearLayout adView = (LinearLayout) findViewById(R.id.adView);

            if (adView != null) {
                adView.setVisibility(View.GONE);
            }

            showResults(verses);
        }
    }

    /**
     * @Method_Description Show results on the screen
     * @param verses
     */
    private void showResults(List<Verse> verses) {
        // Each Verse is changed in place, so the adapter below shows the rewritten texts.
        for (Verse verse : verses) {

            // Drops everything before the first space and keeps the space itself. For example, "5
            // Blessed are" becomes " Blessed are". Text without a space stays whole.
            int indexOfFirstSpace = verse.getText().indexOf(" ");

            if (indexOfFirstSpace > -1 && indexOfFirstSpace < verse.getText().length()) {
                verse.setText(verse.getText().substring(indexOfFirstSpace));
            }

            StringBuilder description = new StringBuilder();

            int theme = getThemeColor();

            // A zero theme color falls back to the app's theme color resource before scaling.
            if (theme == 0){
                theme = ContextCompat.getColor(this ,R.color.theme);
            }

            // Scaled by 0.8, masked to 24 bits so alpha is dropped, and printed as six hex digits.
            // For example, 0x336699 gives "#336699".
            String hexColor = String.format("#%06X", (0xFFFFFF & ColorUtils.scaleColor(theme, 0.8f)));

            // Builds ' <b><font color="#hex">Book</font></b> <b><font color="#hex">chapter:verse
            // </font></b>- text', coloring the reference in the scaled theme color.
            verse.setText(description.append(" <b>").append("<font color=\"").append(hexColor).append("\">").append(verse.getBookName()).append("</font></b>").append(" <b>").append("<font color=\"").append(hexColor).append("\">").append(verse.getChapter()).append(":").append(verse.getVerseNumber()).append(" </font></b>").append("- ").append(verse.getText()).toString());
        }


        VerseArrayAdapter adapter = new VerseArrayAdapter(this,R.layout.verse_item,R.id.historicDescription,verses);

        // Stored in the field so a later empty search can clear it.
        resultsList = (ListView) findViewById(R.id.searchResults);

        resultsList.setAdapter(adapter);

        VerseClickListener verseClickListener = new VerseClickListener(this);
        resultsList.setOnItemClickListener(verseClickListener);

        // Long presses here go to MarkLongClickListener, which also receives the ListView.
        MarkLongClickListener markLongClickListener = new MarkLongClickListener(this ,resultsList);
        resultsList.setOnItemLongClickListener(markLongClickListener);

        resultsList.requestFocus();
    }

    /**
     * Static because it uses no activity state; book changes are read only at search time.
     */
    public static class MarksNoOpListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    }

    /**
     * Inner class because it changes the enclosing activity's bookSpinner.
     */
    public class MarksScopeListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // Position 3 is the single-book scope; any other scope hides and disables the book
            // spinner.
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
        public void onNothingSelected(AdapterView<?> parentView) {
            // do nothing
        }
    }
}
