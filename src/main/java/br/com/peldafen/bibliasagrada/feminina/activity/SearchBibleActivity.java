/*
 * A full-text Bible search screen with search history, voice input and one-time usage tips.
 * onCreate wires every view. When search is pressed, the typed text is saved to history, split on
 * spaces and checked for length. Valid criteria go to the repository with the scope and 1-based
 * book number. The results pass through showResults, which bolds each search word, adds a coloured
 * reference prefix, binds the list and shares a row on long click. Voice search fills the input
 * through onActivityResult using request code 100. onResume refreshes the title, colours and
 * theme.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.VerseArrayAdapter;
import br.com.peldafen.bibliasagrada.feminina.listener.VerseClickListener;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ButtonStyler;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.KeyboardUtils;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.NetworkUtils;
import br.com.apps.utils.ShareUtils;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class SearchBibleActivity extends BaseActivity {
    private AutoCompleteTextView inputSearch;
    private Spinner scopeSpinner;
    private Spinner bookSpinner;
    private TextView translationView;
    private ListView resultList;
    private Button sttButton;
    private boolean showingTips = false;
    /**
     * Holds up to 30 history entries loaded in onCreate and backs the autocomplete adapter created
     * there.
     */
    ArrayList searchHistory = new ArrayList();

    /**
     * Bolds three case variants of one search word: all upper, all lower, and first letter
     * capitalized with the rest as typed. For "deus", "Deus disse DEUS e deus" becomes
     * "<b>Deus</b> disse <b>DEUS</b> e <b>deus</b>"; a mixed form such as "dEuS" in the text is
     * not matched.
     */
    private String highlightMatches(String verse, String searchCriteria) {
        String replacement = "<b>" + searchCriteria.toUpperCase() + "</b>";
        // The lookahead (?![^<]*>) rejects a match followed by non-'<' characters up to a '>',
        // meaning it is inside a tag. This stops a later word such as "b" from rewriting a <b> tag
        // added for an earlier word. Pattern.quote and quoteReplacement keep regex and '$'
        // characters in the criteria literal.
        verse = verse.replaceAll(Pattern.quote(searchCriteria.toUpperCase()) + "(?![^<]*>)", Matcher.quoteReplacement(replacement));
        verse = verse.replaceAll(Pattern.quote(searchCriteria.toLowerCase()) + "(?![^<]*>)", Matcher.quoteReplacement("<b>" + searchCriteria.toLowerCase() + "</b>"));

        // charAt(0) requires a non-empty word; showResults only passes words with length greater
        // than zero.
        verse = verse.replaceAll(Pattern.quote(Character.toString(searchCriteria.charAt(0)).toUpperCase() + searchCriteria.substring(1)) + "(?![^<]*>)",
                Matcher.quoteReplacement("<b>" + Character.toString(searchCriteria.charAt(0)).toUpperCase() + searchCriteria.substring(1) + "</b>"));
        return verse;
    }

    private void showResults(List<Verse> verses, String[] searchCriteria) {
        for (Verse verse : verses) {
            /* build a regex for each word found in the criteria array */
            for (int i = 0; i < searchCriteria.length; i++) {
                // split(" ") yields empty strings for repeated spaces, for example "deus  amor"
                // gives "deus", "" and "amor". The empty entries are skipped here.
                if (searchCriteria[i].length() > 0) {
                    // Existing criteria found - add <b> at the beginning and </b> at the end.
                    verse.setText(highlightMatches(verse.getText(), searchCriteria[i]));
                }
            }
            // Same reference prefix as the annotations screen: the theme colour shaded by 0.8f and
            // printed as "#RRGGBB" without alpha.
            String htmlFormattedBlueColor = String.format("#%06X",
                    (0xFFFFFF & ColorUtils.shade(getThemeColor(), 0.8f)));
            // Add the abbreviation name and color
            String fontHtml = " <b><font color=\"" + htmlFormattedBlueColor + "\">";
            verse.setText(
                    fontHtml + verse.getBookName()
                            + "</font></b>" + fontHtml +
                            verse.getChapter() + ":"
                            + verse.getVerseNumber()
                            + " </font></b>"
                            + "- " + verse.getText());

        }

        VerseArrayAdapter adapter =
                new VerseArrayAdapter(this,
                        R.layout.verse_item,
                        R.id.historicDescription, verses);

        // resultList is first assigned here, so the search handler null-checks it before clearing
        // after a failed search.
        resultList = (ListView) findViewById(R.id.searchResults);

        resultList.setAdapter(adapter);
        ArrayAdapter dataArrayAdapter =
                (ArrayAdapter) resultList.getAdapter();
        dataArrayAdapter.notifyDataSetChanged();

        // Event handler for clicks on each verse
        AdapterView.OnItemClickListener clickListener = new VerseClickListener(this);
        resultList.setOnItemClickListener(clickListener);
        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {

                // Long click shares the text currently displayed in the row, passing it as the
                // share content together with the "share via" title.
                TextView tvw = (TextView) v.findViewById(R.id.historicDescription);
                String publisher = getString(R.string.publisher_name);
                String application = getString(R.string.app_name);
                String emailTitle = tvw.getText().toString();
                String title = getString(R.string.share_via);
                ShareUtils.share(SearchBibleActivity.this, getShareAuthority(), emailTitle, title);
                Log.v("long clicked", "pos: " + position);

                return true;
            }
        };
        resultList.setOnItemLongClickListener(longClickListener);
    }

    private void startVoiceSearch() {
        // Asks the speech recognizer for free-form input in the device's default locale. Request
        // code 100 must match the check in onActivityResult.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.hearing));

        // When no app can handle speech recognition, the launch throws ActivityNotFoundException
        // and a "not supported" message is shown instead.
        try {
            safeStartActivityForResult(this, intent, 100);
        } catch (ActivityNotFoundException e) {
            MessageUtils.showMessage(this, getString(R.string.stt_not_supported));
        }
    }

    /**
     * Shows a message with the specified text.
     *
     * @param themeColor  Theme color (not used).
     * @param stringResId String ID to display, must exist in strings.xml.
     */
    private void showToast(int themeColor, int stringResId) {
        MessageUtils.showMessage(this, getString(stringResId));
    }

    /* BASIC BOOTSTRAP METHODS */
    public String getTranslationInitials() {
        return getPrefs().getString("TRANSLATION_INITIALS", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first recognition result is used, and it only fills the input field; the user
        // still has to press search.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> result = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (result != null && result.size() > 0) {
                inputSearch.setText(result.get(0));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityNavigator.navigateTo(this, DashboardActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Spinner
        CharSequence[] scopesSpin = new CharSequence[4];
        // Index order defines the scope codes sent to searchVerses (0 all, 1 Old Testament, 2 New
        // Testament, 3 one book) and the position BibleScopeListener checks.
        scopesSpin[0] = getString(R.string.search_scope_all);
        scopesSpin[1] = getString(R.string.search_scope_old_testament);
        scopesSpin[2] = getString(R.string.search_scope_new_testament);
        scopesSpin[3] = getString(R.string.search_scope_book);

        scopeSpinner = (Spinner) findViewById(R.id.spScope);

        scopeSpinner.setOnItemSelectedListener(new BibleScopeListener());
        ArrayAdapter<CharSequence> spinnerArrayAdapter =
                new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, scopesSpin);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        scopeSpinner.setAdapter(spinnerArrayAdapter);

        // Input Search
        inputSearch = (AutoCompleteTextView) findViewById(R.id.inputSearch);
        inputSearch.setHint(R.string.type_search_criteria);

        translationView = (TextView) findViewById(R.id.abbreviation_translation);
        translationView.setText(getTranslationInitials());

        // Show the search tips when the user opens the search activity.
        if (getPrefs().getBoolean("SHOW_SEARCH_TIPS", true)) {
            // The tips run only while SHOW_SEARCH_TIPS is unset or true. The flag is cleared right
            // after the first prompt is started, so leaving mid-sequence still suppresses them
            // afterwards.
            showingTips = true;
            new MaterialTapTargetPrompt.Builder(SearchBibleActivity.this)
                    .L0(translationView)
                    .T(getThemeColor())
                    .o0(getString(R.string.tap_select_translation))
                    .E0(65.0F)
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // Each prompt starts the next from its state listener when the state
                            // is 6 or 3, chaining the translation label, the input field and the
                            // scope spinner in that order.
                            if (state == 6 || state == 3) {
                                // Continue with the next tip.
                                new MaterialTapTargetPrompt.Builder(SearchBibleActivity.this)
                                        .L0(inputSearch)
                                        .T(getThemeColor())
                                        .o0(getString(R.string.tap_type_search_criteria))
                                        .B0(getString(R.string.tap_type_search_criteria_description))
                                        .E0(65.0F)
                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                if (state == 6 || state == 3) {
                                                    // Continue with the last tip.
                                                    new MaterialTapTargetPrompt.Builder(SearchBibleActivity.this)
                                                            .L0(scopeSpinner)
                                                            .T(getThemeColor())
                                                            .o0(getString(R.string.tap_select_search_scope))
                                                            .E0(65.0F)
                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                @Override
                                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                }
                                                            })
                                                            .S0();
                                                    // showingTips is cleared once the third prompt has
                                                    // been started, not when it is dismissed.
                                                    showingTips = false;
                                                }
                                            }
                                        })
                                        .S0();
                            }
                        }
                    })
                    .S0();
            // Do no show the search tips ever again.
            getPrefs().putBoolean("SHOW_SEARCH_TIPS", false);
        }

        translationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPrefs().putString("RequestFromActivityConstants", "MainActivity");
                ActivityNavigator.openActivity(SearchBibleActivity.this,
                        SelectBibleTranslationTabActivity.class);
            }
        });

        sttButton = (Button) findViewById(R.id.sttButton);
        sttButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected(SearchBibleActivity.this)) {
                    startVoiceSearch();
                } else {
                    MessageUtils.showMessage(SearchBibleActivity.this, getString(R.string.internet_connection_required));
                }
            }
        });

        // Spinner
        bookSpinner = (Spinner) findViewById(R.id.spBooks);

        // Selecting a book does nothing by itself; the position is read only when the search
        // button is pressed.
        bookSpinner.setOnItemSelectedListener(new BibleNoOpListener());

        String[] bookNames = getBibleRepository().getBookNames();
        ArrayAdapter<String> bookSpinnerAdapter =
                new ArrayAdapter<String>(this,
                        R.layout.support_simple_spinner_dropdown_item, bookNames);

        bookSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The book spinner starts hidden and disabled until the single-book scope is chosen.
        bookSpinner.setVisibility(View.GONE);
        bookSpinner.setEnabled(false);

        bookSpinner.setAdapter(bookSpinnerAdapter);

        // Build the auto complete
        String cachedCriteriaArray = getSettings().getString("search-history", "");
        // History is one string with "<separator>" between entries, newest first. A single saved
        // search is stored as "deus<separator>", and split drops the trailing empty piece, leaving
        // one entry. A string without the separator is ignored.
        if (cachedCriteriaArray.contains("<separator>")) {
            // List contains some history
            String[] searchItems = cachedCriteriaArray.split("<separator>");
            // Filter some old values to not take too much memory.
            List<String> searchList = new ArrayList<>(Arrays.asList(searchItems));

            // limit history to 30 elements:
            for (String historyItem : searchList) {
                // Only the first 30 entries, the most recent ones, are loaded. The stored string
                // itself keeps growing, and repeated searches appear as repeated entries.
                if (searchHistory.size() < 30) {
                    searchHistory.add(historyItem);
                }
            }
        }
        // Uses the same searchHistory list, so adapter.insert in the search handler adds new
        // entries to the dropdown without reloading.
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_item, searchHistory);

        // With a threshold of 1, suggestions appear after a single typed character.
        inputSearch.setThreshold(1);
        inputSearch.setAdapter(adapter);


        inputSearch.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable; the layout must give
                // the field one, since a null slot there would fail on getBounds.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch release at or beyond the right edge minus the icon width counts as a
                    // tap on the clear icon and empties the field.
                    if (event.getRawX() >= (inputSearch.getRight() - inputSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        inputSearch.setText("");
                        return false;
                    }
                } else {
                    // On other touch actions, when any history exists, the filter is reset so the
                    // whole list shows, and the dropdown opens. Returning false lets the field
                    // still handle the touch normally.
                    if (adapter.getCount() > 0) {
                        if (!inputSearch.getText().toString().equals("")) {
                            adapter.getFilter().filter(null);
                        }
                        inputSearch.showDropDown();
                    }
                }

                return false;
            }
        });


        // Search button
        Button search = (Button) findViewById(R.id.searchBtn);
        search.setText(getString(R.string.search));
        int themeColor = getThemeColor();
        // Spinners are tinted only below API 29. The search button instead gets a solid background
        // colour on every version, replacing its drawable.
        if (Build.VERSION.SDK_INT < 29) {
            bookSpinner.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            scopeSpinner.getBackground().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        }

        search.setBackgroundColor(themeColor);
        search.setTextColor(Color.WHITE);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before searching so the results list is not covered.
                KeyboardUtils.hide(SearchBibleActivity.this);
                String criteria = inputSearch.getText().toString();

                // Only criteria longer than two trimmed characters are saved, prepended to both
                // the dropdown and the stored string. Saving happens before the length check, so
                // "ab cd" is stored even though it is rejected below.
                if (criteria != null && criteria.trim().length() > 2) {
                    // The criteria will be cached.
                    adapter.insert(criteria, 0);
                    String history = criteria + "<separator>" + getSettings().getString("search-history", "");
                    getSettings().putString("search-history", history);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                String[] wordsArray = criteria.split(" ");
                // Requires about three characters per space-separated piece: "fé e amor" has 9
                // characters and 3 pieces, so 9 >= 9 passes, while "ab" (2 < 3) fails. An empty
                // input splits into one empty piece, so 0 < 3 and it is rejected here too.
                if (criteria.trim().length() < (wordsArray.length * 3)) {
                    showToast(getThemeColor(), R.string.search_short_criteria);
                    if (resultList != null) {
                        resultList.setAdapter(null);
                    }
                } else {
                    if (!criteria.isEmpty()) {
                        // The repository receives the raw split words, the scope position and the
                        // book position plus one. The book value is sent even when the scope is
                        // not the single-book option.
                        List<Verse> verses = getBibleRepository().searchVerses(
                                wordsArray, scopeSpinner.getSelectedItemPosition(),
                                bookSpinner.getSelectedItemPosition() + 1);
                        if (verses.size() == 0) {
                            getThemeColor();
                            MessageUtils.showMessage(SearchBibleActivity.this, getString(R.string.search_no_results));

                            if (resultList != null) {
                                resultList.setAdapter(null);
                            }
                        } else {
                            // The ad container is hidden once there are results and is not shown
                            // again by this class.
                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adView);
                            if (linearLayout != null) {
                                linearLayout.setVisibility(View.GONE);
                            }
                            showResults(verses, wordsArray);
                        }
                    }
                }
            }
        });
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

        titleTextView.setText(getString(R.string.search));

        // Set background color to theme color
        int themeColor = getThemeColor();
        translationView.setTextColor(themeColor);
        // A theme colour of 0, which is fully transparent, leaves the title bar background
        // unchanged.
        if (themeColor != 0) {
            titleContainer.setBackgroundColor(themeColor);
        }

        ButtonStyler.setColor(sttButton, themeColor);

        // Stores screen mode 1 in settings each time this screen resumes.
        getSettings().putInt("SCREEN_MODE", 1);

        ViewGroup menuLayout = (ViewGroup) findViewById(R.id.linearlayout).getRootView();
        ThemeHelper.applyTheme(ThemeHelper.loadTheme(getPrefs()), menuLayout);
    }

    /**
     * Logs a fixed trace line, returns without effect when the intent is null, and otherwise
     * starts the activity for a result on the given activity.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public class BibleScopeListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 3 is the single-book scope, the only one that needs the book spinner
            // visible and clickable.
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

    public static class BibleNoOpListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Nothing to do here.
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Nothing to do here.
        }
    }
}
