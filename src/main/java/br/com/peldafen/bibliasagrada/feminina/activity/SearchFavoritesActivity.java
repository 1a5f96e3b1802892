/*
 * Lets the user search saved favorite verses by scope (whole Bible, Old Testament, New Testament
 * or a single book) and lists the matches. onCreate builds the title bar, the translation label,
 * the book and scope spinners and the search button. The scope listener shows the book spinner
 * only when the fourth scope is chosen. Pressing search reads both spinner positions and asks the
 * repository for favorites. An empty result shows a message and clears the list; otherwise each
 * verse's text is rewritten as colored markup and bound to the results ListView with click and
 * long-click listeners.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.content.res.Configuration;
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
import br.com.peldafen.bibliasagrada.feminina.listener.VerseLongClickListener2;
import br.com.peldafen.bibliasagrada.feminina.listener.VerseClickListener;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.MessageUtils;

import java.util.List;

public class SearchFavoritesActivity extends BaseActivity {

    /**
     * Stays null until the first non-empty search calls showResults, so an empty search clears its
     * adapter only when it already exists.
     */
    private ListView resultsList;
    /**
     * Shared with FavoritesScopeListener, which toggles it. searchFavorites reads its position
     * even while it is hidden, so every search passes some book number.
     */
    private Spinner bookSpinner;
    private Spinner scopeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.search_without_word);

        LinearLayout searchTitleContainer = (LinearLayout) findViewById(R.id.searchTitleContainer);

        TextView searchTitle = ((TextView) findViewById(R.id.gameTitle));

        searchTitle.setText(getString(R.string.search_favorites));

        int theme = getThemeColor();

        searchTitleContainer.setBackgroundColor(theme);

        int color = getThemeColor();

        final TextView abbreviationTranslation = (TextView) findViewById(R.id.abbreviation_translation);

        abbreviationTranslation.setText(getTranslationInitials());

        abbreviationTranslation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preference is written before navigating, so it is already stored when the
                // translation picker starts.
                getPreferenceStore().putString("RequestFromActivityConstants", "MainActivity");
                ActivityNavigator.open(SearchFavoritesActivity.this, SelectBibleTranslationTabActivity.class);
            }
        });

        // Order matters: searchFavorites turns a spinner position into a book number by adding
        // one, so the first name here is sent as book 1.
        String[] bookNames = getBibleRepository().getBookNames();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.support_simple_spinner_dropdown_item,bookNames);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bookSpinner = (Spinner) findViewById(R.id.spBooks);

        bookSpinner.setAdapter(adapter);

        // Picking a book does nothing by itself; the selection is read only when the search button
        // is pressed.
        bookSpinner.setOnItemSelectedListener(new FavoritesNoOpListener());

        // Below Android Q the PorterDuff overload multiplies the spinner background by the theme
        // color; on Q and later the spinner keeps its default background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            bookSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // Hidden and disabled at start to match the first scope entry, which does not need a book.
        bookSpinner.setVisibility(View.GONE);

        bookSpinner.setEnabled(false);

        // Position order is a contract: the position is passed to the repository as the scope
        // code, and FavoritesScopeListener treats position 3 as the single-book scope. For
        // example, choosing the New Testament entry sends 2.
        CharSequence[] scopes = {
            getString(R.string.search_scope_all)
            ,getString(R.string.search_scope_old_testament)
            ,getString(R.string.search_scope_new_testament)
            ,getString(R.string.search_scope_book)
        };

        scopeSpinner = (Spinner) findViewById(R.id.spScope);


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            bookSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        ArrayAdapter<CharSequence> sa = new ArrayAdapter<>(this,R.layout.support_simple_spinner_dropdown_item,scopes);

        sa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        scopeSpinner.setAdapter(sa);

        scopeSpinner.setOnItemSelectedListener(new FavoritesScopeListener());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            scopeSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        Button searchBtn = (Button) findViewById(R.id.searchBtn);

        searchBtn.setText(getString(R.string.search));

        searchBtn.setTextColor(Color.WHITE);

        // BlendModeColorFilter exists only from API 29 (Q), so older devices fall back to the
        // PorterDuff overload. Unlike the spinners, the button is tinted on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            searchBtn.getBackground().setColorFilter(new BlendModeColorFilter(color, BlendMode.MULTIPLY));
        }else {
            searchBtn.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchFavorites();
            }
        });

    }

    /**
     * Passes the scope position unchanged and the book position plus one. For example, the book
     * scope with the second book selected calls findFavorites(3, 2).
     */
    private void searchFavorites() {

        int selectedScope = scopeSpinner.getSelectedItemPosition();

        int selectedBook = bookSpinner.getSelectedItemPosition() + 1;

        List<Verse> verses =  getBibleRepository().findFavorites(selectedScope, selectedBook);

        if (verses.size() == 0){

            int theme = getThemeColor();

            MessageUtils.showMessage(this ,getString(R.string.search_no_favorites));

            // On an empty result, any previous matches are detached so stale verses are not left
            // on screen.
            if (resultsList != null){
                resultsList.setAdapter(null);
            }

        }else {

            // The ad container may be missing from the layout, hence the null check; it is hidden
            // only when there are results to show.
            LinearLayout adView = (LinearLayout) findViewById(R.id.adView);

            if (adView != null) {
                adView.setVisibility(View.GONE);
            }

            showResults(verses);
        }
    }

    /**
     * @Method_Description Show favorites verses results on the screen
     * @param verses
     */
    private void showResults(List<Verse> verses) {
        // Each Verse in the list is changed in place, so the adapter below receives the rewritten
        // texts.
        for (Verse verse: verses) {

            // Drops everything before the first space and keeps the space itself. For example, "12
            // In the beginning" becomes " In the beginning". Text without a space is left whole.
            int indexOfFirstSpace = verse.getText().indexOf(" ");

            if (indexOfFirstSpace > -1 && indexOfFirstSpace < verse.getText().length()) {
                verse.setText(verse.getText().substring(indexOfFirstSpace));
            }

            StringBuilder description = new StringBuilder();

            int color = getThemeColor();

            // The theme color is scaled by 0.8 and masked to its low 24 bits, which drops alpha,
            // then formatted as six uppercase hex digits. For example, a masked value of 0x336699
            // gives "#336699".
            String hexColor = String.format("#%06X", (0xFFFFFF & ColorUtils.scaleColor(color, 0.8f)));

            // Produces markup such as ' <b><font color="#336699">John</font></b> <b><font
            // color="#336699">3:16 </font></b>- text', coloring the book name and the
            // chapter:verse pair in the scaled theme color.
            verse.setText(description.append(" <b>").append("<font color=\"").append(hexColor).append("\">").append(verse.getBookName()).append("</font></b>").append(" <b>").append("<font color=\"").append(hexColor).append("\">").append(verse.getChapter()).append(":").append(verse.getVerseNumber()).append(" </font></b>").append("- ").append(verse.getText()).toString());
        }

        VerseArrayAdapter adapter = new VerseArrayAdapter(this,R.layout.verse_item,R.id.historicDescription,verses);

        // The list view is looked up here and kept in the field, so later empty searches can clear
        // it.
        resultsList = (ListView) findViewById(R.id.searchResults);

        resultsList.setAdapter(adapter);

        VerseClickListener verseClickListener = new VerseClickListener(this);
        resultsList.setOnItemClickListener(verseClickListener);

        // The long-click listener also gets the ListView it is attached to.
        VerseLongClickListener2 verseLongClickListener = new VerseLongClickListener2(this ,resultsList);
        resultsList.setOnItemLongClickListener(verseLongClickListener);

        resultsList.requestFocus();
    }

    /**
     * Returns null when no translation has been stored; the label then shows no text.
     */
    public String getTranslationInitials() {

        return getPreferenceStore().getString("TRANSLATION_INITIALS", null);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the saved theme on every resume, so a theme change made on another screen is
        // applied when the user returns.
        int theme = ThemeHelper.loadTheme(getPreferenceStore());

        ThemeHelper.applyTheme(theme, (ViewGroup)findViewById(R.id.linearlayout).getRootView());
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Static because it touches no activity state; it only satisfies the spinner's listener slot.
     */
    public static class FavoritesNoOpListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    }

    /**
     * Non-static because it changes the enclosing activity's bookSpinner.
     */
    public class FavoritesScopeListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // Position 3 is the single-book scope. Any other scope hides and disables the book
            // spinner so it cannot be changed, though its last position is still read at search
            // time.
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
