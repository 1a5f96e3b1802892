/*
 * Runs a verse search: the user types or dictates words, picks a scope (all scriptures, Old, New,
 * or one book), and a worker thread queries the Bible repository, marks the matches in bold and
 * returns rows for a list. Every background task follows the same pattern: it checks the weak
 * reference and the destroyed flag, does its repository or preference work off the main thread,
 * then posts to mainHandler and checks again before touching views. Search history lives in shared
 * preferences as one string joined by a separator and feeds the input's suggestion dropdown. A
 * chain of three tooltips is shown only on the first load.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import tooltip.Tooltip;

import app.ui.OpenChapterItemClickListener;

import app.util.ActivityLauncher;
import app.util.ColorUtils2;
import app.util.DrawableTinter;
import helpers.KeyboardUtils;
import app.util.NetworkChecker;
import app.util.ShareHelper;
import app.util.ToastUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.adapters.VerseAdapter;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.LocaleUtils;

public class SearchBibleActivity extends BaseActivity {

    private Spinner bookSpinner;
    private Spinner scopeSpinner;
    private AutoCompleteTextView searchInput;
    private ListView resultsList;
    private TextView translationLabel;
    private Button searchButton;
    private VerseAdapter verseAdapter;
    /**
     * Built over the searchHistory list itself, so inserting through the adapter also changes that
     * list.
     */
    private ArrayAdapter searchHistoryAdapter;
    private ArrayAdapter bookAdapter;
    private ArrayAdapter scopeAdapter;
    private boolean tipsVisible = false;
    /**
     * Holds at most 30 entries when loaded from preferences; entries saved later in the session
     * are inserted at the front through the adapter.
     */
    private ArrayList<String> searchHistory = new ArrayList<>();

    private Handler mainHandler;
    private ExecutorService executor;
    /**
     * Background runnables read the activity through this reference rather than the outer
     * instance, and return early when it is cleared.
     */
    private WeakReference<SearchBibleActivity> activityRef;
    /**
     * Volatile so that worker threads see the value set in onDestroy; every posted runnable checks
     * it before using views.
     */
    private volatile boolean destroyed = false;

    private ScopeSelectionListener scopeListener;
    private EmptySelectionListener bookListener;
    private OpenChapterItemClickListener resultClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bible);
        // The reference, handler and executor must exist before findViews and setupListeners,
        // because loadSearchHistory and loadBookNames both submit to the executor.
        activityRef = new WeakReference<>(this);
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newCachedThreadPool();

        // Views are looked up first because setupListeners attaches to them, and loadBookNames
        // fills spinners that must already be found.
        findViews();
        setupListeners();
        loadBookNames();
    }

    /**
     * Fetches the book titles on the executor, picking the Catholic title list when LocaleUtils
     * reports that edition, then fills both spinners on the main thread. The tooltips start only
     * after that, so the scope spinner they point at already has content.
     */
    private void loadBookNames() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SearchBibleActivity activity = activityRef.get();
                    if (activity == null || activity.destroyed) return;
                    final CharSequence[] bookNames = LocaleUtils.isCatholicEdition(activity)
                            ? activity.getBibleRepository().getCatholicBookTitles()
                            : activity.getBibleRepository().getBookTitles();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked a second time because the activity may have been destroyed
                            // while the titles were being read.
                            SearchBibleActivity activity = activityRef.get();
                            if (activity == null || activity.destroyed) return;
                            activity.populateSpinners(bookNames);
                            activity.showTipsOnce();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    private void findViews() {
        searchInput = findViewById(R.id.search_activity_search_input);
        // The translation label shows the initials stored in preferences, which default to null
        // when none were saved.
        searchInput.setHint(R.string.search_word_or_phrase);
        translationLabel = findViewById(R.id.search_activity_bible_translation);
        translationLabel.setText(getTranslationInitials());
        searchButton = findViewById(R.id.btn_search_bible);
        bookSpinner = findViewById(R.id.search_activity_books_spinner);
        scopeSpinner = findViewById(R.id.search_activity_scope_spinner);
        resultsList = findViewById(R.id.search_activity_verse_list);
        // The book spinner starts hidden and disabled; only the last scope entry reveals it.
        bookSpinner.setVisibility(View.GONE);
        bookSpinner.setEnabled(false);
    }

    private void setupListeners() {
        scopeListener = new ScopeSelectionListener();
        bookListener = new EmptySelectionListener();
        resultClickListener = new OpenChapterItemClickListener(this);
        scopeSpinner.setOnItemSelectedListener(scopeListener);
        bookSpinner.setOnItemSelectedListener(bookListener);
        translationLabel.setOnClickListener(createTranslationClickListener());
        searchButton.setOnClickListener(createVoiceButtonListener());
        setupSearchInput();
        setupActionButton();
    }

    private void setupSearchInput() {
        loadSearchHistory();
        // A threshold of 1 makes history suggestions appear after a single typed character.
        searchInput.setThreshold(1);
        searchInput.setOnTouchListener(createSearchInputTouchListener());
    }

    private void setupActionButton() {
        Button btn = findViewById(R.id.bottom_btn);
        btn.setText(getString(R.string.search_bible));
        btn.setBackgroundColor(getSavedThemeColor());
        btn.setTextColor(Color.WHITE);
        // The bottom button runs the text search, and searchButton starts voice input.
        btn.setOnClickListener(createActionButtonListener());
    }

    /**
     * Reads the saved history string, splits it on the separator and keeps the first 30 parts.
     * Each save writes the query followed by the separator, so one saved query "amor" is stored as
     * "amor<separator>" and split yields just ["amor"]. A string without the separator, such as
     * the empty default, leaves the list empty.
     */
    private void loadSearchHistory() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SearchBibleActivity activity = activityRef.get();
                    if (activity == null || activity.destroyed) return;
                    String savedHistory = activity.getSPUtil().getString("search-history", "");
                    final List<String> history = new ArrayList<>();
                    if (savedHistory.contains("<separator>")) {
                        for (String item : savedHistory.split("<separator>")) {
                            if (history.size() < 30) history.add(item);
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SearchBibleActivity activity = activityRef.get();
                            if (activity == null || activity.destroyed) return;
                            activity.updateSearchHistory(history);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Copies the parts into the field list and builds a new adapter over it, so later inserts and
     * touch filtering act on this list.
     */
    private void updateSearchHistory(List<String> history) {
        searchHistory.clear();
        searchHistory.addAll(history);
        searchHistoryAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.select_dialog_item,
                searchHistory
        );
        searchInput.setAdapter(searchHistoryAdapter);
    }

    /**
     * Trims the query, rejects an empty one on the main thread, and sends the rest to the
     * executor. There it checks the length, saves the history, asks the repository for matching
     * verses, wraps them as highlighted HTML and posts them to showResults.
     */
    private void performSearch() {
        KeyboardUtils.hideKeyboard(this);
        String query = searchInput.getText().toString().trim();
        if (query.isEmpty()) {
            showMessage(getSavedThemeColor(), R.string.enter_word_or_phrase);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SearchBibleActivity activity = activityRef.get();
                    if (activity == null || activity.destroyed) return;
                    // Splitting on single spaces turns repeated spaces into empty words; those
                    // still count in the length check and are skipped when highlighting.
                    String[] words = query.split(" ");
                    // Reject queries that are too short for their number of words
                    if (query.length() < words.length * 3) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SearchBibleActivity activity = activityRef.get();
                                if (activity == null || activity.destroyed) return;
                                activity.showMessage(
                                        activity.getSavedThemeColor(),
                                        R.string.enter_word_or_phrase
                                );
                                activity.clearResultsList();
                            }
                        });
                        return;
                    }
                    // History is saved before the repository is queried, so a search that finds
                    // nothing is still recorded.
                    activity.saveSearchHistory(query);
                    // The scope index follows the order of the scopes array in populateSpinners,
                    // and the book position is zero-based, so the first title is sent as 1.
                    List<BibleVerse> verses = activity.getBibleRepository().searchVerses(
                            words,
                            activity.scopeSpinner.getSelectedItemPosition(),
                            activity.bookSpinner.getSelectedItemPosition() + 1
                    );
                    final List<BibleVerse> results = activity.buildHighlightedResults(verses, words);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SearchBibleActivity activity = activityRef.get();
                            if (activity == null || activity.destroyed) return;
                            activity.showResults(results);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Changes each verse object in place: every non-empty word is bolded, then a colored bold
     * prefix with book name and chapter:verse is placed before the text. The color clears the
     * alpha byte with the mask and prints six uppercase hex digits, so 0xFF3F51B5 becomes
     * "#3F51B5".
     */
    private List<BibleVerse> buildHighlightedResults(List<BibleVerse> verses, String[] words) {
        List<BibleVerse> results = new ArrayList<>();
        String color = String.format(
                "#%06X",
                ColorUtils2.manipulateColor(getSavedThemeColor(), 0.8f) & 0x00FFFFFF
        );
        for (BibleVerse verse : verses) {
            for (String word : words) {
                if (word.length() > 0) {
                    verse.setVerse(highlightTerm(verse.getVerse(), word));
                }
            }
            verse.setVerse(
                    " <b>"
                            + "<font color=\"" + color + "\">" + verse.getBookName() + "</font>"
                            + "</b> "
                            + "<b>"
                            + "<font color=\"" + color + "\">"
                            + verse.getChapterNumber() + ":" + verse.getVerseNumber() + " "
                            + "</font>"
                            + "</b>"
                            + "- " + verse.getVerse()
            );
            results.add(verse);
        }
        return results;
    }

    /**
     * Only queries longer than two characters are kept. The work is posted to the main thread
     * because it changes the adapter behind the dropdown; the query is added at the front of the
     * list and in front of the stored string, so the newest query comes first.
     */
    private void saveSearchHistory(String query) {
        if (query.length() > 2) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SearchBibleActivity activity = activityRef.get();
                    if (activity == null || activity.destroyed) return;
                    if (activity.searchHistoryAdapter != null) {
                        activity.searchHistoryAdapter.insert(query, 0);
                        activity.searchHistoryAdapter.notifyDataSetChanged();
                    }
                    String preferences = activity.getSPUtil().getString("search-history", "");
                    // Prepending gives "novo<separator>amor<separator>" after "amor" and then
                    // "novo"; the stored string is not cut here, and the 30-entry limit applies
                    // only when it is read.
                    String word = query + "<separator>" + preferences;
                    activity.getSPUtil().putString("search-history", word);
                }
            });
        }
    }

    /**
     * An empty result shows a toast and clears the list. Otherwise the placeholder view is hidden
     * and a new adapter is set for each search, with click opening the chapter and long-click
     * sharing.
     */
    private void showResults(List<BibleVerse> verses) {
        if (verses.isEmpty()) {
            ToastUtils.showShortTop(this, getString(R.string.no_result_for_word_or_phrase));
            clearResultsList();
            return;
        }
        View emptyMessage = findViewById(R.id.initial_message);
        if (emptyMessage != null) {
            emptyMessage.setVisibility(View.GONE);
        }
        verseAdapter = new VerseAdapter(this, R.layout.list_row_bible_verse, R.id.verse_detail, verses);
        resultsList.setAdapter(verseAdapter);
        resultsList.setOnItemClickListener(resultClickListener);
        resultsList.setOnItemLongClickListener(createResultLongClickListener());
        verseAdapter.notifyDataSetChanged();
    }

    private void showMessage(int color, int messageId) {
        ToastUtils.showShortTop(this, getString(messageId));
    }

    private void clearResultsList() {
        if (resultsList != null) {
            resultsList.setAdapter(null);
        }
    }

    /**
     * Wraps the term in bold tags in three passes: all uppercase, all lowercase, and first letter
     * uppercase, so "deus" marks "DEUS", "deus" and "Deus". The lookahead skips a match that is
     * followed by a '>' before any '<', which keeps matches inside tags already written, such as
     * the "b" in "<b>", from being wrapped again. Quoting the pattern and the replacement keeps
     * regex symbols in the term literal.
     */
    private String highlightTerm(String text, String term) {
        String upperMarked = text.replaceAll(Pattern.quote(term.toUpperCase()) + "(?![^<]*>)",
                Matcher.quoteReplacement("<b>" + term.toUpperCase() + "</b>"));
        String marked = upperMarked.replaceAll(Pattern.quote(term.toLowerCase()) + "(?![^<]*>)",
                Matcher.quoteReplacement("<b>" + term.toLowerCase() + "</b>"));
        if (term.length() > 0) {
            // Only the first character is raised to uppercase; the rest of the term is left as
            // typed, so "dEUS" is matched as "DEUS".
            String capitalized = Character.toString(term.charAt(0)).toUpperCase() + term.substring(1);
            marked = marked.replaceAll(Pattern.quote(capitalized) + "(?![^<]*>)",
                    Matcher.quoteReplacement("<b>" + capitalized + "</b>"));
        }
        return marked;
    }

    private void populateSpinners(CharSequence[] books) {
        // The position of each entry matters: index 3 is the book-picking entry checked in
        // ScopeSelectionListener, and the position is passed straight to searchVerses.
        CharSequence[] scopes = {
                getString(R.string.all_secriptures),
                getString(R.string.old_secriptures),
                getString(R.string.new_secriptures),
                getString(R.string.specify_a_book)
        };
        scopeAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, scopes);
        scopeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scopeSpinner.setAdapter(scopeAdapter);
        bookAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item, books);
        bookAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bookSpinner.setAdapter(bookAdapter);
        applyThemeToSpinners();
    }

    /**
     * Tints the spinner backgrounds with the theme color in MULTIPLY mode, only on versions below
     * Android 10 (API 29).
     */
    private void applyThemeToSpinners() {
        int color = getSavedThemeColor();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            bookSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            scopeSpinner.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * The preference defaults to true and is set to false as soon as the first tip is shown, so
     * the chain is offered only once per install, even if it is dismissed early.
     */
    private void showTipsOnce() {
        if (getSPUtil().getBoolean("SHOW_SEARCH_TIPS", true)) {
            tipsVisible = true;
            showTranslationTip();
            getSPUtil().putBoolean("SHOW_SEARCH_TIPS", false);
        }
    }

    /**
     * First tip of the chain: translation label, then search input, then scope spinner; each tip
     * opens the next from its state listener.
     */
    private void showTranslationTip() {
        new Tooltip.Builder(this)
                .anchorView(translationLabel)
                .backgroundColor(getSavedThemeColor())
                .text(getString(R.string.translation_tip))
                .width(65f)
                .listener(new Tooltip.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(Tooltip tooltip, int state) {
                        // Only states 3 and 6 move on to the next tip
                        if (state == 6 || state == 3) {
                            showSearchInputTip();
                        }
                    }
                })
                .show();
    }

    private void showSearchInputTip() {
        new Tooltip.Builder(this)
                .anchorView(searchInput)
                .backgroundColor(getSavedThemeColor())
                .text(getString(R.string.search_input_tip))
                .title(getString(R.string.search_input_tip_title))
                .width(65f)
                .listener(new Tooltip.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(Tooltip tooltip, int state) {
                        if (state == 6 || state == 3) {
                            showScopeTip();
                        }
                    }
                })
                .show();
    }

    private void showScopeTip() {
        new Tooltip.Builder(this)
                .anchorView(scopeSpinner)
                .backgroundColor(getSavedThemeColor())
                .text(getString(R.string.scope_tip))
                .width(65f)
                .listener(new Tooltip.OnStateChangeListener() {
                    @Override
                    public void onStateChanged(Tooltip tooltip, int state) {
                        if (state == 6 || state == 3) {
                            // The chain ends here, and the flag set in showTipsOnce is cleared.
                            tipsVisible = false;
                        }
                    }
                })
                .show();
    }

    /**
     * Requests free-form speech recognition in the device's default language. The result comes
     * back in onActivityResult under request code 100; when no app can handle the request, a toast
     * is shown instead.
     */
    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speak_now));
        try {
            startActivityForResultSafely(this, intent, 100);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortTop(this, getString(R.string.voice_recognition_tip));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used in startVoiceRecognition. Only the first, top-ranked
        // result fills the input, and no search starts until the button is pressed.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                searchInput.setText(results.get(0));
            }
        }
    }

    /**
     * On ACTION_UP, a touch whose raw X falls within the width of the end compound drawable,
     * measured from the input's right edge, clears the text. On other actions, when history
     * exists, a non-empty input has its filter reset with null before the dropdown opens, so
     * suggestions are not narrowed to the typed text. Returning false lets the input handle the
     * touch as usual.
     */
    private View.OnTouchListener createSearchInputTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the right-hand drawable clears the input
                    if (event.getRawX() >= searchInput.getRight()
                            - searchInput.getCompoundDrawables()[2].getBounds().width()) {
                        searchInput.setText("");
                        return false;
                    }
                } else if (searchHistoryAdapter != null && searchHistoryAdapter.getCount() > 0) {
                    if (!searchInput.getText().toString().equals("")) {
                        searchHistoryAdapter.getFilter().filter(null);
                    }
                    searchInput.showDropDown();
                }
                return false;
            }
        };
    }

    private View.OnClickListener createActionButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        };
    }

    private View.OnClickListener createVoiceButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice input is started only when NetworkChecker reports a connection; otherwise
                // a toast explains that the connection is unavailable.
                if (NetworkChecker.hasInternetConnection(SearchBibleActivity.this)) {
                    startVoiceRecognition();
                } else {
                    ToastUtils.showShortTop(
                            SearchBibleActivity.this,
                            getString(R.string.connection_unavailable)
                    );
                }
            }
        };
    }

    private View.OnClickListener createTranslationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "MainActivity" under this preference key before the translation picker
                // opens.
                getSPUtil().putString("RequestFromActivityConstants", "MainActivity");
                ActivityLauncher.callStartActivityFromOutsideOfAnActivity(
                        SearchBibleActivity.this,
                        SelectBibleTranslationTabActivity.class
                );
            }
        };
    }

    /**
     * Shares the text currently shown in the row's verse view, including the HTML-rendered prefix,
     * with the app name and info. Returning true consumes the long press, so the item click that
     * opens the chapter does not also run.
     */
    private AdapterView.OnItemLongClickListener createResultLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String verseText = ((TextView) view.findViewById(R.id.verse))
                        .getText()
                        .toString();
                String appName = getString(R.string.app_name);
                ShareHelper.shareWithoutFacebook(
                        SearchBibleActivity.this,
                        getAppInfo(),
                        verseText,
                        appName
                );
                return true;
            }
        };
    }

    /**
     * Runs on every resume so that a theme color or screen mode changed on another screen is
     * applied when the user returns. The translation background is set only when the saved color
     * is not 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        View translationLayout = findViewById(R.id.search_activity_bible_translation_layout);
        TextView title = findViewById(R.id.search_activity_title);
        title.setText(getString(R.string.search_bible));
        int color = getSavedThemeColor();
        translationLabel.setTextColor(color);
        if (color != 0) {
            translationLayout.setBackgroundColor(color);
        }
        DrawableTinter.paintButtonWithColor(searchButton, color);
        ThemeColors.applyModeToViews(
                ThemeColors.getScreenMode(getSPUtil()),
                (ViewGroup) findViewById(R.id.search_activity_layout).getRootView()
        );
    }

    /**
     * Sets the flag so worker and posted tasks stop, then releases resources. shutdownNow
     * interrupts running tasks, and removeCallbacksAndMessages drops results not yet delivered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        try {
            releaseResources();
        } catch (Exception e) {
        }
    }

    /**
     * Each step is guarded by a null check. It detaches listeners and adapters from the views and
     * clears the reference and lists, so pending work and views stop pointing back at this
     * activity.
     */
    private void releaseResources() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (scopeSpinner != null) {
            scopeSpinner.setOnItemSelectedListener(null);
        }
        if (bookSpinner != null) {
            bookSpinner.setOnItemSelectedListener(null);
        }
        if (resultsList != null) {
            resultsList.setOnItemClickListener(null);
            resultsList.setOnItemLongClickListener(null);
            resultsList.setAdapter(null);
        }
        if (searchInput != null) {
            searchInput.setOnTouchListener(null);
            searchInput.setAdapter(null);
        }
        if (translationLabel != null) {
            translationLabel.setOnClickListener(null);
        }
        if (searchButton != null) {
            searchButton.setOnClickListener(null);
        }
        verseAdapter = null;
        searchHistoryAdapter = null;
        bookAdapter = null;
        scopeAdapter = null;
        if (searchHistory != null) {
            searchHistory.clear();
            searchHistory = null;
        }
        scopeListener = null;
        bookListener = null;
        resultClickListener = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    @Override
    public void onMyBackPressed() {
        // Back always opens the dashboard with a left-to-right slide instead of just finishing
        // this screen.
        ActivityLauncher.callActivity(this, DashboardActivity.class);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    public String getTranslationInitials() {
        return getSPUtil().getString("TRANSLATION_INITIALS", null);
    }

    /**
     * Logs a fixed message and starts the intent for a result; a null intent returns without doing
     * anything.
     */
    public static void startActivityForResultSafely(ComponentActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Accepts book selections without acting; performSearch reads the book spinner's position
     * directly.
     */
    public static class EmptySelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Shows and enables the book spinner only for the "specify a book" entry at index 3, and hides
     * and disables it for every other scope. It returns early once the activity is gone or
     * destroyed.
     */
    public class ScopeSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            SearchBibleActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) return;
            // The last scope entry lets the user pick a single book
            if (pos == 3) {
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
        }
    }
}
